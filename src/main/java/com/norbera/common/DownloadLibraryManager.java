/*
 * Hands out one DownloadLibrary per event id and folder kind, creating and initialising each on
 * its first request and caching it under the key "confid/folder". Every public getter goes through
 * the synchronized getLibrary, so concurrent first requests share one instance. The totals add up
 * the three kinds for one event, which also creates any of its libraries not yet requested.
 */
package com.norbera.common;

import java.util.HashMap;

/**
 * The download libraries of each event: images seen in the app, event images (maps) and the
 * static images a manifest lists, each a folder in the event's folder.
 */
public class DownloadLibraryManager {
    private static final String IMAGES = "images.lib/";
    private static final String EVENT_IMAGES = "event_images.lib/";
    private static final String STATIC_IMAGES = "static_images.lib/";

    private final HashMap<String, DownloadLibrary> libraries = new HashMap<String, DownloadLibrary>();

    private synchronized DownloadLibrary getLibrary(String confid, String libDir) {
        // A null or empty id means the current event; the key uses the resolved id, so a null id
        // and the current id share one instance.
        if (confid == null || confid.equals("")) {
            confid = App.data().getCurrentConfid();
        }
        String key = confid + "/" + libDir;
        DownloadLibrary library = libraries.get(key);
        if (library == null) {
            library = new DefaultDownloadLibrary(libDir, confid);
            // init runs while the lock is held and before the library is put into the map, so no
            // other caller gets an uninitialised library.
            library.init();
            libraries.put(key, library);
        }
        return library;
    }

    public DownloadLibrary getImageLibrary() {
        return getImageLibrary(App.data().getCurrentConfid());
    }

    public DownloadLibrary getImageLibrary(String confid) {
        return getLibrary(confid, IMAGES);
    }

    public DownloadLibrary getEventImageLibrary(String confid) {
        return getLibrary(confid, EVENT_IMAGES);
    }

    public DownloadLibrary getStaticImageLibrary(String confid) {
        return getLibrary(confid, STATIC_IMAGES);
    }

    public int totalFiles(String confid) {
        return getImageLibrary(confid).GetNumItems() + getEventImageLibrary(confid).GetNumItems()
                + getStaticImageLibrary(confid).GetNumItems();
    }

    public int totalLocalFiles(String confid) {
        return getImageLibrary(confid).GetNumLocalItems() + getEventImageLibrary(confid).GetNumLocalItems()
                + getStaticImageLibrary(confid).GetNumLocalItems();
    }

    /**
     * Compares counts only: 10 items with 10 local gives true, and an event with no items in any
     * library also gives true (0 == 0).
     */
    public boolean allLibrariesLocal(String confid) {
        return totalLocalFiles(confid) == totalFiles(confid);
    }
}
