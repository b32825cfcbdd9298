/*
 * Lists one journal issue's articles, grouped under the issue's categories in an expandable list.
 * BeforeActivityCreated looks up the issue's link and title. Load reads the issue file and keeps,
 * per category, the articles already in mediaext. When some are missing, the journal manager
 * imports the issue once, and IssueXmlDataFinishedProcessing reloads and refreshes the list.
 * categories and items are parallel lists indexed by group, and ids holds every shown article in
 * display order for the launcher.
 */
package com.norbera.common.Journal;

import android.os.Bundle;
import android.view.View;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.IssueXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.NorbeRaDefinesActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/**
 * One issue (extras vol, issue): its articles from the mediaext table, grouped by the issue's
 * categories. Articles not yet in the table are imported first; a tap opens the article under its own title.
 */
public class IssueActivity extends NorbeRaDefinesActivity implements DefinesExpListView.DefinesExpListViewHandler,
        IssueXmlData.IssueXmlDataHandler {
    private int vol, issue;
    /**
     * One-element arrays used as out parameters of GetIssue.
     */
    private final String[] link = new String[1], title = new String[1], desc = new String[1];
    /**
     * Limits the import to one attempt per screen, even when articles are still missing
     * afterwards.
     */
    private boolean bImported = false;
    private final ArrayList<String> categories = new ArrayList<String>();
    private final ArrayList<ArrayList<MediaData>> items = new ArrayList<ArrayList<MediaData>>();
    private final ArrayList<String> ids = new ArrayList<String>();
    private DefinesExpListView expListView = null;
    private ExpListAdapter expListViewAdapter = null;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        vol = getIntent().getIntExtra("vol", 0);
        issue = getIntent().getIntExtra("issue", 0);
        // For an unknown issue the empty link makes Load find nothing and no import starts; the
        // title becomes "Issue" plus its number.
        if (!App.data().getJournalManager(null).GetIssue(vol, issue, link, title, desc)) {
            link[0] = "";
            title[0] = "Issue " + issue;
        }
        return true;
    }

    // Reads the issue's articles from mediaext; true when some are not there yet.
    private boolean Load() {
        // Cleared so a reload after an import does not append duplicates.
        categories.clear();
        items.clear();
        ids.clear();
        boolean missing = false;
        IssueXml xml = new IssueXml(link[0]);
        MediaTable mediaTable = (MediaTable) App.data().getTable("mediaext");
        // A missing link, an issue file that cannot be opened or a missing mediaext table yields
        // an empty list and reports nothing missing.
        if (link[0].equals("") || !xml.OpenFile() || mediaTable == null)
            return false;
        for (int i = 0; i < xml.GetNumItems(); i++) {
            ArrayList<MediaData> list = new ArrayList<MediaData>();
            for (int j = 0; j < xml.getNumSubItems(i); j++) {
                NorbeRaElement e = xml.GetSubElement("item", i, j);
                MediaData media = new MediaData();
                if (e == null)
                    continue;
                // An article's row is found by the SHA1_20 of its src attribute; an article
                // without a row marks the issue for import.
                if (mediaTable.GetItemFromId(EPUtility.SHA1_20(e.GetAttribute("src")), media)) {
                    list.add(media);
                    ids.add(media.GetId());
                } else {
                    missing = true;
                }
            }
            // Categories with no found article are left out, which keeps categories and items the
            // same length.
            if (list.size() > 0) {
                categories.add(xml.getElem(i).getAttribute("name"));
                items.add(list);
            }
        }
        return missing;
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        expListView = new DefinesExpListView();
        expListView.SetHandler(this);
        return HeaderOver(title[0], expListView);
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        // Load runs before the list is drawn, and an import starts only when articles are missing
        // and none was started yet.
        if (Load() && !bImported) {
            bImported = true;
            App.data().getJournalManager(null).LoadIssue(vol, issue, this);
        }
        expListView.ExpandAll();
        return true;
    }

    @Override
    public void IssueXmlDataFinishedProcessing(int i) {
        // Rereads the table after the import, then notifies the adapter so the new articles
        // appear.
        Load();
        GetExpListViewAdapter().notifyDataSetChanged();
        expListView.ExpandAll();
    }

    @Override
    public void IssueXmlDataFailed() {
    }

    @Override
    public void IssueXmlDataAuthRequired() {
    }

    @Override
    public void IssueXmlDataUpdate() {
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
        // Group views are created once and refilled with the category name.
        return NorbeRaViewFactory.FillGroupView(this, convertView, categories.get(group));
    }

    @Override
    public View DefinesExpListViewItemView(View convertView, int group, int child, boolean isLastChild) {
        MediaData media = items.get(group).get(child);
        return ExpListAdapter.RowView(this, convertView, media.GetName(), media.GetSummary());
    }

    @Override
    public void DefinesExpListViewOnItemClick(View view, int group, int child) {
        MediaData media = items.get(group).get(child);
        // ids is passed so the article screen knows the issue's other articles, in the order shown
        // here.
        NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(this, "mediaext", media.GetName(), media, ids);
    }

    @Override
    public void DefinesExpListViewOnItemLongClick(View view, int group, int child) {
    }

    @Override
    public int NumDefinesExpListViewGroupItems() {
        return categories.size();
    }

    @Override
    public int NumDefinesExpListViewItems(int group) {
        // Valid only for group indexes below categories.size(), which the list keeps through the
        // adapter counts.
        return items.get(group).size();
    }
}
