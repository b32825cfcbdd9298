/*
 * Reads agenda sessions from the course database: single sessions by id, pages of sessions whose
 * column holds a given id, and the id lists that a session's columns hold.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

/** Table agenda: sessions; "personid"/"orgid"/"metaid*" hold comma-separated ids. */
public class AgendaTable extends EPTable {
    public AgendaTable(NorbeRaDatabase db) {
        // The default order is date, then start, then sessnum; the last five names are the columns
        // that text searches look in.
        super("agenda", db, "date, start, sessnum", "title", "desc", "location", "sessnum", "category");
    }

    @Override
    public TableData createDataObject() {
        return new AgendaData();
    }

    public boolean GetItemFromId(String id, AgendaData out) {
        return GetTableData(id, out);
    }

    public int GetItemFromId(int start, int max, String col, String val, ArrayList<TableData> out) {
        return GetItemFromId(start, max, col, val, out, null, null, null);
    }

    /** Sessions whose col holds val, sorted by the given columns; fills at most max slots of out. */
    public int GetItemFromId(int start, int max, String col, String val, ArrayList<TableData> out,
                             String sort1, String sort2, String sort3) {
        // An empty value matches nothing, so no query runs.
        if (val == null || val.length() == 0)
            return 0;
        StringBuilder order = new StringBuilder();
        // Non-empty sort columns are joined with commas, so sort1 date and sort3 title give
        // "date,title"; with none given, the table's own order is used.
        for (String s : new String[]{sort1, sort2, sort3})
            if (s != null && s.length() > 0)
                order.append(order.length() > 0 ? "," : "").append(s);
        Where w = new Where().has(col, val);
        // out must already hold pre-built slots: with max 10 and 4 slots, LIMIT is 4 and only
        // those 4 can be filled.
        int n = Math.min(max, out.size());
        return ReadRows(out.subList(0, n), "SELECT * FROM agenda WHERE " + w.sql + " ORDER BY "
                + (order.length() > 0 ? order : mOrderBy) + " LIMIT " + n + " OFFSET " + start, w.a());
    }

    /** The comma-separated entries of one column of a session. */
    public int GetIndexList(String id, String field, ArrayList<String> out) {
        // Entries are trimmed and blanks dropped, so " 3, ,7" yields 3 and 7; they are appended to
        // out and their count is returned.
        ArrayList<String> l = split(mDb.GetValue("SELECT " + field + " FROM agenda WHERE id=?", id));
        out.addAll(l);
        return l.size();
    }

    @Override
    protected String SubsessionFilter() {
        // A session with a non-empty parent is a sub-session; GetTableSearch leaves these out
        // unless it is asked to search sub-sessions.
        return "IFNULL(parent,'')<>''";
    }
}
