package com.norbera.common.View;

import android.app.Activity;

/** Hears the clicks and image loads of list rows. */
public interface EPListItemHandler {
    void onListItemClick(Activity activity, String id);
    void onListItemImageUpdate(String id);
    void onListItemImageUpdateFailed(String id);
    void onListItemImageClick();
}
