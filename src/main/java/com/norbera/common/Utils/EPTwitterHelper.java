/*
 * Listens for the tweet composer's upload-success, upload-failure and compose-cancel broadcasts
 * and answers them with dialogs. registerReceiver registers a fresh receiver on mContext, and
 * unregisterReceiver removes that same instance, so registration must come first. A success shows
 * a single OK notice. A failure reads the tweet text from the retry intent carried by the
 * broadcast and shows a dialog whose "Try Again" button relaunches the composer activity through
 * mActivity with that text. A cancel is only logged.
 */
package com.norbera.common.Utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;

public class EPTwitterHelper {
    private static final String TAG = "EPTwitterHelper";
    private static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    private static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    private static final String COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";
    /**
     * mContext owns the receiver registration; mActivity is only used to relaunch the composer
     * from the failure dialog.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Null until registerReceiver runs; unregisterReceiver passes this exact instance back, so it
     * must be the one that was registered.
     */
    private BroadcastReceiver twitterBroadcastReceiver;
    private IntentFilter twitterReceiverFilter;

    public EPTwitterHelper(Context context, Activity activity){
        mContext = context;
        mActivity = activity;
    }

    /**
     * Each call builds a new receiver and overwrites the field, so calling it twice leaves two
     * registrations of which only the later can be removed by unregisterReceiver.
     */
    public void registerReceiver() {
        twitterBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                LogUtil.d("Twitter", "TweetBroadcast Received");
                if (UPLOAD_SUCCESS.equals(intent.getAction())) {
                    tweetSuccessDialog(context);
                } else if (UPLOAD_FAILURE.equals(intent.getAction())) {
                    LogUtil.d("Twitter", "upload Fail, my broadcast receiver");
                    // The failure broadcast carries the intent used to retry the upload under this
                    // extra, and the tweet text is read from that intent's extras.
                    Intent extraIntent = intent.getParcelableExtra("EXTRA_RETRY_INTENT");
                    Bundle extras = extraIntent.getExtras();
                    // Stays empty when the retry intent has no extras, so the failure dialog then
                    // shows empty quotes.
                    String text = "";
                    if (extras != null) {
                        // Gives the bundle this class's loader before it is read, so any parcelled
                        // contents can be rebuilt with the app's classes.
                        extras.setClassLoader(getClass().getClassLoader());
                        text = extras.getString("EXTRA_TWEET_TEXT");
                    }
                    tweetFailDialog(context, text);
                } else if (COMPOSE_CANCEL.equals(intent.getAction())) {
                    LogUtil.d(TAG, "tweet compose cancel broadcast received");
                }
            }
        };

        // Lists exactly the three actions onReceive handles, so no other broadcast reaches the
        // receiver.
        twitterReceiverFilter = new IntentFilter();
        twitterReceiverFilter.addAction(UPLOAD_FAILURE);
        twitterReceiverFilter.addAction(UPLOAD_SUCCESS);
        twitterReceiverFilter.addAction(COMPOSE_CANCEL);
        mContext.registerReceiver(twitterBroadcastReceiver, twitterReceiverFilter);
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(twitterBroadcastReceiver);
    }

    private void tweetSuccessDialog(final Context context) {
        // The ContextThemeWrapper applies MyAlertDialogStyle, and setCancelable(false) means back
        // or outside taps cannot close it, only OK.
        AlertDialog.Builder norbeRaDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle))
                .setTitle("Sent")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                })
                .setCancelable(false);
        AlertDialog dialog = norbeRaDialog.create();
        dialog.show();
    }

    private void tweetFailDialog(final Context context, final String tweetText) {
        LogUtil.d("Twitter", "fail dialog, last tweet text: " + tweetText);
        AlertDialog.Builder norbeRaDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle))
                .setTitle("Cannot send tweet")
                .setMessage("The tweet \"" + tweetText + "\" cannot be sent because it is a duplicate tweet, or the connection to Twitter failed.")
                .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reopens the composer pre-filled with the failed text, using the stored
                        // activity rather than the receiver's context.
                        NorbeRaLaunchFactory.LaunchEPTweetComposerActivity(mActivity, tweetText);
                    }
                })
                .setCancelable(false);
        AlertDialog dialog = norbeRaDialog.create();
        dialog.show();
    }
}
