package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

/** A detail header: icon, title and subtitle on a card, over the screen background if asked. */
public class DefinesStandardMediaView extends DefinesView {
    private boolean bStoreImages = true;
    private String mDefaultIcon = "";
    private String mIcon = "";
    private String mBgImg = "";
    private boolean bBackgroundBack = false;
    private String mTitle = "";
    private String mSubTitle = "";
    private Integer mSubTitleColor = null;

    public void setStoreImages(boolean store) { bStoreImages = store; }

    public void SetDefaultIconImage(String drawable) { mDefaultIcon = drawable; }

    public void SetIconImage(String path) { mIcon = path; }

    public void SetBgImg(String drawable) { mBgImg = drawable; }

    /** Lays the card on the app's background colour. */
    public void SetBackgroundBack() { bBackgroundBack = true; }

    public void SetTitle(String title) { mTitle = title == null ? "" : title; }

    public void SetSubTitle(String subTitle) { mSubTitle = subTitle == null ? "" : subTitle; }

    public void SetSubTitleColor(int color) { mSubTitleColor = color; }

    @Override
    public View BuildView(Context context) {
        int pad = EPUtility.DP(12);
        FrameLayout outer = new FrameLayout(context);
        if (bBackgroundBack) outer.setBackgroundColor(Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR));
        outer.setPadding(pad, pad, pad, pad);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(pad, pad, pad, pad);
        if (!mBgImg.equals("")) {
            int res = FilesUtil.getDrawableResource(mBgImg);
            if (res != 0) card.setBackgroundResource(res);
        }

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageReceiver.Load(mIcon, icon, mDefaultIcon, null, bStoreImages);
        card.addView(icon, new LinearLayout.LayoutParams(EPUtility.DP(64), EPUtility.DP(64)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView title = new TextView(context);
        title.setText(mTitle);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
        texts.addView(title);
        TextView sub = new TextView(context);
        sub.setText(mSubTitle);
        sub.setTextSize(14);
        sub.setTextColor(mSubTitleColor != null ? mSubTitleColor : Color.GRAY);
        texts.addView(sub);
        card.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        outer.addView(card);
        return ApplyStyle(outer);
    }
}
