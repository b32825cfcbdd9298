package com.norbera.common.Activity;

import com.norbera.common.App;

/** The attendees, or those a members: URN names (id list or filter), that the table's selectors leave. */
public class AttendeeListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return App.data().defines().getActivityTitle("Members");
    }

    @Override
    protected String SearchTable() {
        return "members";
    }

    @Override
    protected void Load() {
        mList.AddGroup("members", "", Selected("members", IdsForUrn("members", mUrn)));
    }
}
