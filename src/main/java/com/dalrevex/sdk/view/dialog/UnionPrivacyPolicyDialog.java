/*
 * Shows a privacy consent dialog that cannot be cancelled, with text that links to the service
 * terms and privacy policy pages. Declining dismisses the dialog and ends the process with
 * System.exit(0). Agreeing dismisses it and reports success with the operation "Agree" to the
 * dispatcher through DispatcherManager. The link URLs are read from ConfigStorage when a link is
 * tapped, and the text and labels come from string resources of the current activity.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.view.widget.RichTextClickable;
import com.dalrevex.sdk.webview.WebViewDialogManager;

/**
 * 隐私政策弹窗
 */
public class UnionPrivacyPolicyDialog extends AlertDialog {

    /**
     * Receives the agreement result when the confirm button is tapped.
     */
    private final Dispatcher<String> dispatcher;

    public UnionPrivacyPolicyDialog(Context context, Dispatcher<String> dispatcher) {
        super(context, Resource.getStyle(context, "union_sty_notice_dialog"));
        this.dispatcher = dispatcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resource.getLayout(getContext(), "union_layout_dialog_privacy_policy"));

        // Declining ends the whole process, so nothing after this handler runs.
        findViewById(Resource.getId(getContext(), "btn_selected_cancel_dialog")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // 不同意退出游戏
                System.exit(0);
            }
        });
        // Reports agreement to the stored dispatcher with operation "Agree" and a fixed message.
        findViewById(Resource.getId(getContext(), "btn_confirm_dialog")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // 通知渠道回调
                DispatcherManager.getInstance().onSuccess(dispatcher, "Agree", "I had agree it");
            }
        });

        // Uses the current activity, not the dialog's context, both for the strings and for
        // opening the web pages.
        setupDesc(LifecycleCallback.CREATE.getCurrentActivity());
        setCancelable(false); // 设置为false表示不能通过点击返回键来取消弹窗，默认为true
        setCanceledOnTouchOutside(false); // 默认为true
    }

    /**
     * 协议条款
     */
    private void setupDesc(Activity activity) {
        View.OnClickListener teamOfServiceListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialogManager.getInstance().openUrl(activity, ConfigStorage.getCfg().getTeamOfServiceUrl());
            }
        };

        View.OnClickListener privacyPolicyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialogManager.getInstance().openUrl(activity, ConfigStorage.getCfg().getPrivacyAgreementUrl());
            }
        };

        // The terms and policy labels are located inside the description with indexOf.
        String tipString    = Resource.getStringValue(activity, "union_privacy_policy_desc");
        String termsString  = Resource.getStringValue(activity, "union_privacy_policy_ts");
        String pricyString  = Resource.getStringValue(activity, "union_privacy_policy_pp");

        SpannableString builder = new SpannableString(tipString);
        // The span starts one character after the label's index and ends one character before its
        // end, trimming a character from each side. For example, a 7-character label at index 10
        // is styled from 11 up to 16 exclusive, which covers 5 characters.
        builder.setSpan(new RichTextClickable(teamOfServiceListener)
                        .setShowUnderline(true)
                        .setTextColor(
                                ResourcesCompat.getColor(activity.getResources(),
                                        Resource.getColor(activity, "union_theme_red_enable"), null
                                )
                        ),
                tipString.indexOf(termsString) + 1, tipString.indexOf(termsString) - 1 + termsString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setSpan(new RichTextClickable(privacyPolicyListener)
                        .setShowUnderline(true)
                        .setTextColor(
                                ResourcesCompat.getColor(activity.getResources(),
                                        Resource.getColor(activity, "union_theme_red_enable"), null
                                )
                        ),
                tipString.indexOf(pricyString) + 1, tipString.indexOf(pricyString) - 1 + pricyString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        TextView descView = findViewById(Resource.getId(getContext(), "tv_confirm_content_dialog"));
        // LinkMovementMethod routes taps to the clickable spans; without it the spans would not
        // respond.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        descView.setHighlightColor(Color.TRANSPARENT); // 设置点击后的颜色为透明，否则灰色
        descView.setText(builder);
    }
}
