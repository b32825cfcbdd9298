/*
 * Lets the user tick several values of one column and then opens the table's rows that hold any
 * ticked value. It reuses SelectorActivity's value list, switches the rows to check boxes, and
 * replaces the single-pick action with a "done" header button.
 */
package com.norbera.common;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Table.EPTable;

import java.util.ArrayList;

/**
 * urn:...:selections:<table>:<column>: the column's values to tick; "done" opens the table's rows
 * holding any ticked value (<table>:id:<a>|<b>...).
 */
public class SelectionsActivity extends SelectorActivity {

    @Override
    protected void AddButtons(DefinesTitleButtonHeaderView header) {
        header.SetButtonImg("done", "menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
    }

    @Override
    protected int RowLayout() {
        return android.R.layout.simple_list_item_multiple_choice;
    }

    @Override
    public View DefinesBasicViewItemView() {
        View v = super.DefinesBasicViewItemView();
        // Without multiple choice mode the list keeps no checked positions for onClick to read.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        if (!"done".equals(v.getTag())) {
            super.onClick(v);
            return;
        }
        EPTable epTable = App.data().getTable(mTable);
        ArrayList<String> ids = new ArrayList<String>();
        SparseBooleanArray ticked = mListView.getCheckedItemPositions();
        // Each ticked value is looked up on its own, and the ids are merged without repeats in
        // first-found order. If A is in rows 3 and 5 and B is in rows 5 and 7, the URN ends in
        // id:3|5|7.
        for (int i = 0; i < mValues.size(); i++) {
            if (!ticked.get(i))
                continue;
            ArrayList<String> cols = new ArrayList<String>();
            ArrayList<String> vals = new ArrayList<String>();
            cols.add(mColumn);
            vals.add(mValues.get(i));
            ArrayList<String> found = new ArrayList<String>();
            epTable.GetExactTableSearch(cols, vals, found, Integer.MAX_VALUE, 0);
            for (String id : found)
                if (!ids.contains(id))
                    ids.add(id);
        }
        // When nothing is ticked, or no row holds any ticked value, nothing is launched.
        if (!ids.isEmpty())
            NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:" + mTable + ":id:" + android.text.TextUtils.join("|", ids));
    }
}
