package com.cyrarix.sdk.activity.permission;

import java.io.Serializable;

/**
 * A runtime permission request for PermissionActivity. With showRationale, a denial shows the
 * message and offers to ask again.
 */
public final class PermissionRequest implements Serializable {

    public final String[] permissions;
    public final int requestCode;
    public final boolean showRationale;
    public final String message;

    public PermissionRequest(String[] permissions, int requestCode, boolean showRationale, String message) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.showRationale = showRationale;
        this.message = message;
    }

    public PermissionRequest copyWithRationale(boolean showRationale) {
        return new PermissionRequest(permissions, requestCode, showRationale, message);
    }
}
