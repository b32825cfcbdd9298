/*
 * Looks up map files, venues, map pins and room details for one data table. It draws on the
 * mapfiles, maps, venues and templates tables and on the user profile's like and note entries.
 * Search and filter state decides which ids GetMapFiles and GetViewablePins start from:
 * mSearching, searchIdList, whereInList and metafilterList, none of which are declared in this
 * class. Several protected hooks return empty defaults here, so the location lookups find nothing
 * unless they are overridden. Map file rows go into the shared mapFilesDataList buffer, and
 * UpdatePathInMapInfoList turns them into MapInfo entries with resolved image paths.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;

import com.norbera.common.Data.MapFilesData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.MapFilesTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Table.VenuesTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class LocationDataSource extends DataSource {
    /**
     * Number of empty MapFilesData entries the constructor puts in mapFilesDataList. The count a
     * mapfiles table call returns is used as an index bound into that list, so it must not exceed
     * this size.
     */
    private final int mapInfoListSize = 31;
    private final int MAX_SEARCH_LOCATION_RESULTS = 500;
	/**
	 * Reused output buffer for every mapfiles table call. Each caller copies its entries into
	 * MapInfo objects before the next call, which lets GetVenueInfoByTable reuse it across venues.
	 */
	protected ArrayList<TableData> mapFilesDataList = new ArrayList<TableData>();
    /**
     * GetLocationInfoForRoomName reads and overwrites entry 0 when a room matches exactly one row,
     * so an entry must be present by then.
     */
    protected ArrayList<TableData> searchTableData = new ArrayList<TableData>();
    /**
     * Column searched by GetLocationInfoForRoomName for a room name.
     */
    protected String locationFieldName = "";
	
    /**
     * The default adds nothing to roomNameList, so with it GetMapFiles returns false whenever a
     * search or filter is active.
     */
    protected int GetLocationsFromIds(ArrayList<String> idlist, ArrayList<String> roomNameList){
    	return 0;
    }
    
    /**
     * Table name passed to every mapfiles and venues lookup; null by default.
     */
    protected String TableNameToFilterMapsBy(){
    	return null;
    }
    
    /**
     * The return value is taken as a count: GetLocationsFromIdList reads that many entries from
     * idList, locationName, xLocation, yLocation and floor, so an override must fill each of them
     * at least that far. Returns 0 here, so no pins are built.
     */
    protected int GetLocationInfoFromRegionWhereIn(LocationRegion selectedRegion, ArrayList<String> whereInList,
    		ArrayList<String> filteredLocationsList, ArrayList<String> idList, ArrayList<String> locationName, 
    		ArrayList<String> xLocation, ArrayList<String> yLocation, ArrayList<String> mapNames,
    		ArrayList<String> floor){
    	return 0;
    }
    
    /**
     * GetViewableItem reads only roomName from this call; the default leaves it empty, so no items
     * are found.
     */
    protected boolean GetLocationsFromRegion(LocationRegion selectedRegion, ArrayList<String> mapNames, 
    		ArrayList<String> idList, ArrayList<String> roomName){
    		return false;
    }
    
    /**
     * Appended to the match count to title a room with several rows, e.g. 3 matches give "3 "
     * followed by this text.
     */
    protected String MultipleLocationsTitleName(){
    	return "";
    }
    
    /**
     * Fills the buffer with mapInfoListSize placeholders before any lookup writes into it.
     */
    public LocationDataSource(String tableName, boolean mapsEnabled) {
        super(tableName, mapsEnabled);
        for (int i = 0; i < mapInfoListSize; i++) {
        	mapFilesDataList.add(new MapFilesData());
        }
    }

    @Override
    public void SetWhereInList(ArrayList<String> whereInList) {
        // Keeps the caller's list itself, not a copy, so later changes to it affect map filtering
        // and pin selection.
        this.whereInList = whereInList;
	}
    
    public void SetIsFiltering(boolean filtering) {
        mFiltering = filtering;
    }
    
    //This function returns true if we want to show a toast saying no results were returned for a search or filter.
    public boolean ShouldShowEmptyToast(){
    	if(mSearching || mFiltering)
    		return true;
    	else
    		return false;
    }
	
    // if mapName == null, grab the maps matching the current search/filter (all maps when unfiltered)
    // else grab mapfiles for passed in mapName
    public boolean GetMapFiles(ArrayList<MapInfo> mapInfoList, String mapName){
    	// A filter counts as active when either list holds at least one id.
    	boolean filtered = false;
    	boolean allmaps = false;
    	if((whereInList != null && whereInList.size() > 0) || (metafilterList != null && metafilterList.size() > 0)){
    		filtered = true;
    	}
    	ArrayList<String> idList = null;
    	
    	// Search wins over filters, and an empty search result ends the call with false; among
    	// filters, metafilterList is preferred over whereInList. Example: not searching,
    	// whereInList ["12"] and metafilterList empty give idList ["12"].
    	if(mSearching){
    		if(searchIdList.size() == 0) return false;
    		idList = searchIdList;
    	}
    	else if(!filtered)
    		allmaps = true;
    	else{
    		if(metafilterList != null && metafilterList.size() > 0)
    			idList = metafilterList;
    		else if(whereInList != null && whereInList.size() > 0)
    			idList = whereInList;
    		else
    			return false;
    	}
    	
    	// Ids are turned into location keys first; if none come back the call fails, even when a
    	// mapName is given.
    	ArrayList<String> locationIdList = new ArrayList<String>();
    	if(!allmaps){
    		GetLocationsFromIds(idList, locationIdList);
    		if(locationIdList.size() == 0) return false;
    	}
    	
    	MapFilesTable mapfilesTable = (MapFilesTable)App.data().getTable("mapfiles");
    	MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
    	
    	ArrayList<String> mapNameList = new ArrayList<String>();
    	// With no mapName, the map names come from the filtered locations, or from every map file
    	// when unfiltered; a given mapName is used as is.
    	if(mapName == null){
	    	if(allmaps)
	    		mapfilesTable.GetAllMapNames(mapNameList);
	    	else
	    		mapsTable.GetMapNamesForLocations(locationIdList, mapNameList);
	    	
	    	if(mapNameList.size() == 0)
	    		return false;
    	}	
    	else
    		mapNameList.add(mapName);
    	
    	// Results are appended to mapInfoList, which is never cleared here.
    	int filesLen = mapfilesTable.GetMapFilesForMapNamesBasedOnTable(mapNameList, TableNameToFilterMapsBy(), mapFilesDataList);
    	UpdatePathInMapInfoList(mapFilesDataList, filesLen, mapInfoList);	
    	return true;
    }

    /**
     * Appends map files not tied to any venue; the returned size also counts entries the list held
     * before the call.
     */
    public int GetNonVenueMapInfoByTable(
            ArrayList<MapInfo> mapInfoList) {
        MapFilesTable mapfilesTable = (MapFilesTable)App.data().getTable("mapfiles");
        ArrayList<String> idList = new ArrayList<String>();
        mapfilesTable.GetMapFilesIdsNoVenueBasedOnTable(idList, TableNameToFilterMapsBy());
        if(idList.size() > 0){
	        int numFiles = mapfilesTable.GetMapFilesForMapIdsBasedOnTable(idList, TableNameToFilterMapsBy(), mapFilesDataList);
	        UpdatePathInMapInfoList(mapFilesDataList, numFiles, mapInfoList);
        }
        return mapInfoList.size();
    }

    /**
     * Builds one VenueInfo for each venue that has at least one map: only currvenue when it is
     * non-empty, otherwise every venue. Each venue gets its own MapInfo list, copied out of the
     * shared buffer before the next venue's lookup overwrites it. Returns the list size, including
     * earlier entries.
     */
    public int GetVenueInfoByTable(ArrayList<VenueInfo> venueInfoList, String currvenue){
    	MapFilesTable mapfilesTable = (MapFilesTable)App.data().getTable("mapfiles");
    	VenuesTable venuesTable = (VenuesTable)App.data().getTable("venues");
    	ArrayList<String> venueIds = new ArrayList<String>();
    	if(currvenue != null && currvenue.length() > 0){
    		venueIds.add(currvenue);
    	}
    	else{
    		venuesTable.GetAllVenueIds(venueIds);
    	}
    	
    	for (int i = 0; i < venueIds.size(); ++i) {
    		ArrayList<String> mapids = new ArrayList<String>();
    		venuesTable.GetMapIdsForVenueIdByTable(venueIds.get(i), mapids, TableNameToFilterMapsBy());
    		if(mapids.size() > 0){
	    		VenueInfo venueInfo = new VenueInfo();
	    		venueInfo.name = venuesTable.GetVenueNameFromId(venueIds.get(i));
	    		venueInfo.venueid = venueIds.get(i);
	    		int numFiles = mapfilesTable.GetMapFilesForMapIdsBasedOnTable(mapids, TableNameToFilterMapsBy(), mapFilesDataList);
	    		ArrayList<MapInfo> mapsList = new ArrayList<MapInfo>();
	    		UpdatePathInMapInfoList(mapFilesDataList, numFiles, mapsList);
	    		venueInfo.maps = mapsList;
	    		venueInfoList.add(venueInfo);
    		}
    	}
    	return venueInfoList.size();
    }
    
    public String GetMapNameFromId(String mapFileId) {
    	MapFilesTable mapfilesTable = (MapFilesTable)App.data().getTable("mapfiles");
    	return mapfilesTable.GetMapNameFromMapId(mapFileId);
    }
    
    /**
     * Prefers the map_index description in the templates table. Otherwise it reads
     * html/ep_map_index.html from the app assets line by line, ending each line with a newline. A
     * read failure is logged and yields an empty string, since htmlData is set only after the
     * whole file is read.
     */
    public String GetTemplateHTML(Context context) {
    	String htmlData = "";
    	MediaData mediaData = new MediaData();
        MediaTable mediaTable = (MediaTable)App.data().getTable("templates");
        if (mediaTable.GetTableDataMainOnly("map_index", mediaData)) {
        	htmlData = mediaData.GetDesc();
        } else {
        String filesPath = "html/ep_map_index.html";
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        BufferedReader reader = null;
        try {
        in = assetManager.open(filesPath);
        if (in != null) {
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                 sb.append(line).append("\n");
            }
            htmlData = sb.toString();
       } else {
           LogUtil.e("LocationDataSource", "open asset www/" + filesPath + " failed");
          }
        } catch (IOException e) {
           LogUtil.e("LocationDataSource", "Unable to get www/" + filesPath + " from assets");
       } finally {
           try { if (in != null) in.close(); } catch (IOException e) {}
       }
    	}
        return htmlData;
	}

	public boolean GetViewablePins(LocationRegion iLocationRegion, ArrayList<String> mapNames,
			ArrayList<LocationInfo> locationInfo){
    	// With an id filter, pins come from the first 30 ids, e.g. 45 ids give ids 0 to 29, and
    	// the sublist is copied into a new list. Without a filter, the user's liked items are
    	// shown.
    	if(whereInList != null && whereInList.size() > 0) {
    		// show at most 30 pins
    		int end = (whereInList.size() > 30) ? 30 : whereInList.size();
    		return GetLocationsFromIdList(new ArrayList<String>(whereInList.subList(0, end)),
    				null, iLocationRegion, mapNames, locationInfo);
    	}
    	else {
    		GetViewableStars(iLocationRegion, mapNames, locationInfo);
    		if (locationInfo.size() > 0)
    			return true;
    		return false;
    	}
	}
	
    protected String CreateURNFromIdList(String idList) {
		return "";
	} 

    public int GetNumLocationsFromMapName(String mapName){
    	MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
    	return mapsTable.GetNumLocationsForMapName(mapName);
    }
    
	public boolean GetViewableStars(LocationRegion iLocationRegion, ArrayList<String> mapNames,
			ArrayList<LocationInfo> locationInfo){
		ArrayList<String> idlist = new ArrayList<String>();
    	ArrayList<String> dummy_timestamps = new ArrayList<String>();
    	UserProfile userProfile = App.data().getUserProfile();
    	// Collects this table's liked ids ordered by timestamp; the timestamps are discarded.
    	userProfile.GetDistinctFieldArrayFromTypeOrderedByTs(mTableName, "like", idlist, dummy_timestamps);
    	if (idlist.size() > 0) {
    		return GetLocationsFromIdList(idlist, null, iLocationRegion, mapNames, locationInfo);
    	}
    	return false;
	}
	
	public boolean GetSubRegionLocations(LocationRegion iLocationRegion, ArrayList<String> mapNames,
			ArrayList<LocationInfo> locationInfo, int xTiles, int yTiles, boolean findCenter) {
		// Tile sizes are fractional, and each origin and size is truncated to int. Example: xLen
		// 1000 over 3 tiles gives origins x, x+333 and x+666, each 333 wide.
		float iXPerTile = iLocationRegion.xLen/(float)xTiles;
		float iYPerTile = iLocationRegion.yLen/(float)yTiles;
		
		for(int x = 0; x < xTiles; x++) {
			for(int y = 0; y < yTiles; y++){
				LocationRegion iSubRegion = new LocationRegion((int)(iLocationRegion.x+x*iXPerTile), 
																(int)(iLocationRegion.y+y*iYPerTile), 
																(int)iXPerTile, (int)iYPerTile);
				if (findCenter) {
					// The middle tile (index xTiles/2, e.g. 1 of 3 or 2 of 4) is split again into
					// 2 by 2 with findCenter off. Recursion therefore stops after one level, and
					// that area can yield up to four pins.
					if (x == xTiles/2 && y == yTiles/2) {
						GetSubRegionLocations(iSubRegion, mapNames, locationInfo, 2,2,false);
						continue;
					}
				}
				// Each tile adds at most one location.
				GetViewableItem(iSubRegion, mapNames, locationInfo);
			}
		}
		// Also true when locationInfo already held entries before the call.
		if (locationInfo.size() > 0)
			return true;
		return false;
	}
		
	public boolean GetViewableItem(LocationRegion iLocationRegion, ArrayList<String> mapNames,
			ArrayList<LocationInfo> locationInfo) {
		ArrayList<String> dummy_arrayList = new ArrayList<String>();
		ArrayList<String> roomArray = new ArrayList<String>();
		// The region is searched on the first of mapNames; the id list is thrown away. Rooms come
		// back in roomArray.
		GetLocationsFromRegion(iLocationRegion, mapNames, dummy_arrayList, roomArray);
		// Adds only the first room not already listed and returns true once it has tried that
		// room, even if no details were found. Returns false when every room is already listed or
		// none was found.
		if (roomArray.size() > 0) {
			for (int i = 0; i < roomArray.size(); i++) {
				if (!RoomNameInLocList(roomArray.get(i), locationInfo)) {
					LocationInfo tempLoc = new LocationInfo();
					if(GetLocationInfoForRoomName(roomArray.get(i), tempLoc)) {
						locationInfo.add(tempLoc);
					}
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	public boolean GetLocationMapInfo(LocationRegion iLocationRegion, String mapName, MapsData mapsItem ) {
		MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
		ArrayList<String> roomNameArray = new ArrayList<String>();
		boolean ret = mapsTable.GetLocationsFromRegion(iLocationRegion, mapName, roomNameArray);
		if (ret) {
			// A single room is taken directly; otherwise the room nearest the region's center
			// wins.
			if (roomNameArray.size() == 1) {
				ret = mapsTable.GetItemFromRoomname(roomNameArray.get(0), mapsItem);
			}else {
				// pick the room closest to the center of the region
				int centerXOfRegion = iLocationRegion.x + iLocationRegion.xLen/2;
				int centerYOfRegion = iLocationRegion.y + iLocationRegion.yLen/2;
				// Rooms 1000000 or more units away never qualify. If none qualify, or the room
				// list came back empty, minPos stays -1 and the result is false.
				float minDistance = 1000000;
				int minPos = -1;
				for (int i = 0; i < roomNameArray.size(); i++) {
					MapsData tempMapsData = new MapsData();
					mapsTable.GetItemFromRoomname(roomNameArray.get(i), tempMapsData);
					float xDistance = tempMapsData.GetMapX() - centerXOfRegion;
					float yDistance = tempMapsData.GetMapY() - centerYOfRegion;
					float distance = (float)Math.sqrt(xDistance*xDistance + yDistance*yDistance);
					if (distance < minDistance) {
						minDistance = distance;
						minPos = i;
					}
				}
				ret = minPos != -1 && mapsTable.GetItemFromRoomname(roomNameArray.get(minPos), mapsItem);
			}
		}
		return ret;
	}

	public boolean GetLocationInfo(LocationRegion iLocationRegion, String mapName, LocationInfo info) {
		MapsData mapsItem = new MapsData();
		boolean ret = GetLocationMapInfo(iLocationRegion, mapName, mapsItem);
		if (ret) {
			ret = GetLocationInfoForRoomName(mapsItem.GetRoomName(), info);
			if (!ret) {
				// For exhibitors, a room with no matching row still yields a pin built from the
				// maps row, with its flags cleared and an empty link.
				if (mTableName.equals("exhibitors")) {
					info.title = mapsItem.GetTitle();
					info.location = "";
					info.link = "";
					info.table = "maps";
					info.tid = mapsItem.GetId();
					info.scheduled = false;
					info.starred = false;
					info.cme = false;
					info.note = false;
					// -1 marks a missing coordinate; in that case x and y keep their previous
					// values.
					if (mapsItem.GetMapX() != -1 && mapsItem.GetMapY() != -1) {
						info.x = ""+mapsItem.GetMapX();
						info.y = ""+mapsItem.GetMapY();
					}

					ret = true;
				}
			}
		}
		return ret;
	}
	
	public boolean GetMapNameFromLocations(ArrayList<String> locationList, String[] mapNameList){
		MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
		ArrayList<String> mapnames = new ArrayList<String>();
		mapsTable.GetMapNamesForLocations(locationList, mapnames);
		// Succeeds only when the locations fall on exactly one map. The array needs at least one
		// slot and is left untouched on false.
		if(mapnames.size() == 1) {
			mapNameList[0] = mapnames.get(0);
			return true;
		}
		else {
			return false;
		}
	}
	
	protected boolean RoomNameInLocList(String roomName, ArrayList<LocationInfo> locationInfo) {
		for (int i = 0; i < locationInfo.size(); i++) {
			// Matches the room name against each entry's location field.
			if (locationInfo.get(i).location.equals(roomName)) {
				return true;
			}
		}
		return false;
	}

	protected boolean GetLocationsFromIdList(ArrayList<String> whereInList,  ArrayList<String> idList, LocationRegion iLocationRegion,
			ArrayList<String> mapNames, ArrayList<LocationInfo> locationInfo) {
			UserProfile userProfile = App.data().getUserProfile();

			ArrayList<String> idArrayList = new ArrayList<String>();
			ArrayList<String> locationName = new ArrayList<String>();
			ArrayList<String> xLocation = new ArrayList<String>();
			ArrayList<String> yLocation = new ArrayList<String>();
			ArrayList<String> floor = new ArrayList<String>();

			// Passes the instance filter as the filtered list and mapNames as the map filter.
			int returnValue = GetLocationInfoFromRegionWhereIn(iLocationRegion, whereInList, this.whereInList,
					idArrayList, locationName, xLocation, yLocation, mapNames, floor);

			for (int i = 0; i < returnValue; i++) {
				String string_tmpUrn = CreateURNFromIdList(idArrayList.get(i));
				// A returned id entry may list several ids separated by commas, e.g. "4,7" becomes
				// ["4","7"]; the pin is starred or noted if any of them is. The limit -1 keeps
				// empty trailing parts.
				String[] ids = idArrayList.get(i).split(",", -1);
				ArrayList<String> idList2 = new ArrayList<String>(Arrays.asList(ids));
				boolean hasNote = userProfile.ItemExistsAtLeastOne(mTableName, "note", idList2);
				boolean hasStar = userProfile.ItemExistsAtLeastOne(mTableName, "like", idList2);
				LocationInfo info = new LocationInfo(locationName.get(i), "", string_tmpUrn, floor.get(i), xLocation.get(i),
						yLocation.get(i), mTableName, idArrayList.get(i), hasStar, hasNote, false, false);
				locationInfo.add(info);
			}
			if (returnValue > 0)
				return true;
			else
				return false;
	}

	public boolean GetLocationInfoForRoomName(String roomName, LocationInfo info) {
		ArrayList<String> tableListInSearch = new ArrayList<String>();
		ArrayList<String> tableStringInSearch = new ArrayList<String>();
		tableListInSearch.add(locationFieldName);
    	// The room name goes through EPUtility.ConditionSearchTermForQuery before the exact
    	// search, which is capped at MAX_SEARCH_LOCATION_RESULTS ids.
    	tableStringInSearch.add(EPUtility.ConditionSearchTermForQuery(roomName));
		ArrayList<String> idList = new ArrayList<String>();
	    
        EPTable mTable = App.data().getTable(mTableName);
		int locs_found = mTable.GetExactTableSearch(tableListInSearch, tableStringInSearch, idList,  MAX_SEARCH_LOCATION_RESULTS, 0);
		if (locs_found > 0) {
			// One match fills the pin from that row; a failed row read makes the whole call return
			// false.
			if(locs_found == 1) {
	    		if(!mTable.GetTableData(idList.get(0), searchTableData.get(0))) return false;
	    		info.tid = searchTableData.get(0).GetId();
				info.title = searchTableData.get(0).GetTitle();
				info.link =  CreateURNFromIdList(info.tid);
				UserProfile userProfile = App.data().getUserProfile();
				info.note = userProfile.ItemExists(mTableName, "note", searchTableData.get(0).GetId());
				info.starred = userProfile.ItemExists(mTableName, "like", searchTableData.get(0).GetId());
				
				MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
				MapsData mapsItem = new MapsData();
				mapsTable.GetItemFromRoomname(roomName, mapsItem);
				if (mapsItem.GetMapX() != -1 && mapsItem.GetMapY() != -1) {
					info.x = ""+mapsItem.GetMapX();
					info.y = ""+mapsItem.GetMapY();
				}
				// The location comes from the maps row here, but is the passed roomName when
				// several rows match.
				info.location = mapsItem.GetRoomName();
	    	} else {
	    		info.title = locs_found + " " + MultipleLocationsTitleName();
	    		info.location = roomName;
		    	
		    	MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
		    	MapsData mapsItem = new MapsData();
		    	mapsTable.GetItemFromRoomname(roomName, mapsItem);
		    	if (mapsItem.GetMapX() != -1 && mapsItem.GetMapY() != -1) {
		    		info.x = ""+mapsItem.GetMapX();
		    		info.y = ""+mapsItem.GetMapY();
		    	}

	    		// With several matches, the first id stands for the pin and the link covers all
	    		// ids joined by |, e.g. ["4","9","12"] give "4|9|12".
	    		info.tid = idList.get(0);
				
				String joinedIds = "";
				for(int j = 0; j < locs_found; j++) {
					if(j > 0) joinedIds += "|";
					joinedIds += idList.get(j);	    			
				}
				info.link = CreateURNFromIdList(joinedIds);
				UserProfile userProfile = App.data().getUserProfile();
				info.note = userProfile.ItemExistsAtLeastOne(mTableName, "note", idList);
				info.starred = userProfile.ItemExistsAtLeastOne(mTableName, "like", idList);
	    	}
    		// True for any match count above zero.
    		return true;
	    }
		return false;
	}
	
	public boolean UpdatePathInMapInfoList(ArrayList<TableData> mapFilesDataList, int numFiles,
			ArrayList<MapInfo> mapInfoList) {
		MapFilesData mapData;
		String mapPath;
		String revisionNum;
		String fileName;
		for (int i = 0; i < numFiles; ++i) {
			mapData = (MapFilesData)mapFilesDataList.get(i);
			mapPath = mapData.GetMapPath();
			revisionNum = mapData.GetProofVersion();
			
			// Revision "0" when defines().isEvent() is false gives a relative path under
			// event_images/. Any other case builds a server URL ending in ?revision, so each new
			// revision changes the URL. Example: ROOT_DOMAIN R, org O, project P, path hall.png
			// and revision 3 give R followed by doc/clients/O/P/event_images/hall.png?3.
			if (revisionNum.equals("0") && (!App.data().defines().isEvent()))
				fileName = "event_images/" + mapPath;
			else {
				String ROOT_PATH = App.data().getDefine("ROOT_DOMAIN");
				
				// the emulator reaches the host machine's localhost through 10.0.2.2
				if(ROOT_PATH.equals("http://localhost:8888/")) {
					ROOT_PATH = "http://10.0.2.2:8888/"; 
				}
				String CLIENT_DIR = "doc/clients/";
				
				String ORG_NAME = App.data().getDefine("EP_ORG_NAME");
				String PROJECT_NAME = App.data().getDefine("EP_PROJECT_NAME");
				fileName = ROOT_PATH + CLIENT_DIR + ORG_NAME + "/" + PROJECT_NAME + "/event_images/" + mapData.GetMapPath() +
						"?"+revisionNum;
			}
			// Entries are appended to mapInfoList; the method returns true in every case.
			mapInfoList.add(new MapInfo(mapData.GetMapName(), mapData.GetMapId(), fileName, 
					mapData.GetWidth(), mapData.GetHeight(), mapData.GetThumbnail()));
		}
		return true;
	}
}
