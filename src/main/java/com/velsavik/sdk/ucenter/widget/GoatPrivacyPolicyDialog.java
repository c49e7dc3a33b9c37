/*
 * A modal consent dialog that cannot be dismissed by back or outside taps. Declining dismisses it
 * and ends the process, and agreeing dismisses it and reports success through
 * GoatIDispatcherManager. The description text carries two clickable spans that open the terms and
 * privacy URLs from ConfigStorage in a WebView dialog.
 */
package com.velsavik.sdk.ucenter.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.webview.WebViewDialogManager;

/**
 * 隐私协议框
 */
public class GoatPrivacyPolicyDialog extends AlertDialog {

    private final GoatIDispatcher<String> dispatcher;

    public GoatPrivacyPolicyDialog(Context context,  GoatIDispatcher<String> dispatcher) {
        super(context, R.style.goat_sty_notice_dialog);
        this.dispatcher = dispatcher;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goat_layout_dialog_privacy_policy);
        findViewById(R.id.btn_selected_cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoatPrivacyPolicyDialog.this.dismiss();
                // The cancel path ends the whole process immediately, so no callback reaches the
                // dispatcher.
                System.exit(0);
            }
        });
        findViewById(R.id.btn_confirm_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoatPrivacyPolicyDialog.this.dismiss();
                GoatIDispatcherManager.getInstance().onSuccess(dispatcher, "Agree","I had agree it");
            }
        });
        // The current Activity from LifecycleCallback, rather than the dialog's context, supplies
        // the strings and hosts the WebView dialogs.
        setupDesc(LifecycleCallback.CREATE.getCurrentActivity());
        // Both flags are turned off, so the user must press one of the two buttons.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }


    private void setupDesc(final Activity activity) {
        View.OnClickListener ts = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialogManager.getInstance().openUrl(activity, ConfigStorage.getCfg().getTeamOfServiceUrl());
            }
        };
        View.OnClickListener pp = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialogManager.getInstance().openUrl(activity, ConfigStorage.getCfg().getPrivacyAgreementUrl());
            }
        };
        String all = activity.getString(R.string.goat_privacy_policy_desc);
        String strts = activity.getString(R.string.goat_privacy_policy_ts);
        String strpp = activity.getString(R.string.goat_privacy_policy_pp);
        SpannableString spanString = new SpannableString(all);
        // Each span covers the located substring minus its first and last character. For example,
        // strts found at index 10 with length 6 gives start 11 and exclusive end 15, so characters
        // 11 to 14 become clickable.
        spanString.setSpan(
                new RichTextClickable(ts)
                        .setShowUnderline(true)
                        .setTextColor(
                                ResourcesCompat.getColor(activity.getResources(),
                                        R.color.goat_theme_red_enable, null)),
                all.indexOf(strts) + 1, all.indexOf(strts) - 1 + strts.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanString.setSpan(
                new RichTextClickable(pp)
                        .setShowUnderline(true)
                        .setTextColor(
                                ResourcesCompat.getColor(activity.getResources(),
                                        R.color.goat_theme_red_enable, null)),
                all.indexOf(strpp) + 1, all.indexOf(strpp) - 1 + strpp.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView contentLabel = findViewById(R.id.tv_confirm_content_dialog);
        // LinkMovementMethod is needed for the clickable spans to receive taps. The transparent
        // highlight stops the pressed span from being tinted.
        contentLabel.setMovementMethod(LinkMovementMethod.getInstance());
        contentLabel.setHighlightColor(Color.TRANSPARENT);
        contentLabel.setText(spanString);
    }
}
