package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Utils.LogUtil;

/** Launches the URN in the extra "urn" (or "url", from a layout row) and closes. */
public class URNActivity extends NorbeRaActivity {
    private static final String TAG = "URNActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String urn = getIntent().getStringExtra("urn");
        if (urn == null) {
            urn = getIntent().getStringExtra("url");
        }
        if (urn == null || !NorbeRaLaunchFactory.LaunchURN(this, urn)) {
            LogUtil.w(TAG, "Unable to launch URN: " + urn);
        }
        finish();
    }
}
