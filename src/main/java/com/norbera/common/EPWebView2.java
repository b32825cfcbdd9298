/*
 * A WebView subclass that shows app-built HTML pages and gives their scripts native bridge objects
 * for user-profile data, configuration defines, table data, system status and screen control.
 * Pages are loaded by address through LoadPage, or read from the html asset folder by LoadURN,
 * which fills ##...## placeholders with asset paths, configuration values and the script tags that
 * create the page-side wrapper objects. Each bridge call arrives off the UI thread and does its
 * lookup. It then answers by building a JavaScript call with jsText-escaped arguments and posting
 * it through launchInterface, so that evaluateJavascript runs on the UI thread. Link clicks never
 * navigate the view; they go to the system or to launchInterface. A page's RetrieveData call sets
 * actionObj, which then receives the view's pause, resume, reload and visibility events, and
 * system status reaches pages through EventBus while their Register calls outnumber their
 * Unregister calls.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Table.DefinesTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.WebAction.EPWebActionFactory;
import com.norbera.common.WebAction.EPWebActionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class EPWebView2 extends WebView implements DialogInterface.OnCancelListener, EPViewInterface {

	private static final String TAG = "EPWebView2";

	/**
	 * Used by LoadPage to launch YouTube links and by executeOnUIThread; this class never assigns
	 * it, so the owner must set it before either runs.
	 */
	public Activity activity = null;

	private boolean zoomOn = false;
	private String url = "";
	protected String str = "";
	/**
	 * Initial scale in percent passed to setInitialScale; with 75, a page opens at three quarters
	 * of its size.
	 */
	private int zoomOut = 75;
	private boolean onBack = false;
	private String error = "";
	public String opt = "";
	/**
	 * When true, LoadURN replaces ##DEVICE_WIDTH## with widthWindow instead of the literal text
	 * device-width.
	 */
	private boolean dimensionsSet = false;
	private int widthWindow = 0;

	protected boolean pushNewActivity = false;

	protected ActivityIndicatorInterface activityIndicatorInterface;

	private DefinesWebView.DefinesWebViewHandler handler = null;
	/**
	 * Handler created by RetrieveData from a page's urn; this view's lifecycle calls are forwarded
	 * to it whenever it is set.
	 */
	protected EPWebActionHandler actionObj = null;
	protected EPWebActionHandler tempObj = null;
	protected ToastHandler toastHandler = null;
	protected LaunchInterface launchInterface;
	protected Object userData = null;
	protected HashMap<String, Object> actionMap = new HashMap<String, Object>();
	protected NorbeRaWebViewReceiver webViewReceiver;
	private EPSystemListener mEPSystemListener;

	// constructor for java code
	public EPWebView2(final Context con, final Object userdata,
			ActivityIndicatorInterface aii, ToastHandler th,
			LaunchInterface li) {
		super(con);

		// The collaborators are stored before Init, because the bridge objects it registers reach
		// launchInterface and the indicator through this view.
		activityIndicatorInterface = aii;
		toastHandler = th;
		launchInterface = li;
		userData = userdata;
		// url and str still hold their empty initial values here, so Init registers the bridges
		// and settings but loads no page.
		Init();
	}

	/**
	 * The handler receives page-finished and load-error callbacks from the WebViewClient set in
	 * Init; it may stay null, and each use checks for that.
	 */
	public void SetHandler(final DefinesWebView.DefinesWebViewHandler handler) {
		this.handler = handler;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// Forwarded only once a page has created an action handler through RetrieveData.
		if (actionObj != null) {
			actionObj.onWindowVisibilityChanged(visibility);
		}
	}

	@Override
	public void Reload() {
		// The page itself is not reloaded here; only the current action handler is asked to
		// reload, and nothing happens without one.
		if (actionObj != null) {
			actionObj.EPViewReload();
		}
	}

	public void DisplayToast(String message) {
		if (toastHandler != null) {
			toastHandler.displayToast(message, this);
		}
	}

	public boolean PushNewActivity() {
		return pushNewActivity;
	}

	void StartActivityIndicator(String msg) {
		// No null check: the indicator interface given to the constructor must be non-null before
		// a page's RetrieveData reports a running message.
		activityIndicatorInterface.startActivityIndicator(msg);
	}

	void StopActivityIndicator() {
		activityIndicatorInterface.stopActivityIndicator();
	}

	public void setURL(final String s) {
		url = s;
	}

	public void setStr(final String s) {
		str = s;
	}

	// The native bridges serve the pages the app fills in itself, loaded as data; a page loaded by its address (a web page or a file) gets none
	@Override
	public void loadUrl(final String url) {
		// javascript: URLs run inside the current page and keep its bridges; any other address
		// removes all six names, which takes effect for the page being loaded. Within this class
		// only Init adds them again, and loadString and LoadHTMLPage use loadDataWithBaseURL,
		// which does not pass through this override.
		if (!url.startsWith("javascript:")) {
			for (String bridge : new String[]{"JSListener", "epConnectListener", "epDefinesListener", "epTableListener", "epViewListener", "epSystemListener"})
				removeJavascriptInterface(bridge);
		}
		super.loadUrl(url);
	}

	public void loadString(final String content) {
		// With a null base URL the content loads with an about:blank origin, so relative links
		// inside it do not resolve to assets.
		loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
	}

	public void loadString(final String content, final String baseURL) {
		loadDataWithBaseURL(baseURL, content, "text/html", "UTF-8", null);
	}

	public void LoadHTMLPage(final String html) {
		if (html.length() > 0) {
			final String baseURL = "file:///android_asset/";
			loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8", null);
		}
	}

	protected boolean LoadPage(final String str, final String url, final String error, final String opt) {
		// Choice order: an http address is opened directly or handed to YouTube; otherwise inline
		// str wins; otherwise the address is read as a URN from assets, but only when error is
		// non-empty. With str and error both empty nothing loads, and the result is true in every
		// case, so failures show only in the log.
		if (EPUtility.IsHTTP(url)) {
			if (LaunchIfYouTube(activity, url)) {
				return true;
			}
			LogUtil.v(TAG, "BuildView: Loading URL/STR: " + url);
			// This goes through the loadUrl override, so the remote page gets none of the native
			// bridges.
			loadUrl(url);
		} else {
			if (!str.equals("")) {
				loadString(str);
			} else if (!error.equals("")) {
				if (!LoadURN(url, error)) {
					LogUtil.e(TAG, "LoadURL failed: " + url + " " + error);
				}
			}
		}
		return true;		
	}

	public boolean LoadURN(final String urn, final String error) {
		LogUtil.d(TAG, "LoadURN.....................>");
		final Context con = getContext();
		// An http address is handed back to LoadPage, whose http branch never calls LoadURN, so
		// the two methods cannot loop.
		if (EPUtility.IsHTTP(urn)) {
			LoadPage("", urn, error, opt);
			return true;
		}
		final ArrayList<String> data = new ArrayList<String>();
		// data.get(0) from the parsed URN is used as the asset file name; the two one-element
		// arrays are not read here. A parse failure returns false before any asset is opened.
		if (!EPUtility.ParseURNForTypeAndActivity(urn, new String[1], new String[1], data)) return false;
		final AssetManager asset = con.getAssets();
		try {
			// Only names containing .html, in any letter case, are read; any other name falls
			// through to return false.
			if (data.get(0).toLowerCase().contains(".html")) {
				final InputStream ip = asset.open("html/" + data.get(0));
				if (ip != null) {
					final BufferedReader ip_reader = new BufferedReader(
							new InputStreamReader(ip));
					StringBuilder builder = new StringBuilder();
					String line = null;
					// readLine strips line endings, so each line is rejoined with a newline; a
					// file without a final newline gains one.
					while ((line = ip_reader.readLine()) != null) {
						builder.append(line).append("\n");
					}
					ip_reader.close();
					String html = builder.toString();
					final String device_width = "##DEVICE_WIDTH##";
					final String jqueryURL = "##JQUERY_PATH##";
					final String jqueryMobileURL = "##JQM_PATH##";
					final String imagesURL = "##IMAGES_PATH##";
					final String wwwURL = "##WWW_PATH##";
					final String rootURL = "##ROOT_DOMAIN##";
					final String epFeedURL = "##EP_USERPROFILE_POWERED_BY##";
					final String modalDialog = "##MODAL##";
					final List<String> SearchList = new ArrayList<String>();
					final List<String> ReplaceList = new ArrayList<String>();

					final String EPCONNECTINTERFACE_JAVA = "##CREATEEPCONNECT##";
					final String EPFEEDINTERFACE_JAVA = "##CREATEEPFEED##";
					final String EPVIEWINTERFACE_JAVA = "##CREATEEPVIEW##";
					final String EPSYSTEMINTERFACE_JAVA = "##CREATEEPSYSTEM##";

					SearchList.add(device_width);
					// Example: with dimensionsSet true and widthWindow 480, text such as
					// width=##DEVICE_WIDTH## becomes width=480; otherwise it becomes
					// width=device-width.
					if (dimensionsSet) {
						ReplaceList.add(widthWindow + "");
					} else {
						ReplaceList.add("device-width");
					}

					// Map localhost to the emulator's address for the host machine
					String rootDomainConf = App.data().getDefine("ROOT_DOMAIN");
					// Only this exact string, trailing slash included, is remapped; any other root
					// domain is used as configured.
					if (rootDomainConf.equals("http://localhost:8888/")) {
						rootDomainConf = "http://10.0.2.2:8888/";
					}

					SearchList.add(epFeedURL);
					ReplaceList.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));
					SearchList.add(jqueryURL);
					ReplaceList.add("file:///android_asset/jquery/");
					SearchList.add(jqueryMobileURL);
					ReplaceList.add("file:///android_asset/jquery/");
					SearchList.add(imagesURL);
					ReplaceList.add("file:///android_asset/images/");
					SearchList.add(wwwURL);
					ReplaceList.add("file:///android_asset/html/");
					SearchList.add(rootURL);
					ReplaceList.add(rootDomainConf);
					SearchList.add(modalDialog);
					ReplaceList.add("false");
					
					// These four placeholders expand to script tags that load a wrapper script
					// from the jquery asset folder and pass it the matching injected object, so a
					// page only gets the wrappers whose placeholder it contains.
					SearchList.add(EPCONNECTINTERFACE_JAVA);
					ReplaceList.add("<script src=\"file:///android_asset/jquery/EPConnectInterface.js\"></script>\n<script>var epConnect = new EPConnectInterface();\nepConnect.Init(epConnectListener);</script>");
					SearchList.add(EPFEEDINTERFACE_JAVA);
					ReplaceList.add("<script src=\"file:///android_asset/jquery/EPFeedInterface.js\"></script>\n<script>var epFeed = new EPFeedInterface();\nepFeed.Init(epFeedListener);</script>");
					SearchList.add(EPVIEWINTERFACE_JAVA);
					ReplaceList.add("<script src=\"file:///android_asset/jquery/EPViewInterface.js\"></script>\n<script>var epView = new EPViewInterface();\nepView.Init(epViewListener);</script>");
					SearchList.add(EPSYSTEMINTERFACE_JAVA);
					ReplaceList.add("<script src=\"file:///android_asset/jquery/EPSystemInterface.js\"></script>\n<script>var epSystem = new EPSystemInterface();\nepSystem.Init(epSystemListener);</script>");

					// replaceEach replaces every occurrence of each search string in one pass over
					// the original text, so a placeholder appearing inside a replacement is not
					// expanded again. The two lists must keep the same length and order, since the
					// n-th search string maps to the n-th replacement.
					html = StringUtils.replaceEach(html,
							SearchList.toArray(new String[]{}),
							ReplaceList.toArray(new String[]{}));
					// True means only that the HTML was handed to the WebView; later load errors
					// reach onReceivedError, not the caller.
					LoadHTMLPage(html);
					return true;
				} else {
					LogUtil.e(TAG, "open asset www/" + data.get(0) + " failed");
				}
			}
		} catch (final IOException e) {
			// A missing asset makes open throw, which lands here and yields false.
			LogUtil.e(TAG, "Unable to get www/" + data.get(0) + " from assets");
		}
		return false;
	}

	public static boolean LaunchIfYouTube(Activity activity, String url) {
		if (url == null) {
			LogUtil.e(TAG, "LauchIfYouTube url is null");
			return false;
		}
		final Uri uri = Uri.parse(url);
		try {
			final String host = uri.getHost();
			if (host != null && (host.equals("www.youtube.com") || host.equals("m.youtube.com"))) {
				final boolean hasV = uri.getQueryParameter("v") != null;
				if (hasV) {
					try {
						final Uri tube = Uri.parse("vnd.youtube://" + uri.getQueryParameter("v"));
						activity.startActivity(new Intent(Intent.ACTION_VIEW, tube));
						activity.finish();
					} catch (ActivityNotFoundException e) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						activity.finish();
					}
					return true;
				}
			}
		} catch (Exception e) {
			// Any other failure, including a null activity reaching startActivity, is logged and
			// reported as not launched.
			LogUtil.e(TAG, "LaunchIfYouTube Exception: " + e.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * Only the first call registers this view with the default EventBus; a later call just
	 * replaces the listener that receives broadcasts.
	 */
	public void registerEventBus(EPSystemListener listener) {
		mEPSystemListener = listener;
		if (!EventBus.getDefault().isRegistered(this)) {
			LogUtil.d(TAG, "SSM: REGistering EventBus");
			EventBus.getDefault().register(this);
		}
	}

	public void unregisterEventBus() {
		// The listener is cleared before unregistering, so an event already being delivered finds
		// null and is dropped.
		mEPSystemListener = null;
		if (EventBus.getDefault().isRegistered(this)) {
			LogUtil.d(TAG, "SSM: UNregistering EventBus");
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * EventBus delivers on the posting thread by default; the field is copied to a local so a
	 * concurrent unregisterEventBus cannot null it between the check and the call, and SetStatus
	 * then moves the script onto the UI thread.
	 */
	@Subscribe
	public void handleSystemStatusBroadcast(SystemStatusManager.SystemStatusBroadcastEvent event) {
		LogUtil.d("EPSystemListener", "SSM: handleSystemStatusBroadcast: " + event.message);
		EPSystemListener listener = mEPSystemListener;
		if (listener != null) listener.SetStatus(event.message);
	}

	public void executeOnUIThread(final Runnable runnable) {
		// activity must be set; runOnUiThread runs the Runnable at once when already on the UI
		// thread and posts it otherwise.
		activity.runOnUiThread(runnable);
	}

	public void Init() {
		LogUtil.d(TAG, "^^^^^^ Init - creating epSystemListener...");
		// Six bridge objects are registered under the names the page scripts use; the loadUrl
		// override removes the same six names for any non-javascript address.
		addJavascriptInterface(new ExternalJSListener(this), "JSListener");
		addJavascriptInterface(new EPConnectListener(), "epConnectListener");
		addJavascriptInterface(new EPDefinesListener(), "epDefinesListener");
		addJavascriptInterface(new EPTableListener(), "epTableListener");
		addJavascriptInterface(new EPViewListener(), "epViewListener");
		addJavascriptInterface(new EPSystemListener(), "epSystemListener");
		// Scripts in pages loaded from file URLs may not read other files or cross-origin content,
		// and form entries are not saved; scripts and DOM storage are enabled because the bridge
		// wrappers run as page script.
		getSettings().setAllowUniversalAccessFromFileURLs(false);
		getSettings().setAllowFileAccessFromFileURLs(false);
		getSettings().setSaveFormData(false);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		// zoomOut is 75 and never changed in this class, so this branch runs every time: built-in
		// zoom controls follow zoomOn, which is false, the page starts at 75 percent, and
		// wide-viewport mode is turned on.
		if (zoomOut > 0) {
			getSettings().setBuiltInZoomControls(zoomOn);
			setInitialScale(zoomOut);
			getSettings().setUseWideViewPort(true);
			LogUtil.e(TAG, "ZoomOut = " + zoomOut);
		}
		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(true);
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Alerts use the default dialog; console output from page scripts goes to the log, and
		// returning true marks each message as handled.
		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				LogUtil.d("MyApplication", message + " -- From line "
						+ lineNumber + " of " + sourceID);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				LogUtil.d("MyApplication", cm.message() + " -- From line "
						+ cm.lineNumber() + " of "
						+ cm.sourceId());
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {}
		});
		// Passing true also clears cached files on disk, not only memory, so the view starts
		// without earlier cached resources.
		clearCache(true);
		setWebViewClient(new WebViewClient() {
			public void onLoadResource(WebView v, String url) {
				LogUtil.i(TAG, "onLoadResource(" + url + ")");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// A failing address that is a URN is passed to handler.LoadURN, and is dropped
				// when there is no handler; any other failure shows a toast with a localized
				// string and the error text, then tells the handler.
				if (EPUtility.IsURN(failingUrl)) {
					if (handler != null)
						handler.LoadURN(failingUrl);
				} else {
					LogUtil.e(TAG, "Error: " + description);
					Toast.makeText(view.getContext(), EPLocal.getString(362) + ": " + description, Toast.LENGTH_SHORT).show();
					if (handler != null) {
						handler.WebError();
					}
				}
			}

			// The method returns true on every path, so the WebView never follows a link itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Phone, messaging and mail links go to the system; everything else to the launcher
				if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:")|| url.startsWith("mms:") || url.startsWith("mmsto:") || url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(intent);
					return true;
				}
				// Other addresses are URL-decoded first: urn%3Anorbera%3Aall%3Alogin%3A%3A becomes
				// urn:norbera:all:login:: and a plus sign becomes a space. With no launchInterface
				// the click is dropped, and errors from decoding or launching are only logged.
				if (launchInterface != null) {
					try {
						launchInterface.Launch(URLDecoder.decode(url, "UTF-8"));
					} catch (UnsupportedEncodingException ex) {
						LogUtil.e(TAG, ex.getLocalizedMessage());
					} catch (Exception ex) {
						LogUtil.e(TAG, ex.getLocalizedMessage());
					}
				}

				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// History is wiped after every load, so the WebView has no back entry to return
				// to.
				view.clearHistory();
				LogUtil.i(TAG, "Finished loading URL: " + url);
				if (handler != null) {
					handler.onPageFinished(view, url);
				}
			}
		});

		try {
			// The method is looked up by name on the runtime class; when it is absent, getMethod
			// throws NoSuchMethodException, which is ignored along with call failures, and the
			// layout algorithm is then left unchanged.
			Method setIsCacheDrawBitmapMethod =
					getClass().getMethod("setIsCacheDrawBitmap",boolean.class);
			if (setIsCacheDrawBitmapMethod != null) {
				setIsCacheDrawBitmapMethod.invoke(this,false);
				getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			}
		}
		catch (NoSuchMethodException e) {}
		catch (IllegalAccessException e) {}
		catch (InvocationTargetException e) {}

		LogUtil.i(TAG, "WebView built");
		// url and str are exclusive sources: if both are set, nothing loads and only an error is
		// logged.
		if (!url.equals("") && !str.equals("")) {
			LogUtil.e(TAG, "BuildView ERROR: url and str both set");
		} else {
			LogUtil.v(TAG, "BuildView: Loading URL/STR");

			if (!url.equals("")) {
				loadUrl(url);
			} else if (!str.equals("")) {
				// Inline content fills the parent's width, sizes its height to the content and
				// takes weight 1 in a LinearLayout parent, with 10-pixel padding and no focus or
				// clicks.
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				ll.weight = 1;
				setLayoutParams(ll);
				setPadding(10, 10, 10, 10);
				setFocusable(false);
				setClickable(false);
				loadString(str);
			}
		}
	}

	public String GetUrl() {
		return url;
	}

	/**
	 * Escapes quotes, backslashes and control characters so a value can sit inside a single-quoted
	 * script literal; for example O'Brien becomes O\'Brien. A null value returns null, which
	 * string concatenation writes as the text null inside the quotes.
	 */
	private static String jsText(final Object value) {
		return value == null ? null : StringEscapeUtils.escapeEcmaScript(String.valueOf(value));
	}

	public void Pause() {
		// The action handler is paused before the page is told; the script only has an effect on
		// pages that define epView, and launchInterface must be non-null here.
		if (actionObj != null) {
			actionObj.Pause();
		}
		final String script = "epView.OnPause();";
		launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
	}

	public void Resume() {
		if (actionObj != null) {
			actionObj.Resume();
		}

		final String script = "epView.OnResume();";
		launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
	}

	public void Cancel() {}

	@Override
	public void Redraw() {}
	@Override
	public void onCancel(DialogInterface dialog) {}

	/**
	 * evaluateJavascript must be called on the UI thread while bridge methods run on a WebView
	 * background thread, so every response script is wrapped in this Runnable and posted through
	 * launchInterface; the script's return value is discarded.
	 */
	public class EvaluateJavascriptRunnable implements Runnable {
		String code;

		public EvaluateJavascriptRunnable(String code) {
			this.code = code;
		}

		public void run() {
			evaluateJavascript(code, null);
		}
	}

	/**
	 * Reads and writes the user profile for page scripts; each method answers asynchronously by
	 * calling a response function on epConnect, most of them echoing the caller's CBTid.
	 */
	public class EPConnectListener {

		@JavascriptInterface
		public void Set(final String CBTid, final String tid, final String type, final String key, final String idx, final String ts, final String val) {
			// The response echoes every argument except ts, and its flag reports whether Add
			// accepted the item.
			if(App.data().getUserProfile().Add(tid, type, key, idx, ts, val)) {
				final String script = "epConnect.SetResponse('" + jsText(CBTid) + "', '" + jsText(tid) + "', '" + jsText(type) + "', '" + jsText(key) + "', '" + jsText(idx) + "', '" + jsText(val) + "', true);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
			} else {
				final String script = "epConnect.SetResponse('" + jsText(CBTid) + "', '" + jsText(tid) + "', '" + jsText(type) + "', '" + jsText(key) + "', '" + jsText(idx) + "', '" + jsText(val) + "', false);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
			}
		}

		@JavascriptInterface
		public void Get(final String CBTid, final String tid, final String type, final String key, final String idx) {
			// With an index, that exact item is looked up; with a null index, the last item for
			// tid, type and key is used and its own index is returned to the page. A miss answers
			// with empty strings and false.
			if (idx != null) {

				final UserProfileItem upi = App.data().getUserProfile().GetItem(tid, type, key, idx);
				if (upi != null) {
					final String script = "epConnect.GetResponse('" + jsText(CBTid) + "', '" + jsText(tid) + "', '" + jsText(type) + "', '" + jsText(key) + "', '" + jsText(idx) + "', '" + jsText(upi.GetVal()) + "', true);";
					launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
				} else {
					final String script = "epConnect.GetResponse('" + jsText(CBTid) + "', '" + jsText(tid) + "', '" + jsText(type) + "', '" + jsText(key) + "', '" + jsText(idx) + "', '', false);";
					launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
				}
			} else {

				final UserProfileItem upi = App.data().getUserProfile().GetLastItem(tid, type, key, true);
				if (upi != null) {
					final String val = upi.GetVal();

					final String script = "epConnect.GetResponse('" + jsText(CBTid) + "', '" + jsText(tid) + "', '" + jsText(type) + "', '" + jsText(key) + "', '" + jsText(upi.GetIdx()) + "', '" + jsText(val) + "', true);";
					launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
				} else {
					final String script = "epConnect.GetResponse('" + jsText(CBTid) + "', '" + jsText(tid) + "', '" + jsText(type) + "', '" + jsText(key) + "', '', '', false);";
					launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
				}
			}
		}

		@JavascriptInterface
		public void GetUserId(final String CBTid) {

			// This response carries no CBTid; an empty id is sent as an empty string with false.
			final String userId = App.data().getUserProfile().GetMyId();
			if (!"".equals(userId)) {
				final String script = "epConnect.GetUserIdResponse('" + jsText(userId) + "', true);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
			} else {
				final String script = "epConnect.GetUserIdResponse('" + jsText(userId) + "', false);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
			}
		}

		@JavascriptInterface
		public void GetLastItem(final String CBTid, final String tid, final String type) {
			ArrayList<Map<String,String>> udata = new ArrayList<Map<String,String>>();
			UserProfile UP = App.data().getUserProfile();
			int count = UP.GetLastItem(tid, type, udata);
			// Success needs exactly one result; zero or several matches answer with empty fields
			// and false, and the first map's tid, idx, ts and val keys fill a successful response.
			if (count == 1) {
				final String script = "epConnect.GetLastItemResponse('" + jsText(CBTid) + "', '" + jsText(tid) + "', '" + jsText(type) + "', '" + jsText(udata.get(0).get("tid")) + "', '" + jsText(udata.get(0).get("idx")) + "', '" + jsText(udata.get(0).get("ts")) + "', '" + jsText(udata.get(0).get("val")) + "', true);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
			} else {
				final String script = "epConnect.GetLastItemResponse('" + jsText(CBTid) + "', '" + jsText(tid) + "', '" + jsText(type) + "', '', '', '', '', false);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
			}
		}

		@JavascriptInterface
		public void GetTime(final String CBTid) {
			final String datetime = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
			// When no date-time is available nothing is sent, so the page receives no callback at
			// all.
			if(datetime != null) {
				final String script = "epConnect.GetTimeResponse('" + jsText(CBTid) + "', '" + jsText(datetime) + "', '" + jsText(UserProfile.GetTime()) + "');";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
			}
		}

		@JavascriptInterface
		public void Login() {
			// Opens the login screen through the launcher; the page gets no response.
			launchInterface.Launch("urn:norbera:all:login::");
		}

		@JavascriptInterface
		public void GetLoggedIn(final String CBTid) {

			// The login state is sent as the quoted string 'true' or 'false', not as a script
			// boolean.
			final String script = "epConnect.GetLoggedInResponse('" + jsText(CBTid) + "', '" + (App.data().getUserProfile().IsLoggedIn() ? "true" : "false") + "');";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
		}

		@JavascriptInterface
		public void IsUserBlocked(final String CBTid) {
			String bool = "false";
			UserProfile UP = App.data().getUserProfile();
			// Only a profile whose system uplogin status item equals loggedin is checked; a
			// missing item, another status or a failed user lookup leaves the answer false. The
			// answer is a quoted string, and the trailing flag is true in every case.
			UserProfileItem upi = UP.GetItem("system", "uplogin", "status");
			if (upi != null && upi.GetVal().equals("loggedin")) {
				UserData ud = new UserData();

				// A logged-in user without a name counts as blocked
				if (UP.GetUserDataFromId(UP.GetMyId(), ud)) {
					if (ud.GetName().trim().length() == 0) {
						bool = "true";
					}
				}
			}

			final String script = "epConnect.IsUserBlockedResponse('" + bool + "', true);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
		}
	}

	public class EPDefinesListener {

		@JavascriptInterface
		public void Get(final String CBTid, final String defineName) {

			// A define counts as found whenever getDefine returns non-null, even when its value is
			// empty.
			final String define = App.data().getDefine(defineName);

			if(define != null) {

				final String script = "epDefine.GetResponse('" + jsText(CBTid) + "', '" + jsText(defineName) + "', '" + jsText(define) + "', true);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
			} else {
				final String script = "epDefine.GetResponse('" + jsText(CBTid) + "', '" + jsText(defineName) + "', '', false);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
			}
		}

		@JavascriptInterface
		public void GetDefine(final String CBTid, final String define, final String json) {

			// The defines table is read directly; a missing table, a lookup returning false and an
			// empty value all give the same empty, false answer, and json is echoed back unchanged
			// in each case.
			final DefinesTable dt = (DefinesTable)App.data().getTable ("defines");
			if (dt != null) {
				final String[] defineVal = new String[1];
				boolean rc = dt.GetDefine (define, defineVal);
				if (rc) {
					if (defineVal.length > 0 && ! defineVal[0].isEmpty()) {
						final String script = "epDefine.GetResponse2('" + jsText(CBTid) + "', '" + jsText(define) + "', '" + jsText(defineVal[0]) + "', '" + jsText(json) + "', true);";
						launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
					}
					else {
						final String script = "epDefine.GetResponse2('" + jsText(CBTid) + "', '" + jsText(define) + "', '', '" + jsText(json) + "', false);";
						launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
					}
				}
				else {
					final String script = "epDefine.GetResponse2('" + jsText(CBTid) + "', '" + jsText(define) + "', '', '" + jsText(json) + "', false);";
					launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
				}
			} else {
				final String script = "epDefine.GetResponse2('" + jsText(CBTid) + "', '" + jsText(define) + "', '', '" + jsText(json) + "', false);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
			}
		}
	}

	public class EPTableListener {

		// Caches table data per table name and id while it is still referenced
		protected Map<String, WeakReference<TableData>> mTableIdDataMap = new HashMap<String, WeakReference<TableData>>();

		@JavascriptInterface
		public void Get(final String CBTid, final String tname, final String tid) {

			final EPTable table = App.data().getTable(tname);
			TableData data = null;
			// A cached entry is used while its TableData is still reachable elsewhere; once
			// collected, the data is rebuilt from the table and cached again. A hit skips a fresh
			// GetTableData call.
			if (mTableIdDataMap.containsKey(tname + tid) && mTableIdDataMap.get(tname + tid).get() != null) {
				data = mTableIdDataMap.get(tname + tid).get();
			} else if (table != null) {
				data = table.createDataObject();
				table.GetTableData(tid, data);
				mTableIdDataMap.put(tname + tid, new WeakReference<TableData>(data));
			}

			// Even a cache hit answers false when the table can no longer be found. The table map
			// becomes JSON text, escaped so it fits inside the single-quoted argument.
			if (table != null && data != null) {
				String tObj = jsText(new JSONObject(data.GetTableMap()).toString());

				final String script = "epTable.GetResponse('" + jsText(CBTid) + "', '" + jsText(tname) + "', '" + jsText(tid) + "', '" + tObj + "', true);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));

			} else {
				final String script = "epTable.GetResponse('" + jsText(CBTid) + "', '" + jsText(tname) + "', '" + jsText(tid) + "', '', false);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
			}
		}

		@JavascriptInterface
		public void GetTableData(final String CBTid, final String tname, final String tid, final String rid) {

			final EPTable table = App.data().getTable(tname);
			TableData data = null;
			// Same lookup and cache as Get; rid plays no part in the lookup and is only echoed
			// back in both answers.
			if (mTableIdDataMap.containsKey(tname + tid) && mTableIdDataMap.get(tname + tid).get() != null) {
				data = mTableIdDataMap.get(tname + tid).get();
			} else if (table != null) {
				data = table.createDataObject();
				table.GetTableData(tid, data);
				mTableIdDataMap.put(tname + tid, new WeakReference<TableData>(data));
			}
			if (table != null && data != null) {
				String tObj = jsText(new JSONObject(data.GetTableMap()).toString());

				final String script = "epTable.GetTableDataResponse('" + jsText(CBTid) + "', '" + jsText(tname) + "', '" + jsText(tid) + "', '" + tObj + "', '" + jsText(rid) + "', true);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));

			} else {
				final String script = "epTable.GetTableDataResponse('" + jsText(CBTid) + "', '" + jsText(tname) + "', '" + jsText(tid) + "', '', '" + jsText(rid) + "', false);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
			}
		}
	}

	public class EPSystemListener {

		/**
		 * Counts Register calls from page scripts; this view is subscribed to EventBus while the
		 * count is above zero.
		 */
		private int registeredListeners = 0;

		@JavascriptInterface
		public void Register() {
			LogUtil.d("EPSystemListener", "SSM: Register");

			// Example: two Register calls raise the count to 2 but subscribe only once; one
			// Unregister leaves 1 and the subscription stays; the second brings it to 0 and
			// unsubscribes.
			if (++registeredListeners == 1) {
				registerEventBus(this);
			}
		}

		@JavascriptInterface
		public void Unregister() {
			LogUtil.d("EPSystemListener", "SSM: Unregister");

			if (--registeredListeners == 0) {
				unregisterEventBus();
			}
		}

		@JavascriptInterface
		public void GetStatus(final String CBTid) {
			LogUtil.d("EPSystemListener", "SSM: GetStatus");
			// Answers with the current status from the app's status manager; the status comes
			// first and CBTid second, the reverse of the other bridges.
			final String script = "epSystem.ReturnStatus('" + jsText(App.getSystemStatusManager().getStatus()) + "', '" + jsText(CBTid) + "');";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
		}

		@JavascriptInterface
		public void SetStatus(final String msg) {
			// Called both by pages and by handleSystemStatusBroadcast, which passes each EventBus
			// status message on to the page.
			LogUtil.d("EPSystemListener", "SSM: SetStatus");
			final String script = "epSystem.SetStatus('" + jsText(msg) + "');";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
		}

	}

	public class EPViewListener {

		@JavascriptInterface
		public void Close() {
			launchInterface.Close();
		}

		@JavascriptInterface
		public void CloseAndLaunch(String urn) {
			// Launch is called before Close, so the new URN is requested while this screen is
			// still open.
			launchInterface.Launch(urn);
			launchInterface.Close();
		}

		@JavascriptInterface
		public void Redraw(String urn) {
			launchInterface.Redraw(urn);
		}
	}

	public class ExternalJSListener {
		Context mContext;

		ExternalJSListener(EPWebView2 w) {
			// The view's context is kept for showing toasts from page scripts.
			mContext = w.getContext();
		}

		@JavascriptInterface
		public void ShowToast(String toastMessage) {
			Toast.makeText(mContext, toastMessage, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void RetrieveData(String jsonString){
			// Expects a JSON object holding a urn string; a parse failure or a missing urn key is
			// logged and leaves actionObj unchanged.
			String urn = null;
			try {
				JSONObject json = new JSONObject(jsonString);
				urn = json.getString("urn"); 

				// The new handler replaces actionObj, which then receives this view's pause,
				// resume, reload and visibility calls; a null result also clears the previous
				// handler. The view's current error and opt values go to the factory.
				actionObj = EPWebActionFactory.CreateEPWebActionHandlerByURN(urn, error, opt);
				if (actionObj != null) {

					String message = actionObj.GetRunningMessage(urn);
					// Only a non-empty running message starts the activity indicator.
					if(message.length() > 0) {
						StartActivityIndicator(message);
					}
				} else {
					LogUtil.e(TAG, "No urn for this action");	
				}
			} catch (JSONException e1) {
				LogUtil.e(TAG, "Unable to parse json array: " + e1.getLocalizedMessage());
			}
		}
	}
}
