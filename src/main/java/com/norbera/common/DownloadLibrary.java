package com.norbera.common;

import android.os.Handler;
import android.os.Looper;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A folder of downloaded files keyed by URL (its kinds: DefaultDownloadLibrary). Items download in
 * the background; the registered handlers hear of each on the main thread.
 */
public abstract class DownloadLibrary {
    static final int UPDATE = 0;
    static final int PERCENT = 1;
    static final int FAILED = 2;
    static final int AUTHENTICATION_ERROR = 3;
    static final int FILE_NOT_FOUND = 4;
    static final int PERMISSION_ERROR = 5;

    protected final String mLibDir;
    protected final String mConfid;
    protected final String mFolder;
    private final LinkedHashMap<String, DownloadLibraryItem> items = new LinkedHashMap<String, DownloadLibraryItem>();
    private final CopyOnWriteArrayList<DownloadLibraryItem.DownloadLibraryHandler> handlers =
            new CopyOnWriteArrayList<DownloadLibraryItem.DownloadLibraryHandler>();

    // libDir is a folder name ending with "/" inside the folder of confid ("" = current confid)
    public DownloadLibrary(String libDir, String confid) {
        mLibDir = libDir;
        mConfid = confid;
        mFolder = FilesUtil.getFile(confid, libDir);
    }

    public void init() {
        new File(mFolder).mkdirs();
        FilesUtil.createNoMedia(mFolder);
    }

    public String GetFolder() {
        return mFolder;
    }

    public void Register(DownloadLibraryItem.DownloadLibraryHandler handler) {
        handlers.addIfAbsent(handler);
    }

    public void UnRegister(DownloadLibraryItem.DownloadLibraryHandler handler) {
        handlers.remove(handler);
    }

    public synchronized DownloadLibraryItem GetItem(String url) {
        return items.get(url);
    }

    // Queues the download of url; false when url is not http(s).
    public boolean AddItem(String url) {
        if (url == null || !EPUtility.IsHTTP(url)) {
            return false;
        }
        DownloadLibraryItem item;
        synchronized (this) {
            item = items.get(url);
            if (item == null) {
                item = new DownloadLibraryItem(this, url);
                items.put(url, item);
            }
        }
        init();
        item.Download();
        return true;
    }

    public DownloadLibraryXpub AddXpubLibrary(String url) {
        DownloadLibraryXpub xpub;
        synchronized (this) {
            DownloadLibraryItem item = items.get(url);
            if (item instanceof DownloadLibraryXpub) {
                return (DownloadLibraryXpub) item;
            }
            xpub = new DownloadLibraryXpub(this, url);
            items.put(url, xpub);
        }
        init();
        xpub.Download();
        return xpub;
    }

    public synchronized int GetNumItems() {
        return items.size();
    }

    public synchronized int GetNumLocalItems() {
        int n = 0;
        for (DownloadLibraryItem item : items.values()) {
            if (item.GetLocal()) {
                n++;
            }
        }
        return n;
    }

    void Notify(int what, String url, int arg) {
        Notify(what, url, arg, handlers);
    }

    // Hands one result to each handler on the main thread.
    static void Notify(final int what, final String url, final int arg,
                       final Iterable<DownloadLibraryItem.DownloadLibraryHandler> to) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (DownloadLibraryItem.DownloadLibraryHandler h : to) {
                    switch (what) {
                        case UPDATE: h.DownloadLibraryUpdate(url); break;
                        case PERCENT: h.DownloadLibraryUpdatePercent(url, arg); break;
                        case FAILED: h.DownloadLibraryUpdateFailed(url, arg != 0); break;
                        case AUTHENTICATION_ERROR: h.DownloadLibraryAuthenticationError(url); break;
                        case FILE_NOT_FOUND: h.DownloadLibraryFileNotFoundError(url); break;
                        default: h.DownloadLibraryPermissionError(url); break;
                    }
                }
            }
        });
    }

    Iterable<DownloadLibraryItem.DownloadLibraryHandler> Handlers() {
        return handlers;
    }
}
