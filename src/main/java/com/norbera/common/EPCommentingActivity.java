package com.norbera.common;

import android.os.Bundle;

import com.norbera.common.Data.TableData;
import com.norbera.common.Table.EPTable;

/**
 * The comments on one table row (messaging rows about eptable/tid), oldest first; Send adds mine.
 * The table comes in "table" and the row in "tid" ("userid" is the commenter, as for messaging).
 */
public class EPCommentingActivity extends EPMessagingActivity {
    private String mEpTable = "";

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        super.BeforeActivityCreated(savedInstanceState);
        mEpTable = getIntent().getStringExtra("table") == null ? "" : getIntent().getStringExtra("table");
        return true;
    }

    @Override
    protected String GetTitleText() {
        EPTable table = App.data().getTable(mEpTable);
        if (table != null) {
            TableData data = table.createDataObject();
            if (table.GetTableData(mTid, data) && !data.GetTitle().equals(""))
                return data.GetTitle();
        }
        return "Comments";
    }

    @Override
    protected void Load() {
        mMessages.clear();
        App.data().getUserProfile().GetMessages(mEpTable, mTid, mMessages);
    }

    @Override
    protected String[] PostTarget() {
        return new String[] {mEpTable, mTid};
    }

    @Override
    protected String NotLoggedInText() {
        return "You must login to comment";
    }
}
