package com.norbera.common.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;

/**
 * Start-up screen: on the first start, and on a soft restart (extra "softRestart": the event data
 * is reset), it runs App.startup_bg in the background and then opens the main tabs with the "urn"
 * extra; an event:parent URN returns to the app's own event instead.
 */
public class SplashActivity extends NorbeRaActivity {
    private static boolean bStarted = false;

    public static synchronized boolean IsStarted() {
        return bStarted;
    }

    /** Installs and loads the event data, starts the managers; runs once per data reset. */
    public static synchronized void Startup(Context context) {
        if (!bStarted) {
            App.startup_bg(context);
            bStarted = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getApplicationInfo().loadLabel(getPackageManager()));
        setContentView(text);

        final boolean softRestart = getIntent().getBooleanExtra("softRestart", false);
        String urn = getIntent().getStringExtra("urn");
        if (urn != null && EPUtility.ParseURN(urn, "event", "parent", new ArrayList<String>())) {
            // back to the app's own event, which the restart then loads
            SettingsHelper.setConfid("");
            urn = null;
        }
        final String launchUrn = urn;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (softRestart) {
                    synchronized (SplashActivity.class) {
                        App.resetData();
                        bStarted = false;
                    }
                }
                Startup(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NorbeRaLaunchFactory.LaunchMainTabsActivity(SplashActivity.this, launchUrn);
                    }
                });
            }
        }, "SplashStartup").start();
    }
}
