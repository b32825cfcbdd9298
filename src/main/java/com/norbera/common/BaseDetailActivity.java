package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.SettingsHelper;

/** Detail screen of one table row shown as a Defines list; counts the row as viewed. */
public abstract class BaseDetailActivity extends NorbeRaDefinesActivity {

    protected abstract String GetTable();

    protected abstract String GetUid();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            MarkViewed();
            CallDidYouKnow(this, 0);
        }
    }

    @Override
    protected DefinesView CreateDefinesView() {
        return new DefinesListView();
    }

    /** Counts a view of the row in the user's history. */
    public void MarkViewed() {
        if (!GetTable().equals("") && !GetUid().equals("")) {
            UserProfileHelper.incrementViewed(App.data().getUserProfile(), "privt", GetTable(), GetUid());
        }
    }

    /** Shows the detail screens' tip overlay the first time this screen opens. */
    public void CallDidYouKnow(Context context, int type) {
        SettingsHelper.launchUrnFirstTimeOnly((Activity) context, getClass().getSimpleName() + "InformationalOverlay",
                "urn:norbera:all:overlay:transparent:image=ol_detail");
    }
}
