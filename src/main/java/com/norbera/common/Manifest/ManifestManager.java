package com.norbera.common.Manifest;

import com.norbera.common.App;
import com.norbera.common.SystemStatusMessage;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

/**
 * Owns the installed manifest of the current event. On first start it installs the package bundled
 * in the assets, then starts polling the content server for newer packages.
 */
public class ManifestManager {
    private static final String TAG = "ManifestManager";
    static final String BUNDLED_PACKAGE = "package.zip";
    static final String BUNDLED_MANIFEST = "manifest.xml";

    // One poller per process: a new manager (after App.resetData) stops the previous one.
    private static ManifestUpdateHandler sUpdateHandler;

    private final String mConfid;
    private final EPManifest mManifest;
    public boolean bAppRequiresUpdateShown = false;
    private boolean bNotified = false;
    private boolean bRequiresNotification = false;

    public ManifestManager() {
        mConfid = App.data().getCurrentConfid();
        if (!ManifestItemFactory.FileExistsLocal("manifest.xml", mConfid)
                && mConfid.equals(App.data().getPrimaryConfid())) {
            LogUtil.i(TAG, "Installing bundled package version " + ManifestParser.parseManifestAssetForVersion());
            if (!FilesUtil.unzipAssetToFile(mConfid, BUNDLED_PACKAGE, "", true)) {
                LogUtil.e(TAG, "Unable to install bundled package for " + mConfid);
            }
        }
        mManifest = new EPManifest(mConfid);
        // the downloaded update is the data now loaded
        App.getSystemStatusManager().removeMessage("manifest", SystemStatusMessage.MESSAGE_UPDATE_AVAILABLE);

        if (sUpdateHandler != null) {
            sUpdateHandler.getLooper().quitSafely();
        }
        sUpdateHandler = ManifestUpdateHandler.create(mConfid, getManifestUrl());
        sUpdateHandler.start();
    }

    // ROOT_DOMAIN + MANIFEST_URL_LOCATION, or the event's folder on the server when that is unset.
    private String getManifestUrl() {
        DefinesXml defines = mManifest.getDefinesXml();
        String location = defines.getDefine("MANIFEST_URL_LOCATION");
        if (location.equals("")) {
            location = "doc/clients/" + defines.getDefine("EP_ORG_NAME") + "/" + defines.getDefine("EP_PROJECT_NAME") + "/manifest.xml";
        }
        return defines.getDefine("ROOT_DOMAIN") + location;
    }

    public EPManifest getManifest() {
        return mManifest;
    }

    // The version the last update installed, -1 for none.
    public int getUpdateVersion() {
        return sUpdateHandler.getVersion();
    }

    public boolean manifestUpdateError() {
        return sUpdateHandler.manifestUpdateError();
    }

    // Resumes an update that stopped for the user's answer or for the network.
    public void startDownload() {
        sUpdateHandler.startDownload();
    }

    public int currentManifestVersion() {
        return Integer.parseInt(mManifest.getManifestVersion());
    }

    public void setNotified() {
        bNotified = true;
        bRequiresNotification = false;
    }

    public boolean getNotified() {
        return bNotified;
    }

    // A downloaded update is complete and the user has not been told yet.
    public void setRequiresNotification() {
        bRequiresNotification = true;
    }
}
