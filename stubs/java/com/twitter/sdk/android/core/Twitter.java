// Stand-in for Twitter Kit's Twitter entry point (sign-in service not available here): initialising does nothing.
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
    }
}
