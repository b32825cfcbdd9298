/*
 * Reads one event folder's manifest.xml and indexes the files it lists by name. parseManifest must
 * run before getItem can return anything. It clears any earlier items, records the version, and
 * creates a ManifestItem for each named item through ManifestItemFactory, resolving src inside the
 * event folder.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import org.w3c.dom.Element;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The manifest.xml of one event folder: its version attributes and the named items it lists
 * ({@code <item name="maps" src="maps_0.xml"/>}).
 */
public class BaseManifest {
    private static final String TAG = "BaseManifest";

    protected final String mConfid;
    protected int mVersion = -1;
    private final HashMap<String, ManifestItem> mItems = new HashMap<>();

    public BaseManifest(String confid) {
        mConfid = confid;
    }

    public boolean manifestExists() {
        return ManifestItemFactory.FileExistsLocal("manifest.xml", mConfid);
    }

    public boolean parseManifest() {
        // Cleared first, so a failed parse leaves no items from an earlier one.
        mItems.clear();
        Element root;
        try (InputStream in = new FileInputStream(FilesUtil.getFile(mConfid, "manifest.xml"))) {
            root = ManifestItem.parse(in);
        } catch (IOException e) {
            LogUtil.w(TAG, "No manifest for " + mConfid + ": " + e.getLocalizedMessage());
            return false;
        }
        // A null root from ManifestItem.parse also fails the parse, and the version stays at its
        // earlier value.
        if (root == null) {
            return false;
        }
        mVersion = ManifestParser.intAttribute(root, "version");
        for (Element e : ManifestItem.children(root, "item")) {
            String name = e.getAttribute("name");
            // Items without a name are skipped; a repeated name replaces the earlier entry.
            if (!name.equals("")) {
                ManifestItem item = ManifestItemFactory.Create(name, FilesUtil.getFile(mConfid, e.getAttribute("src")));
                // Items the factory does not create are dropped.
                if (item != null) {
                    mItems.put(name, item);
                }
            }
        }
        return true;
    }

    public ManifestItem getItem(String name) {
        return mItems.get(name);
    }

    // Never null, so defines read as "" when the package has none.
    public DefinesXml getDefinesXml() {
        ManifestItem item = getItem("defines");
        // The cast expects the factory to build a DefinesXml for the name "defines"; without that
        // entry, defines_0.xml in the event folder is used.
        return item != null ? (DefinesXml) item : new DefinesXml(FilesUtil.getFile(mConfid, "defines_0.xml"), "defines");
    }
}
