package com.norbera.common.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.norbera.common.App;
import com.norbera.common.Manifest.ManifestUpdateHandler;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.SystemStatusManager;
import com.norbera.common.SystemStatusMessage;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.SettingsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens; records the user's answers to the manifest-update prompt. While a
 * screen shows it hears the update check (ManifestUpdateHandler's events) and the network: it tells
 * the user, asks the cell-data question, and ends the offline status messages.
 */
public class NorbeRaActivity extends Activity {
    private boolean bRegistered = false;

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SystemStatusManager ssm = App.getSystemStatusManager();
            boolean ended = !ConnectivityUtil.airplaneMode() && ssm.removeMessage("manifest", SystemStatusMessage.MESSAGE_AIRPLANE_MODE);
            ended |= ConnectivityUtil.isOnline() && ssm.removeMessage("manifest", SystemStatusMessage.MESSAGE_NO_NETWORK);
            if (ended) {
                // the update that could not run goes on
                App.getManifestManager().startDownload();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // a screen that hears EventBus all its life (EventDetailActivity) stays registered
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            bRegistered = true;
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        registerReceiver(mNetworkReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mNetworkReceiver);
        if (bRegistered) {
            EventBus.getDefault().unregister(this);
            bRegistered = false;
        }
        super.onPause();
    }

    private AlertDialog.Builder MessageDialog(String message) {
        return new AlertDialog.Builder(this, App.data().GetDialogTheme()).setMessage(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onManifestDownloadMsg(ManifestUpdateHandler.ManifestDownloadMsgEvent event) {
        MessageDialog(event.message).setPositiveButton(EPLocal.getString(82), null).show();
    }

    /** Asked once; the stored answer decides this update and the next ones. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCellDataPrompt(ManifestUpdateHandler.CellDataPromptEvent event) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SettingsHelper.setUpdateOverCellData(which == DialogInterface.BUTTON_POSITIVE);
                App.getManifestManager().startDownload();
            }
        };
        MessageDialog("Download event data updates over cellular data?").setCancelable(false)
                .setPositiveButton("Yes", answer).setNegativeButton("No", answer).show();
    }

    /** A downloaded update is ready: the user is told once, and may load it now or later from the status message. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onManifestUpdate(ManifestUpdateHandler.ManifestUpdateEvent event) {
        if (App.getManifestManager().getNotified()) {
            return;
        }
        App.getManifestManager().setNotified();
        MessageDialog("A data update for the event is ready. Load it now?")
                .setPositiveButton("Load", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NorbeRaLaunchFactory.LaunchURN(NorbeRaActivity.this, SystemStatusMessage.URN_SOFTBOOT);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        incrementManifestPromptResponse(false);
                    }
                }).show();
    }

    /** Stores now, in the given time zone, as the time the manifest was last acted on. */
    public void SetLastTimeManifest(int loc) {
        SettingsHelper.setMainSettingString("lastTimeManifest", String.valueOf(EPTime.GetTimeSec(loc)));
    }

    /** Counts the accepted (true) or declined (false) manifest-update prompts. */
    public void incrementManifestPromptResponse(boolean accepted) {
        String key = accepted ? "manifestPromptAccepted" : "manifestPromptDeclined";
        int count = 0;
        try {
            count = Integer.parseInt(SettingsHelper.getMainSettingString(key));
        } catch (NumberFormatException ignored) {
            // not stored yet
        }
        SettingsHelper.setMainSettingString(key, String.valueOf(count + 1));
    }
}
