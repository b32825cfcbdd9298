package com.norbera.common;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * The attendees of the discoverable user data (table user of userprofile.db) other than me, without
 * hidden or nameless ones; a row opens the messages with that user as CreateDetailIntent("user") does.
 */
public class NetworkActivity extends EPRowsActivity {
    private final ArrayList<String> mIds = new ArrayList<String>();

    @Override
    protected String GetTitleText() {
        return App.data().defines().getActivityTitle("Network");
    }

    @Override
    protected void Load() {
        mIds.clear();
        UserProfile up = App.data().getUserProfile();
        Cursor c = UserProfile.db().Query("SELECT userid, name FROM user WHERE IFNULL(state,'')<>'hide' AND TRIM(IFNULL(name,''))<>''"
                + " AND userid<>? ORDER BY last, first", up.GetMyId());
        if (c == null)
            return;
        while (c.moveToNext()) {
            mIds.add(c.getString(0));
            AddRow(c.getString(1), UserProfileHelper.newMessagesFromUser(up, c.getString(0)) ? "New messages" : "");
        }
        c.close();
    }

    @Override
    protected void OnRowClick(int index) {
        startActivityForResult(NorbeRaLaunchFactory.CreateDetailIntent(this, "user", mIds.get(index), null), 0);
    }
}
