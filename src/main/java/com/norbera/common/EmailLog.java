/*
 * Builds a plain-text report for the current event and offers it to whichever app the user picks
 * to send it. The report opens with a header line holding the current confid and the event app
 * version. Below that come the log lines dumped from logcat at the moment of the call. The text
 * goes out as the body of an ACTION_SEND intent through a chooser, and a toast is shown when no
 * app can take it.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** The About page's hidden action: hands this app's log (its own logcat lines) to a mail app the user picks. */
public class EmailLog {
    private static final String TAG = "EmailLog";

    public static void EmailLogHiddenClick(Activity activity) {
        StringBuilder log = new StringBuilder();
        log.append(App.data().getCurrentConfid()).append(" ").append(App.data().getEventAppVersion()).append("\n\n");
        try {
            // -d dumps the buffer as it stands and exits, so the read loop below ends; -v time
            // puts a date and time in front of each line.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            // When reading fails, the report still goes out with the header and whatever lines
            // were read before the error.
            LogUtil.e(TAG, "Unable to read the log: " + e.getLocalizedMessage());
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, App.data().getCurrentConfid() + " log");
        intent.putExtra(Intent.EXTRA_TEXT, log.toString());
        try {
            // The chooser lets the user pick a target each time; with no app able to handle
            // ACTION_SEND text/plain, startActivity throws and the catch below shows a toast.
            activity.startActivity(Intent.createChooser(intent, EPLocal.getString(360) + "..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, EPLocal.getString(361), Toast.LENGTH_SHORT).show();
        }
    }
}
