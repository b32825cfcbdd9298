package com.norbera.common.Activity;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Utils.EPUtility;

/**
 * A sign-in site ("url", media type sso/html) shown in the app so its session cookies stay with the
 * app; its links stay here, a URN link is launched.
 */
public class SSOWebViewActivity extends NorbeRaActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (EPUtility.IsURN(url)) {
                    return NorbeRaLaunchFactory.LaunchURN(SSOWebViewActivity.this, url);
                }
                return false;
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
