/*
 * Loads an image for an ImageView from an in-memory cache, from a file, or over http on a
 * background thread. Load first shows the default drawable, then a cached or on-disk bitmap if
 * there is one. Otherwise, for http paths only, it starts a thread that runs this class. run
 * downloads and decodes the image, optionally writes it to disk, caches it, and hands an
 * ImageDisplayer to the callback or posts it to the main thread. The static cache is shared by all
 * instances and guarded by the class lock.
 */
package com.norbera.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Shows an image by path: a file of the event folder, an http image (fetched on a thread, kept in
 * memory and, when stored, in the event folder) or the default drawable until one of them arrives.
 */
public class ImageReceiver implements Runnable {
    private static final String TAG = "ImageReceiver";
    /**
     * Keyed by the path exactly as given to Load; it is read and written under the ImageReceiver
     * class lock.
     */
    private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    private final String mUrl;
    private final ImageView mView;
    private final ImageReceivedCallback mCallback;
    private final boolean bStore;

    public interface ImageReceivedCallback {
        /** Called on the fetching thread; post the displayer to the UI thread. */
        void onImageReceived(ImageDisplayer image);
    }

    private ImageReceiver(String url, ImageView view, ImageReceivedCallback callback, boolean store) {
        mUrl = url;
        mView = view;
        mCallback = callback;
        bStore = store;
    }

    /** Returns true when the image was shown at once (default drawables aside). */
    public static boolean Load(String path, ImageView view, String defaultDrawable, ImageReceivedCallback callback, boolean store) {
        // Set first so the view shows the default drawable until an image arrives; a resource id
        // of 0 means none was found.
        if (defaultDrawable != null && !defaultDrawable.equals("")) {
            int res = FilesUtil.getDrawableResource(defaultDrawable);
            if (res != 0) view.setImageResource(res);
        }
        if (path == null || path.equals("")) return false;
        Bitmap b = Cached(path);
        if (b != null) {
            view.setImageBitmap(b);
            return true;
        }
        // Paths that are not http and were not found on disk end here with nothing but the default
        // drawable.
        if (path.startsWith("http")) new Thread(new ImageReceiver(path, view, callback, store)).start();
        return false;
    }

    private static String StoredPath(String url) {
        // A downloaded image is stored under a name derived from the hex hashCode of its URL, so a
        // later Cached call can find it without the network.
        return FilesUtil.getDir() + "img_" + Integer.toHexString(url.hashCode());
    }

    private static synchronized Bitmap Cached(String path) {
        Bitmap b = cache.get(path);
        if (b != null) return b;
        // http paths map to their stored file, absolute paths are used as given, and anything else
        // is taken relative to the event folder.
        String file = path.startsWith("http") ? StoredPath(path) : (path.startsWith("/") ? path : FilesUtil.getDir() + path);
        if (new File(file).isFile()) {
            b = BitmapFactory.decodeFile(file);
            // Only bitmaps that decoded are cached; a missing or unreadable file returns null and
            // leaves the cache unchanged.
            if (b != null) cache.put(path, b);
        }
        return b;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            } finally {
                conn.disconnect();
            }
            byte[] data = bytes.toByteArray();
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Data that does not decode is neither stored nor cached, and the view keeps its
            // default.
            if (b == null) {
                LogUtil.e(TAG, "not an image: " + mUrl);
                return;
            }
            // Written only after decoding succeeds, so a stored file always held a decodable
            // image.
            if (bStore) {
                try (FileOutputStream out = new FileOutputStream(StoredPath(mUrl))) {
                    out.write(data);
                }
            }
            // Locks the same monitor as the static synchronized Cached method.
            synchronized (ImageReceiver.class) {
                cache.put(mUrl, b);
            }
            ImageDisplayer displayer = new ImageDisplayer(b, mView);
            // Without a callback the displayer is posted to the main looper, because
            // setImageBitmap must run on the UI thread.
            if (mCallback != null) {
                mCallback.onImageReceived(displayer);
            } else {
                new Handler(Looper.getMainLooper()).post(displayer);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Unable to fetch " + mUrl + ": " + e.getLocalizedMessage());
        }
    }
}
