package com.norbera.common.Activity;

import com.norbera.common.App;

/** The exhibitors a URN names (exhibitors:id:a|b, or a filter), all when none. */
public class ExhibitorListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return App.data().defines().getActivityTitle("Expo");
    }

    @Override
    protected String SearchTable() {
        return "exhibitors";
    }

    @Override
    protected void Load() {
        mList.AddGroup("exhibitors", "", IdsForUrn("exhibitors", mUrn));
    }
}
