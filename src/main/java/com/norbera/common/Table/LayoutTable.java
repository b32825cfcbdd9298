package com.norbera.common.Table;

import com.norbera.common.Data.LayoutData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

/** Table layout: the main tabs in order (activity, label, url, icon). */
public class LayoutTable extends EPTable {
    public LayoutTable(NorbeRaDatabase db) {
        super("layout", db, null);
    }

    @Override
    public TableData createDataObject() {
        return new LayoutData();
    }

    /** The tab at index; an empty row past the end. */
    public LayoutData GetItem(int index) {
        LayoutData d = new LayoutData();
        ReadRows(java.util.Arrays.asList(d), "SELECT * FROM layout ORDER BY rowid LIMIT 1 OFFSET " + index);
        return d;
    }
}
