package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A single title line. */
public class DefinesTitleView extends DefinesView {
    private String mTitle = "";
    private int mGravity = Gravity.LEFT;
    private int mTextColor = Color.BLACK;
    private int mTextSize = 18;
    private Typeface mTypeface = Typeface.DEFAULT;

    public void SetTitle(String title) {
        mTitle = title == null ? "" : title;
    }

    public void SetGravity(int gravity) {
        mGravity = gravity;
    }

    public void SetTextColor(int color) {
        mTextColor = color;
    }

    public void SetTextSize(int size) {
        mTextSize = size;
    }

    public void SetTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public View BuildView(Context context) {
        TextView tv = new TextView(context);
        tv.setText(mTitle);
        tv.setGravity(mGravity);
        tv.setTextColor(mTextColor);
        tv.setTextSize(mTextSize);
        tv.setTypeface(mTypeface);
        return ApplyStyle(tv);
    }
}
