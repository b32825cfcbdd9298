/*
 * Adapts a DefinesExpListViewHandler to Android's BaseExpandableListAdapter. Counts and row views
 * come from the handler, and group and child ids are just positions. RowView is a shared helper
 * that builds or reuses a two-line row for handlers to return from their item callbacks.
 */
package com.norbera.common.Journal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Utils.EPUtility;

/**
 * Expandable-list adapter that asks its DefinesExpListViewHandler for counts and row views.
 */
public class ExpListAdapter extends BaseExpandableListAdapter {
    private final DefinesExpListView.DefinesExpListViewHandler handler;

    public ExpListAdapter(DefinesExpListView.DefinesExpListViewHandler h) {
        handler = h;
    }

    @Override
    public int getGroupCount() {
        return handler.NumDefinesExpListViewGroupItems();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return handler.NumDefinesExpListViewItems(groupPosition);
    }

    /**
     * No data objects are exposed; the handler builds each view from its own lists by position.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Ids are positions and hasStableIds is false, so the list does not assume an id names the
     * same item after the data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return handler.DefinesExpListViewGroupItemView(convertView, groupPosition, isExpanded);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return handler.DefinesExpListViewItemView(convertView, groupPosition, childPosition, isLastChild);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so a tap on any article can reach the handler's click
        // callback.
        return true;
    }

    // A plain two-line row (title, grey subtitle) for the screens using this adapter.
    public static View RowView(Context context, View convertView, String title, String subtitle) {
        // Only a LinearLayout tagged "row" is reused; any other recycled view is replaced with a
        // new row.
        LinearLayout row = convertView instanceof LinearLayout && "row".equals(convertView.getTag())
                ? (LinearLayout) convertView : null;
        if (row == null) {
            row = new LinearLayout(context);
            row.setTag("row");
            row.setOrientation(LinearLayout.VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            row.setPadding(EPUtility.DP(12), EPUtility.DP(8), EPUtility.DP(12), EPUtility.DP(8));
            TextView t = new TextView(context);
            t.setTextColor(Color.BLACK);
            t.setTextSize(16);
            row.addView(t);
            TextView s = new TextView(context);
            s.setTextColor(Color.DKGRAY);
            s.setTextSize(13);
            row.addView(s);
        }
        ((TextView) row.getChildAt(0)).setText(title);
        TextView sub = (TextView) row.getChildAt(1);
        sub.setText(subtitle);
        // An empty or null subtitle is hidden so the row shrinks to one line.
        sub.setVisibility(subtitle == null || subtitle.equals("") ? View.GONE : View.VISIBLE);
        return row;
    }
}
