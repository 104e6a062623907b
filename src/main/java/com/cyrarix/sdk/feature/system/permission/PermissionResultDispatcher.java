/*
 * Passes each permission result to every registered listener through one process-wide instance.
 * The copy-on-write set lets listeners be added while a dispatch is running, and it calls a
 * listener added twice only once.
 */
package com.cyrarix.sdk.feature.system.permission;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the results of PermissionActivity's requests to the listeners the caller registers.
 */
public final class PermissionResultDispatcher {

    private static final PermissionResultDispatcher INSTANCE = new PermissionResultDispatcher();

    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();

    public static PermissionResultDispatcher getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void dispatchResult(int requestCode, String[] permissions, int[] grantResults) {
        // The loop runs over a snapshot of the set, so a listener added during it does not get
        // this result.
        for (Listener listener : listeners) {
            listener.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public interface Listener {

        void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
