/*
 * request adds the fragment without a view, onCreate asks the system, and
 * onRequestPermissionsResult splits the answer into granted and denied. It either asks again for
 * the denied ones or removes itself and reports. Its inputs travel in fields set before the
 * transaction, not in arguments.
 */
package com.velsavik.sdk.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen-less fragment that asks for the permissions and receives the user's answer for GTPermissions.
 */
@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 10033;
    private String[] permissions;
    private boolean constant;
    private OnPermission callback;

    static void request(Activity activity, String[] permissions, boolean constant, OnPermission callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.constant = constant;
        fragment.callback = callback;
        // A null tag and no container add it headless; commitAllowingStateLoss lets this run even
        // after the activity saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Becomes true if any denied permission shows no rationale, which the platform reports for
        // a denial the user made final.
        boolean quick = false;
        for (int i = 0; i < asked.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(asked[i]);
            } else {
                denied.add(asked[i]);
                quick |= !shouldShowRequestPermissionRationale(asked[i]);
            }
        }
        // Asks again only for the denied ones, and only if none is denied for good: one final
        // denial ends the loop for all of them.
        if (!denied.isEmpty() && constant && !quick) {
            requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
            return;
        }
        // Removed before the callbacks run, so a callback that starts a new request does not
        // overlap this one.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        // A mixed answer fires both callbacks: READ granted and WRITE finally denied gives
        // hasPermission([READ], false), then noPermission([WRITE], true).
        if (!granted.isEmpty()) {
            callback.hasPermission(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.noPermission(denied, quick);
        }
    }
}
