/*
 * Checks that NorbeRaLaunchFactory maps each URN type to the same screen whether the intent is
 * launched or only created, and that special launches carry the right action and extras. home()
 * forces a full restart before each test. It clears SplashActivity's private static started flag
 * by reflection, resets the app data and runs Startup again, then builds the main screen that the
 * launches start from. Each launch is read back with the shadow's getNextStartedActivity, which
 * also takes it off the queue, so consecutive launches in a loop do not mix.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Activity.SplashActivity;
import com.norbera.common.Utils.FilesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NorbeRaLaunchFactoryTest {

    private MainTabsActivity home() throws Exception {
        Field started = SplashActivity.class.getDeclaredField("bStarted");
        started.setAccessible(true);
        // setBoolean accepts a null target because bStarted is static; false lets Startup run
        // again.
        started.setBoolean(null, false);
        App.resetData();
        SplashActivity.Startup(App.getAppContext());
        return Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
    }

    @Test
    public void createIntentAndLaunchUrnGiveTheSameScreenPerUrnType() throws Exception {
        MainTabsActivity act = home();
        // Each row pairs a URN with the class name of the activity it must open.
        String[][] table = {
                {"urn:norbera:all:webview:link:about.html", "com.norbera.common.EPWebActivity"},
                {"urn:norbera:all:event:parent:", SplashActivity.class.getName()},
                {"urn:norbera:all:agenda:id:1002", "com.norbera.common.SessionDetailActivity"},
                {"urn:norbera:all:agenda:day:", "com.norbera.common.Activity.SessionTabListActivity"},
                {"urn:norbera:all:speakers:id:2001", "com.norbera.common.SpeakerDetailActivity"},
                {"urn:norbera:all:exhibitors:id:3001", "com.norbera.common.ExhibitorDetailActivity"},
                {"urn:norbera:all:media::", "com.norbera.common.Activity.MediaListActivity"},
                {"urn:norbera:all:schedule::", "com.norbera.common.DayScheduleActivity"},
                {"urn:norbera:all:maps::", "com.norbera.common.MapEPWebActivity"},
                {"urn:norbera:all:search::", "com.norbera.common.Activity.SearchListActivity"},
                {"urn:norbera:all:event::", "com.norbera.common.EventSelectionActivity"},
        };
        for (String[] row : table) {
            assertTrue(row[0], NorbeRaLaunchFactory.LaunchURN(act, row[0]));
            Intent launched = shadowOf(act).getNextStartedActivity();
            // The URN is the assertion message, so a failure names its row.
            assertEquals(row[0], row[1], launched.getComponent().getClassName());
            Intent created = NorbeRaLaunchFactory.CreateIntent(act, row[0], null);
            assertEquals(row[0], row[1], created.getComponent().getClassName());
        }
        // Only the parent-event intent is checked for the softRestart flag, which must be true.
        assertTrue(NorbeRaLaunchFactory.CreateIntent(act, "urn:norbera:all:event:parent:", null).getBooleanExtra("softRestart", false));
    }

    @Test
    public void externalLaunchStartsTheNamedAction() throws Exception {
        MainTabsActivity act = home();
        assertTrue(NorbeRaLaunchFactory.LaunchURN(act, "urn:norbera:all:external:launch:com.example.OPEN"));
        Intent launched = shadowOf(act).getNextStartedActivity();
        // The text after "launch:" becomes the intent action, and the launcher category is added.
        assertEquals("com.example.OPEN", launched.getAction());
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void journalPageOpenedWithoutAnIdListStartsItsScreen() throws Exception {
        MainTabsActivity act = home();
        // The course database of the installed manifest version, e.g. course_1.jet for version 1.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FilesUtil.getDir() + "course_" + App.getManifest().getManifestVersion() + ".jet",
                null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE mediaext SET icon = ? WHERE id = ?", new Object[]{"1_1", "4012"});
        db.close();
        // With icon "1_1" set on item 4012 and a null bundle, the launch must still reach
        // IntHtmlViewActivity.
        assertTrue(NorbeRaLaunchFactory.LaunchDetailActivity(act, "mediaext", "4012", null));
        assertEquals(IntHtmlViewActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mediaListGetsTheDefaultTitleOnlyWhenNoneIsGiven() throws Exception {
        MainTabsActivity act = home();
        NorbeRaLaunchFactory.LaunchMediaListActivity(act, "urn:norbera:all:media::", new Bundle());
        // An empty bundle gets a default title filled in.
        assertNotNull(shadowOf(act).getNextStartedActivity().getStringExtra("title"));

        Bundle extras = new Bundle();
        extras.putString("title", "Posters");
        NorbeRaLaunchFactory.LaunchMediaListActivity(act, "urn:norbera:all:media::", extras);
        // A title already in the bundle is kept as given.
        assertEquals("Posters", shadowOf(act).getNextStartedActivity().getStringExtra("title"));
    }
}
