package com.norbera.common.Table;

import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

/** Table alert (id, name, desc, url, type, ts) of the course database, with the alerts of the content server's feed added. */
public class AlertTable extends EPTable {
    public AlertTable(NorbeRaDatabase db) {
        super("alert", db, "ts DESC", "name", "desc");
    }

    /** Adds an alert, or replaces the one with its id. */
    public boolean AddAlert(String id, String name, String desc, String url, String type, String ts) {
        return mDb.Execute("INSERT OR REPLACE INTO alert (id, name, desc, url, type, ts) VALUES (?, ?, ?, ?, ?, ?)",
                id, name, desc, url, type, ts);
    }

    @Override
    public TableData createDataObject() {
        return new AlertData();
    }
}
