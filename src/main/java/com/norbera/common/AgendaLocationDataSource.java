/*
 * Maps agenda sessions to rooms and rooms back to sessions. Ids become room names through the
 * agenda table's location index, and a room becomes the sessions held there through an exact
 * search on that column. The region methods join the two with the maps table. They report results
 * as parallel lists, each entry pairing a room with the comma-joined ids of its sessions. Only the
 * first map name passed is used.
 */
package com.norbera.common;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Location source for sessions: the "location" field of the agenda rows names rooms of table maps.
 */
public class AgendaLocationDataSource extends LocationDataSource
{
	public AgendaLocationDataSource(String tableName, boolean hasMapsEnabledInSchedule)
	{
		super(tableName, hasMapsEnabledInSchedule);
		locationFieldName = "location";
		searchTableData.add(new AgendaData());
	}

	@Override
	protected String CreateURNFromIdList(String tids) {
		// Commas become pipes, so "4,9" gives urn:norbera:all:agenda:id:4|9.
		return "urn:norbera:all:agenda:id:" + tids.replace(',', '|');
	}

	@Override
	protected int GetLocationsFromIds(ArrayList<String> ids, ArrayList<String> locations) {
		AgendaTable agendaTable = (AgendaTable) App.data().getTable(mTableName);
		for (String id : ids) {
			ArrayList<String> rooms = new ArrayList<String>();
			agendaTable.GetIndexList(id, locationFieldName, rooms);
			// A room shared by several ids is listed once. The returned count also includes rooms
			// that were already in locations before the call.
			for (String room : rooms)
				if (!locations.contains(room))
					locations.add(room);
		}
		return locations.size();
	}

	@Override
	protected String TableNameToFilterMapsBy() {
		return mTableName;
	}

	@Override
	protected String MultipleLocationsTitleName() {
		return EPLocal.getString(107);
	}

	/** Room -> comma-joined ids of the sessions held there, of ids (every session when null). */
	private LinkedHashMap<String, String> SessionsByRoom(ArrayList<String> rooms, ArrayList<String> ids) {
		// LinkedHashMap keeps rooms in the order given, so the callers' parallel output lists
		// follow that order.
		LinkedHashMap<String, String> byRoom = new LinkedHashMap<String, String>();
		AgendaTable agendaTable = (AgendaTable) App.data().getTable(mTableName);
		for (String room : rooms) {
			ArrayList<String> fields = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<String> found = new ArrayList<String>();
			fields.add(locationFieldName);
			values.add(room);
			agendaTable.GetExactTableSearch(fields, values, found, 500, 0);
			// Narrows the sessions to the given ids; a room left with none is not put in the map.
			if (ids != null)
				found.retainAll(ids);
			if (found.size() > 0)
				byRoom.put(room, android.text.TextUtils.join(",", found));
		}
		return byRoom;
	}

	@Override
	protected boolean GetLocationsFromRegion(LocationRegion region, ArrayList<String> mapNames, ArrayList<String> tids, ArrayList<String> rooms) {
		// Without a map name nothing is searched, and false tells the caller so.
		if (mapNames.size() > 0) {
			MapsTable mapsTable = (MapsTable) App.data().getTable("maps");
			ArrayList<String> regionRooms = new ArrayList<String>();
			mapsTable.GetLocationsFromRegion(region, mapNames.get(0), regionRooms);
			for (Map.Entry<String, String> e : SessionsByRoom(regionRooms, null).entrySet()) {
				tids.add(e.getValue());
				rooms.add(e.getKey());
			}
			return true;
		}
		return false;
	}

	@Override
	protected int GetLocationInfoFromRegionWhereIn(LocationRegion region, ArrayList<String> whereIn, ArrayList<String> filtered,
												   ArrayList<String> outIds, ArrayList<String> outLocName,
												   ArrayList<String> outX, ArrayList<String> outY, ArrayList<String> mapNames, ArrayList<String> outFloor)
	{
		ArrayList<String> ids = new ArrayList<String>(whereIn);
		// A null or empty filter leaves whereIn as it is; otherwise only ids in both lists stay.
		if (filtered != null && filtered.size() > 0)
			ids.retainAll(filtered);
		ArrayList<String> rooms = new ArrayList<String>();
		GetLocationsFromIds(ids, rooms);
		String mapName = (mapNames != null && mapNames.size() > 0) ? mapNames.get(0) : null;
		MapsTable mapsTable = (MapsTable) App.data().getTable("maps");
		int n = 0;
		for (Map.Entry<String, String> e : SessionsByRoom(rooms, ids).entrySet()) {
			MapsData m = new MapsData();
			int x, y;
			// A room is kept only if it has a maps entry, is on the chosen map (any map when none
			// was given) and has its pin inside the region, bounds included. With region.x 100 and
			// xLen 50, x from 100 to 150 passes; an unset pin of -1 fails for any region starting
			// at 0 or more.
			if (mapsTable.GetItemFromRoomname(e.getKey(), m) && (mapName == null || mapName.equals(m.GetMapName()))
					&& (x = m.GetMapX()) >= region.x && x <= region.x + region.xLen && (y = m.GetMapY()) >= region.y && y <= region.y + region.yLen) {
				outIds.add(e.getValue());
				outLocName.add(e.getKey());
				outX.add("" + x);
				outY.add("" + y);
				outFloor.add(m.GetMapName());
				n++;
			}
		}
		return n;
	}
}
