package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Table.EPTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the filtered lists (SearchDataSource): one id list a group, and the where-in list of the
 * primary filter (the ids the user profile holds under the filter's type). init() runs the hooks.
 */
public abstract class EPFilterDataSource extends EPDataSource {
    protected Context mContext;
    protected String mContentTypeName;
    protected EPFilterDataSourceInterface mFilterInterface;
    protected List<List<String>> mIdListList = new ArrayList<List<String>>();
    protected ArrayList<String> mWhereInList = new ArrayList<String>();
    protected boolean bUseWhereIn = false;
    protected boolean bUseOverrideSelectorSet = false;

    protected EPFilterDataSource(Context context, String contentTypeName, EPFilterDataSourceInterface filterInterface) {
        mContext = context;
        mContentTypeName = contentTypeName;
        mFilterInterface = filterInterface;
    }

    public void init() {
        applyFilters();
        setupSecondaryFilters();
        buildIdList();
    }

    protected void applyFilters() {
    }

    protected List<FilterItem> setupSecondaryFilters() {
        return null;
    }

    protected boolean showSubsessions() {
        return false;
    }

    public abstract void buildIdList();

    public FilterItem getActivePrimaryFilter() {
        return mFilterInterface != null ? mFilterInterface.GetActivePrimaryFilter() : null;
    }

    public void clearWhereInList() {
        mWhereInList.clear();
        bUseWhereIn = false;
    }

    public void setUseWhereInList(boolean use) {
        bUseWhereIn = use;
    }

    @Override
    public int getGroupCount() {
        return mIdListList.size();
    }

    @Override
    public int getChildrenCount(int group) {
        return mIdListList.get(group).size();
    }

    @Override
    public String getTableName(int group) {
        return mContentTypeName;
    }

    @Override
    public String getId(int group, int child) {
        return mIdListList.get(group).get(child);
    }

    /** A row holds every column of its table, so extraFields (such as "categoryid") are always there. */
    public TableData getTableData(int group, int child, ArrayList<String> extraFields) {
        return ReadTableData(getTableName(group), getId(group, child));
    }

    @Override
    public void onPause() {
        EPTable table = App.data().getTable(mContentTypeName);
        if (table != null) table.clearAdditionalWhereIn();
    }
}
