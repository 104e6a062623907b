package com.cyrarix.sdk;

/**
 * The states SessionCoordinator moves through. DISABLED is left only towards INITIAL.
 */
public enum SessionState {
    DISABLED,
    INITIAL,
    TRYING_TO_CONNECT,
    STARTING,
    SOCKET_CONNECTING,
    SOCKET_CONNECTING_FAILED,
    SOCKET_CONNECTED,
    SOCKET_DISCONNECTED,
    START_FAILED,
    STARTED
}
