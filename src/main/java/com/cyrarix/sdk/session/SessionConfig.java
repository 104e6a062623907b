package com.cyrarix.sdk.session;

/**
 * Session settings. The reconnect delay grows by one step for every failed attempt.
 */
public final class SessionConfig {

    private final long reconnectStepMillis;

    public SessionConfig(long reconnectStepMillis) {
        this.reconnectStepMillis = reconnectStepMillis;
    }

    public long getReconnectDelay(int attempt) {
        return reconnectStepMillis * attempt;
    }
}
