/*
 * Decides whether a media item's expiry has passed, through a lazily created singleton that keeps
 * no state. getEmbargoState parses the expiry with parseTime, compares it with the current time,
 * and shows a toast on the given activity when the item is blocked.
 */
package com.norbera.common.Manager;

import android.app.Activity;
import android.widget.Toast;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Utils.EPTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Media embargo: an item whose expiry date ("yyyy-MM-dd[ HH:mm:ss]" UTC, or epoch seconds) has
 * passed is blocked with a toast; items without one stay open.
 */
public class EmbargoMgr {
    private static EmbargoMgr instance;

    public static synchronized EmbargoMgr get() {
        if (instance == null) {
            instance = new EmbargoMgr();
        }
        return instance;
    }

    // true = embargoed, do not launch
    public boolean getEmbargoState(MediaData media, Activity activity) {
        long expires = parseTime(media.GetExpires());
        // An unset or unparseable expiry parses to 0, which never blocks; otherwise the item is
        // blocked from the expiry millisecond onward.
        if (expires <= 0 || System.currentTimeMillis() < expires) {
            return false;
        }
        if (activity != null) {
            Toast.makeText(activity, "This item is no longer available.", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    private static long parseTime(String s) {
        if (s == null || s.trim().length() == 0) {
            return 0;
        }
        s = s.trim();
        if (s.matches("\\d+")) {
            // All digits means epoch seconds, so "60" becomes 60000 ms.
            return Long.parseLong(s) * 1000;
        }
        // Text longer than 10 characters is read as date and time, and a bare date counts from
        // midnight UTC; replacing 'T' lets an ISO-style separator parse as well.
        SimpleDateFormat f = new SimpleDateFormat(s.length() > 10 ? EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS : "yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(s.replace('T', ' ')).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
