// Stand-in for Twitter Kit's TwitterAuthConfig (sign-in service not available here).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
