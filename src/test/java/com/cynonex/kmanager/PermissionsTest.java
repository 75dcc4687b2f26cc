/*
 * Logs in, turns notifications off and opens the main page. It checks the runtime permissions the
 * page asks for, the notification prompt it shows, where that prompt leads, and that dismissing it
 * is remembered for the day. It then opens the profile editor to check that it asks for the
 * camera. Permission requests are read from the started-activity queue, where Robolectric records
 * them as intents.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.activity.EditProfileActivity;
import com.cynonex.kmanager.activity.EvTabBarActivity;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvNetworkConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The main page asks for notifications and storage; editing the profile asks for the camera. */
public class PermissionsTest extends AppTestBase {

    /**
     * Removes started intents until it meets a permission request and returns that request's
     * names, or an empty list when none is queued; intents removed on the way are no longer there
     * for later checks.
     */
    private static List<String> requested(Activity page) {
        Intent next;
        while ((next = shadowOf(page).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                return Arrays.asList(next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
            }
        }
        return Arrays.asList();
    }

    private static MaterialDialog notificationPrompt() {
        // Returns the latest dialog only when it is a MaterialDialog that is still showing,
        // otherwise null.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void notificationsStorageAndCamera() {
        loginAs("13800000001");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications reported off, the main page asks for storage and also shows its
        // notification prompt.
        shadowOf(nm).setNotificationsEnabled(false);
        ActivityController<EvTabBarActivity> controller = Robolectric.buildActivity(EvTabBarActivity.class).setup();
        EvTabBarActivity main = controller.get();
        assertTrue(requested(main).containsAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        // The positive button opens this app's details screen in system settings, addressed by a
        // package: URI built from the page's package name.
        notificationPrompt().getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getData().toString());

        // still off: asked again on return; "ignore" keeps it quiet for the rest of the day
        controller.pause().resume();
        notificationPrompt().getActionButton(DialogAction.NEGATIVE).performClick();
        // The cached value must equal today's date formatted as yyyy-MM-dd in the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                AppShareDataManager.getInstance().getCacheString("ignore_date"));
        controller.pause().resume();
        assertEquals(null, notificationPrompt());

        // The profile editor gets the edit-profile url and must ask for the camera once it is set
        // up.
        Intent edit = new Intent(main, EditProfileActivity.class).putExtra("url", EvNetworkConfig.getEditProfileUrl());
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        assertTrue(requested(profile).contains(Manifest.permission.CAMERA));
    }
}
