/*
 * Creates or reuses a web-page row and fills it through MediaRow with the name or title, the label
 * "Web page", the icon and the user's marks for the given table.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

/** A web page (html media). */
public class MediaHtmlItemView {
    public static class ViewHolder extends MediaRow {
        ViewHolder(Context context, EPListItemHandler handler) {
            super(context, handler);
        }

        public static View CreateView(Context context, View convertView) {
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                return convertView;
            }
            // New rows get no handler, so their image loads are not reported back to the list.
            return new ViewHolder(context, null).root;
        }

        public void fill(Context context, String table, MediaData data) {
            Fill(table, data, "Web page", "default_media_html");
        }
    }
}
