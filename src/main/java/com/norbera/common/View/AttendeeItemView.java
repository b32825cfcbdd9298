/*
 * Builds the attendee row as an ItemRow whose root is an AttendeeItemView, fills it through the
 * shared person layout, and reports a tap on the photo as that attendee's id.
 */
package com.norbera.common.View;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.norbera.common.Data.SpeakerData;

/** An attendee row (table members); a tap on the picture goes to the handler. */
public class AttendeeItemView extends LinearLayout implements View.OnClickListener {
    /**
     * This handler is separate from the ItemRow's; only setHandler sets it, and onClick does
     * nothing while it is null.
     */
    private EPListItemHandler mHandler = null;
    private String mId = "";

    public AttendeeItemView(Context context) {
        super(context);
    }

    public void setHandler(EPListItemHandler handler) {
        mHandler = handler;
    }

    @Override
    public void onClick(View v) {
        // The handler is told only when the context is an Activity; mId is the id from the last
        // fill.
        if (mHandler != null && getContext() instanceof Activity) mHandler.onListItemClick((Activity) getContext(), mId);
    }

    public static class ViewHolder extends ItemRow {
        ViewHolder(Context context) {
            super(context, new AttendeeItemView(context), null);
            // The root listens to the icon itself, so a photo tap reaches onClick with this row's
            // id.
            icon.setOnClickListener((AttendeeItemView) root);
        }

        public static View CreateView(Context context, View convertView) {
            // A recycled view is reused only if it is an attendee root tagged with this holder;
            // any other view is replaced by a new row.
            if (convertView instanceof AttendeeItemView && convertView.getTag() instanceof ViewHolder) return convertView;
            return new ViewHolder(context).root;
        }

        /**
         * The id goes onto the root before filling, so a later tap on the photo reports this
         * attendee.
         */
        public void fill(Context context, String table, SpeakerData data) {
            ((AttendeeItemView) root).mId = data.GetId();
            SpeakerItemView.FillPerson(this, table, data, "default_attendee");
        }
    }
}
