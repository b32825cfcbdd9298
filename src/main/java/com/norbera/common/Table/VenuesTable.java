/*
 * Looks up venue names by id and lists a venue's map ids from the mapfiles table.
 * MapFilesTable.ForTable limits those ids to maps serving the given content table, or all maps
 * when table is null, in rowid order.
 */
package com.norbera.common.Table;

import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

/** Table venues (id, name); its maps are the mapfiles rows with that venueid. */
public class VenuesTable extends EPTable {
    public VenuesTable(NorbeRaDatabase db) {
        super("venues", db, null, "name");
    }

    public void GetAllVenueIds(ArrayList<String> out) {
        mDb.GetColumn(out, "SELECT id FROM venues ORDER BY rowid");
    }

    public void GetMapIdsForVenueIdByTable(String venueId, ArrayList<String> outMapIds, String table) {
        Where w = MapFilesTable.ForTable(new Where().add("venueid=?", venueId), table);
        mDb.GetColumn(outMapIds, "SELECT id FROM mapfiles WHERE " + w.sql + " ORDER BY rowid", w.a());
    }

    public String GetVenueNameFromId(String id) {
        return mDb.GetValue("SELECT name FROM venues WHERE id=?", id);
    }
}
