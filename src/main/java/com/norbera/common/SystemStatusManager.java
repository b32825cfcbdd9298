package com.norbera.common;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;

/**
 * Keeps the latest status message of each source; the status shown is the message of highest
 * priority (the latest among equals). Every change is posted as a SystemStatusBroadcastEvent.
 */
public class SystemStatusManager {
    private static SystemStatusManager manager;

    private final LinkedHashMap<String, SystemStatusMessage> messages = new LinkedHashMap<String, SystemStatusMessage>();

    public static class SystemStatusBroadcastEvent {
        public String message;

        public SystemStatusBroadcastEvent(String message) {
            this.message = message;
        }
    }

    public static synchronized SystemStatusManager getManager() {
        if (manager == null) {
            manager = new SystemStatusManager();
        }
        return manager;
    }

    public void addMessage(SystemStatusMessage message) {
        synchronized (messages) {
            messages.remove(message.getSource());
            messages.put(message.getSource(), message);
        }
        EventBus.getDefault().post(new SystemStatusBroadcastEvent(getStatus()));
    }

    /** Ends a message whose condition is over: the source's message, while it still says this. */
    public boolean removeMessage(String source, String message) {
        boolean removed;
        synchronized (messages) {
            SystemStatusMessage m = messages.get(source);
            removed = m != null && message.equals(m.getMessage());
            if (removed) {
                messages.remove(source);
            }
        }
        if (removed) {
            EventBus.getDefault().post(new SystemStatusBroadcastEvent(getStatus()));
        }
        return removed;
    }

    public String getStatus() {
        SystemStatusMessage top = null;
        synchronized (messages) {
            for (SystemStatusMessage m : messages.values()) {
                if (top == null || m.getPriority() >= top.getPriority()) {
                    top = m;
                }
            }
        }
        return top == null ? SystemStatusMessage.emptyJSONString() : top.getJSONString();
    }
}
