/*
 * Starts the app, a content server on the port of the ROOT_DOMAIN define serving target/server,
 * and the main tabs activity, then follows event URNs from there. The open helper launches a URN
 * from an activity and builds whichever activity the factory started. waitFor sleeps and idles the
 * main looper until a condition holds, because list and detail data arrive asynchronously. The
 * shown helper flattens an expandable list into one line per group with texts ended by a bar, so
 * whole screens compare as strings. The tests cover the grouped list and a download that switches
 * events, a silent server, a missing manifest, search by name and an offline cached list.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norbera.common.Activity.EventFindActivity;
import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Activity.SplashActivity;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.SettingsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The event jobs (event::, event:id:, event:find:) against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private MainTabsActivity home;

    @Before
    public void setUp() throws Exception {
        QRScanTest.startApp();
        // The port comes from the ROOT_DOMAIN define, so the app's own requests reach this server.
        stubs.ContentServer.start(new java.net.URL(App.data().getDefine("ROOT_DOMAIN")).getPort(), new File("target/server"));
        home = Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that already stopped the server itself.
        stubs.ContentServer.stop();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, String urn) throws Exception {
        // LaunchURN must report success. The class is loaded by name from the started intent and
        // built with that intent, so the caller's expected type is only checked by the cast at
        // assignment.
        assertTrue(urn, NorbeRaLaunchFactory.LaunchURN(from, urn));
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Up to 200 rounds of a 50 ms sleep plus 200 ms of main-looper time, letting background work
     * finish and its posted results run.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int n = 0; n < 200 && !done.getAsBoolean(); n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns the first view of type V in depth-first order, already cast, or null.
     */
    public static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    private static void texts(View v, StringBuilder out) {
        // Empty TextViews are skipped, so blank labels add no extra bars to the expected strings.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append("|");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** The event list as shown: "Group: row texts; row texts" per line. */
    private static String shown(Activity act) {
        ExpandableListView lv = find(act.getWindow().getDecorView(), ExpandableListView.class);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // The group header's texts come first, then each child's texts, each child preceded by
            // one space.
            texts(a.getGroupView(g, true, null, lv), out);
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                out.append(" ");
                texts(a.getChildView(g, c, false, null, lv), out);
            }
            out.append("\n");
        }
        return out.toString();
    }

    private static void tap(Activity act, int group, int child) {
        ExpandableListView lv = find(act.getWindow().getDecorView(), ExpandableListView.class);
        // Converts group and child to the list's flat position, which counts the expanded group
        // headers, and clicks that position.
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        lv.performItemClick(null, flat, 0);
    }

    @Test
    public void eventListGroupsTheServersEventsAndOneDownloadsAndSwitches() throws Exception {
        EventSelectionActivity list = open(home, "urn:norbera:all:event::");
        // The list is complete once it has three groups: Ongoing, Upcoming and Past.
        waitFor(() -> list.NumDefinesExpListViewGroupItems() == 3);
        // the app's own event (SFN18) and the other org's event are left out
        assertEquals("Ongoing| Sample Expo|01/01/2020 - 12/31/2099|Download|\n"
                + "Upcoming| Sample Summit 2099|03/01/2099 - 03/04/2099|Download|\n"
                + "Past| Sample Meeting 2017|11/11/2017 - 11/15/2017|Download|\n", shown(list));
        // Tapping the first ongoing event starts a detail intent whose url extra is that event's
        // URN.
        tap(list, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("urn:norbera:all:event:id:SAMPLEEXPO", next.getStringExtra("url"));
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, next).setup().get();
        View root = detail.getWindow().getDecorView();
        // The download button exists only once the detail has loaded, so both its presence and its
        // visibility are awaited.
        waitFor(() -> root.findViewWithTag("download") != null && root.findViewWithTag("download").isShown());
        root.findViewWithTag("download").performClick();
        // A successful download ends with the detail activity finishing.
        waitFor(detail::isFinishing);

        // The confid setting now names the downloaded event, and the detail started a soft restart
        // through SplashActivity.
        assertEquals("SAMPLEEXPO", SettingsHelper.getMainSettingString("confid"));
        Intent restart = shadowOf(detail).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("softRestart", false));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // The splash starting its next activity marks that loading is done; after that the new
        // event's defines and files are in place.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("Sample Expo", App.data().getDefine("EP_APP_NAME"));
        assertTrue(new File(FilesUtil.getDir("SAMPLEEXPO"), "course_1.jet").exists());

        EventSelectionActivity again = open(splash, "urn:norbera:all:event::");
        waitFor(() -> again.NumDefinesExpListViewGroupItems() == 3);
        // Opened again, the list marks the downloaded event Current instead of Download.
        assertTrue(shown(again), shown(again).startsWith("Ongoing| Sample Expo|01/01/2020 - 12/31/2099|Current|"));
    }

    @Test
    public void theLoadingDialogIsClosedByTheAnswerThatComesAfterAPause() throws Exception {
        // Stopping the content server frees its port for the socket below.
        stubs.ContentServer.stop();
        // a server that takes the request and does not answer until it goes away
        try (ServerSocket silent = new ServerSocket(new URL(App.data().getDefine("ROOT_DOMAIN")).getPort(), 1, InetAddress.getByName("127.0.0.1"))) {
            assertTrue(NorbeRaLaunchFactory.LaunchURN(home, "urn:norbera:all:event::"));
            // The selection activity is paused and resumed while its request hangs, and its
            // loading dialog must still be showing afterwards.
            Robolectric.buildActivity(EventSelectionActivity.class, shadowOf(home).getNextStartedActivity()).setup().pause().resume();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Leaving the try closes the socket and ends the pending request, and the answer that
        // follows must close the dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eventWithoutManifestOnTheServerTellsWhyItDidNotDownload() throws Exception {
        EventDetailActivity detail = open(home, "urn:norbera:all:event:id:SAMPLE99");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> root.findViewWithTag("download") != null && root.findViewWithTag("download").isShown());
        // After the click, the wait rebuilds the screen text each round until the remote-version
        // error appears. No manifest.xml may be left in the event's folder.
        root.findViewWithTag("download").performClick();
        StringBuilder shown = new StringBuilder();
        waitFor(() -> { shown.setLength(0); texts(root, shown); return shown.toString().contains("Unable to retrieve remote version"); });
        assertFalse(new File(FilesUtil.getDir("SAMPLE99"), "manifest.xml").exists());
    }

    @Test
    public void findListsEventsByName() throws Exception {
        EventFindActivity act = open(home, "urn:norbera:all:event:find:cancel");
        // Typing into the search field is what triggers the query; no button is pressed.
        find(act.getWindow().getDecorView(), EditText.class).setText("meeting 201");
        waitFor(() -> act.NumDefinesExpListViewItems(0) > 0);
        // Results sit in one group whose header has no text, so the line starts with the first
        // child's space.
        assertEquals(" Sample Meeting 2018|11/03/2018 - 11/07/2018| Sample Meeting 2017|11/11/2017 - 11/15/2017|\n", shown(act));
        // Child 1 is the second result, the 2017 meeting.
        tap(act, 0, 1);
        assertEquals("urn:norbera:all:event:id:SAMPLE17", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
    }

    /**
     * Formats today plus offset days as MM/dd/yyyy. For example, an offset of -3 on 03/05 gives
     * 03/02 in the same year.
     */
    private static String day(LocalDate today, int offset) {
        return today.plusDays(offset).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }

    @Test
    public void offlineListsTheCachedEventsByTheConferenceDateWithoutHangingTheSpinner() throws Exception {
        // Today is taken in the app's TIMEZONE define so the offsets agree with the app's own
        // date.
        LocalDate today = LocalDate.now(ZoneId.of(App.data().getDefine("TIMEZONE")));
        // Each row holds confid, name, start and stop offsets in days, org, and the hidden flag.
        Object[][] events = {{"A1", "Today Only", 0, 0, "SampleOrg", 0}, {"A2", "Starts Tomorrow", 1, 3, "SampleOrg", 0},
                {"A3", "Ended Yesterday", -3, -1, "SampleOrg", 0}, {"A4", "Ended Last Month", -30, -28, "SampleOrg", 0},
                {"A5", "B Same Day", -3, -2, "SampleOrg", 0}, {"A6", "Hidden", 0, 0, "SampleOrg", 1},
                {"A7", "Other Org", 0, 0, "OtherOrg", 0}, {"SFN18", "Own Event", 0, 0, "SampleOrg", 0}};
        StringBuilder xml = new StringBuilder("<clients><projects>");
        for (Object[] e : events)
            xml.append(String.format("<project confid=\"%s\" appname=\"%s\" start=\"%s\" stop=\"%s\" path=\"SampleOrg/%1$s\" org=\"%s\" "
                    + "masterstate=\"published\" version=\"1\" active=\"1\" hidden=\"%s\" express=\"1\" event=\"1\"/>",
                    e[0], e[1], day(today, (Integer) e[2]), day(today, (Integer) e[3]), e[4], e[5]));
        Files.write(new File(FilesUtil.getFile("", "projects.xml")).toPath(), (xml + "</projects></clients>").getBytes("UTF-8"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so it has to use the projects.xml
        // written above.
        shadowOf(cm).setActiveNetworkInfo(null);

        EventSelectionActivity act = open(home, "urn:norbera:all:event::");
        // A single idle suffices because no network answer is awaited.
        ShadowLooper.idleMainLooper();
        // hidden, other-org and own events are left out; past runs newest first, equal starts by name
        assertEquals("Ongoing| Today Only|" + day(today, 0) + " - " + day(today, 0) + "|Download|\n"
                + "Upcoming| Starts Tomorrow|" + day(today, 1) + " - " + day(today, 3) + "|Download|\n"
                + "Past| B Same Day|" + day(today, -3) + " - " + day(today, -2) + "|Download| Ended Yesterday|" + day(today, -3)
                + " - " + day(today, -1) + "|Download| Ended Last Month|" + day(today, -30) + " - " + day(today, -28) + "|Download|\n", shown(act));
        // A toast with EPLocal string 183 is shown, and no loading dialog is left open.
        assertEquals(EPLocal.getString(183), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
