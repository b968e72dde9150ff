/*
 * Requests runtime permissions through chained calls. with wraps an activity, xml collects the
 * manifest's declared permissions, and request asks only for those not yet granted. While the
 * system dialog is open, the callback waits in a static slot. handleResult, called from the
 * activity's result handler, checks REQUEST_CODE, builds the denied list and clears the slot.
 */
package com.lorrovik.alib.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * with(activity).callback(cb).xml().request() asks for the manifest's permissions that are not
 * granted yet; the activity hands the user's answer to handleResult.
 */
public class PermissionUtil {
    /**
     * The activity must pass this code on to handleResult, which ignores any other code.
     */
    public static final int REQUEST_CODE = 0x2710;
    /**
     * A single static slot: a second request made before the first is answered replaces the
     * waiting callback, and the first callback is never called.
     */
    private static PermissionCallback pendingCallback;

    private final Activity activity;
    private PermissionCallback callback;
    private final List<String> permissions = new ArrayList<>();

    private PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public static PermissionUtil with(Activity activity) {
        return new PermissionUtil(activity);
    }

    public PermissionUtil callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Adds every permission the manifest declares.
     */
    public PermissionUtil xml() {
        try {
            String[] requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                permissions.addAll(Arrays.asList(requested));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Answers at once with an empty array when everything is granted.
     */
    public void request() {
        List<String> notGranted = new ArrayList<>();
        // Without xml() the list is empty, so request answers at once as if everything were
        // granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            if (callback != null) {
                callback.callback(new String[0]);
            }
            return;
        }
        // Stored only when the system dialog is needed; the immediate answer above never touches
        // it.
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[0]), REQUEST_CODE);
    }

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallback;
        // A mismatched code leaves the pending callback in place, so another request's result does
        // not use it up.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pendingCallback = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing grant result counts as denied; for example, permissions [CAMERA,
            // RECORD_AUDIO] with results [granted] report RECORD_AUDIO.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        callback.callback(denied.toArray(new String[0]));
    }

    /**
     * A helper for callback arrays: true for null or empty, which means nothing was denied.
     */
    public static boolean arrayIsEmpty(String[] array) {
        return array == null || array.length == 0;
    }
}
