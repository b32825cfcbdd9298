package com.norbera.common.Activity;

/** The items the user liked, newest first, one group per table. */
public class FavoriteListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return "Favorites";
    }

    @Override
    protected String EmptyText() {
        return "No favorites yet. Press and hold an item to like it.";
    }

    @Override
    protected void Load() {
        AddProfileItems("like");
    }
}
