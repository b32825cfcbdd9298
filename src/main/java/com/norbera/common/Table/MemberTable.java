/*
 * Serves the members table with SpeakerTable's columns, differing only in creating MemberData
 * objects for its rows.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.MemberData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

/** Table members (attendees). */
public class MemberTable extends SpeakerTable {
    public MemberTable(NorbeRaDatabase db) {
        super("members", db);
    }

    @Override
    public TableData createDataObject() {
        return new MemberData();
    }
}
