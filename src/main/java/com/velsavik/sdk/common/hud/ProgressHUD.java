/*
 * Shows and hides one non-cancellable spinning KProgressHUD kept in a static field. Each call
 * posts its work to the given activity's UI thread, so the field is only read and written there.
 * show dismisses any HUD this class already holds before creating a new one. dismiss clears the
 * field, so a second dismiss does nothing.
 */
package com.velsavik.sdk.common.hud;

import android.app.Activity;

public class ProgressHUD {
    private static KProgressHUD hud = null;

    public static void show(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hud != null) {
                    hud.dismiss();
                }
                hud = KProgressHUD
                        .create(activity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .show();
            }
        });
    }

    /**
     * Same as show(activity), with label as text under the spinner.
     */
    public static void show(final Activity activity,final String label ){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hud != null) {
                    hud.dismiss();
                }
                hud = KProgressHUD
                        .create(activity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(label)
                        .setCancellable(false)
                        .show();
            }
        });

    }

    public static void dismiss(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(hud == null){
                    return;
                }
                hud.dismiss();
                hud = null;
            }
        });
    }
}
