/*
 * Shows one media item in an EPWebView2. The item comes from the table named in the intent extras,
 * or from an HTML description passed in. BeforeActivityCreated reads the extras and fills
 * mediaData. The header view builds the web view, and LoadContent then chooses the source: an HTML
 * desc, a PDF handed to the PDF screen, a local file, a web address, or a page built from the
 * item's name and description. This activity is also the web view's host for launching URNs,
 * closing, redrawing and toasts.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An HTML item of the event ("table" media/mediaext, "uid"): its "desc" extra when that is a page,
 * else the file its src/url names in the event folder (an int/pdf file goes to the PDF screen), else
 * its web address, else its description. A journal article's src is its own address; its url is the issue's.
 * Links go to NorbeRaLaunchFactory; the page gets the ##tokens## and JS bridges of EPWebView2.
 */
public class IntHtmlViewActivity extends NorbeRaDefinesActivity implements BaseEPWebView2Interface, LaunchInterface,
        ActivityIndicatorInterface, ToastHandler {
    /**
     * Used as the base URL for pages loaded from a string, so their relative references resolve
     * into the app's assets.
     */
    protected static final String BASE_URL = "file:///android_asset/";
    protected String table = "media";
    protected String uid = "";
    protected String title = "";
    protected String desc = "";
    protected MediaData mediaData = new MediaData();
    protected EPWebView2 webView = null;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "table" extra keeps the "media" default.
            table = extras.getString("table", table);
            uid = extras.getString("uid", "");
            title = extras.getString("title", "");
            desc = extras.getString("desc", "");
        }
        // If the table is unknown, mediaData stays empty and LoadContent ends up at the web
        // address or built page branches.
        EPTable epTable = App.data().getTable(table);
        if (epTable != null) {
            epTable.GetTableData(uid, mediaData);
        }
        // An empty or missing title extra falls back to the item's name.
        if (title == null || title.equals("")) {
            title = mediaData.GetName();
        }
        return true;
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        return HeaderOver(title, new DefinesView() {
            @Override
            protected boolean FillsHeight() {
                return true;
            }

            @Override
            public View BuildView(Context context) {
                IntHtmlViewActivity act = IntHtmlViewActivity.this;
                // The activity serves as all three callback hosts of the web view.
                webView = new EPWebView2(context, null, act, act, act);
                webView.activity = act;
                return ApplyStyle(webView);
            }
        });
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        // Runs after the views exist, because LoadContent needs the webView created in BuildView.
        LoadContent();
        return true;
    }

    protected void LoadContent() {
        // src wins when set, otherwise the item's url; for a journal article src is its own
        // address.
        String url = mediaData.Get("src").equals("") ? mediaData.GetURL() : mediaData.Get("src");
        File file = new File(FilesUtil.getDir() + url);
        String html;
        // A desc containing "<html>" takes precedence over any file or address of the item.
        if (desc != null && desc.contains("<html>")) {
            html = desc;
        } else if (!url.equals("") && file.isFile() && mediaData.GetType().equals("int/pdf")) {
            NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:pdf:link:" + url);
            finish();
            return;
        } else if (!url.equals("") && file.isFile()) {
            // Local files and web addresses load directly; only the string branches below get the
            // ##token## replacements.
            webView.loadUrl("file://" + file.getAbsolutePath());
            return;
        } else if (EPUtility.IsHTTP(url)) {
            webView.loadUrl(url);
            return;
        } else {
            // Last resort: a minimal page made from the item's name and description, also used
            // when no item was found.
            html = "<html><body><h3>" + mediaData.GetName() + "</h3>" + mediaData.GetDesc() + "</body></html>";
        }
        webView.loadString(new BaseEPWebView2Handler(table, uid, "", this).DoStringReplacements(html, true), BASE_URL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null while the views are not yet built, hence the checks.
        if (webView != null) webView.Pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) webView.Resume();
    }

    @Override
    public boolean HashCodeStandardReplace(ArrayList<String> from, ArrayList<String> to) {
        return true;
    }

    @Override
    public boolean HashCodeReplace(HashMap<String, String> hashcodes, ArrayList<String> from, ArrayList<String> to) {
        return true;
    }

    @Override
    public boolean UseWidget(String widget) {
        return true;
    }

    @Override
    public void HeightUpdated(int height) {
    }

    @Override
    public boolean Launch(String urn) {
        return NorbeRaLaunchFactory.LaunchURN(this, urn);
    }

    @Override
    public void Close() {
        finish();
    }

    @Override
    public void Redraw(String urn) {
        // Reruns the whole source choice, so a PDF item would be handed to the PDF screen again.
        LoadContent();
    }

    @Override
    public void executeOnUIThread(Runnable runnable) {
        // Lets the web view's JS bridge run work on the UI thread.
        runOnUiThread(runnable);
    }

    @Override
    public void onContentLoadFinished(WebView view, String url) {
    }

    @Override
    public void startActivityIndicator(String message) {
    }

    @Override
    public void stopActivityIndicator() {
    }

    @Override
    public void displayToast(String text, View anchorView) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
