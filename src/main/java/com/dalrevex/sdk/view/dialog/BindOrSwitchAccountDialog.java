/*
 * Shows one account dialog in three modes chosen by pageType: "bind" links more accounts to the
 * signed-in user, while "login" and "switchAccount" sign in with another account. initView builds
 * an account list from the passed UnionUserBindInfo and sends row clicks to a visitor, password,
 * third-party or bind flow. initListener wires the close, confirm, get-code and switch-account
 * buttons, each run through setAnimation. initData fills text, images and visibility from
 * UIDataStorage config. The email flow is sendCode, then countDownTime, then confirmAction.
 * Finished sign-ins store a login record, tell the default UnionListener, run the caller's Action
 * and dismiss.
 */
package com.dalrevex.sdk.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionUserBindInfo;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.db.entity.LoginRecordEntity;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.feature.FeatureLaunch;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.view.adapter.AccountAdapter;
import com.dalrevex.sdk.view.widget.CustomLinearLayoutManager;
import com.dalrevex.sdk.view.widget.DividerLinearDecoration;
import com.dalrevex.sdk.view.widget.RichTextClickable;
import com.dalrevex.sdk.views.dialog.BaseDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.HashMap;
import java.util.List;

/**
 * Dialog whose layout, list source and outcome all depend on pageType; successful sign-ins end in
 * the optional Action and dismiss(), while a bind in "bind" mode updates the views and leaves the
 * dialog open.
 */
public class BindOrSwitchAccountDialog extends BaseDialog {

    private ConstraintLayout clyEmailIsBindContainer; // 邮箱已绑定布局 @+id/cly_email_is_bind_container
    private ConstraintLayout clyInputContainer;// 输入邮箱布局 @+id/cly_input_container
    private ImageButton ibClose;
    private TextView tvTitle;
    private TextView tvName; // @+id/tv_name    邮箱
    private TextView tvDescribe; // @+id/tv_describe   描述
    private EditText etEmail;
    private EditText etVerifyCode;
    private Button btnConfirm;
    private TextView tvGetCode,tvSwitchAccount;
    private RecyclerView rvAccount;
    private AccountAdapter adapter;
    /**
     * Mode string compared with "bind", "login" and "switchAccount"; any value other than "bind"
     * or "login" gets the switch-account click path and the login list.
     */
    private String pageType = "bind";
    /**
     * Last login type read from the file cache in initView, with LOGIN_TYPE_GID rewritten to
     * "goat" so it matches the literal used by initData and by confirmAction's record.
     */
    private String loginType;
    /**
     * Controls only the close button's visibility in initData; the dialog cannot be cancelled by
     * back or outside touch, so a hidden close button leaves the dialog open until a sign-in flow
     * dismisses it.
     */
    private boolean showClose = true;

    /**
     * Assigned in setWindowsSize, not in the findViewById block of initView; initData later draws
     * the optional config background into it.
     */
    private ConstraintLayout clyFirstContainer;

    /**
     * Supplies bindList in "bind" mode and loginList otherwise, and is handed unchanged to the
     * nested dialogs opened by the switch-account button.
     */
    private UnionUserBindInfo data;
    private View vTriangle;
    private TextView tvTag;
    private ImageView ivIcon;
    private TextView tvAgreementTerms;
    /**
     * Optional callback run just before dismiss() after a successful sign-in; every caller here
     * checks it for null first.
     */
    private Action action;

    /**
     * Uses the default "bind" mode, a visible close button and no completion Action.
     */
    public BindOrSwitchAccountDialog(@NonNull Activity activity, UnionUserBindInfo data) {
        super(activity);
        this.data = data;
    }

    public BindOrSwitchAccountDialog(@NonNull Activity activity, UnionUserBindInfo data, String pageType) {
        super(activity);
        this.data = data;
        this.pageType = pageType;
    }

    /**
     * Constructor used by the switch-account button to open a nested "switchAccount" dialog whose
     * Action also closes the parent.
     */
    public BindOrSwitchAccountDialog(@NonNull Activity activity, UnionUserBindInfo data, String pageType, Action action) {
        super(activity);
        this.pageType = pageType;
        this.data = data;
        this.action = action;
    }

    /**
     * Full form: showClose false hides the close button, and because cancelling is disabled, only
     * a completed sign-in closes the dialog.
     */
    public BindOrSwitchAccountDialog(@NonNull Activity activity, UnionUserBindInfo data, String pageType,boolean showClose,Action action) {
        super(activity);
        this.pageType = pageType;
        this.data = data;
        this.showClose = showClose;
        this.action = action;
    }

    /**
     * Leaves data, action and pageType at their defaults, so data stays null.
     */
    public BindOrSwitchAccountDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Sets up the window before any view is looked up: no title bar, the dialog layout by resource
     * name, a transparent background and full width with content height.
     */
    @Override
    protected void beforeInitView() {
        // Window.requestFeature must come before setContentView; Android rejects feature requests
        // once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(Resource.getLayout(context, "union_dialog_bind_or_switch_account"));
        // A transparent window background lets only the layout's own backgrounds, such as the
        // config image drawn into clyFirstContainer, show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Logs a page-view event, sizes the window, looks up every view and builds the account list
     * whose click handler chooses the flow from pageType and the clicked row's type.
     */
    @Override
    protected void initView() {
        // "bind" logs the bind page view; "login" and "switchAccount" both log the login page
        // view.
        if (TextUtils.equals(pageType, "bind")) {
            SDKTrackManager.getInstance().userCenterTrackLog(LifecycleCallback.CREATE.getCurrentActivity(), "uni_sdk_bind_page_view");
        } else {
            SDKTrackManager.getInstance().userCenterTrackLog(LifecycleCallback.CREATE.getCurrentActivity(), "uni_sdk_login_page_view");
        }

        // Runs before the findViewById block; it also assigns clyFirstContainer and sets its
        // dimension ratio.
        setWindowsSize();

        clyEmailIsBindContainer = findViewById(Resource.getId(context, "cly_email_is_bind_container"));
        clyInputContainer = findViewById(Resource.getId(context, "cly_input_container"));
        ibClose = findViewById(Resource.getId(context, "ib_close"));
        tvTitle = findViewById(Resource.getId(context, "tv_title"));
        ivIcon = findViewById(Resource.getId(context, "iv_icon"));
        tvName = findViewById(Resource.getId(context, "tv_name"));
        tvDescribe = findViewById(Resource.getId(context, "tv_describe"));
        etEmail = findViewById(Resource.getId(context, "et_email"));
        vTriangle = findViewById(Resource.getId(context, "v_triangle"));
        tvTag = findViewById(Resource.getId(context, "tv_tag"));
        etVerifyCode = findViewById(Resource.getId(context, "et_verify_code"));
        btnConfirm = findViewById(Resource.getId(context, "btn_confirm"));
        tvGetCode = findViewById(Resource.getId(context, "tv_get_code"));
        tvSwitchAccount = findViewById(Resource.getId(context, "tv_switch_account"));
        rvAccount = findViewById(Resource.getId(context, "rv_account"));
        tvAgreementTerms = findViewById(Resource.getId(context, "tv_agreement_terms"));

        // May be empty when nothing was cached; it is then passed to the adapter unchanged.
        loginType = Cache.getInstance().getFileCache(context).readString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
        if (!TextUtils.isEmpty(loginType)){
            if (TextUtils.equals(loginType, UnionConstants.LOGIN_TYPE_GID)){
                loginType = "goat";
            }
        }
        rvAccount.setLayoutManager(new CustomLinearLayoutManager(context));
        //分割线
        DividerLinearDecoration dividerLinearDecoration = new DividerLinearDecoration(context);
        dividerLinearDecoration.setShowTop(true);
        dividerLinearDecoration.setShowBottom(true);
        dividerLinearDecoration.setColor(Resource.getColor(context, "union_translucent_all"));
        // The cast applies to the whole product, so a density of 2.75 gives a divider of 33 px.
        dividerLinearDecoration.setHeight((int) (Resources.getSystem().getDisplayMetrics().density * 12));
        rvAccount.addItemDecoration(dividerLinearDecoration);

        // The adapter gets false, a flag for "bind" mode, a flag for "login" mode, the last login
        // type and the row click handler; "switchAccount" makes both flags false.
        adapter = new AccountAdapter(context, false,
                TextUtils.equals(pageType, "bind"), TextUtils.equals(pageType, "login"),loginType, new BiConsumer<View, ItemData<UnionAccount>>() {
            @Override
            public void accept(View v, ItemData<UnionAccount> itemData) throws Throwable {
                // In login and switch modes only a tap on the row's cly_container view starts a
                // sign-in; taps on other child views are ignored.
                if (TextUtils.equals(pageType,"switchAccount") || TextUtils.equals(pageType, "login")){
                    if (v.getId() == Resource.getId(context, "cly_container")){

                        // The submit event is logged before branching, so it is recorded for
                        // visitor, password and third-party rows alike.
                        SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_login_submit", "login_type", itemData.data.type);
                        if (TextUtils.equals(itemData.data.type,UnionConstants.LOGIN_TYPE_VISITOR)){
                            signInWithVisitor(itemData);
                        }else if (TextUtils.equals(itemData.data.type, UnionConstants.LOGIN_TYPE_ACCOUNT)){
                            // Password rows open a separate dialog; it calls back here on success,
                            // and the callback runs this dialog's Action and then closes this
                            // dialog too.
                            new AccountPasswordDialog(activityWeak.get(), new Action() {
                                @Override
                                public void run() throws Throwable {
                                    if (action!=null) {
                                        action.run();
                                    }
                                    dismiss();
                                }
                            }, itemData.data).show();
                        }else {
                            // Any type that is neither visitor nor account is treated as a
                            // third-party provider and passed on by its type string.
                            signInWithThird(itemData);
                        }
                    }
                }else {
                    // In bind mode only a tap on the row's tv_email view of a row not yet bound
                    // starts binding; bindWithThird sets isBind to true, so a second tap on that
                    // row does nothing.
                    if (v.getId() == Resource.getId(context, "tv_email") && !itemData.data.isBind) {
                        setAnimation(v, new Action() {
                            @Override
                            public void run() throws Throwable {
                                bindWithThird(itemData);
                            }
                        });
                    }
                }

            }
        });
        // "switchAccount" falls into the loginList branch; the two lists come from the same
        // UnionUserBindInfo passed to the constructor.
        adapter.setData(TextUtils.equals(pageType, "bind") ? data.bindList : data.loginList);
        rvAccount.setAdapter(adapter);
    }

    /**
     * With back press and outside touch disabled, the close button and the sign-in flows are the
     * only ways this code dismisses the dialog. Every button defers its work to setAnimation,
     * which runs it when the press animation ends.
     */
    @Override
    protected void initListener() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        ibClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        // The close event reports "bind" for bind mode and "login" for both other
                        // modes.
                        SDKTrackManager.getInstance().userCenterTrackLog(activityWeak.get(), "uni_sdk_close_button_click", "page_type", TextUtils.equals(pageType, "bind") ? "bind" : "login");
                        dismiss();
                    }
                });
            }
        });

        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        // Both fields must be non-empty before a request is sent; each empty field
                        // shows its own config hint, and the email is checked first.
                        if (TextUtils.isEmpty(etEmail.getText())){
                            Toaster.show(activityWeak.get(), UIDataStorage.getCfg().content.unionUIEmailEmptyHint);
                            return;
                        }
                        if (TextUtils.isEmpty(etVerifyCode.getText())){
                            Toaster.show(activityWeak.get(), UIDataStorage.getCfg().content.unionUICaptchaEmptyHint);
                            return;
                        }
                        confirmAction();
                    }
                });

            }
        });
        // sendCode checks the email again, because this button skips the confirm button's checks.
        tvGetCode.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        sendCode();
                    }
                });

            }
        });
        tvSwitchAccount.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_switch_account_click");
                        // For a fixed set of platform names the recent-accounts dialog may be
                        // shown; every other platform always opens a nested "switchAccount"
                        // dialog.
                        switch (MetaData.getInstance(activityWeak.get()).getPlatform()){
                            case "TapTap":
                            case "XiaoMi":
                            case "qooapp":
                            case "flexion":
                            case "VelsaVik":
                            case "GooglePlay":
                            case "rustore":
                            case "samsung":
                                List<LoginRecordEntity> loginRecordList = DataRepository.getInstance(context).getLoginRecords();
                                // More than one stored login record is needed to offer the
                                // recent-accounts list; zero or one record (or null) falls back to
                                // the nested switch dialog.
                                if (loginRecordList!=null && loginRecordList.size()>1){
                                    // This callback only dismisses the current dialog and does not
                                    // run this dialog's Action, unlike the nested-dialog branches
                                    // below.
                                    new RecentLoginAccountDialog(activityWeak.get(), data, new Action() {
                                        @Override
                                        public void run() throws Throwable {
                                            dismiss();
                                        }
                                    }).show();
                                }else {
                                    // The nested dialog gets the same data; its success callback
                                    // runs this dialog's Action and then dismisses this dialog, so
                                    // both close together.
                                    new BindOrSwitchAccountDialog(activityWeak.get(), data, "switchAccount", new Action() {
                                        @Override
                                        public void run() throws Throwable {
                                            if (action!=null){
                                                action.run();
                                            }
                                            dismiss();
                                        }
                                    }).show();
                                }
                                break;
                            default:
                                new BindOrSwitchAccountDialog(activityWeak.get(), data, "switchAccount",new Action() {
                                    @Override
                                    public void run() throws Throwable {
                                        if (action!=null){
                                            action.run();
                                        }
                                        dismiss();
                                    }
                                }).show();
                                break;
                        }
                    }
                });

            }
        });

    }

    /**
     * Fills text, images and visibility from UIDataStorage config; it relies on the view fields
     * assigned in initView.
     */
    @Override
    protected void initData() {
        // In bind mode the current user's union value picks the layout: empty shows the input
        // area, description and confirm button, and non-empty shows the bound container with the
        // value in tvName.
        if (TextUtils.equals(pageType, "bind")){
            UnionUser unionUser = AuthManager.currentLoginUser(context);
            clyInputContainer.setVisibility(TextUtils.isEmpty(unionUser.getUnion()) ? View.VISIBLE : View.GONE);
            tvDescribe.setVisibility(TextUtils.isEmpty(unionUser.getUnion()) ? View.VISIBLE : View.GONE);
            btnConfirm.setVisibility(TextUtils.isEmpty(unionUser.getUnion()) ? View.VISIBLE : View.GONE);
            clyEmailIsBindContainer.setVisibility(TextUtils.isEmpty(unionUser.getUnion()) ? View.GONE : View.VISIBLE);
            tvName.setText(unionUser.getUnion());
        }else {
            // Other modes hide the description and leave the other containers as the layout sets
            // them.
            tvDescribe.setVisibility(View.GONE);
        }
        // The tag and triangle are set to VISIBLE only for "login" mode when the last login type
        // is "goat"; otherwise this code leaves them as the layout sets them.
        if (TextUtils.equals(pageType,"login") && TextUtils.equals(loginType,"goat")){
            tvTag.setVisibility((TextUtils.equals(pageType,"login") && TextUtils.equals(loginType,"goat")) ? View.VISIBLE : View.GONE);
            vTriangle.setVisibility((TextUtils.equals(pageType,"login") && TextUtils.equals(loginType,"goat")) ? View.VISIBLE : View.GONE);
            tvTag.setText(UIDataStorage.getCfg().content.unionUiLastChose);
        }
        // The switch-account link exists only in bind mode, since the other modes already list
        // accounts to switch to.
        tvSwitchAccount.setVisibility(TextUtils.equals(pageType, "bind") ? View.VISIBLE : View.GONE);
        tvTitle.setText(TextUtils.equals(pageType, "bind") ? UIDataStorage.getCfg().content.unionUIHeadlineContent : UIDataStorage.getCfg().content.unionUiLoginBtn);
        ibClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
        // Both branches are cast to Object so the conditional has one type; Glide then loads
        // either the bundled drawable id or the config image URL.
        Glide.with(activityWeak.get().getApplicationContext()).load(TextUtils.isEmpty(UIDataStorage.getCfg().content.unionuiCloseBtnImage) ? (Object) Integer.valueOf(Resource.getDrawable(context, "union_ic_login_close")) : (Object) UIDataStorage.getCfg().content.unionuiCloseBtnImage).into(ibClose);

        // The provider icon always comes from config and gets 4 dp rounded corners, converted to
        // pixels for this screen.
        Glide.with(activityWeak.get().getApplicationContext()).load(UIDataStorage.getCfg().thirdTypeLoginConfig.gIconCdn)
                .transform(new RoundedCorners(Screen.getPixelsFromDp(getContext(), 4))).into(ivIcon);
        // With no background image configured, clyFirstContainer keeps its layout background.
        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUIBgImage)){
            Glide.with(activityWeak.get().getApplicationContext()).load(UIDataStorage.getCfg().content.unionUIBgImage)
                    .transform(new RoundedCorners(Screen.getPixelsFromDp(context, 8)))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The drawable is set as the view background rather than loaded into
                            // an ImageView, so a CustomTarget is needed; onLoadCleared does
                            // nothing, so the last drawable stays.
                            clyFirstContainer.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
        
        // An empty config image falls back to a bundled selector background; otherwise the config
        // image replaces it once Glide has loaded it.
        if (TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUIConfirmBtnImage)){
            btnConfirm.setBackgroundResource(Resource.getDrawable(context,"union_selector_solid_9_d71c37_a3a3a3"));
        }else {
            Glide.with(activityWeak.get().getApplicationContext()).load(UIDataStorage.getCfg().content.unionUIConfirmBtnImage).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    btnConfirm.setBackground(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
        tvDescribe.setText(UIDataStorage.getCfg().content.unionUIHint);
        etEmail.setHint(UIDataStorage.getCfg().content.loginGEmailExample);
        etVerifyCode.setHint(UIDataStorage.getCfg().content.loginGCaptchaHint);
        tvGetCode.setText(UIDataStorage.getCfg().content.loginGGetCaptcha);
        btnConfirm.setText(UIDataStorage.getCfg().content.unionUIConfirmBtnContent);
        tvSwitchAccount.setText(UIDataStorage.getCfg().content.unionUISwitchAccountBtn);

        // Both listeners open their page URL from ConfigStorage at click time in the SDK web view
        // dialog.
        View.OnClickListener teamOfServiceListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewDialogManager.getInstance().openUrl(activityWeak.get(), ConfigStorage.getCfg().getTeamOfServiceUrl());
            }
        };

        View.OnClickListener privacyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewDialogManager.getInstance().openUrl(activityWeak.get(), ConfigStorage.getCfg().getPrivacyAgreementUrl());
            }
        };

        // With no policy text configured, tvAgreementTerms is left with its layout text and no
        // clickable spans.
        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUIPrivacyPolicy)){
            SpannableString spannableString = new SpannableString(UIDataStorage.getCfg().content.unionUIPrivacyPolicy);
            // The privacy span covers the first place where the agreement phrase occurs inside the
            // policy text; for "Read Terms and Privacy" and the phrase "Privacy" it spans 15 to
            // 22.
            spannableString.setSpan(new RichTextClickable(privacyListener)
                            .setTextColor(ResourcesCompat.getColor(context.getResources(), Resource.getColor(context,"union_theme_red_enable"), null)),
                    UIDataStorage.getCfg().content.unionUIPrivacyPolicy.indexOf(UIDataStorage.getCfg().content.unionUIPrivacyAgreement),
                    UIDataStorage.getCfg().content.unionUIPrivacyPolicy.indexOf(UIDataStorage.getCfg().content.unionUIPrivacyAgreement) + UIDataStorage.getCfg().content.unionUIPrivacyAgreement.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The terms span is found the same way from the team-of-service phrase, so both
            // phrases must appear in the policy string.
            spannableString.setSpan(new RichTextClickable(teamOfServiceListener)
                            .setTextColor(ResourcesCompat.getColor(context.getResources(), Resource.getColor(context,"union_theme_red_enable"), null)),
                    UIDataStorage.getCfg().content.unionUIPrivacyPolicy.indexOf(UIDataStorage.getCfg().content.unionUITeamOfService),
                    UIDataStorage.getCfg().content.unionUIPrivacyPolicy.indexOf(UIDataStorage.getCfg().content.unionUITeamOfService) + UIDataStorage.getCfg().content.unionUITeamOfService.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // ClickableSpan taps reach the listeners only when the TextView uses
            // LinkMovementMethod.
            tvAgreementTerms.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight stops the tapped span from flashing the default selection
            // colour.
            tvAgreementTerms.setHighlightColor(Color.TRANSPARENT);
            tvAgreementTerms.setText(spannableString);
        }
    }

    /**
     * Sizes the dialog from the screen and sets clyFirstContainer's ConstraintLayout ratio for the
     * current orientation.
     */
    private void  setWindowsSize() {

        if (Screen.isScreenLandscape(context)) {
            //横向的(按宽度判断)
            int viewW = (int) (Screen.getScreenHeight(context) * 750 / 1080.0 / 0.5325542570951586);
            int viewH = Screen.getScreenHeight(context) * 959 / 1080;
            // When the derived width is wider than the screen, it is replaced by 725/1080 of the
            // screen width, and the height stays unchanged.
            if (viewW > Screen.getScreenWidth(context)) {
                viewW = Screen.getScreenWidth(context) * 725 / 1080;
            }
            setSize(viewW,  viewH);
        } else {

            //竖向的(按高度判断)
            int viewW = Screen.getScreenWidth(context) * 994 / 1080;
            int viewH = (int) (Screen.getScreenWidth(context) * 994 / 1080.0 / 0.6673387096774194);
            // A height above the screen is replaced by 496/640 of the screen height, and the width
            // stays unchanged.
            if (viewH > Screen.getScreenHeight(context)) {
                viewH = Screen.getScreenHeight(context) * 496 / 640;
            }
            setSize(viewW,  viewH);
        }
        // cly_container is looked up in the dialog's content; when it is absent, no ratio is
        // applied.
        clyFirstContainer = findViewById(Resource.getId(context, "cly_container"));
        if (clyFirstContainer != null) {
            ConstraintLayout.LayoutParams arLayoutParams = (ConstraintLayout.LayoutParams) clyFirstContainer.getLayoutParams();
          if (Screen.isScreenLandscape(context)) {
                Logger.print("BindOrSwitchAccountDialog", "beforeInitView", "横屏");
                // "H," makes ConstraintLayout derive the height from the width at 599:319 (width
                // to height).
                arLayoutParams.dimensionRatio = "H,599:319";
            } else {
                Logger.print("BindOrSwitchAccountDialog", "beforeInitView", "竖屏");
                // "W," makes ConstraintLayout derive the width from the height at 331:496.
                arLayoutParams.dimensionRatio = "W,331:496";
            }
        }
    }

    /**
     * Plays a short press animation on the view and runs the action when it ends, so every
     * button's work starts after the animation, not at the tap.
     */
    private void setAnimation(View view, Action action) {
        // CycleInterpolator(0.5f) traces half a sine wave, so the view moves 5 px down and back;
        // at the midpoint translationY is 5.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 0, 5);
        anim.setInterpolator(new CycleInterpolator(0.5f));

        // The same half cycle shrinks the width to 95% and restores it, reaching 0.95 at the
        // midpoint.
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.95f);
        scaleAnim.setInterpolator(new CycleInterpolator(0.5f));

        AnimatorSet set = new AnimatorSet();
        set.setDuration(100);
        // Both animations start together after a 100 ms delay and last 100 ms, so the action runs
        // about 200 ms after the tap.
        set.play(anim).with(scaleAnim).after(100);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A Throwable from the action is only logged, so a failing click handler does not
                // crash the app and shows the user nothing.
                try {
                    action.run();
                }catch (Throwable e){
                    Logger.print("onAnimationEnd throwable:",e);
                }
            }
        });
        set.start();
    }

    /**
     * Asks the server to email a captcha, then starts the resend countdown only after a successful
     * send.
     */
    private void sendCode() {
        if (TextUtils.isEmpty(etEmail.getText())){
            Toaster.show(activityWeak.get(), UIDataStorage.getCfg().content.unionUIEmailEmptyHint);
            return;
        }
        SDKTrackManager.getInstance().userCenterTrackLog(LifecycleCallback.CREATE.getCurrentActivity(), TextUtils.equals(pageType, "bind") ? "uni_sdk_bind_get_captcha" : "uni_sdk_login_get_captcha", "email", etEmail.getText().toString());
        // The action value is "goat_login" in "switchAccount" mode and "goat_register" otherwise,
        // the same rule generateParameterJsonString uses, so the code and the later confirm
        // request carry the same action.
        UnionHttpApi.sendCaptchaToEmail(activityWeak.get(), new SendGuardCode(etEmail.getText().toString(), TextUtils.equals(pageType, "switchAccount") ? "goat_login" : "goat_register"), new DispatcherWithLoading<>(activityWeak.get(), new DispatcherCallback<None>() {
            @Override
            public void onSuccess(String msg, None none) {
                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("email",etEmail.getText().toString());
                hashMap.put("is_success",1);
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),TextUtils.equals(pageType, "bind") ? "uni_sdk_bind_send_captcha_result" : "uni_sdk_login_send_captcha_result",hashMap);
                // Failure and error paths show the message and leave tvGetCode enabled, so the
                // user can retry at once.
                countDownTime();
            }

            @Override
            public void onFailure(int code, String msg) {
                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("email",etEmail.getText().toString());
                hashMap.put("is_success",0);
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),TextUtils.equals(pageType, "bind") ? "uni_sdk_bind_send_captcha_result" : "uni_sdk_login_send_captcha_result",hashMap);
                Toaster.show(activityWeak.get(), msg);
            }

            @Override
            public void onError(Exception e) {
                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("email",etEmail.getText().toString());
                hashMap.put("is_success",0);
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),TextUtils.equals(pageType, "bind") ? "uni_sdk_bind_send_captcha_result" : "uni_sdk_login_send_captcha_result",hashMap);
                Toaster.show(activityWeak.get(), e.getMessage());
            }
        }), new TypeToken<Resp<None>>() {
        });
    }

    /**
     * Disables tvGetCode for 60 seconds and shows the seconds left, then restores its label and
     * enables it again.
     */
    private void countDownTime() {
        // 60秒, 1秒  倒计时
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: 59,500 ms left shows "59s".
                tvGetCode.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setText(UIDataStorage.getCfg().content.loginGGetCaptcha);
                this.cancel();
            }
        };
        countDownTimer.start();
        // While disabled, tvGetCode ignores taps, so no second timer or send can start until
        // onFinish enables it again.
        tvGetCode.setEnabled(false);
    }

    /**
     * Sends the email and captcha in one request; the outcome depends on pageType: sign-in and
     * close in the login modes, view refresh in bind mode.
     */
    private void confirmAction() {
        if (TextUtils.equals(pageType,"bind")) {
            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_bind_submit","bind_type","goat");
        } else {
            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_submit","login_type","goat");
        }

        // "goat" is the provider type sent with the JSON body from generateParameterJsonString.
        LoginWithBindThird param = new LoginWithBindThird("goat", generateParameterJsonString());
        UnionHttpApi.signInWithBindThird(activityWeak.get(), param, new DispatcherWithLoading<>(activityWeak.get(), new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser unionUser) {
                try {
                    HashMap<String,Object> hashMap = new HashMap<>();
                    hashMap.put("email",etEmail.getText().toString());
                    hashMap.put("is_success",1);
                    // Every non-bind mode, both "login" and "switchAccount", takes the sign-in
                    // path here.
                    if (!TextUtils.equals(pageType,"bind")) {
                        hashMap.put("login_type","goat");
                        SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",hashMap);
                        // LOGIN_TYPE_GID is stored as the latest type; initView turns it back into
                        // "goat" the next time this dialog opens.
                        Cache.getInstance().getFileCache(activityWeak.get()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_GID);
                        UnionListener defalutUnionListener = DispatcherManager.getInstance().getDefalutUnionListener();
                        if (defalutUnionListener!=null) {
                            defalutUnionListener.switchAccountEvent(unionUser);
                        }
                        // The login record is written before the Action runs and the dialog
                        // closes, so the stored records already include this account.
                        LoginRecordEntity loginRecordEntity = new LoginRecordEntity(unionUser, "goat");
                        DataRepository.getInstance(context).insertLoginRecord(loginRecordEntity);
                        if (action!=null) {
                            action.run();
                        }
                        dismiss();
                    }else {
                        hashMap.put("bind_type","goat");
                        SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_bind_result",hashMap);
                        clyInputContainer.setVisibility(TextUtils.isEmpty(unionUser.getUnion()) ? View.VISIBLE : View.GONE);
                        tvDescribe.setVisibility(TextUtils.isEmpty(unionUser.getUnion()) ? View.VISIBLE : View.GONE);
                        btnConfirm.setVisibility(TextUtils.isEmpty(unionUser.getUnion()) ? View.VISIBLE : View.GONE);
                        clyEmailIsBindContainer.setVisibility(TextUtils.isEmpty(unionUser.getUnion()) ? View.GONE : View.VISIBLE);
                        tvName.setText(unionUser.getUnion());
                        UnionListener unionListener = DispatcherManager.getInstance().getDefalutUnionListener();
                        if (unionListener != null) {
                            unionListener.bindAccountEvent(unionUser);
                        }
                    }
                }catch (Throwable e){
                    // Any Throwable here, including one from the caller's Action, is rethrown
                    // unchecked, so it propagates out of the callback.
                    throw new RuntimeException(e);
                }

            }

            // Failure and error log the same result event keyed by pageType and show the message;
            // the entered email and code are kept for another try.
            @Override
            public void onFailure(int code, String msg) {
                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("email",etEmail.getText().toString());
                hashMap.put("is_success",0);
                Toaster.show(activityWeak.get(), msg);
                if (TextUtils.equals(pageType, "bind")){
                    hashMap.put("bind_type","goat");
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_bind_result",hashMap);
                }else {
                    hashMap.put("login_type","goat");
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",hashMap);
                }
            }

            @Override
            public void onError(Exception e) {
                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("email",etEmail.getText().toString());
                hashMap.put("is_success",0);
                Toaster.show(activityWeak.get(), e.getMessage());
                if (TextUtils.equals(pageType, "bind")){
                    hashMap.put("bind_type","goat");
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_bind_result",hashMap);
                }else {
                    hashMap.put("login_type","goat");
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",hashMap);
                }
            }
        }), new TypeToken<Resp<UnionUser>>() {
        });
    }

    /**
     * Builds the payload for LoginWithBindThird. role_id or server_id becomes "" when there is no
     * role or the id is null.
     */
    private String generateParameterJsonString() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", etEmail.getText().toString());
        jsonObject.addProperty("captcha", etVerifyCode.getText().toString());
        // Must match the captcha action chosen in sendCode for the same pageType.
        jsonObject.addProperty("action", TextUtils.equals(pageType, "switchAccount") ? "goat_login" : "goat_register");
        jsonObject.addProperty("role_id", AuthManager.getUserCenterRole() == null || AuthManager.getUserCenterRole().getRoleId() == null ? "" : AuthManager.getUserCenterRole().getRoleId());
        jsonObject.addProperty("server_id", AuthManager.getUserCenterRole() == null || AuthManager.getUserCenterRole().getServerId() == null ? "" : AuthManager.getUserCenterRole().getServerId());
         return jsonObject.toString();
    }

    /**
     * Calls UnionSDK.defaultLogin through reflection with false as its boolean argument;
     * reflection failures are logged and nothing else happens.
     */
    private void signInWithVisitor(@NonNull ItemData<UnionAccount> itemData) {
        try {
            Class<?> unionClass = Class.forName("com.dalrevex.sdk.UnionSDK");
            // getInstance is looked up by name and invoked with the Class object as its target.
            Object unionObject = unionClass.getMethod("getInstance").invoke(unionClass);
            unionClass.getMethod("defaultLogin", Activity.class, boolean.class, Dispatcher.class)
                    .invoke(unionClass.cast(unionObject), activityWeak.get(),false,new DispatcherCallback<UnionUser>() {
                        @Override
                        public void onSuccess(String msg, UnionUser unionUser) {
                            HashMap<String,Object> hashMap = new HashMap<>();
                            hashMap.put("login_type",itemData.data.type);
                            hashMap.put("is_success",1);
                            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",hashMap);
                            // On success the record is stored, the default listener gets
                            // switchAccountEvent, the Action runs and the dialog closes; a
                            // Throwable is rethrown unchecked.
                            try {
                                LoginRecordEntity loginRecordEntity = new LoginRecordEntity(itemData.data, unionUser);
                                DataRepository.getInstance(context).insertLoginRecord(loginRecordEntity);
                                UnionListener defaultUnionListener = DispatcherManager.getInstance().getDefalutUnionListener();
                                if (defaultUnionListener != null) {
                                    defaultUnionListener.switchAccountEvent(unionUser);
                                }
                                if (action!=null){
                                    action.run();
                                }
                                dismiss();
                            }catch (Throwable throwable){
                                throw new RuntimeException(throwable);
                            }

                        }

                        // Failure and error are only logged as events; no message is shown and the
                        // dialog stays open.
                        @Override
                        public void onFailure(int code, String msg) {
                            HashMap<String,Object> hashMap = new HashMap<>();
                            hashMap.put("login_type",itemData.data.type);
                            hashMap.put("is_success",0);
                            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",hashMap);
                        }

                        @Override
                        public void onError(Exception e) {
                            HashMap<String,Object> hashMap = new HashMap<>();
                            hashMap.put("login_type",itemData.data.type);
                            hashMap.put("is_success",0);
                            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",hashMap);
                        }
                    });
        } catch (Exception e) {
            Logger.print("BindOrSwitchAccountDialog", "signInWithThird Exception", e);
        }
    }

    /**
     * Starts a third-party sign-in by reflection, passing the clicked row's type as the provider
     * string.
     */
    private void signInWithThird(@NonNull ItemData<UnionAccount> itemData) {
        try {
            Class<?> unionClass = Class.forName("com.dalrevex.sdk.UnionSDK");
            Object unionObject = unionClass.getMethod("getInstance").invoke(unionClass);
            unionClass.getMethod("signInWithThird", Activity.class, String.class, Dispatcher.class)
                    .invoke(unionClass.cast(unionObject), activityWeak.get(), itemData.data.type, new DispatcherCallback<UnionUser>() {
                        @Override
                        public void onSuccess(String msg, UnionUser unionUser) {
                            try {
                                // The account that matches the row's type is picked from the
                                // user's bound accounts; its email and nick go into the result
                                // event.
                                UnionAccount typeBean = FeatureLaunch.getTypeBean(unionUser.allBind, itemData.data.type);
                                HashMap<String,Object> hashMap = new HashMap<>();
                                hashMap.put("login_type",itemData.data.type);
                                hashMap.put("third_email",typeBean.email);
                                hashMap.put("nick_name",typeBean.nick);
                                hashMap.put("is_success",1);
                                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",hashMap);
                                LoginRecordEntity loginRecordEntity = new LoginRecordEntity(itemData.data, unionUser);
                                DataRepository.getInstance(context).insertLoginRecord(loginRecordEntity);
                                UnionListener defaultUnionListener = DispatcherManager.getInstance().getDefalutUnionListener();
                                if (defaultUnionListener!=null){
                                    defaultUnionListener.switchAccountEvent(unionUser);
                                }
                                if (action!=null){
                                    action.run();
                                }
                                dismiss();
                            }catch (Throwable throwable){
                                throw new RuntimeException(throwable);
                            }

                        }

                        // As with the visitor flow, a failed third-party sign-in is only logged as
                        // an event and shows nothing.
                        @Override
                        public void onFailure(int code, String msg) {
                            HashMap<String,Object> hashMap = new HashMap<>();
                            hashMap.put("login_type",itemData.data.type);
                            hashMap.put("is_success",0);
                            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",hashMap);
                        }

                        @Override
                        public void onError(Exception e) {
                            HashMap<String,Object> hashMap = new HashMap<>();
                            hashMap.put("login_type",itemData.data.type);
                            hashMap.put("is_success",0);
                            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",hashMap);
                        }
                    });
        } catch (Exception e) {
            Logger.print("BindOrSwitchAccountDialog", "signInWithThird Exception", e);
        }
    }

    /**
     * Binds the clicked provider to the current user by reflection and, on success, marks that
     * list row as bound.
     */
    private void bindWithThird(@NonNull ItemData<UnionAccount> itemData) {
        try {
            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_bind_submit","bind_type",itemData.data.type);
            Class<?> unionClass = Class.forName("com.dalrevex.sdk.UnionSDK");
            Object unionObject = unionClass.getMethod("getInstance").invoke(unionClass);
            unionClass.getMethod("bindWithThird", Activity.class, String.class, Dispatcher.class)
                    .invoke(unionClass.cast(unionObject), activityWeak.get(), itemData.data.type, new DispatcherCallback<UnionUser>() {
                        @Override
                        public void onSuccess(String msg, UnionUser unionUser) {
                            // A null user or null bound-account list means the success is ignored:
                            // no event, no row update and no listener call.
                            if (unionUser!=null && unionUser.allBind!=null) {
                                UnionAccount typeBean = FeatureLaunch.getTypeBean(unionUser.allBind, itemData.data.type);
                                HashMap<String,Object> hashMap = new HashMap<>();
                                hashMap.put("bind_type",itemData.data.type);
                                hashMap.put("third_email",typeBean.email);
                                hashMap.put("nick_name",typeBean.nick);
                                hashMap.put("is_success",1);
                                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_bind_result",hashMap);

                                // The row's own UnionAccount is changed in place, so the adapter
                                // shows the new email and bound state.
                                itemData.data.email = typeBean.email;
                                itemData.data.isBind = true;
                                // itemData.position identifies the row to redraw; no other rows
                                // are refreshed.
                                adapter.notifyItemChanged(itemData.position);

                                UnionListener defaultUnionListener = DispatcherManager.getInstance().getDefalutUnionListener();
                                if (defaultUnionListener != null) {
                                    defaultUnionListener.bindAccountEvent(unionUser);
                                }

                                // The link-email prompt appears only when the provider gave an
                                // email and the user has no union value yet.
                                if (!TextUtils.isEmpty(typeBean.email) && TextUtils.isEmpty(unionUser.getUnion())){
                                    new LinkEmailDialog(activityWeak.get(), typeBean.email, typeBean.type, new Action() {
                                        @Override
                                        public void run() throws Throwable {
                                            // After the prompt finishes, bind mode reads the user
                                            // again from AuthManager and redoes initData's
                                            // visibility switch, so a newly linked email appears
                                            // in tvName.
                                            if (TextUtils.equals(pageType, "bind")){
                                                UnionUser unionUser = AuthManager.currentLoginUser(context);
                                                clyInputContainer.setVisibility(TextUtils.isEmpty(unionUser.getUnion()) ? View.VISIBLE : View.GONE);
                                                tvDescribe.setVisibility(TextUtils.isEmpty(unionUser.getUnion()) ? View.VISIBLE : View.GONE);
                                                btnConfirm.setVisibility(TextUtils.isEmpty(unionUser.getUnion()) ? View.VISIBLE : View.GONE);
                                                clyEmailIsBindContainer.setVisibility(TextUtils.isEmpty(unionUser.getUnion()) ? View.GONE : View.VISIBLE);
                                                tvName.setText(unionUser.getUnion());
                                            }
                                        }
                                    }).show();
                                }
                            }
                        }

                        // A failed bind logs the event only and leaves the row unbound, so it can
                        // be tapped again.
                        @Override
                        public void onFailure(int code, String msg) {
                            HashMap<String,Object> hashMap = new HashMap<>();
                            hashMap.put("bind_type",itemData.data.type);
                            hashMap.put("is_success",0);
                            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_bind_result",hashMap);
                        }

                        @Override
                        public void onError(Exception e) {
                            HashMap<String,Object> hashMap = new HashMap<>();
                            hashMap.put("bind_type",itemData.data.type);
                            hashMap.put("is_success",0);
                            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_bind_result",hashMap);
                        }
                    });
        } catch (Exception e) {
            Logger.print("BindOrSwitchAccountDialog", "bindWithThird Exception", e);
        }
    }

    /**
     * Logs attachment, then runs the base class's normal handling.
     */
    @Override
    public void onAttachedToWindow() {
        Logger.print("BindOrSwitchAccountDialog", "onAttachedToWindow");
        super.onAttachedToWindow();
    }

}
