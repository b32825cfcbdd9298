package com.norbera.common;

import android.content.Context;

import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Journal.IssueXmlData;
import com.norbera.common.Journal.JournalManager;
import com.norbera.common.Manager.BackgroundMgr;
import com.norbera.common.Manager.DataIndexMgr;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.EPTableFactory;
import com.norbera.common.Utils.BuildInfoHelper;
import com.norbera.common.Utils.SettingsHelper;

import java.util.HashMap;

/**
 * The event data hub behind App.data(): confid, defines, tables, the user profile, the managers,
 * stored credentials and the description cache. App.resetData() drops it on a soft restart.
 */
public class ApplicationData {
    public boolean bInsufficientSpace = false;
    public String lastRemoteAppVersion = "";

    private final Context mContext;
    private String mPackageName = null;
    private UserProfile mUserProfile;
    private Defines mDefines;
    private DefinesLayout mDefinesLayout;
    private DownloadLibraryManager mDownloadLibraryManager;
    private BackgroundMgr mBackgroundMgr;
    private DataIndexMgr mDataIndexMgr;
    private JournalManager mJournalManager;
    private final HashMap<String, String> mDescCache = new HashMap<String, String>();

    public ApplicationData(Context context) {
        mContext = context;
    }

    public String getPrimaryConfid() {
        return App.getApp().getAppConfid();
    }

    /** The selected event; the app's own event until another one is chosen. */
    public String getCurrentConfid() {
        String confid = SettingsHelper.getMainSettingString("confid");
        return confid.equals("") ? getPrimaryConfid() : confid;
    }

    /** "" when the define is not set. */
    public String getDefine(String name) {
        String value = App.getManifest().getDefinesXml().getDefine(name);
        return value == null ? "" : value;
    }

    public synchronized Defines defines() {
        if (mDefines == null) {
            mDefines = new Defines();
        }
        return mDefines;
    }

    /** null for a table the event does not have. */
    public EPTable getTable(String name) {
        return EPTableFactory.getTable(name);
    }

    public synchronized UserProfile getUserProfile() {
        if (mUserProfile == null) {
            mUserProfile = new UserProfile();
        }
        return mUserProfile;
    }

    public synchronized DefinesLayout GetDefinesLayout() {
        if (mDefinesLayout == null) {
            mDefinesLayout = new DefinesLayout();
        }
        return mDefinesLayout;
    }

    public synchronized DownloadLibraryManager getDownloadLibraryManager() {
        if (mDownloadLibraryManager == null) {
            mDownloadLibraryManager = new DownloadLibraryManager();
        }
        return mDownloadLibraryManager;
    }

    /** Created on first use, which starts the background thread. */
    public synchronized BackgroundMgr getBackgroundMgr() {
        if (mBackgroundMgr == null) {
            mBackgroundMgr = new BackgroundMgr();
        }
        return mBackgroundMgr;
    }

    public synchronized DataIndexMgr getDataIndexMgr() {
        if (mDataIndexMgr == null) {
            mDataIndexMgr = new DataIndexMgr();
        }
        return mDataIndexMgr;
    }

    public synchronized JournalManager getJournalManager(IssueXmlData.IssueXmlDataHandler handler) {
        if (mJournalManager == null) {
            mJournalManager = new JournalManager(handler);
        }
        return mJournalManager;
    }

    public int GetDialogTheme() {
        return R.style.MyAlertDialogStyle;
    }

    public String getUsername(String identityUrn) {
        return SettingsHelper.getUsername(identityUrn);
    }

    public void setUsername(String identityUrn, String username) {
        SettingsHelper.setUsername(identityUrn, username);
    }

    public String getPassword(String identityUrn) {
        return SettingsHelper.getPassword(identityUrn);
    }

    public void setPassword(String identityUrn, String password) {
        SettingsHelper.setPassword(identityUrn, password);
    }

    /** The rendered description cached under key, null when none is. */
    public synchronized String getDesc(String key) {
        return mDescCache.get(key);
    }

    public synchronized void setDesc(String key, String html) {
        mDescCache.put(key, html);
    }

    /** The package the app's resources are looked up in. */
    public String getPackageName() {
        return mPackageName != null ? mPackageName : mContext.getPackageName();
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getEventAppVersion() {
        return BuildInfoHelper.getInfo().getString("app_version");
    }

    /** The manifest version an update is downloading or has queued, -1 for none. */
    public int getManifestUpdateVersion() {
        return App.getManifestManager().getUpdateVersion();
    }

    public boolean manifestUpdateError() {
        return App.getManifestManager().manifestUpdateError();
    }
}
