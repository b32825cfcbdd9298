/*
 * Lists the journal's issues in an expandable list with one group per volume, and opens an issue
 * when a row is tapped. SetHandler builds the list view and registers the activity as its handler.
 * Each onResume rebuilds the volume grouping from JournalManager's issues, refreshes the adapter
 * and expands every group. The group and row callbacks all index the same volumes list, so what
 * they show matches the last onResume.
 */
package com.norbera.common.Journal;

import android.view.View;

import com.norbera.common.App;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.NorbeRaDefinesActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;

import java.util.ArrayList;

/**
 * The journal's issues, grouped by volume; a tap opens the issue.
 */
public class JournalActivity extends NorbeRaDefinesActivity implements DefinesExpListView.DefinesExpListViewHandler {
    /**
     * Each inner list holds one volume's issues in the order GetIssues returns them; an inner list
     * is never empty, because one is created only just before an issue is added to it.
     */
    private final ArrayList<ArrayList<JournalManager.Issue>> volumes = new ArrayList<ArrayList<JournalManager.Issue>>();
    private DefinesExpListView expListView = null;
    private ExpListAdapter expListViewAdapter = null;

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        expListView = new DefinesExpListView();
        expListView.SetHandler(this);
        // The screen title comes from the "title" intent extra, or is "Journal" when none is
        // passed.
        return HeaderOver(getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : "Journal", expListView);
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so that coming back to the screen does not append a second copy of every
        // issue.
        volumes.clear();
        for (JournalManager.Issue is : App.data().getJournalManager(null).GetIssues()) {
            // Grouping relies on GetIssues sorting by volume: a new group starts whenever the
            // volume differs from the last group's, so volumes 1,1,2 give groups [1,1] and [2];
            // unsorted input would split one volume across several groups.
            if (volumes.isEmpty() || volumes.get(volumes.size() - 1).get(0).vol != is.vol)
                volumes.add(new ArrayList<JournalManager.Issue>());
            volumes.get(volumes.size() - 1).add(is);
        }
        GetExpListViewAdapter().notifyDataSetChanged();
        expListView.ExpandAll();
    }

    @Override
    public ExpListAdapter GetExpListViewAdapter() {
        if (expListViewAdapter == null)
            expListViewAdapter = new ExpListAdapter(this);
        return expListViewAdapter;
    }

    @Override
    public View DefinesExpListViewGroupItemView(View convertView, int group, boolean isExpanded) {
        if (convertView == null)
            convertView = NorbeRaViewFactory.CreateGroupView(this);
        // The header takes the volume of the group's first issue, which every issue in the group
        // shares.
        return NorbeRaViewFactory.FillGroupView(this, convertView, "Volume " + volumes.get(group).get(0).vol);
    }

    @Override
    public View DefinesExpListViewItemView(View convertView, int group, int child, boolean isLastChild) {
        JournalManager.Issue is = volumes.get(group).get(child);
        // An issue with an empty title is shown by its number, so issue 3 reads "Issue 3"; the
        // date is the row's second text.
        return ExpListAdapter.RowView(this, convertView, is.title.equals("") ? "Issue " + is.issue : is.title, is.date);
    }

    @Override
    public void DefinesExpListViewOnItemClick(View view, int group, int child) {
        JournalManager.Issue is = volumes.get(group).get(child);
        NorbeRaLaunchFactory.LaunchIssueActivity(this, is.vol, is.issue);
    }

    @Override
    public void DefinesExpListViewOnItemLongClick(View view, int group, int child) {
    }

    @Override
    public int NumDefinesExpListViewGroupItems() {
        return volumes.size();
    }

    @Override
    public int NumDefinesExpListViewItems(int group) {
        return volumes.get(group).size();
    }
}
