/*
 * Shows an EU privacy consent notice built from a UnionConsentData and reports the user's
 * acceptance. initData fills the title, the button label and a body text with two tappable phrases
 * that open the privacy and terms pages in a web view dialog. It relies on the views looked up in
 * initView. Tapping agree builds one consent entry per setting item with value 2, passes the list
 * to Firebase consent and, when afDataReturnStatus is 2, to AppsFlyer. It then serializes the list
 * into a ConsentModeRequest for the caller's action and dismisses the dialog. Outside taps and the
 * back key do not close it.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.plugin.PluginAppsFlyer;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.bean.UnionConsentData;
import com.dalrevex.sdk.bean.UnionContentSettingItemInfo;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.Consumer;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.dalrevex.sdk.http.request.ConsentModeRequest;
import com.dalrevex.sdk.view.widget.RichTextClickable;
import com.dalrevex.sdk.views.dialog.BaseDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：欧盟GDPR 政策
 */
public class ConsentModeSimpleDialog extends BaseDialog {
    private TextView tvTitle, tvContent;
    private Button btnAgree;

    /**
     * Consent payload that drives both the displayed text and the submitted items; setData may
     * replace it after construction.
     */
    private UnionConsentData data;
    /**
     * Receives the built request on agree; may be null, in which case nothing is handed back and
     * the agree tracking event is not logged.
     */
    private Consumer<ConsentModeRequest> action;

    public ConsentModeSimpleDialog(Activity activity, UnionConsentData data, Consumer<ConsentModeRequest> action) {
        super(activity);
        this.data = data;
        this.action = action;
    }

    @Override
    public void beforeInitView() {
        try {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Logger.print("ConsentModeDialog", "beforeInitView", "requestFeature error", e);
        }
        setContentView(Resource.getLayout(context, "union_dialog_consent_mode_simple"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    public void initView() {
        Logger.print("ConsentModeDialog - initView", data);
        tvTitle = findViewById(Resource.getId(getContext(), "tv_title"));
        tvContent = findViewById(Resource.getId(getContext(), "tv_content"));
        btnAgree = findViewById(Resource.getId(getContext(), "btn_agree"));
    }

    @Override
    public void initListener() {
        setCanceledOnTouchOutside(false);
        btnAgree.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.print("ConsentModeDialog - btnAgree onSingleClick");
                // Value 2 is applied uniformly to every setting item rather than each item's own
                // default, which is what value 0 would select.
                postSetting(2);
            }
        });
    }

    @Override
    public void initData() {
        // The view event is logged even when data or its nested parts are null and nothing gets
        // filled in.
        SDKTrackManager.getInstance().trackParamOnlyLog(context, "sdk_privacy_eu_view");
        if (data != null) {
            if (data.popData != null) {
                if (data.contentInfo != null) {
                    if (data.contentInfo.contentIndex != null) {
                        tvTitle.setText(data.popData.title);
                        if (data.contentInfo.contentIndex.indexButton != null) {
                            btnAgree.setText(data.contentInfo.contentIndex.indexButton.rightButton);
                        }
                        try {
                            // The body from popData.content is a format string whose placeholders
                            // take the terms label and then the privacy label. Any exception here,
                            // such as a bad format string, is only logged and leaves the body text
                            // unset.
                            String contentWithNecessary = String.format(data.popData.content, data.popData.termsButtonText, data.contentInfo.contentIndex.indexButton.privacyUrlButton);
                            setPrivacyService(tvContent, contentWithNecessary, view -> {
                                WebViewDialogManager.getInstance().openUrl(activityWeak.get(), data.contentInfo.contentIndex.privacyTermsItem.privacyUrl);
                            }, view -> {
                                WebViewDialogManager.getInstance().openUrl(activityWeak.get(), data.contentInfo.contentIndex.privacyTermsItem.termsUrl);
                            });

                        } catch (Exception e) {
                            Logger.print("ConsentModeSimpleDialog", "initData", "");
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-runs initData, so the views from initView must already exist; the view tracking event is
     * logged again on each call.
     */
    public void setData(UnionConsentData data) {
        this.data = data;
        initData();
    }

    /**
     * 富文本设置方法，为服务条款和隐私政策设置点击事件
     */
    public void setPrivacyService(
            TextView textView,
            String contentWithNecessary,
            View.OnClickListener privacySchemeClick,
            View.OnClickListener serviceSchemeClick) {
        // privacyUrlButton and termsButtonText are the visible labels that were substituted into
        // the body; their positions in the formatted text decide where each span goes.
        String privacyUrl = data.contentInfo.contentIndex.indexButton.privacyUrlButton;
        String termsText = data.popData.termsButtonText;

        // Both labels must occur in the formatted text, and only the first occurrence of each
        // becomes tappable. The span on the terms label calls serviceSchemeClick and the span on
        // the privacy label calls privacySchemeClick.
        SpannableString spannable = new SpannableString(contentWithNecessary);

        // 设置服务条款点击事件
        spannable.setSpan(
                new RichTextClickable(serviceSchemeClick)
                        .setTextColor(ResourcesCompat.getColor(
                                textView.getResources(),
                                Resource.getColor(textView.getContext(), "union_theme_red_enable"),
                                null
                        )),
                contentWithNecessary.indexOf(termsText),
                contentWithNecessary.indexOf(termsText) + termsText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // 设置隐私政策点击事件
        spannable.setSpan(
                new RichTextClickable(privacySchemeClick)
                        .setTextColor(ResourcesCompat.getColor(
                                textView.getResources(),
                                Resource.getColor(textView.getContext(), "union_theme_red_enable"),
                                null
                        )),
                contentWithNecessary.indexOf(privacyUrl),
                contentWithNecessary.indexOf(privacyUrl) + privacyUrl.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        textView.setMovementMethod(LinkMovementMethod.getInstance()); // 启用点击事件
        textView.setHighlightColor(Color.TRANSPARENT); // 禁用选中高亮

        textView.setText(spannable);
    }

    /**
     * @param value 0：各项使用自身的默认值，其他：所有项统一使用该值
     */
    private void postSetting(int value) {
        ConsentModeRequest request = new ConsentModeRequest();
        List<ConsentModeItemRequest> list = new ArrayList<>();
        // A missing or null setting list leaves the list empty, and the empty list is still passed
        // to Firebase and serialized into the request.
        if (data != null && data.contentInfo != null && data.contentInfo.contentSetting != null && data.contentInfo.contentSetting.contentSettingList != null) {
            for (UnionContentSettingItemInfo info : data.contentInfo.contentSetting.contentSettingList) {
                // With value 0 each item's itemButton string is parsed as its value;
                // Integer.parseInt throws on non-numeric text, and that exception is not caught
                // here. Example: value 2 with three items gives three entries, each with value 2.
                int realV = value;
                if (value == 0) {
                    realV = Integer.parseInt(info.itemButton);
                }
                list.add(new ConsentModeItemRequest(info.type, realV));
            }
        }
        PluginFirebase.getInstance().setConsent(getContext(), list);
        // AppsFlyer receives the same list only when afDataReturnStatus equals exactly 2.
        if (data != null && data.afDataReturnStatus == 2) {
            PluginAppsFlyer.getInstance().startGDPRUser(activityWeak.get(), list);
        }
        request.settingList = GsonUtils.toJson(list);
        // The tag tells the receiver which page produced the request: "customer" when updatePage
        // is set, otherwise "index", including when data is null.
        request.tag = data != null && data.updatePage ? "customer" : "index";
        if (action != null) {
            // A failure inside the caller's action is logged and swallowed, so the dialog still
            // dismisses below.
            try {
                SDKTrackManager.getInstance().trackParamOnlyLog(context, "sdk_privacy_eu_agree");
                action.accept(request);
            } catch (Throwable throwable) {
                Logger.print("ConsentModeDialog - postSetting", throwable);
            }
        }
        dismiss();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Combined with setCanceledOnTouchOutside(false), leaving this empty makes the agree button
     * the only way to close the dialog from inside it.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

}
