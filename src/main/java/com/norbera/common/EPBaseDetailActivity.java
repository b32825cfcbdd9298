/*
 * Reads the row id and title from the extras before the views exist, then builds a basic view
 * whose single item is an expandable list driven by the subclass's adapter, with a title header
 * above it. Once the views exist, it counts one view of the row in the user profile, but only when
 * both a table name and a row id are known. Subclasses supply the table, adapter, data source,
 * table name and popover setting.
 */
package com.norbera.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.norbera.common.Adapter.EPDetailAdapter;
import com.norbera.common.DataSources.EPDetailDataSource;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.EPTable;

/**
 * Detail screen of one row ("tid") shown as an expandable list: the subclass supplies the data
 * source and the adapter, this class puts them under a title header.
 */
public abstract class EPBaseDetailActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler {
    protected String mTitle = "";
    protected String mTid = "";
    protected EPDetailAdapter mExpListAdapter = null;
    protected EPDetailDataSource mDataSource = null;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras, or missing keys, leave the id and title as "".
            mTid = extras.getString("tid", "");
            mTitle = extras.getString("title", "");
        }
        return true;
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
        // The header text comes from getActivityTitle, so a subclass can override it instead of
        // using the "title" extra.
        return HeaderOver(getActivityTitle(), root);
    }

    @Override
    public View DefinesBasicViewItemView() {
        EPDetailAdapter adapter = getExpListAdapter();
        ExpandableListView listView = new ExpandableListView(this);
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        // The adapter itself takes child clicks and long clicks, so it has to implement both
        // listener interfaces.
        listView.setOnChildClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        // Every group starts expanded, and with the indicator removed no expand arrows are shown.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        return listView;
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        // The view is not counted when either the table name or the row id is empty.
        if (!getTableName().equals("") && !mTid.equals("")) {
            UserProfileHelper.incrementViewed(App.data().getUserProfile(), "privt", getTableName(), mTid);
        }
        return true;
    }

    protected String getActivityTitle() {
        return mTitle;
    }

    protected abstract EPTable getTable();

    protected abstract EPDetailAdapter getExpListAdapter();

    protected abstract EPDetailDataSource getDataSource();

    protected abstract String getTableName();

    /** Whether the screen keeps the "shown once" state of its popover. */
    protected abstract boolean storePopoverSetting();
}
