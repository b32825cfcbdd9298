/*
 * Builds a search screen on EPListActivity, with a text box, a button and a filter spinner above a
 * grouped result list. A search can come from the keyboard action, the button, a filter change or
 * the launching intent; each one sets the term on the SearchDataSource and starts it. The data
 * source's progress arrives through the SearchInterface callbacks, which keep a status text that
 * is shown as the empty-list text and refresh the list. GetActivePrimaryFilter returns the
 * spinner's current choice.
 */
package com.norbera.common.Activity;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.Adapter.SearchAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.DataSources.EPFilterDataSourceInterface;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SearchDataSource;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/**
 * Global search over speakers, sessions, media, exhibitors and articles, grouped by table. The first
 * term comes from the "search" extra or the first id of the search URN. The primary filter keeps
 * the search to the user's own items of one profile type (liked, scheduled, with notes).
 */
public class SearchListActivity extends EPListActivity implements SearchAdapter.SearchInterface, EPFilterDataSourceInterface {
    private SearchDataSource mSearch;
    private EditText mSearchText;
    /**
     * Blank before a search, the progress title while searching, and a localized string once the
     * search ends.
     */
    private String mStatus = "";
    /**
     * Matched to FILTER_NAMES by spinner position; null at position 0 means no primary filter, and
     * the other entries are profile types.
     */
    private static final String[] FILTERS = {null, "like", "schedule", "note"};
    private static final String[] FILTER_NAMES = {"All", "Liked", "Scheduled", "With notes"};
    /**
     * Null while "All" is selected; otherwise its mId holds one of the non-null FILTERS entries.
     */
    private FilterItem mFilter = null;

    @Override
    protected String DefaultTitle() {
        return App.data().defines().getActivityTitle("Search");
    }

    /**
     * Nothing is loaded up front; results come from the data source as searches run.
     */
    @Override
    protected void Load() {
    }

    @Override
    protected String EmptyText() {
        return mStatus;
    }

    @Override
    protected EPDataSource CreateDataSource() {
        // Kept in mSearch so that Search and CreateAdapter use the same instance; CreateAdapter
        // depends on this having run first.
        return mSearch = SearchDataSource.create(this, "", this, this);
    }

    @Override
    protected EPExpListAdapter CreateAdapter() {
        return new SearchAdapter(this, mSearch);
    }

    @Override
    protected View CreateTopView() {
        LinearLayout bar = new LinearLayout(this);
        mSearchText = new EditText(this);
        mSearchText.setSingleLine(true);
        mSearchText.setHint(DefaultTitle());
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Any editor action, not only the search key, runs the search; returning true
                // consumes it.
                Search(v.getText().toString());
                return true;
            }
        });
        bar.addView(mSearchText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        Button go = new Button(this);
        go.setText(DefaultTitle());
        go.setTag("search");
        go.setOnClickListener(this);
        bar.addView(go);
        Spinner filters = new Spinner(this);
        filters.setTag("filter");
        filters.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, FILTER_NAMES));
        filters.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = FILTERS[position];
                // Ignores a selection equal to the current filter, so no extra search runs; for
                // example, position 0 while mFilter is null returns here.
                if (type == null ? mFilter == null : mFilter != null && type.equals(mFilter.mId))
                    return;
                mFilter = null;
                if (type != null) {
                    mFilter = new FilterItem();
                    mFilter.mId = type;
                }
                // Reruns the current text; GetActivePrimaryFilter now returns the new filter.
                Search(mSearchText.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        LinearLayout top = new LinearLayout(this);
        top.setOrientation(LinearLayout.VERTICAL);
        top.addView(bar);
        top.addView(filters);
        return top;
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        String term = getIntent().getStringExtra("search");
        ArrayList<String> ids = new ArrayList<String>();
        // The URN is consulted only when there is no "search" extra, and its first id becomes the
        // term; the one-element arrays only receive the type and activity, which are ignored.
        if (term == null && EPUtility.ParseURNForTypeAndActivity(mUrn, new String[1], new String[1], ids))
            term = ids.get(0);
        // A blank or whitespace-only term starts no search and leaves the list empty.
        if (term != null && !term.trim().equals("")) {
            mSearchText.setText(term);
            Search(term);
        }
        return true;
    }

    private void Search(String term) {
        // Clears the previous status before the data source reports new progress.
        mStatus = "";
        mSearch.setSearchTerm(term);
        mSearch.search();
    }

    @Override
    public void onClick(View v) {
        // Only the button tagged "search" is handled here; every other click goes to the base
        // class.
        if ("search".equals(v.getTag()))
            Search(mSearchText.getText().toString());
        else
            super.onClick(v);
    }

    @Override
    public void showActivityIndicator(String title) {
        // Appends an ellipsis character, so "Searching" becomes "Searching…", and refreshes so the
        // empty text shows it.
        mStatus = title + "\u2026";
        Refresh();
    }

    @Override
    public void hideActivityIndicator() {
        // Sets the end-of-search status without refreshing; it appears at the next Refresh, such
        // as the one in updateList.
        mStatus = EPLocal.getString(78);
    }

    @Override
    public void updateList(boolean bNewSearch) {
        Refresh();
        // A new search scrolls back to the top; when only one group grew, the scroll position is
        // kept.
        if (bNewSearch)
            mListView.setSelection(0);
    }

    @Override
    public FilterItem GetActivePrimaryFilter() {
        // Null means no primary filter, which is the "All" entry.
        return mFilter;
    }
}
