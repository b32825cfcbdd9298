/*
 * Wraps one private SharedPreferences file, reached through the application context, as typed
 * getters and setters for app settings, per-identity credentials and one-time flags. Each call
 * opens the preferences again through prefs(), and every write ends in apply(), which updates
 * memory at once and queues the disk write. A missing key reads as a fixed default: an empty
 * string, 0, or the boolean chosen per key.
 */
package com.norbera.common.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.norbera.common.App;
import com.norbera.common.NorbeRaLaunchFactory;

public class SettingsHelper {
    /**
     * Every key in this class lives in this one file, so setting names and prefixed credential
     * keys share a single namespace.
     */
    private static final String PREFS = "norbera_settings";

    private SettingsHelper() {}

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getMainSettingString(String key) {
        // An unset key reads as an empty string, not null.
        return prefs().getString(key, "");
    }

    public static void setMainSettingString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    // "" falls back to the app's own event (ApplicationData.getCurrentConfid)
    public static void setConfid(String confid) {
        setMainSettingString("confid", confid);
    }

    // Launches the urn the first time only for this key (informational overlays).
    public static boolean launchUrnFirstTimeOnly(Activity activity, String key, String urn) {
        // The flag is saved before the launch, so a key launches its urn at most once whatever
        // LaunchURN returns; every later call returns false without launching.
        if (prefs().getBoolean(key, false)) return false;
        prefs().edit().putBoolean(key, true).apply();
        return NorbeRaLaunchFactory.LaunchURN(activity, urn);
    }

    public static int getMinimumManifestForUpdate() {
        return prefs().getInt("MinimumManifestForUpdate", 0);
    }

    public static void setMinimumManifestForUpdate(int version) {
        prefs().edit().putInt("MinimumManifestForUpdate", version).apply();
    }

    public static boolean getUpdateOverCellData() {
        // Until the user answers, updating over cell data is allowed.
        return prefs().getBoolean("UpdateOverCellData", true);
    }

    public static boolean getPromptedForCellData() {
        return prefs().getBoolean("PromptedForCellData", false);
    }

    // The user's answer to the cell-data question (CELL_DATA_UPDATE_PROMPT), asked once.
    public static void setUpdateOverCellData(boolean update) {
        // Both keys go in one edit, so the answer and the fact that it was asked are saved
        // together.
        prefs().edit().putBoolean("UpdateOverCellData", update).putBoolean("PromptedForCellData", true).apply();
    }

    public static void setLocationPermissionDenied() {
        prefs().edit().putBoolean("LocationPermissionDenied", true).apply();
    }

    // Credentials per identity urn (e.g. urn:norbera:udent:userprofile)
    public static String getUsername(String identityUrn) {
        // The key is the prefix plus the whole urn, for example
        // "username_urn:norbera:udent:userprofile"; an unknown identity reads as an empty string.
        return prefs().getString("username_" + identityUrn, "");
    }

    public static void setUsername(String identityUrn, String username) {
        prefs().edit().putString("username_" + identityUrn, username).apply();
    }

    public static String getPassword(String identityUrn) {
        return prefs().getString("password_" + identityUrn, "");
    }

    public static void setPassword(String identityUrn, String password) {
        prefs().edit().putString("password_" + identityUrn, password).apply();
    }
}
