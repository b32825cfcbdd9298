package com.norbera.common.Activity;

import com.norbera.common.App;

/** The media items, or those a media: URN names (id list or filter). */
public class MediaListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return App.data().defines().getActivityTitle("Media");
    }

    @Override
    protected void Load() {
        mList.AddGroup("media", "", IdsForUrn("media", mUrn));
    }
}
