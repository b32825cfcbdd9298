/*
 * Downloads an .xpub file, then parses it and queues every file that a "src" attribute names in an
 * item library of its own, reporting the xpub as done only when all of them are local. The base
 * class's download flow calls the overridden Downloaded, which creates the item library once and
 * registers the xpub as its handler. Item results come back through the handler methods, which
 * turn them into PERCENT, UPDATE or error reports under the xpub's URL. mExpected and bReported
 * are reset on each parse, and Report sends each result once to every library handler and every
 * handler registered on the xpub.
 */
package com.norbera.common;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An .xpub file whose elements name further item files (attribute "src", absolute or relative to
 * the xpub's URL). The items download into a folder of their own; the xpub reports
 * DownloadLibraryUpdate(xpub URL) once the xpub and every item are local.
 */
public class DownloadLibraryXpub extends DownloadLibraryItem implements DownloadLibraryItem.DownloadLibraryHandler {
    /**
     * Copy-on-write, so Report can walk the list while Register adds to it from another thread.
     */
    private final CopyOnWriteArrayList<DownloadLibraryHandler> handlers = new CopyOnWriteArrayList<DownloadLibraryHandler>();
    private final ArrayList<DownloadLibraryItem> xpubItems = new ArrayList<DownloadLibraryItem>();
    private DownloadLibrary mItemLibrary;
    /**
     * -1 until the xpub is parsed; ItemsLocal is never negative, so GetLocal stays false before
     * parsing even when the file exists.
     */
    private int mExpected = -1;
    /**
     * Set on the first all-local callback and cleared on each parse, so UPDATE goes out once per
     * parse.
     */
    private boolean bReported = false;

    public DownloadLibraryXpub(DownloadLibrary library, String url) {
        super(library, url);
    }

    public void Register(DownloadLibraryHandler handler) {
        handlers.addIfAbsent(handler);
    }

    public synchronized int GetNumItems() {
        return xpubItems.size();
    }

    public synchronized DownloadLibraryItem GetItem(int i) {
        return xpubItems.get(i);
    }

    @Override
    public boolean GetLocal() {
        // For example, with 5 expected items and 5 local item files plus the xpub file present,
        // this gives true.
        return super.GetLocal() && ItemsLocal() == mExpected;
    }

    private synchronized int ItemsLocal() {
        int n = 0;
        for (DownloadLibraryItem item : xpubItems) {
            n += item.GetLocal() ? 1 : 0;
        }
        return n;
    }

    @Override
    protected void Downloaded() {
        Document doc = ParseDocument(mFilePath);
        if (doc == null) {
            Report(DownloadLibrary.FAILED, 0);
            return;
        }
        ArrayList<String> urls = new ArrayList<String>();
        // "*" matches every element in document order, the root included; getAttribute returns ""
        // where there is no src, and those elements are skipped.
        NodeList nodes = doc.getElementsByTagName("*");
        try {
            for (int i = 0; i < nodes.getLength(); i++) {
                String src = ((Element) nodes.item(i)).getAttribute("src");
                if (src.length() > 0) {
                    urls.add(new URL(new URL(mUrl), src).toString());
                }
            }
        } catch (Exception e) {
            Report(DownloadLibrary.FAILED, 0);
            return;
        }
        // The xpub's own stored file name (hash prefix plus name) names the items folder, so
        // different xpubs in one library get separate folders.
        String name = mFilePath.substring(mFilePath.lastIndexOf('/') + 1);
        // Held while adding, so item callbacks see the whole list.
        synchronized (this) {
            if (mItemLibrary == null) {
                // Created and registered only on the first parse; later parses reuse the same
                // library and registration.
                mItemLibrary = new DefaultDownloadLibrary(mLibrary.mLibDir + name + ".items/", mLibrary.mConfid);
                mItemLibrary.Register(this);
            }
            mExpected = urls.size();
            bReported = false;
            for (String u : urls) {
                mItemLibrary.AddItem(u);
                DownloadLibraryItem item = mItemLibrary.GetItem(u);
                // Skips an item already listed, as on a repeated parse.
                if (!xpubItems.contains(item)) {
                    xpubItems.add(item);
                }
            }
        }
        // With no items, no item callback will ever come, so the xpub reports UPDATE here.
        if (urls.isEmpty()) {
            Report(DownloadLibrary.UPDATE, 0);
        }
    }

    // The xpub's own results go to the library's handlers and to those registered on the xpub.
    @Override
    protected void Report(int what, int arg) {
        // The LinkedHashSet drops a handler found in both places and keeps the library's handlers
        // first.
        LinkedHashSet<DownloadLibraryHandler> to = new LinkedHashSet<DownloadLibraryHandler>();
        for (DownloadLibraryHandler h : mLibrary.Handlers()) {
            to.add(h);
        }
        to.addAll(handlers);
        DownloadLibrary.Notify(what, mUrl, arg, to);
    }

    public void DownloadLibraryUpdate(String url) {
        // Counts items whose files exist; for example, 3 of 4 local gives PERCENT 75.
        int local = ItemsLocal();
        if (local == mExpected) {
            // items finishing together each call back with all of them local: the xpub reports once
            if (!bReported) {
                bReported = true;
                Report(DownloadLibrary.UPDATE, 0);
            }
        } else {
            Report(DownloadLibrary.PERCENT, local * 100 / mExpected);
        }
    }

    /**
     * Byte progress of single items is ignored; xpub progress is the share of finished items.
     */
    public void DownloadLibraryUpdatePercent(String url, int percent) { }

    public void DownloadLibraryUpdateFailed(String url, boolean enable_retry) {
        // A failed item fails the whole xpub, passing on the item's retry flag.
        Report(DownloadLibrary.FAILED, enable_retry ? 1 : 0);
    }

    public void DownloadLibraryAuthenticationError(String url) {
        Report(DownloadLibrary.AUTHENTICATION_ERROR, 0);
    }

    public void DownloadLibraryFileNotFoundError(String url) {
        Report(DownloadLibrary.FILE_NOT_FOUND, 0);
    }

    public void DownloadLibraryPermissionError(String url) {
        Report(DownloadLibrary.PERMISSION_ERROR, 0);
    }
}
