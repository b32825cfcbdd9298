package com.norbera.common.Table;

import android.database.Cursor;
import android.text.TextUtils;

import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One table of the course database, rows keyed by column "id". List screens narrow it with selectors
 * (column=value, a value may also be one entry of a comma-separated column; "parent"="true" = top-level
 * rows only) and where-in id lists. A "where-in query" is the id list of a data-index search, ids joined by ",".
 */
public class EPTable {
    protected final String mTableName;
    protected final NorbeRaDatabase mDb;
    protected String mOrderBy = "rowid";
    protected ArrayList<String> mSearchFields = new ArrayList<String>();

    private final SelectorSet mSelectors = new SelectorSet();
    private ArrayList<String> mAdditionalWhereIn;
    private String mWhereInQuery = "";
    private String mLastSearch = "";

    public static class SelectorSet {
        final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        public boolean Empty() {
            for (String v : map.values())
                if (v.length() > 0)
                    return false;
            return true;
        }
    }

    /** A WHERE clause with its bind arguments. */
    protected static class Where {
        final StringBuilder sql = new StringBuilder("1");
        final ArrayList<String> args = new ArrayList<String>();

        Where add(String clause, String... a) {
            sql.append(" AND ").append(clause);
            args.addAll(Arrays.asList(a));
            return this;
        }

        Where in(String col, List<String> ids) {
            if (ids.isEmpty())
                return add("0");
            sql.append(" AND ").append(col).append(" IN (").append(TextUtils.join(",", java.util.Collections.nCopies(ids.size(), "?"))).append(")");
            args.addAll(ids);
            return this;
        }

        /** col holds val, alone or as one entry of a comma-separated list. */
        Where has(String col, String val) {
            return add("instr(','||IFNULL(" + col + ",'')||',', ?) > 0", "," + val + ",");
        }

        String[] a() {
            return args.toArray(new String[0]);
        }
    }

    public EPTable(String tableName, NorbeRaDatabase db, String orderBy, String... searchFields) {
        mTableName = tableName;
        mDb = db;
        if (orderBy != null)
            mOrderBy = orderBy;
        mSearchFields.addAll(Arrays.asList(searchFields));
    }

    public TableData createDataObject() {
        return new TableData();
    }

    public boolean GetTableData(String id, TableData out) {
        return ReadRow(out, "id=?", id);
    }

    protected boolean ReadRow(TableData out, String where, String... args) {
        if (out == null || Arrays.asList(args).contains(null))
            return false;
        return ReadRows(Arrays.asList(out), "SELECT * FROM " + mTableName + " WHERE " + where + " LIMIT 1", args) == 1;
    }

    /** Fills the pre-built slots in order with the rows of the query; returns how many were filled. */
    protected int ReadRows(List<? extends TableData> slots, String sql, String... args) {
        Cursor c = mDb.Query(sql, args);
        int n = 0;
        if (c != null) {
            while (n < slots.size() && c.moveToNext())
                slots.get(n++).SetFromCursor(c);
            c.close();
        }
        return n;
    }

    static ArrayList<String> split(String s) {
        ArrayList<String> list = new ArrayList<String>();
        if (s != null)
            for (String p : s.split(","))
                if (p.trim().length() > 0)
                    list.add(p.trim());
        return list;
    }

    // ---- selectors and where-in lists
    public void AddSelector(String col, String val) {
        mSelectors.map.put(col, val == null ? "" : val);
    }

    public void clearSelector(String col) {
        mSelectors.map.remove(col);
    }

    public boolean isSelectorSet(String col) {
        return GetSelectorValue(col).length() > 0;
    }

    public String GetSelectorValue(String col) {
        String v = mSelectors.map.get(col);
        return (v == null) ? "" : v;
    }

    public SelectorSet getCurrentSelectorSet() {
        return mSelectors;
    }

    public void clearWhereIn() {
        ClearWhereInQuery();
    }

    public void ClearWhereInQuery() {
        mWhereInQuery = "";
    }

    public void SetAdditionalWhereIn(ArrayList<String> ids) {
        mAdditionalWhereIn = ids;
    }

    public void clearAdditionalWhereIn() {
        mAdditionalWhereIn = null;
    }

    public void SetWhereInQuery(String ids) {
        mWhereInQuery = (ids == null) ? "" : ids;
    }

    /** Adds the where-in lists and, with useSelectors, the selectors. */
    protected Where Filters(Where w, boolean useSelectors) {
        if (useSelectors) {
            for (Map.Entry<String, String> e : mSelectors.map.entrySet()) {
                if (e.getValue().length() == 0)
                    continue;
                if (e.getKey().equals("parent") && e.getValue().equals("true"))
                    w.add("IFNULL(parent,'')=''");
                else
                    w.has(e.getKey(), e.getValue());
            }
        }
        if (mAdditionalWhereIn != null)
            w.in("id", mAdditionalWhereIn);
        if (mWhereInQuery.length() > 0)
            w.in("id", split(mWhereInQuery));
        return w;
    }

    /** Ids of the rows the selectors and where-in lists leave, in the table's order. */
    public int GetIdList(List<String> out) {
        Where w = Filters(new Where(), true);
        return mDb.GetColumn(out, "SELECT id FROM " + mTableName + " WHERE " + w.sql + " ORDER BY " + mOrderBy, w.a());
    }

    protected int Count(String sql, String... args) {
        String n = mDb.GetValue(sql, args);
        return n.length() > 0 ? Integer.parseInt(n) : 0;
    }

    // ---- searches
    public ArrayList<String> GetTableSearchFields() {
        return new ArrayList<String>(mSearchFields);
    }

    /** The ids the last GetTableSearch found, as a where-in query. */
    public String GetTableSearchQuery() {
        return mLastSearch;
    }

    public boolean WillRunDataIndexSearch(ArrayList<String> find, ArrayList<String> required, ArrayList<String> exclude) {
        return find.size() > 0 && required.isEmpty();
    }

    /** Rows that are sub-sessions, for tables that have them (null: none). */
    protected String SubsessionFilter() {
        return null;
    }

    private static String anyField(List<String> fields) {
        StringBuilder sb = new StringBuilder("(0");
        for (String f : fields)
            sb.append(" OR IFNULL(").append(f).append(",'') LIKE ?");
        return sb.append(")").toString();
    }

    private static String[] likeArgs(int n, String word) {
        String[] a = new String[n];
        Arrays.fill(a, "%" + word + "%");
        return a;
    }

    /**
     * Text search: every find word in one of the fields, at least one required word (if any), no exclude
     * word. outIds is replaced by at most max ids from offset; returns their number.
     */
    public int GetTableSearch(ArrayList<String> find, ArrayList<String> required, ArrayList<String> exclude,
                              List<String> outIds, ArrayList<String> whereIn, ArrayList<String> orderBy,
                              ArrayList<String> fields, int max, int offset, boolean bDistinct,
                              boolean useSelectorSet, boolean searchSubsessions) {
        Where w = new Where();
        String any = anyField(fields);
        for (String f : find)
            w.add(any, likeArgs(fields.size(), f));
        if (required.size() > 0) {
            StringBuilder sb = new StringBuilder("(0");
            ArrayList<String> a = new ArrayList<String>();
            for (String r : required) {
                sb.append(" OR ").append(any);
                a.addAll(Arrays.asList(likeArgs(fields.size(), r)));
            }
            w.add(sb.append(")").toString(), a.toArray(new String[0]));
        }
        for (String e : exclude)
            w.add("NOT " + any, likeArgs(fields.size(), e));
        if (whereIn != null)
            w.in("id", whereIn);
        Filters(w, useSelectorSet);
        if (!searchSubsessions && SubsessionFilter() != null)
            w.add("NOT " + SubsessionFilter());
        String order = (orderBy != null && orderBy.size() > 0) ? TextUtils.join(",", orderBy) : mOrderBy;
        outIds.clear();
        int n = mDb.GetColumn(outIds, "SELECT " + (bDistinct ? "DISTINCT " : "") + "id FROM " + mTableName + " WHERE " + w.sql
                + " ORDER BY " + order + " LIMIT " + max + " OFFSET " + offset, w.a());
        mLastSearch = TextUtils.join(",", outIds);
        return n;
    }

    /** Rows where each field holds its value (alone or in a comma-separated list); ids appended to outIds. */
    public int GetExactTableSearch(ArrayList<String> fields, ArrayList<String> values, ArrayList<String> outIds, int max, int offset) {
        Where w = new Where();
        for (int i = 0; i < fields.size(); i++)
            w.has(fields.get(i), values.get(i));
        return mDb.GetColumn(outIds, "SELECT id FROM " + mTableName + " WHERE " + w.sql + " ORDER BY " + mOrderBy
                + " LIMIT " + max + " OFFSET " + offset, w.a());
    }
}
