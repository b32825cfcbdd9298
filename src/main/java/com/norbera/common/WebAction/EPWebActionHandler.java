package com.norbera.common.WebAction;

import android.app.Activity;
import android.webkit.WebView;

import com.norbera.common.EPWebView;
import com.norbera.common.Utils.EPUtility;

import org.json.JSONObject;

/**
 * Base of the handlers of EPWebView pages: fills a page's ##tokens## (ReplaceInPage) and takes the
 * data its JavaScript sends (ActionSubmitDict). The defaults leave the page as it is.
 */
public class EPWebActionHandler {
    protected EPWebView epWebView = null;
    protected String error = "";
    protected String opt = "";

    public EPWebActionHandler(String name) {
    }

    /** The asset html/fileName, "" when it cannot be read. */
    protected String ReadHtml(Activity activity, String fileName) {
        String html = EPUtility.GetStringFromAssets("html/" + fileName);
        return html == null ? "" : html;
    }

    public String ReplaceInPage(EPWebView webView, String html) {
        epWebView = webView;
        return html;
    }

    public boolean ActionSubmitDict(JSONObject json, EPWebView webView) {
        epWebView = webView;
        return false;
    }

    /** True when the screen may close on a cancel link. */
    public boolean CancelActionRequested(EPWebView webView) {
        return true;
    }

    /** The text of the activity indicator shown while the action runs; "" shows none. */
    public String GetRunningMessage(String urn) {
        return "";
    }

    public void SetError(String error) {
        this.error = error == null ? "" : error;
    }

    public void SetOpt(String opt) {
        this.opt = opt == null ? "" : opt;
    }

    public void PageLoading(Activity activity, String url) {
    }

    public void onPageFinished(Activity activity, WebView view, String url) {
    }

    public void OnCancel() {
    }

    public void Pause() {
    }

    public void Resume() {
    }

    public void Destroy() {
    }

    public void EPViewReload() {
    }

    public void onWindowVisibilityChanged(int visibility) {
    }
}
