package com.norbera.common.Manifest;

import com.norbera.common.Utils.FilesUtil;

/**
 * Makes the reader for a named manifest item and checks package files on disk.
 */
public class ManifestItemFactory {

    public static boolean FileExistsLocal(String fileName, String confid) {
        return FilesUtil.fileExists(FilesUtil.getFile(confid, fileName));
    }

    // The opened reader for the item, or null when its file does not open.
    public static ManifestItem Create(String name, String path) {
        ManifestItem item;
        switch (name) {
            case "defines":
                DefinesXml defines = new DefinesXml(path, "defines");
                return defines.Open() ? defines : null;
            case "maps":
                item = new MapsXml(path);
                break;
            case "images":
                item = new ImagesXml(path);
                break;
            case "categories":
                item = new CategoriesXml(path);
                break;
            case "activity":
                item = new ActivityXml(path);
                break;
            default:
                item = new ManifestItem(path);
                break;
        }
        return item.OpenFile() ? item : null;
    }
}
