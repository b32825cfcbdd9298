package com.norbera.common.Manager;

import android.os.Handler;
import android.os.HandlerThread;

import com.norbera.common.App;

/**
 * The app's background thread, started on creation; it sets up the alert data of the current
 * event off the main thread.
 */
public class BackgroundMgr {
    private final HandlerThread mThread = new HandlerThread("BackgroundMgr");
    private final Handler mHandler;
    private final AlertDataMgr mAlertDataMgr = new AlertDataMgr();

    public BackgroundMgr() {
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(new Runnable() {
            public void run() {
                mAlertDataMgr.getAlertDbData().Setup(App.data().getCurrentConfid());
            }
        });
    }

    public AlertDataMgr getAlertDataManager() {
        return mAlertDataMgr;
    }
}
