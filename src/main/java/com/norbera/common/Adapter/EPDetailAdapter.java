/*
 * Builds the child rows of a detail screen shown in an expandable list. Each row's kind, from
 * getChildEnum, picks the view to build from the data source's table data: speaker, track banner,
 * ad, title, time and location, description, comment or handout buttons; other kinds go to the
 * parent adapter. The handout row reads defines flags and user profile lookups to choose its
 * buttons, and works out once per adapter whether a near-me list exists. The remaining methods
 * pass launches, closing and UI-thread work to the hosting activity, or do nothing.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norbera.common.ActivityIndicatorInterface;
import com.norbera.common.App;
import com.norbera.common.BaseEPWebView2Interface;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.DataSources.EPDetailDataSource;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesTimeLocCellView;
import com.norbera.common.Defines.DefinesTitleView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.LaunchInterface;
import com.norbera.common.MessageInfo;
import com.norbera.common.R;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.ToastHandler;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.View.EPItemViews;
import com.norbera.common.View.SpeakerItemView;
import com.norbera.common.View.TrackBannerItemView;
import com.norbera.common.XmlData.AdData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Declared abstract, so only a subclass can be created; the adapter itself is the handler given to
 * the description, time/location and handout views and to ad requests.
 */
public abstract class EPDetailAdapter extends EPExpListAdapter implements DefinesMessageItemView.DefinesMessageItemViewHandler, BaseEPWebView2Interface, ActivityIndicatorInterface, ToastHandler, LaunchInterface {

	private static final String TAG = "EPDetailAdapter";
	/**
	 * Created the first time a description row is drawn and kept for the adapter's life, so later
	 * rows reuse the same view object and its description text.
	 */
	public DefinesDescriptionView descriptionView = null;
	/**
	 * The detail id and table come from the data source in the constructor and feed both the
	 * description view and its cache key.
	 */
	protected String mTid = "";
	protected String mTable = "";
	/**
	 * Makes the near-me lookup run at most once per adapter; bNearMeAvailable holds its result for
	 * every later handout row.
	 */
	boolean bCheckedNearMe = false;
	boolean bNearMeAvailable = false;

	public EPDetailAdapter(Activity activity, EPDetailDataSource dataSource) {
		super(activity, dataSource);
		mTid = dataSource.getDetailId();
		mTable = dataSource.getDetailTable();
	}

	public void showContextMenu(int position) {
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		EPItemViews.TYPE type = getChildEnum(groupPosition, childPosition);
		TableData data = mDataSource.getTableData(groupPosition, childPosition);
		// Fetched for every row, though only the subsession banner and the handout credit check
		// use it.
		AgendaTable sessionsTable = (AgendaTable) App.data().getTable("agenda");

		switch (type) {
		case SPEAKER: {
			convertView = SpeakerItemView.ViewHolder.createView(mContext, convertView, false);
			((SpeakerItemView.ViewHolder) convertView.getTag()).fill(mContext, "speakers", (SpeakerData) data);
			break;
		}
		case SESSION_BANNER_SUBSESSION: {
			String tracktext = App.data().defines().EP_SUBSESSION_TITLE;
			String color = "#444444";
			String bgColor = "#B3FFFFFF";
			boolean mSubSession = false;

			// The banner reads the subsession title, a separator and the parent session's title;
			// with a parent titled "Keynote" the text ends in " | Keynote".
			tracktext += " | ";
			AgendaData parentData = new AgendaData();
			sessionsTable.GetItemFromId(((AgendaData) data).GetParentId(), parentData);
			tracktext += parentData.GetTitle();

			convertView = new TrackBannerItemView(mContext, tracktext, color, bgColor, mSubSession);
			break;
		}
		case SESSION_BANNER_TRACK: {
			String tracktext = ((AgendaData) data).GetCategory();
			// A session with no category gets an empty FrameLayout, so no banner is shown.
			if (tracktext == null || tracktext.equals("")) {
				convertView = new FrameLayout(mContext);
			} else {
				// The banner color is looked up by category name in the categories XML from the
				// manifest.
				String color = App.getManifest().getCategoriesXml().GetCategoryColor(tracktext);
				String bgColor = "#B3FFFFFF";
				boolean mSubSession = false;

				convertView = new TrackBannerItemView(mContext, tracktext, color, bgColor, mSubSession);
			}
			break;
		}
		case DETAIL_AD: {
			// A new ad request goes out each time this row is drawn; its URL is the domain
			// followed by the AD_URL define.
			AdData ad = new AdData(this);
			ad.Request(App.data().defines().getDomain() + App.data().getDefine("AD_URL"));
			convertView = createAdView(mContext, AdData.GetAdXml(ad));
			break;
		}
		case MEDIA_AD: {
			// Reuses the existing view if it is already a banner layout
			if (convertView == null || !(convertView instanceof LinearLayout)) {
				convertView = createBannerView(mContext, (MediaData) data);
			}
			break;
		}
		case SESSION_DETAIL_TITLE: {
			DefinesTitleView tv = new DefinesTitleView();
			tv.SetTitle(data.GetTitle());
			tv.SetGravity(Gravity.CENTER);
			// Left and right padding use the standard dimensions; top and bottom are 30dp each.
			tv.SetPadding((int) mContext.getResources().getDimension(R.dimen.StandardLeftPadding), EPUtility.DP(30),
					(int) mContext.getResources().getDimension(R.dimen.StandardRightPadding), EPUtility.DP(30));
			tv.SetTextColor(Color.BLACK);
			tv.SetTextSize(22);
			tv.SetTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
			convertView = tv.BuildView(mContext);
			break;
		}
		case SESSION_DETAIL_TIME_LOC: {
			DefinesTimeLocCellView tv = new DefinesTimeLocCellView();
			AgendaData adata = ((AgendaData) data);
			String start = EPUtility.GetLocalizedTime2(adata.GetStart());
			String stop = EPUtility.GetLocalizedTime2(adata.GetStop());
			String date = EPUtility.ConvertDateToDayOfWeekPlusShortDate(adata.GetDate());
			String location = adata.GetLocation();

			String sessionNumber = adata.GetSessionNum();
			// When either the location or the session number is null, SetParameters is skipped and
			// the cell is built without them.
			if (location == null || sessionNumber == null) {
				// Do Nothing
			} else {
				tv.SetParameters(start, stop, date, location, sessionNumber, this, null, null);
			}

			convertView = tv.BuildView(mContext);
			break;
		}
		case SESSION_DETAIL_DESCRIPTION: {
			if (descriptionView == null) {

				descriptionView = new DefinesDescriptionView(this.mTable, this.mTid, this);

				descriptionView.SetDescription(data.GetDesc());
			}
			// Descriptions are cached per table, item and login state; table "agenda", id "42" and
			// a logged-in user give the key "agenda:42:1". No cached content means a new view is
			// built, otherwise the existing one is rebuilt.
			String userIsLoggedIn = App.data().getUserProfile().IsLoggedIn() ? "1" : "0";
			String uniqueKey = mTable + ":" + mTid + ":" + userIsLoggedIn;
			String content = App.data().getDesc(uniqueKey);

			if (content == null) {
				convertView = descriptionView.BuildNewView(mContext);
			} else {
				convertView = descriptionView.BuildView(mContext);
			}
			break;
		}
		case DETAIL_COMMENT: {

			DefinesMessageItemView defsMessageItemView = new DefinesMessageItemView();
			// The cast needs the data source to be a SessionDetailDataSource; any other source
			// throws ClassCastException here.
			MessageInfo messageInfo = ((SessionDetailDataSource) mDataSource).getMessageInfo();
			View mv = defsMessageItemView.BuildView(mContext);

			convertView = NorbeRaViewFactory.FillMessageItemView(mContext, mv, messageInfo, null);

			break;
		}
		case SESSION_DETAIL_HANDOUT: {
			DefinesHandoutView h = new DefinesHandoutView(this);

			int handoutpadtop = EPUtility.DP(10);
			int handoutpadbot = EPUtility.DP(10);
			h.SetPadding(0, handoutpadtop, 0, handoutpadbot);

			String sessionId = mDataSource.getId(groupPosition, childPosition);

			// Credit Tracking Enabled
			if (App.data().getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true")) {

				// check if session is a credit session
				ArrayList<String> metaid3 = new ArrayList<String>();
				// A session counts as a credit session only when its metaid3 index list has a
				// non-empty first entry; the second AddCredit argument is 1 when the credit is
				// already chosen.
				sessionsTable.GetIndexList(((AgendaData) data).GetId(), "metaid3", metaid3);
				if (metaid3.size() > 0 && (metaid3.get(0).length() > 0)) {
					if (SessionDetailActivity.CreditSessionExists(sessionId)) {
						h.AddCredit(true, 1); // selected
					} else {
						h.AddCredit(true, 0); // not selected
					}

				}
			}
			if (!App.data().defines().EP_HIDE_SCHEDULE_BUTTON) {
				if (SessionDetailActivity.ScheduleSessionExists(sessionId)) {
					h.AddSchedule(true, 1); // selected
				} else {
					h.AddSchedule(true, 0); // not-selected
				}
			}
			if (!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS) {
				if (UserProfileHelper.itemExists("agenda", "like", sessionId)) {
					h.AddLike(true, 1); // selected
				} else {
					h.AddLike(true, 0); // not-selected
				}
			}
			if (!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS) {
				// An empty note string means no note, so the notes button is added with 0.
				if (UserProfileHelper.noteGet("agenda", sessionId).equals("")) {
					h.AddNotes(true, 0); // No Note
				} else {
					h.AddNotes(true, 1); // Note Exists
				}
			}

			MapsData md = new MapsData();
			MapsTable mapTable = (MapsTable) App.data().getTable("maps");
			String room = ((AgendaData) data).GetLocation();
			// A session with no location gets a blank View, and the break drops every button added
			// above.
			if (room == null) {
				convertView = new View(mContext);
				break;
			}

			// The map button appears only when the room is non-empty and the maps table has an
			// entry for it.
			foundMapLocation = mapTable.GetTableData(room, md);
			if (room != null && !room.equals("") && foundMapLocation) {
				h.AddMap(true);
				if (!bCheckedNearMe) {
					ArrayList<TableData> sdata = new ArrayList<TableData>();
					ArrayList<ArrayList<String>> _indexList = new ArrayList<ArrayList<String>>();
					// Only the size of the index list is used; both lists are cleared right after,
					// and the result is kept for later rows.
					EPUtility.getNearMeList((AgendaData) data, sdata, _indexList);
					bNearMeAvailable = (_indexList.size() > 0);

					sdata.clear();

					_indexList.clear();
					bCheckedNearMe = true;
				}
			}
			// If near-me option is enabled and if room, map exists and if sessions exist then display near me button
			if (!App.data().defines().EP_HIDE_NEAR_ME && room != null && !room.equals("") && foundMapLocation	&& bNearMeAvailable) {

				h.AddNearMe(bNearMeAvailable);
			}
			if (App.data().getDefine("SHARE_HANDOUT_OPTION_ENABLED").equals("true")) {
				// Add the share button
				h.AddShare(true, 0);
			}
			if (App.data().getDefine("EP_USERPROFILE_ENABLE_COMMENTING").equals("true")) {
				// Add comment buttons. The second parameter in "AddComment()"
				// indicates whether there are comments for this session
				// or not
				h.AddComment(true, (((SessionDetailDataSource) mDataSource).fetchComments() > 0) ? true : false);
			}

			convertView = h.BuildView(mContext);
			break;
		}
		default: {
			// Row kinds not handled here are built by the parent adapter.
			convertView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}
		}

		return convertView;
	}

	/**
	 * Passes the replacement to dataMgr and returns true whatever happens.
	 */
	public boolean HashCodeReplace(HashMap<String, String> codeList, ArrayList<String> params, ArrayList<String> results) {

		dataMgr.HashCodeReplace(codeList, params, results);

		return true;
	}

	@Override
	public boolean Launch(String scheme) {
		// Opens the scheme through the launch factory, using the hosting activity.
		return NorbeRaLaunchFactory.LaunchURN(mActivity, scheme);
	}

	public boolean UseWidget(String scheme) {
		// Returns true for every scheme.
		return true;
	}

	@Override
	public void Close() {
		// Closing finishes the hosting activity.
		mActivity.finish();
	}

	@Override
	public void executeOnUIThread(Runnable runnable) {
		// Runs the runnable on the activity's UI thread; on Android it runs at once if called from
		// that thread.
		mActivity.runOnUiThread(runnable);
	}

	@Override
	public void onMessageItemClick(int childPosition) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parentView, View view, int position, long id) {
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parentView, View childView, int groupPosition, int childPosition, long id) {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Each group header is a new empty FrameLayout, so groups show nothing and convertView is
		// never reused.
		return new FrameLayout(mContext);
	}

	@Override
	public void onProfileImageClick(int position) {
		// Profile image clicks go to onMessageItemClick, so a subclass overriding that one method
		// handles both kinds of click.
		onMessageItemClick(position);
	}

	@Override
	public void onContentLoadFinished(WebView view, String url) {
	}

	@Override
	public void HeightUpdated(int height) {
	}
}
