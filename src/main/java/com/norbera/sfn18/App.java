package com.norbera.sfn18;

import com.norbera.epbaseinfo.EPBaseInfo;

/**
 * Main application class for NorbeRa Android
 */
public class App extends com.norbera.common.App {

    //region App implementation
    @Override
    public String getAppConfid() {
        // Each override returns the matching EPBaseInfo value, so these settings are changed
        // there.
        return EPBaseInfo.getAppConfid();
    }

    @Override
    public String getAppAuthId() {
        return EPBaseInfo.getAppAuthId();
    }

    @Override
    public boolean getDebugState() {
        return EPBaseInfo.DEBUG;
    }

    //endregion App implementation
}
