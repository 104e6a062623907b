/*
 * Checks that the lifecycle tracker, once initialised on the Robolectric application, passes an
 * activity's lifecycle changes to its listeners only when the state actually changes. It also
 * checks that the tracker keeps a reference to the resumed activity and clears it once that
 * activity stops. One test drives a real activity through setup, a repeated resume, pause, stop
 * and destroy, while a listener records each event in order.
 */
package com.cyrarix.sdk.activity.lifecicle;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {

    @Test
    public void listenersGetEachChangedEventAndTheActiveActivityIsKnown() {
        // A second init registers nothing more, so each event arrives once.
        ActivityLifecycleTracker.init(RuntimeEnvironment.getApplication());
        ActivityLifecycleTracker.init(RuntimeEnvironment.getApplication());
        ActivityLifecycleTracker tracker = ActivityLifecycleTracker.getInstance();
        final List<ActivityLifecycleEvent> events = new ArrayList<>();
        // The listener keeps only the event, so the list shows exactly which notifications got
        // through and in what order.
        tracker.addListener((reference, event, args) -> events.add(event));

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Arrays.asList(ActivityLifecycleEvent.ON_CREATE, ActivityLifecycleEvent.ON_START,
                ActivityLifecycleEvent.ON_RESUME), events);
        // After setup the resumed activity is the active one, and get() on the returned reference
        // yields that same instance.
        assertSame(controller.get(), tracker.getActiveActivity().get());

        // The same event again is not passed on.
        tracker.notifyResumed(controller.get());
        assertEquals(3, events.size());

        controller.pause().stop();
        // Once the activity is paused and stopped, the reference still exists but holds null.
        assertNull(tracker.getActiveActivity().get());
        controller.destroy();
        assertEquals(ActivityLifecycleEvent.ON_DESTROY, events.get(events.size() - 1));
        // Six events in total: create, start and resume, then pause, stop and destroy. The
        // repeated notifyResumed added nothing.
        assertEquals(6, events.size());
    }
}
