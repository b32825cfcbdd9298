package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

/** The date, time and room of a session; each part is a button for its handler. */
public class DefinesTimeLocCellView extends DefinesView {
    private String mStart = "";
    private String mStop = "";
    private String mDate = "";
    private String mLocation = "";
    private String mSessionNum = "";
    private String mTimeIcon = "default_time";
    private String mLocationIcon = "default_location";
    private DefinesTimeLocCellViewHandler mHandler = null;

    public interface DefinesTimeLocCellViewHandler {
        void onLocationButtonPress();
        void onTimeButtonPress();
        void onDateButtonPress();
    }

    /** timeIcon and locationIcon name drawables; null keeps the defaults. */
    public void SetParameters(String start, String stop, String date, String location, String sessionNum,
                              DefinesTimeLocCellViewHandler handler, String timeIcon, String locationIcon) {
        mStart = start;
        mStop = stop;
        mDate = date;
        mLocation = location;
        mSessionNum = sessionNum;
        mHandler = handler;
        if (timeIcon != null) mTimeIcon = timeIcon;
        if (locationIcon != null) mLocationIcon = locationIcon;
    }

    @Override
    public View BuildView(Context context) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        int pad = EPUtility.DP(16);
        cell.setPadding(pad, EPUtility.DP(4), pad, EPUtility.DP(8));

        cell.addView(Line(context, mDate, 0, new View.OnClickListener() {
            public void onClick(View v) { if (mHandler != null) mHandler.onDateButtonPress(); }
        }));
        String time = mStart.equals("") ? "" : mStart + (mStop.equals("") ? "" : " - " + mStop);
        cell.addView(Line(context, time, FilesUtil.getDrawableResource(mTimeIcon), new View.OnClickListener() {
            public void onClick(View v) { if (mHandler != null) mHandler.onTimeButtonPress(); }
        }));
        String loc = mLocation + ((mSessionNum == null || mSessionNum.equals("")) ? "" : "  #" + mSessionNum);
        cell.addView(Line(context, loc, FilesUtil.getDrawableResource(mLocationIcon), new View.OnClickListener() {
            public void onClick(View v) { if (mHandler != null) mHandler.onLocationButtonPress(); }
        }));
        return ApplyStyle(cell);
    }

    private TextView Line(Context context, String text, int icon, View.OnClickListener listener) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(15);
        tv.setTextColor(Color.DKGRAY);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(0, EPUtility.DP(3), 0, EPUtility.DP(3));
        if (icon != 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            tv.setCompoundDrawablePadding(EPUtility.DP(8));
        }
        tv.setOnClickListener(listener);
        if (text.equals("")) tv.setVisibility(View.GONE);
        return tv;
    }
}
