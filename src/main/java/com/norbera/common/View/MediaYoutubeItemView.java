/*
 * Creates or reuses a video row and fills it through MediaRow with the name or title, the label
 * "Video", the icon and the user's marks for the given table.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

/** A video link. */
public class MediaYoutubeItemView {
    public static class ViewHolder extends MediaRow {
        ViewHolder(Context context, EPListItemHandler handler) {
            super(context, handler);
        }

        public static View CreateView(Context context, EPListItemHandler handler, View convertView) {
            // On reuse the holder's handler is replaced by the caller's, which may be null, so
            // image updates reach the current list.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                ((ViewHolder) convertView.getTag()).mHandler = handler;
                return convertView;
            }
            return new ViewHolder(context, handler).root;
        }

        public void fill(Context context, String table, MediaData data) {
            Fill(table, data, "Video", "default_media_youtube");
        }
    }
}
