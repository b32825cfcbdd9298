package com.norbera.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norbera.common.Utils.LogUtil;

/**
 * Hears the login dialog of UsernameRunnable on the main thread: what=102 once the credentials are
 * saved reloads the screen that asked for them; a cancel closes it.
 */
public class AppPasswordHandler extends Handler {
    private static final String TAG = "AppPasswordHandler";
    private final Activity mActivity;

    public AppPasswordHandler(Activity activity) {
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 102) {
            LogUtil.i(TAG, "credentials saved");
            mActivity.recreate();
        }
    }

    public void usernameRunnableCanceled() {
        LogUtil.i(TAG, "login canceled");
        mActivity.finish();
    }
}
