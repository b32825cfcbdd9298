/*
 * Drives UnitTestActivity, the screen the unittest URN opens, by tapping its list rows and reading
 * back each row's name, strip colour and last log line. One test runs every listed test with no
 * network. Another makes the index test fail by putting folders where its files should be and by
 * overriding CreateUID. A third checks that a recreated screen does not duplicate its rows and
 * notifies observers on a press. Each test calls QRScanTest.startApp before building the screen.
 */
package com.norbera.unittest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.QRScanTest;
import com.norbera.common.Utils.FilesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** The in-app unit-test screen (URN unittest:) runs each listed test and shows pass or fail. */
@RunWith(RobolectricTestRunner.class)
public class UnitTestScreenTest {

    @Test
    public void eachListedTestRunsOnATapAndShowsPassOrFail() throws Exception {
        QRScanTest.startApp();
        MainTabsActivity home = Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
        // offline, so DownloadLibraryUnitTest does not reach for its hosts (downloads.example, content.example)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the download row ends red with "Requires Internet".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(NorbeRaLaunchFactory.LaunchURN(home, "urn:norbera:all:unittest::"));
        // The screen is built from the intent that the URN launch started.
        UnitTestActivity act = Robolectric.buildActivity(UnitTestActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = list(act);

        StringBuilder shown = new StringBuilder();
        // Row 0 is skipped. The five tests sit at rows 1 to 5, in the order of the expected text.
        for (int p = 1; p < list.getAdapter().getCount(); p++) {
            shown.append(tap(list, p));
        }
        assertEquals("UserProfile Test green UserProfile Test: Success\n"
                + "Schedule Blocks Test green Schedule Blocks Test: Success\n"
                + "DownloadLibrary Test red Requires Internet\n"
                + "Index Test green Index Test: Success\n"
                + "ICS Parse Test green ICS Test compare: Success\n", shown.toString());
    }

    @Test
    public void indexTestShowsFailureWhenAFileIsNotIndexedOrItsIdsDoNotMatch() throws Exception {
        QRScanTest.startApp();
        // Built directly, without a URN intent.
        UnitTestActivity act = Robolectric.buildActivity(UnitTestActivity.class).setup().get();
        ListView list = list(act);
        // a folder in the file's place: the asset cannot be copied out to be indexed
        File media = new File(FilesUtil.getFile("", "media_0.xml"));
        File speakers = new File(FilesUtil.getFile("", "speakers_0.xml"));
        // A folder named media_0.xml makes the index test fail with the "Indexer Test" message.
        assertTrue(media.mkdirs());
        assertEquals("Index Test red Indexer Test: Failure\n", tap(list, 4));
        // Swaps the blocking folder to speakers_0.xml, which gives a different failure message.
        assertTrue(media.delete() && speakers.mkdirs());
        tap(list, 4); // resets the finished test
        assertEquals("Index Test red Index Test: Failure\n", tap(list, 4));

        assertTrue(speakers.delete());
        // CreateUID returns "person" plus the index in place of the real ids. The ids no longer
        // match, and the result is checked without the UI.
        IndexUnitTest ids = new IndexUnitTest(act) {
            @Override
            public String CreateUID(String xml, ArrayList<String> tagName, ArrayList<String> tagValue, int index) {
                return "person" + index; // uids that are not the ids
            }
        };
        ids.Run();
        assertEquals(UnitTest.UNIT_TEST_FAILURE, ids.GetResult());
    }

    @Test
    public void recreatedScreenListsEachTestOnceAndRedrawsOnAPress() throws Exception {
        QRScanTest.startApp();
        ActivityController<UnitTestActivity> screen = Robolectric.buildActivity(UnitTestActivity.class).setup();
        // After recreate, the asserted count of 6 shows the rows were not added a second time.
        screen.recreate();
        ListView list = list(screen.get());
        assertEquals(6, list.getAdapter().getCount());
        // A one-element array lets the anonymous observer count calls.
        int[] redrawn = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0]++;
            }
        });
        assertEquals("UserProfile Test green UserProfile Test: Success\n", tap(list, 1));
        assertTrue(redrawn[0] > 0);
    }

    /**
     * The list is the first child of the activity's content view.
     */
    private static ListView list(UnitTestActivity act) {
        return (ListView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Presses row p; returns the test's name, colour and last log line as the row shows them. */
    private static String tap(ListView list, int p) {
        // Idling the main looper lets the work posted by the press run before the row is read.
        list.performItemClick(null, p, p);
        ShadowLooper.idleMainLooper();
        // Without a recycled view, the row is built fresh from the test's current state. Child 0
        // is the strip holding the name and colour, and child 1 is the log.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(p, null, list);
        ViewGroup strip = (ViewGroup) row.getChildAt(0);
        String log = ((TextView) row.getChildAt(1)).getText().toString();
        int colour = ((ColorDrawable) strip.getBackground()).getColor();
        // Only the text after the last newline is kept. For a log "a\nIndex Test: Success" that is
        // "Index Test: Success"; with no newline, lastIndexOf gives -1, so the whole log is kept.
        return ((TextView) strip.getChildAt(0)).getText()
                + (colour == Color.GREEN ? " green " : colour == Color.RED ? " red " : " other ")
                + log.substring(log.lastIndexOf('\n') + 1) + "\n";
    }
}
