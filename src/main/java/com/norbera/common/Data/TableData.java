package com.norbera.common.Data;

import android.database.Cursor;

import java.util.HashMap;

/** One row of an event table: column name -> value ("" for a missing column). */
public class TableData {
    protected HashMap<String, String> mMap = new HashMap<String, String>();

    public String Get(String col) {
        String v = mMap.get(col);
        return (v == null) ? "" : v;
    }

    public void Set(String col, String val) {
        mMap.put(col, val);
    }

    public boolean Has(String col) {
        return mMap.containsKey(col);
    }

    public HashMap<String, String> GetTableMap() {
        return mMap;
    }

    /** Replaces the contents with the current row of the cursor. */
    public void SetFromCursor(Cursor c) {
        mMap.clear();
        for (int i = 0; i < c.getColumnCount(); i++)
            mMap.put(c.getColumnName(i), c.isNull(i) ? "" : c.getString(i));
    }

    public String GetId() { return Get("id"); }
    public String GetTitle() { return Get("title"); }
    public String GetDesc() { return Get("desc"); }
}
