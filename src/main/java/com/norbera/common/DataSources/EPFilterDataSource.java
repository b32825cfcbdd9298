package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Table.EPTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of one content table, cut down by the table's selectors and by the primary filter (the
 * ids the user profile holds under the filter's type). Subclasses may build other groups.
 */
public abstract class EPFilterDataSource extends EPDataSource {
    protected Context mContext;
    protected String mContentTypeName;
    protected EPFilterDataSourceInterface mFilterInterface;
    protected List<List<String>> mIdListList = new ArrayList<List<String>>();
    protected ArrayList<String> mWhereInList = new ArrayList<String>();
    protected boolean bUseWhereIn = false;
    protected boolean bUseOverrideSelectorSet = false;
    protected List<FilterItem> mSecondaryFilters = null;

    protected EPFilterDataSource(Context context, String contentTypeName, EPFilterDataSourceInterface filterInterface) {
        mContext = context;
        mContentTypeName = contentTypeName;
        mFilterInterface = filterInterface;
    }

    public void init() {
        applyFilters();
        mSecondaryFilters = setupSecondaryFilters();
        buildIdList();
    }

    /** Comma-separated ids the list is limited to, or null for no limit. */
    protected String getIdListQuery() {
        return null;
    }

    protected void applyFilters() {
    }

    protected List<FilterItem> setupSecondaryFilters() {
        return null;
    }

    protected boolean showSubsessions() {
        return false;
    }

    public void buildIdList() {
        clearWhereInList();
        EPTable table = App.data().getTable(mContentTypeName);
        FilterItem filter = getActivePrimaryFilter();
        if (filter != null) {
            App.data().getUserProfile().GetDistinctFieldArrayFromTypeOrderedByTs(mContentTypeName, filter.mId, mWhereInList,
                    new ArrayList<String>());
            setUseWhereInList(true);
        }
        table.SetAdditionalWhereIn(bUseWhereIn ? mWhereInList : null);
        String query = getIdListQuery();
        if (query != null) {
            table.SetWhereInQuery(query);
        } else {
            table.ClearWhereInQuery();
        }
        ArrayList<String> ids = new ArrayList<String>();
        table.GetIdList(ids);
        mIdListList.clear();
        mIdListList.add(ids);
    }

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
