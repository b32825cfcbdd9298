/*
 * Fetches an XML file over HttpConnection and parses it into the subclass's ManifestItem type
 * through create. A copy that parses is kept in memory in mXml and written to the event folder,
 * and each outcome is reported through Updated. The constructor first opens the cached file, so a
 * new instance starts from the last good copy until the next answer comes. Answers arrive through
 * handleMessage on the main looper, so Updated also runs there.
 */
package com.norbera.common.XmlData;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norbera.common.HttpConnection;
import com.norbera.common.Manifest.ManifestItem;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Fetches an XML file with HttpConnection and, once it parses, keeps it in the current event folder
 * as the copy read before the next answer arrives.
 */
abstract class XmlDataRequest<T extends ManifestItem> extends Handler {
    private static final String TAG = "XmlDataRequest";

    private final String mFileName;
    protected T mXml = null;

    /**
     * The main looper is passed to Handler, so HttpConnection's messages and the subclass's
     * Updated callbacks run on the UI thread.
     */
    XmlDataRequest(String fileName) {
        super(Looper.getMainLooper());
        mFileName = fileName;
        // create is called here, before the subclass constructor has run. It must therefore build
        // its result from the path alone, as AdData and ProjectsData do, and never use subclass
        // fields.
        T cached = create(FilesUtil.getFile("", mFileName));
        if (cached.OpenFile()) {
            mXml = cached;
        }
    }

    abstract T create(String path);

    abstract void Updated(boolean success);

    public void Request(String url) {
        new HttpConnection(this).get(url);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == HttpConnection.DID_SUCCEED) {
            // The String body is turned back into UTF-8 bytes so that the parser and the cache
            // file see the same bytes.
            byte[] body = ((String) msg.obj).getBytes(StandardCharsets.UTF_8);
            String path = FilesUtil.getFile("", mFileName);
            T xml = create(path);
            // The cache file and mXml are replaced only after the body parses, so a broken answer
            // leaves the last good copy in both places.
            if (xml.Open(new ByteArrayInputStream(body))) {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(body);
                } catch (IOException e) {
                    LogUtil.w(TAG, "Unable to cache " + path + ": " + e.getLocalizedMessage());
                }
                // mXml is updated even when writing the cache failed; the next start then reads
                // the older file.
                mXml = xml;
                Updated(true);
            } else {
                Updated(false);
            }
        } else if (msg.what == HttpConnection.DID_ERROR) {
            LogUtil.w(TAG, "Request failed: " + mFileName + ": " + msg.obj);
            Updated(false);
        }
    }
}
