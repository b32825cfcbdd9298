package com.norbera.common.View;

import android.content.Context;

import com.norbera.common.Data.MediaData;

/** A media row: name, a word for its kind, its icon and the user's marks. */
class MediaRow extends ItemRow {
    MediaRow(Context context, EPListItemHandler handler) {
        super(context, null, handler);
    }

    void Fill(String table, MediaData data, String kind, String defaultIcon) {
        String name = data.GetName();
        Set(name == null || name.equals("") ? data.GetTitle() : name, kind);
        SetIcon(data.GetIcon(), defaultIcon, data.GetId());
        SetMarks(table, data.GetId());
    }
}
