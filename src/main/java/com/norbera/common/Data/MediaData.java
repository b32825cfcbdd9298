/*
 * Media-like row that Init can fill from separate values; the title is the name column.
 */
package com.norbera.common.Data;

/** A row of media, mediaext, custom, templates or widgets. */
public class MediaData extends TableData {
    public void Init(String id, String name, String desc, String expires, String summary, String type, String src,
                     String icon, String url, String category, String size) {
        // Clearing first stops columns of a previous row from lingering.
        mMap.clear();
        Set("id", id); Set("name", name); Set("desc", desc); Set("expires", expires); Set("summary", summary);
        Set("type", type); Set("src", src); Set("icon", icon); Set("url", url); Set("category", category);
        Set("size", size);
    }

    public String GetName() { return Get("name"); }
    public String GetTitle() { return GetName(); }
    public String GetType() { return Get("type"); }
    public String GetURL() { return Get("url"); }
    /**
     * Overwrites the url column in this object only.
     */
    public void SetURL(String url) { Set("url", url); }
    public String GetIcon() { return Get("icon"); }
    public String GetSummary() { return Get("summary"); }
    public String GetExpires() { return Get("expires"); }
}
