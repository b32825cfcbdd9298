package com.norbera.common.Table;

import android.database.Cursor;

import com.norbera.common.Manifest.NorbeRaDatabase;

/** Table defines (name, value) of the course database. */
public class DefinesTable extends EPTable {
    public DefinesTable(NorbeRaDatabase db) {
        super("defines", db, null);
    }

    /** out[0] = the value; false when the define is absent. */
    public boolean GetDefine(String name, String[] out) {
        Cursor c = mDb.Query("SELECT value FROM defines WHERE name=?", name);
        boolean found = false;
        if (c != null) {
            if (c.moveToFirst()) {
                out[0] = c.isNull(0) ? "" : c.getString(0);
                found = true;
            }
            c.close();
        }
        return found;
    }
}
