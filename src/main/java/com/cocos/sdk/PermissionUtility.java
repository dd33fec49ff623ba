package com.cocos.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtility {

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns only the permissions not yet granted, in input order; an empty array means all are
     * granted.
     */
    public static String[] checkPermissions(Activity activity, String[] permissions) {
        List<String> permissionToConfirm = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                permissionToConfirm.add(permission);
            }
        }
        return permissionToConfirm.toArray(new String[]{});
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean handlePermissionResult(int[] grantResults) {
        // An empty result array counts as a refusal, not as success.
        if(grantResults.length == 0) return false;

        // A single denial makes the whole request fail.
        for(int result: grantResults) {
            if(result !=  PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
