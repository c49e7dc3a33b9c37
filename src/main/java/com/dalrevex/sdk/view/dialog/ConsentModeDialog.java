/*
 * Shows a two-screen consent prompt built from a UnionConsentData and reports the user's choices.
 * The first screen offers agree, disagree and links to the privacy and terms pages; its options
 * link switches to the second screen, which lists the setting items in a ConsentModeAdapter with
 * select-all and selected buttons. Every submit button goes through postSetting, which turns a
 * status code into one entry per setting item. It forwards that list to the Firebase plugin, and
 * to the AppsFlyer plugin when afDataReturnStatus is 2, then hands a JSON request to the consumer
 * and closes the dialog. In update-page mode only the second screen is shown, and its back arrow
 * closes the dialog.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.plugin.PluginAppsFlyer;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionConsentData;
import com.dalrevex.sdk.bean.UnionContentSettingItemInfo;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.functions.Consumer;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.dalrevex.sdk.http.request.ConsentModeRequest;
import com.dalrevex.sdk.view.adapter.ConsentModeAdapter;
import com.dalrevex.sdk.view.widget.CustomLinearLayoutManager;
import com.dalrevex.sdk.view.widget.DividerLinearDecoration;
import com.dalrevex.sdk.views.dialog.BaseDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 同意模式自定义弹窗
 */

public class ConsentModeDialog extends BaseDialog {

    /**
     * The two screens; initData, the options link and the back arrow each leave exactly one of
     * them visible.
     */
    private ConstraintLayout clyFirstContainer;
    private ConstraintLayout clySecondContainer;

        // 第一个界面
        private TextView tvTitle;
        private TextView tvPersonDesc;
        private TextView tvStorageDesc;
        private TextView tvDescribe;
        // 同意、不同意
        private Button btnDisagree;
        private Button btnAgree;
        // 条款
        private TextView tvOptionsManagement;
        private TextView tvPrivacyPolicy;
        private TextView tvUserAgreement;

        // 第二个界面
        // 头部
        private ImageView ivBack;
        private TextView tvSecondTitle;
        // 标题
        private TextView tvOptionTitle;
        private TextView tvOptionDescribe;
        private TextView tvOptionAuthorize;
        // 列表
        private RecyclerView rvContent;
        private ConsentModeAdapter adapter;
        // 按钮
        private Button btnSelectAll;
        private Button btnSelected;


    /**
     * Source of every text, list and flag shown; the link handlers and postSetting read it
     * directly, so they expect data and its content info to be non-null.
     */
    private UnionConsentData data;

    /**
     * Receives the built request; if null, the dialog still forwards consent to the plugins and
     * closes.
     */
    private Consumer<ConsentModeRequest> action;


    public ConsentModeDialog(@NonNull Activity context, UnionConsentData data, Consumer<ConsentModeRequest> action) {
        super(context);
        this.data = data;
        this.action = action;
    }

    @Override
    public void beforeInitView() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(Resource.getLayout(context, "union_consent_mode"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置窗口背景透明
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); //设置窗口大小
    }

    @Override
    public void initView() {
        Logger.print("ConsentModeDialog - initView", data);

        clyFirstContainer = findViewById(Resource.getId(getContext(), "cly_first_container"));
        clySecondContainer = findViewById(Resource.getId(getContext(), "cly_second_container"));
        // 第一个界面
        // 标题和描述
        tvTitle = findViewById(Resource.getId(getContext(), "tv_title"));
        tvPersonDesc = findViewById(Resource.getId(getContext(), "tv_person_desc"));
        tvStorageDesc = findViewById(Resource.getId(getContext(), "tv_storage_desc"));
        tvDescribe = findViewById(Resource.getId(getContext(), "tv_describe"));
        // 按钮
        btnDisagree = findViewById(Resource.getId(getContext(), "btn_disagree"));
        btnAgree = findViewById(Resource.getId(getContext(), "btn_agree"));
        // 条款描述
        tvOptionsManagement = findViewById(Resource.getId(getContext(), "tv_options_management"));
        tvPrivacyPolicy = findViewById(Resource.getId(getContext(), "tv_privacy_policy"));
        tvUserAgreement = findViewById(Resource.getId(getContext(), "tv_user_agreement"));

        // 第二个界面
        // 头部描述
        ivBack = findViewById(Resource.getId(getContext(), "iv_back"));
        tvSecondTitle = findViewById(Resource.getId(getContext(), "tv_second_title"));
        // 描述
        tvOptionTitle = findViewById(Resource.getId(getContext(), "tv_option_title"));
        tvOptionDescribe = findViewById(Resource.getId(getContext(), "tv_option_describe"));
        tvOptionAuthorize = findViewById(Resource.getId(getContext(), "tv_option_authorize"));
        // 列表
        rvContent = findViewById(Resource.getId(getContext(), "rv_content"));
        // 按钮
        btnSelectAll = findViewById(Resource.getId(getContext(), "btn_select_all"));
        btnSelected = findViewById(Resource.getId(getContext(), "btn_selected"));

        rvContent.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        // Dividers are also drawn above the first and below the last item, 20 dp tall, and the
        // cast truncates: density 3.0 gives 60 px, while 2.625 gives 52.5, truncated to 52 px.
        DividerLinearDecoration dividerLinearDecoration = new DividerLinearDecoration(getContext());
        dividerLinearDecoration.setShowTop(true);
        dividerLinearDecoration.setShowBottom(true);
        dividerLinearDecoration.setColor(Resource.getColor(getContext(), "union_translucent_all"));
        dividerLinearDecoration.setHeight((int) (Resources.getSystem().getDisplayMetrics().density * 20));
        rvContent.addItemDecoration(dividerLinearDecoration);
        // Orientation is read once here and passed to the adapter as a fixed boolean.
        adapter = new ConsentModeAdapter(getContext(), Screen.isScreenLandscape(getContext()), new BiConsumer<View, ItemData<UnionContentSettingItemInfo>>() {
            @Override
            public void accept(View view, ItemData<UnionContentSettingItemInfo> itemData) throws Throwable {

            }
        });
        rvContent.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        // Only outside taps are blocked here; the back key is swallowed by onBackPressed. The
        // dialog therefore closes only through postSetting or the update-page back arrow.
        setCanceledOnTouchOutside(false);

        btnDisagree.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.print("ConsentModeDialog - btnDisagree onSingleClick");
                // Status 1 gives every setting item the same value, regardless of what the list
                // shows.
                postSetting(1);
            }
        });

        btnAgree.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.print("ConsentModeDialog - btnAgree onSingleClick");
                // Status 2 is the same value the select-all button sends, applied to every item.
                postSetting(2);
            }
        });

        tvOptionsManagement.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.print("ConsentModeDialog - tvOptionsManagement onSingleClick");
                // 切换到第二个界面
                clyFirstContainer.setVisibility(View.GONE);
                clySecondContainer.setVisibility(View.VISIBLE);
            }
        });

        tvPrivacyPolicy.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.print("ConsentModeDialog - tvPrivacyPolicy onSingleClick");
                // 显示隐私条款
                if (data.getContentInfo().getContentIndex().getPrivacyTermsItem() != null) {
                    WebViewDialogManager.getInstance().openUrl(activityWeak.get(), data.getContentInfo().getContentIndex().getPrivacyTermsItem().getPrivacyUrl());
                }
            }
        });

        tvUserAgreement.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.print("ConsentModeDialog - tvUserAgreement onSingleClick");
                // 显示用户协议
                if (data.getContentInfo().getContentIndex().getPrivacyTermsItem() != null) {
                    WebViewDialogManager.getInstance().openUrl(activityWeak.get(), data.getContentInfo().getContentIndex().getPrivacyTermsItem().getTermsUrl());
                }
            }
        });

        // 第二个界面
        ivBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 更新页面时直接关闭，否则返回第一个界面
                if (data.isUpdatePage()){
                    dismiss();
                }else {
                    clyFirstContainer.setVisibility(View.VISIBLE);
                    clySecondContainer.setVisibility(View.GONE);
                }
            }
        });

        btnSelected.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 按各项当前的选择提交
                Logger.print("ConsentModeDialog - btnSelected onSingleClick");
                // Status 0 makes postSetting send each item's own itemButton value as it currently
                // stands in the list.
                postSetting(0);
            }
        });

        btnSelectAll.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 全部选择时传递固定值 2
                Logger.print("ConsentModeDialog - btnSelectAll onSingleClick");
                postSetting(2);
            }
        });
    }

    @Override
    public void initData() {
        // 更新页面时隐藏第一个界面和选项说明，直接显示第二个界面
        tvOptionTitle.setVisibility(data.isUpdatePage() ? View.GONE : View.VISIBLE);
        tvOptionDescribe.setVisibility(data.isUpdatePage() ? View.GONE : View.VISIBLE);
        tvOptionAuthorize.setVisibility(data.isUpdatePage() ? View.GONE : View.VISIBLE);
        btnSelectAll.setVisibility(data.isUpdatePage() ? View.GONE : View.VISIBLE);
        clyFirstContainer.setVisibility(data.isUpdatePage() ? View.GONE : View.VISIBLE);
        clySecondContainer.setVisibility(data.isUpdatePage() ? View.VISIBLE : View.GONE);

        // If any of these parts is missing, the visibility above still applies, but the texts keep
        // their layout defaults and the list keeps its previous items.
        if (data != null && data.getContentInfo()!= null && data.getContentInfo().getContentIndex() != null) {
            // 第一个界面
            // 标题和描述
            tvTitle.setText(data.getContentInfo().getContentIndex().getTitle());
            tvPersonDesc.setText(data.getContentInfo().getContentIndex().getTopLeftTitle());
            tvStorageDesc.setText(data.getContentInfo().getContentIndex().getTopRightTitle());
            tvDescribe.setText(data.getContentInfo().getContentIndex().getContent());

            // 按钮
            if (data.getContentInfo().getContentIndex().getIndexButton() != null) {
                btnDisagree.setText(data.getContentInfo().getContentIndex().getIndexButton().getLeftButton());
                btnAgree.setText(data.getContentInfo().getContentIndex().getIndexButton().getRightButton());
                // 条款描述
                tvOptionsManagement.setText(data.getContentInfo().getContentIndex().getIndexButton().getManagementButton());
                tvPrivacyPolicy.setText(data.getContentInfo().getContentIndex().getIndexButton().getPrivacyUrlButton());
                tvUserAgreement.setText(data.getContentInfo().getContentIndex().getIndexButton().getTermsUrlButton());
            }

            // 选项设置
            if (data.getContentInfo().getContentSetting() != null) {
                // 标题
                tvSecondTitle.setText(data.getContentInfo().getContentSetting().getSettingTopTag());
                // 描述
                tvOptionTitle.setText(data.getContentInfo().getContentSetting().getSettingTitle());
                tvOptionDescribe.setText(data.getContentInfo().getContentSetting().getSettingDesc());
                tvOptionAuthorize.setText(data.getContentInfo().getContentSetting().getSettingAuthorize());

                if (data.getContentInfo().getContentSetting().getContentSettingButton() != null) {
                    // 按钮
                    btnSelectAll.setText(data.getContentInfo().getContentSetting().getContentSettingButton().getSettingLeftButton());
                    // The selected button takes the middle label in update mode and the right
                    // label otherwise; the left label always goes to select-all.
                    btnSelected.setText(data.isUpdatePage() ? data.getContentInfo().getContentSetting().getContentSettingButton().getSettingMiddleButton() : data.getContentInfo().getContentSetting().getContentSettingButton().getSettingRightButton());
                }
                // 列表数据
                if (data.getContentInfo().getContentSetting().getContentSettingList() != null) {
                    // The explicit notify makes the list rebind when setData refreshes a dialog
                    // that is already showing.
                    adapter.setData(data.getContentInfo().getContentSetting().getContentSettingList());
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Replaces the data and refills all views through initData, so initView must already have
     * created them; the list changes only if the new data has a setting list.
     */
    public void setData(UnionConsentData data_) {
        this.data = data_;
        initData();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // 关闭系统返回键
    }

    /**
     * Example: with status 0 and two items whose itemButton values are "1" and "2", the entries
     * are (type, 1) and (type, 2); with status 2 both become (type, 2). With no setting list, an
     * empty list is still forwarded and the request is still sent.
     */
    private void postSetting(int status) {
        List<UnionContentSettingItemInfo> settingList = data.getContentInfo().getContentSetting() != null && data.getContentInfo().getContentSetting().getContentSettingList() != null
                ? data.getContentInfo().getContentSetting().getContentSettingList() : new ArrayList<UnionContentSettingItemInfo>();
        Logger.print("ConsentModeDialog - postSetting", settingList);
        ConsentModeRequest request = new ConsentModeRequest();
        List<ConsentModeItemRequest> listData = new ArrayList<ConsentModeItemRequest>();
        // The loop variable shadows the data field, so inside the loop data is the current item;
        // after the loop it refers to the field again.
        for (UnionContentSettingItemInfo data : settingList) {
            // 非 0 时所有项使用传入的值，0 代表使用各项自身的选择值
            int itemButton = status == 0 ? Integer.parseInt(data.getItemButton()) : status;
            listData.add(new ConsentModeItemRequest(data.getType(), itemButton));
        }

        // 传递setConsent data 数据
        PluginFirebase.getInstance().setConsent(getContext(), listData);
        Logger.print("ConsentModeDialog - postSetting", "listData", listData.toString());
        // 传递af 存账号数据
        if (data.getAfDataReturnStatus() == 2) {
            PluginAppsFlyer.getInstance().startGDPRUser(activityWeak.get(), listData);
        }
        // The list travels as a JSON string, and tag is "customer" in update-page mode and "index"
        // otherwise.
        request.settingList = GsonUtils.toJson(listData);
        request.tag = data.isUpdatePage() ? "customer" : "index";
        if (action != null) {
            try {
                action.accept(request);
            } catch (Throwable e) {
                Logger.print("ConsentModeDialog - postSetting", e);
            }
        }
        dismiss();
    }
}
