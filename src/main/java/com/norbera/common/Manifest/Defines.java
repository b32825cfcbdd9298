package com.norbera.common.Manifest;

import android.graphics.Color;

import com.norbera.common.App;
import com.norbera.common.ApplicationData;

/**
 * The event's defines as typed values, read once from App.data().getDefine; flags mirror
 * getDefine(name).equals("true").
 */
public class Defines {
    public static boolean EP_DEBUG = false;
    public static boolean EP_SQL_DEBUG = false;

    public boolean bWarningMessagesEnabled = false;

    public int BANNER_COLOR;
    public String EP_FOREGROUND_COLOR;
    public String EP_BACKGROUND_COLOR;
    public String EP_SUBSESSION_TITLE;
    public boolean EP_ENABLE_DOWNLOADABLE_APP;
    public boolean EP_HIDE_SCHEDULE_BUTTON;
    public boolean EP_HIDE_ALL_LIKE_HANDOUTS;
    public boolean EP_HIDE_ALL_NOTE_HANDOUTS;
    public boolean EP_HIDE_NEAR_ME;
    public boolean EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE;
    public boolean EP_ENABLE_SPEAKERS_FILTERING;
    public boolean EP_ENABLE_MEMBERS_FILTERING;

    public Defines() {
        BANNER_COLOR = Color.parseColor(get("BANNER_COLOR", "#1D2321"));
        EP_FOREGROUND_COLOR = get("EP_FOREGROUND_COLOR", "#000000");
        EP_BACKGROUND_COLOR = get("EP_BACKGROUND_COLOR", "#FFFFFF");
        EP_SUBSESSION_TITLE = get("EP_SUBSESSION_TITLE", "Subsession");
        EP_ENABLE_DOWNLOADABLE_APP = flag("EP_ENABLE_DOWNLOADABLE_APP");
        EP_HIDE_SCHEDULE_BUTTON = flag("EP_HIDE_SCHEDULE_BUTTON");
        EP_HIDE_ALL_LIKE_HANDOUTS = flag("EP_HIDE_ALL_LIKE_HANDOUTS");
        EP_HIDE_ALL_NOTE_HANDOUTS = flag("EP_HIDE_ALL_NOTE_HANDOUTS");
        EP_HIDE_NEAR_ME = flag("EP_HIDE_NEAR_ME");
        EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE = flag("EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE");
        EP_ENABLE_SPEAKERS_FILTERING = flag("EP_ENABLE_SPEAKERS_FILTERING");
        EP_ENABLE_MEMBERS_FILTERING = flag("EP_ENABLE_MEMBERS_FILTERING");
    }

    private static String get(String name, String unset) {
        String value = App.data().getDefine(name);
        return value.equals("") ? unset : value;
    }

    private static boolean flag(String name) {
        return App.data().getDefine(name).equals("true");
    }

    public String getDomain() {
        return App.data().getDefine("ROOT_DOMAIN");
    }

    // The tab title the layout gives the activity, else the activity name itself.
    public String getActivityTitle(String activityName) {
        String title = App.data().GetDefinesLayout().GetLayoutTitleFromActivityName(activityName);
        return title == null || title.equals("") ? activityName : title;
    }

    // A downloaded event rather than the one the app ships with.
    public boolean isEvent() {
        ApplicationData data = App.data();
        return !data.getCurrentConfid().equals(data.getPrimaryConfid());
    }

    // Proof builds read their manifest from a "proof" location.
    public boolean isProof() {
        return App.data().getDefine("MANIFEST_URL_LOCATION").contains("proof");
    }

    // Single sign-on events need a logged-in profile before content opens.
    public boolean userMustLogin() {
        return flag("EP_USERPROFILE_ENABLED") && flag("EP_ONE_SIGN_ON_ENABLED")
                && !App.data().getUserProfile().IsLoggedIn();
    }

    // Events with external authentication need the app credentials first.
    public boolean userMustAuthenticate() {
        return flag("EP_CONNECT_EXTERNAL_AUTH_ENABLED") && App.data().getUsername("urn:norbera:udent:app").equals("");
    }
}
