/*
 * Downloads one remote file into its library's folder and reports progress, success and failure
 * through the library's Notify, with the URL as id. Download uses a local copy if one exists.
 * Otherwise it runs the transfer on a shared two-thread pool, writing to a ".part" file that is
 * renamed only after a good transfer, so a half-written file never counts as local. Downloaded and
 * Report are the hooks a subclass overrides, and ParseDocument gives subclasses DOM parsing that
 * logs errors and returns null. bDownloading, guarded by the item's monitor, stops a second
 * concurrent download of the same item.
 */
package com.norbera.common;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import org.w3c.dom.Document;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One remote file of a DownloadLibrary, kept in the library's folder under a name made from its URL.
 * Results reach the library's handlers with the URL as id.
 */
public class DownloadLibraryItem implements NetworkFile.NetworkFileHandler {
    private static final String TAG = "DownloadLibraryItem";
    /**
     * The pool is static, so at most two downloads run at once across every item of every library;
     * further downloads wait in its queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Receivers of an item's results, each call keyed by the item's URL.
     */
    public interface DownloadLibraryHandler {
        void DownloadLibraryUpdate(String url);
        void DownloadLibraryUpdatePercent(String url, int percent);
        void DownloadLibraryUpdateFailed(String url, boolean enable_retry);
        void DownloadLibraryAuthenticationError(String url);
        void DownloadLibraryFileNotFoundError(String url);
        void DownloadLibraryPermissionError(String url);
    }

    protected final DownloadLibrary mLibrary;
    protected final String mUrl;
    protected final String mFilePath;
    /**
     * Read and written only under this item's monitor: it is set in Download and cleared by the
     * worker once the transfer ends.
     */
    private boolean bDownloading = false;

    public DownloadLibraryItem(DownloadLibrary library, String url) {
        mLibrary = library;
        mUrl = url;
        // Takes the URL's last path segment and replaces every character other than letters,
        // digits, dot, underscore and dash with "_", e.g. ".../a b.png" gives "a_b.png"; a URL
        // ending in "/" gives an empty name.
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // The hex of the whole URL's hashCode is prefixed so that equal last segments under
        // different paths get different files; GetFolder's result is joined directly, so it has to
        // end with a separator.
        mFilePath = library.GetFolder() + Integer.toHexString(url.hashCode()) + "_" + name;
    }

    public String GetURL() {
        return mUrl;
    }

    public String GetFilePath() {
        return mFilePath;
    }

    /**
     * Checks only the final file; the ".part" file never makes an item local.
     */
    public boolean GetLocal() {
        return new File(mFilePath).exists();
    }

    // Starts the download on a background thread unless it is already local or running.
    public synchronized void Download() {
        if (bDownloading) {
            return;
        }
        // An existing file skips the network but still goes through Downloaded, so a subclass
        // processes it the same way.
        if (new File(mFilePath).exists()) {
            Downloaded();
            return;
        }
        bDownloading = true;
        executor.execute(new Runnable() {
            public void run() {
                String tmp = mFilePath + ".part";
                NetworkFile nf = new NetworkFile();
                nf.setAuthentication(EPUtility.genAuthParam1(), EPUtility.genAuthParam2(), false);
                int r = nf.readFileFromNetwork(mUrl, tmp, false, DownloadLibraryItem.this);
                // Success needs both an OK result and a successful rename; a failed rename falls
                // into the failure path with r still OK, so no specific error is notified and
                // FAILED carries retry 0.
                boolean ok = r == NetworkFile.OK && new File(tmp).renameTo(new File(mFilePath));
                // Cleared under the lock Download checks, and before any handler runs, so a
                // handler may call Download again at once.
                synchronized (DownloadLibraryItem.this) {
                    bDownloading = false;
                }
                if (ok) {
                    Downloaded();
                    return;
                }
                new File(tmp).delete();
                LogUtil.e(TAG, "Download failed: " + mUrl + ": " + NetworkFile.errorAsString(r));
                // Each specific error kind gets its own notification first; every failure then
                // also reports FAILED.
                if (r == NetworkFile.ERROR_AUTHENTICATION) {
                    mLibrary.Notify(DownloadLibrary.AUTHENTICATION_ERROR, mUrl, 0);
                } else if (r == NetworkFile.ERROR_FILE_NOT_FOUND) {
                    mLibrary.Notify(DownloadLibrary.FILE_NOT_FOUND, mUrl, 0);
                } else if (r == NetworkFile.ERROR_PERMISSION) {
                    mLibrary.Notify(DownloadLibrary.PERMISSION_ERROR, mUrl, 0);
                }
                // Retry is offered (arg 1) only for IO and HTTP errors; every other result sends
                // 0.
                Report(DownloadLibrary.FAILED, r == NetworkFile.ERROR_IO || r == NetworkFile.ERROR_HTTP ? 1 : 0);
            }
        });
    }

    // Called once the file is local; the xpub kind goes on to its item files.
    protected void Downloaded() {
        Report(DownloadLibrary.UPDATE, 0);
    }

    protected void Report(int what, int arg) {
        mLibrary.Notify(what, mUrl, arg);
    }

    /**
     * The url argument is ignored; progress is reported under this item's own URL as PERCENT.
     */
    public void NetworkFileProgressUpdate(String url, int progress) {
        Report(DownloadLibrary.PERCENT, progress);
    }

    public boolean ParseXml(String path) {
        return ParseDocument(path) != null;
    }

    /**
     * Any exception from building the parser or parsing is logged and turned into null.
     */
    protected Document ParseDocument(String path) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
        } catch (Exception e) {
            LogUtil.e(TAG, "ParseXml " + path + ": " + e.getLocalizedMessage());
            return null;
        }
    }
}
