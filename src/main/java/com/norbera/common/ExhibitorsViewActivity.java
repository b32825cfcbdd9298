package com.norbera.common;

import com.norbera.common.Activity.EPListActivity;

/** The exhibitors, or those an exhibitors:filter:col=value|... URN selects. */
public class ExhibitorsViewActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return App.data().defines().getActivityTitle("Expo");
    }

    @Override
    protected void Load() {
        mList.AddGroup("exhibitors", "", IdsForUrn("exhibitors", mUrn));
    }
}
