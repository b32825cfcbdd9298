// Stand-in for the Crashlytics crash-reporting kit (service not available here): accepts the calls, reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void setString(String key, String value) {
    }

    public static void setUserIdentifier(String identifier) {
    }
}
