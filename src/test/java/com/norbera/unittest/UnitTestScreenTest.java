package com.norbera.unittest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.QRScanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Issue 10: the in-app unit-test screen (URN unittest:) runs each listed test and shows pass or fail. */
@RunWith(RobolectricTestRunner.class)
public class UnitTestScreenTest {

    @Test
    public void eachListedTestRunsOnATapAndShowsPassOrFail() throws Exception {
        QRScanTest.startApp();
        MainTabsActivity home = Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
        // offline, so DownloadLibraryUnitTest does not reach for its hosts (downloads.example, content.example)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(NorbeRaLaunchFactory.LaunchURN(home, "urn:norbera:all:unittest::"));
        UnitTestActivity act = Robolectric.buildActivity(UnitTestActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);

        StringBuilder shown = new StringBuilder();
        for (int p = 1; p < list.getAdapter().getCount(); p++) {
            list.performItemClick(null, p, p);
            ShadowLooper.idleMainLooper();
            ViewGroup row = (ViewGroup) list.getAdapter().getView(p, null, list);
            ViewGroup strip = (ViewGroup) row.getChildAt(0);
            String log = ((TextView) row.getChildAt(1)).getText().toString();
            shown.append(((TextView) strip.getChildAt(0)).getText())
                    .append(((ColorDrawable) strip.getBackground()).getColor() == 0xff00ff00 ? " green " : " red ")
                    .append(log.substring(log.lastIndexOf('\n') + 1)).append("\n");
        }
        assertEquals("UserProfile Test green UserProfile Test: Success\n"
                + "Schedule Blocks Test green Schedule Blocks Test: Success\n"
                + "DownloadLibrary Test red Requires Internet\n"
                + "Index Test green Index Test: Success\n"
                + "ICS Parse Test green ICS Test compare: Success\n", shown.toString());
    }
}
