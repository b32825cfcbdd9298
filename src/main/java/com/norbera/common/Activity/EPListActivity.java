package com.norbera.common.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.DataSources.EPListDataSource;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.NorbeRaDefinesActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list screen: a title header over the rows of a data source shown by EPExpListAdapter (a tap opens
 * the detail, a long press toggles schedule or like), with a text in place of the list when it has no
 * rows. The rows are read again in Load() on every resume, as they may change while the screen is hidden.
 * A list with a SearchTable() has a search action in its header: the ids the search overlay returns
 * narrow the rows to those found.
 */
public abstract class EPListActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler {
    protected String mTitle;
    protected EPListDataSource mList;
    protected EPDataSource mDataSource;
    protected EPExpListAdapter mAdapter;
    protected ExpandableListView mListView;
    protected TextView mEmptyView;
    /** The ids the last search found, null before any search. */
    protected List<String> mFound = null;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        mTitle = getIntent().getStringExtra("title");
        if (mTitle == null || mTitle.equals(""))
            mTitle = DefaultTitle();
        mDataSource = CreateDataSource();
        mAdapter = CreateAdapter();
        return true;
    }

    protected abstract String DefaultTitle();

    /** Fills mList (emptied before). */
    protected abstract void Load();

    protected String EmptyText() {
        return "No items.";
    }

    protected EPDataSource CreateDataSource() {
        return mList = new EPListDataSource(mUrn);
    }

    protected EPExpListAdapter CreateAdapter() {
        return new ListAdapter();
    }

    /** The rows of mList; groups with a title get a header row. */
    protected class ListAdapter extends EPExpListAdapter {
        public ListAdapter() {
            super(EPListActivity.this, EPListActivity.this.mDataSource);
        }

        @Override
        public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
            String title = mList.getGroupTitle(group);
            if (title.equals(""))
                return super.getGroupView(group, isExpanded, convertView, parent);
            return NorbeRaViewFactory.FillGroupView(mContext, NorbeRaViewFactory.CreateGroupView(mContext), title);
        }
    }

    /** The table the header's search action searches, null for none. */
    protected String SearchTable() {
        return null;
    }

    /** A view above the list, or null. */
    protected View CreateTopView() {
        return null;
    }

    @Override
    protected DefinesView CreateDefinesView() {
        return new DefinesBasicView();
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        ((DefinesBasicView) root).SetHandler(this);
        DefinesView view = HeaderOver(mTitle, root);
        if (SearchTable() != null)
            mDefinesTitleButtonHeaderView.SetButtonImg("search", "menuab_search_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
        return view;
    }

    @Override
    public void onClick(View v) {
        if ("search".equals(v.getTag()) && SearchTable() != null) {
            // Leaving the overlay without a result shows the whole list again
            mFound = null;
            NorbeRaLaunchFactory.launchSearchOverlay(this, SearchTable());
        } else
            super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.hasExtra("ids") && !data.getStringExtra("search").trim().equals(""))
            mFound = Arrays.asList(data.getStringExtra("ids").split(","));
    }

    @Override
    public View DefinesBasicViewItemView() {
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        View top = CreateTopView();
        if (top != null)
            body.addView(top);
        FrameLayout frame = new FrameLayout(this);
        mListView = new ExpandableListView(this);
        mListView.setGroupIndicator(null);
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(mAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // a header row is no item
                return ExpandableListView.getPackedPositionType(mListView.getExpandableListPosition(position))
                        == ExpandableListView.PACKED_POSITION_TYPE_CHILD && mAdapter.onItemLongClick(parent, view, position, id);
            }
        });
        frame.addView(mListView);
        mEmptyView = new TextView(this);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setPadding(EPUtility.DP(16), EPUtility.DP(32), EPUtility.DP(16), EPUtility.DP(32));
        frame.addView(mEmptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        body.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        return body;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mList != null) {
            mList.Clear();
            Load();
            if (mFound != null)
                mList.Retain(mFound);
        }
        Refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDataSource.onPause();
    }

    /** Redraws the rows, all groups open, and shows the empty text when there is no row. */
    protected void Refresh() {
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < mAdapter.getGroupCount(); i++)
            mListView.expandGroup(i);
        mEmptyView.setText(mFound != null ? EPLocal.getString(78) : EmptyText());
        mEmptyView.setVisibility(mAdapter.totalChildrenAllGroups() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Ids of the rows whose columns hold the values (col, value, col, value...; none = all rows), in the table's order. */
    protected static ArrayList<String> Ids(String table, String... colVals) {
        ArrayList<String> cols = new ArrayList<String>();
        ArrayList<String> vals = new ArrayList<String>();
        for (int i = 0; i + 1 < colVals.length; i += 2) {
            cols.add(colVals[i]);
            vals.add(colVals[i + 1]);
        }
        ArrayList<String> ids = new ArrayList<String>();
        App.data().getTable(table).GetExactTableSearch(cols, vals, ids, Integer.MAX_VALUE, 0);
        return ids;
    }

    /** The ids the table's selectors leave (the filter the speaker screen sets), in their order. */
    protected static ArrayList<String> Selected(String table, ArrayList<String> ids) {
        ArrayList<String> left = new ArrayList<String>();
        App.data().getTable(table).GetIdList(left);
        ids.retainAll(left);
        return ids;
    }

    /** The rows a URN names: "id" lists them in its order, any other activity filters by its col=value ids. */
    protected static ArrayList<String> IdsForUrn(String table, String urn) {
        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> parts = new ArrayList<String>();
        if (!EPUtility.ParseURNForTypeAndActivity(urn, type, activity, parts))
            return Ids(table);
        ArrayList<String> ids = new ArrayList<String>();
        if (activity[0].equals("id")) {
            EPTable epTable = App.data().getTable(table);
            for (String id : parts)
                if (epTable.GetTableData(id, epTable.createDataObject()))
                    ids.add(id);
            return ids;
        }
        String[] key = new String[1];
        String[] value = new String[1];
        for (String part : parts) {
            if (EPUtility.ParseURNValue(part, key, value)) {
                ids.add(key[0]);
                ids.add(value[0]);
            }
        }
        return Ids(table, ids.toArray(new String[0]));
    }

    /** The ids of the user-profile items of the table and type, newest first. */
    protected static ArrayList<String> Profile(String table, String type) {
        ArrayList<String> ids = new ArrayList<String>();
        App.data().getUserProfile().GetDistinctFieldArrayFromTypeOrderedByTs(table, type, ids, new ArrayList<String>());
        return ids;
    }

    /** The ids, in the table's order. */
    protected static ArrayList<String> InOrder(String table, List<String> ids) {
        ArrayList<String> all = Ids(table);
        all.retainAll(ids);
        return all;
    }

    protected static TableData Row(String table, String id) {
        EPTable epTable = App.data().getTable(table);
        TableData data = epTable.createDataObject();
        epTable.GetTableData(id, data);
        return data;
    }

    protected static AgendaData Session(String id) {
        return (AgendaData) Row("agenda", id);
    }

    /** Top-level sessions (col, value... as in Ids), by date and time. */
    protected static ArrayList<String> Sessions(String... colVals) {
        String[] all = new String[colVals.length + 2];
        all[0] = "parent";
        all[1] = "";
        System.arraycopy(colVals, 0, all, 2, colVals.length);
        return Ids("agenda", all);
    }

    /** Adds the sessions as one group per day, titled with the day. */
    protected void AddByDate(List<String> ids) {
        LinkedHashMap<String, ArrayList<String>> days = new LinkedHashMap<String, ArrayList<String>>();
        for (String id : ids) {
            String date = Session(id).GetDate();
            if (!days.containsKey(date))
                days.put(date, new ArrayList<String>());
            days.get(date).add(id);
        }
        for (Map.Entry<String, ArrayList<String>> day : days.entrySet())
            mList.AddGroup("agenda", EPUtility.ConvertDateToDayOfWeekPlusShortDate(day.getKey()), day.getValue());
    }

    /** Adds the items of each table the user has of the profile type, newest first, one group per table. */
    protected void AddProfileItems(String type) {
        for (String table : new String[]{"agenda", "speakers", "members", "exhibitors", "media", "mediaext"})
            mList.AddGroup(table, TableTitle(table), Profile(table, type));
    }

    protected static String TableTitle(String table) {
        switch (table) {
            case "agenda": return EPLocal.getString(107);
            case "speakers": return App.data().defines().getActivityTitle("Speakers");
            case "members": return App.data().defines().getActivityTitle("Members");
            case "exhibitors": return App.data().defines().getActivityTitle("Expo");
            case "mediaext": return "Articles";
            default: return App.data().defines().getActivityTitle("Media");
        }
    }
}
