/*
 * Adapts a SearchDataSource to the expandable list. Each group's child count is the size of its id
 * list, plus one extra row when the group sits exactly at its limit. That extra row is drawn as a
 * "more" view; clicking it raises the group's limit and reruns the search for that group only, and
 * long presses on it are swallowed. Empty groups draw a blank frame instead of a header.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norbera.common.DataSources.SearchDataSource;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.View.EPItemViews;
import com.norbera.common.View.SearchMoreItemView;

/**
 * The global search results: one group per table under its title (hidden while empty), and a
 * "more" row after a full group that loads the next results of that table.
 */
public class SearchAdapter extends EPExpListAdapter {
    /**
     * The number of results each "more" press adds to a group's limit.
     */
    private static final int MORE_RESULTS = 10;
    private final SearchDataSource mSearch;

    /** The screen that shows the search's progress and results. */
    public interface SearchInterface {
        void showActivityIndicator(String title);

        void hideActivityIndicator();

        /** bNewSearch: the whole result changed (false: one group grew). */
        void updateList(boolean bNewSearch);
    }

    public SearchAdapter(Activity activity, SearchDataSource dataSource) {
        super(activity, dataSource);
        mSearch = dataSource;
    }

    private boolean IsMoreRow(int group, int child) {
        // The more row is the position just past the last result, so it exists only when HasMore
        // added it.
        return child == mSearch.getIdListItem(group).size();
    }

    /** A group filled up to its limit may hold more. */
    private boolean HasMore(int group) {
        int n = mSearch.getIdListItem(group).size();
        // An empty group never has a more row; with a limit of 10, exactly 10 results show one and
        // 7 results do not.
        return n > 0 && n == mSearch.getMaxListItem(group);
    }

    @Override
    public int getChildrenCount(int group) {
        return mSearch.getIdListItem(group).size() + (HasMore(group) ? 1 : 0);
    }

    @Override
    public EPItemViews.TYPE getChildEnum(int group, int child) {
        return IsMoreRow(group, child) ? EPItemViews.TYPE.SEARCH_MORE : super.getChildEnum(group, child);
    }

    @Override
    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        if (IsMoreRow(group, child))
            return SearchMoreItemView.ViewHolder.CreateView(mContext, convertView);
        return super.getChildView(group, child, isLastChild, convertView, parent);
    }

    @Override
    public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
        // A blank frame keeps the group's place in the list but hides the title of a table with no
        // results.
        if (mSearch.getIdListItem(group).isEmpty())
            return new FrameLayout(mContext);
        // A recycled view is reused only when it is a TextView; any other view, such as the blank
        // frame, is replaced by a new header.
        View header = convertView instanceof TextView ? convertView : NorbeRaViewFactory.CreateGroupView(mContext);
        return NorbeRaViewFactory.FillGroupView(mContext, header, mSearch.getGroupTitle(group));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
        if (!IsMoreRow(group, child))
            return super.onChildClick(parent, v, group, child, id);
        // For example, a limit of 10 becomes 20, and only this group is searched again.
        mSearch.setMaxListItem(group, mSearch.getMaxListItem(group) + MORE_RESULTS);
        mSearch.searchIndex(group);
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Converts the flat position to group and child so the more row can be told apart. A group
        // header has child -1, which never equals a size, so headers pass through to the base
        // class.
        long packed = ((ExpandableListView) parent).getExpandableListPosition(position);
        if (IsMoreRow(ExpandableListView.getPackedPositionGroup(packed), ExpandableListView.getPackedPositionChild(packed)))
            return true;
        return super.onItemLongClick(parent, v, position, id);
    }
}
