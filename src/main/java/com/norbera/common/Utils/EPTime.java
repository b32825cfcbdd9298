package com.norbera.common.Utils;

import com.norbera.common.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EPTime {
    // Where the time is taken: UTC, or the conference's time zone (define TIMEZONE, else the device's)
    public static final int LOC_UTC = 0;
    public static final int LOC_CONF = 1;

    public static final String FORMAT_MM_DD_YYYY = "MM/dd/yyyy";
    public static final String FORMAT_HH_MM = "HH:mm";
    public static final String FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    private EPTime() {}

    static TimeZone GetTimeZone(int loc) {
        if (loc == LOC_UTC) return TimeZone.getTimeZone("UTC");
        String tz = App.data().getDefine("TIMEZONE");
        return tz.equals("") ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
    }

    public static String GetDateTime(int loc, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(GetTimeZone(loc));
        return sdf.format(new Date());
    }

    // Seconds since 1970: UTC, or the conference's wall-clock time counted as if it were UTC.
    public static long GetTimeSec(int loc) {
        long now = System.currentTimeMillis();
        if (loc != LOC_UTC) now += GetTimeZone(loc).getOffset(now);
        return now / 1000;
    }
}
