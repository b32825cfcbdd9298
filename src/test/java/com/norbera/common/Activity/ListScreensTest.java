/*
 * Robolectric tests of the list, schedule and search screens over the sample event. Before each
 * test, the app's data is reset, the splash startup runs again and a home MainTabsActivity is
 * built. Tests then launch URNs through NorbeRaLaunchFactory and read the rows from the started
 * screen's data source. Helpers build the next started intent into a created and resumed activity,
 * find views by tag, and press them with the main looper idled. Tests that change state keep the
 * screen's controller and pause and resume it so the list reloads before its rows are read.
 */
package com.norbera.common.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.norbera.common.App;
import com.norbera.common.ContactActivity;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.ExhibitorDetailActivity;
import com.norbera.common.IntHtmlViewActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.PeopleScreensTest;
import com.norbera.common.QRActivity;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.SpeakerDetailActivity;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.FilesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The list and search screens, opened by their URNs over the sample event. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private MainTabsActivity home;

    @Before
    public void start() throws Exception {
        // The static bStarted flag survives between tests in the same process. Setting it back to
        // false, together with resetData, makes Startup run for each test as on a fresh start.
        java.lang.reflect.Field started = SplashActivity.class.getDeclaredField("bStarted");
        started.setAccessible(true);
        started.setBoolean(null, false);
        App.resetData();
        SplashActivity.Startup(App.getAppContext());
        home = Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
    }

    /** The screen LaunchURN starts for the URN, created and resumed. */
    private Activity open(String urn) throws Exception {
        // LaunchURN must return true, and the screen is taken from the intent it started on home.
        // A URN that starts nothing therefore fails here, with the URN as the message.
        assertTrue(urn, NorbeRaLaunchFactory.LaunchURN(home, urn));
        return build(shadowOf(home).getNextStartedActivity());
    }

    private static Activity build(Intent i) throws Exception {
        return controller(i).get();
    }

    /** The screen started with the intent, created and resumed, as its controller (to resume it again). */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> controller(Intent i) throws Exception {
        // The class named in the intent's component is built with that same intent, so the screen
        // sees the extras. setup takes it through create, start and resume.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
    }

    private ActivityController<Activity> screen(String urn) throws Exception {
        assertTrue(urn, NorbeRaLaunchFactory.LaunchURN(home, urn));
        return controller(shadowOf(home).getNextStartedActivity());
    }

    private static <V extends View> V find(Activity a, Class<V> cls, Object tag) {
        return PeopleScreensTest.find(a.getWindow().getDecorView(), cls, tag);
    }

    private static void press(Activity a, String tag) {
        find(a, View.class, tag).performClick();
        // Idling the main looper runs whatever the click posted before the test reads the screen.
        ShadowLooper.idleMainLooper();
    }

    /** The ids of the rows, group after group. */
    private static List<String> rows(Activity a) {
        // Rows are read from the adapter's data source rather than from views, so headers are left
        // out and ids come group by group, then child by child.
        EPDataSource ds = ((EPListActivity) a).mAdapter.getDataSource();
        ArrayList<String> ids = new ArrayList<String>();
        for (int g = 0; g < ds.getGroupCount(); g++)
            for (int c = 0; c < ds.getChildrenCount(g); c++)
                ids.add(ds.getId(g, c));
        return ids;
    }

    private static String emptyText(Activity a) {
        EPListActivity list = (EPListActivity) a;
        // Returns null while the empty view is hidden. This lets a test tell a list with rows
        // apart from an empty list showing "".
        return list.mEmptyView.getVisibility() == View.VISIBLE ? list.mEmptyView.getText().toString() : null;
    }

    @Test
    public void agendaUrnsListTheirSessionsInOrder() throws Exception {
        Activity day = open("urn:norbera:all:agenda:day:");
        // The day list shows seven sessions in three groups. The id URN below keeps the order it
        // was given (1007 before 1001), not the day's order.
        assertEquals(Arrays.asList("1001", "1002", "1005", "1006", "1007", "1008", "1009"), rows(day));
        assertEquals(3, ((EPListActivity) day).mList.getGroupCount());
        assertEquals(null, emptyText(day));
        assertEquals(Arrays.asList("1007", "1001"), rows(open("urn:norbera:all:agenda:id:1007|1001")));
        assertEquals(Arrays.asList("1005", "1007", "1009"), rows(open("urn:norbera:all:agenda:afternoon:")));
        // Adding a date narrows the afternoon list from three sessions to the one on 11/03/2018.
        assertEquals(Arrays.asList("1005"), rows(open("urn:norbera:all:agenda:afternoon:11/03/2018")));
        assertEquals(Arrays.asList("1005", "1008"), rows(open("urn:norbera:all:agenda:location:Room 102")));
        assertEquals(rows(day), rows(open("urn:norbera:all:agenda:venue:9001")));
        // The parent filter lists 1003 and 1004, which the day list does not show.
        assertEquals(Arrays.asList("1003", "1004"), rows(open("urn:norbera:all:agenda:filter:parent=1002")));

        EPListActivity tracks = (EPListActivity) open("urn:norbera:all:agenda:track:");
        // Ordering by track gives a different order from the day list, and group 1 is titled
        // Symposium.
        assertEquals(Arrays.asList("1001", "1009", "1002", "1007", "1005", "1008", "1006"), rows(tracks));
        assertEquals("Symposium", tracks.mList.getGroupTitle(1));
    }

    @Test
    public void scheduleAndCreditListTheUsersSessions() throws Exception {
        Activity schedule = open("urn:norbera:all:schedule::");
        assertEquals(0, rows(schedule).size());
        // After resetData nothing is scheduled, so the schedule shows its own empty text. Unknown
        // ids get the generic "No items.".
        assertTrue(emptyText(schedule).startsWith("No sessions in your schedule"));
        assertEquals("No items.", emptyText(open("urn:norbera:all:agenda:id:9998|9999")));

        SessionDetailActivity.ScheduleSessionAdd("1007");
        SessionDetailActivity.ScheduleSessionAdd("1001");
        // Sessions were added as 1007 and then 1001, but both schedule URNs list 1001 first.
        assertEquals(Arrays.asList("1001", "1007"), rows(open("urn:norbera:all:schedule::")));
        assertEquals(Arrays.asList("1001", "1007"), rows(open("urn:norbera:all:agenda:schedule:")));

        SessionDetailActivity.CreditSessionAdd("1002");
        Activity credit = open("urn:norbera:all:agenda:credit:");
        assertEquals(Arrays.asList("1002"), rows(credit));
        Intent created = NorbeRaLaunchFactory.CreateIntent(home, "urn:norbera:all:agenda:credit:", null);
        assertEquals("urn:norbera:all:agenda:credit:", credit.getIntent().getStringExtra("url"));
        // Both the started screen and CreateIntent carry the URN unchanged in the "url" extra.
        assertEquals("urn:norbera:all:agenda:credit:", created.getStringExtra("url"));
    }

    @Test
    public void nowAndUpcomingFollowTheClock() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat(EPTime.FORMAT_MM_DD_YYYY, Locale.US);
        String today = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY);
        // Today is taken in the conference's time zone. Later is two days on, adding 2 × 86400000
        // = 172800000 ms.
        String later = f.format(new Date(f.parse(today).getTime() + 2 * 86400000L));
        assertEquals("No sessions are running now.", emptyText(open("urn:norbera:all:agenda:now:")));
        // Rows are inserted straight into the event's database file, named from the manifest
        // version, so the screens read them without any content update.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FilesUtil.getDir() + "course_" + App.getManifest().getManifestVersion() + ".jet",
                null, SQLiteDatabase.OPEN_READWRITE);
        // Session 1100 runs from 00:00 to 23:59 today, so it counts as now at almost any clock
        // time. Session 1101 is two days ahead, so it is only upcoming.
        db.execSQL("INSERT INTO agenda (id, title, date, start, stop, parent) VALUES ('1100','All Day',?,'00:00','23:59',''),"
                + "('1101','Later',?,'09:00','10:00','')", new Object[]{today, later});
        db.close();
        assertEquals(Arrays.asList("1100"), rows(open("urn:norbera:all:agenda:now:")));
        assertEquals(Arrays.asList("1101"), rows(open("urn:norbera:all:agenda:upcoming:")));
    }

    @Test
    public void tableListsShowTheirRowsAndATapOpensTheDetail() throws Exception {
        EPListActivity exhibitors = (EPListActivity) open("urn:norbera:all:exhibitors::");
        assertEquals(Arrays.asList("3001", "3002", "3003"), rows(exhibitors));
        // Group 0, child 1 is the second row, 3002, and its detail screen gets that id in the
        // "tid" extra.
        exhibitors.mAdapter.onChildClick(exhibitors.mListView, null, 0, 1, 0);
        Intent detail = shadowOf(exhibitors).getNextStartedActivity();
        assertEquals(ExhibitorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3002", detail.getStringExtra("tid"));

        assertEquals(Arrays.asList("3003"), rows(open("urn:norbera:all:exhibitors:filter:metaid1=Software")));
        assertEquals(Arrays.asList("3001", "3003"), rows(open("urn:norbera:all:exhibitors:id:3001|3003")));
        assertEquals(3, rows(open("urn:norbera:all:members::")).size());
        EPListActivity media = (EPListActivity) open("urn:norbera:all:media::");
        assertEquals(12, rows(media).size());
        // indexOf finds the row of media item 4003 wherever it falls among the twelve.
        media.mAdapter.onChildClick(media.mListView, null, 0, rows(media).indexOf("4003"), 0);
        assertEquals(IntHtmlViewActivity.class.getName(), shadowOf(media).getNextStartedActivity().getComponent().getClassName());

        EPListActivity speakers = (EPListActivity) open("urn:norbera:all:speakers::");
        // Speakers are not listed in id order: 2003 comes first.
        assertEquals(Arrays.asList("2003", "2001", "2002", "2004"), rows(speakers));
        speakers.mAdapter.onChildClick(speakers.mListView, null, 0, 0, 0);
        assertEquals(SpeakerDetailActivity.class.getName(), shadowOf(speakers).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likedJournalItemsAreListedInFavoritesAndOpen() throws Exception {
        // A liked mediaext item appears in favorites under the group "Articles", and a tap on it
        // opens IntHtmlViewActivity.
        UserProfileHelper.togglePrimaryField(home, "mediaext", "like", "6002");
        EPListActivity favorites = (EPListActivity) open("urn:norbera:all:favorites::");
        assertEquals(Arrays.asList("6002"), rows(favorites));
        assertEquals("Articles", favorites.mList.getGroupTitle(0));
        favorites.mAdapter.onChildClick(favorites.mListView, null, 0, 0, 0);
        assertEquals(IntHtmlViewActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favoritesHistoryAndContactsListWhatTheUserDid() throws Exception {
        assertEquals("No favorites yet. Press and hold an item to like it.", emptyText(open("urn:norbera:all:favorites::")));
        UserProfileHelper.togglePrimaryField(home, "exhibitors", "like", "3002");
        UserProfileHelper.togglePrimaryField(home, "speakers", "like", "2001");
        EPListActivity favorites = (EPListActivity) open("urn:norbera:all:favorites::");
        // 2001 is listed before 3002 although 3002 was liked first, so the order does not follow
        // the order of liking.
        assertEquals(Arrays.asList("2001", "3002"), rows(favorites));

        // viewing an exhibitor, then scanning a speaker's code and a badge
        EPListActivity exhibitors = (EPListActivity) open("urn:norbera:all:exhibitors::");
        // Opening exhibitor 3001's detail records it in the history.
        exhibitors.mAdapter.onChildClick(exhibitors.mListView, null, 0, 0, 0);
        build(shadowOf(exhibitors).getNextStartedActivity());
        // A camera with sensor orientation 90 is registered as "0" and the camera permission is
        // granted before QRActivity is created.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf((CameraManager) home.getSystemService(android.content.Context.CAMERA_SERVICE)).addCamera("0", camera);
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        QRActivity scanner = Robolectric.buildActivity(QRActivity.class, new Intent()).create().get();
        // One scan is a speaker URN, which goes to the history. The other is a MECARD, which
        // becomes a contact.
        scanner.onDecode(new Result("urn:norbera:all:speakers:id:2003", null, null, BarcodeFormat.QR_CODE));
        scanner.onDecode(new Result("MECARD:N:Novak,Eva;ORG:Northfield University;;", null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();

        EPListActivity history = (EPListActivity) open("urn:norbera:all:history::");
        // The viewed exhibitor 3001 and the scanned speaker 2003 both appear, with the scan under
        // the group "Scanned Speakers".
        assertEquals(Arrays.asList("3001", "2003"), rows(history));
        assertEquals("Scanned Speakers", history.mList.getGroupTitle(1));

        EPListActivity contacts = (EPListActivity) open("urn:norbera:all:contacts::");
        // The contact's id joins the two parts of the card's N field with a colon, and a tap
        // passes that id to ContactActivity.
        assertEquals(Arrays.asList("Novak:Eva"), rows(contacts));
        contacts.mAdapter.onChildClick(contacts.mListView, null, 0, 0, 0);
        Intent contact = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("Novak:Eva", contact.getStringExtra("id"));
    }

    @Test
    public void searchGroupsItsResultsByTableOrSaysNothingMatched() throws Exception {
        SearchListActivity search = (SearchListActivity) open("urn:norbera:all:search:term:imaging");
        // Two seconds of looper time let the delayed search finish before its rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Matches come from several tables and are grouped by table. The first group is titled
        // with the Speakers activity title.
        assertEquals(Arrays.asList("2004", "1005", "1008", "4009", "3001", "6002"), rows(search));
        assertEquals(App.data().defines().getActivityTitle("Speakers"), ((com.norbera.common.DataSources.SearchDataSource) search.mDataSource).getGroupTitle(0));
        assertEquals(null, emptyText(search));

        search = (SearchListActivity) build(NorbeRaLaunchFactory.createSearchListIntent(home, "zzqx"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, rows(search).size());
        // A term with no match shows EPLocal string 78. A blank term searched afterwards shows ""
        // instead.
        assertEquals(EPLocal.getString(78), emptyText(search));
        find(search, EditText.class, null).setText(" ");
        press(search, "search");
        assertEquals("", emptyText(search));
    }

    @Test
    public void searchFilterKeepsTheSearchToTheUsersLikedItems() throws Exception {
        UserProfileHelper.togglePrimaryField(home, "speakers", "like", "2004");
        SearchListActivity search = (SearchListActivity) open("urn:norbera:all:search:term:imaging");
        // Spinner position 1 limits the search to liked items, so only the liked speaker 2004
        // remains.
        find(search, Spinner.class, "filter").setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("2004"), rows(search));
    }

    /** Searches the list through its header's search action and the overlay, then resumes the list. */
    private static void searchIn(ActivityController<Activity> list, String term) throws Exception {
        // The header's search action starts an overlay. Its result is handed back with
        // receiveResult, and the pause and resume make the list apply it.
        press(list.get(), "search");
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        Activity overlay = build(intent);
        find(overlay, EditText.class, null).setText(term);
        press(overlay, "search");
        shadowOf(list.get()).receiveResult(intent, shadowOf(overlay).getResultCode(), shadowOf(overlay).getResultIntent());
        list.pause().resume();
    }

    @Test
    public void listSearchActionNarrowsTheRowsToThoseFound() throws Exception {
        // The search action is visible on the speakers, members and exhibitors lists as well as on
        // the agenda.
        for (String urn : new String[]{"urn:norbera:all:speakers::", "urn:norbera:all:members::", "urn:norbera:all:exhibitors::"})
            assertEquals(View.VISIBLE, find(open(urn), View.class, "search").getVisibility());
        ActivityController<Activity> agenda = screen("urn:norbera:all:agenda:day:");
        searchIn(agenda, "imaging");
        // Searching the day agenda for imaging leaves 1005 and 1008. A term with no match empties
        // it and shows EPLocal string 78.
        assertEquals(Arrays.asList("1005", "1008"), rows(agenda.get()));
        searchIn(agenda, "zzqx");
        assertEquals(0, rows(agenda.get()).size());
        assertEquals(EPLocal.getString(78), emptyText(agenda.get()));
    }

    @Test
    public void leavingTheListSearchWithoutATermShowsTheWholeListAgain() throws Exception {
        ActivityController<Activity> agenda = screen("urn:norbera:all:agenda:day:");
        List<String> all = rows(agenda.get());
        searchIn(agenda, "zzqx");
        // A blank term brings back the full list after a search that found nothing.
        searchIn(agenda, " ");
        assertEquals(all, rows(agenda.get()));
        searchIn(agenda, "zzqx");
        press(agenda.get(), "search");
        // Cancelling the overlay with no result also restores the full list.
        shadowOf(agenda.get()).receiveResult(shadowOf(agenda.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        agenda.pause().resume();
        assertEquals(all, rows(agenda.get()));
    }

    @Test
    public void freeTimeInTheScheduleOpensTheSessionsThen() throws Exception {
        SessionDetailActivity.ScheduleSessionAdd("1005");
        SessionDetailActivity.ScheduleSessionAdd("1001");
        EPListActivity schedule = (EPListActivity) open("urn:norbera:all:schedule::");
        // With 1001 and 1005 scheduled, the gap between them is listed as its own row, keyed by
        // the date and the range 10:00-13:00.
        assertEquals(Arrays.asList("1001", "1005", "11/03/2018 10:00-13:00"), rows(schedule));
        schedule.mAdapter.onChildClick(schedule.mListView, null, 1, 0, 0);
        Intent block = shadowOf(schedule).getNextStartedActivity();
        // The gap's bounds are passed as minutes since midnight: 10:00 is 600 and 13:00 is 780.
        // The screen they open lists 1002, the session in that gap.
        assertEquals("600", block.getStringExtra("tsi"));
        assertEquals("780", block.getStringExtra("tei"));
        assertEquals(Arrays.asList("1002"), rows(build(block)));
    }

    @Test
    public void scheduleListsTheSavedMeetingsAndEditsThem() throws Exception {
        for (String[] meeting : new String[][]{{"14:00", "15:00", "Lab visit"}, {"9:00", "9:30", "Coffee"}}) {
            // Two meetings with exhibitor 3001 are saved through the add_meeting form. Coffee is
            // saved second but starts earlier.
            Activity form = build(NorbeRaLaunchFactory.CreateIntent(home, "urn:norbera:all:add_meeting:exhibitor_id:3001", null));
            find(form, EditText.class, "start").setText(meeting[0]);
            find(form, EditText.class, "stop").setText(meeting[1]);
            find(form, EditText.class, "meetingtitle").setText(meeting[2]);
            press(form, "save");
        }
        ActivityController<Activity> screen = screen("urn:norbera:all:schedule::");
        EPListActivity schedule = (EPListActivity) screen.get();
        // Meeting rows are keyed by date and start time and sorted by time, so 9:00 comes before
        // 14:00. The row text shows the times, the title and the booth.
        assertEquals(Arrays.asList("11/03/2018 9:00", "11/03/2018 14:00"), rows(schedule));
        assertEquals("9:00 - 9:30  Coffee\nBooth 1", ((TextView) schedule.mAdapter.getChildView(0, 0, false, null, schedule.mListView)).getText().toString());
        // the day's header and its first meeting row are not recycled for each other
        assertNotEquals(schedule.mListView.getAdapter().getItemViewType(0), schedule.mListView.getAdapter().getItemViewType(1));

        // Group 0, child 1 is the 14:00 meeting, and tapping it opens the form in editing mode.
        schedule.mAdapter.onChildClick(schedule.mListView, null, 0, 1, 0);
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("editing", false));
        Activity form = build(intent);
        find(form, EditText.class, "start").setText("16:00");
        find(form, EditText.class, "stop").setText("17:00");
        press(form, "save");
        screen.pause().resume();
        // The edited meeting keeps its title and moves to its new key, 16:00, without leaving a
        // copy at 14:00.
        assertEquals(Arrays.asList("11/03/2018 9:00", "11/03/2018 16:00"), rows(schedule));
        assertEquals("16:00 - 17:00  Lab visit\nBooth 1", ((TextView) schedule.mAdapter.getChildView(0, 1, false, null, schedule.mListView)).getText().toString());
    }

    /** Presses the speaker screen's filter button and picks the value at that row of the selector. */
    private static void pickFilter(ActivityController<Activity> detail, int row) throws Exception {
        // The filter button opens a selector whose first three values are None, Faculty and
        // Industry. Picking one finishes the selector, and the detail screen is then resumed.
        press(detail.get(), "filter");
        Activity selector = build(shadowOf(detail.get()).getNextStartedActivity());
        ListView values = find(selector, ListView.class, null);
        assertEquals(Arrays.asList("None", "Faculty", "Industry"), Arrays.asList(values.getItemAtPosition(0), values.getItemAtPosition(1), values.getItemAtPosition(2)));
        values.performItemClick(null, row, 0);
        assertTrue(selector.isFinishing());
        detail.pause().resume();
    }

    @Test
    public void speakerFilterButtonKeepsTheListToThePickedValue() throws Exception {
        ActivityController<Activity> list = screen("urn:norbera:all:speakers::");
        EPListActivity speakers = (EPListActivity) list.get();
        speakers.mAdapter.onChildClick(speakers.mListView, null, 0, 0, 0);
        ActivityController<Activity> detail = controller(shadowOf(speakers).getNextStartedActivity());
        assertEquals("filter", find(detail.get(), TextView.class, "filter").getText().toString());

        // Row 2 picks Industry. The button's text changes to "filteron" and the resumed list keeps
        // only 2004.
        pickFilter(detail, 2);
        assertEquals("filteron", find(detail.get(), TextView.class, "filter").getText().toString());
        list.pause().resume();
        assertEquals(Arrays.asList("2004"), rows(speakers));

        // Row 0 picks None. The button's text returns to "filter" and all four speakers come back.
        pickFilter(detail, 0);
        assertEquals("filter", find(detail.get(), TextView.class, "filter").getText().toString());
        list.pause().resume();
        assertEquals(4, rows(speakers).size());
    }
}
