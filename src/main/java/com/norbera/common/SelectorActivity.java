/*
 * Lists the distinct values one column holds across every row of a table, taken from a selector
 * URN, and acts on the one the user taps. The values are gathered once in BeforeActivityCreated
 * into mValues, which the list adapter shows directly. A tap either opens the table filtered to
 * that value or, with the "keep" extra, stores it as the table's selector and closes the screen.
 * Subclasses change the row layout, the header buttons and the tap handling through the protected
 * hooks.
 */
package com.norbera.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.Collections;

/**
 * urn:...:selector:<table>:<column>: the values the column holds (comma-separated lists split), one
 * to pick; the pick opens the table's rows holding it (<table>:filter:<column>=<value>). With the
 * "keep" extra the pick is kept as the table's selector instead (EPTable.AddSelector), a first
 * "None" row clears it, and the screen closes.
 */
public class SelectorActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler,
        AdapterView.OnItemClickListener {
    protected String mTable = "";
    protected String mColumn = "";
    /**
     * Shared with the adapter, so it must be complete before DefinesBasicViewItemView runs; with
     * "keep", index 0 is the "None" row and not a value.
     */
    protected final ArrayList<String> mValues = new ArrayList<String>();
    protected ListView mListView;

    @Override
    protected boolean BeforeActivityCreated(android.os.Bundle savedInstanceState) {
        String[] type = new String[1];
        String[] table = new String[1];
        ArrayList<String> ids = new ArrayList<String>();
        // A URN that does not parse, or that names an unknown table, returns false; otherwise the
        // first id part is taken as the column name.
        if (!EPUtility.ParseURNForTypeAndActivity(mUrn, type, table, ids) || App.data().getTable(table[0]) == null)
            return false;
        mTable = table[0];
        mColumn = ids.get(0);
        EPTable epTable = App.data().getTable(mTable);
        ArrayList<String> rows = new ArrayList<String>();
        // Empty column and value lists add no condition, so every row id of the table is returned.
        epTable.GetExactTableSearch(new ArrayList<String>(), new ArrayList<String>(), rows, Integer.MAX_VALUE, 0);
        for (String id : rows) {
            com.norbera.common.Data.TableData data = epTable.createDataObject();
            epTable.GetTableData(id, data);
            // Entries are trimmed, blanks are dropped and repeats are skipped: rows holding "Talk,
            // Demo" and "Demo" give Demo and Talk after sorting.
            for (String value : data.Get(mColumn).split(","))
                if (!value.trim().equals("") && !mValues.contains(value.trim()))
                    mValues.add(value.trim());
        }
        Collections.sort(mValues);
        // "None" is added after sorting so it stays first, where onItemClick treats position 0 as
        // clearing the selector.
        if (getIntent().getBooleanExtra("keep", false))
            mValues.add(0, "None");
        return true;
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView CreateDefinesView() {
        return new DefinesBasicView();
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        ((DefinesBasicView) root).SetHandler(this);
        DefinesView view = HeaderOver(getIntent().getStringExtra("title"), root);
        AddButtons(mDefinesTitleButtonHeaderView);
        return view;
    }

    protected void AddButtons(DefinesTitleButtonHeaderView header) {
    }

    protected int RowLayout() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public View DefinesBasicViewItemView() {
        mListView = new ListView(this);
        mListView.setAdapter(new ArrayAdapter<String>(this, RowLayout(), mValues));
        mListView.setOnItemClickListener(this);
        return mListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getIntent().getBooleanExtra("keep", false)) {
            // Storing an empty value leaves the selector present but unset, because EPTable skips
            // empty selector values when filtering.
            App.data().getTable(mTable).AddSelector(mColumn, position == 0 ? "" : mValues.get(position));
            finish();
            return;
        }
        // For example, column category with value Demo on table agenda gives
        // urn:norbera:all:agenda:filter:category=Demo.
        NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:" + mTable + ":filter:" + mColumn + "=" + mValues.get(position));
    }
}
