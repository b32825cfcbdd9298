/*
 * Shows one exhibitor's detail screen as a single scrolling list. BeforeActivityCreated finds the
 * exhibitor by id or, failing that, by name, then loads its sessions and media and stores their
 * row counts. SetHandler puts the list under a title header. DefinesListViewItemView and the click
 * and long-click handlers all map a position to the same layout: three fixed rows (handouts,
 * title, description), then location, media and session sections, each led by a banner row. The
 * counts numLocations, numMediaData and numSessions are shared by all of these, and numLocations
 * is only set when row 0 is built.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutButton;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesStandardMediaView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.MapsXml;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.DefinesTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class ExhibitorDetailActivity extends BaseDetailActivity implements DefinesListView.DefinesListViewHandler, ImageReceiver.ImageReceivedCallback, DefinesHandoutView.DefinesHandoutViewHandler, LaunchInterface, DefinesDescriptionView.DefinesDescriptionViewInterface
{
	private static final String TAG = "ExhibitorDetailActivity";
	/**
	 * Caps how many sessions are fetched, and sets how many empty placeholder records are put into
	 * the exhibitor, media and session lists before they are filled.
	 */
	private static final int MAX_NUM_ORG_SESSIONS = 30;

	private String mTable = "exhibitors";
	private String mTid   = "";
	private String name   = "";
	private ExhibitorData exhibitorData;
	private int exhibitorIndex = -1;
	protected DefinesListView definesListView;
	private BaseAdapter listViewAdapter;
	private DefinesStandardMediaView titleView;
	private DefinesDescriptionView descriptionView;
	/**
	 * Each of these counts includes the section's banner row when it is nonzero, so they are row
	 * counts rather than item counts.
	 */
	private int numMediaData = 0;
	private int numLocations = 0;
	private int numSessions = 0;
	private DefinesHandoutView handoutView;
	private ArrayList<TableData> sessionDataList = new ArrayList<TableData>();
	private ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
	private String activityTitle = "";
	private String loc = "";
	private String url = "";
	private String email = "";

	protected ArrayList<TableData> exhibitorDataList = new ArrayList<TableData>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		ExhibitorTable exhibitorsTable = (ExhibitorTable) App.data().getTable("exhibitors");
		for (int i = 0; i < MAX_NUM_ORG_SESSIONS; i++)
		{
			exhibitorDataList.add(new ExhibitorData());
		}

		for (int i = 0; i < MAX_NUM_ORG_SESSIONS; i++)
		{
			mediaDataList.add(new MediaData());
		}

		// If the extras are missing, the exception is logged and the fields keep their defaults,
		// so the lookups below find nothing.
		try
		{
			Bundle extras = getIntent().getExtras();
			mTid = extras.getString("tid");
			name = extras.getString("exhibitorName");
			exhibitorIndex = extras.getInt("exhibitorIndex");

			if (extras.getString("title") != null)
			{
				activityTitle = extras.getString("title");
			}
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		exhibitorData = new ExhibitorData();

		// An id takes precedence. The name is only a fallback, matched against the "title" column,
		// and the first hit is used, its id becoming mTid.
		if (mTid != null && !mTid.equals(""))
		{
			// The main row, the location list and the media ids are read in separate calls and
			// attached to the same ExhibitorData.
			exhibitorsTable.GetTableDataMainOnly(mTid, exhibitorData);

			ArrayList<String> loc = new ArrayList<String>();
			exhibitorsTable.GetLocationsFromId(mTid, loc);
			exhibitorData.SetLoc(loc);

			ArrayList<String> mediaIds = new ArrayList<String>();
			exhibitorsTable.GetMediaFromId(mTid, mediaIds);
			exhibitorData.SetMedia(mediaIds);
		}
		else if (name != null && !name.equals(""))
		{
			exhibitorsTable.GetTableData(mTid, exhibitorData);
			LogUtil.i(TAG, "Looking up exhibitor: " + name);
			exhibitorsTable.GetTableSearch(new String[] {"title"}, new String[] {name}, "name", exhibitorDataList);
			if (exhibitorDataList.size() > 0)
			{
				exhibitorData = (ExhibitorData) exhibitorDataList.get(0);
				mTid = exhibitorData.GetId();
			}
		}

		// Cached because the handout row and onHandoutButtonClick both read them, to decide which
		// buttons are enabled and what to launch.
		url = exhibitorData.GetURL();
		email = exhibitorData.GetEmail();

		titleView = new DefinesStandardMediaView();
		titleView.setStoreImages(false);
		titleView.SetDefaultIconImage("default_expo");
		titleView.SetIconImage(exhibitorData.GetImg());
		// The rounded-corner background is used only when the configured background colour is not
		// plain white.
		if (Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR) != Color.WHITE)
		{
			titleView.SetBgImg("default_roundedcornerbg");
		}
		titleView.SetBackgroundBack();
		titleView.SetTitle(exhibitorData.GetTitle());
		titleView.SetSubTitle(exhibitorData.GetLoc());

		// The description view is keyed by table and id, so it depends on mTid already being
		// settled by the lookup above.
		descriptionView = new DefinesDescriptionView(mTable, mTid, this, this);
		descriptionView.SetDescription(exhibitorData.GetDesc());

		AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");
		for (int i = 0; i < MAX_NUM_ORG_SESSIONS; i++)
		{
			sessionDataList.add(new AgendaData());
		}

		// Fills sessionDataList with at most MAX_NUM_ORG_SESSIONS agenda rows whose orgid matches
		// this exhibitor, and returns how many it found.
		numSessions = agendaTable.GetItemFromId(0, MAX_NUM_ORG_SESSIONS, "orgid", mTid, sessionDataList, "date", "start", "sessnum");

		// Adds one for the section banner, so 4 sessions give 5 rows and no sessions give no
		// section at all.
		if (numSessions > 0)
		{
			numSessions += 1;
		}

		String ids = exhibitorData.GetMedia();
		MediaTable mediaTable = (MediaTable) App.data().getTable("media");
		// Resolves the exhibitor's media id string into mediaDataList and returns the count; one
		// is then added for the banner, as with sessions.
		numMediaData = mediaTable.GetListFromOrderedIds(ids, mediaDataList, false);
		if (numMediaData > 0)
		{
			numMediaData += 1;
		}

		return true;
	}

	@Override
	protected String GetTable()
	{
		return "exhibitors";
	}

	@Override
	protected String GetUid()
	{
		return mTid;
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	/**
	 * Refreshes the notes button on return, for example from the notes screen: index 0 means no
	 * note is stored, 1 means one is. Nothing happens until row 0 has created handoutView.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if (handoutView != null)
		{
			DefinesHandoutButton dhb = handoutView.GetButton(this, "notes");

			if (dhb != null)
			{
				if (UserProfileHelper.noteGet("exhibitors", mTid).equals(""))
				{
					dhb.SetIndex(0);
				}
				else
				{
					dhb.SetIndex(1);
				}
			}
		}
	}

	/**
	 * Returns a vertical layout with the title header above the list. The list has no separators,
	 * does not handle clicks itself, and uses this activity as its row handler.
	 */
	protected DefinesView SetHandler(DefinesView view)
	{
		DefinesLinearView dlv = new DefinesLinearView(false);
		dlv.SetWidthWrap(false);

		definesListView = (DefinesListView) view;
		definesListView.SetSeparator(false);
		definesListView.SetClickable(false);
		((DefinesListView) view).SetHandler(this);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		// With no title passed in the intent, the configured "Expo" activity title is used.
		if (activityTitle.equals(""))
		{
			activityTitle = App.data().defines().getActivityTitle("Expo");
		}
		mDefinesTitleButtonHeaderView.SetTitle(activityTitle);

		dlv.AddDefinesView(mDefinesTitleButtonHeaderView);
		dlv.AddDefinesView(definesListView);

		return dlv;
	}

	@Override
	public void onImageReceived(ImageDisplayer image)
	{
		// Posting the displayer to the main looper makes the image update run on the UI thread,
		// whichever thread delivers it.
		Handler theHandler;
		theHandler = new Handler(Looper.getMainLooper());
		theHandler.post(image);
	}

	@Override
	public View DefinesListViewItemView(View convertView, ViewGroup parent, int itemIndex)
	{
		Context context = this.getBaseContext();

		// A new handout view is built each time row 0 is requested. numLocations is also computed
		// here, so the positions of the later sections depend on row 0 having been built first.
		if (itemIndex == 0)
		{
			handoutView = new DefinesHandoutView(this);

			// A single location gets no section (it already appears as the title's subtitle).
			// Several get a banner plus one row each, so 3 locations give 4 rows.
			numLocations = exhibitorData.GetNumLoc();
			if (numLocations > 0)
			{
				if (numLocations > 1)
				{
					numLocations += 1; // Banner
				}
				else
				{
					numLocations = 0;
				}

				loc = exhibitorData.GetLoc(0);

				MapsXml maps = App.getManifest().getMapsXml();

				// The map button is enabled only when a map name is found for the first location.
				// Otherwise it is shown disabled, or hidden if the hide-when-unavailable define is
				// set.
				if ((maps == null) || maps.FindMapNameForLocation(exhibitorData.GetLoc(0)).equals(""))
				{
					if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE)
					{
						handoutView.AddMap(false);
					}
				}
				else
				{
					handoutView.AddMap(true);
				}
			}
			else
			{
				if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE)
				{
					handoutView.AddMap(false);
				}
			}

			// The like and notes buttons are always enabled; their index (0 or 1) shows whether
			// the user has already liked the exhibitor or written a note.
			if (!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS)
			{
				if (UserProfileHelper.itemExists("exhibitors", "like", mTid))
				{
					handoutView.AddLike(true, 1);
				}
				else
				{
					handoutView.AddLike(true, 0);
				}
			}

			if (!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS)
			{
				if (UserProfileHelper.noteGet("exhibitors", mTid).equals(""))
				{
					handoutView.AddNotes(true, 0);
				}
				else
				{
					handoutView.AddNotes(true, 1);
				}
			}

			if (!email.equals(""))
			{
				handoutView.AddEmail(true);
			}
			else if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE)
			{
				handoutView.AddEmail(false);
			}

			// A URL counts as usable only if it starts with "http"; anything else gives a disabled
			// button, or none.
			if (url == null || url.equals("") || (!url.startsWith("http")))
			{
				if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE)
				{
					handoutView.AddUrl(false, 0);
				}
			}
			else
			{
				handoutView.AddUrl(true, 0);
			}

			// The contact gets a Message button unless it is unset, mine or hidden.
			UserProfile up = App.data().getUserProfile();
			String upId = exhibitorData.GetUpId();
			UserData contact = new UserData();
			// A contact not found in the profile is still offered; only a contact found with state
			// "hide" is skipped.
			if (upId != null && !upId.equals("") && !upId.equals(up.GetMyId())
					&& !(up.GetUserDataFromId(upId, contact) && contact.GetState().equals("hide")))
			{
				handoutView.AddMessage(true, UserProfileHelper.newMessagesFromUser(up, upId));
			}

			return handoutView.BuildView(this);
		}
		else if (itemIndex == 1)
		{
			titleView.SetSubTitleColor(App.data().defines().BANNER_COLOR);
			return titleView.BuildView(this);
		}
		else if (itemIndex == 2)
		{
			return descriptionView.BuildView(this);
		}
		else if (itemIndex >= 3 && itemIndex < (3 + numLocations))
		{
			itemIndex -= 3;
			if (itemIndex == 0)
			{
				return NorbeRaViewFactory.CreateIconBannerCellView(context, null, "Locations", "", true);
			}
			else
			{
				return NorbeRaViewFactory.CreateIconTitleCellView(context, null, exhibitorData.GetLoc(itemIndex - 1), true);
			}
		}
		else if ((itemIndex >= (3 + numLocations)) && (itemIndex < (3 + numLocations + numMediaData)))
		{
			// The media section starts after the locations. With numLocations 0 and numMediaData
			// 3, position 3 is the banner and positions 4 and 5 hold mediaDataList entries 0 and
			// 1.
			itemIndex -= (3 + numLocations);
			if (itemIndex == 0)
			{
				return NorbeRaViewFactory.CreateIconBannerCellView(context, null, App.data().defines().getActivityTitle("Media"), "", true);
			}
			else
			{
				boolean hasNote = false;
				boolean hasLike = false;

				String mediaId = mediaDataList.get(itemIndex - 1).GetId();
				// The like and note flags come from the user profile, so a cell redrawn after a
				// long-click shows the new state.
				hasNote = App.data().getUserProfile().ItemExists("media", "note", mediaId);
				hasLike = App.data().getUserProfile().ItemExists("media", "like", mediaId);

				return NorbeRaViewFactory.CreateMediaCell(this, (MediaData) mediaDataList.get(itemIndex - 1), true, hasLike, hasNote, null);
			}
		}
		else if (itemIndex >= (3 + numLocations + numMediaData))
		{
			itemIndex -= (3 + numLocations + numMediaData);
			if (itemIndex == 0)
			{
				return NorbeRaViewFactory.CreateIconBannerCellView(context, null, EPUtility.CaptionOverride("EP_CAPTION_SESSIONS", EPLocal.getString(107)), "", true);
			}
			else
			{
				// Alternate shading follows the offset within the section: the first session
				// (offset 1) is unshaded and the second is shaded.
				boolean alternate = (itemIndex % 2 == 0);
				return NorbeRaViewFactory.CreateSessionCellView(this, (AgendaData) sessionDataList.get(itemIndex - 1), alternate);
			}
		}
		// Reached only for a negative position, because every position from 3 upward falls into
		// one of the branches above.
		return null;
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int which)
	{
		// Tapping the handout row opens the map for the first location, if it is non-empty. Banner
		// rows and the title and description rows do nothing.
		if (which == 0)
		{
			String code = exhibitorData.GetLoc(0);
			if (code.length() > 0)
			{
				NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, "urn:norbera:all:mapview:exh_location:" + code, null);
			}
		}
		else if (which >= 3 && which < (3 + numLocations))
		{
			which -= 3;
			if (which != 0)
			{
				NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, "urn:norbera:all:mapview:exh_location:" + exhibitorData.GetLoc(which - 1), null);
			}
		}
		else if (which >= (3 + numLocations) && which < (3 + numLocations + numMediaData))
		{
			which -= (3 + numLocations);
			if (which != 0)
			{        // If not a banner
				// Put the current TID for the launched media item
				NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", mTid);

				NorbeRaLaunchFactory.LaunchMediaItem(this, (MediaData) mediaDataList.get(which - 1));
				NorbeRaLaunchFactory.ClearLaunchHashCodes();
			}
		}
		else if (which >= (3 + numLocations + numMediaData))
		{
			which -= (3 + numLocations + numMediaData);
			if (which != 0)
			{
				NorbeRaLaunchFactory.LaunchDetailActivity(this, "agenda", ((AgendaData) sessionDataList.get(which - 1)).GetId(), null);
			}
		}
	}

	@Override
	public BaseAdapter GetListViewAdapter()
	{
		// Created once and reused, so the long-click handler and Redraw can refresh the same
		// adapter.
		if (listViewAdapter == null)
		{
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems()
	{
		// Total rows: three fixed rows plus the three section counts, each of which already
		// includes its banner.
		return 3 + numLocations + numMediaData + numSessions;
	}

	public void onContentLoadFinished(WebView view, String url) { }

	/**
	 * For "like", the return value is the button's new index: 1 after adding, 0 otherwise. Every
	 * other action returns 0, or whatever the message handler returns.
	 */
	@Override
	public int onHandoutButtonClick(String action, int index, int value)
	{
		if (action.equals("notes"))
		{
			NorbeRaLaunchFactory.LaunchNotesActivity(this, "exhibitors", "note", mTid);
		}
		else if (action.equals("url"))
		{
			NorbeRaLaunchFactory.LaunchExternalWebActivity(this, url);
		}
		else if (action.equals("email"))
		{
			NorbeRaLaunchFactory.LaunchEmailActivity(this, email, "", "");
		}
		else if (action.equals("like"))
		{
			// When user profiles are enabled, the login screen is launched, but the like toggle
			// below still runs in the same call.
			if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true"))
			{
				boolean[] bpLogin = new boolean[1];
				NorbeRaLaunchFactory.LaunchUserProfileLogin(this, bpLogin);
			}

			if (index == 0)
			{
				if (UserProfileHelper.itemAdd(this, "exhibitors", "like", mTid))
				{
					NorbeRaLaunchFactory.LaunchLikeOperation(this, mTid);
				}

				return 1;
			}
			else
			{
				if (UserProfileHelper.itemRemove("exhibitors", "like", mTid))
				{
					NorbeRaLaunchFactory.LaunchUnLikeOperation(this, mTid);
				}
			}
		}
		else if (action.equals("map"))
		{
			int num_loc = exhibitorData.GetNumLoc();
			if (num_loc > 0)
			{
				MapsTable mapsTable = (MapsTable) App.data().getTable("maps");
				ArrayList<String> mapURI = new ArrayList<String>();
				// GetLoc(-1) is split on commas here, so it is used as the full comma-joined
				// location list.
				String[] locs = exhibitorData.GetLoc(-1).split(",");
				ArrayList<String> uniqIds = new ArrayList<String>();

				for (int i = 0; i < locs.length; i++)
				{
					uniqIds.add(locs[i]);
				}

				mapsTable.GetMapNamesForLocations(uniqIds, mapURI);
				// When all locations resolve to exactly one map, that map opens with the locations
				// joined by '|' and colons escaped, so "A1,B2" becomes "A1|B2". Otherwise the list
				// scrolls to the location rows instead.
				if (mapURI.size() == 1)
				{
					LogUtil.i(TAG, "LaunchMapActivity: " + loc);
					NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, "urn:norbera:all:mapview:exh_location:" + exhibitorData.GetLoc(-1).replaceAll(",", "|").replace(":", "\\:"), null);
				}
				else
				{
					int offset = 3;
					// The scroll target is the fixed rows plus at most 5 locations, so 8 locations
					// scroll to position 8.
					int count = locs.length > 5 ? 5 : locs.length;
					ListView lv = definesListView.GetLv();
					lv.smoothScrollToPosition(offset + count);
				}
			}
		}
		else if (action.equals("message"))
		{
			return OnHandoutButtonClickMessage();
		}

		return 0;
	}

	@Override
	public void MarkViewed()
	{
		UserProfile up = App.data().getUserProfile();
		// Views are counted only when both the table and the id are non-empty.
		if (!GetTable().equals("") && !GetUid().equals(""))
		{
			UserProfileHelper.incrementViewed(up, "privt", GetTable(), GetUid());
		}
	}

	@Override
	public void CallDidYouKnow(Context context, int type)
	{
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View view, int which)
	{
		// Long-pressing a media row toggles its like, unless likes are hidden, in which case the
		// method returns at once without a refresh. Long-pressing a session row toggles whether it
		// is scheduled. Banners and all other rows change nothing.
		if ((which < (3 + numLocations + numMediaData)) && (which >= (3 + numLocations)))
		{
			if (App.data().getDefine("EP_HIDE_ALL_LIKE_HANDOUTS").equals("true"))
			{
				return true;
			}
			which -= (3 + numLocations);

			if (which == 0)
			{
			}
			else
			{
				boolean isLiked = false;
				String mediaId = mediaDataList.get(which - 1).GetId();
				isLiked = App.data().getUserProfile().ItemExists("media", "like", mediaId);
				if (isLiked)
				{
					App.data().getUserProfile().Remove("media", "like", mediaId);
				}
				else
				{
					App.data().getUserProfile().Add("media", "like", mediaId, "0", "store", mediaId);
				}
			}
		}
		else if (which >= (3 + numLocations + numMediaData))
		{
			which -= (3 + numLocations + numMediaData);

			if (which == 0)
			{
			}
			else
			{
				AgendaData ad = (AgendaData) sessionDataList.get(which - 1);
				if (SessionDetailActivity.ScheduleSessionExists(ad.GetId()))
				{
					SessionDetailActivity.ScheduleSessionRemove(ad.GetId());
				}
				else
				{
					SessionDetailActivity.ScheduleSessionAdd(ad.GetId());
				}
			}
		}

		// Redraws the list so that the toggled like or schedule state shows in the cells.
		listViewAdapter.notifyDataSetChanged();
		return true;
	}

	public boolean Launch(String urn)
	{
		return NorbeRaLaunchFactory.LaunchURN(this, urn);
	}

	public void Close()
	{
		finish();
	}

	public void Redraw(String title)
	{
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void executeOnUIThread(Runnable work)
	{
		runOnUiThread(work);
	}

	/*
	 * Utility Operations
	 */
	private int OnHandoutButtonClickMessage()
	{
		// Check if we have a user name first
		// Otherwise display a dialog to inform the user first
		UserProfile userProfile = App.data().getUserProfile();
		// If the user's own profile record exists but has no name, an information dialog is shown
		// and messaging is not opened.
		UserData ud = new UserData();
		if (userProfile.GetUserDataFromId(userProfile.GetMyId(), ud))
		{
			String name = ud.GetName();
			if ((name == null) || name.equals(""))
			{
				AlertDialog alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
				alertDialog.setTitle(EPLocal.getString(41));
				alertDialog.setMessage(EPLocal.getString(283));
				// The dialog's only button just dismisses it.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// nothing really
						return;
					}
				});
				alertDialog.show();
				return 0;
			}
		}
		// A login page is launched when the user is logged out. Messaging opens only if IsLoggedIn
		// is true at the second check.
		if (!App.data().getUserProfile().IsLoggedIn())
		{
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
		}

		if (App.data().getUserProfile().IsLoggedIn())
		{
			NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, exhibitorData.GetUpId(), "exhibitors", mTid);
		}

		return 0;
	}

	@Override
	public boolean UseWidget(String widgetName)
	{
		// The filter widget needs EP_EXHIBITOR_FILTER_WIDGET_ENABLED to be found and equal to
		// "true". Every other widget is allowed.
		if (widgetName.equals("EP_WIDGET_FILTER"))
		{
			DefinesTable dt = (DefinesTable) App.data().getTable("defines");

			String[] svalue = new String[1];
			return dt.GetDefine("EP_EXHIBITOR_FILTER_WIDGET_ENABLED", svalue) && svalue[0].equals("true");
		}
		else
		{
			return true;
		}
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}
}
