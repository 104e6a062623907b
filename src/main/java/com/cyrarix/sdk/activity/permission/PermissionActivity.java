/*
 * Runs one of three flows chosen by an action extra: asking for runtime permissions, showing a
 * dialog that leads to a settings screen, or resolving a location-settings PendingIntent. The
 * static launch methods build that intent with its payload and start the activity in a new task,
 * as Android requires when the context is not an activity. onCreate and onNewIntent both route the
 * intent through handleIntent. Permission results go back through PermissionResultDispatcher,
 * possibly after a rationale dialog, and most paths end with finish.
 */
package com.cyrarix.sdk.activity.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.cyrarix.sdk.R;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.feature.system.permission.PermissionResultDispatcher;

public class PermissionActivity extends Activity {

    /**
     * Values of KEY_ACTIVITY_ACTION that handleIntent switches on; any other value closes the
     * activity.
     */
    private static final String ACTION_REQUEST_PERMISSION = "ACTION_REQUEST_PERMISSION";
    private static final String ACTION_SHOW_SETTINGS = "ACTION_SHOW_SETTINGS";
    private static final String ACTION_REQUEST_LOCATION_SETTINGS = "ACTION_REQUEST_LOCATION_SETTINGS";

    /**
     * Extra keys. KEY_ACTIVITY_PERMISSION_REQUEST is also rewritten on the activity's own intent
     * by requestPermission.
     */
    private static final String KEY_ACTIVITY_ACTION = "KEY_ACTIVITY_ACTION";
    private static final String KEY_ACTIVITY_PERMISSION_REQUEST = "KEY_ACTIVITY_PERMISSION_REQUEST";
    private static final String KEY_ACTIVITY_SETTINGS_REQUEST = "KEY_ACTIVITY_SETTINGS_REQUEST";
    private static final String KEY_ACTIVITY_LOCATION_SETTING_INTENT = "KEY_ACTIVITY_LOCATION_SETTING_INTENT";
    /**
     * Request code given to startIntentSenderForResult and checked in onActivityResult.
     */
    private static final int LOCATION_SETTING_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pemission_activity);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed on but is not made the activity's intent.
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestPermission stores each request it asks in getIntent(), so the request compared
        // here is the one last asked, also after onNewIntent or a repeated request.
        PermissionRequest request = (PermissionRequest) getIntent().getSerializableExtra(KEY_ACTIVITY_PERMISSION_REQUEST);

        // A result for any other request code closes the activity without dispatching anything.
        if (requestCode != request.requestCode) {
            finish();
            return;
        }

        // Only the first permission and its result are checked. The result is dispatched when no
        // rationale is wanted, when the request was interrupted (empty arrays), when the
        // permission was not denied, or when the system will not show a rationale.
        if (!request.showRationale || grantResults.length == 0 ||
                (grantResults[0] != PackageManager.PERMISSION_DENIED || !shouldShowRequestPermissionRationale(permissions[0]))) {

            // For subsequent permission requests shouldShowRequestPermissionRationale() returns
            // false even if permission was denied.

            PermissionResultDispatcher.getInstance().dispatchResult(request.requestCode, permissions, grantResults);
            finish();

        } else {
            // Scenario with possible endless attempts to get permission
            showPermissionDeniedDialog(request, requestCode, permissions, grantResults);
        }
    }

    private void handleIntent(Intent intent) {
        String action = intent.getStringExtra(KEY_ACTIVITY_ACTION);
        switch(action)
        {
            case ACTION_SHOW_SETTINGS:
                showSettingsDialog((SettingsRequest) intent.getSerializableExtra(KEY_ACTIVITY_SETTINGS_REQUEST));
                break;
            case ACTION_REQUEST_PERMISSION:
                requestPermission((PermissionRequest) intent.getSerializableExtra(KEY_ACTIVITY_PERMISSION_REQUEST));
                break;
            case ACTION_REQUEST_LOCATION_SETTINGS:
                startLocationSettings(
                        (PendingIntent) intent.getParcelableExtra(KEY_ACTIVITY_LOCATION_SETTING_INTENT));
                break;
            default:
                finish();
                break;
        }
    }

    private void showSettingsDialog(SettingsRequest request) {
        showDialog(request);
    }

    private void requestPermission(PermissionRequest request) {
        getIntent().putExtra(KEY_ACTIVITY_PERMISSION_REQUEST, request);
        // Activity.requestPermissions is the platform call added in API level 23; its answer
        // arrives in onRequestPermissionsResult under request.requestCode.
        requestPermissions(request.permissions, request.requestCode);
    }

    /**
     * Example: the rationale flag is set, the first permission is denied, and the system would
     * show a rationale, so the user sees this dialog instead of an immediate result. Cancel
     * dispatches the denied results from the first answer; Request asks again.
     */
    private void showPermissionDeniedDialog(final PermissionRequest request, final int requestCode, final String[] permissions, final int[] grantResults) {
        new AlertDialog.Builder(this)
                .setTitle("Permission Denied")
                .setMessage(request.message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a touch outside the dialog counts as Cancel.
                        PermissionResultDispatcher.getInstance().dispatchResult(requestCode, permissions, grantResults);
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PermissionResultDispatcher.getInstance().dispatchResult(requestCode, permissions, grantResults);
                        finish();
                    }
                })
                .setPositiveButton("Request", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The repeated request wants no rationale, so its result is dispatched.
                        requestPermission(request.copyWithRationale(false));
                    }
                })
                .show();
    }

    /**
     * Cancel and back close the activity without reporting anything. The Settings button appears
     * only when resolveSettingsAction finds an action.
     */
    private void showDialog(final SettingsRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(request.title)
                .setMessage(request.message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        final String settingsAction = resolveSettingsAction(request.settingsAction);

        if (settingsAction != null) {
            builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openSettings(settingsAction);
                }
            });
        }

        builder.show();
    }

    /**
     * Prefers the requested action, falls back to the general settings screen, and returns null
     * when neither resolves, which leaves only Cancel. Example: a request for an action no
     * installed app handles opens Settings.ACTION_SETTINGS instead.
     */
    private String resolveSettingsAction(String action) {
        if (canHandleAction(action)) {
            return action;
        } else if (canHandleAction(Settings.ACTION_SETTINGS)) {
            return Settings.ACTION_SETTINGS;
        } else {
            return null;
        }
    }

    private void openSettings(String action) {
        Intent intent = new Intent(action);

        // The app details screen needs the package URI to know which app to show; other actions
        // are sent without data.
        if (action.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }

        startActivity(intent);
        finish();
    }

    private boolean canHandleAction(String action) {
        // Check that some activity can perform the action
        return getPackageManager().queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and the result code itself, are ignored; the location flow simply
        // closes when the settings screen returns.
        if (requestCode == LOCATION_SETTING_REQUEST) {
            finish();
        }
    }

    private void startLocationSettings(PendingIntent pendingIntent) {
        // The outcome comes back to onActivityResult under LOCATION_SETTING_REQUEST.
        try {
            // On SendIntentException the error is logged and the activity closes.
            startIntentSenderForResult(pendingIntent.getIntentSender(), LOCATION_SETTING_REQUEST, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            CyrarixLogger.e(e);
            finish();
        }
    }

    /**
     * The request travels as a Serializable extra and is read back by handleIntent.
     */
    public static void launchPermissionRequest(Context context, PermissionRequest request) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_ACTIVITY_ACTION, ACTION_REQUEST_PERMISSION);
        intent.putExtra(KEY_ACTIVITY_PERMISSION_REQUEST, request);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same pattern, carrying the settings dialog's title, message and action.
     */
    public static void launchSettings(Context context, SettingsRequest request) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_ACTIVITY_ACTION, ACTION_SHOW_SETTINGS);
        intent.putExtra(KEY_ACTIVITY_SETTINGS_REQUEST, request);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The PendingIntent travels as a Parcelable extra and is started for a result by
     * startLocationSettings.
     */
    public static void launchLocationSettings(Context context, PendingIntent locationIntent) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_ACTIVITY_ACTION, ACTION_REQUEST_LOCATION_SETTINGS);
        intent.putExtra(KEY_ACTIVITY_LOCATION_SETTING_INTENT, locationIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
