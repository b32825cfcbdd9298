/*
 * Polls a remote manifest on its own HandlerThread and drives a data update through a chain of
 * messages. An update check compares remote and local versions; when newer data exists, a download
 * message fetches and installs the package synchronously on this thread. Success then fills the
 * download libraries from the new manifest and repeatedly checks the auxiliary files until they
 * are local or the attempt limit passes, posting bus events for progress and completion. Every
 * message first clears all pending ones, so only messages queued while handling it stay scheduled.
 * Instances come only from create(), and start() or startDownload() begins the chain.
 */
package com.norbera.common.Manifest;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.Manager.AlertDataMgr;
import com.norbera.common.SystemStatusMessage;
import com.norbera.common.UrlFileStore;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import org.greenrobot.eventbus.EventBus;

public class ManifestUpdateHandler extends Handler {

    private static final String TAG = "ManifestUpdateHandler";

    // message types
    private static final int MSG_ATTEMPT_UPDATE = 1;
    private static final int MSG_DOWNLOAD_MANIFEST = 2;
    private static final int MSG_POPULATE_DL_LIBS = 3;
    private static final int MSG_DOWNLOAD_AUX_FILES = 4;

    // intervals
    private int manifestRequestRate = (60 * 1000) * 5; // every 5 minutes by default
    private static final int UPDATE_CHECK_INITIAL_INTERVAL = 15 * 1000;
    /**
     * Fixed five-minute delay used by updateOnCell when an update over cell data is refused,
     * independent of manifestRequestRate.
     */
    private static final int UPDATE_CHECK_INTERVAL = (60 * 1000) * 5;
    private static final long AUX_DOWNLOAD_DELAY = 2000;

    // configs, limits
    private static final int AUX_MAX_DOWNLOAD_ATTEMPTS = 20; // checks of the auxiliary files before no longer waiting for them
    // store data
    private static HandlerThread mHandlerThread;
    /**
     * Static, so it is shared by every handler instance; downloading() reports it while a download
     * runs.
     */
    private static boolean bDownloading = false;

    // confid, manifest url
    private String mConfid;
    private String mUrl;
    /**
     * Holds the newer remote version found by the last positive check and is passed to
     * ManifestDownload.
     */
    private int mRemoteVersionDownloading = 0;
    /**
     * Set when a package was fetched but failed to unpack, pass the check or be installed.
     */
    private boolean bManifestUpdateError = false;

    /**
     * Version installed by the last successful download, -1 until then, and returned by
     * getVersion().
     */
    private int currentUpdateVersion = -1;

    // number of attempts made to download auxiliary files, static imagery
    private int mAuxAttempts;

    public boolean downloading() {
        return bDownloading;
    }

    /**
     * Private, because instances are made by create(), which supplies the looper of a freshly
     * started thread so handleMessage runs there rather than on the caller's thread. Creating the
     * event directory up front gives downloads a place to write.
     */
    private ManifestUpdateHandler(String confid, String url, Looper looper) {
        super(looper);
        mConfid = confid;
        FilesUtil.createEventDirectory(mConfid);
        mUrl = url;
    }

    /**
     * Each call starts a new thread and overwrites the static mHandlerThread reference.
     */
    public static ManifestUpdateHandler create(String confid, String url) {

        // create the handler thread
        mHandlerThread = new HandlerThread("ManifestUpdateHandler");
        mHandlerThread.start();

        // create the handler
        ManifestUpdateHandler handler = new ManifestUpdateHandler(confid, url, mHandlerThread.getLooper());
        return handler;
    }


    public void start() {
        // allow some time to give the app a chance to start up, and get some material up, which the user may interact with
        //  * otherwise, the entire screen seems blank for a moment
        sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, UPDATE_CHECK_INITIAL_INTERVAL);
    }

    public void startDownload() {
        sendEmptyMessage(MSG_DOWNLOAD_MANIFEST);
    }

    //
    //  Debugging
    //
    public void forceCrash() {
        throw new RuntimeException("This is a crash");
    }

    public void handleMessage(Message msg) {
        // Clearing the queue before acting keeps update checks, a manual startDownload() and aux
        // polling from running as parallel chains. Anything sent below, including delayed rechecks
        // queued by updateOnCell, comes after the clear and survives.
        removeCallbacksAndMessages(null);
        switch (msg.what) {
            case MSG_ATTEMPT_UPDATE:
                // A positive check has also recorded the remote version for the download step.
                if (manifestUpdateAvailable()) {
                    sendEmptyMessage(MSG_DOWNLOAD_MANIFEST);
                } else {
                    sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, manifestRequestRate);
                }
                break;
            case MSG_DOWNLOAD_MANIFEST:
               if (!ConnectivityUtil.isOnline()) {
                   if (ConnectivityUtil.airplaneMode()) {
                       App.getSystemStatusManager().addMessage(new SystemStatusMessage("manifest", "Airplane mode - cannot update", SystemStatusMessage.PRIORITY_DEFAULT, SystemStatusMessage.COLOR_RED, "airplane",
                               "urn:norbera:all:system:appsettings:"));
                   } else {
                       App.getSystemStatusManager().addMessage(new SystemStatusMessage("manifest", "Network unavailable - cannot update", SystemStatusMessage.PRIORITY_DEFAULT, SystemStatusMessage.COLOR_RED, "alert",
                               "urn:norbera:all:custom:id:statushelp"));
                   }
                   break;
               }
                   //  -- check for cell data
                   if ((!ConnectivityUtil.onCellData() || (updateOnCell()))) {
                       // mRemoteVersionDownloading is 0 if startDownload() ran before any check;
                       // download() replaces it with the remote version, which is recorded.
                       if (!bDownloading) {
                           bDownloading = true;
                           ManifestDownload md = new ManifestDownload(mConfid, mRemoteVersionDownloading, mUrl, false);
                           // Runs the whole download and install on this handler thread, so other
                           // messages wait until it returns.
                           if (md.download()) {
                               currentUpdateVersion = md.getVersion();
                               sendEmptyMessage(MSG_POPULATE_DL_LIBS);
                           } else if (md.downloadSuccess() && !md.unpackSuccess()) {
                               SettingsHelper.setMinimumManifestForUpdate(md.getVersion() + 1);
                               bManifestUpdateError = true;
                           }
                           // Queued in every outcome so polling continues after both success and
                           // failure. On success it is cleared again when MSG_POPULATE_DL_LIBS is
                           // handled.
                           sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, manifestRequestRate);
                           bDownloading = false;
                       }
                   }
                   break;
               case MSG_POPULATE_DL_LIBS:
                   // populate download libraries with the contents of the manifest
                   downloadManifestContent(mConfid);
                   sendEmptyMessage(MSG_DOWNLOAD_AUX_FILES);
                   break;
               case MSG_DOWNLOAD_AUX_FILES:
                   // download all files for all libraries
                   if (allManifestAuxFilesLocal()) {
                       // Regular polling resumes only once the user has been notified. Otherwise
                       // the manager is asked to notify, and no recheck is queued here.
                       if (App.getManifestManager().getNotified()) {
                           sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, manifestRequestRate);
                       } else {
                          App.getManifestManager().setRequiresNotification();
                       }
                       EventBus.getDefault().post(new ManifestUpdateEvent());
                   } else {
                       sendEmptyMessageDelayed(MSG_DOWNLOAD_AUX_FILES, AUX_DOWNLOAD_DELAY);
                   }
                   break;
               default:
                   break;
        }
    }

    /*
    retrieve the remote manifest version and compare it w/ the local manifest version
     */
    private boolean manifestUpdateAvailable() {
        int remoteVersion;
        String[] version = new String[1];
        int[] intervalSeconds = new int[1];
        int[] appExpiration = new int[1];
        // The arrays act as out-parameters filled by the parser: the remote app version string,
        // the poll interval in seconds and an expiration value not read here.
        remoteVersion = ManifestParser.parseManifestRemoteForVersion(mUrl, version, intervalSeconds, appExpiration);

        App.data().lastRemoteAppVersion = version[0];

            // parse failure
        if (remoteVersion == -1) {
            LogUtil.w(TAG, "Unable to parse remote app version: url=" + mUrl + ", version=" + version[0]);
            return false;
        }

            // A reported interval of 300 seconds, for example, gives 300,000 ms between regular
            // checks.
            manifestRequestRate = intervalSeconds[0] * 1000;

        if (remoteVersion < SettingsHelper.getMinimumManifestForUpdate()) {
            LogUtil.w(TAG, "Remote version is not higher than the minimum required to prevent unnecessary re-downloads.");
            return false;
        }

        int[] cmp = new int[1];
        // The literal is passed as the local app version; a false return means the two strings
        // could not be compared.
        if (!EPUtility.CompareAppVersions("8.3.1", version[0], cmp)) {
            LogUtil.e(TAG, "Unable to compare app versions: local=8.3.1, remote=" + version[0]);
            return false;
        }

        // A negative comparison result stops data updates and triggers the one-time out-of-date
        // notice.
        if (cmp[0] < 0) {
            appRequiresUpdate();
            return false;
        }

        int localVersion = ManifestParser.parseManifestLocalForVersion(mConfid);
        // With no downloaded manifest, the asset manifest's version is the baseline, so a first
        // update is fetched only when the server's version is above it.
        if (localVersion == -1) {
            localVersion = ManifestParser.parseManifestAssetForVersion();
        }

        if (remoteVersion <= localVersion) {
            LogUtil.v(TAG, "**********************************************************");
            LogUtil.v(TAG, "remoteVersion(" + remoteVersion + ") <= localVersion(" + localVersion + ")");
            LogUtil.v(TAG, "**********************************************************");
            return false;
        }

        LogUtil.v(TAG, "**********************************************************");
        LogUtil.v(TAG, "remoteVersion(" + remoteVersion + ") > localVersion(" + localVersion + ")");
        LogUtil.v(TAG, "**********************************************************");
        mRemoteVersionDownloading = remoteVersion;
        return true;
    }

    private void appRequiresUpdate() {
        // bAppRequiresUpdateShown makes the notice appear once per manager, however many checks
        // find the app out of date.
        if (!App.getManifestManager().bAppRequiresUpdateShown) {
            App.getManifestManager().bAppRequiresUpdateShown = true;
            EventBus.getDefault().post(new ManifestDownloadMsgEvent("Your app appears to be out of date. Please go to the app store to update your app."));
        }
    }

    /*
    after the manifest is downloaded and installed, populates the download libraries with maps and static imagery
     */
    public static void downloadManifestContent(final String confid) {
        // download libraries for this event
        DownloadLibrary imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary(confid);
        DownloadLibrary eventLibrary = App.data().getDownloadLibraryManager().getEventImageLibrary(confid); // event images
        DownloadLibrary staticLibrary = App.data().getDownloadLibraryManager().getStaticImageLibrary(confid);
        AlertDataMgr alertDataManager = App.data().getBackgroundMgr().getAlertDataManager();
        // Banner images from the alert database go into the image library only when the alert data
        // can be set up for this configuration.
        if (alertDataManager.getAlertDbData().Setup(confid)) {

            // build alert cache
            alertDataManager.getAlertDbData().GetAlertBannersAsHtmlFragment(imageLibrary);
        }

        // Reads the installed manifest for this configuration, so it must run after the new
        // manifest.xml has been copied in.
        BaseManifest m = new BaseManifest(confid);
        m.parseManifest();

        // maps
        MapsXml maps = (MapsXml)m.getItem("maps");
        if (maps != null) {
            if (maps.OpenFile()) {
                // Posts one content event per map with a zero-based index, so for 4 maps the
                // events carry 0 to 3 of 4. Only http sources are queued; others are skipped.
                int n = maps.GetNumItems();
                for (int i = 0; i < n; i++) {
                    EventBus.getDefault().post(new ManifestContentDownloadEvent(confid, i, n));
                    String mapSource = maps.GetElement(i).GetAttribute("s");

                    // add each map image to the event library
                    if (EPUtility.IsHTTP(mapSource)) {
                        if (eventLibrary.AddItem(mapSource)) {
                            LogUtil.i(TAG, "AddItem Success: " + mapSource);
                        } else {
                            LogUtil.e(TAG, "AddItem Failed: " + mapSource);
                        }
                    }
                }
            }
        }

        // Remote alert and ad files are fetched relative to this root. An exact match on the local
        // debug host is rewritten to another host.
        String host = App.data().getDefine("ROOT_DOMAIN");
        // allow localhost for when debugging
        if (host.equals("http://localhost:8888/")) {
            host = "http://10.0.2.2:8888/";
        }
        DefinesXml defines = m.getDefinesXml();

        String alert = host + defines.getDefine("ALERT_URL");
        // The zipped variant of the alert file is fetched instead of the XML one.
        alert = alert.replace("alert.xml", "alert.zip");

        // Both stores write into the configuration's directory and authenticate with the same
        // generated credentials as the package download.
        UrlFileStore alertStore = new UrlFileStore(FilesUtil.getFile(confid, ""), false);
        alertStore.SetUsernamePassword(EPUtility.genAuthParam1(), EPUtility.genAuthParam2());
        alertStore.loadData(alert, null);

        String ad = host + defines.getDefine("AD_URL");
        UrlFileStore adStore = new UrlFileStore(FilesUtil.getFile(confid, ""), false);
        adStore.SetUsernamePassword(EPUtility.genAuthParam1(), EPUtility.genAuthParam2());
        adStore.loadData(ad, null);
        // populate permanent downloads with images
        ImagesXml images = (ImagesXml) m.getItem("images");
        if (images != null) {
            if (images.OpenFile()) {
                // The image count comes from the first sub-item group. As with maps, only http
                // paths go to the static library.
                for (int i = 0, n = images.getNumSubItems(0); i < n; i++) {
                    String src = images.GetImagePath(i);
                    // add each image to the static library
                    if (EPUtility.IsHTTP(src)) {
                        if (staticLibrary.AddItem(src)) {
                            LogUtil.i(TAG, "AddItem Success: " + src);
                        } else {
                            LogUtil.e(TAG, "AddItem Failed: " + src);
                        }
                    }
                }
            }
        }
    }

    public int getVersion() {
        return currentUpdateVersion;
    }

    public boolean manifestUpdateError() {
        return bManifestUpdateError;
    }

    private boolean allManifestAuxFilesLocal() {
        // Computes the share of library files already local, as a percent: 30 of 40 gives 0.75 and
        // so 75. With zero total files, 0/0 in float is NaN, and the int cast turns it into 0.
        final float localShare = (float) App.data().getDownloadLibraryManager().totalLocalFiles(mConfid) / (float) App.data().getDownloadLibraryManager().totalFiles(mConfid);
        int localProgress = (int) (localShare * 100);
        EventBus.getDefault().post(new ManifestAuxUpdateEvent(localProgress));
        // The counter is tested before it is incremented, so with a limit of 20 the 22nd check
        // gives up, after 21 retries at AUX_DOWNLOAD_DELAY, about 42 seconds. It then resets so a
        // later update starts counting fresh.
        if (App.data().getDownloadLibraryManager().allLibrariesLocal(mConfid) || mAuxAttempts > AUX_MAX_DOWNLOAD_ATTEMPTS) {
            mAuxAttempts = 0;
            return true;
        }
        mAuxAttempts = mAuxAttempts + 1;
        return false;
    }

    public boolean updateOnCell() {
        boolean retval = false;

        // Without the prompt define, the stored cell-data setting decides. With it, a prompt is
        // posted until the user has answered. A refusal either way queues a recheck in five minutes.
        if (!App.data().getDefine("CELL_DATA_UPDATE_PROMPT").equals("true")) {
            retval = SettingsHelper.getUpdateOverCellData();
            if (!retval) {
                sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, UPDATE_CHECK_INTERVAL);
            }
        } else {
            //  -- check to see if we've prompted the user
            if (SettingsHelper.getPromptedForCellData()) {
                //  -- based on if they checked always do update, otherwise check again in five minutes
                if (SettingsHelper.getUpdateOverCellData()) {
                    retval = true;
                } else {
                    sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, UPDATE_CHECK_INTERVAL);
                }
            } else {
                // With no answer yet, retval stays false and no recheck is queued in this branch.
                EventBus.getDefault().post(new CellDataPromptEvent());
            }


        }

        return retval;
    }

    /**
     * Posted on each aux check with the local percentage computed in allManifestAuxFilesLocal.
     */
    public static class ManifestAuxUpdateEvent {
        public final int percent;

        ManifestAuxUpdateEvent(final int perc) {
            percent = perc;
        }
    }

    /**
     * Posted once the aux files are local or the attempt limit has been passed.
     */
    public static class ManifestUpdateEvent {
        ManifestUpdateEvent() {}
    }

    /**
     * progress is the zero-based map index and max is the map count.
     */
    public static class ManifestContentDownloadEvent {
        public final String confid;
        public final int progress;
        public final int max;

        ManifestContentDownloadEvent(final String confid, final int progress, final int max) {
            this.confid = confid;
            this.progress = progress;
            this.max = max;
        }
    }

    public static class ManifestDownloadMsgEvent {
        public final String message;

        public ManifestDownloadMsgEvent(final String message) {
            this.message = message;
        }
    }

    /**
     * Posted by updateOnCell while the user has not yet answered the cell-data prompt.
     */
    public static class CellDataPromptEvent {}

}
