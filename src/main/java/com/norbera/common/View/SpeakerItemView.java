package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.SpeakerData;

/** A person row of the speakers (or members) table. */
public class SpeakerItemView {
    public static class ViewHolder extends ItemRow {
        private boolean bClickable = true;

        ViewHolder(Context context) {
            super(context, null, null);
        }

        /** A clickable row shows an arrow to its detail. */
        public static View createView(Context context, View convertView, boolean clickable) {
            ViewHolder h = convertView != null && convertView.getTag() instanceof ViewHolder
                    ? (ViewHolder) convertView.getTag() : new ViewHolder(context);
            h.bClickable = clickable;
            return h.root;
        }

        public void fill(Context context, String table, SpeakerData data) {
            FillPerson(this, table, data, "default_speaker");
            if (bClickable) marks.append(" \u203A");
        }
    }

    /** Full name, then position and company, the photo and the user's marks. */
    static void FillPerson(ItemRow row, String table, SpeakerData data, String defaultIcon) {
        String position = data.GetPosition();
        String company = data.GetCompany();
        row.Set(data.GetTitle(), position + (position.equals("") || company.equals("") ? "" : ", ") + company);
        row.SetIcon(data.GetImg(), defaultIcon, data.GetId());
        row.SetMarks(table, data.GetId());
    }
}
