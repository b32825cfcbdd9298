package com.norbera.common.Table;

import android.text.TextUtils;

import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;
import java.util.List;

/** Table dataindex (word, eptable, tid): the lower-case words of each row of the searchable tables. */
public class DataIndexTable extends EPTable {
    public DataIndexTable(NorbeRaDatabase db) {
        super("dataindex", db, null);
    }

    public boolean DataIndexExists(String table) {
        return mDb.GetValue("SELECT 1 FROM dataindex WHERE eptable=? LIMIT 1", table).equals("1");
    }

    /** SQL of the ids of table holding every word and no exclude word (words as prefixes when partialWords). */
    private static String Matching(String table, List<String> words, List<String> exclude, boolean partialWords, List<String> args) {
        String one = "SELECT tid FROM dataindex WHERE eptable=? AND word " + (partialWords ? "LIKE ?" : "=?");
        StringBuilder sql = new StringBuilder();
        for (String w : words) {
            sql.append(sql.length() > 0 ? " INTERSECT " : "").append(one);
            args.add(table);
            args.add(partialWords ? w + "%" : w);
        }
        for (String e : exclude) {
            sql.append(" EXCEPT ").append(one);
            args.add(table);
            args.add(partialWords ? e + "%" : e);
        }
        return sql.toString();
    }

    /**
     * Ids of table matching the words (limited to whereIn when not null), in the table's order, appended to
     * outIds; returns their number. The two flags are not used.
     */
    public int ExactSearch(String table, ArrayList<String> words, ArrayList<String> exclude, ArrayList<String> outIds,
                           ArrayList<String> whereIn, boolean b1, boolean b2, boolean partialWords) {
        if (words.isEmpty())
            return 0;
        ArrayList<String> args = new ArrayList<String>();
        String ids = Matching(table, words, exclude, partialWords, args);
        EPTable t = EPTableFactory.getTable(table);
        Where w = new Where();
        w.args.addAll(args);
        w.add("id IN (" + ids + ")");
        if (whereIn != null)
            w.in("id", whereIn);
        return mDb.GetColumn(outIds, "SELECT id FROM " + table + " WHERE " + w.sql
                + " ORDER BY " + (t != null ? t.mOrderBy : "rowid"), w.a());
    }

    /** As ExactSearch; outWhereInSql[0] = the ids as a where-in query for EPTable.SetWhereInQuery. */
    public int ExactSearch2(String table, ArrayList<String> words, ArrayList<String> exclude, String[] outWhereInSql,
                            boolean b1, boolean partialWords) {
        ArrayList<String> ids = new ArrayList<String>();
        int n = ExactSearch(table, words, exclude, ids, null, b1, false, partialWords);
        outWhereInSql[0] = TextUtils.join(",", ids);
        return n;
    }

    /**
     * Up to max words starting with phrase, most frequent first, among the rows of table (any table when null)
     * that hold every word of previous (or, when prevIds is not empty, among those ids); words of previous left out.
     */
    public ArrayList<String> AutoComplete(String table, String phrase, List<String> previous, List<String> prevIds, int max) {
        Where w = new Where().add("word LIKE ?", phrase.toLowerCase() + "%");
        if (table != null)
            w.add("eptable=?", table);
        if (prevIds != null && prevIds.size() > 0) {
            w.in("tid", prevIds);
        } else if (previous.size() > 0 && table != null) {
            ArrayList<String> args = new ArrayList<String>();
            String ids = Matching(table, previous, new ArrayList<String>(), false, args);
            w.sql.append(" AND tid IN (").append(ids).append(")");
            w.args.addAll(args);
        }
        if (previous.size() > 0)
            w.add("word NOT IN (" + TextUtils.join(",", java.util.Collections.nCopies(previous.size(), "?")) + ")",
                    previous.toArray(new String[0]));
        ArrayList<String> out = new ArrayList<String>();
        mDb.GetColumn(out, "SELECT word FROM dataindex WHERE " + w.sql + " GROUP BY word ORDER BY COUNT(*) DESC, word LIMIT " + max, w.a());
        return out;
    }
}
