/*
 * Shows one of three kinds of content: remote pages, raw HTML strings, or HTML pages bundled in
 * the app's assets and addressed by URNs, and it sends navigation and page callbacks to
 * EPWebActionHandler objects. Init must run first: it stores the activity, configures settings and
 * the two clients, and loads any preset url or str. LoadPage chooses between loadUrl, loadString
 * and LoadURN. LoadURN either handles the cancel URNs or reads html/<name> from assets, fills its
 * ## placeholders, swaps in the handler from GetActionHandler, and loads the result with the
 * JSListener bridge attached. The WebView client, the bridge and the lifecycle methods all act on
 * actionObj, the handler of the page currently shown.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.WebAction.EPWebActionFactory;
import com.norbera.common.WebAction.EPWebActionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EPWebView extends WebView implements DialogInterface.OnCancelListener, EPViewInterface {
    private static final String TAG = "EPWebView";
    private static final boolean INTENSE_DEBUG = false;

    /**
     * Null until Init runs; LoadURN, RequestLoadURN and LaunchIfYouTube dereference it, so Init
     * must come before them.
     */
    public Activity activity = null;

    // Fields
    private boolean zoomOn = false;
    /**
     * Besides being the address Init loads, this is the URN given to GetActionHandler when a
     * cancel link is clicked or onCancel fires, so it must name the page that was loaded.
     */
    private String url = "";
    /**
     * Raw HTML that Init loads only when url is empty.
     */
    private String str = "";
    /**
     * Percentage passed to setInitialScale in Init, so with 75 the page first appears at 75%
     * scale.
     */
    private int zoomOut = 75;
    /**
     * When true, the next ordinary link in shouldOverrideUrlLoading is left to the WebView to
     * load, and the flag is cleared.
     */
    private boolean onBack = false;
    private String error = "";
    /**
     * Passed to action handlers with each URN; the three-argument RequestLoadURN and LoadURN set
     * it, and the two-argument LoadURN reads it.
     */
    public String opt = "";
    /**
     * Chooses how ##DEVICE_WIDTH## is filled in LoadURN; set only by SetDimensions.
     */
    private boolean dimensionsSet = false;
    private int widthWindow = 0;

    protected boolean pushNewActivity = false;
    private ActivityIndicatorInterface activityIndicatorInterface;
    private DefinesWebView.DefinesWebViewHandler handler = null;
    /**
     * Handler of the page currently shown; it receives visibility, reload, pause, resume,
     * page-loading and page-finished events.
     */
    private EPWebActionHandler actionObj = null;
    /**
     * The handler that was current before LoadURN replaced it; shouldOverrideUrlLoading puts it
     * back when a clicked URN fails to load.
     */
    private EPWebActionHandler tempObj = null;

    private ToastHandler toastHandler = null;

    private NorbeRaWebViewReceiver webViewReceiver;

    //initialize this to something else if you have an abitrary data element
    public Object userData = null;

    /**
     * Handlers cached by action name; GetActionHandler reuses only the "map" entry, and every
     * other name gets a new handler that overwrites its entry.
     */
    private HashMap<String, Object> actionMap = new HashMap<String, Object>();

    /**
     * When set, any HTTP link clicked in the page opens in an external web activity before any
     * other check.
     */
    private boolean bOpenLinksExternal = false;

    /**
     * Does not configure the view; Init must still be called with an activity.
     * setWebContentsDebuggingEnabled is static, so it applies to every WebView in the process.
     */
    public EPWebView(final Context context, Object userData, ActivityIndicatorInterface activityIndicatorInterface, ToastHandler toastHandler) {
        super(context);

        setWebContentsDebuggingEnabled(true);

        this.activityIndicatorInterface = activityIndicatorInterface;
        this.toastHandler = toastHandler;
        this.userData = userData;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (actionObj != null) {
            actionObj.onWindowVisibilityChanged(visibility);
        }

    }

    /**
     * Reload is left to the action handler rather than WebView.reload; with no handler it does
     * nothing.
     */
    @Override
    public void Reload() {
        if (actionObj != null) {
            actionObj.EPViewReload();
        }
    }

    /**
     * Wrapping the script in an immediately called function keeps its variables local; "a=1;"
     * becomes "javascript:(function() { a=1;})()".
     */
    public void RunJavascript(String script) {
        loadUrl("javascript:(function() { " + script + "})()");
    }

    // A web page loaded by its address gets no native bridge; the app's own pages do (LoadHTMLPage)
    @Override
    public void loadUrl(String url) {
        if (EPUtility.IsHTTP(url)) {
            // LoadHTMLPage adds the bridge back, so returning to an asset page restores it.
            removeJavascriptInterface("JSListener");
        }
        super.loadUrl(url);
    }


    public void SetHandler(DefinesWebView.DefinesWebViewHandler handler) {
        this.handler = handler;
    }

    public void setLaunchLinksExternal(boolean b) {
        bOpenLinksExternal = b;
    }

    /**
     * The message is dropped when no ToastHandler was supplied.
     */
    public void DisplayToast(String message) {
        if (toastHandler != null) {
            toastHandler.displayToast(message, this);
        }
    }

    public Object GetUserData() {
        return userData;
    }

    public boolean PushNewActivity() {
        return pushNewActivity;
    }

    public void SetPushNewActivity(boolean push) {
        this.pushNewActivity = push;
    }

    @Override
    public void Redraw() {
    }


    public void setWebViewReceiver(NorbeRaWebViewReceiver r) {
        this.webViewReceiver = r;
    }

    public NorbeRaWebViewReceiver getWebViewReceiver() {
        return this.webViewReceiver;
    }

    /**
     * Only the width is kept; LoadURN uses it for ##DEVICE_WIDTH##. The return value is true on
     * every call.
     */
    public boolean SetDimensions(int widthWindow, int heightWindow) {
        dimensionsSet = true;
        this.widthWindow = widthWindow;
        return true;
    }

    /**
     * Called from RetrieveData when the handler supplies a non-empty running message.
     */
    void StartActivityIndicator(String string) {
        activityIndicatorInterface.startActivityIndicator(string);
    }

    public void StopActivityIndicator() {
        activityIndicatorInterface.stopActivityIndicator();
    }

    /**
     * Loads a URN with LoadURN() when run, used to post the load to the UI thread.
     */
    public class LoadRunnable implements Runnable {
        //Fields
        String error, urn;

        public LoadRunnable(String urn, String error) {
            this.error = error;
            this.urn = urn;
        }

        public void run() {
            LoadURN(urn, error);
        }
    }


    /**
     * Posts to the UI thread, so it can be called from the JavaScript bridge thread; activity must
     * already be set.
     */
    public void RequestLoadURN(String urn, String err) {
        activity.runOnUiThread(new LoadRunnable(urn, err));
    }

    public void RequestLoadURN(String urn, String err, String opt) {
        // opt is stored before posting, so LoadURN reads it when the runnable runs.
        this.opt = opt;
        activity.runOnUiThread(new LoadRunnable(urn, err));
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public void Cancel() {
    }

    /**
     * No base URL and no bridge is added, unlike LoadHTMLPage, so the string's page cannot call
     * JSListener.
     */
    public void loadString(String string) {
        loadDataWithBaseURL(null, string, "text/html", "UTF-8", null);
    }

    /**
     * Used to load html into a window.
     */
    public void LoadHTMLPage(String string) {
        // An empty string loads nothing and leaves the current page showing.
        if (string.length() > 0) {
            addJavascriptInterface(myJavaScriptInterface, "JSListener");
            loadDataWithBaseURL("file:///android_asset/", string, "text/html", "UTF-8", null);
        }
    }

    public boolean LoadPage() {
        return LoadPage(this.str, this.url, this.error, this.opt);
    }

    /**
     * Checked in order: an HTTP address (a YouTube watch link launches outside and returns early),
     * then a raw string, then a non-empty error, then a URN with opt. Every path returns true,
     * even when loading failed and was only logged.
     */
    public boolean LoadPage(String webStr, String webURL, String error, String opt) {
        if (EPUtility.IsHTTP(webURL)) {
            if (LaunchIfYouTube(activity, webURL)) {
                return true;
            }

            LogUtil.v(TAG, "BuildView: Loading URL/STR: " + webURL);
            loadUrl(webURL);
            // ==============
        } else if (!webStr.equals("")) {
            loadString(webStr);
            // =============
        } else if (!error.equals("")) {
            // With an error the two-argument LoadURN runs, leaving this.opt as it was, and url is
            // not stored.
            if (!LoadURN(webURL, error)) {
                LogUtil.e(TAG, "LoadURL failed: " + webURL + " " + error);
            }
            // =================
        } else {
            if (!LoadURN(webURL, error, opt)) {
                LogUtil.e(TAG, "LoadURL failed: " + webURL + " " + error);
            } else {
                // Save URL so that we can call OnCancel or Refresh
                this.url = webURL;
            }
        }
        return true;
    }

    /**
     * A null action name returns null. The cached entry is reused only for "map", with its error
     * and opt refreshed; for example, a second "map" request returns the same instance. Any other
     * name creates a handler from the factory and caches it.
     */
    protected EPWebActionHandler GetActionHandler(String urn, String err, String opt) {
        EPWebActionHandler epah = null;

        // Get the action name so we can retrieve the action handler
        String name = EPWebActionFactory.GetEPWebActionNameFromURN(urn, err, opt);
        if (name != null) {
            //Find EPWebActionHandler
            if (actionMap.containsKey(name) && name.equals("map")) {
                epah = (EPWebActionHandler) actionMap.get(name);
                epah.SetError(err);
                epah.SetOpt(opt);
            } else {
                epah = EPWebActionFactory.CreateEPWebActionHandlerByURN(urn, err, opt);
                if (epah != null) {
                    actionMap.put(name, epah);
                }
            }
        }
        return epah;
    }

    /**
     * Resets opt to an empty string before loading.
     */
    public boolean LoadURN(String urn) {
        return LoadURN(urn, "", "");
    }

    public boolean LoadURN(String urn, String err, String opt) {
        this.opt = opt;
        return LoadURN(urn, err);
    }

    /*
     * This method is called when a link on the web view is clicked.
     *
     * Also used to load the form that was generated on the results page
     * of an action process. This could perhaps be sent more directly,
     * but we can use the entire urn (urn:norbera:core:action:edit_profile)
     * as a param ID to pass out to the class that handles the action, as well
     * as a params dict with the data in it for that action.
     */
    public boolean LoadURN(String urn, String err) {
        // Requires activity, so Init must have run.
        Context context = this.activity.getBaseContext();

        if (EPUtility.IsHTTP(urn)) {
            // HTTP addresses go through LoadPage with no string, so they reach loadUrl or the
            // YouTube launch.
            LoadPage("", urn, err, opt);
            return true;
        }

        // One-element arrays and the list act as output parameters that ParseURNForTypeAndActivity
        // fills.
        String[] type = new String[1];
        String[] activityName = new String[1];
        List<String> params = new ArrayList<String>();
        boolean cancelClicked = urn.equals("urn:norbera:all:webview:action:cancel");
        boolean noThanksClicked = urn.equals("urn:norbera:all:webview:action:tour_no_thanks");
        boolean laterClicked = urn.equals("urn:norbera:all:webview:action:tour_later");

        if (cancelClicked || noThanksClicked || laterClicked) {
            // The handler comes from url, the page that was loaded, not from the cancel URN; it
            // decides whether the activity finishes. Without a handler, the tour choice is tracked
            // and the activity finishes.
            EPWebActionHandler epah = GetActionHandler(url, "", "");
            if (epah != null) {
                if (epah.CancelActionRequested(this)) {
                    activity.finish();
                }
            } else {
                if (noThanksClicked) {
                    UserProfileHelper.trackFeatureTourNoThanks(App.data().getUserProfile());
                } else if (laterClicked) {
                    UserProfileHelper.trackFeatureTourLater(App.data().getUserProfile());
                }

                activity.finish();
            }
        } else if (urn.equals("urn:norbera:all:webview:action:cancel_reset")) {
            // The stored confid is cleared; Express and Enterprise editions then soft-restart,
            // while others finish with result code 10.
            SettingsHelper.setConfid("");

            String mDefine_EP_EDITION = App.data().getDefine("EP_EDITION");
            boolean isExpress = mDefine_EP_EDITION.equals("Express");
            boolean isEnterprise = mDefine_EP_EDITION.equals("Enterprise");
            if (isExpress || isEnterprise) {
                NorbeRaLaunchFactory.LaunchSoftRestart(activity, "urn:norbera:all:event:parent:", false);
            } else if (activity != null) {
                activity.setResult(10);
                activity.finish();
            }
        } else if (!EPUtility.ParseURNForTypeAndActivity(urn, type, activityName, params)) {
            LogUtil.w(TAG, "Unable to parse URN: " + this.url);
            // A false result makes shouldOverrideUrlLoading restore tempObj and hand the URN to
            // NorbeRaLaunchFactory.
            return false;

        } else {
            // With a new activity pushed, the map index link closes this activity instead of
            // loading the page again.
            if(urn.equals("urn:norbera:all:webview:link:ep_map_index.html") && this.PushNewActivity()) {
                activity.finish();
                return true;
            }

            String html = "";
            AssetManager assetManager = context.getAssets();
            try {
                // Only a first parameter containing ".html" is read, from the html/ asset folder;
                // otherwise html stays empty unless the handler's ReplaceInPage supplies content.
                if (params.get(0).toLowerCase().contains(".html")) {
                    InputStream ims = assetManager.open("html/" + params.get(0));
                    if (ims != null) {

                        BufferedReader in = new BufferedReader(new InputStreamReader(ims));
                        StringBuilder sb = new StringBuilder();

                        String str;
                        while ((str = in.readLine()) != null) {
                            // readLine drops line endings, so "\n" is appended to keep the page's
                            // lines separate.
                            sb.append(str);
                            sb.append("\n");
                        }
                        in.close();

                        html = sb.toString();

                        List<String> findList = new ArrayList<String>();
                        List<String> replaceList = new ArrayList<String>();

                        findList.add("##DEVICE_WIDTH##");
                        // With SetDimensions(360, ...) called earlier the placeholder becomes
                        // "360"; otherwise the viewport uses "device-width".
                        if (dimensionsSet) {
                            replaceList.add("" + widthWindow);
                        } else {
                            replaceList.add("device-width");
                        }

                        // The emulator reaches the host machine's localhost through 10.0.2.2
                        String mDefine_ROOT_DOMAIN = App.data().getDefine("ROOT_DOMAIN");
                        if (mDefine_ROOT_DOMAIN.equals("http://localhost:8888/")) {
                            mDefine_ROOT_DOMAIN = "http://10.0.2.2:8888/";
                        }

                        findList.add("##EP_USERPROFILE_POWERED_BY##");
                        replaceList.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));

                        findList.add("##JQUERY_PATH##");
                        replaceList.add("file:///android_asset/jquery/");

                        findList.add("##JQM_PATH##");
                        replaceList.add("file:///android_asset/jquery/");

                        findList.add("##IMAGES_PATH##");
                        replaceList.add("file:///android_asset/images/");

                        findList.add("##WWW_PATH##");
                        replaceList.add("file:///android_asset/html/");

                        findList.add("##ROOT_DOMAIN##");
                        replaceList.add(mDefine_ROOT_DOMAIN);

                        findList.add("##MODAL##");
                        replaceList.add("false");

                        // replaceEach substitutes every pair in one pass, so text inserted by a
                        // replacement is not scanned again for other placeholders.
                        html = StringUtils.replaceEach(html, findList.toArray(new String[0]), replaceList.toArray(new String[0]));
                    } else {
                        LogUtil.e(TAG, "open asset www/" + params.get(0) + " failed");
                    }
                }

                // The outgoing handler is remembered and destroyed before its replacement is
                // created.
                tempObj = actionObj;
                if (actionObj != null) {
                    actionObj.Destroy();
                }

                // Get the action name so we can retrieve the action handler
                actionObj = GetActionHandler(urn, err, opt);
                if (actionObj != null) {
                    //Replace string in HTML page with any data that was posted to this action
                    html = actionObj.ReplaceInPage(this, html);
                } else {
                    LogUtil.e(TAG, "Unable to create an EPActionHandler for URN: " + urn);
                }
            } catch (IOException e1) {
                LogUtil.e(TAG, "Unable to get www/" + params.get(0) + " from assets");
            }

            // Only non-empty HTML is shown; otherwise the method falls through to return false.
            if (html.length() != 0) {
                LoadHTMLPage(html);
                return true;
            }
        }
        return false;
    }

    public static boolean LaunchIfYouTube(Activity activity, String url) {
        if (url == null) {
            LogUtil.e(TAG, "LauchIfYouTube url is null");
            return false;
        }

        Uri uri = Uri.parse(url);

        try {
            String host = uri.getHost();

            if (host != null && (host.equals("www.youtube.com") || host.equals("m.youtube.com"))) {
                String videoId = uri.getQueryParameter("v");

                if (videoId != null) {
                    try {
                        Uri ytUri = Uri.parse("vnd.youtube://" + uri.getQueryParameter("v"));
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, ytUri));
                        activity.finish();
                    } catch (ActivityNotFoundException e) {
                        //no youtube app installed.  use regular utube url.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        activity.finish();
                    }
                    return true;
                }
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "LaunchIfYouTube Exception: " + e.getLocalizedMessage());
        }

        return false;
    }


    /**
     * Used by both the webView and api Views to include the JavascriptInterface
     *
     * @param activity
     */
    void Init(final Activity activity) {
        // Exposes ExternalJSListener to page scripts as the object JSListener, for example
        // JSListener.RetrieveData(json).
        addJavascriptInterface(myJavaScriptInterface, "JSListener");

        this.activity = activity;

        // Pages loaded from file URLs may not read other files or other origins by script.
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);

        getSettings().setSaveFormData(false);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setBuiltInZoomControls(zoomOn);

        // With the default of 75 this branch runs, enabling the wide viewport and the initial
        // scale.
        if (zoomOut > 0) {
            getSettings().setBuiltInZoomControls(zoomOn);

            getSettings().setUseWideViewPort(true);
            setInitialScale(zoomOut);
            LogUtil.e(TAG, "ZoomOut = " + zoomOut);
        }

        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

        // Console output from page scripts goes to the log; returning true marks the message as
        // handled.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // you may do what you want here, e.g. switch-case and call the client specific methods in the activity..
                LogUtil.d("MyApplication", message + " -- From line " + lineNumber + " of " + sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // you may do what you want here, e.g. switch-case and call the client specific methods in the activity..
                LogUtil.d("MyApplication", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }
        });

        // Passing true also removes disk-cached files, so asset and remote pages are fetched
        // fresh.
        clearCache(true);
        setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView v, String url) {
                // Called before Defines.EP_DEBUG is read, as at each debug check in these clients.
                App.data().defines();
                if (Defines.EP_DEBUG) {
                    Log.i(TAG, "onLoadResource(" + url + ")");
                }
            }

            // Returning true stops the WebView from loading the address itself. Checks run in
            // order: external-link mode, handler notification, YouTube, URNs, mailto, YouTube
            // again, tel, the onBack flag, and finally the DefinesWebViewHandler or an external
            // web activity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                App.data().defines();
                if (Defines.EP_DEBUG) {
                    Log.i(TAG, "shouldOverrideUrlLoading: " + url);
                }

                if (bOpenLinksExternal && EPUtility.IsHTTP(url)) {
                    return NorbeRaLaunchFactory.LaunchExternalWebActivity(activity, url);
                }

                if (actionObj != null) {
                    actionObj.PageLoading(EPWebView.this.activity, url);
                }
                if (EPWebView.this.activity != null) {
                    if (DefinesWebView.LaunchIfYouTube(EPWebView.this.activity, url)) {
                        return true;
                    }
                }

                // If the url from shouldOverrideUrlLoading is a URN, pass
                // it to the action handler registered for that URN
                if (EPUtility.IsURN(url)) {
                    // LoadURN may already have destroyed and replaced actionObj, so on failure the
                    // previous handler is put back before the URN is launched elsewhere.
                    if (!LoadURN(url)) {
                        if(tempObj != null) {
                            actionObj  = tempObj;
                        }
                        NorbeRaLaunchFactory.LaunchURN(EPWebView.this.activity, url, null);
                    }
                } else {
                    if (url.contains("mailto:")) {
                        //drop down the option to send email if they click on a mailto link
                        LogUtil.i(TAG, "Email address click ... starting email client");

                        Intent mailIntent = new Intent(Intent.ACTION_SEND);
                        mailIntent.setType("plain/text");
                        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.replace("mailto:", "")});
                        mailIntent.putExtra(Intent.EXTRA_SUBJECT, EPLocal.getString(358));
                        mailIntent.putExtra(Intent.EXTRA_TEXT, EPLocal.getString(359));
                        try {
                            view.getContext().startActivity(
                                    Intent.createChooser(mailIntent, EPLocal.getString(360) + "..."));
                        } catch (android.content.ActivityNotFoundException e) {
                            Toast.makeText(view.getContext(), EPLocal.getString(361), Toast.LENGTH_SHORT).show();
                        }

                    } else if(DefinesWebView.LaunchIfYouTube(EPWebView.this.activity,url)) {
                      return true;
                    } else if (url.contains("tel:")) {
                        NorbeRaLaunchFactory.LaunchPhone(EPWebView.this.activity, url.replace("tel:", ""));
                    } else {
                        if (onBack) {
                            onBack = false;
                            return false;
                        }

                        if (handler != null) {
                            // The handler decides whether the address loads in this view;
                            // returning false leaves the page unchanged.
                            if (handler.WebLoad(url)) {
                                view.loadUrl(url);
                            }
                        } else {
                            //Even though it is an HTTP url,
                            //open an external WebView activity with
                            //this URL
                            NorbeRaLaunchFactory.LaunchExternalWebActivity(activity, url);
                        }
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(TAG, "THis is y: " + EPWebView.this.getScrollY());
                // History is cleared after every page, so this view never navigates back through
                // earlier pages.
                view.clearHistory();
                LogUtil.i(TAG, "+|+|+|+|+|+|Finished loading URL: " + url);

                // check to see if we have an EPActionHandler registered for this URN
                if (actionObj != null) {
                    actionObj.onPageFinished(EPWebView.this.activity, view, url);
                }

                LogUtil.d(TAG, " ____________onPageFinished ScrollY() = " + EPWebView.this.getScrollY());

                // Always start a finished page scrolled to the top
                if (EPWebView.this.getScrollY() > 0) {
                    EPWebView.this.setScrollY(0);
                    LogUtil.d(TAG, "____________________________ had to unscroll___________________________-");
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,String description,
                                        String failingUrl) {
                // A URN that failed to load is passed to the handler without a toast; other
                // failures show the description and call WebError.
                if (EPUtility.IsURN(failingUrl)) {
                    if (handler != null) {
                        handler.LoadURN(failingUrl);
                    }

                } else {

                    App.data().defines();
                    if (Defines.EP_DEBUG) {
                        LogUtil.e(TAG, "Error: " + description);
                    }

                    Toast.makeText(view.getContext(), EPLocal.getString(362) + ": " + description, Toast.LENGTH_SHORT).show();

                    if (handler != null) {
                        handler.WebError();
                    }
                }
            }
        });

        // Turn off the hidden cache draw bitmap setting when the platform offers it
        try {
            //Get actual hidden methods with Class.getMethod(methodName, Object args);
            Method setIsCacheDrawBitmapMethod = this.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);

            if (setIsCacheDrawBitmapMethod != null) {
                setIsCacheDrawBitmapMethod.invoke(this, false);
                getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
        } catch (NoSuchMethodException execption) {
        } catch (IllegalAccessException e) {

        } catch (InvocationTargetException e) {

        }

        LogUtil.i(TAG, "WebView built");

        // When both url and str are set, only an error is logged and nothing is loaded.
        if (!url.equals("") && !str.equals("")) {
            LogUtil.e(TAG, "BuildView ERROR: url and str both set");
        } else {
            LogUtil.v(TAG, "BuildView: Loading URL/STR");

            if (!url.equals("")) {
                loadUrl(url);
            } else if (!str.equals("")) {
                // A string page fills the width with weight 1, gets padding and takes neither
                // focus nor clicks.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1.0f;
                setLayoutParams(lp);
                setPadding(10, 10, 10, 10);
                setFocusable(false);
                setClickable(false);
                loadString(str);
            }
        }
    }

    public void onCancel(DialogInterface d) {
        // Replaces actionObj with the handler for url, error and opt; for the "map" action this is
        // the cached instance.
        actionObj = GetActionHandler(url, error, opt);

        if (actionObj != null) {
            actionObj.OnCancel();
        } else {
            LogUtil.e(TAG, "Unable to create an EPActionHandler for URN: " + this.url);
        }
    }


    public String GetUrl() { return this.url; }

    public void Pause() {
        // call action handler pause
        if (actionObj != null) {
            actionObj.Pause();
        }
    }

    public void Resume() {
        // call action handler resume
        if (actionObj != null) {
            actionObj.Resume();
        }
        // Each resume returns the page to the top.
        this.setScrollY(0);
    }

    public void runOnUIThreadDelayed(final Runnable runnable) {
        // new Handler() binds to the calling thread's Looper, so the caller needs one; after 100
        // ms the runnable is posted to the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(runnable);
            }
        }, 100);
    }

    public class ExternalJSListener {
        @JavascriptInterface
        public void ShowToast(String msg) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void RetrieveData(String jsonString) {
            // Cleared first, so actionObj stays null when the JSON fails to parse or no handler
            // exists for the URN.
            actionObj = null;
            try {
                JSONObject jsonData = new JSONObject(jsonString);
                String actionUrn = jsonData.getString("urn");

                if (actionUrn != null) {
                    String mapId = "";
                    if(jsonData.has("map_image")) {
                        mapId = jsonData.getString("map_image");                    }

                    // With a new activity pushed, a map_image of "12" on the map view page
                    // launches "urn:norbera:all:mapview:mapid:12" instead of a handler.
                    if(PushNewActivity() && mapId.length() > 0 && actionUrn.equals("urn:norbera:all:webview:link:ep_map_view.html")) {
                        String urn = "urn:norbera:all:mapview:mapid:" + mapId;
                        NorbeRaLaunchFactory.LaunchURN(activity, urn);
                        return;
                    }

                    //The venueView will return a venue id, we can check for that here and use it to launch a map view
                    String venueId = "";
                    if(jsonData.has("venue_id")) {
                        venueId = jsonData.getString("venue_id");
                    }

                    // The venue id works the same way on the map index page, launching a venue map
                    // URN.
                    if(PushNewActivity() && venueId.length() > 0 && actionUrn.equals("urn:norbera:all:webview:link:ep_map_index.html")) {
                        String urn = "urn:norbera:all:mapview:venue:" + venueId;
                        NorbeRaLaunchFactory.LaunchURN(activity, urn);
                        return;
                    }

                      //URN is a param to the action handler, which allows it
                    // to be registered to handle multiple URNs, as well as
                    // URNs that behave differently depending on where they're called.
                    actionObj = GetActionHandler(actionUrn, error, opt);
                    if (actionObj != null) {
                        String msg = actionObj.GetRunningMessage(actionUrn);
                        // A non-empty running message starts the activity indicator before the
                        // data is submitted.
                        if (msg.length() > 0) {
                            StartActivityIndicator(msg);
                        }
                        //pass data on to the action handler
                        actionObj.ActionSubmitDict(jsonData, EPWebView.this);
                    } else {

                        LogUtil.e(TAG, "Unable to create an EPActionHandler for URN: " + actionUrn);
                    }
                } else {
                    LogUtil.e(TAG, "No urn for this action");
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "Unable to parse json array: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Created when the view is constructed, and the same instance is attached by both Init and
     * LoadHTMLPage.
     */
    private final ExternalJSListener myJavaScriptInterface = new ExternalJSListener();
}
