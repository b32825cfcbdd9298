/*
 * A process-wide queue that starts pushed requests in order, keeping at most MAX_CONNECTIONS
 * active at once. A push or a completion starts at most one waiting request.
 */
package com.norbera.common;

import java.util.ArrayList;

/**
 * Runs queued HttpConnection requests, at most MAX_CONNECTIONS at a time; each request reports
 * didComplete when it ends, which starts the next one.
 */
public class ConnectionManager {
    public static final int MAX_CONNECTIONS = 5;

    private static ConnectionManager instance;

    private final ArrayList<Runnable> active = new ArrayList<Runnable>();
    private final ArrayList<Runnable> queue = new ArrayList<Runnable>();

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void push(Runnable runnable) {
        synchronized (this) {
            queue.add(runnable);
        }
        startNext();
    }

    public void didComplete(Runnable runnable) {
        synchronized (this) {
            // Freeing a slot is what lets the next queued request start; a request that never
            // reports here keeps its slot.
            active.remove(runnable);
        }
        startNext();
    }

    private void startNext() {
        Runnable next;
        synchronized (this) {
            if (queue.isEmpty() || active.size() >= MAX_CONNECTIONS) {
                return;
            }
            next = queue.remove(0);
            active.add(next);
        }
        // Runs on the calling thread after the lock is released, so other threads can push or
        // complete while it runs.
        next.run();
    }
}
