package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;

/** A banner naming a session's track (on the track's colour) or its parent session. */
public class TrackBannerItemView extends TextView {
    public TrackBannerItemView(Context context, String text, String bgColor, String textColor, boolean isSubsession) {
        super(context);
        setText(text);
        setBackgroundColor(Parse(bgColor, Color.parseColor("#888888")));
        setTextColor(Parse(textColor, Color.WHITE));
        setTextSize(isSubsession ? 13 : 14);
        setTypeface(isSubsession ? Typeface.defaultFromStyle(Typeface.ITALIC) : Typeface.DEFAULT_BOLD);
        setPadding(EPUtility.DP(16), EPUtility.DP(6), EPUtility.DP(16), EPUtility.DP(6));
    }

    /** Category colours come from the event's xml and may be empty. */
    private static int Parse(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
