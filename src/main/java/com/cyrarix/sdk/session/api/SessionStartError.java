package com.cyrarix.sdk.session.api;

/**
 * Why the server refused to start a session. SessionCoordinator disables itself for every reason
 * but UNKNOWN, which counts as a failed start and is retried.
 */
public final class SessionStartError {

    public enum Reason {
        APP_LOCKED,
        APP_NOT_FOUND,
        INVALID_PARAMS,
        BILLING_REQUIRED,
        PLATFORM_MISMATCH,
        ENCRYPTION_REQUIRED,
        MISSING_SDK_PUBLIC_KEY,
        UNKNOWN
    }

    public final Reason reason;

    public SessionStartError(Reason reason) {
        this.reason = reason;
    }
}
