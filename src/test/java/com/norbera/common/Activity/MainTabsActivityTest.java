/*
 * Robolectric tests that drive the launcher activity NorbeRaMain, asserting that it finishes and
 * hands off to SplashActivity, which then starts MainTabsActivity and its tab buttons. The second
 * test checks that a urn sent in a "url" or "urn" extra, or as a VIEW uri under the norberasfn18
 * scheme, starts EPWebActivity. Malformed links start nothing, and the main screen stays open with
 * its tabs. freshStart resets static state before each test. tabs and collectButtons gather every
 * Button in the content view in child order, and the first test matches that order against the
 * layout rows.
 */
package com.norbera.common.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norbera.common.App;
import com.norbera.common.Data.LayoutData;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.sfn18.NorbeRaMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainTabsActivityTest {

    /** A fresh install: nothing started, no event data held from an earlier test. */
    @Before
    public void freshStart() throws Exception {
        // Static fields are not reset between test methods, so the splash flag is cleared by
        // reflection and App's data is dropped; each test then starts as a fresh install.
        Field started = SplashActivity.class.getDeclaredField("bStarted");
        started.setAccessible(true);
        started.setBoolean(null, false);
        App.resetData();
    }

    /**
     * Pre-order, depth-first walk in child index order, so the list follows the on-screen order of
     * the layout, which the label check relies on.
     */
    static void collectButtons(View v, ArrayList<Button> out) {
        if (v instanceof Button) out.add((Button) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectButtons(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static ArrayList<Button> tabs(Activity a) {
        ArrayList<Button> out = new ArrayList<Button>();
        // Starting at android.R.id.content limits the search to the activity's own layout, leaving
        // out the window decor.
        collectButtons(a.findViewById(android.R.id.content), out);
        return out;
    }

    @Test
    public void launcherOnAFreshInstallGoesThroughTheSplashToTheSampleTabs() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        NorbeRaMain main = Robolectric.buildActivity(NorbeRaMain.class, launcher).setup().get();
        // On a launcher start, NorbeRaMain finishes itself and its only next activity is the
        // splash.
        assertTrue(main.isFinishing());
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        Intent next = null;
        // The splash hands off asynchronously, so this polls every 50 ms for up to 60 seconds,
        // idling the main looper each time so posted work runs, until an activity start is
        // recorded.
        for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(s).getNextStartedActivity();
        }
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(s.isFinishing());

        MainTabsActivity tabsScreen = Robolectric.buildActivity(MainTabsActivity.class, next).setup().get();
        ArrayList<Button> buttons = tabs(tabsScreen);
        assertFalse(buttons.isEmpty());
        // Button i must carry the "label" of layout row i, and row number buttons.size() must be
        // null, so buttons and layout rows pair one-for-one with no row left without a tab.
        for (int i = 0; i < buttons.size(); i++) {
            LayoutData row = App.data().GetDefinesLayout().GetItem(i);
            assertEquals(row.Get("label"), buttons.get(i).getText().toString());
        }
        assertNull(App.data().GetDefinesLayout().GetItem(buttons.size()));

        buttons.get(0).performClick();
        Intent opened = shadowOf(tabsScreen).getNextStartedActivity();
        // Only the component is compared: the first tab must open the same activity that the
        // launch factory builds for row 0, whatever extras it carries.
        assertEquals(NorbeRaLaunchFactory.CreateLayoutIntent(tabsScreen, 0).getComponent(), opened.getComponent());
    }

    @Test
    public void deepLinksLaunchTheirUrnAndBadOnesStillShowTheTabs() {
        NorbeRaMain main = null;
        // The same urn is sent under each extra name. The extra name is the assertion message, so
        // a failure shows which one broke, and the tabs must still be built.
        for (String extra : new String[] {"url", "urn"}) {
            main = Robolectric.buildActivity(NorbeRaMain.class,
                    new Intent().putExtra(extra, "urn:norbera:all:webview:link:about.html")).setup().get();
            assertEquals(extra, "com.norbera.common.EPWebActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertFalse(tabs(main).isEmpty());
        }

        // A VIEW uri is the scheme followed by the urn itself.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("norberasfn18://urn:norbera:all:webview:link:about.html"));
        main = Robolectric.buildActivity(NorbeRaMain.class, link).setup().get();
        assertEquals("com.norbera.common.EPWebActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Three rejected inputs: a url extra that is not a urn, a valid urn under another scheme,
        // and the right scheme with no urn. For each, nothing is started and the main screen stays
        // open with its tabs.
        for (Intent bad : new Intent[] {new Intent().putExtra("url", "not a urn"),
                new Intent(Intent.ACTION_VIEW, Uri.parse("otherscheme://urn:norbera:all:webview:link:about.html")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("norberasfn18://nourn"))}) {
            main = Robolectric.buildActivity(NorbeRaMain.class, bad).setup().get();
            assertNull(shadowOf(main).getNextStartedActivity());
            assertFalse(main.isFinishing());
            assertFalse(tabs(main).isEmpty());
        }
    }
}
