/*
 * Runs a ManifestDownload on a background thread through AsyncTask and broadcasts its outcome.
 * doInBackground calls download() unless the task is already cancelled, onPostExecute posts one
 * final ManifestDownloadEvent at 100 percent carrying the result, and onCancelled shows a toast
 * when a download flagged insufficient space.
 */
package com.norbera.common.Manifest;

import android.os.AsyncTask;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class ManifestDownloadTask extends AsyncTask<URL, Void, Boolean> {

    private static final String TAG = "ManifestDownloadTask";

    private final String mConfid;
    private final int mVersion;
    private final boolean bEvent;
    private final ManifestDownload mManifestDownload;

    public ManifestDownloadTask(final String confid, final int version, final String url,
                                final boolean event) {
        super();
        mConfid = confid;
        mVersion = version;
        bEvent = event;
        mManifestDownload = new ManifestDownload(mConfid, mVersion, url, bEvent);
    }

    @Override
    protected Boolean doInBackground(URL... url) {
        if (isCancelled()) {
            return false;
        }

        return mManifestDownload.download();
    }

    protected void onPostExecute(Boolean result) {
        // Unlike the progress events, which stop at 99, this one carries 100 and the success flag.
        EventBus.getDefault().post(new ManifestDownload.ManifestDownloadEvent(mConfid, 100, result));
    }

    protected void onCancelled() {
        LogUtil.e(TAG, "Async task Cancelled");
        if (App.data().bInsufficientSpace) {
            Toast.makeText(App.getAppContext(),
                    "Insufficient space to download data update. Please increase space.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Built from the version given to the constructor. File.length returns 0 while the file does
     * not exist, so this reads 0 before the download starts.
     */
    public long getPackageFileSize() {
        String directory = FilesUtil.getDir(mConfid);
        String localPath = directory + "/package_" + mVersion + ".zip";
        File packageFile = new File(localPath);
        return packageFile.length();
    }

    public long getPackageDownloadSize() {
        return mManifestDownload.getPackageDownloadSize();
    }
}
