package com.cyrarix.sdk.session.api.model;

/**
 * A started session: its id and the address the transport connects to.
 */
public final class SessionInfo {

    public final int id;
    public final String address;

    public SessionInfo(int id, String address) {
        this.id = id;
        this.address = address;
    }
}
