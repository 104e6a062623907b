package com.cyrarix.sdk.core.util;

import java.util.concurrent.ThreadFactory;

/**
 * Every thread it makes carries exactly the given name.
 */
public final class NamedThreadFactory implements ThreadFactory {

    private final String name;

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
