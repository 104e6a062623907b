/*
 * Tests a permission screen that static launch methods start by intent. The screen asks the system
 * for permissions, shows rationale or settings dialogs, and hands the outcomes to the shared
 * PermissionResultDispatcher. Each test launches through the application and builds the started
 * activity from the captured intent. It then feeds the screen a simulated system answer and checks
 * what the dispatcher listener recorded and that the screen finishes. The location test instead
 * starts a given pending intent and checks that the screen closes on that intent's result.
 */
package com.cyrarix.sdk.activity.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.cyrarix.sdk.feature.system.permission.PermissionResultDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private Application app;
    /**
     * Each entry is either {requestCode, firstGrantResult} or, for an answer with no results,
     * {requestCode} alone. Tests read the entries by the order in which the answers were given.
     */
    private final List<int[]> results = new ArrayList<>();

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        // Registered on the singleton dispatcher before every test. The permission names are
        // checked only when results are present, because an interrupted answer carries an empty
        // names array.
        PermissionResultDispatcher.getInstance().addListener((requestCode, permissions, grantResults) -> {
            if (grantResults.length == 0) {
                results.add(new int[]{requestCode});
                return;
            }
            assertArrayEquals(CAMERA, permissions);
            results.add(new int[]{requestCode, grantResults[0]});
        });
    }

    /** The screen that a launch method starts, created from the intent it sent. */
    private PermissionActivity started() {
        // The launch methods start the screen from the application context, so the intent is taken
        // from the application's shadow and then used to build the activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    /**
     * The system's answer to the pending request, delivered the way Activity receives it; no
     * result is an interrupted request.
     */
    private static void answer(PermissionActivity activity, int requestCode, int... result) {
        // Builds the extras that Activity reads when the system returns a permission result. An
        // empty result gets an empty names array too, which is how an interrupted request arrives.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, result.length == 0 ? new String[0] : CAMERA)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, result);
        // The dispatch method is not public, so it is called reflectively. That makes the
        // activity's result callback run as it would on a real delivery.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void aPermissionRequestHandsItsResultToTheDispatcher() {
        PermissionActivity.launchPermissionRequest(app, new PermissionRequest(CAMERA, 7, false, "Camera"));
        PermissionActivity activity = started();
        // The request code given to the launch method, 7 here, reaches requestPermissions
        // unchanged.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertArrayEquals(CAMERA, asked.requestedPermissions);

        answer(activity, 7, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, results.size());
        assertArrayEquals(new int[]{7, PackageManager.PERMISSION_GRANTED}, results.get(0));
        // Once the result is handed over, the screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDenialWithRationaleAsksAgainOnceThenGivesTheDenial() {
        // Makes the package manager report that a rationale should be shown for the camera. A
        // denial then opens the dialog instead of being dispatched.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionActivity.launchPermissionRequest(app, new PermissionRequest(CAMERA, 8, true, "Fără cameră nu se fac poze"));
        PermissionActivity activity = started();
        answer(activity, 8, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fără cameră nu se fac poze", shadowOf(dialog).getMessage().toString());
        // While the rationale dialog is showing, nothing has reached the dispatcher.
        assertTrue(results.isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the main looper is run before checking that the screen
        // asked again with the same code, 8.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The second denial is the answer: no dialog again.
        answer(activity, 8, PackageManager.PERMISSION_DENIED);
        // Only the second denial is dispatched, as one entry holding code 8 and PERMISSION_DENIED.
        assertEquals(1, results.size());
        assertArrayEquals(new int[]{8, PackageManager.PERMISSION_DENIED}, results.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDeniedDialogClosedByCancelOrBackAndAnInterruptedRequestGiveTheirResult() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Codes 9 and 10 take the two ways out of the denied dialog: the negative button for 9 and
        // cancel for 10. Each must still give a denial, stored at index code - 9, so 0 and then 1.
        for (int code = 9; code <= 10; code++) {
            PermissionActivity.launchPermissionRequest(app, new PermissionRequest(CAMERA, code, true, "Camera"));
            PermissionActivity activity = started();
            answer(activity, code, PackageManager.PERMISSION_DENIED);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (code == 9) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else {
                dialog.cancel();
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertArrayEquals(new int[]{code, PackageManager.PERMISSION_DENIED}, results.get(code - 9));
            assertTrue(activity.isFinishing());
        }

        PermissionActivity.launchPermissionRequest(app, new PermissionRequest(CAMERA, 11, true, "Camera"));
        PermissionActivity activity = started();
        // An answer with no result values is the interrupted case. It is recorded as {11} at index
        // 2, after the two denials.
        answer(activity, 11);
        assertArrayEquals(new int[]{11}, results.get(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSettingsDialogOpensTheAppSettings() {
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.android.settings";
        handler.activityInfo.name = "AppDetails";
        // Registers a resolving activity for the app-details action in Robolectric's package
        // manager, so that the intent has a handler.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, handler);

        // The arguments are a title, a message and the settings action. The dialog shows the
        // second string as its message.
        PermissionActivity.launchSettings(app, new SettingsRequest("Permisiuni", "Activați camera",
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        PermissionActivity activity = started();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Activați camera", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The opened intent points at this app through a package: URI, made of "package:" followed
        // by the application's package name.
        assertEquals("package:" + app.getPackageName(), opened.getData().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationSettingsStartTheGivenIntentAndCloseOnItsResult() {
        Intent location = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The location settings intent is wrapped in an immutable pending intent, which the launch
        // method passes on to the screen.
        PendingIntent pending = PendingIntent.getActivity(app, 0, location, PendingIntent.FLAG_IMMUTABLE);
        PermissionActivity.launchLocationSettings(app, pending);
        PermissionActivity activity = started();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, sent.intent.getAction());
        // The screen starts the wrapped intent for a result, using request code 2.
        assertEquals(2, sent.requestCode);
        // Delivering RESULT_OK for that request is what makes the screen finish.
        shadowOf(activity).receiveResult(sent.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
