package com.cyrarix.sdk.core.util;

import java.util.concurrent.ThreadFactory;

/**
 * Sets the priority of the threads another factory makes. A priority outside the range a Java
 * thread takes is brought to the nearest end of it.
 */
public final class PriorityThreadFactory implements ThreadFactory {

    private final ThreadFactory factory;
    private final int priority;

    public PriorityThreadFactory(ThreadFactory factory, int priority) {
        this.factory = factory;
        this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = factory.newThread(runnable);
        thread.setPriority(priority);
        return thread;
    }
}
