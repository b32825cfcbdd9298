package com.norbera.common;

import android.webkit.WebView;

/** Host of an EPWebView2: launches URNs, closes and redraws its screen. */
public interface LaunchInterface {
    boolean Launch(String urn);

    void Close();

    void Redraw(String urn);

    void executeOnUIThread(Runnable runnable);

    void onContentLoadFinished(WebView view, String url);
}
