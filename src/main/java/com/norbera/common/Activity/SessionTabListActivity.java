/*
 * Load parses the activity's URN into type, activity word and id list, then chooses sessions by
 * that word. Explicit ids stay in one group; every other choice is listed by date through
 * AddByDate. Time-of-day words compare each session's start minute with fixed bounds and optional
 * dates. Room words turn venues into maps and maps into room names through Rooms, then collect the
 * sessions held in those rooms. Any other activity word is resolved by IdsForUrn.
 */
package com.norbera.common.Activity;

import com.norbera.common.App;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Table.MapFilesTable;
import com.norbera.common.Table.VenuesTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/**
 * The agenda a URN selects: none = every day, grouped by date; agenda:id:a|b = those sessions;
 * agenda:schedule = my schedule; agenda:filter:col=value|... ; agenda:morning|afternoon|evening[:date|...]
 * = sessions starting before 12:00, from 12:00, from 17:00; agenda:location:room|..., agenda:map:mapname|...,
 * agenda:venue:venueid|... = sessions in those rooms.
 */
public class SessionTabListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return EPLocal.getString(91);
    }

    @Override
    protected String SearchTable() {
        return "agenda";
    }

    @Override
    protected void Load() {
        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> ids = new ArrayList<String>();
        // A URN that cannot be parsed shows every session, grouped by date.
        if (!EPUtility.ParseURNForTypeAndActivity(mUrn, type, activity, ids)) {
            AddByDate(Sessions());
            return;
        }
        String a = activity[0];
        if (a.equals("id")) {
            mList.AddGroup("agenda", "", IdsForUrn("agenda", mUrn));
        } else if (a.equals("schedule")) {
            AddByDate(InOrder("agenda", Profile("agenda", "schedule")));
        } else if (a.equals("morning") || a.equals("afternoon") || a.equals("evening")) {
            // These are half-open windows in minutes: morning 0–720, afternoon 720–1020, evening
            // 1020–1440, so a session starting at 720 counts as afternoon.
            int from = a.equals("morning") ? 0 : a.equals("afternoon") ? 12 * 60 : 17 * 60;
            int to = a.equals("morning") ? 12 * 60 : a.equals("afternoon") ? 17 * 60 : 24 * 60;
            ArrayList<String> found = new ArrayList<String>();
            for (String id : Sessions()) {
                int start = EPUtility.GetTimeInMinutesFromTime(Session(id).GetStart());
                // An empty first id means no dates were given, so every day passes; otherwise the
                // session's date must be one of the ids.
                if (start >= from && start < to && (ids.get(0).equals("") || ids.contains(Session(id).GetDate())))
                    found.add(id);
            }
            AddByDate(found);
        } else if (a.equals("venue") || a.equals("map") || a.equals("location")) {
            ArrayList<String> found = new ArrayList<String>();
            // Rooms turns the ids into room names, and each room's sessions are matched on their
            // location column.
            for (String room : Rooms(a, ids))
                found.addAll(Sessions("location", room));
            AddByDate(InOrder("agenda", found));
        } else {
            // Other activities, such as filter, leave the selection to IdsForUrn.
            AddByDate(IdsForUrn("agenda", mUrn));
        }
    }

    /** The rooms of the locations, maps or venues named. */
    private static ArrayList<String> Rooms(String kind, ArrayList<String> ids) {
        // Location ids are already room names.
        if (kind.equals("location"))
            return ids;
        // For the map kind the ids are used directly as map names; venues are first expanded
        // through their map ids into map names.
        ArrayList<String> maps = ids;
        if (kind.equals("venue")) {
            maps = new ArrayList<String>();
            for (String venue : ids) {
                ArrayList<String> mapIds = new ArrayList<String>();
                ((VenuesTable) App.data().getTable("venues")).GetMapIdsForVenueIdByTable(venue, mapIds, "agenda");
                for (String mapId : mapIds)
                    maps.add(((MapFilesTable) App.data().getTable("mapfiles")).GetMapNameFromMapId(mapId));
            }
        }
        ArrayList<String> rooms = new ArrayList<String>();
        for (String map : maps) {
            // Every maps row whose mapname matches adds its room name, so one map can yield
            // several rooms.
            for (String id : Ids("maps", "mapname", map)) {
                MapsData room = new MapsData();
                // GetTableData fills the MapsData in place; its result is not checked.
                App.data().getTable("maps").GetTableData(id, room);
                rooms.add(room.GetRoomName());
            }
        }
        return rooms;
    }
}
