/*
 * Keeps the last lifecycle event of each live activity and forwards each new event to registered
 * listeners. TrackerCallbacks, registered once by init, calls the notify methods. dispatchEvent
 * drops a repeat of an activity's last event; otherwise it tells listeners, then stores the event
 * under the activity's hashCode. getActiveActivity scans these records, and notifyDestroyed drops
 * an activity's record once listeners have been told.
 */
package com.cyrarix.sdk.activity.lifecicle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ActivityLifecycleTracker {

    private final CallbackDispatcher dispatcher = new CallbackDispatcher();
    /**
     * Keyed by activity hashCode. SparseArray keeps its keys sorted ascending, so scans visit
     * activities in hash order, not in the order they appeared.
     */
    private final SparseArray<ActivityRecord> records = new SparseArray<ActivityRecord>();

    /**
     * Set by init so the callbacks are registered with the application only once; later calls do
     * nothing.
     */
    private boolean initialized;

    public static ActivityLifecycleTracker getInstance() {
        return SingletonHolder.instance;
    }

    public static void init(Application application) {
        ActivityLifecycleTracker tracker = getInstance();
        if (!tracker.initialized) {
            application.registerActivityLifecycleCallbacks(new TrackerCallbacks(tracker));
            tracker.initialized = true;
        }
    }

    /**
     * Returns the first record, in key order, whose last event is ON_START, ON_RESUME or ON_PAUSE;
     * destroyed activities have no record. Example: with A stopped and B resumed, it returns B.
     * The reference may already be cleared, and an empty reference is returned when no activity
     * qualifies.
     */
    public synchronized WeakReference<Activity> getActiveActivity() {
        for (int i = 0, n = records.size(); i < n; i++) {
            ActivityRecord record = records.valueAt(i);
            switch (record.event) {
                case ON_CREATE:
                case ON_STOP:
                    continue;
                default:
                    return record.activity;
            }
        }
        return new WeakReference<Activity>(null);
    }

    /**
     * The listener set is a CopyOnWriteArraySet, so adding the same listener twice registers it
     * once.
     */
    public void addListener(LifecycleListener listener) {
        dispatcher.addListener(listener);
    }

    void notifyPaused(Activity activity) {
        dispatchEvent(activity, ActivityLifecycleEvent.ON_PAUSE);
    }

    void notifyStopped(Activity activity) {
        dispatchEvent(activity, ActivityLifecycleEvent.ON_STOP);
    }

    void notifyResumed(Activity activity) {
        dispatchEvent(activity, ActivityLifecycleEvent.ON_RESUME);
    }

    void notifyStarted(Activity activity) {
        dispatchEvent(activity, ActivityLifecycleEvent.ON_START);
    }

    void notifyCreated(Activity activity, Bundle savedInstanceState) {
        dispatchEvent(activity, ActivityLifecycleEvent.ON_CREATE, savedInstanceState);
    }

    void notifyDestroyed(Activity activity) {
        dispatchEvent(activity, ActivityLifecycleEvent.ON_DESTROY);
        // Runs after dispatch has just stored an ON_DESTROY record, so no destroyed activity stays
        // in the map.
        records.remove(activity.hashCode());
    }

    private void dispatchEvent(Activity activity, ActivityLifecycleEvent event, Object... args) {
        // A repeat of the activity's last event is dropped. The record is written only after
        // listeners return, so a listener that calls getActiveActivity still sees the previous
        // event.
        if (!hasStateChanged(activity, event)) {
            return;
        }
        WeakReference<Activity> weakRef = new WeakReference<Activity>(activity);
        dispatcher.onLifecycleEvent(weakRef, event, args);
        //update state
        records.put(activity.hashCode(), new ActivityRecord(weakRef, event));
    }

    /**
     * android.app.Activity stateChanges in this order:
     * ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
     *
     * @return true if activity state changed from previous state otherwise false
     */
    private boolean hasStateChanged(Activity activity, ActivityLifecycleEvent event) {
        // Compares only with the last recorded event; the order given above is not checked. An
        // activity with no record always counts as changed.
        ActivityRecord record = records.get(activity.hashCode());
        return record == null || record.event != event;
    }

    public interface LifecycleListener {

        void onLifecycleEvent(WeakReference<Activity> reference, ActivityLifecycleEvent event, Object... args);
    }

    /*
        There can be more one activity in memory at the time
        and we want to maintain map: activity -> event.
        Event may be an indicator of activity state (which is used for getActiveActivity())

     */
    private static class ActivityRecord {

        final WeakReference<Activity> activity;
        final ActivityLifecycleEvent event;

        private ActivityRecord(WeakReference<Activity> activity, ActivityLifecycleEvent event) {
            this.activity = activity;
            this.event = event;
        }
    }


    private static final class SingletonHolder {

        /**
         * Holder idiom: the instance is built on the first getInstance call, under the
         * class-loading rules.
         */
        private static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();
    }

    private static final class CallbackDispatcher implements LifecycleListener {

        private final Collection<LifecycleListener> listeners = new CopyOnWriteArraySet<LifecycleListener>();

        private void addListener(LifecycleListener listener) {
            listeners.add(listener);
        }

        @Override
        public void onLifecycleEvent(WeakReference<Activity> reference, ActivityLifecycleEvent event, Object... args) {
            // Iterates a snapshot of the set, so a listener added during dispatch is first called
            // on the next event.
            for (LifecycleListener l : listeners) {
                l.onLifecycleEvent(reference, event, args);
            }
        }
    }
}
