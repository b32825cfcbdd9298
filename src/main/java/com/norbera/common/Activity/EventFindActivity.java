/*
 * Downloads the client projects list when online and lets the user narrow it by typing into a
 * search field above a one-group list. A text change and a data update both rerun Filter. Filter
 * rebuilds the found indexes that the row count, row views and taps all read, so the list shows
 * the last filter run. A tap opens the chosen event by its URN.
 */
package com.norbera.common.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.norbera.common.App;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Journal.ExpListAdapter;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.NorbeRaDefinesActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.XmlData.ProjectsData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds an event of projects.xml by name; a tap opens it (event:id:<confid>).
 */
public class EventFindActivity extends NorbeRaDefinesActivity implements DefinesExpListView.DefinesExpListViewHandler,
		ProjectsData.ProjectsDataHandler, TextWatcher {
	private ProjectsData projectsData = null;
	private String query = "";
	/**
	 * Positions in the projects list of the matching events, in list order; rebuilt by Filter.
	 */
	private final ArrayList<Integer> found = new ArrayList<Integer>();
	private DefinesExpListView expListView = null;
	private ExpListAdapter expListViewAdapter = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		projectsData = new ProjectsData(this);
		// Offline, nothing is requested and the list stays empty; results arrive through the
		// ProjectsDataHandler callbacks below.
		if (ConnectivityUtil.isOnline())
			projectsData.Request(App.data().defines().getDomain() + "doc/clients/projects.xml");
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView root) {
		expListView = new DefinesExpListView();
		expListView.SetHandler(this);
		return HeaderOver("Events", new DefinesView() {
			@Override
			public View BuildView(Context context) {
				EditText search = new EditText(context);
				search.setSingleLine(true);
				search.setHint("Event name");
				search.addTextChangedListener(EventFindActivity.this);
				return ApplyStyle(search);
			}
		}, expListView);
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	// Valid, visible events whose app name contains the query.
	private void Filter() {
		found.clear();
		ProjectsXml xml = projectsData.GetProjectsXml();
		// Matching ignores case under a fixed locale, so "sum" matches an app name "Summer Expo";
		// a blank or all-space query leaves found empty, as the loop condition fails at once.
		String q = query.trim().toLowerCase(Locale.US);
		for (int i = 0; xml != null && !q.equals("") && i < xml.getNumSubItems(0); i++) {
			// The flags are compared as the strings "1" and "0": a project counts only when it is
			// an event, active and not hidden.
			if (xml.GetProjectEvent(i).equals("1") && xml.GetProjectActive(i).equals("1") && xml.GetProjectHidden(i).equals("0")
					&& xml.GetProjectAppName(i).toLowerCase(Locale.US).contains(q))
				found.add(i);
		}
		// The adapter redraws from found, and the single group is reopened so its rows show.
		GetExpListViewAdapter().notifyDataSetChanged();
		expListView.ExpandAll();
	}

	public void afterTextChanged(Editable s) {
		query = s.toString();
		Filter();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public ExpListAdapter GetExpListViewAdapter() {
		if (expListViewAdapter == null)
			expListViewAdapter = new ExpListAdapter(this);
		return expListViewAdapter;
	}

	@Override
	public View DefinesExpListViewGroupItemView(View convertView, int group, boolean isExpanded) {
		// The only group has an empty header view, so the rows read as a flat list.
		return new View(this);
	}

	@Override
	public View DefinesExpListViewItemView(View convertView, int group, int child, boolean isLastChild) {
		ProjectsXml xml = projectsData.GetProjectsXml();
		// The child index selects an entry of found, which maps back to the project's position in
		// the list.
		int i = found.get(child);
		return ExpListAdapter.RowView(this, convertView, xml.GetProjectAppName(i), xml.GetProjectStart(i) + " - " + xml.GetProjectStop(i));
	}

	@Override
	public void DefinesExpListViewOnItemClick(View view, int group, int child) {
		NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:event:id:" + projectsData.GetProjectsXml().GetProjectConfid(found.get(child)));
	}

	@Override
	public void DefinesExpListViewOnItemLongClick(View view, int group, int child) {
	}

	@Override
	public int NumDefinesExpListViewGroupItems() {
		return 1;
	}

	@Override
	public int NumDefinesExpListViewItems(int group) {
		return found.size();
	}

	@Override
	public void ProjectsDataUpdate() {
		Filter();
	}

	@Override
	public void ProjectsDataUpdateFailed() {
		// A failed request is reported only when no list was ever loaded; an earlier list keeps
		// serving the search.
		if (projectsData.GetProjectsXml() == null)
			android.widget.Toast.makeText(this, EPLocal.getString(183), android.widget.Toast.LENGTH_LONG).show();
	}
}
