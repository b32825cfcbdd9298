package com.norbera.common.Defines;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.norbera.common.ImageDisplayer;
import com.norbera.common.ImageReceiver;

/** An image by path (event file or http), with the default drawable until it arrives. */
public class DefinesImageView extends DefinesView implements ImageReceiver.ImageReceivedCallback {
    private final DefinesImageViewHandler mHandler;
    private String mPath = "";
    private String mDefault = "";

    public interface DefinesImageViewHandler {
        void onDefinesImageViewUpdate(String path);
        void onDefinesImageViewUpdateFailed(String path);
    }

    public DefinesImageView(DefinesImageViewHandler handler) {
        mHandler = handler;
    }

    public void SetImage(String path, String defaultDrawable) {
        mPath = path;
        mDefault = defaultDrawable;
    }

    @Override
    public View BuildView(Context context) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageReceiver.Load(mPath, iv, mDefault, this, true);
        return ApplyStyle(iv);
    }

    @Override
    public void onImageReceived(final ImageDisplayer image) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                image.run();
                if (mHandler != null) mHandler.onDefinesImageViewUpdate(mPath);
            }
        });
    }
}
