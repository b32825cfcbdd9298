package com.norbera.common.Manager;

import java.util.ArrayList;

/** Results of DataIndexMgr; called on its worker thread. */
public interface DataIndexMgrHandler {
    void AutoCompleteResults(ArrayList<String> results, String acText);

    void ExactSearchResults(String resultsQuery, String acText);
}
