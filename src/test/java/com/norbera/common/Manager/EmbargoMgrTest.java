/*
 * Checks EmbargoMgr.getEmbargoState against media whose expiry is empty, in the future, or past in
 * two formats.
 */
package com.norbera.common.Manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norbera.common.Data.MediaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmbargoMgrTest {
    private static MediaData media(String expires) {
        MediaData m = new MediaData();
        // The fourth argument is the expiry value under test.
        m.Init("1", "n", "", expires, "", "pdf", "", "", "", "", "0");
        return m;
    }

    @Test
    public void onlyMediaPastTheirDateAreBlocked() {
        EmbargoMgr e = EmbargoMgr.get();
        assertFalse(e.getEmbargoState(media(""), null));
        assertFalse(e.getEmbargoState(media("2999-01-01"), null));
        // A date with a time and a bare digit string are both reported as blocked.
        assertTrue(e.getEmbargoState(media("2001-01-01 10:00:00"), null));
        assertTrue(e.getEmbargoState(media("1000000000"), null));
    }
}
