/*
 * Builds the HTML for a map index page by filling a template with map and venue thumbnails, and
 * keeps remote map images downloading through the shared image download library. The constructor
 * takes an optional venue id from the URN. ReplaceInPage then reads the data source stored on the
 * web view, collects standalone maps and venues, writes one CSS rule and one clickable container
 * per thumbnail, and substitutes the template placeholders. DownloadAndUpdatePath swaps http paths
 * for cached local files or starts downloads, and the lifecycle and visibility methods register or
 * unregister this handler with the same library.
 */
package com.norbera.common.WebAction;

import android.view.View;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.EPWebView;
import com.norbera.common.LocationDataSource;
import com.norbera.common.MapEPWebActivity;
import com.norbera.common.MapInfo;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.VenueInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Index of all map locations that this event has. May include venues and non-venue maps.
 */
public class MapIndexWebAction extends EPWebActionHandler implements DownloadLibraryItem.DownloadLibraryHandler{
    /**
     * Taken from the web view's user data in ReplaceInPage and null until that first call.
     */
    protected LocationDataSource locationDataSource = null;
    /**
     * Maps drawn as standalone tiles and searched by path in DownloadLibraryUpdate; when one venue
     * is collapsed into the index, this field points at that venue's own maps list.
     */
    protected ArrayList<MapInfo> mapInfoList= new ArrayList<MapInfo>();
    protected ArrayList<VenueInfo> venueInfoList= new ArrayList<VenueInfo>();

    /**
     * Empty means the whole-event index; non-empty limits venues to this id and skips the
     * standalone-map steps.
     */
    private String venueId; // set if this is venue index

    /**
     * The one-element arrays act as out-parameters for the parser; venueId is set only when
     * parsing succeeds and the activity is "venue", and it assumes the parser left at least one
     * entry in data.
     */
    MapIndexWebAction(String name, String urn) {
        super( name);
        venueId = "";

        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> data = new ArrayList<String>();

        if (EPUtility.ParseURNForTypeAndActivity(urn, type, activity, data)) {
            if (activity[0].equals(  "venue")) {
                venueId = data.get(0);
            }
        }
    }

    /**
     * Unregistering here stops download callbacks from reaching a destroyed page.
     */
    @Override
    public void Destroy() {			DownloadLibrary imageLib = App.data().getDownloadLibraryManager().getImageLibrary();
        imageLib.UnRegister( this);
    }

    /**
     * Pause and Resume pair with onWindowVisibilityChanged, so callbacks arrive only while the
     * page is active.
     */
    @Override
    public void Pause() {
        DownloadLibrary imageLib = App.data().getDownloadLibraryManager().getImageLibrary();
        imageLib.UnRegister( this);
    }

    @Override
    public void Resume() {
        DownloadLibrary imageLib = App.data().getDownloadLibraryManager().getImageLibrary();
        imageLib.Register( this);
    }

    /**
     * Returns the filled template, an empty string after redirecting to the only map, or the empty
     * template when fetching it fails.
     */
    public String ReplaceInPage( EPWebView webView, String contents) {
        epWebView = webView;
        locationDataSource = (LocationDataSource)epWebView.GetUserData();

        // An empty result signals that the template could not be fetched and skips all generation.
        String resultContents = locationDataSource.GetTemplateHTML( webView.activity);

        if(resultContents.length() > 0) {
            mapInfoList.clear();

            // without a specific venue, start from all map files and the maps without a venue
            if( venueId.length() <= 0) {
                // Every map file is gathered first, only to test whether the event has exactly one
                // map.
                locationDataSource.GetMapFiles( mapInfoList, null);
                DownloadAndUpdatePath( mapInfoList);

                // if there is exactly one map, go straight to its map view
                if(mapInfoList.size() == 1) {
                    // go to the the only map
                    webView.LoadPage("", "urn:norbera:all:webview:link:ep_map_view.html", "", mapInfoList.get(0).mapname);
                    // The web view is already loading the map page, so no index content is
                    // produced.
                    return "";
                }
                // Cleared so that from here on the list holds only maps without a venue.
                mapInfoList.clear();

                // get all maps without a venue_id
                locationDataSource.GetNonVenueMapInfoByTable( mapInfoList);
                DownloadAndUpdatePath( mapInfoList);
            }
            venueInfoList.clear();

            locationDataSource.GetVenueInfoByTable( venueInfoList, venueId);

            // if there are no non-venue maps and only one venue,
            // list that venue's maps directly under the venue's title
            if(mapInfoList.size() == 0 && venueInfoList.size() == 1) {
                // With no standalone maps and a single venue, the venue's maps are shown as
                // standalone tiles; clearing venueInfoList afterwards keeps that venue from also
                // appearing as a venue tile.
                mapInfoList.clear();
                mapInfoList = venueInfoList.get(0).maps;
                DownloadAndUpdatePath( mapInfoList);
                ((MapEPWebActivity)webView.activity).SetTitle( venueInfoList.get(0).name);
                venueInfoList.clear();
            }

            String mapsCSS = "";
            String mapsHTML = "";
            // mapCounter numbers every thumbnail across standalone tiles and venue previews, so
            // each #mapN_image rule is unique: two standalone maps give map0 and map1, and a
            // following venue with three maps gives map2 to map4.
            int i, mapCounter = 0;
            if(mapInfoList.size() > 0) {
                for( i =0; i < mapInfoList.size(); i++) {
                    mapsCSS = mapsCSS + String.format("#map%d_image{background-image:url('data:image/jpg;base64,%s'),url('circle-loading-animation.gif');}\n" , mapCounter, mapInfoList.get(i).thumbnail);
                    // Here i equals mapCounter, since both start at zero and advance together; the
                    // click passes the map id to setmapimage.
                    mapsHTML = mapsHTML + String.format("<div id=\"map%d\" class=\"map_container\" onClick=\"javascript: setmapimage('%s'); retrieve('false')\"> <div id=\"map%d_image\" class=\"map\"></div> <div class=\"desc\">%s</div> </div>\n", i, mapInfoList.get(i).mapid, i, mapInfoList.get(i).mapname );
                    mapCounter++;
                }
            }

            for( i =0; i < venueInfoList.size(); i++) {
                // o.w. if we have more than one map, add as venue layout
                if(venueInfoList.get(i).maps.size() != 1) {
                    mapsHTML = mapsHTML + "<div class=\"map_container\" ";
                    // Clicking a venue tile passes its venue id to the page script instead of a
                    // map id.
                    mapsHTML = mapsHTML + String.format("onClick=\"javascript: setvenueid('%s'); retrieve('false')\">", venueInfoList.get(i).venueid);
                    mapsHTML = mapsHTML + "<div class=\"map\">\n";
                    {
                        ArrayList<MapInfo> venueMapsTemp = venueInfoList.get(i).maps;
                        int venueMapsTempSize = venueMapsTemp.size();
                        // if there are more than four maps, show three thumbnails and a + count of the rest

                        DownloadAndUpdatePath( venueMapsTemp);
                        int venueMapsIndex = 0;
                        for(int j=0; j < venueMapsTempSize; j++) {
                            // Worked example: with five maps, j 0 to 2 draw thumbnails, and at j 3
                            // a "+2" tile is added and the loop stops; with exactly four maps all
                            // four are drawn.
                            if(j == 3 && venueMapsTempSize > 4) {
                                int diffSize = venueMapsTempSize - 3;
                                mapsHTML = mapsHTML +
                                        "<div class=\"venue_map_container\">" +
                                        "<div class=\"map venue_map\" style=\"border:none; box-shadow:none; align-items:center; justify-content:space-around; display:flex; font-size:18px;\">";
                                mapsHTML = mapsHTML + "+" + diffSize;
                                mapsHTML = mapsHTML + "</div></div>";
                                break;
                            }

                            // Preview thumbnails get no loading-animation layer, unlike standalone
                            // tiles.
                            mapsCSS = mapsCSS + String.format("#map%d_image{background-image:url('data:image/jpg;base64,%s');}\n" , mapCounter, venueMapsTemp.get(venueMapsIndex).thumbnail);
                            // Preview tiles carry no click handler, so a click anywhere on them
                            // goes to the enclosing venue container.
                            mapsHTML = mapsHTML + String.format("<div id=\"map%d\" class=\"venue_map_container\" > <div id=\"map%d_image\" class=\"venue_map map\"></div></div>\n", mapCounter, mapCounter);
                            mapCounter++;
                            venueMapsIndex++;
                        }
                    }
                    // Closes the preview grid, adds the venue name, then closes the container
                    // opened for this venue.
                    mapsHTML = mapsHTML + "</div>\n";
                    mapsHTML = mapsHTML + "<div class=\"desc\">" + venueInfoList.get(i).name + "</div>\n";

                    mapsHTML = mapsHTML + "</div>\n";
                }
                else { // just one map - but has a venue_id, so load map with setmapimage
                    {
                        MapInfo mapTemp = venueInfoList.get(i).maps.get(0);
                        mapsCSS = mapsCSS + String.format("#map%d_image{background-image:url('data:image/jpg;base64,%s'),url('circle-loading-animation.gif');}\n" , mapCounter, mapTemp.thumbnail);
                        // The label is the venue name rather than the map name, while the click
                        // still opens the map directly.
                        mapsHTML = mapsHTML + String.format("<div id=\"map%d\" class=\"map_container\" onClick=\"javascript: setmapimage('%s'); retrieve('false')\"> <div id=\"map%d_image\" class=\"map\"></div> <div class=\"desc\">%s</div> </div>\n", mapCounter, mapTemp.mapid, mapCounter, venueInfoList.get(i).name );
                        mapCounter++;
                    }
                }
            }

            // The two generated blocks are inserted with separate replace calls before the shared
            // placeholder pass.
            String page = StringUtils.replace(resultContents, "##MAP_INDEX_CSS##", mapsCSS);
            page = StringUtils.replace(page, "##MAP_INDEX_BODY##", mapsHTML);

            List<String> findList = new ArrayList<String>();
            List<String> replaceList = new ArrayList<String>();

            String rootDomain = App.data().getDefine("ROOT_DOMAIN");
            if (rootDomain.equals("http://localhost:8888/"))
                rootDomain = "http://10.0.2.2:8888/";

            // In venue mode with a single venue the list was already cleared, so the title comes
            // from SetTitle instead and ##TITLE## is left in the page.
            if ( (venueId.length() > 0) && (venueInfoList.size() > 0) ) {
                findList.add("##TITLE##");
                replaceList.add(venueInfoList.get(0).name);
            }

            findList.add("##EP_USERPROFILE_POWERED_BY##");
            replaceList.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));

            findList.add("##JQUERY_PATH##");
            replaceList.add("file:///android_asset/jquery/");
            findList.add("##IMAGES_PATH##");
            replaceList.add("file:///android_asset/images/");
            findList.add("##WWW_PATH##");
            replaceList.add( "file:///android_asset/html/");
            findList.add("##ROOT_DOMAIN##");
            replaceList.add( rootDomain );
            findList.add("##TRANSFORM_CSS##");
            replaceList.add( "transform: translate3d(0,0,0);-webkit-transform: translate3d(0,0,0);");
            // replaceEach matches by index, so each find entry was added together with its
            // replacement to keep both lists aligned.
            String[] findStringArray = findList.toArray(new String[0]);
            String[] replaceStringArray = replaceList.toArray(new String[0]);
            resultContents = StringUtils.replaceEach(page, findStringArray, replaceStringArray);
        }
        else {
            // On failure the empty template string is returned unchanged.
            LogUtil.e("EPWebActivity", "Fetching map index template failed");
        }

        return resultContents;
    }

    /**
     * Only records the web view; no submitted data is handled.
     */
    public boolean ActionSubmitDict( JSONObject json, EPWebView webView) {
        epWebView = webView;
        return false;
    }

    public void onWindowVisibilityChanged(int visibility) {
        DownloadLibrary imageLib = App.data().getDownloadLibraryManager().getImageLibrary();
        if (visibility == View.VISIBLE)
            imageLib.Register( this);
		else
		{
			imageLib.UnRegister( this);
		}
    }

    /**
     * Works on a fresh local list, so resolved paths are not written back into mapInfoList.
     */
    protected void ReloadImage( String mapName) {
        LocationDataSource locDS = (LocationDataSource)epWebView.GetUserData();
        ArrayList<MapInfo> mapInfoList = new ArrayList<MapInfo>();
        locDS.GetMapFiles( mapInfoList, null);
        DownloadAndUpdatePath( mapInfoList);
    }

    /**
     * Rewrites in place the path of each cached http map to its local file, which also changes the
     * caller's MapInfo objects; uncached ones register this handler for callbacks and either
     * restart the existing item or add a new one.
     */
    protected void DownloadAndUpdatePath(  ArrayList<MapInfo> mapInfoList) {
        for( int i =0; i < mapInfoList.size(); i++) {
            if( mapInfoList.get(i).path.startsWith( "http")) {
                DownloadLibrary imageLib = App.data().getDownloadLibraryManager().getImageLibrary();
                DownloadLibraryItem item = imageLib.GetItem(mapInfoList.get(i).path);
                if (item != null && item.GetLocal())// file
                {
                    mapInfoList.get(i).path = item.GetFilePath();
                } else// web
                {
                    imageLib.Register(this);
                    if (item != null)
                        item.Download();
                    else
                        imageLib.AddItem( mapInfoList.get(i).path);
                }
            }
        }
    }


    //====================================================================
    //region DownloadLibraryHandler implementation
    //====================================================================
    public void DownloadLibraryUpdate( String id) {
        // Compares the id with each map's path and reloads on the first match; paths already
        // rewritten to local files no longer match a remote id.
        for( int i =0; i < mapInfoList.size(); i++) {
            if(mapInfoList.get(i).path.equals( id)) {
                ReloadImage( mapInfoList.get(i).mapname);
                break;
            }
        }
    }

    /**
     * These download errors are ignored, and the map keeps its remote path.
     */
    public void DownloadLibraryFileNotFoundError( String id){}
    public void DownloadLibraryPermissionError( String id){}
    public void DownloadLibraryAuthenticationError( String id){}
    /**
     * Progress is only logged; the page is not updated.
     */
    public void DownloadLibraryUpdatePercent( String id, int percent) {
        LogUtil.i("temp", "log: "+percent);
    }
    public void DownloadLibraryUpdateFailed(String id, boolean fromStorage) {}
    //====================================================================
    //endregion DownloadLibraryHandler implementation
    //====================================================================
}
