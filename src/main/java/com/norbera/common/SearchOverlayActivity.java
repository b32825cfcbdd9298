/*
 * Shows a search box with a live suggestion list over the table named by the "table" extra, and
 * returns the chosen term and the ids the search finds to the caller. Each edit sends the new text
 * to the SearchManager for auto-complete, and its AutoCompleteResults callback refills the
 * suggestion list. A search can start from the keyboard action, a tapped suggestion or the
 * header's search button, and each goes through Search, which records the term. When the manager
 * calls SearchComplete, the result intent is built from mTerm and the manager's id list, and the
 * screen closes.
 */
package com.norbera.common;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;

import java.util.ArrayList;

/**
 * A search box over one table ("table"), with word suggestions from its data index. The term is
 * searched in that table and handed back to the caller: extras "search" (apostrophes escaped when
 * "replaceApostrophe"), "table", "bPost" and "ids" (the ids found, joined by ",").
 */
public class SearchOverlayActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler,
        SearchManager.SearchManagerHandler, TextView.OnEditorActionListener {
    /**
     * Created in BeforeActivityCreated with this activity as its only handler, so the manager's
     * callbacks arrive on the methods below.
     */
    private SearchManager mSearchManager;
    private EditText mSearchText;
    private ArrayAdapter<String> mSuggestions;
    /**
     * The term of the last search started; SearchComplete reads it, so it must be set before the
     * manager can report completion.
     */
    private String mTerm = "";

    @Override
    protected boolean BeforeActivityCreated(android.os.Bundle savedInstanceState) {
        ArrayList<SearchManager.SearchManagerHandler> handlers = new ArrayList<SearchManager.SearchManagerHandler>();
        handlers.add(this);
        mSearchManager = new SearchManager(handlers);
        // The table must be set here, before any auto-complete or search call can reach the
        // manager.
        mSearchManager.SetTableName(getIntent().getStringExtra("table"));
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
        DefinesLinearView linearView = new DefinesLinearView(false);
        mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, false);
        mDefinesTitleButtonHeaderView.SetTitle(App.data().defines().getActivityTitle("Search"));
        // The "search" tag is what onClick matches to run a search with the box's text.
        mDefinesTitleButtonHeaderView.SetButtonImg("search", "menuab_search_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
        ((DefinesBasicView) root).SetHandler(this);
        linearView.AddDefinesView(mDefinesTitleButtonHeaderView);
        linearView.AddDefinesView(root);
        return linearView;
    }

    @Override
    public View DefinesBasicViewItemView() {
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        mSearchText = new EditText(this);
        mSearchText.setSingleLine(true);
        mSearchText.setHint(getIntent().getStringExtra("hint"));
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.setOnEditorActionListener(this);
        // Each edit empties the visible suggestions at once and asks for new ones;
        // AutoCompleteResults fills the list back when the manager answers.
        mSearchText.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(android.text.Editable s) {
                mSuggestions.clear();
                mSearchManager.GetAutoComplete(s.toString());
            }
        });
        body.addView(mSearchText);
        ListView suggestions = new ListView(this);
        // The adapter starts empty and is only changed in place by clear and addAll, so the
        // ListView keeps the same adapter throughout.
        mSuggestions = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        suggestions.setAdapter(mSuggestions);
        suggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Search(mSuggestions.getItem(position));
            }
        });
        body.addView(suggestions);
        return body;
    }

    private void Search(String term) {
        // The term is stored first because SearchComplete receives no term of its own.
        mTerm = term;
        mSearchManager.Search(term, null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
        Search(v.getText().toString());
        return true;
    }

    @Override
    public void onClick(View v) {
        if ("search".equals(v.getTag()))
            Search(mSearchText.getText().toString());
        else
            super.onClick(v);
    }

    @Override
    public void SearchComplete() {
        Intent data = new Intent();
        // With "replaceApostrophe" each ' becomes \', so O'Brien is returned as O\'Brien. The
        // "ids" extra joins the manager's list with commas: ids 4 and 9 give "4,9", and an empty
        // list gives an empty string.
        data.putExtra("search", getIntent().getBooleanExtra("replaceApostrophe", false) ? mTerm.replace("'", "\\'") : mTerm);
        data.putExtra("table", getIntent().getStringExtra("table"));
        data.putExtra("bPost", getIntent().getBooleanExtra("bPost", false));
        data.putExtra("ids", android.text.TextUtils.join(",", mSearchManager.GetIdList()));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void AutoCompleteResults(ArrayList<String> results, String acText) {
        mSuggestions.clear();
        mSuggestions.addAll(results);
    }

    @Override
    public void ExactSearchResults(String results, String text) {
    }
}
