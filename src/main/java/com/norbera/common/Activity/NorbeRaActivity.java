package com.norbera.common.Activity;

import android.app.Activity;

import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.SettingsHelper;

/** Base of the app's screens; records the user's answers to the manifest-update prompt. */
public class NorbeRaActivity extends Activity {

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
