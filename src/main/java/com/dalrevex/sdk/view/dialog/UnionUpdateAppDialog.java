/*
 * Shows the update prompt as an AlertDialog sized to the screen. The constructor keeps the
 * activity weakly along with the version data, and onCreate builds the view from them. Back and
 * outside taps are turned off, so on screen only the close icon (update type 2 only) closes it.
 * The update button hands the download link to another app through an ACTION_VIEW intent and
 * leaves the dialog open.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrevex.sdk.bean.UnionVersion;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.common.utils.Toaster;

import java.lang.ref.WeakReference;

/**
 * The update prompt at start: the update button opens the download page; update type 2 (optional)
 * also has a close icon, type 1 (forced) has none.
 */
public class UnionUpdateAppDialog extends AlertDialog {

    /**
     * Held weakly so the dialog does not keep a finished activity alive; get() returns null once
     * the activity has been collected.
     */
    private final WeakReference<Activity> activityWeakRef;
    private final UnionVersion data;

    public UnionUpdateAppDialog(Activity activity, UnionVersion data) {
        super(activity, Resource.getStyle(activity, "union_sty_notice_dialog"));
        this.activityWeakRef = new WeakReference<>(activity);
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = activityWeakRef.get();
        setContentView(Resource.getLayout(activity, "union_layout_dialog_update_app"));
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The width is a share of the screen width: 53% in landscape, 75% in portrait. For
        // example, a 1080 px portrait screen gives 810 px.
        p.width = (int) (Screen.getScreenWidth(activity) * (Screen.isScreenLandscape(activity) ? 0.53 : 0.75));
        getWindow().setAttributes(p);
        View ivClose = findViewById(Resource.getId(activity, "iv_close"));
        ivClose.setVisibility(data.updateType == 2 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(Resource.getId(activity, "tv_content"))).setText(data.updateMsg);
        // With no close icon (a forced update) and these two switched off, the user has no way
        // past the prompt.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ivClose.setOnClickListener(v -> dismiss());
        findViewById(Resource.getId(activity, "btn_update")).setOnClickListener(v -> {
            // Without a link the tap does nothing and the dialog stays.
            if (TextUtils.isEmpty(data.downloadUrl)) {
                return;
            }
            // If no app can open the link, startActivity throws and a toast is shown instead.
            try {
                activityWeakRef.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.downloadUrl)));
            } catch (Exception e) {
                Toaster.show(activityWeakRef.get(), "Update Error");
            }
        });
    }
}
