/*
 * Forwards each Application activity callback to the matching notify method of one
 * ActivityLifecycleTracker, passing the activity unchanged; ActivityLifecycleTracker.init
 * registers it. Only onActivityCreated passes extra data, the saved-state bundle, which reaches
 * listeners as the event argument. Saving instance state produces no event and no record.
 */
package com.cyrarix.sdk.activity.lifecicle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class TrackerCallbacks implements Application.ActivityLifecycleCallbacks {

    private final ActivityLifecycleTracker tracker;

    TrackerCallbacks(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        tracker.notifyCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        tracker.notifyDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.notifyPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.notifyResumed(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.notifyStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.notifyStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //ignored
    }
}
