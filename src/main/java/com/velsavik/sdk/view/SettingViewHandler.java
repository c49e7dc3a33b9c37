/*
 * Shows a prompt that sends the user to the system permission settings. The prompt text is a
 * string resource formatted with the app's name. One button dismisses the prompt, sets
 * GoatInternal.isSetting and opens the settings for the activity. The other button ends the
 * process.
 */
package com.velsavik.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.ResUtils;

class SettingViewHandler extends ViewHandlerAdapter {

    private TextView content;
    private Activity activity;
    private View setting, exit;

    SettingViewHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layouts_android_setting");
    }

    @Override
    public int titleId() {
        // Zero means no title resource is supplied.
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

        // Name of the host app, falling back to "Game" when it is empty.
        String gamename = AppUtils.getAppName(activity);
        content = (TextView) findViewById(item, "goat_setting_text");
        // The resource is a format string whose argument is the app name.
        content.setText(activity.getResources().getString(ResUtils.getStringId(GoatInternal.instance().getContext(), "goat_setting_text"), TextUtils.isEmpty(gamename) ? "Game" : gamename));

        setting = findViewById(item, "goat_permission_setting");
        exit = findViewById(item, "goat_permission_exit");

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The flag is set before leaving for the settings screen, so it is already true
                // when the app regains focus.
                GoatInternal.isSetting = true;
                GTPermissions.gotoPermissionSettings(activity);
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole process at once, without going through the activity lifecycle.
                System.exit(0);
            }
        });


    }

    @Override
    protected void doClose() {
        super.doClose();
    }
}
