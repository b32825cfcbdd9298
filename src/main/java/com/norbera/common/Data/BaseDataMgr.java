/*
 * Looks up one row by table and id, then turns the ##CODE## keys of a template into from/to
 * replacement pairs from its columns.
 */
package com.norbera.common.Data;

import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.EPTableFactory;

import java.util.ArrayList;
import java.util.HashMap;

/** The ##CODE## values of one row for description templates: ##COLUMN## or ##EP_DATA_COLUMN## -> the column's value. */
public class BaseDataMgr {
    protected final String mTable, mTid;
    protected TableData mData;

    public BaseDataMgr(String table, String tid) {
        mTable = table;
        mTid = tid;
        EPTable t = EPTableFactory.getTable(table);
        if (t != null) {
            TableData d = t.createDataObject();
            // mData stays null for an unknown table or a missing row, and HashCodeReplace then
            // returns false.
            if (t.GetTableData(tid, d))
                mData = d;
        }
    }

    /** The value of a code, null when the row has no such column. */
    protected String Value(String code) {
        // Strips the 8-character EP_DATA_ prefix and lowercases, so EP_DATA_DESCRIPTION and
        // DESCRIPTION both end up reading column desc.
        String col = (code.startsWith("EP_DATA_") ? code.substring(8) : code).toLowerCase();
        if (col.equals("description"))
            col = "desc";
        // Title goes through GetTitle so each row type decides it, e.g. a speaker's full name.
        if (col.equals("title"))
            return mData.GetTitle();
        return mData.Has(col) ? mData.Get(col) : null;
    }

    public boolean HashCodeReplace(HashMap<String, String> hashcodes, ArrayList<String> from, ArrayList<String> to) {
        if (mData == null)
            return false;
        for (String code : hashcodes.keySet()) {
            String v = Value(code);
            // Codes with no matching column get no pair, so their ##CODE## is left in the text.
            if (v != null) {
                from.add("##" + code + "##");
                to.add(v);
            }
        }
        return true;
    }

    /**
     * Works even when no row was found.
     */
    public boolean HashCodeStandardReplace(ArrayList<String> from, ArrayList<String> to) {
        from.add("##TABLE##");
        to.add(mTable);
        from.add("##TID##");
        to.add(mTid);
        return true;
    }
}
