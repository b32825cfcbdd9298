/*
 * Reads the page source and options from the extras and places a web view under a title header.
 * When the view is created, the screen sets its user data, handler and external-link mode before
 * Init, and BuildActivityAfterViewsCreated then loads the page. The web view calls back here for
 * links, URNs, errors and finished pages, and the last two close the progress dialog that
 * startActivityIndicator shows. Pause and resume are passed on to the view.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Utils.EPUtility;

/**
 * Screen hosting an EPWebView. Extras: "url" (a URN of an assets page or an http URL), "str" (inline
 * HTML), "error" and "opt" (handed to the page's action handler), "title", "launchLinksExternal"
 * (every http link goes to the browser) and "nodialog" (no activity indicator).
 */
public class EPWebActivity extends NorbeRaDefinesActivity implements DefinesWebView.DefinesWebViewHandler,
        ActivityIndicatorInterface, ToastHandler {
    protected EPWebView epWebView = null;
    protected String url = "";
    protected String str = "";
    protected String error = "";
    protected String opt = "";
    protected String title = "";
    protected boolean bLaunchLinksExternal = false;
    protected boolean bNoDialog = false;
    private ProgressDialog progressDialog = null;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url", "");
            str = extras.getString("str", "");
            error = extras.getString("error", "");
            opt = extras.getString("opt", "");
            title = extras.getString("title", "");
            bLaunchLinksExternal = extras.getBoolean("launchLinksExternal");
            // getBoolean gives false for an absent key.
            bNoDialog = extras.getBoolean("nodialog");
        }
        return true;
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        DefinesWebView webView = new DefinesWebView();
        webView.SetHandler(this);
        return HeaderOver(title, webView);
    }

    /** The page's user data (map screens give their location source). */
    protected Object CreateUserData() {
        return null;
    }

    @Override
    public void WebViewCreated(WebView view) {
        // The cast expects DefinesWebView to have created an EPWebView.
        epWebView = (EPWebView) view;
        // The user data is set before Init runs.
        epWebView.userData = CreateUserData();
        epWebView.SetHandler(this);
        epWebView.setLaunchLinksExternal(bLaunchLinksExternal);
        epWebView.Init(this);
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        // Relies on WebViewCreated having run first; otherwise epWebView is still null here.
        epWebView.LoadPage(str, url, error, opt);
        return true;
    }

    public void SetTitle(String title) {
        this.title = title;
        // Updates the stored title and the header that shows it.
        mDefinesTitleButtonHeaderView.SetTitle(title);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (epWebView != null) epWebView.Pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (epWebView != null) epWebView.Resume();
    }

    @Override
    protected void onDestroy() {
        stopActivityIndicator();
        super.onDestroy();
    }

    // A link of a web page opens in this screen; a link of an app page goes to the browser.
    @Override
    public boolean WebLoad(String link) {
        // Tests the screen's own url, not the link: on an http page the link loads in place
        // (true); otherwise it opens in the browser and this view does not load it.
        if (EPUtility.IsHTTP(url)) {
            return true;
        }
        NorbeRaLaunchFactory.LaunchExternalWebActivity(this, link);
        return false;
    }

    @Override
    public boolean LoadURN(String urn) {
        return NorbeRaLaunchFactory.LaunchURN(this, urn);
    }

    @Override
    public void WebError() {
        stopActivityIndicator();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        stopActivityIndicator();
    }

    @Override
    public void OnCancel() {
    }

    @Override
    public void startActivityIndicator(final String message) {
        // With "nodialog" no dialog is shown, and stopActivityIndicator then has nothing to
        // dismiss.
        if (bNoDialog) {
            return;
        }
        // the page's JavaScript calls in on its own thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // Dismisses any open dialog first, so at most one is shown.
                    stopActivityIndicator();
                    // The dialog is cancelable, with the web view as its cancel listener.
                    progressDialog = ProgressDialog.show(EPWebActivity.this, "", message, true, true, epWebView);
                }
            }
        });
    }

    @Override
    public void stopActivityIndicator() {
        // The null check makes repeated calls harmless, e.g. from onDestroy after the page
        // finished.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void displayToast(String text, View anchorView) {
        // The anchor view is ignored; a short toast is shown.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
