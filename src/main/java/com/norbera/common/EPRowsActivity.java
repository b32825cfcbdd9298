/*
 * Lists rows held in two parallel lists, titles and subtitles, which AddRow keeps at equal length.
 * onResume empties both, calls the subclass's Load and then notifies the adapter; item views, taps
 * and the count read the lists by index. Subclasses supply the title and the rows, and may handle
 * taps in OnRowClick.
 */
package com.norbera.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Journal.ExpListAdapter;

import java.util.ArrayList;

/** Base of the people screens that show a title bar over a list of two-line rows, reloaded on resume. */
abstract class EPRowsActivity extends NorbeRaDefinesActivity implements DefinesListView.DefinesListViewHandler {
    /**
     * Index i of mTitles and mSubtitles together make row i.
     */
    protected final ArrayList<String> mTitles = new ArrayList<String>();
    protected final ArrayList<String> mSubtitles = new ArrayList<String>();
    private BaseAdapter mAdapter = null;

    protected abstract String GetTitleText();

    /** Refills mTitles / mSubtitles. */
    protected abstract void Load();

    protected void OnRowClick(int index) {
    }

    protected void AddRow(String title, String subtitle) {
        mTitles.add(title);
        mSubtitles.add(subtitle);
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        DefinesListView list = new DefinesListView();
        list.SetHandler(this);
        return HeaderOver(GetTitleText(), list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emptied before Load, so Load only has to add rows.
        mTitles.clear();
        mSubtitles.clear();
        Load();
        GetListViewAdapter().notifyDataSetChanged();
    }

    public View DefinesListViewItemView(View convertView, ViewGroup parent, int index) {
        return ExpListAdapter.RowView(this, convertView, mTitles.get(index), mSubtitles.get(index));
    }

    public void DefinesListViewOnItemClick(View v, int index) {
        OnRowClick(index);
    }

    public boolean DefinesListViewOnItemLongClick(View v, int index) {
        // Returning false leaves long presses unhandled.
        return false;
    }

    public BaseAdapter GetListViewAdapter() {
        if (mAdapter == null)
            mAdapter = new CustomViewAdapter(this);
        return mAdapter;
    }

    public int NumDefinesListViewItems() {
        // The count is taken from the titles; it matches the subtitles only while rows are added
        // through AddRow.
        return mTitles.size();
    }
}
