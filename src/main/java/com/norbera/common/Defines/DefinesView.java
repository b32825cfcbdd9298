package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of the views built in code. A subclass builds its Android view in BuildView; colour and
 * padding set here are applied to it through ApplyStyle.
 */
public class DefinesView {
    protected Integer mBackgroundColor = null;
    protected int[] mPadding = null;
    protected View mBuiltView = null;

    public void SetBackgroundColor(int color) {
        mBackgroundColor = color;
        if (mBuiltView != null) mBuiltView.setBackgroundColor(color);
    }

    public void SetPadding(int left, int top, int right, int bottom) {
        mPadding = new int[] {left, top, right, bottom};
    }

    /** True for views that take the remaining height of a vertical DefinesLinearView. */
    protected boolean FillsHeight() {
        return false;
    }

    public View BuildView(Context context) {
        return ApplyStyle(new FrameLayout(context));
    }

    protected View ApplyStyle(View v) {
        mBuiltView = v;
        if (mBackgroundColor != null) v.setBackgroundColor(mBackgroundColor);
        if (mPadding != null) v.setPadding(mPadding[0], mPadding[1], mPadding[2], mPadding[3]);
        return v;
    }
}
