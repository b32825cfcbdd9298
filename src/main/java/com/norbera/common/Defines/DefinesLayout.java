package com.norbera.common.Defines;

import com.norbera.common.App;
import com.norbera.common.Data.LayoutData;
import com.norbera.common.Table.LayoutTable;

/** The home screen's layout: the rows of the "layout" table (activity, label, url), one per tab. */
public class DefinesLayout {

    /** The row at index, or null past the last row. */
    public LayoutData GetItem(int index) {
        LayoutTable table = (LayoutTable) App.data().getTable("layout");
        LayoutData row = table == null ? null : table.GetItem(index);
        return (row == null || row.GetTableMap().isEmpty()) ? null : row;
    }

    /** The label of the first row that opens activityName, "" when none does. */
    public String GetLayoutTitleFromActivityName(String activityName) {
        LayoutData row;
        for (int i = 0; (row = GetItem(i)) != null; i++) {
            if (row.Get("activity").equals(activityName)) {
                return row.Get("label");
            }
        }
        return "";
    }
}
