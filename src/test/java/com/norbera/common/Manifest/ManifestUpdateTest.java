/*
 * Tests the event package lifecycle against a stub content server: the bundled install on first
 * start, the background updater that polls the server, and the dialogs, status messages and
 * downloads that follow. start() builds a fresh EventBus, restarts the app and records the event
 * id, file directory and server port that later steps need. Each test then starts the stub server,
 * drives the updater looper's clock with runUpdater(), and idles the main looper so that dialogs
 * and status changes show. Status broadcasts collect in status, while the main page's evaluated
 * script shows what reached the screen.
 */
package com.norbera.common.Manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Activity.SplashActivity;
import com.norbera.common.App;
import com.norbera.common.DownloadLibraryManager;
import com.norbera.common.EPWebView2;
import com.norbera.common.EventsTest;
import com.norbera.common.Journal.JournalActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.QRScanTest;
import com.norbera.common.SystemStatusManager;
import com.norbera.common.SystemStatusMessage;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.SettingsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The event package: bundled install on first start, updates from the content server and their downloads. */
@RunWith(RobolectricTestRunner.class)
public class ManifestUpdateTest {
    /**
     * Text of the status message that offers a ready update; tests look for it in status and in
     * the page's last script.
     */
    private static final String UPDATE = "Data update available - tap here";
    /**
     * EventBus delivers on the posting thread by default, so entries may be added from the updater
     * thread while the test reads the list.
     */
    public final List<String> status = new CopyOnWriteArrayList<>();
    private String confid;
    private File dir;
    private int port;

    @Subscribe
    public void onStatus(SystemStatusManager.SystemStatusBroadcastEvent e) {
        status.add(e.message);
    }

    @Before
    public void start() throws Exception {
        // a new process: no screen of an earlier test hears the bus, no post of one is left pending
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the static field makes the next EventBus.getDefault() build a new bus, and this
        // test registers on that one at the end of start().
        bus.set(null, null);
        QRScanTest.startApp();
        confid = App.data().getCurrentConfid();
        dir = new File(FilesUtil.getDir());
        // The stub server must listen on the port of the event's ROOT_DOMAIN, the address the app
        // fetches from.
        port = new URL(App.data().getDefine("ROOT_DOMAIN")).getPort();
        EventBus.getDefault().register(this);
        network(ConnectivityManager.TYPE_WIFI); // the sample event asks before updating over cell data
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        stubs.ContentServer.stop();
    }

    /** Runs the update handler's thread as far as its clock reaches: its first attempt comes 15 s after start. */
    private static void runUpdater(int seconds) {
        for (Looper l : ShadowLooper.getAllLoopers()) {
            // Only a live thread of that name counts; idleFor advances that looper's clock and
            // runs every message that falls due, and the search stops at the first match.
            if (l.getThread().getName().equals("ManifestUpdateHandler") && l.getThread().isAlive()) {
                shadowOf(l).idleFor(Duration.ofSeconds(seconds));
                return;
            }
        }
        throw new AssertionError("no ManifestUpdateHandler thread");
    }

    /** The active network: a connected one of the type, or none for a negative type. */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app reads the shadow's active network; null stands for no connection, as in airplane
        // mode.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The main screen, its status page as loaded with the page's epSystem registered (Robolectric runs no script). */
    private EPWebView2 page;

    private MainTabsActivity home() {
        MainTabsActivity home = Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
        // The first EPWebView2 on the main screen is kept in page for checks on the script it
        // evaluates and the URLs it loads.
        page = EventsTest.find(home.getWindow().getDecorView(), EPWebView2.class);
        ((EPWebView2.EPSystemListener) shadowOf(page).getJavascriptInterface("epSystemListener")).Register();
        return home;
    }

    private static AlertDialog dialog(String says) {
        // Idling first lets a dialog posted to the main thread appear before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing() && ((TextView) d.findViewById(android.R.id.message)).getText().toString().contains(says));
        return d;
    }

    private static void answer(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling after the click runs the work the button's listener posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean has(String name) {
        return new File(dir, name).exists();
    }

    @Test
    public void firstStartInstallsTheBundledPackageAndItsJournalIssue() {
        // Version 1, the bundled package, is installed before any server has started.
        assertEquals("1", App.getManifest().getManifestVersion());
        assertEquals("SFN18", App.getManifest().getDefinesXml().getDefine("EP_PROJECT_NAME"));
        assertEquals("http://127.0.0.1:" + port + "/", App.getManifest().getDefinesXml().getDefine("ROOT_DOMAIN"));
        assertTrue(has("course_1.jet") && has("hall_a.png"));

        Intent i = NorbeRaLaunchFactory.CreateIntent(App.getAppContext(), "urn:norbera:all:journal:list:", null);
        JournalActivity journal = Robolectric.buildActivity(JournalActivity.class, i).setup().get();
        // The journal list shows one group holding one issue from the bundled package.
        assertEquals(1, journal.NumDefinesExpListViewGroupItems());
        assertEquals(1, journal.NumDefinesExpListViewItems(0));
    }

    @Test
    public void updateInstallsTheNewerPackageThenFetchesMapsImagesAlertAndAd() throws Exception {
        stubs.ContentServer.start(port, new File("target/server"));
        // Fifteen seconds of updater clock reaches the first attempt.
        runUpdater(15);
        assertTrue(has("package_2.zip") && has("course_2.jet"));
        assertEquals(2, ManifestParser.parseManifestLocalForVersion(confid));
        assertEquals(2, App.getManifestManager().getUpdateVersion());
        assertTrue(status.toString(), status.get(status.size() - 1).contains(UPDATE));

        DownloadLibraryManager libs = App.data().getDownloadLibraryManager();
        // The libraries, alert and ad arrive without this thread idling any looper, so the loop
        // only sleeps, for up to 200 × 50 ms = 10 s.
        for (int n = 0; n < 200 && !(libs.allLibrariesLocal(confid) && has("alert.zip") && has("ad.xml")); n++) {
            Thread.sleep(50);
        }
        assertEquals(2, libs.getEventImageLibrary(confid).GetNumLocalItems());
        assertEquals(2, libs.getStaticImageLibrary(confid).GetNumLocalItems());
        assertTrue(has("alert.zip") && has("ad.xml"));
    }

    @Test
    public void unreachableServerOrIncompletePackageKeepsTheInstalledData() throws Exception {
        // No server is running yet, so the first attempt fails and nothing is downloaded.
        runUpdater(15);
        assertFalse(has("package_2.zip"));

        // The next poll, one interval later, finds a package whose manifest lists a file it lacks.
        File root = Files.createTempDirectory("server").toFile();
        File event = new File(root, "doc/clients/SampleOrg/SFN18");
        event.mkdirs();
        // The manifest names course_2.jet, but the zip below holds only manifest.xml, so the
        // package is incomplete.
        byte[] manifest = "<manifest version=\"2\" appversion=\"8.3.1\" interval=\"300\"><item src=\"course_2.jet\"/></manifest>".getBytes();
        Files.write(new File(event, "manifest.xml").toPath(), manifest);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(event, "package_2.zip")))) {
            zip.putNextEntry(new ZipEntry("manifest.xml"));
            zip.write(manifest);
        }
        // Starting the server only after the failed attempt shows that the updater tries again on
        // its next poll.
        stubs.ContentServer.start(port, root);
        runUpdater(300);
        assertTrue(has("package_2.zip"));
        assertEquals(1, ManifestParser.parseManifestLocalForVersion(confid));
        // The downloaded package is kept but not installed: the version stays 1, no update is
        // pending (-1), and the error flag is set.
        assertEquals(-1, App.getManifestManager().getUpdateVersion());
        assertTrue(App.getManifestManager().manifestUpdateError());
        assertFalse(status.toString(), status.toString().contains(UPDATE));
    }

    @Test
    public void readyUpdateIsToldAndTheStatusTapLoadsIt() throws Exception {
        stubs.ContentServer.start(port, new File("target/server"));
        // The main screen is built before the updater runs, so the page is registered when the
        // update is announced.
        MainTabsActivity home = home();
        runUpdater(15);
        // Up to 30 rounds until the ready dialog shows, each giving the updater 2 s, the downloads
        // 100 ms of real time and the main looper one pass.
        for (int n = 0; n < 30 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); n++) {
            runUpdater(2); // the maps and images come in while the handler waits for them
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Declining the dialog still marks the user as notified and leaves the tap-here status on
        // the page.
        answer(dialog("update for the event is ready"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(App.getManifestManager().getNotified());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains(UPDATE));

        // The first status entry carries the urn that a tap on the status follows.
        String urn = new JSONArray(App.getSystemStatusManager().getStatus()).getJSONObject(0).getString("urn");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, urn);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits up to 200 × 50 ms for the splash screen to start its next screen, by which point
        // version 2 is current.
        for (int n = 0; n < 200 && shadowOf(splash).peekNextStartedActivity() == null; n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2", App.getManifest().getManifestVersion());
        assertFalse(shadowOf(page).getLastEvaluatedJavascript().contains(UPDATE));
    }

    @Test
    public void cellDataAnswerIsKeptForTheNextAttempts() throws Exception {
        // A mobile connection, with the sample event set to ask, makes the first attempt show the
        // cellular-data dialog.
        network(ConnectivityManager.TYPE_MOBILE);
        stubs.ContentServer.start(port, new File("target/server"));
        home();
        runUpdater(15);
        AlertDialog asked = dialog("cellular data");
        answer(asked, DialogInterface.BUTTON_NEGATIVE);
        // The refusal is stored, so later attempts do not ask again.
        assertTrue(SettingsHelper.getPromptedForCellData());
        // Ten more minutes of updater clock download nothing and show no new dialog, which the
        // identity check on the latest dialog proves.
        runUpdater(600);
        assertFalse(has("package_2.zip"));
        assertTrue(asked == ShadowDialog.getLatestDialog());
    }

    @Test
    public void cellDataRefusedBySettingIsCheckedAgainOnWifi() throws Exception {
        File defines = new File(dir, "defines_0.xml"); // an event that does not ask
        // Switching PROMPT from true to false in the defines file and reopening it makes the event
        // follow the stored setting instead of asking.
        Files.write(defines.toPath(), new String(Files.readAllBytes(defines.toPath())).replace("PROMPT\">true", "PROMPT\">false").getBytes());
        App.getManifest().getDefinesXml().Open();
        SettingsHelper.setUpdateOverCellData(false);
        network(ConnectivityManager.TYPE_MOBILE);
        stubs.ContentServer.start(port, new File("target/server"));
        runUpdater(15);
        assertFalse(has("package_2.zip"));
        network(ConnectivityManager.TYPE_WIFI);
        // Another 300 s of updater clock on wifi brings the package down.
        runUpdater(300);
        assertTrue(has("package_2.zip"));
    }

    @Test
    public void airplaneModeStatusEndsWithItAndTheUpdateGoesOn() throws Exception {
        // Airplane mode with no active network makes the status page show the airplane message.
        ShadowSettings.setAirplaneMode(true);
        network(-1);
        stubs.ContentServer.start(port, new File("target/server"));
        MainTabsActivity home = home();
        runUpdater(15);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains(SystemStatusMessage.MESSAGE_AIRPLANE_MODE));

        ShadowSettings.setAirplaneMode(false);
        network(ConnectivityManager.TYPE_WIFI);
        // The broadcast tells the app that airplane mode changed, after which the message is
        // cleared.
        home.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(page).getLastEvaluatedJavascript().contains(SystemStatusMessage.MESSAGE_AIRPLANE_MODE));
        // One more second of updater clock is enough, so the update goes on without waiting a full
        // interval.
        runUpdater(1);
        assertTrue(has("package_2.zip"));
    }

    @Test
    public void alertAddedOnTheServerIsListedAfterTheUpdate() throws Exception {
        stubs.ContentServer.start(port, new File("target/server"));
        runUpdater(15);
        // Waits up to 10 s for the alert package from the server.
        for (int n = 0; n < 200 && !has("alert.zip"); n++) {
            Thread.sleep(50);
        }
        QRScanTest.startApp(); // the update loaded, as "tap here" does
        MainTabsActivity home = home();
        // The page's last loaded HTML carries the banners of both server alerts.
        String banners = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(banners, banners.contains(">Shuttle buses<") && banners.contains(">Room change<"));
        // Tapping alert id 3 opens a screen whose "str" extra carries that alert's text.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "urn:norbera:SFN18:alert:id:3");
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("str").contains("conference dinner"));
    }
}
