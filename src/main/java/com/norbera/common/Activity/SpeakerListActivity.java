package com.norbera.common.Activity;

import com.norbera.common.App;

/** The speakers, or those a speakers: URN names (id list or filter). */
public class SpeakerListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return App.data().defines().getActivityTitle("Speakers");
    }

    @Override
    protected void Load() {
        mList.AddGroup("speakers", "", IdsForUrn("speakers", mUrn));
    }
}
