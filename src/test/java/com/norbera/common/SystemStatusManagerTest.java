/*
 * Checks that SystemStatusManager reports the JSON of its top message, keeps one message per
 * source, and posts a broadcast on the default EventBus for each added message. The test registers
 * itself as a subscriber, so onStatus fills posted while messages are added.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemStatusManagerTest {
    /**
     * Messages of the received broadcasts, in the order they arrive.
     */
    public final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onStatus(SystemStatusManager.SystemStatusBroadcastEvent e) {
        posted.add(e.message);
    }

    @Test
    public void topMessageByPriorityOnePerSourceAndBroadcast() {
        SystemStatusManager m = new SystemStatusManager();
        // Checked before registering, so this read cannot add to posted.
        assertEquals(SystemStatusMessage.emptyJSONString(), m.getStatus());
        EventBus.getDefault().register(this);
        try {
            SystemStatusMessage low = new SystemStatusMessage("net", "low", 2);
            SystemStatusMessage update = new SystemStatusMessage("manifest", SystemStatusMessage.MESSAGE_UPDATE_AVAILABLE, 5);
            m.addMessage(update);
            m.addMessage(low);
            // Priority 5 outranks 2, so update stays on top even though low was added after it.
            assertEquals(update.getJSONString(), m.getStatus());
            SystemStatusMessage storage = new SystemStatusMessage("manifest", SystemStatusMessage.MESSAGE_LOW_STORAGE, 1);
            // storage has the same source, "manifest", as update and replaces it. That leaves net
            // at 2 and manifest at 1, so low becomes the top.
            m.addMessage(storage);
            assertEquals(low.getJSONString(), m.getStatus());
            // One broadcast per addMessage, and the last one carries the new top.
            assertEquals(3, posted.size());
            assertEquals(low.getJSONString(), posted.get(2));
        } finally {
            // Unregistered in finally so the default bus does not hold this instance after the
            // test.
            EventBus.getDefault().unregister(this);
        }
    }
}
