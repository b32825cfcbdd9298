/*
 * Callback receiving a text to display and the view it belongs to.
 */
package com.norbera.common;

import android.view.View;

public interface ToastHandler {
    void displayToast(String text, View anchorView);
}
