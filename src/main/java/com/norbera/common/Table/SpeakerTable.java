/*
 * Reads the speakers table, or members through MemberTable, filling SpeakerData objects. The
 * three-argument GetTableData ignores bFull and does the plain row read.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

/** Table speakers; MemberTable serves members with the same columns. */
public class SpeakerTable extends EPTable {
    public SpeakerTable(String tableName, NorbeRaDatabase db) {
        super(tableName, db, "last, first", "first", "last", "company", "position", "desc");
    }

    @Override
    public TableData createDataObject() {
        return new SpeakerData();
    }

    public boolean GetTableData(String id, SpeakerData out, boolean bFull) {
        return GetTableData(id, out);
    }
}
