/*
 * Creates or reuses a sponsor row and fills it from media data: the name (or the title when the
 * name is empty) over the word "Sponsor", with the media icon.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

/** A sponsor's row: its image and name. */
public class MediaAdItemView {
    public static class ViewHolder extends MediaRow {
        ViewHolder(Context context, EPListItemHandler handler) {
            super(context, handler);
        }

        public static View CreateView(Context context, EPListItemHandler handler, View convertView) {
            // A recycled row keeps its holder but takes the current handler, so image updates go
            // to the list now showing it.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                ((ViewHolder) convertView.getTag()).mHandler = handler;
                return convertView;
            }
            return new ViewHolder(context, handler).root;
        }

        public void fill(Context context, MediaData data) {
            String name = data.GetName();
            // A null or empty name falls back to the title.
            Set(name == null || name.equals("") ? data.GetTitle() : name, "Sponsor");
            SetIcon(data.GetIcon(), "default_media_ad", data.GetId());
            // Sponsor rows show no marks, and clearing them also removes marks left on a recycled
            // row.
            SetMarks(false, false, false);
        }
    }
}
