package com.norbera.common;

import java.util.ArrayList;

/** Search and filter state of a table's location source: ids found by a search, or filtered ids. */
public class DataSource {
    protected String mTableName;
    protected ArrayList<String> whereInList = new ArrayList<String>();
    protected ArrayList<String> metafilterList = new ArrayList<String>();
    protected ArrayList<String> searchIdList = new ArrayList<String>();
    protected boolean mSearching = false;
    protected boolean mFiltering = false;

    public DataSource(String tableName, boolean mapsEnabled) {
        mTableName = tableName;
    }

    public void SetWhereInList(ArrayList<String> whereInList) {
        this.whereInList = whereInList;
    }
}
