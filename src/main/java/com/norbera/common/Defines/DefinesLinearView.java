package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Stacks Defines views: horizontal when constructed with true, vertical otherwise. In a vertical
 * stack the list-like children share the height left by the others.
 */
public class DefinesLinearView extends DefinesView {
    private final boolean bHorizontal;
    private boolean bWidthWrap = false;
    private final ArrayList<DefinesView> mViews = new ArrayList<DefinesView>();

    public DefinesLinearView(boolean horizontal) {
        bHorizontal = horizontal;
    }

    public void SetWidthWrap(boolean wrap) {
        bWidthWrap = wrap;
    }

    public void AddDefinesView(DefinesView view) {
        mViews.add(view);
    }

    @Override
    protected boolean FillsHeight() {
        for (DefinesView v : mViews) {
            if (v.FillsHeight()) return true;
        }
        return false;
    }

    @Override
    public View BuildView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(bHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        layout.setLayoutParams(new LayoutParams(bWidthWrap ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        for (DefinesView dv : mViews) {
            View child = dv.BuildView(context);
            LinearLayout.LayoutParams lp;
            if (bHorizontal) {
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            } else if (dv.FillsHeight()) {
                lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
            } else {
                lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            layout.addView(child, lp);
        }
        return ApplyStyle(layout);
    }
}
