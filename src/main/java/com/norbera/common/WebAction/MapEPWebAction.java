/*
 * Builds the native map page from the ep_map_view.html template and answers the map actions that
 * page sends back. ReplaceInPage works out from the stored URL which map to show and which start
 * action to run, then fills the template placeholders. Page requests come in through
 * ActionSubmitDict, which records the urn and request on the UI thread and runs mRunInUI. mRunInUI
 * passes each map action to EPViewRedraw, which asks the LocationDataSource for pins and pushes
 * them to the page as JSON through SendData. A finished download reloads the map when its file
 * belongs to the map on screen.
 */
package com.norbera.common.WebAction;

import com.norbera.common.App;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.EPWebView;
import com.norbera.common.LocationDataSource;
import com.norbera.common.LocationInfo;
import com.norbera.common.LocationRegion;
import com.norbera.common.MapEPWebActivity;
import com.norbera.common.MapInfo;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ReplaceInPage fills map_name and mapInfoList, which DownloadLibraryUpdate later compares
 * against, so a download callback only matches after the page has been built once.
 */
public class MapEPWebAction extends MapIndexWebAction implements DownloadLibraryItem.DownloadLibraryHandler {

	private static final String	TAG					= "MapEPWebAction";

	protected LocationDataSource locationDataSource = null;
	protected String urn = null;
	protected String map_id = "";
	/**
	 * Kept as a one-element array so GetMapNameFromLocations can write the resolved map name back
	 * into it.
	 */
	protected String[] 	map_name = new String[1];
	/**
	 * Shared by every redraw and cleared at the start of each, so it only ever holds the latest
	 * query's results.
	 */
	private ArrayList<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();

	/**
	 * Holds the last resize request, which EPViewReload replays; ReplaceInPage resets it to null
	 * on each rebuild.
	 */
	protected JSONObject jsonObj = null;
	/**
	 * Written together with urn on the UI thread just before mRunInUI reads both.
	 */
	protected JSONObject threadJsonObj = null;
	/**
	 * Together with bDidToastZoomIn, keeps a toast from repeating on every resize until the result
	 * count leaves that state.
	 */
	protected boolean bDidToastNoItems;
	protected boolean bDidToastZoomIn;
	private String url;

	MapEPWebAction ( String tag_name, String url_in )
	{
		super(tag_name, url_in);
		// Kept so the URN can be parsed for the map type here and reused when mRunInUI reloads the
		// map view.
		url = url_in;
	}

	@Override
	public String ReplaceInPage ( EPWebView epWebView, String html_in )
	{

		jsonObj = null;

		String html = ReadHtml(epWebView.activity, "ep_map_view.html");
		locationDataSource = (LocationDataSource)epWebView.GetUserData();
		this.epWebView = epWebView;

		// Defaults to the view's opt value, which the fallback branch below also looks up as a map
		// id.
		map_name[0] = epWebView.opt;

		String init_action = "";
		String init_urn = "";
		String pinloc = "";
		String indexIcon = "";

		if ( error == "showIndex" )
		{
			ArrayList<MapInfo> maps = new ArrayList<MapInfo>();
			// The index icon is only offered when more than one map file exists to go back to.
			locationDataSource.GetMapFiles( maps, null );
			if ( maps.size() > 1 )
			{
				indexIcon = "<div id='mapIndex' onClick='BackToIndex()'></div>";

			}
		}
        String[] target = new String[1];
        String[] urntype = new String[1];
        ArrayList<String> params = new ArrayList<String>();

		if ( EPUtility.ParseURNForTypeAndActivity ( url, target, urntype, params ) )
		{
			if ( urntype[0].equals("map") || urntype[0].equals("mapid") )
			{
				// For map and mapid URNs, the first parameter is the map id; only mapid also sets
				// the activity title.
				FetchMapNameFromId ( params.get ( 0 ) );
				if ( urntype[0].equals("mapid") )
					((MapEPWebActivity)this.epWebView.activity).SetTitle(map_name[0]);

				init_action = "resize";
				init_urn = "urn:norbera:all:webview:action:map_resize";
				pinloc = "";
			}
			else if ( urntype[0].contains("location") )
			{ // pins listed
				// Here the parameters are location names, and the data source resolves which map
				// holds them; for example A and B give pinloc "A|B", which the pindrop branch of
				// EPViewRedraw splits again.
				if ( locationDataSource.GetMapNameFromLocations( params, map_name) )
				{
					init_action = "pindrop";
					init_urn = "urn:norbera:all:webview:action:map_pindrop";
					indexIcon = "";
					for (int i = 0; i < params.size(); ++i) {
						pinloc += (i>0 ? "|" : "") + params.get(i);
					}
				}
				else
				{
					// If the map can't be resolved, init_action stays empty and the page starts
					// without an action.
					epWebView.DisplayToast(EPLocal.getString(246));
				}
			}
			else if ( urntype[0].length() > 0 )
			{
				FetchMapNameFromId ( map_name[0] );
				init_action = "resize";
				init_urn = "urn:norbera:all:webview:action:map_resize";
				pinloc = "";
			}
		}

		// An empty map name yields an empty page.
		if ( map_name[0].length() == 0 )
		{
			return "";	// nothing to display since no map was found
		}

		mapInfoList.clear();
		boolean valid = locationDataSource.GetMapFiles( mapInfoList, map_name[0] );
		// The name must match exactly one map file, whose path becomes MAP_SOURCE.
		if ( !valid || mapInfoList.size() != 1 ) // ONLY FULL MAPS
		{
			return "";
		}
		DownloadAndUpdatePath( mapInfoList );

		// replace vars in page
		List<String> replaceUs = new ArrayList<String>();
		List<String> replaceWith = new ArrayList<String>();

		String root_domain = App.data().getDefine("ROOT_DOMAIN");
    	if ( root_domain.equals("http://localhost:8888/") )
    		root_domain = "http://10.0.2.2:8888/";

		replaceUs.add("##TITLE##");
		replaceWith.add(map_name[0]);
		replaceUs.add("##EP_USERPROFILE_POWERED_BY##");
		replaceWith.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));
		replaceUs.add("##JQUERY_PATH##");
		replaceWith.add("file:///android_asset/jquery/");
		replaceUs.add("##IMAGES_PATH##");
		replaceWith.add("file:///android_asset/images/");
		replaceUs.add("##WWW_PATH##");
		replaceWith.add("file:///android_asset/html/");
		replaceUs.add("##ROOT_DOMAIN##");
		replaceWith.add(root_domain);

		replaceUs.add("##MAP_SOURCE##");
		replaceWith.add(mapInfoList.get(0).path);
		replaceUs.add("##INIT_ACTION##");
		replaceWith.add(init_action);
		replaceUs.add("##INIT_URN##");
		replaceWith.add(init_urn);
		replaceUs.add("##INDEX_ICON##");
		replaceWith.add(indexIcon);

		replaceUs.add("##SHOULDSTARTLOAD##");
		replaceWith.add("false");

		replaceUs.add("##PIN_LOC##");
		replaceWith.add(pinloc);

		replaceUs.add("##TRANSFORM_CSS##");
		replaceWith.add("-webkit-transform: translate(0,0,0);transform: translate(0,0,0);- android:hardwareAccelerated='true';");

		replaceUs.add("##IS_NATIVE##");
		replaceWith.add("true");
		// replaceEach makes one pass, so a replacement value that contains a ## token is not
		// replaced again.
		return StringUtils.replaceEach(html, replaceUs.toArray(new String[0]), replaceWith.toArray(new String[0]));
	}

	protected void FetchMapNameFromId( String mapId )
	{
		// If the id has no known name, the id itself becomes the name and map_id is cleared; for
		// example an unknown "42" gives map_name "42" and map_id "".
		map_id = mapId;
		map_name[0] = locationDataSource.GetMapNameFromId(map_id);
		if ( map_name[0].length() == 0)
		{
			map_name[0] = mapId;
			map_id = "";
		}
	}

	@Override
	public boolean ActionSubmitDict ( final JSONObject thread_json, EPWebView epWebView )
	{
		this.epWebView = epWebView;
		String thread_urn = null;
		try
		{
			// If the request has no urn, thread_urn stays null and mRunInUI ignores the call.
			thread_urn = thread_json.getString("urn");
		}
		catch (JSONException e) { e.printStackTrace(); }
		// Each call hands its own urn and request to mRunInUI on the UI thread.
		final String call_urn = thread_urn;
		// Both fields are written inside the UI runnable, on the same thread that reads them in
		// mRunInUI.
		epWebView.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				urn = call_urn;
				threadJsonObj = thread_json;
				mRunInUI.run();
			}
		});

		return false;
	}

	/**
	 * Each matched urn is handled and returns; any other urn is ignored.
	 */
	final Runnable mRunInUI = new Runnable() {
	    @Override
	    public void run() {
    		if ( urn != null )
    		{
    			if ( urn.equals("urn:norbera:all:webview:link:ep_map_view.html") )
    			{ // system jumping into map
        			String map_name = null;
        			try {
        				// The map_image value is passed as the opt of the reloaded view, which
        				// ReplaceInPage then uses as the map name.
        				map_name = threadJsonObj.getString("map_image");
        			} catch (JSONException e) {
        				LogUtil.e("EPWebActionHandler", "JSONException: " + e.getLocalizedMessage());
        			}

        			epWebView.LoadURN(url, "showIndex", map_name);
        			return;
        		}
        		if ( urn.equals("urn:norbera:all:webview:action:map_click") )
        		{
        			if ( threadJsonObj != null )
        				EPViewRedraw ( "click", threadJsonObj, epWebView );
        			return;
        		}
        		if ( urn.equals("urn:norbera:all:webview:action:map_resize") )
        		{
        			if ( threadJsonObj != null )
        				EPViewRedraw ( "resize", threadJsonObj, epWebView );
        			return;
        		}
        		if ( urn.equals("urn:norbera:all:webview:action:map_pindrop") )
        		{
        			if ( threadJsonObj != null )
        				EPViewRedraw ( "pindrop", threadJsonObj, epWebView );
        			return;
        		}
    		}
    	}
	};

	@Override
	public void EPViewReload()
	{
		// Before the first resize nothing has been stored, so a reload does nothing.
		if ( jsonObj != null )
		{
			EPViewRedraw("resize", jsonObj, epWebView );
		}
	}

	public void EPViewRedraw( String type, JSONObject json_obj, EPWebView epWebView)
	{
		String mapName = null;
		// Uses the data source of the view passed in, not the field set by ReplaceInPage.
		LocationDataSource lds = (LocationDataSource) epWebView.userData;
		try {
			mapName = json_obj.getString("mapName");
		} catch (JSONException e) { e.printStackTrace(); }
		// The overlay is launched only for a map that has locations, and SettingsHelper limits it
		// to the first time.
		int count = lds.GetNumLocationsFromMapName(mapName);
		if(count > 0){
			SettingsHelper.launchUrnFirstTimeOnly(epWebView.activity, "MapEPWebActionInformationalOverlay", "urn:norbera:all:overlay:transparent:image=ol_map");
		}
		ArrayList<String> mapNames = new ArrayList<String>();
		int region_minX = 0;
		int region_minY = 0;
		int region_xLen = 0;
		int region_yLen = 0;
		locationInfoList.clear();
		if ( type.equals("resize") )
		{
			try {
				region_minX = json_obj.getJSONObject("region").getInt("minX");
				region_minY= json_obj.getJSONObject("region").getInt("minY");
				region_xLen= json_obj.getJSONObject("region").getInt("xLen");
				region_yLen= json_obj.getJSONObject("region").getInt("yLen");
				// out-of-range values fall back to the default zoom
				if ( region_minX < -100000 )
					region_minX = 0;

				if ( region_minY < -100000 )
					region_minY = 0;

				// A zero width or height becomes a 5000 by 5000 region; for example xLen 0 with
				// yLen 800 gives 5000 by 5000.
				if ( region_xLen == 0 || region_yLen == 0 )
				{
					region_xLen = 5000;
					region_yLen = 5000;
				}
				mapNames.add(mapName);
			} catch (JSONException e) {  e.printStackTrace(); }

			LocationRegion region = new LocationRegion(region_minX, region_minY, region_xLen, region_yLen);
			lds.GetViewablePins( region, mapNames, locationInfoList);
			jsonObj = json_obj;

			// The empty toast shows once and is re-armed only after a resize finds at least one
			// pin.
			int listsize = locationInfoList.size();
			if ( listsize == 0 )
			{
				if ( !bDidToastNoItems && lds.ShouldShowEmptyToast())
				{
					this.epWebView.DisplayToast( EPLocal.getString(235) );
					bDidToastNoItems = true;
				}
			}
			else
				bDidToastNoItems = false;

			// Above 30 pins the zoom hint shows once; it is re-armed when a resize returns 30 or
			// fewer.
			if ( listsize > 30 )
			{
				if ( bDidToastZoomIn == false )
				{
					this.epWebView.DisplayToast("Zoom in to see more results");
					bDidToastZoomIn = true;
				}
			}
			else
				bDidToastZoomIn = false;
		}
		else if ( type.equals("click") )
		{ // Get the item associated with this location
			try {
				// A click sends a small region around the tap, and GetLocationInfo returns at most
				// one item for it; if none matches, the page receives an empty result.
				region_minX = json_obj.getJSONObject("region").getInt("minX");
				region_minY= json_obj.getJSONObject("region").getInt("minY");
				region_xLen= json_obj.getJSONObject("region").getInt("xLen");
				region_yLen= json_obj.getJSONObject("region").getInt("yLen");
				mapName = json_obj.getString("mapName");
				mapNames.add(json_obj.getString("mapName"));
			} catch (JSONException e) { e.printStackTrace(); }

			LocationRegion region = new LocationRegion(region_minX, region_minY, region_xLen, region_yLen);
			LocationInfo li = new LocationInfo();
			if ( lds.GetLocationInfo(region, mapName, li) )
				locationInfoList.add(li);
		}
		else if ( type.equals("pindrop") )
		{ // the page sent back pin names, find their locations
			try {
				// Pins whose name lookup fails, or that lack an x or y coordinate, are dropped, so
				// the page only gets placeable pins.
				String[] pinnames = json_obj.getString("pinLoc").split("\\|");
				for ( int i = 0; i < pinnames.length; i++ )
				{
					LocationInfo li = new LocationInfo();
					if ( lds.GetLocationInfoForRoomName(pinnames[i], li) )
					{
						if ( (li.x != null && li.x.length() > 0) && (li.y != null && li.y.length() > 0) )
							locationInfoList.add(li);
					}
				}
			} catch (JSONException e) { e.printStackTrace(); }
		}

		// send the results to the page
		String[] json = new String[1];
		// The reply is sent even when the list is empty, for example as {"click": {}}.
		ParseListIntoJSON( type, locationInfoList, json );
		epWebView.loadUrl("javascript: SendData('" + json[0] + "')");
	}

	private boolean ParseListIntoJSON( String type, ArrayList<LocationInfo> listinfolist, String[] json )
	{
		// Produces one object keyed by type, holding items keyed by their index, e.g. {"resize":
		// {"0":{...},"1":{...}}}; the flags are sent as the strings "true" or "false".
		json[0] = "{\"" + type + "\": {";
		for ( int i = 0; i < listinfolist.size(); i++ )
		{
			String starred = "false";
			String noted = "false";
			String scheduled = "false";
			String cme = "false";

			if ( listinfolist.get(i).starred )
				starred = "true";
			if ( listinfolist.get(i).note )
				noted = "true";
			if ( listinfolist.get(i).scheduled )
				scheduled = "true";
			if ( listinfolist.get(i).cme )
				cme = "true";

			if ( i != 0 )
			{
				json[0] += ",";
			}
			json[0] += "\"" + i + "\":{";
			json[0] += "\"title\":" + JSONObject.quote(listinfolist.get(i).title) + ",";
			json[0] += "\"subtitle\":" + JSONObject.quote(listinfolist.get(i).subtitle) + ",";
			json[0] += "\"link\":" + JSONObject.quote(listinfolist.get(i).link) + ",";
			json[0] += "\"location\":" + JSONObject.quote(listinfolist.get(i).location) + ",";
			json[0] += "\"x\":" + JSONObject.quote(listinfolist.get(i).x) + ",";
			json[0] += "\"y\":" + JSONObject.quote(listinfolist.get(i).y) + ",";
			json[0] += "\"id\":" + JSONObject.quote(listinfolist.get(i).tid) + ",";
			json[0] += "\"starred\":\"" + starred + "\",";
			json[0] += "\"noted\":\"" + noted + "\",";
			json[0] += "\"scheduled\":\"" + scheduled + "\",";
			json[0] += "\"cme\":\"" + cme + "\"}";
		}
		json[0] += "}}";

		// escape for use inside a single-quoted javascript string
		json[0] = json[0].replace("\\", "\\\\");
		// This runs after backslashes are doubled, so the backslash added here stays single; in
		// the other order each escaped apostrophe would gain an extra backslash and end the
		// JavaScript string early.
		json[0] = json[0].replace("'", "\\'");
		json[0] = json[0].replace("\n", " ");

		// The result is delivered through json[0]; the return value is always false and is not
		// read here.
		return false;
	}

	@Override
	protected void ReloadImage( String map_name )
	{
		LocationDataSource lds = (LocationDataSource)epWebView.GetUserData();
		ArrayList<MapInfo> maps = new ArrayList<MapInfo>();
		// Re-fetches every map file, not only the one named, and the page reloads only if that
		// name is among them.
		lds.GetMapFiles( maps, null );

		DownloadAndUpdatePath( maps );

		for ( int i = 0; i < maps.size(); i++ )
			if ( maps.get(i).mapname.equals(map_name) )
			{
				epWebView.LoadPage("", "urn:norbera:all:webview:link:ep_map_view.html", "", map_name);
				break;
			}
	}

	@Override
	public void DownloadLibraryUpdate( String URL ) // Download complete
	{
		// Only the first entry whose path equals the downloaded URL is checked, and it reloads
		// only if it is the map now shown.
		for ( int i = 0; i < mapInfoList.size(); i++ )
			if ( mapInfoList.get(i).path.equals(URL) )
			{
				if ( mapInfoList.get(i).mapname.equals(map_name[0]) )
					ReloadImage( mapInfoList.get(i).mapname );
				break;
			}
	}

}
