package com.norbera.common.Data;

/** The data manager of an item, for its description template. */
public class DataMgrFactory {
    public static BaseDataMgr getMgr(String table, String tid) {
        return new BaseDataMgr(table, tid);
    }
}
