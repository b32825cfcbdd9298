/*
 * Opens the app's web screens by URN under Robolectric and checks the HTML they load, the replies
 * pages get through the JSListener bridge, and the activities they start next. setUp starts the
 * app and builds MainTabsActivity, and the helpers launch a URN from it and build whatever
 * activity the resulting intent names. define and sql edit the unpacked package's defines file and
 * course database, so only screens opened after those calls see the change. tearDown clears the
 * static debug flags that the trace toggle sets.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The web screens (EPWebActivity and its pages), maps, custom/int-html pages and PDFs, opened by URN. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Rebuilt before each test.
     */
    private MainTabsActivity home;

    @Before
    public void setUp() throws Exception {
        QRScanTest.startApp();
        home = Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
    }

    @After
    public void tearDown() {
        // The ep_log_debug action flips these static flags. Resetting them keeps one test's toggle
        // from reaching later tests.
        LogUtil.EP_DEBUG = LogUtil.EP_SQL_DEBUG = Defines.EP_SQL_DEBUG = false;
    }

    /**
     * Each call takes the next queued started intent, so two calls never return the same one.
     * Returns null when none is left.
     */
    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Launches the URN from act and starts the screen it opens. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, String urn) throws Exception {
        // Asserting acceptance first makes a rejected URN fail here, not later as a null intent.
        assertTrue(urn, NorbeRaLaunchFactory.LaunchURN(from, urn));
        return start(next(from));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the built activity has whatever type the
        // launch chose. If the caller's declared type does not fit, the cast fails at the
        // assignment.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String page(WebView view) {
        // Only HTML passed to loadDataWithBaseURL shows here; pages loaded by URL do not.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Calls the registered bridge object the same way page script would. The JSON's "urn" selects
     * the action, and the other keys are its arguments.
     */
    private static void js(EPWebView view, String json) {
        ((EPWebView.ExternalJSListener) shadowOf(view).getJavascriptInterface("JSListener")).RetrieveData(json);
    }

    private static View find(View v, Class<?> cls) {
        // Searches depth-first in child order and stops at the first match. A view that already
        // matches is returned without visiting its children.
        for (int i = 0; !cls.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return cls.isInstance(v) ? v : null;
    }

    /**
     * Asks the view's WebViewClient about the URL as it would for a tapped link. True means the
     * app handled it instead of the view.
     */
    private static boolean link(WebView view, String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Adds a define just before the closing tag of defines_0.xml and reopens the defines. Any
     * earlier define of the same name stays above it in the file.
     */
    private static void define(String name, String value) throws Exception {
        File file = new File(FilesUtil.getDir(), "defines_0.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        xml = xml.replace("</defines>", "<define name=\"" + name + "\">" + value + "</define></defines>");
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        App.getManifest().getDefinesXml().Open();
    }

    /**
     * The course database file name contains the current manifest version. Each call opens it
     * read-write, runs one statement and closes it.
     */
    private static void sql(String statement, Object... values) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FilesUtil.getDir() + "course_" + App.getManifest().getManifestVersion() + ".jet",
                null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(statement, values);
        db.close();
    }

    @Test
    public void aboutShowsTitleSystemInfoAndCopyright() throws Exception {
        EPWebActivity about = open(home, "urn:norbera:all:webview:link:about.html");
        String html = page(about.epWebView);
        assertTrue(html.contains("<h2>Sample Meeting 2018</h2>"));
        assertTrue(html.contains("November 3-7, 2018"));
        assertTrue(html.contains(App.data().getCurrentConfid() + "</br>"));
        assertTrue(html.contains("<b>Version Number: </b>8.3.1"));
        assertTrue(html.contains("<b>Manifest: </b>" + App.getManifestManager().currentManifestVersion()));
        assertTrue(html.contains("ZXing"));
        // The page lists one library name and not the other, and no "##" marker is left in it.
        assertFalse(html.contains("Radaee"));
        assertFalse(html.contains("##"));
    }

    @Test
    public void aboutHiddenActionsToggleTraceModeAndEmailTheLog() throws Exception {
        EPWebActivity about = open(home, "urn:norbera:all:webview:link:about.html");
        // The starting state is recorded rather than assumed. Two toggles bring every flag back to
        // it.
        boolean wasOn = App.data().defines().bWarningMessagesEnabled;
        js(about.epWebView, "{\"urn\":\"urn:norbera:all:webview:action:ep_log_debug\"}");
        assertEquals(!wasOn, App.data().defines().bWarningMessagesEnabled);
        assertEquals(!wasOn, LogUtil.EP_DEBUG);
        assertEquals(!wasOn, Defines.EP_SQL_DEBUG);
        js(about.epWebView, "{\"urn\":\"urn:norbera:all:webview:action:ep_log_debug\"}");
        assertEquals(wasOn, Defines.EP_SQL_DEBUG);

        js(about.epWebView, "{\"urn\":\"urn:norbera:all:webview:action:ep_email_log\"}");
        // The log email goes through a chooser that wraps an ACTION_SEND, and the message text
        // starts with the current confid.
        Intent chooser = next(about);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(App.data().getCurrentConfid()));
    }

    @Test
    public void mapIndexShowsMapsAndVenuesAndOpensThem() throws Exception {
        // The index lists maps as setmapimage(id) calls and venues as setvenueid(id) calls.
        MapEPWebActivity index = open(home, "urn:norbera:all:maps::");
        String html = page(index.epWebView);
        assertTrue(html.contains("setmapimage('8002')"));
        assertTrue(html.contains(">Exhibit Hall<"));
        assertTrue(html.contains("setvenueid('9001')"));
        assertTrue(html.contains(">Convention Center<"));

        // Choosing venue 9001 opens a page with only that venue's maps, 8001 and 8003, and not the
        // Exhibit Hall's 8002.
        js(index.epWebView, "{\"urn\":\"urn:norbera:all:webview:link:ep_map_index.html\",\"venue_id\":\"9001\"}");
        MapEPWebActivity venue = start(next(index));
        assertEquals("Convention Center", venue.title);
        html = page(venue.epWebView);
        assertTrue(html.contains("setmapimage('8001')") && html.contains("setmapimage('8003')"));
        assertFalse(html.contains("8002"));

        js(venue.epWebView, "{\"urn\":\"urn:norbera:all:webview:link:ep_map_view.html\",\"map_image\":\"8003\"}");
        // Picking map image 8003 starts a screen for the mapview URN of that map.
        assertEquals("urn:norbera:all:mapview:mapid:8003", next(venue).getStringExtra("url"));
    }

    @Test
    public void mapViewShowsTheMapAndPinsLikedItemsOfTheVisibleRegion() throws Exception {
        // Liking agenda item 1002 makes its pin carry starred "true".
        UserProfileHelper.itemAdd(home, "agenda", "like", "1002");
        MapEPWebActivity map = open(home, "urn:norbera:all:mapview:mapid:8001");
        assertEquals("Hall A", map.title);
        String html = page(map.epWebView);
        assertTrue(html.contains("mapName = \"Hall A\", initAction = \"resize\""));
        assertTrue(html.contains("hall_a.png"));

        // The region spans 0 to 100 on both axes and covers Room 101 at (30,30). The reply reaches
        // the page as a "javascript: SendData(...)" URL loaded into the view.
        js(map.epWebView, "{\"urn\":\"urn:norbera:all:webview:action:map_resize\",\"mapName\":\"Hall A\","
                + "\"region\":{\"minX\":0,\"minY\":0,\"xLen\":100,\"yLen\":100}}");
        String sent = shadowOf(map.epWebView).getLastLoadedUrl();
        assertTrue(sent, sent.startsWith("javascript: SendData('{\"resize\": {\"0\":{\"title\":\"Room 101\""));
        assertTrue(sent.contains("\"x\":\"30\",\"y\":\"30\",\"id\":\"1002\",\"starred\":\"true\""));

        // A region from x 100 to 150 misses x 30, so the resize object comes back empty.
        js(map.epWebView, "{\"urn\":\"urn:norbera:all:webview:action:map_resize\",\"mapName\":\"Hall A\","
                + "\"region\":{\"minX\":100,\"minY\":0,\"xLen\":50,\"yLen\":50}}");
        assertEquals("javascript: SendData('{\"resize\": {}}')", shadowOf(map.epWebView).getLastLoadedUrl());
    }

    @Test
    public void locationUrnsDropPinsOnTheRoomsMap() throws Exception {
        MapEPWebActivity expo = open(home, "urn:norbera:all:mapview:exh_location:Booth 2");
        assertTrue(page(expo.epWebView).contains("mapName = \"Exhibit Hall\", initAction = \"pindrop\", initUrn = \"urn:norbera:all:webview:action:map_pindrop\", pinLoc = \"Booth 2\""));
        js(expo.epWebView, "{\"urn\":\"urn:norbera:all:webview:action:map_pindrop\",\"mapName\":\"Exhibit Hall\",\"pinLoc\":\"Booth 2\"}");
        String sent = shadowOf(expo.epWebView).getLastLoadedUrl();
        // Booth 2 holds exhibitors 3002 and 3003. The pin title is the count followed by localised
        // string 45, and its link joins the ids with "|".
        assertTrue(sent, sent.contains("\"title\":\"2 " + EPLocal.getString(45) + "\""));
        assertTrue(sent.contains("\"link\":\"urn:norbera:all:exhibitors:id:3002|3003\""));

        MapEPWebActivity agenda = open(home, "urn:norbera:all:mapview:agenda_location:Room 101");
        js(agenda.epWebView, "{\"urn\":\"urn:norbera:all:webview:action:map_pindrop\",\"mapName\":\"Hall A\",\"pinLoc\":\"Room 101\"}");
        sent = shadowOf(agenda.epWebView).getLastLoadedUrl();
        // Room 101 holds four agenda items, so the title uses count 4 with localised string 107.
        assertTrue(sent, sent.contains("\"title\":\"4 " + EPLocal.getString(107) + "\""));
        assertTrue(sent.contains("\"link\":\"urn:norbera:all:agenda:id:1002|1003|1004|1007\""));

        // An unknown location still opens the screen but shows localised string 246 as a toast.
        open(home, "urn:norbera:all:mapview:exh_location:Nowhere");
        assertEquals(EPLocal.getString(246), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAndSettingsPagesOpenAndTheirLinksWork() throws Exception {
        EPWebActivity login = open(home, "urn:norbera:all:login::");
        assertTrue(page(login.epWebView).contains("<h2>Log in</h2>"));
        assertFalse(page(login.epWebView).contains("##"));
        // The cancel action is handled by the app and finishes the login screen.
        assertTrue(link(login.epWebView, "urn:norbera:all:webview:action:cancel"));
        assertTrue(login.isFinishing());

        EPWebActivity settings = open(home, "urn:norbera:all:settings::");
        assertTrue(page(settings.epWebView).contains("Select event"));
        // An about link loads into the same settings view. The login URN starts a new screen
        // instead, with the login page's URL as its extra.
        link(settings.epWebView, "urn:norbera:all:webview:link:about.html");
        assertTrue(page(settings.epWebView).contains("ZXing"));
        link(settings.epWebView, "urn:norbera:all:login::");
        assertEquals("urn:norbera:all:webview:link:login_login.html", next(settings).getStringExtra("url"));

        // Only the settings screen opened after this define shows the one sign-on option.
        define("EP_ONE_SIGN_ON_ENABLED", "true");
        EPWebActivity oso = open(home, "urn:norbera:all:settings::");
        assertTrue(page(oso.epWebView).contains("one sign-on"));
    }

    @Test
    public void alertAndInlineHtmlShowTheGivenPage() throws Exception {
        EPWebActivity alert = open(home, "urn:norbera:all:alert:id:2");
        String html = page(alert.epWebView);
        assertTrue(html.contains("<h1>Room change</h1>"));
        assertTrue(html.contains("images/bg_cell_alert_view.png"));

        // The "str" extra is loaded as the page exactly as given.
        Intent inline = new Intent(home, EPWebActivity.class).putExtra("str", "<p>Inline page</p>");
        EPWebActivity web = start(inline);
        assertEquals("<p>Inline page</p>", page(web.epWebView));
    }

    @Test
    public void customAndHomeCustomPagesFillTheCustomTemplate() throws Exception {
        // Both URN forms fill the custom template. "home-id" starts the
        // HomeCustomIntHtmlViewActivity subclass instead of the base class.
        CustomIntHtmlViewActivity custom = open(home, "urn:norbera:all:custom:id:welcome");
        assertEquals(CustomIntHtmlViewActivity.class, custom.getClass());
        assertTrue(page(custom.webView).contains("<h2>Welcome to " + App.data().getCurrentConfid() + "</h2><p>Logged in: false</p>"));

        CustomIntHtmlViewActivity homePage = open(home, "urn:norbera:all:custom:home-id:welcome");
        assertEquals(HomeCustomIntHtmlViewActivity.class, homePage.getClass());
        assertTrue(page(homePage.webView).contains("Welcome to"));
    }

    @Test
    public void mapIndexThumbnailsAreJpegPlaceholders() throws Exception {
        MapEPWebActivity index = open(home, "urn:norbera:all:maps::");
        // Pulls each base64 JPEG data URI out of the page, decodes it, and collects the colour of
        // pixel (4,4).
        Matcher m = Pattern.compile("data:image/jpg;base64,([^')]*)").matcher(page(index.epWebView));
        HashSet<Integer> colours = new HashSet<Integer>();
        int n = 0;
        for (; m.find(); n++)
            colours.add(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(m.group(1)))).getRGB(4, 4));
        assertEquals(3, n); // the Exhibit Hall, and Halls A and B in the venue's tile
        assertEquals(2, colours.size()); // Halls A and B share one map image
    }

    @Test
    public void mediaOpenTheirContent() throws Exception {
        IntHtmlViewActivity venue = open(home, "urn:norbera:all:media:id:4003");
        // This media item loads a local file URL. The test reads that file itself to check its
        // heading.
        String url = shadowOf(venue.webView).getLastLoadedUrl();
        assertTrue(url, new String(Files.readAllBytes(new File(new URI(url)).toPath()), "UTF-8").contains("<h2>Venue Guide</h2>"));

        IntHtmlViewActivity poster = open(home, "urn:norbera:all:media:id:4012");
        // The poster hands off to PdfActivity and finishes itself.
        PdfActivity pdf = start(next(poster));
        assertTrue(poster.isFinishing());
        Bitmap page = ((BitmapDrawable) ((ImageView) find(pdf.getWindow().getDecorView(), ImageView.class)).getDrawable()).getBitmap();
        assertEquals(page.getWidth() * 2 / 3, page.getHeight()); // the poster's one page, 300 x 200 points

        // Slide images are served from the stub server's default folder and port. It is stopped in
        // finally, even if an assertion fails.
        stubs.ContentServer.start(stubs.ContentServer.DEFAULT_PORT, new File(stubs.ContentServer.DEFAULT_DIR));
        try {
            SlidesActivity slides = open(home, "urn:norbera:all:media:id:4005");
            ViewGroup shown = (ViewGroup) ((ViewGroup) find(slides.getWindow().getDecorView(), ScrollView.class)).getChildAt(0);
            // Polls at most 100 times, 50 ms apart, idling the main looper so finished loads get
            // posted, until the first child is an ImageView.
            for (int i = 0; i < 100 && !(shown.getChildAt(0) instanceof ImageView); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(2, shown.getChildCount());
            assertNotNull(((ImageView) shown.getChildAt(1)).getDrawable());
        } finally {
            stubs.ContentServer.stop();
        }
    }

    @Test
    public void pdfUrnOpensTheExternalOrTheInternalViewerByDefine() throws Exception {
        // Without the define, the PDF goes to an outside viewer as an ACTION_VIEW with the PDF
        // type, and PdfActivity finishes.
        PdfActivity pdf = open(home, "urn:norbera:all:pdf:id:4001");
        assertEquals(PdfActivity.class, pdf.getClass());
        Intent view = next(pdf);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/program.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        assertTrue(pdf.isFinishing());

        // With EP_INT_PDF_VIEWER_ANDROID true, the internal viewer opens. A missing file shows a
        // toast, and the screen finishes.
        define("EP_INT_PDF_VIEWER_ANDROID", "true");
        PdfActivity missing = open(home, "urn:norbera:all:pdf:link:nothing.pdf");
        assertEquals(IntPdfActivity.class, missing.getClass());
        assertEquals("Unable to open the document.", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void httpLinksOpenInTheWebScreenOnlyFromAWebPage() throws Exception {
        // A plain https URL launched from home leaves the app as ACTION_VIEW.
        assertTrue(NorbeRaLaunchFactory.LaunchURN(home, "https://www.example.org/"));
        assertEquals(Intent.ACTION_VIEW, next(home).getAction());

        EPWebActivity about = open(home, "urn:norbera:all:webview:link:about.html");
        // A web link on one of the app's own pages also opens outside the app.
        link(about.epWebView, "https://www.example.org/licence");
        assertEquals("https://www.example.org/licence", next(about).getDataString());

        // A web screen opened on a URL follows further links in its own view. The full-screen
        // variant sends them outside instead.
        EPWebActivity web = start(NorbeRaLaunchFactory.CreateEPWebIntent(home, "https://www.example.org/"));
        assertEquals("https://www.example.org/", shadowOf(web.epWebView).getLastLoadedUrl());
        link(web.epWebView, "https://www.example.org/next");
        assertEquals("https://www.example.org/next", shadowOf(web.epWebView).getLastLoadedUrl());

        EPWebActivity full = start(NorbeRaLaunchFactory.CreateEPWebIntentFullScreen(home, "https://www.example.org/", ""));
        link(full.epWebView, "https://www.example.org/next");
        assertEquals("https://www.example.org/next", next(full).getDataString());
    }

    @Test
    public void onlyTheAppsOwnPagesReachTheNativeBridges() throws Exception {
        // The app's own pages get the JSListener bridge with file-URL access turned off. A remote
        // page gets no bridge until an app URN link loads one of the app's pages into that view.
        EPWebActivity login = open(home, "urn:norbera:all:login::");
        assertNotNull(shadowOf(login.epWebView).getJavascriptInterface("JSListener"));
        assertFalse(login.epWebView.getSettings().getAllowUniversalAccessFromFileURLs() || login.epWebView.getSettings().getAllowFileAccessFromFileURLs());
        EPWebActivity web = start(NorbeRaLaunchFactory.CreateEPWebIntent(home, "https://www.example.org/"));
        assertNull(shadowOf(web.epWebView).getJavascriptInterface("JSListener"));
        link(web.epWebView, "urn:norbera:all:webview:link:about.html");
        assertNotNull(shadowOf(web.epWebView).getJavascriptInterface("JSListener"));

        // The home screen's status view carries epSystemListener, and the media viewer has no
        // epConnectListener.
        EPWebView2 status = (EPWebView2) find(home.getWindow().getDecorView(), EPWebView2.class);
        assertNotNull(shadowOf(status).getJavascriptInterface("epSystemListener"));
        assertFalse(status.getSettings().getAllowUniversalAccessFromFileURLs() || status.getSettings().getAllowFileAccessFromFileURLs());
        IntHtmlViewActivity venue = open(home, "urn:norbera:all:media:id:4003");
        assertNull(shadowOf(venue.webView).getJavascriptInterface("epConnectListener"));
    }

    @Test
    public void aWidgetWithNoRowForThisAppVersionLeavesTheDescriptionPageWithoutIt() throws Exception {
        // The share widget row is deleted, and the UPDATE, which has no WHERE, gives every
        // remaining row the suffixed id. No row keeps a plain id.
        sql("DELETE FROM widgets WHERE id = ?", "EP_WIDGET_SHARE");
        sql("UPDATE widgets SET id = ?", "EP_WIDGET_SHARE-99_0_0");
        DefinesDescriptionView description = new DefinesDescriptionView("agenda", "1002", home);
        description.BuildView(home);
        String html = page(description.getWebView());
        assertTrue(html, html.contains("Mechanisms of synaptic") && !html.contains("Share") && !html.contains("##"));
    }

    @Test
    public void mapPinsKeepQuotesInTheirTitles() throws Exception {
        // The title now contains double quotes. The test strips the "javascript: SendData('"
        // prefix and the final two characters, undoes the ECMAScript escaping, and parses the JSON
        // to check the quotes survived.
        sql("UPDATE exhibitors SET title = ? WHERE id = ?", "Brightlab \"Imaging\"", "3001");
        MapEPWebActivity expo = open(home, "urn:norbera:all:mapview:exh_location:Booth 1");
        js(expo.epWebView, "{\"urn\":\"urn:norbera:all:webview:action:map_pindrop\",\"mapName\":\"Exhibit Hall\",\"pinLoc\":\"Booth 1\"}");
        String sent = shadowOf(expo.epWebView).getLastLoadedUrl();
        JSONObject pins = new JSONObject(StringEscapeUtils.unescapeEcmaScript(sent.substring("javascript: SendData('".length(), sent.length() - 2)));
        assertEquals("Brightlab \"Imaging\"", pins.getJSONObject("pindrop").getJSONObject("0").getString("title"));
    }
}
