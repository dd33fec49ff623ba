/*
 * Robolectric tests of PermissionUtility against a set-up Activity, with grants made through the
 * shadow application. checkPermissions must return only the permissions not yet granted, in the
 * order given. requestPermissions must hand the array and request code to the activity unchanged.
 * handlePermissionResult must be true only for a non-empty result in which every entry is granted.
 */
package com.cocos.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilityTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void checkPermissionsReturnsOnlyUngrantedInInputOrder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);

        assertArrayEquals(new String[]{AUDIO, LOCATION},
                PermissionUtility.checkPermissions(activity, new String[]{AUDIO, CAMERA, LOCATION}));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO, LOCATION);
        // With all three granted the result is an empty array, not null, since its length is read
        // directly.
        assertEquals(0, PermissionUtility.checkPermissions(activity, new String[]{AUDIO, CAMERA, LOCATION}).length);
    }

    @Test
    public void requestPermissionsAsksTheActivity() {
        PermissionUtility.requestPermissions(activity, new String[]{CAMERA, AUDIO}, 42);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA, AUDIO}, request.requestedPermissions);
        assertEquals(42, request.requestCode);
    }

    @Test
    public void handlePermissionResultNeedsEveryGrantAndAtLeastOne() {
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;

        // An empty array counts as not granted; Android delivers one when a permission request is
        // cancelled.
        assertFalse(PermissionUtility.handlePermissionResult(new int[0]));
        assertFalse(PermissionUtility.handlePermissionResult(new int[]{granted, denied}));
        assertTrue(PermissionUtility.handlePermissionResult(new int[]{granted, granted}));
    }
}
