/*
 * An update prompt built from a GoatVersion and shown over an Activity. The Activity is held only
 * through a weak reference. onCreate sizes the window from the screen width, shows the update
 * message and hides the close icon unless updateType is 2. The dialog cannot be cancelled. The
 * update button hands downloadUrl to whatever app handles an ACTION_VIEW intent.
 */
package com.velsavik.sdk.ucenter.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatVersion;
import com.velsavik.sdk.common.utils.Screen;
import com.velsavik.sdk.common.utils.Toaster;

import java.lang.ref.WeakReference;

public class GoatUpdateAppDialog extends AlertDialog {

    private Button btnUpdate;

    private ImageView ivClose;

    private WeakReference<Activity> activityWeakRef;

    private GoatVersion data;

    public GoatUpdateAppDialog(Activity activity, GoatVersion data) {
        super(activity, R.style.goat_sty_notice_dialog);
        this.activityWeakRef = new WeakReference<>(activity);
        this.data = data;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goat_layout_dialog_update_app);
        // The attributes must be written back with setAttributes for the new width to apply. For
        // example, a screen width of 1000 in portrait gives (int)(1000 × 0.7466…) = 746, and 2000
        // in landscape gives 1061.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        if (Screen.isScreenLandscape(activityWeakRef.get())){
            p.width = (int) (Screen.getScreenWidth(activityWeakRef.get()) * 0.5307346326836582);
        }else{
            p.width = (int) (Screen.getScreenWidth(activityWeakRef.get()) * 0.7466666666666667);
        }
        getWindow().setAttributes(p);
        btnUpdate = findViewById(R.id.btn_update);
        ivClose = findViewById(R.id.iv_close);
        // When data is null, the close icon stays visible.
        if (data != null &&data.updateType !=  2) {
            ivClose.setVisibility(View.GONE);
        }
        TextView tvContent = findViewById(R.id.tv_content);
        if (data != null) {
            tvContent.setText(data.updateMsg);
        }
        // LinkMovementMethod makes any link spans in updateMsg tappable, and the transparent
        // highlight removes the press tint.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(Color.TRANSPARENT);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoatUpdateAppDialog.this.dismiss();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null version or an empty URL makes the button do nothing. The dialog is never
                // dismissed by this button.
                if(data != null && !TextUtils.isEmpty(data.downloadUrl)){
                    try{
                        Uri uri = Uri.parse(data.downloadUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activityWeakRef.get().startActivity(intent);
                    } catch (Exception e) {
                        Toaster.show(activityWeakRef.get(), "Update Error");
                    }
                }
            }
        });

    }
}
