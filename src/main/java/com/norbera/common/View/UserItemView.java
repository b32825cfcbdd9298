/*
 * Builds an attendee row: an ItemRow showing the user's name over an empty second line, with an
 * icon set from the user's image, the name default_attendee and the user's id.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.UserData;

/** A user of the attendee network. */
public class UserItemView {
    public static View getView(Context context, UserData data) {
        ItemRow row = new ItemRow(context, null, null);
        row.Set(data.GetName(), "");
        row.SetIcon(data.GetImage(), "default_attendee", data.GetId());
        return row.root;
    }
}
