/*
 * Creates or reuses an exhibitor list row and fills it with the exhibitor's name, booth location,
 * logo and the user's marks from the exhibitors table.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.ExhibitorData;

/** An exhibitor row: logo, name and booth. */
public class ExhibitorItemView {
    public static class ViewHolder extends ItemRow {
        ViewHolder(Context context) {
            super(context, null, null);
        }

        public static View CreateView(Context context, View convertView) {
            // A view tagged with this holder is refilled as it is; the holder has no handler, so
            // image loads are not reported.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) return convertView;
            return new ViewHolder(context).root;
        }

        public void fill(ExhibitorData data) {
            Set(data.GetTitle(), data.GetLoc());
            SetIcon(data.GetImg(), "default_expo", data.GetId());
            SetMarks("exhibitors", data.GetId());
        }
    }
}
