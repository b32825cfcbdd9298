/*
 * Builds a vertical layout for one table/id pair. It holds an optional web view that shows a
 * templated HTML description, and a text view that shows the plain description string. The HTML
 * side exists only when both table and id are non-empty. Its HTML comes from an app-wide cache
 * keyed by table, id and login state, or is generated by the handler and then cached. The text
 * view stays hidden behind the web view until onPageFinished makes the web page visible and
 * removes the text. Launch, Close, UI-thread execution and load-finished events are forwarded to
 * the supplied launch interface, and most other callbacks return true or do nothing.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.ActivityIndicatorInterface;
import com.norbera.common.App;
import com.norbera.common.BaseEPWebView2Handler;
import com.norbera.common.BaseEPWebView2Interface;
import com.norbera.common.Data.BaseDataMgr;
import com.norbera.common.Data.DataMgrFactory;
import com.norbera.common.EPWebView2;
import com.norbera.common.LaunchInterface;
import com.norbera.common.ToastHandler;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DefinesDescriptionView extends DefinesView implements BaseEPWebView2Interface, ActivityIndicatorInterface, ToastHandler, LaunchInterface, DefinesWebView.DefinesWebViewHandler {
    /**
     * Built lazily by BuildView and reused on later calls; BuildNewView clears it to force a full
     * rebuild.
     */
    private LinearLayout builtView = null;
    private String desc = "";
    private TextView mTextView;
    private EPWebView2 mWebView;
    /**
     * Stays null when the table or id is null or empty, and then no web view is built and only the
     * plain text is shown.
     */
    private BaseEPWebView2Handler baseEPWebView2Handler = null;
    private final String  mTable;
    private final String  mTid;
    private final LaunchInterface launchInterface;
    private BaseDataMgr dataMgr;
    private DefinesDescriptionViewInterface descriptionViewInterface = null;

    public interface DefinesDescriptionViewInterface {
        boolean UseWidget(String s);
    }

    public DefinesDescriptionView(String _table, String _tid, LaunchInterface _launchInterface, DefinesDescriptionViewInterface _descriptionViewInterface) {
        mTable = _table;
        mTid = _tid;
        launchInterface = _launchInterface;
        descriptionViewInterface = _descriptionViewInterface;
        if (mTable != null && !mTable.isEmpty() && mTid != null && !mTid.isEmpty()) {
            dataMgr = DataMgrFactory.getMgr(mTable, mTid); // Get the underlying datamgr for Table options
            // Turns the table name into a define key: a trailing "s" is dropped and the rest is
            // upper-cased with US rules, so "articles" gives "EP_ARTICLE_DESCRIPTION_TEMPLATE" and
            // "media" gives "EP_MEDIA_DESCRIPTION_TEMPLATE".
            String template = "EP_" + (mTable.endsWith("s") ? mTable.substring(0,  mTable.length() - 1).toUpperCase(Locale.US) : mTable.toUpperCase(Locale.US)) + "_DESCRIPTION_TEMPLATE";
            String templateName = App.getManifest().getDefinesXml().getDefine(template);
            baseEPWebView2Handler = new BaseEPWebView2Handler(_table,_tid,templateName,this);
        }
    }

    public DefinesDescriptionView(String _table, String _tid, LaunchInterface _launchInterface) {
        this(_table, _tid, _launchInterface, null);
    }

    /**
     * Only stores the text; an already built view picks it up on the next BuildView call, and only
     * when there is no web view.
     */
    public void SetDescription(String s) {
        desc = s;
    }

    public View BuildNewView(Context context) {
        builtView = null;
        return BuildView(context);
    }

    /**
     * Returns the same layout on repeat calls and does not rebuild the web view or reload its
     * HTML.
     */
    public View BuildView(Context context) {
        if (builtView == null) {
            builtView = new LinearLayout(context);
            builtView.setOrientation(LinearLayout.VERTICAL);

            if (baseEPWebView2Handler != null) {
                final int space = EPUtility.DP(10);

                mWebView = new EPWebView2(context, null, this, this, this);
                mWebView.SetHandler(this);
                mWebView.setTag("WebView");
                mWebView.setPadding(0, space, 0, space);
                // One-element arrays act as out-parameters that GetHTML fills in.
                String[] html = new String[1];
                String[] htmlInfo = new String[1];
                String loggedIn = "0";
                if (App.data().getUserProfile().IsLoggedIn()) {
                    loggedIn = "1";
                }
                // The cache key includes login state, so "articles:42:1" and "articles:42:0" hold
                // separate HTML for logged-in and anonymous users.
                String value = App.data().getDesc((mTable + ":" + mTid + ":" + loggedIn));
                long startTime = System.currentTimeMillis();
                // A cache hit loads straight away and leaves the web view visible, unlike the
                // generated path below, which hides it.
                if (value != null) {
                    LogUtil.i("DefinesDescription", value);
                    mWebView.loadString(value);
                } else {
                    if (baseEPWebView2Handler.GetHTML(html, htmlInfo)) {
                        // Only successfully generated HTML is cached; the placeholder text below
                        // is never stored, so a later build tries again.
                        App.data().setDesc((mTable + ":" + mTid + ":" + loggedIn), html[0]);
                        mWebView.loadString(html[0]);
                    } else {
                        // Second attempt before falling back to a placeholder message
                        if (baseEPWebView2Handler.GetHTML(html, htmlInfo)) {
                            App.data().setDesc((mTable + ":" + mTid + ":" + loggedIn), html[0]);
                            mWebView.loadString(html[0]);
                        } else {
                            html[0] = "Unable to load content";
                            mWebView.loadString(html[0]);
                        }
                    }
                    // Hidden until the page has finished loading
                    mWebView.setVisibility(View.INVISIBLE);
                }
                LogUtil.d("DefinesDescriptionView", "BuildView loadString(" + (System.currentTimeMillis() - startTime) + "ms):\n");

                builtView.addView(mWebView);
            }

            // The text view is always added, even when a web view is present, so onPageFinished
            // has something to swap out.
            final int space = EPUtility.DP(15);
            mTextView = new TextView(context);
            mTextView.setTag("TextView");
            mTextView.setPadding(space, space, space, space);
            mTextView.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
            mTextView.setLineSpacing(0, (float) 1.2);
            if (desc != null)
                mTextView.setText(desc.trim());
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // With a web view present, the text is hidden but still takes up space; it becomes
            // GONE only once the page finishes.
            if (baseEPWebView2Handler != null) {
                mTextView.setVisibility(View.INVISIBLE);
            }

            builtView.addView(mTextView);

            final int finalSpace = EPUtility.DP(15);
            builtView.setPadding(0, 0, 0, finalSpace);
        } else {
            // On reuse, the description text is refreshed only in text-only mode, because with a
            // web view the text view is hidden or already GONE.
            if (baseEPWebView2Handler == null && desc != null) {
                mTextView.setText(desc.trim());
            }
        }

        return builtView;
    }

    public EPWebView2 getWebView() {
        return mWebView;
    }

    /**
     * With no interface supplied, every widget type is allowed.
     */
    public boolean UseWidget(String type) {
        if (descriptionViewInterface != null)
            return descriptionViewInterface.UseWidget(type);

        return true;
    }

    public boolean LoadURN(String urn, String location) {
        return true;
    }

    /**
     * Forwards placeholder substitution to the table's data manager when one exists, and reports
     * true in either case.
     */
    public boolean HashCodeStandardReplace(ArrayList<String> hashCode, ArrayList<String> name) {
        if (dataMgr != null)
            dataMgr.HashCodeStandardReplace(hashCode,name);
        return true;
    }

    public boolean HashCodeReplace(HashMap<String, String> hashMap, ArrayList<String> hashCode, ArrayList<String> name) {
        if (dataMgr != null)
            dataMgr.HashCodeReplace(hashMap, hashCode, name);
        return true;
    }

    public boolean WebLoad(String urn) {
        return true;
    }

    @Override
    public boolean Launch(String location) {
        return launchInterface.Launch(location);
    }

    @Override
    public void Close() {
        launchInterface.Close();
    }

    @Override
    public boolean LoadURN(String urn) {
        return true;
    }

    @Override
    public void startActivityIndicator(String message) {
    }

    @Override
    public void stopActivityIndicator() {
    }

    public boolean WebLink(String url) {
        return true;
    }

    @Override
    public void OnCancel()
    {
    }



    @Override
    public void onContentLoadFinished(WebView currentPage, String url) {
    }

    /**
     * Swaps the visible content once the page is ready: the text view is removed from layout and
     * the web view is shown, then the event is passed on to the launch interface.
     */
    @Override
    public void onPageFinished(WebView currentPage, String url) {
        if (mTextView != null && mTextView.getVisibility() != View.GONE)
            mTextView.setVisibility(View.GONE);
        if (mWebView != null && mWebView.getVisibility() != View.VISIBLE)
            mWebView.setVisibility(View.VISIBLE);
        launchInterface.onContentLoadFinished(currentPage, url);
    }

    @Override
    public void WebError()
    {

    }

    @Override
    public void WebViewCreated(WebView v)
    {
    }

    @Override
    public void Redraw(String url)
    {

    }

    @Override
    public void displayToast(String message, View view) {
        // Moot
    }

    @Override
    public void HeightUpdated(int height) {
        // Moot
    }

    @Override
    public void executeOnUIThread(Runnable run) {
        launchInterface.executeOnUIThread(run);
    }
}
