/*
 * Shows an expandable list of events taken from a remote projects XML, grouped into ongoing,
 * upcoming and past sections. BeforeActivityCreated builds a confid filter list from the launching
 * URN or from downloaded event folders, parses any project data already held, then requests a
 * fresh copy when online behind a progress dialog. ParseProjectData filters each project by state
 * and by that list or the organisation, drops the primary event, sorts each section by start date,
 * and fills three index lists. The list callbacks turn group and child positions into project
 * indices through those lists. They rely on the section fields that
 * NumDefinesExpListViewGroupItems assigns.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesEventView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Journal.ExpListAdapter;
import com.norbera.common.Manifest.BaseManifest;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.XmlData.ProjectsData;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EventSelectionActivity extends NorbeRaDefinesActivity implements DefinesExpListView.DefinesExpListViewHandler,
		ProjectsData.ProjectsDataHandler, DefinesEventView.DefinesEventViewHandler, DownloadLibraryItem.DownloadLibraryHandler {
	/**
	 * Used as the log tag in IsCurrent.
	 */
	private static final String TAG = "EventSelectionActivity";

	/**
	 * Only affects the header when downloadable apps are enabled; the "nosearch" URN form sets it
	 * false.
	 */
	private boolean					showSearch		= true;
	private String					title			= "";
	private String					url				= "";
	private	ProjectsData			projectsData 	= null;
	/**
	 * Filled from App.data in BeforeActivityCreated; projects with this confid are left out of
	 * every section by ParseProjectData.
	 */
	private String					primaryConfid 	= "";
	private ProgressDialog 			progressBar 	= null;
	/**
	 * These lists hold indices into the ProjectsXml project items, not confid strings; each index
	 * goes into at most one of them.
	 */
	private ArrayList<Integer> 		onGoingConfid	= new ArrayList<Integer>();
	private ArrayList<Integer>		upComingConfid	= new ArrayList<Integer>();
	private ArrayList<Integer> 		pastConfid		= new ArrayList<Integer>();
	private int						bgColor 		= 0xffeeeeee;

	/**
	 * Group positions are assigned in NumDefinesExpListViewGroupItems; with no ongoing events
	 * ONGOING becomes 100, which two sections never reach, so upcoming and past move up to 0 and
	 * 1.
	 */
	private int						ONGOING;
	private int						UPCOMING;
	private int						PAST;
	private int						sections;

	// ExpList
	private DefinesExpListView expListView = null;
	private ExpListAdapter expListViewAdapter = null;

	/**
	 * When non-empty, only projects whose confid appears here are listed; when empty, the
	 * organisation filter applies instead.
	 */
	private	ArrayList<String>			confidList = new ArrayList<String>();
	/**
	 * Used only by getDate for sorting, so it must match the start-date strings in the projects
	 * XML.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");


	/**
	 * Builds the spinner dialog only on first use and reuses it on later runs.
	 */
	final Runnable mRunProgInUI = new Runnable() {
		@Override
		public void run() {
			if (progressBar==null) {
				progressBar = new ProgressDialog(EventSelectionActivity.this);
				progressBar.setTitle(EPLocal.getString(184));
				progressBar.setCancelable(true);
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			progressBar.show();
		}
	};

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			if (title == null) title = "Events";
			url = extras.getString("url");
			// ParseURN is tried first with an empty qualifier, then with "nosearch"; either match
			// fills confidList and sets showSearch.
			if (url != null && !url.equals("") && url.startsWith("urn:norbera:")) {
				if (EPUtility.ParseURN(url, "event", "", confidList)) {
					showSearch = true;
				} else if (EPUtility.ParseURN(url, "event", "nosearch", confidList)) {
					showSearch = false;
				}
				// A single empty id means the URN named no event, so the list is emptied and the
				// organisation filter takes over.
				if (confidList.size() == 1 && confidList.get(0).equals("")) {
					confidList.clear();
				}
			} else {
				// Without an event URN, the filter becomes the names of downloaded event folders.
				if (App.data().defines().EP_ENABLE_DOWNLOADABLE_APP) {
			        // Collect the downloaded event directories that contain a manifest
					String dirPath = FilesUtil.getDir();
					File folder = new File(dirPath);
					File[] listOfFiles = folder.listFiles();
					for (File listFile : listOfFiles) {
						String path = listFile.getAbsolutePath() + "/manifest.xml";
						File filemf = new File(path);
						// A folder counts only if it is a directory and holds a manifest.xml.
						if(listFile.isDirectory() && filemf.exists())
							confidList.add(listFile.getName());
					}
				}
			}
		}
		primaryConfid = App.data().getPrimaryConfid();
		String projectsURL =  App.data().defines().getDomain() +
			"doc/clients/projects.xml";
		projectsData = new ProjectsData(this);
		// Parses whatever data ProjectsData already holds, so the list can fill before the request
		// returns; a null XML just leaves the three lists empty.
		ParseProjectData();
		runOnUiThread(mRunProgInUI);
		if (ConnectivityUtil.isOnline()) {
			// The result arrives through ProjectsDataUpdate or ProjectsDataUpdateFailed, which
			// both dismiss progressBar.
			projectsData.Request(projectsURL);
			// The spinner from mRunProgInUI is dismissed before the titled loading dialog replaces
			// it in progressBar, so only one dialog stays open.
			if(progressBar!=null){
				progressBar.dismiss();
			}
			String loadingText = EPLocal.getString(182) + " ...";
			progressBar = ProgressDialog.show(this, EPLocal.getString(181), loadingText);
			progressBar.setCancelable(true);
		} else {
			progressBar.dismiss();
			Toast.makeText(this, EPLocal.getString(183), Toast.LENGTH_LONG).show();
		}

		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView root) {
       	expListView = new DefinesExpListView();
       	expListView.SetBackgroundColor(bgColor);
		
		expListView.SetHandler(this);
		expListView.HideDividers();
		
    	DefinesLinearView masterView = new DefinesLinearView(false);
    	masterView.SetWidthWrap(false);

        // The right button gets the "search" tag that onClick checks only when downloadable apps
        // are on and showSearch is true; otherwise it gets empty strings.
        mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
       	if (App.data().defines().EP_ENABLE_DOWNLOADABLE_APP) {
       		if (showSearch)
       			mDefinesTitleButtonHeaderView.SetButtonImg("search", "menuab_search_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
       		else
       			mDefinesTitleButtonHeaderView.SetButtonImg("", "", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
       	} else {
       		mDefinesTitleButtonHeaderView.SetButtonImg("", "", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
       	}
       	
       	mDefinesTitleButtonHeaderView.SetTitle(title);
       	
    	masterView.AddDefinesView(mDefinesTitleButtonHeaderView);
       	masterView.AddDefinesView(expListView);

       	return masterView;
	}
	
    @Override
    public ExpListAdapter GetExpListViewAdapter() {
    	// Created lazily and shared by every refresh callback in this class.
    	if (expListViewAdapter == null) {
            expListViewAdapter = new ExpListAdapter(this);
          }
        return expListViewAdapter;
    }
	
	@Override
	public View DefinesExpListViewGroupItemView(View convertView, int group_position,
			boolean isExpanded) {
		if (convertView == null)
			convertView = NorbeRaViewFactory.CreateGroupView(this);
		
		String label = "";
		// A position matching no section field gets an empty label.
		if (group_position == ONGOING) {
			label = EPLocal.getString(185);
		} else if (group_position == UPCOMING) {
			label = EPLocal.getString(179);
		} else if (group_position == PAST) {
			label = EPLocal.getString(180);
		}
		return NorbeRaViewFactory.FillGroupView(this, convertView, label);
	}
	
	@Override
	public View DefinesExpListViewItemView(View convertView, int group_position,
			int child_position, boolean isLastChild) {

		ProjectsXml xml = null;
		
		// Stays 0 if the group position matches no section.
		int index = 0;
		if (group_position == ONGOING) {
			index = onGoingConfid.get(child_position);
		} else if (group_position == UPCOMING) {
			index = upComingConfid.get(child_position);
		} else if (group_position == PAST) {
			index = pastConfid.get(child_position);
		}

		// Build a fresh event view, which brings in the default tags
		DefinesEventView eventView = new DefinesEventView(this, EPUtility.useHighDensity());
		// A new event view is built on every call, so convertView is not reused for items.
		eventView.setStoreImages(true);
		eventView.setRegisterHandler(false);
        
		View view = eventView.BuildView(this);
		
		xml = projectsData.GetProjectsXml();
		String appname	= xml.GetProjectAppName(index);
		String startDate = xml.GetProjectStart(index);
		String endDate = xml.GetProjectStop(index);
		String date = startDate + " - " + endDate;
		String status = "";
		String statusColor = "#1D2321";
		String fontColor = "#FFFFFF";
		// Shadows the field of the same name; it compares against the saved main setting "confid",
		// not App.data's primary confid.
		boolean primaryConfid = SettingsHelper.getMainSettingString("confid").equals(xml.GetProjectConfid(index));

		// Three cases: manifest present and primary gets a green status; manifest present
		// otherwise keeps the default dark status; no manifest gets white status with black text.
		BaseManifest manifest = new BaseManifest(xml.GetProjectConfid(index));
		if (manifest != null && manifest.manifestExists()) {
			if (primaryConfid) {
				status = EPLocal.getString(190);
				eventView.SetBackgroundColor(0xffffffff);
				statusColor = "#11CC11";
				fontColor = "#FFFFFF";
			} else {
				status = EPLocal.getString(177);
				eventView.SetBackgroundColor(0xffffffff);
			}
		} else {
			eventView.SetBackgroundColor(0xffffffff);
			status = EPLocal.getString(191);
			statusColor = "#FFFFFF";
			fontColor = "#000000";
		}
		
		String path = App.data().defines().getDomain() + "doc/clients/"; 
		path = path + xml.GetProjectPath(index);

		String imagePath = "event_static_images/icon.png";
		
		if (EPUtility.useHighDensity()) {
			imagePath = "event_static_images/icon@2x.png";
		}
		imagePath = path + "/" + imagePath;
		
		eventView.setStoreImages(true);
		eventView.SetIconImage(imagePath);
		eventView.SetParameters(appname, date, status, statusColor, fontColor, true);

		view = eventView.BuildViewFromTags(this, view);
	
		return view;

	}

	@Override
	public void DefinesExpListViewOnItemClick(View view, int group_position,
			int child_position) {
		// If the group matches no section, confid stays empty and the URN ends in "id:".
		ProjectsXml xml = projectsData.GetProjectsXml();
		String urn = "";
		String confid = "";
		if (group_position == ONGOING)
			confid = xml.GetProjectConfid(onGoingConfid.get(child_position));
		else if (group_position == UPCOMING)
			confid = xml.GetProjectConfid(upComingConfid.get(child_position));
		else if (group_position == PAST)
			confid = xml.GetProjectConfid(pastConfid.get(child_position));
		urn = "urn:norbera:all:event:id:" + confid;
		// The URN is stored in mUrn before launch.
		mUrn = urn;
		NorbeRaLaunchFactory.LaunchURN(this, urn);
	}

	@Override
	public void DefinesExpListViewOnItemLongClick(View view, int group_position,
			int child_position) {
	}

	@Override
	public int NumDefinesExpListViewGroupItems() {
		// Recomputed on every call; zero ongoing events gives 2 sections at positions 0 and 1,
		// otherwise 3 sections at 0, 1 and 2.
		if (onGoingConfid.size()==0){
			ONGOING = 100;
			UPCOMING = 0;
			PAST = 1;
			sections = 2;
		} else {
			ONGOING = 0;
			UPCOMING = 1;
			PAST = 2;
			sections = 3;
		}
		return sections;
	}

	@Override
	public int NumDefinesExpListViewItems(int group_position) {
		// Unknown group positions report zero children.
		int num = 0;
		if (group_position == ONGOING) {
			num = onGoingConfid.size();
		} else if (group_position == UPCOMING) {
			num = upComingConfid.size();
		} else if (group_position == PAST) {
			num = pastConfid.size();
		}
		return num;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the Register call in onResume so image updates reach this screen only while
		// it is visible.
		App.data().getDownloadLibraryManager().getImageLibrary().UnRegister(this);
	}

	@Override
	protected void onDestroy() {
		// The loading dialog outlasts a pause, so ProjectsDataUpdate or ProjectsDataUpdateFailed
		// can still dismiss it; it goes with the screen.
		if (progressBar != null) {
			progressBar.dismiss();
			progressBar = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Expands all groups and refreshes rows after returning to the screen, since data or
		// downloads may have changed meanwhile.
		App.data().getDownloadLibraryManager().getImageLibrary().Register(this);
		if (expListView!=null){
			expListView.ExpandAll();
		}
		GetExpListViewAdapter().notifyDataSetChanged();
	}

	/**
	 * Exact string match against each entry in confidList.
	 */
	boolean IsFromList(int index) {
		ProjectsXml xml = projectsData.GetProjectsXml();
		String confid = xml.GetProjectConfid(index);
		for(int i = 0; i < confidList.size(); i++) {
			if (confidList.get(i).equals(confid))
				return true;
		}
		return false;
	}
	
	boolean HasList() {
		return confidList.size() > 0;
	}

	boolean IsFromOrg(int index) {
		ProjectsXml xml = projectsData.GetProjectsXml();
		// True only when the project's org equals the EP_ORG_NAME define.
		String orgname = App.data().getDefine("EP_ORG_NAME");
		if (orgname.equals(xml.GetProjectOrg(index)))
			return true;
		return false;
	}
	
	/**
	 * A project passes only when every condition below holds: state match, version not "0", active
	 * "1", hidden "0", the express rule, and event "1".
	 */
	boolean IsValidState(int index) {
		ProjectsXml xml = projectsData.GetProjectsXml();
		String masterState = xml.GetProjectMasterState(index);
		String version = xml.GetProjectVersion(index);
		String active = xml.GetProjectActive(index);
		String hidden = xml.GetProjectHidden(index);
		String express = xml.GetProjectExpress(index);
		String event = xml.GetProjectEvent(index);
		
		String thisState = "published";
		
		// Proof builds accept proof and published projects; other builds accept only published
		// ones.
		if (App.data().defines().isProof())
			thisState = "proof";
		
		boolean stateMatch = false;
		if (thisState.equals("published") && masterState.equals(thisState))
			stateMatch = true;
		else if (thisState.equals("proof") 
			&& (masterState.equals("proof") || masterState.equals("published")))
			stateMatch = true;

		boolean startsExpress = false;
		// In the Express edition a project needs express "1"; every other edition passes this
		// check.
		if (App.data().getDefine("EP_EDITION").equals("Express")) {
			if (express.equals("1")) 
				startsExpress = true;
		} else
			startsExpress = true;
		
		return stateMatch && !version.equals("0") && active.equals("1")
				&& hidden.equals("0") && startsExpress && event.equals("1");
	}
	
	/**
	 * Returns -1 when both differences are negative, 0 when start_diff is at most 0 and stop_diff
	 * at least 0, otherwise 1; for example start_diff -3 and stop_diff 2 give 0, which
	 * ParseProjectData files as ongoing.
	 */
	int IsCurrent(int index) {
		ProjectsXml xml = projectsData.GetProjectsXml();
		String start = xml.GetProjectStart(index);
		String stop = xml.GetProjectStop(index);
		String confid = xml.GetProjectConfid(index);

		// Both dates are compared against today's date in conference time, in MM/dd/yyyy form.
		int start_diff = EPUtility.CompareDate(start, EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY));
		int stop_diff = EPUtility.CompareDate(stop, EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY));
		
		LogUtil.i(TAG, "confid: " + confid + " start: " + start_diff + " stop: " + stop_diff);
		if(start_diff<0 && stop_diff<0) return -1;
		if(start_diff<=0 && stop_diff>=0) return 0;
		return 1;
	}
	
	/**
	 * Compares against the primaryConfid field taken from App.data.
	 */
	boolean IsPrimary(int index) {
		ProjectsXml xml = projectsData.GetProjectsXml();
		String project_confid = xml.GetProjectConfid(index);
		if (primaryConfid.equals(project_confid)) 
			return true;
		return false;
	}
	
	/**
	 * An unparseable date is treated as the current moment, so such projects sort as if starting
	 * now.
	 */
	private Date getDate(String date){
		try{
			return dateFormat.parse(date);
		}catch(ParseException pe){
			LogUtil.e("EventSelectionActivity", "Date could not be parsed as MM/dd/yyyy: " + date);
			return new Date();
		}
	}
	
	/**
	 * Pairs each index with its start string, sorts the pairs, then writes the indices back into
	 * the same list in the new order. Equal start dates are broken by app name in ascending order,
	 * even when ascending is false.
	 */
	private void sortByDate(final ProjectsXml xml, ArrayList<Integer> confidIndexList, final boolean ascending){
		List<Pair<String, Integer>> list = new ArrayList<Pair<String,Integer>>();
		for(int i=0; i<confidIndexList.size(); i++){
			list.add(new Pair<String, Integer>(xml.GetProjectStart(confidIndexList.get(i)), confidIndexList.get(i)));
		}
		Collections.sort(list, new Comparator<Pair<String, Integer>>() {
			@Override
			public int compare(Pair<String, Integer> lhs, Pair<String, Integer> rhs) {
				if(ascending){
					//compare by start date
					int i = getDate(lhs.first).compareTo(getDate(rhs.first)); 
					if(i == 0){
						//if the startDates are the same compare by app name
						ProjectsXml projectsXml = projectsData.GetProjectsXml();
						return projectsXml.GetProjectAppName(lhs.second).compareTo(projectsXml.GetProjectAppName(rhs.second));
					}
					return i;
				}else{
					//if we are sorting descending, just reverse the startDates comparison for comparison purposes
					int i = getDate(rhs.first).compareTo(getDate(lhs.first)); 
					if(i == 0){
						//if the startDates are the same compare by app name
						ProjectsXml projectsXml = projectsData.GetProjectsXml();
						return projectsXml.GetProjectAppName(lhs.second).compareTo(projectsXml.GetProjectAppName(rhs.second));
					}
					return i;
				}
			}
		});
		confidIndexList.clear();
		for(int i=0; i<list.size(); i++){
			confidIndexList.add(list.get(i).second);
		}
	}

	/**
	 * The lists are cleared first so repeated calls from ProjectsDataUpdate do not duplicate
	 * entries.
	 */
	public boolean ParseProjectData() {
		onGoingConfid.clear();
		upComingConfid.clear();
		pastConfid.clear();
		
		int childCount = 0;
		boolean success = false;

		ProjectsXml xml = projectsData.GetProjectsXml();
		if (xml != null) {
			// Projects are read as the sub-items of item 0.
			childCount = xml.getNumSubItems(0);
			if (xml != null && childCount > 0) {
				// Success means the XML has at least one project, even if the filters leave every
				// section empty.
				success = true;
				for (int i = 0; i < childCount; i++) {
					if (IsValidState(i)) {
						// The list filter replaces the organisation filter; a project is checked
						// against only one of them.
						if(HasList()){
							if(IsFromList(i)){
								int current = IsCurrent(i);
		 						if (!IsPrimary(i)) {
		 		 					if (current == 0) {
		 		 						onGoingConfid.add(i);
		 		 					} else if (current > 0) {
		 		 						upComingConfid.add(i);
		 		 					} else {
		 		 						pastConfid.add(i);
		 		 					}
								}
							}
						}
						else if(IsFromOrg(i)){
							int current = IsCurrent(i);
		 						if (!IsPrimary(i)) {
		 		 					if (current == 0) {
		 		 						onGoingConfid.add(i);
		 		 					} else if (current > 0) {
		 		 						upComingConfid.add(i);
		 		 					} else {
		 		 						pastConfid.add(i);
		 		 					}
								}
						}
					}
				}
			}	
		}
		// Ongoing and upcoming run from the earliest start; past runs from the latest, so the most
		// recent past event comes first.
		sortByDate(xml, onGoingConfid, true);
		sortByDate(xml, upComingConfid, true);
		sortByDate(xml, pastConfid, false);
		return success;
	}

	@Override
	public void ProjectsDataUpdate() {
		// A failed parse shows the same message as a failed request; the dialog is dismissed and
		// the groups expanded in both cases.
		if (ParseProjectData()) {
			GetExpListViewAdapter().notifyDataSetChanged();
		} else {
			Toast.makeText(this, EPLocal.getString(183), Toast.LENGTH_LONG).show();
		}
		if(progressBar!=null){
			progressBar.dismiss();
		}
		if (expListView!=null){
			expListView.ExpandAll();
		}
	}

	@Override
	public void ProjectsDataUpdateFailed() {
		Toast.makeText(this, EPLocal.getString(183), Toast.LENGTH_LONG).show();
		if (progressBar != null) {
			progressBar.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		// Any tag other than "search" or "HomeButton" is ignored.
		if (view.getTag().equals("search")) {
			String urn = "urn:norbera:all:event:find:cancel";
			NorbeRaLaunchFactory.LaunchURN(this, urn);
		} else if (view.getTag().equals("HomeButton")){
			super.onClick(view);
		}
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	public void DownloadLibraryUpdate(String confid) {
		// Refreshes rows so newly downloaded event data is shown.
		expListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Progress and error callbacks from the download library change nothing on this screen.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(String confid, int percent) {
	}

	@Override
	public void DownloadLibraryUpdateFailed(String confid, boolean enable_retry) {
	}

	@Override
	public void DownloadLibraryAuthenticationError(String confid) {
	}

	@Override
	public void DownloadLibraryFileNotFoundError(String confid) {
	}

	@Override
	public void DownloadLibraryPermissionError(String confid) {
	}

	@Override
	public void OnDefinesEventViewUpdate(String name) {
		// Rebuilds the rows when an event view reports an update.
		GetExpListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void OnDefinesEventViewUpdateFailed(String name) {
	}
}
