/*
 * Answers network questions from the active network that ConnectivityManager reports and from the
 * global airplane-mode setting, using the application context.
 */
package com.norbera.common.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.norbera.common.App;

public class ConnectivityUtil {
    private ConnectivityUtil() {}

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives null, which every check reads as offline.
        return (cm == null) ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isOnline() {
        NetworkInfo info = activeNetwork();
        // The network must be connected, not just available, so one that is still connecting
        // counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean airplaneMode() {
        // An absent setting reads as 0, which means off.
        return Settings.Global.getInt(App.getAppContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean onCellData() {
        NetworkInfo info = activeNetwork();
        // Only the active network's type is checked, so mobile data behind an active Wi-Fi
        // connection gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
