package com.norbera.common.Manager;

import com.norbera.common.Table.DataIndexTable;
import com.norbera.common.Table.EPTableFactory;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs data-index lookups off the calling thread, one at a time, and hands the results to the handler. */
public class DataIndexMgr {
    private static final int MAX_AUTOCOMPLETE = 20;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    private static ArrayList<String> lower(ArrayList<String> words) {
        ArrayList<String> l = new ArrayList<String>();
        for (String w : words)
            if (w.trim().length() > 0)
                l.add(w.trim().toLowerCase());
        return l;
    }

    /** Words completing phrase (the last token); the other tokens must occur in the same rows. */
    public void AutoComplete(final String table, final String phrase, final ArrayList<String> tokens, final ArrayList<String> prevIds,
                             final String fullText, final DataIndexMgrHandler handler) {
        mWorker.execute(new Runnable() {
            public void run() {
                ArrayList<String> previous = lower(tokens);
                if (phrase.length() > 0 && previous.size() > 0)
                    previous.remove(previous.size() - 1);
                DataIndexTable dit = (DataIndexTable) EPTableFactory.getTable("dataindex");
                handler.AutoCompleteResults(dit.AutoComplete(table, phrase, previous, prevIds, MAX_AUTOCOMPLETE), fullText);
            }
        });
    }

    /** The ids of table holding the find words and none of the exclude words, as a where-in query. */
    public void ExactSearch(final String table, final String term, final ArrayList<String> find, final ArrayList<String> exclude,
                            final DataIndexMgrHandler handler) {
        final ArrayList<String> f = lower(find), e = lower(exclude);
        mWorker.execute(new Runnable() {
            public void run() {
                String[] query = new String[]{""};
                DataIndexTable dit = (DataIndexTable) EPTableFactory.getTable("dataindex");
                dit.ExactSearch2(table, f, e, query, true, !term.contains("\""));
                handler.ExactSearchResults(query[0], term);
            }
        });
    }
}
