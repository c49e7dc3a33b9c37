/*
 * Asks for the storage permission group after showing an explanation. The explanation text
 * includes the app name, or "Game" when that is empty. Pressing OK dismisses the prompt and runs
 * the GTPermissions request. Success is dispatched only when the whole group is granted. A denial
 * dispatches a failure and, when the callback's never flag is true, also opens the settings prompt
 * for this activity.
 */
package com.velsavik.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.permissions.OnPermission;
import com.velsavik.sdk.permissions.Permission;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.ResUtils;

import java.util.List;

class StorageViewHandler extends ViewHandlerAdapter {

    private TextView content;
    private Activity activity;
    private View ok;

    StorageViewHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layouts_storage");
    }

    @Override
    public int titleId() {
        return 0;
    }

    @Override
    public boolean showClose() {
        return false;
    }

    @Override
    public boolean showBack() {
        return false;
    }

    @Override
    public void attach(View item) {
        super.attach(item);
        // The lookup uses the view name "permission_ok" from the layout.
        ok = findViewById(item,"permission_ok");
        String gamename = AppUtils.getAppName(activity);
        content = (TextView) findViewById(item,"permission_hint_text");
        // Fills the format string with the app name, or "Game" when the name is empty.
        content.setText(activity.getResources().getString(ResUtils.getStringId(GoatInternal.instance().getContext(),"goat_storage_text"), TextUtils.isEmpty(gamename) ? "Game" : gamename));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is dismissed before the request, so it is gone when the system dialog
                // appears.
                dismiss();
                GTPermissions.with(activity).constantRequest().permission(Permission.Group.STORAGE).request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // Success is dispatched only when the whole group was granted.
                        if (all) {
                            CallbackManager.getInstance().dispatchPermission();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // The failure is dispatched on every denial, before checking never.
                        CallbackManager.getInstance().dispatchPermissionFailure();
                        if(never)
                        {
                            // With never set, the settings prompt is shown in addition to the
                            // failure dispatch.
                            ViewManager.showSettingPermission(activity);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void doClose() {
        super.doClose();
    }

}
