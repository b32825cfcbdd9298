package com.norbera.common.Table;

import android.database.Cursor;
import android.text.TextUtils;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

/** Tables media and mediaext (media items), custom, templates and widgets (HTML in "desc"). */
public class MediaTable extends EPTable {
    public MediaTable(String tableName, NorbeRaDatabase db) {
        super(tableName, db, "name", "name", "desc", "summary");
    }

    @Override
    public TableData createDataObject() {
        return new MediaData();
    }

    public boolean GetTableDataMainOnly(String id, MediaData out) {
        return GetTableData(id, out);
    }

    public boolean GetItemFromId(String id, MediaData out) {
        return GetTableData(id, out);
    }

    /** Rows named name or name-<version>; returns their number. */
    public int GetTableDataLikeName(String name, ArrayList<MediaData> out, String[] error) {
        int n = 0;
        Cursor c = mDb.Query("SELECT * FROM " + mTableName + " WHERE id=? OR id LIKE ?", name, name + "-%");
        if (c != null) {
            for (; c.moveToNext(); n++) {
                MediaData m = new MediaData();
                m.SetFromCursor(c);
                out.add(m);
            }
            c.close();
        }
        if (n == 0)
            error[0] = "No " + mTableName + " row " + name;
        return n;
    }

    /** Fills the slots with the rows of the comma-separated ids, in that order; returns the number filled. */
    public int GetListFromOrderedIds(String ids, ArrayList<TableData> out, boolean bUnused) {
        int n = 0;
        for (String id : split(ids))
            if (n < out.size() && GetTableData(id, out.get(n)))
                n++;
        return n;
    }

    /** IssueXmlData hands name, summary and metadata quoted for an SQL literal ('' for '); bound values take them unquoted. */
    private static String unquote(String s) {
        return s.replace("''", "'");
    }

    public boolean AddItem(String confid, MediaData m) {
        return mDb.Execute("INSERT OR REPLACE INTO " + mTableName + " (id,name,desc,expires,summary,type,src,icon,url,category,size)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?)", m.GetId(), unquote(m.GetName()), m.GetDesc(), m.GetExpires(), unquote(m.GetSummary()),
                m.GetType(), m.Get("src"), m.GetIcon(), m.GetURL(), m.Get("category"), m.Get("size"));
    }

    private boolean AddMetadata(String col, String mediaId, ArrayList<String> list) {
        return mDb.ExecuteCount("UPDATE " + mTableName + " SET " + col + "=? WHERE id=?", unquote(TextUtils.join(",", list)), mediaId) > 0;
    }

    /** Categories of a journal item. */
    public boolean AddMetadata1(String confid, String mediaId, ArrayList<String> list) {
        return AddMetadata("metaid1", mediaId, list);
    }

    /** Tags. */
    public boolean AddMetadata2(String confid, String mediaId, ArrayList<String> list) {
        return AddMetadata("metaid2", mediaId, list);
    }

    /** Authors. */
    public boolean AddMetadata3(String confid, String mediaId, ArrayList<String> list) {
        return AddMetadata("metaid3", mediaId, list);
    }
}
