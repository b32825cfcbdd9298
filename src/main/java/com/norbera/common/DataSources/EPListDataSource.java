package com.norbera.common.DataSources;

import java.util.ArrayList;
import java.util.List;

/** Rows given as id lists, one group per list, each of one table and with a title ("" = no header). */
public class EPListDataSource extends EPDataSource {
    private final ArrayList<String> mTables = new ArrayList<String>();
    private final ArrayList<String> mTitles = new ArrayList<String>();
    private final ArrayList<List<String>> mIds = new ArrayList<List<String>>();

    public EPListDataSource(String urn) {
        mUrn = (urn == null) ? "" : urn;
    }

    public void Clear() {
        mTables.clear();
        mTitles.clear();
        mIds.clear();
    }

    /** An empty list adds no group. */
    public void AddGroup(String table, String title, List<String> ids) {
        if (ids.isEmpty())
            return;
        mTables.add(table);
        mTitles.add(title);
        mIds.add(ids);
    }

    /** Keeps only the rows among ids; a group left empty goes. */
    public void Retain(List<String> ids) {
        for (int g = mIds.size() - 1; g >= 0; g--) {
            mIds.get(g).retainAll(ids);
            if (mIds.get(g).isEmpty()) {
                mTables.remove(g);
                mTitles.remove(g);
                mIds.remove(g);
            }
        }
    }

    public String getGroupTitle(int group) {
        return mTitles.get(group);
    }

    @Override
    public int getGroupCount() {
        return mIds.size();
    }

    @Override
    public int getChildrenCount(int group) {
        return mIds.get(group).size();
    }

    @Override
    public String getTableName(int group) {
        return mTables.get(group);
    }

    @Override
    public String getId(int group, int child) {
        return mIds.get(group).get(child);
    }
}
