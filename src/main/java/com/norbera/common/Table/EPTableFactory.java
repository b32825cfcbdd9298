/*
 * Keeps one EPTable per name over a single open course database whose file name carries the
 * manifest version. getTable always goes through getDatabase first, so a changed directory or
 * version closes the old database and drops every cached table before any lookup. Both methods are
 * synchronized over the shared static state.
 */
package com.norbera.common.Table;

import com.norbera.common.App;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.FilesUtil;

import java.util.HashMap;

/** One table object per name over the course database of the current event; rebuilt when the event or its version changes. */
public class EPTableFactory {
    /**
     * Tables built on sDb; cleared whenever sDb is replaced, so no cached table keeps a closed
     * database.
     */
    private static final HashMap<String, EPTable> sTables = new HashMap<String, EPTable>();
    private static String sKey = null;
    private static NorbeRaDatabase sDb = null;

    public static synchronized NorbeRaDatabase getDatabase() {
        String file = "course_" + App.getManifest().getManifestVersion() + ".jet";
        String key = FilesUtil.getDir() + file;
        // For example, when the version goes from 3 to 4, the key ends in course_4.jet and no
        // longer matches, so the database is reopened. With the same key but a closed database,
        // the same file is reopened and the cached tables are kept.
        if (!key.equals(sKey)) {
            if (sDb != null)
                sDb.close();
            sTables.clear();
            sKey = key;
            sDb = new NorbeRaDatabase(null, key, false);
            sDb.OpenFile();
        } else if (!sDb.isOpen()) {
            sDb.OpenFile();
        }
        return sDb;
    }

    /** The table of that name, null for an unknown name. */
    public static synchronized EPTable getTable(String name) {
        NorbeRaDatabase db = getDatabase();
        EPTable t = sTables.get(name);
        // Unknown names get null from create and are not cached, so every later call tries again.
        // A null name skips create and returns null.
        if (t == null && name != null) {
            t = create(name, db);
            if (t != null)
                sTables.put(name, t);
        }
        return t;
    }

    private static EPTable create(String name, NorbeRaDatabase db) {
        switch (name) {
            case "agenda": return new AgendaTable(db);
            case "speakers": return new SpeakerTable(name, db);
            case "members": return new MemberTable(db);
            case "exhibitors": return new ExhibitorTable(db);
            // These five names share MediaTable, each over its own table name.
            case "media": case "mediaext": case "custom": case "templates": case "widgets": return new MediaTable(name, db);
            case "maps": return new MapsTable(db);
            case "mapfiles": return new MapFilesTable(db);
            case "venues": return new VenuesTable(db);
            case "alert": return new AlertTable(db);
            case "layout": return new LayoutTable(db);
            case "defines": return new DefinesTable(db);
            case "dataindex": return new DataIndexTable(db);
            case "categories": return new EPTable(name, db, null, "name");
            default: return null;
        }
    }
}
