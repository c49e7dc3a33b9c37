/*
 * Collects permissions and a re-ask flag through chained calls, then checks each permission
 * against those the manifest declares before asking anything. If all are already granted the
 * callback runs at once; otherwise PermissionFragment asks the system and reports back through the
 * same callback. The static helpers can be used on their own to test grants or open the settings
 * page.
 */
package com.velsavik.sdk.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the user for runtime permissions: GTPermissions.with(activity).constantRequest().permission(...)
 * .request(callback). Each permission must be declared in the manifest (ManifestRegisterException
 * otherwise); with constantRequest a denial is asked again until the user denies it for good.
 */
public final class GTPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    /**
     * Read only by PermissionFragment, which asks again for denied permissions while it is set.
     */
    private boolean constant;

    private GTPermissions(Activity activity) {
        this.activity = activity;
    }

    public static GTPermissions with(Activity activity) {
        return new GTPermissions(activity);
    }

    public GTPermissions constantRequest() {
        constant = true;
        return this;
    }

    public GTPermissions permission(String... permissions) {
        // Calls add up; duplicates and order are kept.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * Throws on the first undeclared permission before asking for any. With no permissions, the
     * grant check passes and the callback receives an empty list with all set to true.
     */
    public void request(OnPermission callback) {
        List<String> declared = declared(activity);
        for (String p : permissions) {
            if (!declared.contains(p)) {
                throw new ManifestRegisterException(p);
            }
        }
        // Fast path: no fragment is added and the callback runs synchronously on the caller's
        // thread.
        if (isHasPermission(activity, permissions.toArray(new String[0]))) {
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        PermissionFragment.request(activity, permissions.toArray(new String[0]), constant, callback);
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        // Before API 23 permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Stops at the first permission not granted, so true means every one passed.
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The app's page in the system settings, where the user can grant what was denied for good. */
    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static List<String> declared(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none, and then any requested
            // permission fails the check in request.
            return info.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package not being found is reported as a manifest error with no permission
            // name.
            throw new ManifestRegisterException(null);
        }
    }
}
