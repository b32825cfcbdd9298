package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.norbera.common.ActivityIndicatorInterface;
import com.norbera.common.EPWebView;
import com.norbera.common.ToastHandler;

/** A screen body holding an EPWebView; the handler gets the web view once it is made. */
public class DefinesWebView extends DefinesView {
    private DefinesWebViewHandler mHandler = null;

    public interface DefinesWebViewHandler {
        /** Returns true when the web view may load the url itself. */
        boolean WebLoad(String url);
        boolean LoadURN(String urn);
        void WebError();
        void onPageFinished(WebView view, String url);
        void OnCancel();
        void WebViewCreated(WebView view);
    }

    public static boolean LaunchIfYouTube(Activity activity, String url) {
        return EPWebView.LaunchIfYouTube(activity, url);
    }

    public void SetHandler(DefinesWebViewHandler handler) {
        mHandler = handler;
    }

    @Override
    protected boolean FillsHeight() {
        return true;
    }

    @Override
    public View BuildView(Context context) {
        EPWebView webView = new EPWebView(context, null,
                context instanceof ActivityIndicatorInterface ? (ActivityIndicatorInterface) context : null,
                context instanceof ToastHandler ? (ToastHandler) context : null);
        if (mHandler != null) mHandler.WebViewCreated(webView);
        return ApplyStyle(webView);
    }
}
