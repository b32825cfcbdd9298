/*
 * Tests how URNs are split into their fields. EPUtility.ParseURN is called directly;
 * NorbeRaLaunchFactory is checked through the intents it builds and the activities it starts from
 * a freshly set up MainTabsActivity.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Utils.EPUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** URN parsing as NorbeRaLaunchFactory and EventSelectionActivity use it. */
@RunWith(RobolectricTestRunner.class)
public class UrnParsingTest {

    /**
     * Starts the app, then builds the main tabs activity that each test launches from.
     */
    private MainTabsActivity home() throws Exception {
        QRScanTest.startApp();
        return Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
    }

    /**
     * Asserts the launch was accepted before it reads the started intent. The screen is only
     * created, not fully set up, which is enough to read its list state.
     */
    private EventSelectionActivity eventSelection(MainTabsActivity act, String urn) {
        assertTrue(urn, NorbeRaLaunchFactory.LaunchURN(act, urn));
        Intent i = shadowOf(act).getNextStartedActivity();
        return Robolectric.buildActivity(EventSelectionActivity.class, i).create().get();
    }

    @Test
    public void idsSplitOnBarAndAnEmptyIdIsStillOneEntry() {
        ArrayList<String> ids = new ArrayList<String>();
        // The id field is split on "|" into ids, in order.
        assertTrue(EPUtility.ParseURN("urn:norbera:all:event:nosearch:SFN18|OTHER18", "event", "nosearch", ids));
        assertEquals(Arrays.asList("SFN18", "OTHER18"), ids);
        // Subtype "nosearch" does not match the expected "", so this call fails.
        assertFalse(EPUtility.ParseURN("urn:norbera:all:event:nosearch:SFN18", "event", "", ids));
        // ids is reused here and afterwards holds just one empty string, not nothing and not the
        // earlier entries.
        assertTrue(EPUtility.ParseURN("urn:norbera:all:event::", "event", "", ids));
        assertEquals(Arrays.asList(""), ids);
    }

    @Test
    public void eventSelectionKeepsTheUrnsConfidsOnly() throws Exception {
        MainTabsActivity act = home();
        EventSelectionActivity listed = eventSelection(act, "urn:norbera:all:event:nosearch:SFN18|OTHER18");
        // Two confids give the screen a list.
        assertTrue(listed.HasList());
        // the one empty entry of an empty id is dropped: no list, the org filter applies
        assertFalse(eventSelection(act, "urn:norbera:all:event::").HasList());
    }

    @Test
    public void launchFactoryReadsValuesColonsAndRejectsInvalidUrns() throws Exception {
        MainTabsActivity act = home();
        // After "data-id:", the value is a set of "|"-separated key=value pairs. "view=welcome"
        // becomes the uid extra, and the whole URN is passed on as data.
        String dataUrn = "urn:norbera:all:custom:data-id:view=welcome|user=u2";
        Intent custom = NorbeRaLaunchFactory.CreateIntent(act, dataUrn, null);
        assertEquals(CustomIntHtmlViewActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals("welcome", custom.getStringExtra("uid"));
        assertEquals(dataUrn, custom.getStringExtra("data"));
        // a value without "view=" opens nothing
        assertNull(NorbeRaLaunchFactory.CreateIntent(act, "urn:norbera:all:custom:data-id:welcome|user=u2", null));

        // Everything after "url:" is kept, including the colons of the scheme and port.
        assertTrue(NorbeRaLaunchFactory.LaunchURN(act, "urn:norbera:all:externalbrowser:url:http://127.0.0.1:8080/a?b=c"));
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8080/a?b=c", browser.getDataString());

        // Too few fields, an empty type, and no "urn:" prefix.
        for (String bad : new String[]{"urn:norbera:all", "urn:norbera:all::id:1", "norbera:all:agenda:id:1"}) {
            assertFalse(bad, NorbeRaLaunchFactory.LaunchURN(act, bad));
            assertNull(bad, NorbeRaLaunchFactory.CreateIntent(act, bad, null));
        }
        // None of the rejected URNs started an activity.
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
