/*
 * Downloads URLs one at a time on a single background thread shared by all instances, into a fixed
 * folder, naming each file after the URL's last path segment. loadData fixes the target path at
 * once, but the credentials from SetUsernamePassword are read only when the task runs. The handler
 * is called on that background thread.
 */
package com.norbera.common;

import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches a URL in the background into a folder, under the URL's file name, with the credentials
 * given (every caller passes useCache false: the file is always fetched).
 */
public class UrlFileStore {
    private static final String TAG = "UrlFileStore";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface UrlFileStoreHandler {
        void UrlFileStoreLoaded(String url, String path, boolean success);
    }

    private final String mDir;
    private String mUser = null;
    private String mPassword = null;

    public UrlFileStore(String dir, boolean useCache) {
        // The trailing slash lets GetFilePath join by concatenation. useCache is not kept.
        mDir = dir.endsWith("/") ? dir : dir + "/";
    }

    public void SetUsernamePassword(String user, String password) {
        mUser = user;
        mPassword = password;
    }

    private String GetFilePath(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        return mDir + (q >= 0 ? name.substring(0, q) : name);
    }

    public void loadData(final String url, final UrlFileStoreHandler handler) {
        final String path = GetFilePath(url);
        executor.execute(new Runnable() {
            public void run() {
                NetworkFile nf = new NetworkFile();
                nf.setAuthentication(mUser, mPassword, false);
                String tmp = path + ".part";
                int r = nf.readFileFromNetwork(url, tmp, false, null);
                // The fetch goes to path + ".part", and an existing file is deleted only after it
                // returned OK. ok is false if any step fails, and the part file is removed either
                // way.
                boolean ok = r == NetworkFile.OK && (!new File(path).exists() || new File(path).delete())
                        && new File(tmp).renameTo(new File(path));
                new File(tmp).delete();
                LogUtil.i(TAG, "loadData " + url + ": " + (ok ? "OK" : NetworkFile.errorAsString(r)));
                if (handler != null) {
                    handler.UrlFileStoreLoaded(url, path, ok);
                }
            }
        });
    }
}
