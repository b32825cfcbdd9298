package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** A screen body made by its handler in one piece. */
public class DefinesBasicView extends DefinesView {
    private DefinesBasicViewHandler mHandler = null;

    public interface DefinesBasicViewHandler {
        View DefinesBasicViewItemView();
    }

    public void SetHandler(DefinesBasicViewHandler handler) {
        mHandler = handler;
    }

    @Override
    protected boolean FillsHeight() {
        return true;
    }

    @Override
    public View BuildView(Context context) {
        return ApplyStyle(mHandler != null ? mHandler.DefinesBasicViewItemView() : new FrameLayout(context));
    }
}
