/*
 * Entry activity that routes a launch to a URN before the tab screen starts. A URN comes from the
 * "url" or "urn" intent extra, or else from a deep-link URI whose scheme is "norbera" followed by
 * the lowercased confid, and goes to NorbeRaLaunchFactory. Input that doesn't match is only
 * logged.
 */
package com.norbera.sfn18;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Utils.EPUtility;
import com.norbera.unittest.UnitTestActivity;

public class NorbeRaMain extends MainTabsActivity
{
    /**
     * Set to true, onCreate opens the unit test activity instead of routing any URN.
     */
    private boolean bRunUnitTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if(bRunUnitTest) {// ability to run unit tests
            Context context = getBaseContext();
            Intent i = new Intent();
            i.setClass(context, UnitTestActivity.class);
            startActivity(i);
        }
        else {
            String urn = null;
            Bundle extras = getIntent().getExtras();

            // If we are coming from an intent, check for "url" first then "urn"
            if (extras != null) {
                // "url" takes precedence over "urn" when both extras are present.
                urn = extras.getString("url");
                if (urn == null)
                    urn = extras.getString("urn");
            }

            // An extra that is not a URN falls through to checking the intent's data URI.
            if (urn != null && EPUtility.IsURN( urn)) {
                NorbeRaLaunchFactory.LaunchURN(this, urn);
            } else {
                // Otherwise check intent for norbera://
                Uri uri = getIntent().getData();

                if (uri != null) {
                    String scheme = uri.getScheme();

                    // The scheme must be "norbera" plus the lowercased confid, e.g. confid
                    // "SFN18" gives "norberasfn18".
                    if (scheme.equals("norbera" + com.norbera.common.App.data().getCurrentConfid().toLowerCase())) {
                        String[] parts = uri.toString().split("://");
                        if (parts.length == 2) {
                            String uriUrn = parts[1];
                            if (EPUtility.IsURN(uriUrn)) {
                                NorbeRaLaunchFactory.LaunchURN(this, uriUrn);
                            } else {
                                Log.e("NorbeRaActivity", "Invalid URN: " + uriUrn);
                            }
                        }
                    } else {
                        Log.e("NorbeRaActivity", "Scheme does not match expected: " + scheme);
                    }
                }
            }
        }

        // Runs after routing in every branch, including the unit test one.
        super.onCreate( savedInstanceState);
    }
}
