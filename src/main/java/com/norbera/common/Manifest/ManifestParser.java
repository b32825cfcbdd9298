package com.norbera.common.Manifest;

import com.norbera.common.App;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import org.w3c.dom.Element;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads manifest.xml ({@code <manifest version="" appversion="8.3.1" interval="seconds" expiration="">})
 * from the event folder, the assets or the content server. Every version read gives -1 on failure.
 */
public class ManifestParser {
    private static final String TAG = "ManifestParser";
    private static final int TIMEOUT = 15000;

    static int intAttribute(Element e, String name) {
        try {
            return Integer.parseInt(e.getAttribute(name).trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    // Version of the manifest in the stream; fills the app version, poll interval and expiration.
    private static int parse(InputStream in, String[] appVersion, int[] interval, int[] expiration) {
        Element root = in == null ? null : ManifestItem.parse(in);
        if (root == null) {
            return -1;
        }
        appVersion[0] = root.getAttribute("appversion");
        interval[0] = intAttribute(root, "interval");
        expiration[0] = intAttribute(root, "expiration");
        return intAttribute(root, "version");
    }

    public static int parseManifestRemoteForVersion(String url) {
        return parseManifestRemoteForVersion(url, new String[1], new int[1], new int[1]);
    }

    public static int parseManifestRemoteForVersion(String url, String[] appVersion, int[] intervalSeconds, int[] appExpiration) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.w(TAG, "Remote manifest " + url + ": HTTP " + connection.getResponseCode());
                return -1;
            }
            try (InputStream in = connection.getInputStream()) {
                return parse(in, appVersion, intervalSeconds, appExpiration);
            }
        } catch (IOException e) {
            LogUtil.w(TAG, "Remote manifest " + url + ": " + e.getLocalizedMessage());
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static int parseManifestLocalForVersion(String confid) {
        return parseManifestLocalForVersion(confid, new String[1], new int[1], new int[1]);
    }

    // Also splits the app version "8.3.1" into major 8 and minor 3.
    public static int parseManifestLocalForVersion(String confid, String[] appVersion, int[] major, int[] minor) {
        int version;
        try (InputStream in = new FileInputStream(FilesUtil.getFile(confid, "manifest.xml"))) {
            version = parse(in, appVersion, new int[1], new int[1]);
        } catch (IOException e) {
            return -1;
        }
        String[] parts = appVersion[0] == null ? new String[0] : appVersion[0].split("\\.");
        try {
            major[0] = parts.length > 0 ? Integer.parseInt(parts[0]) : 0;
            minor[0] = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        } catch (NumberFormatException e) {
            LogUtil.w(TAG, "Bad app version in manifest: " + appVersion[0]);
        }
        return version;
    }

    // The manifest bundled in the assets next to package.zip.
    public static int parseManifestAssetForVersion() {
        try (InputStream in = App.getAppContext().getAssets().open(ManifestManager.BUNDLED_MANIFEST)) {
            return parse(in, new String[1], new int[1], new int[1]);
        } catch (IOException e) {
            LogUtil.w(TAG, "No bundled manifest: " + e.getLocalizedMessage());
            return -1;
        }
    }

    // True when every file the manifest lists is in the event folder; notFound[0] counts the others.
    public static boolean parseManifestAllLocal(String confid, InputStream manifest, int[] notFound) {
        Element root;
        try {
            root = ManifestItem.parse(manifest);
            manifest.close();
        } catch (IOException e) {
            root = null;
        }
        if (root == null) {
            return false;
        }
        notFound[0] = 0;
        for (Element e : ManifestItem.children(root, "item")) {
            if (!ManifestItemFactory.FileExistsLocal(e.getAttribute("src"), confid)) {
                notFound[0]++;
            }
        }
        return notFound[0] == 0;
    }
}
