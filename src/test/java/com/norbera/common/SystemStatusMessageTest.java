package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // independent of the app's own Application class
public class SystemStatusMessageTest {

    @Test
    public void bannerJsonCarriesTheMessageAndItsDefaults() throws Exception {
        SystemStatusMessage msg = new SystemStatusMessage("manifest", SystemStatusMessage.MESSAGE_DOWNLOADING);
        JSONObject obj = new JSONArray(msg.getJSONString()).getJSONObject(0);
        assertEquals(SystemStatusMessage.MESSAGE_DOWNLOADING, obj.getString("message"));
        assertEquals(SystemStatusMessage.COLOR_GREEN, obj.getString("color"));
        assertEquals("", obj.getString("urn"));
        assertEquals(true, obj.getBoolean("blacktext"));
        assertEquals(SystemStatusMessage.PRIORITY_DEFAULT, msg.getPriority());

        JSONObject none = new JSONArray(new SystemStatusMessage("x", null).getJSONString()).getJSONObject(0);
        assertFalse(none.has("message"));
    }
}
