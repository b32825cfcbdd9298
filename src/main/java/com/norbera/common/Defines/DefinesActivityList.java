package com.norbera.common.Defines;

import android.app.Activity;

import java.util.LinkedHashMap;

/** The activities the manifest's activity xml declares, by name. */
public class DefinesActivityList {
    private final LinkedHashMap<String, DefinesActivity> mActivities = new LinkedHashMap<String, DefinesActivity>();

    public void Add(DefinesActivity activity) {
        mActivities.put(activity.GetName(), activity);
    }

    /** null when the manifest declares no activity of that name. */
    public DefinesActivity GetActivity(String name, Activity activity) {
        return name == null ? null : mActivities.get(name);
    }
}
