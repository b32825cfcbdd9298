// Stand-in for the Facebook SDK entry point (sign-in service; its published SDK does not resolve here): initialising does nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
