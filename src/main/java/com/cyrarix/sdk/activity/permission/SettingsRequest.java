package com.cyrarix.sdk.activity.permission;

import java.io.Serializable;

/**
 * The settings dialog of PermissionActivity: its title, its message and the settings screen its
 * Settings button opens (an android.provider.Settings action).
 */
public final class SettingsRequest implements Serializable {

    public final String title;
    public final String message;
    public final String settingsAction;

    public SettingsRequest(String title, String message, String settingsAction) {
        this.title = title;
        this.message = message;
        this.settingsAction = settingsAction;
    }
}
