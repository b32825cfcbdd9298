/*
 * Bridges a DefinesListView handler to a ListView: the handler supplies the count and builds or
 * recycles each row's view.
 */
package com.norbera.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norbera.common.Defines.DefinesListView;

/** The adapter of a DefinesListView: count and rows come from its handler. */
public class CustomViewAdapter extends BaseAdapter {
    private final DefinesListView.DefinesListViewHandler mHandler;

    public CustomViewAdapter(DefinesListView.DefinesListViewHandler handler) {
        mHandler = handler;
    }

    @Override
    public int getCount() {
        return mHandler.NumDefinesListViewItems();
    }

    @Override
    public Object getItem(int position) {
        // No item object exists here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow a row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mHandler.DefinesListViewItemView(convertView, parent, position);
    }
}
