package com.norbera.common;

import android.os.Bundle;
import android.view.View;

import com.norbera.common.Activity.NorbeRaActivity;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;

/**
 * Base of the screens built from Defines views. onCreate reads the "activityName" and "urn" (or
 * "url") extras, runs BeforeActivityCreated, builds the root view, lets the screen wrap it in SetHandler
 * and shows the result; the header's "HomeButton" closes the screen.
 */
public abstract class NorbeRaDefinesActivity extends NorbeRaActivity implements View.OnClickListener {
    protected DefinesTitleButtonHeaderView mDefinesTitleButtonHeaderView = null;
    protected String mUrn = "";
    protected String mActivityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mActivityName = extras.getString("activityName", "");
            mUrn = extras.getString("urn", extras.getString("url", ""));
        }
        if (!BeforeActivityCreated(savedInstanceState)) {
            finish();
            return;
        }
        DefinesView view = CreateDefinesView();
        if (HasHandler()) {
            view = SetHandler(view);
        }
        setContentView(view.BuildView(this));
        BuildActivityAfterViewsCreated();
    }

    /** The root view handed to SetHandler: a list for list screens ("list" extra), else a basic view. */
    protected DefinesView CreateDefinesView() {
        if (getIntent().getBooleanExtra("list", false)) {
            return new DefinesListView();
        }
        return new DefinesBasicView();
    }

    /** Reads extras and loads data before any view exists; false closes the screen. */
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        return true;
    }

    protected boolean HasHandler() {
        return false;
    }

    /** Returns the view tree to show, built around root. */
    protected DefinesView SetHandler(DefinesView root) {
        return root;
    }

    protected boolean BuildActivityAfterViewsCreated() {
        return true;
    }

    /** The title header (kept in mDefinesTitleButtonHeaderView) over the body views, stacked. */
    protected DefinesView HeaderOver(String title, DefinesView... body) {
        DefinesLinearView view = new DefinesLinearView(false);
        mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
        mDefinesTitleButtonHeaderView.SetTitle(title);
        view.AddDefinesView(mDefinesTitleButtonHeaderView);
        for (DefinesView v : body) {
            view.AddDefinesView(v);
        }
        return view;
    }

    /** True when this screen is the first of its task, so the header shows home instead of back. */
    public boolean isRoot() {
        return isTaskRoot();
    }

    @Override
    public void onClick(View v) {
        if ("HomeButton".equals(v.getTag())) {
            finish();
        }
    }
}
