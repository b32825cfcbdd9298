package com.norbera.epbaseinfo;

/**
 * Build-wide constants; App reads the confid, auth id and DEBUG from here.
 */
public class EPBaseInfo {
    public static final String APPLICATION_ID     = "com.norbera.sfn18";
    public static final boolean DEBUG = false;  // mark this as true to debug your application

    private EPBaseInfo() {
    }

    public static final String getAppAuthId() {
        return "YOUR_APP_AUTH_ID";
    }

    public static final String getAppConfid() {
        return "SFN18";
    }
};
