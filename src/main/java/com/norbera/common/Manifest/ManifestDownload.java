/*
 * Downloads a configuration's remote data package, unpacks it, checks it and installs its
 * manifest, then reports each outcome to callers. download() runs the whole chain in order: it
 * reads the remote version and probes the package size with retries. It then checks free space,
 * fetches the zip through NetworkFile with this object as the progress handler, unzips it,
 * verifies that every file named by the unpacked manifest_tmp.xml is local, and finally copies
 * that file over manifest.xml. Results leave the object as bus events, status messages and a
 * static error string shared by every instance, and the success flags let callers tell a failed
 * fetch from a failed unpack.
 */
package com.norbera.common.Manifest;

import android.os.Environment;

import com.norbera.common.App;
import com.norbera.common.EventDetailActivity;
import com.norbera.common.NetworkFile;
import com.norbera.common.SystemStatusMessage;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class ManifestDownload implements NetworkFile.NetworkFileHandler {

    private static final String TAG = "ManifestDownload";

    /**
     * Bus event carrying a configuration id and a percent. The two-argument form, used for
     * progress updates, always has success false; the final result uses the three-argument form.
     */
    public static class ManifestDownloadEvent {
        public final String confid;
        public final int percent;
        public final boolean success;

        public ManifestDownloadEvent(String confid, int percent) {
            this.confid = confid;
            this.percent = percent;
            this.success = false;
        }
        public ManifestDownloadEvent(String confid, int percent, boolean success) {
            this.confid = confid;
            this.percent = percent;
            this.success = success;
        }
        /**
         * Reads the outer class's static error field when called, so it shows the latest message
         * set by any ManifestDownload instance, not a value captured when the event was built.
         */
        public String getError() {
            return error;
        }
    }

    /**
     * Set once the zip is confirmed on disk. Together with bUnpackSuccess it lets a caller see
     * that the fetch worked but a later step failed.
     */
    private boolean bDownloadSuccess = false;
    private boolean bUnpackSuccess = false;
    /**
     * Only set at the very end of download(), so until then progress callbacks are held at 99.
     */
    private boolean bDownloadAndUnpackSuccess = false;

    protected String mConfid;
    /**
     * Starts at 0 so the size-probe loop in download() runs, and afterwards holds the probed size
     * or the fallback.
     */
    private long mPackageContentLength = 0;
    private int mVersion;
    protected String mUrl;
    private boolean bEvent;
    /**
     * Static, so one message is shared by all instances; it is cleared only on full success.
     */
    private static String error = "";

    public ManifestDownload(final String confid, final int version, final String url,
                            final boolean event) {
        super();
        mConfid = confid;
        mVersion = version;
        mUrl = url;
        bEvent = event;
    }

    /**
     * Runs synchronously on the caller's thread and returns true only when every step succeeded;
     * each early false return leaves a reason in error.
     */
    public boolean download() {
        // Replaces the version passed to the constructor with the one read from the remote
        // manifest, so local and remote files are named after what the server currently offers.
        mVersion = ManifestParser.parseManifestRemoteForVersion(mUrl);
        if (mVersion == -1) {
            LogUtil.e(TAG, "Unable to retrieve remote version");
            error = "Unable to retrieve remote version";
            return false;
        }

        String directory = FilesUtil.getDir(mConfid);
        String localPath = directory + "/package_" + mVersion + ".zip";

        // get the url for the package
        String url = mUrl;
        // Strips the manifest file name so the package is fetched from the same remote folder. For
        // version 12 this names package_12.zip, or min_package_12.zip when bEvent is set.
        url = url.replaceFirst("manifest.xml", "");
        String packageUrl = url + "/package_" + mVersion + ".zip";
        if (bEvent) {
            packageUrl = url + "/min_package_" + mVersion + ".zip";
        }
        int attempt = 0;
        // Makes up to five probes. A probe that returns 0 (a non-200 reply or an IO failure) is
        // retried, and any other value stops the loop.
        while (mPackageContentLength == 0 && attempt < 5) {
            mPackageContentLength = getRemoteFileSize(packageUrl);
            attempt++;
        }
        // Checked before the zero fallback below, so an unknown size of 0 only fails here when the
        // reported usable space is 0 or less.
        if (insufficientSpace(mPackageContentLength)) {
            error = "Insufficient space to download package. ";
            LogUtil.d(TAG, "SSM: Creating low storage message");
            App.getSystemStatusManager().addMessage(new SystemStatusMessage("manifest",
                    "Insufficient storage - learn more",
                    SystemStatusMessage.PRIORITY_DEFAULT, SystemStatusMessage.COLOR_RED, "alert",
                    "urn:norbera:all:custom:id:statushelp"));
            return false;
        }

        // When all five tries gave no length, it is replaced by 100,000,000 bytes so progress has a
        // nonzero total.
        if (mPackageContentLength == 0) {
            mPackageContentLength = 100000000L;
            LogUtil.e(TAG, "Invalid package content length: setting to: " + mPackageContentLength);
        }

        if (bEvent) {
            EventDetailActivity.setAuxProgressOffset(mPackageContentLength);
        }
        //  -- download the package
        NetworkFile networkFile = new NetworkFile();
        networkFile.setAuthentication(EPUtility.genAuthParam1(), EPUtility.genAuthParam2(), false);
        // Blocks until the transfer ends and calls back NetworkFileProgressUpdate on this object.
        // Any nonzero result counts as failure and is turned into text by
        // NetworkFile.errorAsString.
        int r = networkFile.readFileFromNetwork(packageUrl, localPath, false,  this );
        if (r != 0) {
            LogUtil.e(TAG, "Failed to download: " + mUrl);
            error = "Could not download: " + NetworkFile.errorAsString(r);
            return false;
        }

        LogUtil.v(TAG, "readFileFromNetwork Success");

        String localFile = "package_" + mVersion + ".zip";
        // Confirms the zip actually landed under the configuration's directory before unpacking is
        // attempted.
        if (!ManifestItemFactory.FileExistsLocal(localFile, mConfid)) {
            LogUtil.e(TAG, "File does not exist: " + localPath);
            error = "File version " + mVersion + " does not exist locally.";
            return false;
        }

        bDownloadSuccess = true;
        LogUtil.v(TAG, "Local manifest file exists: " + localFile);

        // -- unpacking now
        if (!FilesUtil.unzip_universal(directory, "/package_" + mVersion + ".zip")) {
            LogUtil.e(TAG, "Unable to unzip package: " + localPath);
            error = "Unable to unzip version " + mVersion;
            LogUtil.d(TAG, "SSM: Creating low storage message");
            App.getSystemStatusManager().addMessage(new SystemStatusMessage("manifest",
                    "Insufficient storage - learn more",
                    SystemStatusMessage.PRIORITY_DEFAULT, SystemStatusMessage.COLOR_RED, "alert",
                    "urn:norbera:all:custom:id:statushelp"));
            return false;
        }
        LogUtil.v(TAG, "Manifest unzip successful: " + localFile);
        try {
            // The unpacked package supplies manifest_tmp.xml. It is checked first and only copied
            // over manifest.xml when every file it lists is local, so a package that fails the
            // check never replaces the current manifest.
            File f = new File(directory + "/manifest_tmp.xml");
            FileInputStream fis = new FileInputStream(f);
            int[] notFoundIndex = new int[1];
            // notFoundIndex is an out-parameter the parser fills; its value is not read here.
            if (!ManifestParser.parseManifestAllLocal(mConfid, fis, notFoundIndex)) {
                LogUtil.i(TAG, "Manifest check of all files local failed: " + directory + "/manifest.xml");
                error = "Manifest parse and check failed.";
                return false;
            }
            LogUtil.i(TAG, "Manifest check of all files local succeeded: " + directory + "/manifest.xml");
            if (!FilesUtil.copyFileToFile(directory + "/manifest_tmp.xml", directory + "/manifest.xml")) {
                error = "Failed to copy manifest files.";
                LogUtil.d(TAG, "SSM: Creating low memory message");
                App.getSystemStatusManager().addMessage(new SystemStatusMessage("manifest",
                        "Insufficient memory - learn more",
                        SystemStatusMessage.PRIORITY_DEFAULT, SystemStatusMessage.COLOR_RED, "alert",
                        "urn:norbera:all:custom:id:statushelp"));
                App.getManifestManager().setNotified();
                return false;
            }

            // Reached only after the copy succeeded. Clearing error here means getError returns an
            // empty string after a full success.
            bUnpackSuccess = true;
            bDownloadAndUnpackSuccess = true;
            error = "";
            LogUtil.d(TAG, "SSM: Creating update available message");
            App.getSystemStatusManager().addMessage(new SystemStatusMessage("manifest",
                    "Data update available - tap here",
                    SystemStatusMessage.PRIORITY_DEFAULT, SystemStatusMessage.COLOR_GREEN, "reboot",
                    "urn:norbera:all:system:softboot:"));
            return true;
        } catch (FileNotFoundException ex) {
            LogUtil.e(TAG, "FileNotFoundException failed: " + directory);
            error = "File not found: " + ex.getLocalizedMessage();
            return false;
        } catch (Exception ex) {
            LogUtil.e(TAG, "Exception: " + ex.getLocalizedMessage());
            error = "Exception: " + ex.getLocalizedMessage();
            return false;
        }
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * Opening the connection and asking for the response code performs the request. Only an HTTP
     * 200 reply yields a length; anything else gives 0, which download() treats as unknown and
     * retries.
     */
    protected long getRemoteFileSize(final String url) {
        try {
            URL dlurl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) dlurl.openConnection();
            long size = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getContentLength() : 0;
            connection.disconnect();
            return size;
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "Unable to get content-length: FileNotFoundException: " + e.getLocalizedMessage());
            error = "File not found exception";
            return 0;
        } catch (IOException e) {
            LogUtil.e(TAG, "Unable to get content-length: IOException: " + e.getLocalizedMessage());
            error = "IO exception";
        }

        return 0;
    }

    /**
     * Called by NetworkFile during the transfer. Because the success flag is set only after the
     * transfer and install finish, download progress never passes 99; completion is signalled
     * separately, as by ManifestDownloadTask's 100 percent event.
     */
    public void NetworkFileProgressUpdate(String url, int progress) {
        if (progress > 99 && !bDownloadAndUnpackSuccess) {
            progress = 99;
        }

        EventBus.getDefault().post(new ManifestDownloadEvent(mConfid, progress));
    }

    /**
     * Compares against usable space on external storage, and a package exactly equal to the free
     * space also counts as too large. The global bInsufficientSpace flag set here is what
     * ManifestDownloadTask.onCancelled reads to decide on its toast.
     */
    private boolean insufficientSpace(final long pkgSize) {
        final long freeSpace = Environment.getExternalStorageDirectory().getUsableSpace();
        if (pkgSize >= freeSpace) {
            LogUtil.e(TAG, "Error: Insufficient space to download getManifest update");
            App.data().bInsufficientSpace = true;
            return true;
        }
        return false;
    }

    public long getPackageDownloadSize() {
        return mPackageContentLength;
    }

    public boolean downloadSuccess() {
        return bDownloadSuccess;
    }

    public boolean unpackSuccess() {
        return bUnpackSuccess;
    }

}
