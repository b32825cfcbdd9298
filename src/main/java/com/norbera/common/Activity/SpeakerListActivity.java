package com.norbera.common.Activity;

import com.norbera.common.App;

/** The speakers, or those a speakers: URN names (id list or filter), that the table's selectors leave. */
public class SpeakerListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return App.data().defines().getActivityTitle("Speakers");
    }

    @Override
    protected String SearchTable() {
        return "speakers";
    }

    @Override
    protected void Load() {
        mList.AddGroup("speakers", "", Selected("speakers", IdsForUrn("speakers", mUrn)));
    }
}
