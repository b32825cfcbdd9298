package com.norbera.common;

import com.norbera.common.Activity.EPListActivity;

/** The agenda by track: one group per category (categories table order), titled with its name. */
public class AgendaCategoriesActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        String title = App.data().GetDefinesLayout().GetLayoutTitleFromActivityName("AgendaCategories");
        return title.equals("") ? "Tracks" : title;
    }

    @Override
    protected void Load() {
        for (String category : Ids("categories"))
            mList.AddGroup("agenda", Row("categories", category).Get("name"), Sessions("categoryid", category));
    }
}
