/*
 * Creates the "More results…" text row that ends a search group, or returns a recycled one
 * unchanged, since the row holds no data.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;

/** The "more results" row at the end of a search group. */
public class SearchMoreItemView {
    public static class ViewHolder {
        public static View CreateView(Context context, View convertView) {
            // A view tagged with this holder is returned as it is; any other recycled view is
            // replaced by a new TextView.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) return convertView;
            TextView tv = new TextView(context);
            tv.setText("More results\u2026");
            tv.setTextColor(Color.parseColor("#1A5FB4"));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, EPUtility.DP(14), 0, EPUtility.DP(14));
            // The empty holder serves only as a marker, so the check above can recognise this row.
            tv.setTag(new ViewHolder());
            return tv;
        }
    }
}
