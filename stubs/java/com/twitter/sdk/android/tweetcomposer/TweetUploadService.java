// Stand-in for Twitter Kit's tweet upload service (sign-in service not available here): reports an
// upload by the broadcasts the real service sends: UPLOAD_SUCCESS when online with a tweet of 1..280
// characters, else UPLOAD_FAILURE carrying EXTRA_RETRY_INTENT (which holds EXTRA_TWEET_TEXT).
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TweetUploadService {
    public static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    public static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    public static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";
    public static final String EXTRA_RETRY_INTENT = "EXTRA_RETRY_INTENT";
    public static final String EXTRA_TWEET_TEXT = "EXTRA_TWEET_TEXT";

    public static void upload(Context context, String text) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean ok = info != null && info.isConnected() && text.length() > 0 && text.length() <= 280;
        Intent intent = new Intent(ok ? UPLOAD_SUCCESS : UPLOAD_FAILURE).setPackage(context.getPackageName());
        if (!ok)
            intent.putExtra(EXTRA_RETRY_INTENT, new Intent().putExtra(EXTRA_TWEET_TEXT, text));
        context.sendBroadcast(intent);
    }

    public static void cancel(Context context) {
        context.sendBroadcast(new Intent(TWEET_COMPOSE_CANCEL).setPackage(context.getPackageName()));
    }
}
