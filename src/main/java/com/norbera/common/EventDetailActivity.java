/*
 * Shows one event from the projects listing and lets the user download its package or switch the
 * app to it. The URN chooses the confid and whether to start at once (bStart). projectsData
 * fetches projects.xml and calls ProjectsDataUpdate when it arrives. Refresh then fills the name
 * and dates and picks the button state. A download runs as a ManifestDownloadTask whose progress
 * comes back as EventBus events, and `task` stays non-null until the final event. Success calls
 * Open, which saves the confid and soft-restarts the app.
 */
package com.norbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.BaseManifest;
import com.norbera.common.Manifest.ManifestDownload;
import com.norbera.common.Manifest.ManifestDownloadTask;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.XmlData.ProjectsData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * One event of projects.xml (URN event:id:<confid>): its name and dates, and a button that
 * downloads its package and then switches the app to it. event:start:<confid> does that at once.
 */
public class EventDetailActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler,
		ProjectsData.ProjectsDataHandler {
	// Size in bytes of the package being downloaded, set by ManifestDownload.
	private static volatile long auxProgressOffset = 0;

	private String confid = "";
	/**
	 * Set only for event:start URNs; it makes the screen download or open without a tap, both on
	 * build and when projects.xml arrives.
	 */
	private boolean bStart = false;
	private ProjectsData projectsData = null;
	private TextView nameView, datesView, statusView;
	private ProgressBar progressBar;
	private Button button;
	/**
	 * Non-null while a download is running; Download refuses a second one, Refresh hides the
	 * button and progress events are accepted only while it is set.
	 */
	private ManifestDownloadTask task = null;

	public static void setAuxProgressOffset(long bytes) {
		auxProgressOffset = bytes;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		ArrayList<String> ids = new ArrayList<String>();
		// A URN matching neither form leaves confid empty, so Find never matches and only a
		// downloaded manifest could show the button.
		if (EPUtility.ParseURN(mUrn, "event", "id", ids) && ids.size() == 1) {
			confid = ids.get(0);
		} else if (EPUtility.ParseURN(mUrn, "event", "start", ids) && ids.size() == 1) {
			confid = ids.get(0);
			bStart = true;
		}
		projectsData = new ProjectsData(this);
		// Offline, no request is made, so ProjectsDataUpdate is not triggered from here and
		// Download finds no listing.
		if (ConnectivityUtil.isOnline())
			projectsData.Request(App.data().defines().getDomain() + "doc/clients/projects.xml");
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView root) {
		// Reuses the root when it already is a basic view, otherwise wraps a new one; either way
		// this activity supplies the item view.
		DefinesBasicView body = root instanceof DefinesBasicView ? (DefinesBasicView) root : new DefinesBasicView();
		body.SetHandler(this);
		return HeaderOver("", body);
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	/**
	 * Creates the views that Refresh and the progress handler write to, so it must run before
	 * BuildActivityAfterViewsCreated calls Refresh.
	 */
	public View DefinesBasicViewItemView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		int pad = EPUtility.DP(16);
		layout.setPadding(pad, pad, pad, pad);
		nameView = AddText(layout, 22);
		datesView = AddText(layout, 16);
		statusView = AddText(layout, 14);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		button = new Button(this);
		// Clicks reach onClick, which decides between download and open by the button's tag.
		button.setOnClickListener(this);
		layout.addView(button);
		return layout;
	}

	private TextView AddText(LinearLayout layout, int size) {
		TextView tv = new TextView(this);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(size);
		tv.setPadding(0, 0, 0, EPUtility.DP(8));
		layout.addView(tv);
		return tv;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		// Registering before a possible Download ensures the first progress events are not missed;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
		Refresh();
		if (bStart) {
			// If projects.xml has not arrived yet, Download returns quietly and ProjectsDataUpdate
			// starts it later.
			if (IsDownloaded())
				Open();
			else
				Download();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private boolean IsDownloaded() {
		return new BaseManifest(confid).manifestExists();
	}

	// Index of the event in projects.xml, -1 when absent.
	private int Find(ProjectsXml xml) {
		// A null listing, or one without this confid, yields -1.
		for (int i = 0; xml != null && i < xml.getNumSubItems(0); i++)
			if (xml.GetProjectConfid(i).equals(confid))
				return i;
		return -1;
	}

	private void Refresh() {
		ProjectsXml xml = projectsData.GetProjectsXml();
		int index = Find(xml);
		if (index >= 0) {
			mDefinesTitleButtonHeaderView.SetTitle(xml.GetProjectAppName(index));
			nameView.setText(xml.GetProjectAppName(index));
			datesView.setText(xml.GetProjectStart(index) + " - " + xml.GetProjectStop(index));
		}
		// Three states: a download running (button hidden), this event already current and
		// downloaded (status only), or offering Open or Download.
		if (task != null) {
			button.setVisibility(View.GONE);
		} else if (SettingsHelper.getMainSettingString("confid").equals(confid) && IsDownloaded()) {
			statusView.setText(EPLocal.getString(190));
			button.setVisibility(View.GONE);
		} else {
			statusView.setText(EPLocal.getString(IsDownloaded() ? 177 : 191));
			button.setText(IsDownloaded() ? "Open" : "Download");
			button.setTag(IsDownloaded() ? "open" : "download");
			// A downloaded package can be opened even when the listing lacks the event or is
			// missing; Download needs the listing for its path.
			button.setVisibility(index >= 0 || IsDownloaded() ? View.VISIBLE : View.GONE);
		}
	}

	private void Download() {
		ProjectsXml xml = projectsData.GetProjectsXml();
		int index = Find(xml);
		if (index < 0 || task != null)
			return;
		if (!ConnectivityUtil.isOnline()) {
			Toast.makeText(this, EPLocal.getString(183), Toast.LENGTH_LONG).show();
			return;
		}
		String url = App.data().defines().getDomain() + "doc/clients/" + xml.GetProjectPath(index) + "/manifest.xml";
		// Cleared so a size from an earlier download is not shown until ManifestDownload reports
		// the new one.
		auxProgressOffset = 0;
		task = new ManifestDownloadTask(confid, 0, url, true);
		task.execute();
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		statusView.setText(EPLocal.getString(182) + " ...");
		// Called after task is set, so it hides the button but keeps the status text just written.
		Refresh();
	}

	// Makes the event the current one and restarts the app into it.
	private void Open() {
		SettingsHelper.setConfid(confid);
		NorbeRaLaunchFactory.LaunchSoftRestart(this, "", false);
		finish();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onManifestDownloadEvent(ManifestDownload.ManifestDownloadEvent event) {
		// Ignores events for other events and any that come after this screen's download ended.
		if (!confid.equals(event.confid) || task == null)
			return;
		if (event.percent < 100) {
			progressBar.setProgress(event.percent);
			// Adds half a megabyte before dividing to round to the nearest MB: 5,000,000 bytes
			// gives 5,524,288 / 1,048,576 = 5 MB.
			String size = auxProgressOffset > 0 ? " / " + (auxProgressOffset + 512 * 1024) / (1024 * 1024) + " MB" : "";
			statusView.setText(EPLocal.getString(182) + " " + event.percent + "%" + size);
			return;
		}
		// Cleared first so that the Refresh on failure shows the button again.
		task = null;
		progressBar.setVisibility(View.GONE);
		if (event.success) {
			Open();
		} else {
			Refresh();
			// Written after Refresh so the error replaces the status Refresh sets.
			statusView.setText(event.getError());
		}
	}

	@Override
	public void onClick(View v) {
		if ("download".equals(v.getTag()))
			Download();
		else if ("open".equals(v.getTag()))
			Open();
		else
			super.onClick(v);
	}

	@Override
	public void ProjectsDataUpdate() {
		Refresh();
		// Completes an event:start request once the listing needed for the package path has
		// arrived.
		if (bStart && task == null && !IsDownloaded())
			Download();
	}

	@Override
	public void ProjectsDataUpdateFailed() {
		// Stays quiet when an earlier listing is still available.
		if (projectsData.GetProjectsXml() == null)
			Toast.makeText(this, EPLocal.getString(183), Toast.LENGTH_LONG).show();
	}
}
