package com.norbera.common.DataSources;

import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Table.EPTable;

/**
 * The items of an EPExpListAdapter, by group and child: each group names a table (or a row kind,
 * see EPItemViews) and each child an id in it.
 */
public abstract class EPDataSource {
    /** Set by detail sources (EPDetailDataSource). */
    public boolean bDetailType = false;
    protected String mUrn = "";

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int group);

    public abstract String getTableName(int group);

    public abstract String getId(int group, int child);

    public TableData getTableData(int group, int child) {
        return ReadTableData(getTableName(group), getId(group, child));
    }

    /** The row with every column of its table; an empty row when the table or id is unknown. */
    protected TableData ReadTableData(String tableName, String id) {
        EPTable table = App.data().getTable(tableName);
        if (table == null) return new TableData();
        TableData data = table.createDataObject();
        table.GetTableData(id, data);
        return data;
    }

    /** The URN the list was opened with, handed on to the detail screens ("" for none). */
    public String getUrn() {
        return mUrn;
    }

    public void onPause() {
    }
}
