/*
 * Supplies exhibitor locations to the shared LocationDataSource logic. The constructor sets the
 * location column to "location" and seeds one ExhibitorData in searchTableData, and each override
 * answers a base-class hook by delegating to ExhibitorTable or MapFilesTable. Venue info is never
 * supplied: GetVenueInfoByTable returns 0.
 */
package com.norbera.common;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.MapFilesTable;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;

public class ExhibitorsLocationDataSource extends LocationDataSource
{
	public ExhibitorsLocationDataSource(String tableName, boolean hasMapsEnabledInSchedule)
	{
		super(tableName, hasMapsEnabledInSchedule);
		locationFieldName = "location";
		// Exactly one placeholder record is added.
		for (int i = 0; i < 1; i++)
		{
			searchTableData.add(new ExhibitorData());
		}
	}

	@Override
	public int GetNonVenueMapInfoByTable(ArrayList<MapInfo> mapInfoList)
	{
		// Collects every map id, then loads the map files filtered by this source's table into
		// mapFilesDataList and updates the paths in mapInfoList. The return value is the list's
		// size, which includes any entries it already held.
		MapFilesTable mapFilesTable = (MapFilesTable) App.data().getTable("mapfiles");
		ArrayList<String> mapIds = new ArrayList<String>();
		mapFilesTable.GetAllMapIds(mapIds);
		if(mapIds.size() > 0) {
			int mapFilesListCount = mapFilesTable.GetMapFilesForMapIdsBasedOnTable(mapIds, TableNameToFilterMapsBy(), mapFilesDataList);
			UpdatePathInMapInfoList(mapFilesDataList, mapFilesListCount, mapInfoList);
		}
		return mapInfoList.size();
	}

	@Override
	protected String CreateURNFromIdList(String tids) {
		// Converts comma-separated ids into '|'-separated ids. For example, "12,40" becomes
		// "urn:norbera:all:exhibitors:id:12|40".
		return "urn:norbera:all:exhibitors:id:" + tids.replace(',', '|');
	}

	@Override
	protected int GetLocationsFromIds(ArrayList<String> ids, ArrayList<String> locations) {
		ExhibitorTable exhibitorTable = (ExhibitorTable) App.data().getTable("exhibitors");
		return exhibitorTable.GetLocationsFromIds(ids, locations);
	}

	@Override
	protected String TableNameToFilterMapsBy() {
		// Maps are filtered by mTableName, not by a fixed exhibitors name.
		return mTableName;
	}

	@Override
	protected String MultipleLocationsTitleName() {
		return EPLocal.getString(45);
	}

	@Override
	protected boolean GetLocationsFromRegion(LocationRegion region, ArrayList<String> mapNames, ArrayList<String> tids, ArrayList<String> rooms) {
		// Only the first map name is looked up. An empty list returns false.
		if(mapNames.size() > 0) {
			ExhibitorTable exhibitorTable = (ExhibitorTable) App.data().getTable("exhibitors");
			exhibitorTable.GetRegionItemsByCatPosition(region, mapNames.get(0), tids, rooms);
			return true;
		}
		return false;
	}

	@Override
	protected int GetLocationInfoFromRegionWhereIn(LocationRegion region, ArrayList<String> whereIn, ArrayList<String> filtered,
												   ArrayList<String> outIds, ArrayList<String> outLocName,
												   ArrayList<String> outX, ArrayList<String> outY, ArrayList<String> mapNames, ArrayList<String> outFloor)
	{
		ExhibitorTable exhibitorTable = (ExhibitorTable) App.data().getTable("exhibitors");
		return exhibitorTable.GetLocationInfoFromRegionWhereIn(region, whereIn, filtered, outIds, outLocName, outX, outY, mapNames, outFloor);
	}

	@Override
	public int GetVenueInfoByTable(ArrayList<VenueInfo> venueInfoList, String currvenue) {
		return 0;
	}
}
