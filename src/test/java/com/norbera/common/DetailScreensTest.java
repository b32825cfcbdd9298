/*
 * Drives the session, speaker, member and exhibitor detail activities from launch URNs or explicit
 * intents. It checks the text their adapters render, and the intents or profile changes that their
 * tagged buttons cause. The open helper creates an activity only after asserting that the launch
 * factory routes the URN to the expected class. The texts helpers flatten adapter rows into
 * newline-separated text, so assertions can use contains. Profile state such as the schedule,
 * credits, likes and notes is read back through static helpers on the activity classes and
 * UserProfileHelper. The last two tests export the schedule as iCalendar text, read it back, and
 * run the bundled iCal unit test.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.Activity.SessionNearMeListActivity;
import com.norbera.common.Activity.SessionTabListActivity;
import com.norbera.common.Adapter.SessionDetailAdapter;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.unittest.UnitTestHandler;
import com.norbera.unittest.iCalUnitTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Session, speaker, member and exhibitor detail screens, notes and the schedule's ICS, on the sample event. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Runs before every test, so each test starts from whatever state QRScanTest.startApp
     * establishes, not from the outcome of another test's clicks.
     */
    @Before
    public void start() throws Exception {
        QRScanTest.startApp();
    }

    /**
     * Builds the launch intent for the URN and asserts it targets cls, using the URN as the
     * failure message so a misrouted URN names itself. It then lets Robolectric's setup create,
     * start and resume the activity with that intent.
     */
    private static <T extends Activity> T open(Class<T> cls, String urn) {
        Intent intent = NorbeRaLaunchFactory.CreateIntent(RuntimeEnvironment.getApplication(), urn, null);
        assertEquals(urn, cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Depth-first walk that appends each TextView's text followed by a newline. Buttons and
     * EditTexts are TextView subclasses, so their labels are collected too, and a TextView is
     * never a ViewGroup, so only one branch applies per view.
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView)
            out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Renders every child row of every group with a null convertView, so each row is built fresh,
     * and joins their texts. Group header views are not included here.
     */
    private static String texts(SessionDetailAdapter a, ViewGroup parent) {
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                texts(a.getChildView(g, c, false, null, parent), out);
        return out.toString();
    }

    /**
     * Same flattening for a flat adapter: every position from 0 to getCount()-1 is rendered fresh
     * and walked.
     */
    private static String texts(BaseAdapter a, ViewGroup parent) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++)
            texts(a.getView(i, null, parent), out);
        return out.toString();
    }

    /**
     * Finds the first group whose data-source table name is session_detail_handout and renders its
     * child 0, which carries the tagged action buttons. A new view is built on each call, and a
     * session with no such group fails with an AssertionError.
     */
    private static View handout(SessionDetailAdapter a, ViewGroup parent) {
        SessionDetailDataSource ds = (SessionDetailDataSource) a.getDataSource();
        for (int g = 0; g < ds.getGroupCount(); g++)
            if (ds.getTableName(g).equals("session_detail_handout"))
                return a.getChildView(g, 0, false, null, parent);
        throw new AssertionError("no handout row");
    }

    @Test
    public void sessionByUrnShowsItsRowsAndHandoutsChangeTheProfile() {
        SessionDetailActivity act = open(SessionDetailActivity.class, "urn:norbera:all:agenda:id:1002");
        SessionDetailAdapter a = act.getExpListAdapter();
        ExpandableListView lv = new ExpandableListView(act);
        // The expandable list exists only as a parent for inflating rows; it is never attached to
        // the activity.
        String shown = texts(a, lv);
        for (String s : new String[]{"Neural Plasticity Symposium", "Room 101", "12:00", "S1", "Mechanisms of synaptic and structural plasticity.",
                "Ben Okafor", "Chen Li", "Synaptic Scaling in Cortex", "Dendritic Spines and Memory", "Symposium", "Slides will be online."})
            assertTrue(s + " in " + shown, shown.contains(s));
        // Group headers are only checked to render, not for their text.
        assertNotNull(a.getGroupView(0, true, null, lv));

        // The two clicks on schedule toggle: the first adds session 1002 to the schedule, the
        // second removes it again.
        handout(a, lv).findViewWithTag("schedule").performClick();
        assertTrue(SessionDetailActivity.ScheduleSessionExists("1002"));
        handout(a, lv).findViewWithTag("schedule").performClick();
        assertFalse(SessionDetailActivity.ScheduleSessionExists("1002"));
        // Credit and like are each clicked once, so only the adding direction is checked for them.
        handout(a, lv).findViewWithTag("credit").performClick();
        assertTrue(SessionDetailActivity.CreditSessionExists("1002"));
        handout(a, lv).findViewWithTag("like").performClick();
        assertTrue(UserProfileHelper.itemExists("agenda", "like", "1002"));

        // The notes button does not touch the profile; it starts NotesViewActivity with the table
        // and uid extras naming this session.
        handout(a, lv).findViewWithTag("notes").performClick();
        Intent notes = shadowOf(act).getNextStartedActivity();
        assertEquals(NotesViewActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("agenda", notes.getStringExtra("table"));
        assertEquals("1002", notes.getStringExtra("uid"));

        // the description template of the session is filled with its row
        assertTrue(shadowOf(a.descriptionView.getWebView()).getLastLoadDataWithBaseURL().data.contains("Mechanisms of synaptic"));
    }

    @Test
    public void nearMeListsTheOverlappingSessionsInTheRoomsNearby() {
        // Session 1006 is opened, and its nearme button's started intent is then built into the
        // near-me list activity.
        SessionDetailActivity act = open(SessionDetailActivity.class, "urn:norbera:all:agenda:id:1006");
        handout(act.getExpListAdapter(), new ExpandableListView(act)).findViewWithTag("nearme").performClick();
        SessionNearMeListActivity near = Robolectric.buildActivity(SessionNearMeListActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        StringBuilder shown = new StringBuilder();
        texts(near.getWindow().getDecorView(), shown);
        // The trailing newline makes the match cover a whole TextView text, not the prefix of a
        // longer title. The symposium title must be absent from this list.
        assertTrue(shown.toString(), shown.toString().contains("Neurodegeneration: New Drug Targets\n"));
        assertFalse(shown.toString().contains("Neural Plasticity Symposium"));
    }

    @Test
    public void aSubSessionShowsItsParentAndOpensSpeakers() {
        SessionDetailActivity act = open(SessionDetailActivity.class, "urn:norbera:all:agenda:id:1004");
        SessionDetailAdapter a = act.getExpListAdapter();
        String shown = texts(a, new ExpandableListView(act));
        // Session 1004's detail must include the symposium's title among its rows.
        assertTrue(shown, shown.contains("Neural Plasticity Symposium"));
        SessionDetailDataSource ds = (SessionDetailDataSource) a.getDataSource();
        // Scans group indexes until the data source reports the speakers table. This assumes the
        // session has such a group.
        int speakers = 0;
        while (!ds.getTableName(speakers).equals("speakers"))
            speakers++;
        // Clicking child 0 of the speakers group must be reported as handled by returning true,
        // and it must start SpeakerDetailActivity.
        assertTrue(a.onChildClick(null, null, speakers, 0, 0));
        assertEquals(SpeakerDetailActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressInASessionListTogglesTheSchedule() {
        SessionTabListActivity day = open(SessionTabListActivity.class, "urn:norbera:all:agenda:day:");
        // The first ExpandableListView found in the decor view is taken as the session list.
        ExpandableListView lv = (ExpandableListView) find(day.getWindow().getDecorView(), ExpandableListView.class);
        // flat position 1: the first session (1001) under the first day's header
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        // The listener is called directly with a null view. After the first call session 1001 is
        // scheduled, and after the second call with the same position it is not.
        assertTrue(SessionDetailActivity.ScheduleSessionExists("1001"));
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        assertFalse(SessionDetailActivity.ScheduleSessionExists("1001"));
    }

    @Test
    public void notesAreReadAndWritten() {
        // Notes are opened with an explicit intent; all four extras are strings, including idx.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesViewActivity.class)
                .putExtra("table", "agenda").putExtra("type", "note").putExtra("uid", "1001").putExtra("idx", "0");
        // The controller is kept so the activity can be paused; the profile is only read after
        // pause(), which is where the edit is expected to be stored.
        ActivityController<NotesViewActivity> c = Robolectric.buildActivity(NotesViewActivity.class, intent).setup();
        StringBuilder shown = new StringBuilder();
        texts(c.get().getWindow().getDecorView(), shown);
        // The notes screen shows the title of the agenda item the note belongs to.
        assertTrue(shown.toString().contains("Opening Keynote: Circuits of Memory"));
        EditText edit = find(c.get().getWindow().getDecorView());
        edit.setText("Bring questions");
        c.pause();
        assertEquals("Bring questions", UserProfileHelper.noteGet("agenda", "1001"));

        // A second activity built on the same intent must load the saved note into its EditText.
        c = Robolectric.buildActivity(NotesViewActivity.class, intent).setup();
        edit = find(c.get().getWindow().getDecorView());
        assertEquals("Bring questions", edit.getText().toString());
        // A note of only a space is stored as an empty string once the activity is paused.
        edit.setText(" ");
        c.pause();
        assertEquals("", UserProfileHelper.noteGet("agenda", "1001"));
    }

    /**
     * Returns the first EditText in depth-first order, or null. Callers dereference the result, so
     * a screen without one fails with a NullPointerException.
     */
    private static EditText find(View v) {
        if (v instanceof EditText)
            return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    @Test
    public void speakerShowsThePersonSessionsAndMediaAndLikes() {
        SpeakerDetailActivity act = open(SpeakerDetailActivity.class, "urn:norbera:all:speakers:id:2001");
        BaseAdapter a = act.GetListViewAdapter();
        // Nine rows are expected, written as three groups of three.
        assertEquals(3 + 3 + 3, a.getCount());
        String shown = texts(a, act.definesListView.GetLv());
        for (String s : new String[]{"Ada Morgan", "Studies memory circuits", "Opening Keynote: Circuits of Memory",
                "Neurodegeneration: New Drug Targets", "Program Guide", "Abstracts"})
            assertTrue(s + " in " + shown, shown.contains(s));
        // the default description page loads its style sheet and jQuery from the assets
        EPWebView2 web = (EPWebView2) a.getView(2, null, act.definesListView.GetLv()).findViewWithTag("WebView");
        // The page is the data of the last loadDataWithBaseURL call recorded by the WebView's
        // shadow, not a rendered page.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<link rel=\"stylesheet\" href=\"file:///android_asset/html/custom_styles.css\" />")
                && page.contains("<script src=\"file:///android_asset/jquery/jquery-1.11.1.min.js\">") && page.contains("Studies memory circuits"));
        // The asset files the page links must also be readable through
        // EPUtility.GetStringFromAssets.
        for (String asset : new String[]{"html/custom_styles.css", "jquery/jquery-1.11.1.min.js"})
            assertNotNull(EPUtility.GetStringFromAssets(asset));
        // Row 0 is the action bar with the tagged like, notes, email and url buttons.
        View bar = a.getView(0, null, act.definesListView.GetLv());
        bar.findViewWithTag("like").performClick();
        assertTrue(UserProfileHelper.itemExists("speakers", "like", "2001"));
        bar.findViewWithTag("notes").performClick();
        Intent notes = shadowOf(act).getNextStartedActivity();
        // The class name, table and uid are joined into one string, so a single assertion checks
        // all three.
        assertEquals(NotesViewActivity.class.getName() + " speakers 2001", notes.getComponent().getClassName() + " "
                + notes.getStringExtra("table") + " " + notes.getStringExtra("uid"));
        bar.findViewWithTag("email").performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, and the address is read from
        // the first entry of that inner intent's EXTRA_EMAIL.
        Intent mail = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ada.morgan@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        bar.findViewWithTag("url").performClick();
        // The url button starts an intent whose data string is the speaker's web address.
        assertEquals("https://www.example.org/morgan", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void memberDetailReusesTheSpeakerScreen() {
        // The member is opened through CreateDetailIntent with table members and id 5001, building
        // AttendeeDetailActivity directly.
        Intent intent = NorbeRaLaunchFactory.CreateDetailIntent(RuntimeEnvironment.getApplication(), "members", "5001", null);
        AttendeeDetailActivity act = Robolectric.buildActivity(AttendeeDetailActivity.class, intent).setup().get();
        String shown = texts(act.GetListViewAdapter(), act.definesListView.GetLv());
        assertTrue(shown, shown.contains("Eva Novak"));
        // The member screen has three rows, against nine for a speaker.
        assertEquals(3, act.GetListViewAdapter().getCount());
        // The launch factory routes the member URN to SpeakerDetailActivity, not to
        // AttendeeDetailActivity.
        assertEquals(SpeakerDetailActivity.class.getName(),
                NorbeRaLaunchFactory.CreateIntent(act, "urn:norbera:all:members:id:5001", null).getComponent().getClassName());
    }

    @Test
    public void unknownSpeakerSaysSoAndCloses() {
        // No speaker with id 9999 is expected in the sample data; the bundle passed is empty.
        Intent intent = NorbeRaLaunchFactory.CreateSpeakerIntent(RuntimeEnvironment.getApplication(), "speakers", "9999", new Bundle());
        SpeakerDetailActivity act = Robolectric.buildActivity(SpeakerDetailActivity.class, intent).setup().get();
        // Setup completes, yet by then the activity has called finish and shown the Invalid
        // Speaker toast.
        assertTrue(act.isFinishing());
        assertEquals("Invalid Speaker", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exhibitorShowsItsLocationMediaAndSessions() {
        ExhibitorDetailActivity act = open(ExhibitorDetailActivity.class, "urn:norbera:all:exhibitors:id:3001");
        // The exhibitor list is the first ListView in the decor view, and its adapter is cast to
        // BaseAdapter.
        ListView lv = (ListView) find(act.getWindow().getDecorView(), ListView.class);
        BaseAdapter a = (BaseAdapter) lv.getAdapter();
        String shown = texts(a, lv);
        for (String s : new String[]{"Brightlab Imaging", "Booth 1", "Microscopes and imaging software.", "Venue Guide", "Imaging Techniques Workshop"})
            assertTrue(s + " in " + shown, shown.contains(s));
        View bar = a.getView(0, null, lv);
        bar.findViewWithTag("notes").performClick();
        Intent notes = shadowOf(act).getNextStartedActivity();
        assertEquals("exhibitors", notes.getStringExtra("table"));
        assertEquals("3001", notes.getStringExtra("uid"));
        bar.findViewWithTag("map").performClick();
        // The map button's intent carries a mapview URN in its url extra, built from the booth
        // text with its space kept.
        assertEquals("urn:norbera:all:mapview:exh_location:Booth 1", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
        bar.findViewWithTag("like").performClick();
        assertTrue(UserProfileHelper.itemExists("exhibitors", "like", "3001"));
    }

    @Test
    public void exhibitorOpenedByNameAloneKeepsItsIdForSessionsAndNotes() {
        // No id or URN is passed, only define, activityName and exhibitorName, so the activity has
        // to locate the exhibitor by its name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExhibitorDetailActivity.class)
                .putExtra("define", true).putExtra("activityName", "Exhibitor").putExtra("exhibitorName", "Brightlab Imaging");
        ExhibitorDetailActivity act = Robolectric.buildActivity(ExhibitorDetailActivity.class, intent).setup().get();
        ListView lv = (ListView) find(act.getWindow().getDecorView(), ListView.class);
        BaseAdapter a = (BaseAdapter) lv.getAdapter();
        assertTrue(texts(a, lv).contains("Imaging Techniques Workshop"));
        a.getView(0, null, lv).findViewWithTag("notes").performClick();
        // The notes intent still carries uid 3001, the id behind that exhibitor name.
        assertEquals("3001", shadowOf(act).getNextStartedActivity().getStringExtra("uid"));
    }

    /**
     * Generic depth-first search that returns the first view that is an instance of cls, or null.
     */
    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null)
                    return f;
            }
        return null;
    }

    @Test
    public void scheduleExportedAsIcsAndReadBackGivesTheSameSessions() {
        UserProfile up = App.data().getUserProfile();
        AgendaTable at = (AgendaTable) App.data().getTable("agenda");
        // Schedules 1002 and 1005, exports the schedule, removes both, imports the export, and
        // expects both the schedule and a fresh export to match.
        SessionDetailActivity.ScheduleSessionAdd("1002");
        SessionDetailActivity.ScheduleSessionAdd("1005");
        iCal ics = new iCal();
        String out = ics.CreateICS_FromSchedule(up, at, "", "SampleOrg", "SFN18", false);
        // Each UID begins with the org, the event code and the session id joined by underscores;
        // what follows the last underscore is not checked. The text must end with END:VCALENDAR
        // and a single newline.
        assertTrue(out, out.contains("UID:SampleOrg_SFN18_1002_") && out.contains("SUMMARY:Neural Plasticity Symposium")
                && out.contains("LOCATION:Room 102") && out.endsWith("END:VCALENDAR\n"));

        SessionDetailActivity.ScheduleSessionRemove("1002");
        SessionDetailActivity.ScheduleSessionRemove("1005");
        Map<String, String> ids = new HashMap<String, String>();
        ids.put("1002", "1002");
        ids.put("1005", "1005");
        // ReadICS returns 2 for the two sessions and removes each matched id from the map, leaving
        // it empty. Both sessions are back in the schedule.
        assertEquals(2, ics.ReadICS(out, up, at, ids));
        assertTrue(ids.isEmpty());
        assertTrue(SessionDetailActivity.ScheduleSessionExists("1002") && SessionDetailActivity.ScheduleSessionExists("1005"));
        // A new export equals the first one character for character, so nothing checked here is
        // lost in the round trip.
        assertEquals(out, ics.CreateICS_FromSchedule(up, at, "", "SampleOrg", "SFN18", false));
    }

    @Test
    public void theBuiltInIcsUnitTestPasses() {
        // Collects the flag of each UnitTestFinished callback; UnitTestUpdate progress calls are
        // ignored.
        final ArrayList<Boolean> results = new ArrayList<Boolean>();
        new iCalUnitTest(new UnitTestHandler() {
            public void UnitTestUpdate() {
            }

            public void UnitTestFinished(boolean success) {
                results.add(success);
            }
        }).Run();
        // Comparing the list's string form requires exactly two finished callbacks, both true, and
        // both must arrive before Run returns.
        assertEquals("[true, true]", results.toString());
    }
}
