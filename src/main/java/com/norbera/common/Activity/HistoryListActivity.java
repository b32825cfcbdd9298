/*
 * Builds one group per table of viewed items, then one "Scanned" group per table. Each scanned
 * group holds the ids named by scanned URNs of the form type:id:<one id>, without repeats, in the
 * order the scanned items come back.
 */
package com.norbera.common.Activity;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/** The items the user viewed, newest first, one group per table, then the items scanned by their URN. */
public class HistoryListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return "History";
    }

    @Override
    protected String EmptyText() {
        return "Nothing viewed or scanned yet.";
    }

    @Override
    protected void Load() {
        AddProfileItems("viewed");
        ArrayList<UserProfileItem> scanned = new ArrayList<UserProfileItem>();
        App.data().getUserProfile().GetItemsOfType("scanned", scanned);
        // "mediaext" gets a viewed group but no scanned group, as it is missing from this list.
        for (String table : new String[]{"agenda", "speakers", "members", "exhibitors", "media"}) {
            ArrayList<String> ids = new ArrayList<String>();
            for (UserProfileItem item : scanned) {
                String[] type = new String[1];
                String[] activity = new String[1];
                ArrayList<String> parts = new ArrayList<String>();
                // A filter URN or a multi-id list is skipped, and an id scanned twice is kept
                // once.
                if (EPUtility.ParseURNForTypeAndActivity(item.GetVal(), type, activity, parts) && type[0].equals(table)
                        && activity[0].equals("id") && parts.size() == 1 && !ids.contains(parts.get(0)))
                    ids.add(parts.get(0));
            }
            mList.AddGroup(table, "Scanned " + TableTitle(table), ids);
        }
    }
}
