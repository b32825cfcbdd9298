package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

/**
 * One button of the handout bar: image "handout_<action>_<state>" over its word. A press hands
 * (action, state, position) to the handler and shows the state it returns.
 */
public class DefinesHandoutButton extends LinearLayout implements View.OnClickListener {
    private final String mAction;
    private final int mNumStates;
    private final int mPosition;
    private final DefinesHandoutView.DefinesHandoutViewHandler mHandler;
    private final ImageView mImage;
    private int mState = 0;

    public DefinesHandoutButton(Context context, String action, String label, boolean enabled, int state, int numStates,
                                int position, DefinesHandoutView.DefinesHandoutViewHandler handler) {
        super(context);
        mAction = action;
        mNumStates = numStates;
        mPosition = position;
        mHandler = handler;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setTag(action);

        mImage = new ImageView(context);
        addView(mImage, new LayoutParams(EPUtility.DP(32), EPUtility.DP(32)));
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextSize(11);
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER);
        addView(text);

        SetIndex(state);
        setEnabled(enabled);
        // a disabled button stays visible but faded
        setAlpha(enabled ? 1.0f : 0.35f);
        if (enabled) setOnClickListener(this);
    }

    public void SetIndex(int state) {
        mState = Math.max(0, Math.min(state, mNumStates - 1));
        int res = FilesUtil.getDrawableResource("handout_" + mAction + "_" + mState);
        if (res != 0) mImage.setImageResource(res);
    }

    @Override
    public void onClick(View v) {
        if (mHandler != null) SetIndex(mHandler.onHandoutButtonClick(mAction, mState, mPosition));
    }
}
