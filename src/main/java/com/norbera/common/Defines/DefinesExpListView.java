package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/** An expandable list whose groups, rows and clicks come from a DefinesExpListViewHandler. */
public class DefinesExpListView extends DefinesView {
    private DefinesExpListViewHandler mHandler = null;
    private boolean bHideDividers = false;
    private ExpandableListView mListView = null;

    public interface DefinesExpListViewHandler {
        BaseExpandableListAdapter GetExpListViewAdapter();
        View DefinesExpListViewGroupItemView(View convertView, int group, boolean isExpanded);
        View DefinesExpListViewItemView(View convertView, int group, int child, boolean isLastChild);
        void DefinesExpListViewOnItemClick(View view, int group, int child);
        void DefinesExpListViewOnItemLongClick(View view, int group, int child);
        int NumDefinesExpListViewGroupItems();
        int NumDefinesExpListViewItems(int group);
    }

    public void SetHandler(DefinesExpListViewHandler handler) {
        mHandler = handler;
    }

    public void HideDividers() {
        bHideDividers = true;
        if (mListView != null) {
            mListView.setDivider(null);
            mListView.setChildDivider(null);
        }
    }

    public void ExpandAll() {
        if (mListView == null || mListView.getExpandableListAdapter() == null) return;
        for (int i = 0; i < mListView.getExpandableListAdapter().getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    @Override
    protected boolean FillsHeight() {
        return true;
    }

    @Override
    public View BuildView(Context context) {
        mListView = new ExpandableListView(context);
        mListView.setGroupIndicator(null);
        if (bHideDividers) HideDividers();
        if (mHandler != null) {
            mListView.setAdapter(mHandler.GetExpListViewAdapter());
            mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                    mHandler.DefinesExpListViewOnItemClick(v, group, child);
                    return true;
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    long packed = mListView.getExpandableListPosition(position);
                    if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) return false;
                    mHandler.DefinesExpListViewOnItemLongClick(view, ExpandableListView.getPackedPositionGroup(packed),
                            ExpandableListView.getPackedPositionChild(packed));
                    return true;
                }
            });
            ExpandAll();
        }
        return ApplyStyle(mListView);
    }
}
