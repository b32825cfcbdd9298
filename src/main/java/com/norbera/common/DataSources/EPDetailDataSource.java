/*
 * Holds the table and id of the one item a detail screen shows, marks the source as a detail type,
 * and keeps the opening URN, storing null as empty.
 */
package com.norbera.common.DataSources;

/** The rows of one item's detail screen. */
public abstract class EPDetailDataSource extends EPDataSource {
    protected final String mDetailTable;
    protected final String mDetailId;

    protected EPDetailDataSource(String table, String id, String urn) {
        bDetailType = true;
        mDetailTable = table;
        mDetailId = id;
        mUrn = urn == null ? "" : urn;
    }

    public String getDetailId() {
        return mDetailId;
    }

    public String getDetailTable() {
        return mDetailTable;
    }
}
