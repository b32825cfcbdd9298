package com.norbera.common;

import android.webkit.WebView;

/**
 * A web page ("url") in the app, the screen of layout items named "Web" and of unknown layout
 * names; extra "zoom" is its initial scale in percent.
 */
public class WebActivity extends EPWebActivity {
    @Override
    public void WebViewCreated(WebView view) {
        super.WebViewCreated(view);
        String zoom = getIntent().getStringExtra("zoom");
        if (zoom != null && zoom.matches("\\d+")) {
            epWebView.setInitialScale(Integer.parseInt(zoom));
        }
    }
}
