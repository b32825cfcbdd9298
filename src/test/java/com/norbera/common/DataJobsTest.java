/*
 * Robolectric tests of data jobs, run against a course database rebuilt from sample/course.sql
 * before each test and against the user profile database. They cover copying discoverable data
 * only when the course is newer, scheduling, crediting, likes and notes, and agenda search with
 * phrases, exclusions and selectors. A final test covers auto-complete and exact search, whose
 * results reach handler callbacks on the main looper. course applies one write to the course file,
 * count reads a number from the profile database, and search and arrive idle the main looper so
 * posted results are in place before they are checked.
 */
package com.norbera.common;

import android.database.sqlite.SQLiteDatabase;

import com.norbera.common.Utils.FilesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The data jobs over the sample course database (sample/course.sql) and userprofile.db. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    /**
     * Course file for the current manifest version, the same name the app code opens.
     */
    private String coursePath;

    @Before
    public void setUp() throws Exception {
        coursePath = FilesUtil.getDir() + "course_" + App.getManifest().getManifestVersion() + ".jet";
        // Deleting first makes each test start from the sample script, not from an earlier test's
        // edits.
        new File(coursePath).delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(coursePath, null);
        // The script is split on ";" followed by a newline, so each statement must end its line
        // with a semicolon. Blank pieces, such as the one after the last statement, are skipped.
        for (String st : new String(Files.readAllBytes(Paths.get("sample/course.sql")), "UTF-8").split(";\n"))
            if (st.trim().length() > 0)
                db.execSQL(st);
        db.close();
    }

    private static void course(String sql) {
        // The database is opened and closed for each statement, so the change is closed out before
        // app code reads the same file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FilesUtil.getDir() + "course_" + App.getManifest().getManifestVersion() + ".jet", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql);
        db.close();
    }

    private static int count(String sql) {
        return Integer.parseInt(UserProfile.db().GetValue(sql));
    }

    @Test
    public void discoverableDataIsCopiedOnlyWhenTheCourseIsNewer() {
        UserProfile up = App.data().getUserProfile();
        // Sets the current user to u9, adds a stale user "old", and adds two messages: one sent by
        // u9 and one sent by u7 to u9.
        up.Add("user", "id", "", "0", "store", "u9");
        UserProfile.db().Execute("INSERT INTO user (userid, name) VALUES ('old', 'Old User')");
        UserProfile.db().Execute("INSERT INTO messaging (userid, eptable, tid, ts, val) VALUES ('u9','user','u2','1','mine'), ('u7','user','u9','1','theirs')");

        App.getApp().UpdateDiscoverableData(RuntimeEnvironment.getApplication());
        // After the copy, the course user u2 exists and "old" is gone, so the user table is
        // replaced. u9's own message is kept and u7's is dropped. The total of 4 means three more
        // rows came from the course, and the course timestamp is stored.
        assertTrue(up.UserExists("u2"));
        assertFalse(up.UserExists("old"));
        assertEquals(1, count("SELECT COUNT(*) FROM messaging WHERE val='mine'"));
        assertEquals(0, count("SELECT COUNT(*) FROM messaging WHERE userid='u7'"));
        assertEquals(4, count("SELECT COUNT(*) FROM messaging"));
        assertEquals("1541030400", UserProfile.GetLastTsDisc());

        // an equal timestamp, then an unreadable one, change nothing
        UserProfile.db().Execute("INSERT INTO user (userid, name) VALUES ('marker', 'M')");
        App.getApp().UpdateDiscoverableData(RuntimeEnvironment.getApplication());
        course("UPDATE defines SET value='soon' WHERE name='DISCOVERABLE_DATA_LAST_UPDATED'");
        App.getApp().UpdateDiscoverableData(RuntimeEnvironment.getApplication());
        assertTrue(up.UserExists("marker"));
        assertEquals("1541030400", UserProfile.GetLastTsDisc());
    }

    @Test
    public void scheduleCreditLikeAndNote() {
        assertTrue(SessionDetailActivity.ScheduleSessionAdd("1002"));
        assertTrue(SessionDetailActivity.ScheduleSessionExists("1002"));
        assertTrue(SessionDetailActivity.ScheduleSessionRemove("1002"));
        assertFalse(SessionDetailActivity.ScheduleSessionExists("1002"));

        ArrayList<String> ids = new ArrayList<String>(Arrays.asList("1003", "1004"));
        // The list forms take a Context and handle several ids in one call.
        assertTrue(SessionDetailActivity.ScheduleSessionAdd(RuntimeEnvironment.getApplication(), ids));
        assertTrue(SessionDetailActivity.ScheduleSessionExists("1003") && SessionDetailActivity.ScheduleSessionExists("1004"));
        SessionDetailActivity.ScheduleSessionRemove(RuntimeEnvironment.getApplication(), ids);
        assertFalse(SessionDetailActivity.ScheduleSessionExists("1003") || SessionDetailActivity.ScheduleSessionExists("1004"));

        assertTrue(SessionDetailActivity.CreditSessionAdd("1002"));
        assertTrue(SessionDetailActivity.CreditSessionExists("1002"));
        // Crediting a session does not schedule it. A second credit removal returns false because
        // nothing is left to remove.
        assertFalse(SessionDetailActivity.ScheduleSessionExists("1002"));
        assertTrue(SessionDetailActivity.CreditSessionRemove("1002"));
        assertFalse(SessionDetailActivity.CreditSessionRemove("1002"));

        // Each call flips the like on exhibitor 3001, so two calls return it to absent.
        UserProfileHelper.togglePrimaryField(null, "exhibitors", "like", "3001");
        assertTrue(UserProfileHelper.itemExists("exhibitors", "like", "3001"));
        UserProfileHelper.togglePrimaryField(null, "exhibitors", "like", "3001");
        assertFalse(UserProfileHelper.itemExists("exhibitors", "like", "3001"));

        // With no note stored, noteGet returns an empty string. A note added to the profile under
        // agenda/note/1002 is then read back.
        assertEquals("", UserProfileHelper.noteGet("agenda", "1002"));
        App.data().getUserProfile().Add("agenda", "note", "1002", "0", "store", "Bring slides");
        assertEquals("Bring slides", UserProfileHelper.noteGet("agenda", "1002"));
    }

    private static ArrayList<String> search(String term) {
        // The manager has no handlers here. Idling the main looper lets posted results land before
        // GetIdList reads them.
        SearchManager sm = new SearchManager(new ArrayList<SearchManager.SearchManagerHandler>());
        sm.SetTableName("agenda");
        sm.Search(term, null);
        ShadowLooper.idleMainLooper();
        return sm.GetIdList();
    }

    @Test
    public void searchFindsRowsAndExclusionRemovesThem() {
        assertEquals(Arrays.asList("1007"), search("drug"));
        // A quoted phrase matches as a whole, "-drug" drops rows matching drug while other terms
        // still match, and a term with no match gives an empty list.
        assertEquals(Arrays.asList("1007"), search("\"new drug\""));
        ArrayList<String> ids = search("symposium");
        assertTrue(ids.containsAll(Arrays.asList("1002", "1003", "1007")));
        ids = search("symposium -drug");
        assertTrue(ids.contains("1002"));
        assertFalse(ids.contains("1007"));
        assertTrue(search("nothingmatches").isEmpty());
        // A selector set on the agenda table before a search must still hold its value afterwards.
        // It is cleared so later searches are unaffected.
        App.data().getTable("agenda").AddSelector("parent", "true");
        search("imaging");
        assertEquals("true", App.data().getTable("agenda").GetSelectorValue("parent"));
        App.data().getTable("agenda").clearSelector("parent");
    }

    /** Waits for the data index worker's results to reach the main looper. */
    private static void arrive(ArrayList<String> got, int size) throws Exception {
        // Waits up to 100 rounds of 50 ms, about five seconds, stopping once got holds size
        // entries. It does not fail on timeout; the assertion that follows reports the shortfall.
        for (int n = 0; n < 100 && got.size() < size; n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void autoCompleteFallsBackToTheAgendaAndExactSearchReportsItsOwnText() throws Exception {
        final ArrayList<String> got = new ArrayList<String>();
        SearchManager sm = new SearchManager(new ArrayList<SearchManager.SearchManagerHandler>(Arrays.asList(new SearchManager.SearchManagerHandler() {
            public void SearchComplete() {
            }

            public void AutoCompleteResults(ArrayList<String> results, String text) {
                // Auto-complete records the result list and the text, while exact search records
                // only the text. The list order in got shows which callbacks fired and in what
                // order.
                got.add(results + " " + text);
            }

            public void ExactSearchResults(String results, String text) {
                got.add(text);
            }
        })));
        // No table name is set yet, and the expected "[sleep] sl" shows suggestions still come
        // back, from the agenda.
        assertTrue(sm.GetAutoComplete("sl"));
        arrive(got, 1);
        sm.SetTableName("agenda");
        // Exact search must pass its own query text, "imaging", back to the handler.
        sm.RunExactSearch("imaging", null);
        arrive(got, 2);
        assertEquals(Arrays.asList("[sleep] sl", "imaging"), got);
    }
}
