/*
 * Six Activity lifecycle steps that the tracker records per activity and passes to listeners.
 */
package com.cyrarix.sdk.activity.lifecicle;

public enum ActivityLifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY
}
