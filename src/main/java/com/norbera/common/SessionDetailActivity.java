/*
 * Shows the detail screen for one agenda item, identified by a urn read from the launching intent.
 * It also offers static helpers that add, remove and check agenda entries in the user profile
 * under "schedule" and "credit". The adapter and data source are built lazily from that urn. The
 * description web view is paused in onPause and reloaded on later resumes, and the list refreshes
 * when an ICS update succeeds. Bulk schedule changes go through one merge call that stamps every
 * id with the current UTC time and the chosen action.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.norbera.common.Adapter.SessionDetailAdapter;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;

public class SessionDetailActivity 
	extends EPBaseDetailActivity
	implements IcsManager.IcsManagerHandler {
	
	private static final String TAG = "SessionDetailActivity";

	protected String urn;
	private boolean initialOnResume = true;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// urn is set before super.BeforeActivityCreated runs. A missing "urn" extra becomes an
		// empty string, but when there are no extras at all urn stays null.
		try{
			Bundle extra = getIntent().getExtras();
			if (extra != null) {
				urn = extra.getString("urn");
				if (urn == null)
					urn = "";
			}			
		}catch (Exception e){
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		super.BeforeActivityCreated(savedInstanceState);

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only the first resume shows the informational overlay. Every later resume reloads the
		// description web view instead, which pairs with the Pause call in onPause.
		if (initialOnResume) {
			initialOnResume = false;
			SettingsHelper.launchUrnFirstTimeOnly(this,
		            "SessionDetailActivityInformationalOverlay",
		            "urn:norbera:all:overlay:transparent:image=ol_detail");
		}
		else {
			if (getExpListAdapter().descriptionView != null) {
				getExpListAdapter().descriptionView.getWebView().Reload();
			}
		}	
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		if (getExpListAdapter().descriptionView != null) {
			getExpListAdapter().descriptionView.getWebView().Pause();
		}
	}
	
	@Override
	protected String getActivityTitle() {
		// The title is computed only while mTitle is empty and then reused, so the caption
		// override is looked up once.
		if (mTitle.equals("")) {
			mTitle = EPUtility.CaptionOverride("EP_CAPTION_SESSION", EPLocal.getString(105));
		}
		return mTitle;
	}

	@Override
	protected EPTable getTable() {
		return App.data().getTable("agenda");
	}

	@Override
	protected SessionDetailAdapter getExpListAdapter() {
		if (mExpListAdapter == null) {
			mExpListAdapter = new SessionDetailAdapter(this, getDataSource());
		}
		return (SessionDetailAdapter) mExpListAdapter;
	}

	/**
	 * Builds three parallel arrays, one slot per id, each holding the same UTC time in seconds and
	 * the same action; for example, two ids with "store" give two entries sharing one time. A null
	 * list shows an error toast and returns false. Otherwise it returns true whatever the merge
	 * does.
	 */
	private static boolean ScheduleSessionSync(Context context, ArrayList<String> sessionIdList, String action) {
		if (sessionIdList != null) {
			String[] idList = new String[sessionIdList.size()];
			String[] dateList = new String[sessionIdList.size()];
			String[] status = new String[sessionIdList.size()];

			String syncTime = String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC));
			for (int i = 0; i < idList.length; i++) {
				idList[i] = sessionIdList.get(i);
				dateList[i] = syncTime;
				status[i] = action;
			}

			App.data().getUserProfile().MergeItems("user", "privt", "agenda", "schedule", idList, "0", dateList, status);
		} else {
			Toast.makeText(context, "Error: Invalid itinerary list.",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	public static boolean ScheduleSessionAdd(Context context, ArrayList<String> sessionIdList) {

		// The confirmation toast is shown before the sync, so it still appears when the list is
		// null and the error toast follows.
		Toast.makeText(context, EPLocal.getString(273), Toast.LENGTH_LONG).show();

		return ScheduleSessionSync(context, sessionIdList, "store");
	}

	public static boolean ScheduleSessionRemove(Context context, ArrayList<String> sessionIdList) {

		Toast.makeText(context, EPLocal.getString(274), Toast.LENGTH_LONG).show();

		return ScheduleSessionSync(context, sessionIdList, "remove");
	}

	/**
	 * Returns false without changes when the EP_HIDE_SCHEDULE_BUTTON define is "true". Otherwise
	 * the alarm is added first, and the result is that of the profile Add.
	 */
	public static boolean ScheduleSessionAdd(String sessionId) {
		if (App.data().getDefine("EP_HIDE_SCHEDULE_BUTTON").equals("true"))
			return false;

		EPUtility.AddAgendaAlarm(sessionId);
		return App.data().getUserProfile().Add("agenda", "schedule", sessionId, "0", "store", sessionId);
	}

	/**
	 * Uses the same hide-button gate as adding. The alarm is removed before the profile entry.
	 */
	public static boolean ScheduleSessionRemove(String sessionId) {
		if (App.data().getDefine("EP_HIDE_SCHEDULE_BUTTON").equals("true"))
			return false;

		EPUtility.RemoveAgendaAlarm(sessionId);
		return App.data().getUserProfile().Remove("agenda", "schedule", sessionId);
	}

	public static boolean ScheduleSessionExists(String sessionId) {
		return App.data().getUserProfile().ItemExists("agenda", "schedule", sessionId);
	}

	/**
	 * Unlike schedule entries, credit entries have no hide-button check and no alarm handling.
	 */
	public static boolean CreditSessionAdd(String sessionId) {
		return App.data().getUserProfile().Add("agenda", "credit", sessionId, "0", "store", sessionId);
	}

	public static boolean CreditSessionRemove(String sessionId) {
		return App.data().getUserProfile().Remove("agenda", "credit", sessionId);
	}

	public static boolean CreditSessionExists(String sessionId) {
		return App.data().getUserProfile().ItemExists("agenda", "credit", sessionId);
	}

	@Override
	public void IcsManagerUpdated(boolean success) {
		if (success) {
			getExpListAdapter().notifyDataSetChanged();
		}		
	}

	@Override
	protected SessionDetailDataSource getDataSource() {
		// The data source is created once, and init() runs right after construction, before the
		// first caller gets it.
		if (mDataSource == null) {
			mDataSource = new SessionDetailDataSource(this, mTid, this, urn);
			((SessionDetailDataSource)mDataSource).init();
		}
		return (SessionDetailDataSource)mDataSource;
	}

	@Override
	protected String getTableName() {
		return "agenda";
	}

	@Override
	protected boolean storePopoverSetting() {
		return false;
	}

}
