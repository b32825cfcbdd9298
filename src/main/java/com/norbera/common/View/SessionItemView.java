/*
 * Builds or refreshes a session row from agenda data: the title, a localized start and stop time
 * with the room, an optional default avatar, and the user's agenda marks.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Utils.EPUtility;

/** A session row: title, time and room, and the user's schedule/like/note marks. */
public class SessionItemView {
    private static class Holder extends ItemRow {
        Holder(Context context) {
            super(context, null, null);
        }
    }

    public static View getView(Context context, View convertView, ViewGroup parent, AgendaData data, boolean showAvatar,
                               EPListItemHandler handler) {
        // The holder from a tagged recycled view is reused, otherwise a new row is built; the
        // handler is reset in both cases.
        Holder h = convertView != null && convertView.getTag() instanceof Holder ? (Holder) convertView.getTag() : new Holder(context);
        h.mHandler = handler;
        String time = EPUtility.GetLocalizedTime2(data.GetStart());
        String stop = EPUtility.GetLocalizedTime2(data.GetStop());
        // The stop time is added only when it formats to non-empty text, giving "start - stop".
        if (stop != null && !stop.equals("")) time += " - " + stop;
        String room = data.GetLocation();
        // The room follows the time after a middle dot; with no room, the subtitle is the time
        // alone.
        h.Set(data.GetTitle(), time + (room == null || room.equals("") ? "" : "  \u00B7  " + room));
        if (showAvatar) {
            // No image path is passed, so the avatar is always the default drawable.
            h.SetIcon(null, "default_speaker", data.GetId());
        } else {
            // Hiding matters on reuse too, since SetIcon makes the icon visible again.
            h.icon.setVisibility(View.GONE);
        }
        h.SetMarks("agenda", data.GetId());
        return h.root;
    }
}
