/*
 * Exhibitor row whose location and media lists can be overridden by setters; without an override
 * they are parsed from the raw columns on each call.
 */
package com.norbera.common.Data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/** A row of exhibitors; "location" and "media" hold comma-separated room names and media ids. */
public class ExhibitorData extends TableData {
    private ArrayList<String> mLoc;
    private ArrayList<String> mMedia;

    public void SetLoc(ArrayList<String> loc) { mLoc = loc; }
    public void SetMedia(ArrayList<String> media) { mMedia = media; }

    private ArrayList<String> locs() {
        if (mLoc == null)
            return split(Get("location"));
        return mLoc;
    }

    static ArrayList<String> split(String s) {
        ArrayList<String> list = new ArrayList<String>();
        // Trims each part and drops blanks: " A, ,B " gives [A, B].
        for (String p : s.split(","))
            if (p.trim().length() > 0)
                list.add(p.trim());
        return list;
    }

    /** All locations, for display. */
    public String GetLoc() { return TextUtils.join(", ", locs()); }

    /** One location; -1 gives the comma-separated list. */
    public String GetLoc(int i) {
        ArrayList<String> l = locs();
        // Note the separators differ: GetLoc() joins with ", ", this with "," as the column stores
        // it.
        if (i < 0)
            return TextUtils.join(",", l);
        return (i < l.size()) ? l.get(i) : "";
    }

    public int GetNumLoc() { return locs().size(); }

    /** The ordered media ids, comma-separated. */
    public String GetMedia() { return (mMedia == null) ? Get("media") : TextUtils.join(",", mMedia); }

    public String GetURL() { return Get("url"); }
    public String GetEmail() { return Get("email"); }
    public String GetImg() { return Get("img"); }
    public String GetUpId() { return Get("upid"); }

    @Override
    public void SetFromCursor(android.database.Cursor c) {
        super.SetFromCursor(c);
        // Clears the overrides so the new row's own columns are used.
        mLoc = null;
        mMedia = null;
    }
}
