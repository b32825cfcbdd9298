/*
 * Answers map and location queries by asking an agenda source first and an exhibitors source
 * second, both created in the constructor. Map file and map name queries go only to the agenda
 * source; lookups fall through to the exhibitors source when the agenda source fails, and
 * room-name lookups fall through to the "maps" table last.
 */
package com.norbera.common;

import com.norbera.common.Data.MapsData;
import com.norbera.common.Table.MapsTable;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////////////////
// This class combines the results from multiple other datasources
public class CombinedLocationDataSource extends LocationDataSource {
    /**
     * Index 0 is the agenda source and index 1 the exhibitors source; the methods below index by
     * position, so this order matters.
     */
    protected ArrayList<LocationDataSource>locationDataSourceArray = new ArrayList<LocationDataSource>();

    CombinedLocationDataSource(String table,boolean columns_parsed){
        super(table, columns_parsed);
        locationDataSourceArray.add(new AgendaLocationDataSource("agenda",columns_parsed));
        locationDataSourceArray.add(new ExhibitorsLocationDataSource("exhibitors",columns_parsed));
    }

    public boolean GetMapFiles(ArrayList<MapInfo>mapInfoList,String mapname){
        return locationDataSourceArray.get(0).GetMapFiles(mapInfoList, mapname);
    }

    public boolean GetMapNameFromLocations(ArrayList<String> locationList, String[] mapNameList) {
        return locationDataSourceArray.get(0).GetMapNameFromLocations(locationList, mapNameList);
    }

    public boolean GetLocationInfo(LocationRegion region,String mapName,LocationInfo locationInfo){
        // The exhibitors source writes into the same locationInfo, so fields the agenda source set
        // before failing may remain.
        if( ! locationDataSourceArray.get(0).GetLocationInfo(region,mapName,locationInfo) )
            return locationDataSourceArray.get(1).GetLocationInfo(region,mapName,locationInfo);
        return true;
    }

    public boolean GetViewablePins(LocationRegion region,ArrayList<String> maplocarray,ArrayList<LocationInfo> locationInfoArray){
        // Both sources append to the same list and their return values are ignored. The result is
        // true if the list is non-empty, which includes entries it already held before the call.
        locationDataSourceArray.get(0).GetViewablePins(region,maplocarray,locationInfoArray);
        locationDataSourceArray.get(1).GetViewablePins(region,maplocarray,locationInfoArray);
        return locationInfoArray.size() > 0;
    }

    public boolean GetLocationInfoForRoomName(String locationName,LocationInfo locationInfo){
        if( ! locationDataSourceArray.get(0).GetLocationInfoForRoomName(locationName,locationInfo) ){
            if( ! locationDataSourceArray.get(1).GetLocationInfoForRoomName(locationName,locationInfo)){
                MapsData md = new MapsData();
                MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
                // Falls back to the maps table only after both sources miss, filling locationInfo
                // as an unflagged "maps" entry with coordinates turned into strings.
                if( mapsTable.GetItemFromRoomname(locationName,md) ) {
                    locationInfo.title = md.GetTitle();
                    locationInfo.table = "maps";
                    locationInfo.tid = md.GetId();
                    locationInfo.scheduled = false;
                    locationInfo.starred = false;
                    locationInfo.cme = false;
                    locationInfo.note = false;
                    locationInfo.x = "" + md.GetMapX();
                    locationInfo.y = "" + md.GetMapY();
                }
            }
        }
        // Returns true whether or not any source found the room, so the return value says nothing
        // about a match.
        return true;
    }
}
