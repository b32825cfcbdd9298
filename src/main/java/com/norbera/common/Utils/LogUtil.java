package com.norbera.common.Utils;

import android.util.Log;

public class LogUtil {
    // Trace mode, switched at run time from the About page: verbose and debug lines only log when EP_DEBUG is set.
    public static boolean EP_DEBUG = false;
    public static boolean EP_SQL_DEBUG = false;

    private LogUtil() {}

    public static void v(String tag, String msg) {
        if (EP_DEBUG) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (EP_DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
