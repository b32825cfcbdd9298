package com.norbera.common.Table;

import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

/** Table alert (id, name, desc, url, type, ts), of the course database or of an alert database. */
public class AlertTable extends EPTable {
    public AlertTable(NorbeRaDatabase db) {
        super("alert", db, "ts DESC", "name", "desc");
    }

    @Override
    public TableData createDataObject() {
        return new AlertData();
    }
}
