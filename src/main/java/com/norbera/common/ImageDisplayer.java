package com.norbera.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Puts a received image into its view; run it on the UI thread. */
public class ImageDisplayer implements Runnable {
    private final Bitmap mBitmap;
    private final ImageView mView;

    public ImageDisplayer(Bitmap bitmap, ImageView view) {
        mBitmap = bitmap;
        mView = view;
    }

    @Override
    public void run() {
        if (mView != null) mView.setImageBitmap(mBitmap);
    }
}
