/*
 * Runs the account-deletion flow inside one dialog, switching its content by the pageType string.
 * On the check page, each confirm press calls checkThird, which walks the current user's bind list
 * from position index. It re-verifies one linked login at a time (password, emailed code, or a
 * platform plugin login) and sends the result to the server through checkBindStatus. When the
 * server reports that the verified account belongs to the current user, the bundle goes to
 * AccountCancellationConditionsDialog and this dialog closes. The confirm page posts the deletion
 * request and, on success, reloads itself as the success page through updatePageType. All button
 * actions run only after setAnimation's press animation ends.
 */
package com.dalrevex.sdk.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.plugin.PluginFacebook;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginPlayGames;
import com.dalrevex.sdk.base.plugin.PluginVK;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.BindStatus;
import com.dalrevex.sdk.bean.CanDeleteAccount;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.common.utils.UiUtils;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.feature.FeatureLaunch;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.GetBindingStatus;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.view.widget.CustomLinearLayout;
import com.dalrevex.sdk.views.dialog.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 注销主弹窗
 * <p>
 * 1、确认注销
 * 根据传入的登录类型，确定显示账号名称或者 uid
 * <p>
 * 2、注销申请提交成功
 * 刷新页面显示成功样式
 * <p>
 * 3、需要进行身份验证
 * 验证通过之后进入注销条件弹窗
 * <p>
 * 4、用户没有登录
 * 提示后关闭弹窗
 */
public class AccountCancellationDialog extends BaseDialog {

    /**
     * Carries data between steps. initData reads "type", "regretTime" and "deleteTime" from it,
     * and a successful deletion request replaces it. checkBindStatus adds "type", and it is handed
     * on to AccountCancellationConditionsDialog. It stays null when the theme constructor is used.
     */
    private Bundle bundle;
    private CustomLinearLayout clyContainer;
    private ImageButton ibClose;
    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvDescribe;
    private EditText etContent;
    private Button btnCancel;
    private Button btnConfirm;

    /**
     * Shared Glide options for the portrait header icon: the default avatar drawable shows both
     * while loading and on failure, and every decoded variant is kept in the disk cache.
     */
    final private RequestOptions options = new RequestOptions().placeholder(Resource.getDrawable(getContext(), "union_icon_default_avatar"))
            .error(Resource.getDrawable(getContext(), "union_icon_default_avatar"))
            .sizeMultiplier(1f).diskCacheStrategy(DiskCacheStrategy.ALL);

    // check: 身份验证页面；input: 普通登录用户输入密码页面；success: 注销成功页面；confirm: 申请注销页面
    private String pageType = "check";
    /**
     * Position in the current user's bind list that checkThird tries next. It only ever grows, so
     * an entry that failed or was skipped is not retried while this dialog lives. The text watcher
     * also reads it to decide whether confirm needs typed input.
     */
    private int index = 0;

    /**
     * Leaves bundle null and pageType at "check".
     */
    public AccountCancellationDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    /**
     * Opens on the check page with the given bundle, which is passed on unchanged if verification
     * succeeds.
     */
    public AccountCancellationDialog(Activity activity, Bundle bundle) {
        super(activity);
        this.bundle = bundle;
    }

    /**
     * initData handles "check", "input", "success" and "confirm"; any other value matches no case,
     * so no page-specific text or visibility is set.
     */
    public AccountCancellationDialog(Activity activity, String pageType, Bundle bundle) {
        super(activity);
        this.pageType = pageType;
        this.bundle = bundle;
    }

    @Override
    protected void beforeInitView() {
        // The no-title feature is requested before setContentView because Android does not allow
        // requesting a window feature once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(Resource.getLayout(context, "union_dialog_account_cancellation"));
        // A transparent window background lets only the layout's own shape show. The width matches
        // the parent and the height wraps the content unless the landscape branch narrows it.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (Screen.isScreenLandscape(context)) {
            // 横屏
            int width = (int) (Screen.getScreenHeight(context) * 750 / 1080.0 / 0.5325542570951586);
            // In landscape the width is the screen height times 750/1080, divided by
            // 0.5325542570951586. A 1080 px tall screen gives about 1408 px, which is kept if the
            // screen is at least that wide; otherwise the width is 725/1080 of the screen width,
            // e.g. 872 px on a 1300 px wide screen.
            setWidthSize(width > Screen.getScreenWidth(context) ? 725 * Screen.getScreenWidth(context) / 1080 : width);
        }

    }

    @Override
    protected void initView() {

        clyContainer = findViewById(Resource.getId(getContext(), "cly_container"));
        ibClose = findViewById(Resource.getId(getContext(), "ib_close"));
        ivIcon = findViewById(Resource.getId(getContext(), "iv_icon"));
        tvTitle = findViewById(Resource.getId(getContext(), "tv_title"));
        tvDescribe = findViewById(Resource.getId(getContext(), "tv_describe"));

        etContent = findViewById(Resource.getId(getContext(), "et_content"));

        btnCancel = findViewById(Resource.getId(getContext(), "btn_cancel"));
        btnConfirm = findViewById(Resource.getId(getContext(), "btn_confirm"));

        // Caps the container height. In landscape the cap is 959/1080 of the screen height, i.e.
        // 959 px on a 1080 px tall screen. In portrait it is the screen width times 994/1080,
        // divided by 0.6671365283930729, which is about 1489 px for a 1080 px wide screen.
        if (Screen.isScreenLandscape(context)) {
            // 横屏
            clyContainer.setMaxHeight(959 * Screen.getScreenHeight(context) / 1080);
        } else {
            // 竖屏
            int height = (int) (994 * Screen.getScreenWidth(context) / 1080.0 / 0.6671365283930729);
            clyContainer.setMaxHeight(height);
        }
    }

    @Override
    protected void initListener() {
        // Neither outside touches nor the back key close the dialog, so it only closes through the
        // close, cancel and confirm paths below.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ibClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // On the success page, closing also finishes the sign-out: the heartbeat stops,
                // the default listener receives cancellationAccountEvent, and the switch-account
                // dialog opens before this one is dismissed. On every other page, close just
                // dismisses.
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        if (TextUtils.equals(pageType, "success")) {
                            LogManager.getInstance().stopHeartbeat();

                            UnionListener defalutUnionListener = DispatcherManager.getInstance().getDefalutUnionListener();
                            if (defalutUnionListener != null) {
                                defalutUnionListener.cancellationAccountEvent(new None());
                            }

                            FeatureLaunch.launchAccountBindOrSwitchDialog(activityWeak.get(), "switchAccount");
                        }
                        dismiss();
                    }
                });
            }
        });

        btnCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Cancel dismisses without sending any request, on whatever page is showing.
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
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
                        // Confirm depends on the page. On "confirm" it posts the deletion request.
                        // On "success" it finishes the sign-out like the close button, but opens
                        // the switch-account dialog with an extra false argument. On "check" and
                        // "input" it runs one step of checkThird.
                        if (TextUtils.equals(pageType, "confirm")) {
                            UnionHttpApi.postDeleteAccount(activityWeak.get(), new DispatcherWithLoading<>(activityWeak.get(), new DispatcherSuccess<CanDeleteAccount>() {
                                @Override
                                public void onSuccess(String message, CanDeleteAccount data) {
                                    // 提交成功
                                    bundle = new Bundle();
                                    // The old bundle is replaced, so its "type" entry is dropped;
                                    // the success page reads only these two values, and initData
                                    // treats deleteTime as seconds since the epoch.
                                    bundle.putInt("regretTime", data.getRegretTime());
                                    bundle.putInt("deleteTime", data.getDeleteTime());
                                    // Switching in place reruns initData, so the same dialog shows
                                    // the success text without closing and reopening.
                                    updatePageType("success");
                                }
                            }), new TypeToken<Resp<CanDeleteAccount>>() {
                            });

                        } else if (TextUtils.equals(pageType, "success")) {
                            LogManager.getInstance().stopHeartbeat();

                            UnionListener defalutUnionListener = DispatcherManager.getInstance().getDefalutUnionListener();
                            if (defalutUnionListener != null) {
                                defalutUnionListener.cancellationAccountEvent(new None());
                            }
                            FeatureLaunch.launchAccountBindOrSwitchDialog(activityWeak.get(), "switchAccount", false);
                            dismiss();
                        } else {
                            // 验证三方账号是否存在

                            checkThird();

                        }
                    }
                });

            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Gates confirm only when the entry at index is "common": then an empty field
                // disables the button. Past the end of the bind list the button is always enabled.
                // For any other entry the state that checkThird set is left alone.
                if (index < AuthManager.currentLoginUser(activityWeak.get()).getBindList().length) {
                    String bindUnionType = AuthManager.currentLoginUser(activityWeak.get()).getBindList()[index];
                    if (!TextUtils.isEmpty(bindUnionType)) {
                        // 邮箱或密码登录
                        if (TextUtils.equals(bindUnionType, "common")) {
                            btnConfirm.setEnabled(!TextUtils.isEmpty(s.toString()));
                        }
                    }
                } else {
                    btnConfirm.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Lays out the page for the current pageType, both at setup and again from updatePageType.
        // Each branch sets the gravity and the visibility of the input and cancel button itself,
        // so nothing depends on the previous page.
        switch (pageType) {
            case "confirm":
                tvDescribe.setGravity(Gravity.CENTER);
                etContent.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
                tvTitle.setText(UIDataStorage.getCfg().content.logoffAccountHeadline);
                // The confirm page names the account by the login type that checkBindStatus stored
                // under "type"; without a bundle the description stays unset.
                if (bundle != null) {
                    setTitleAndDescribe(bundle.getString("type"));
                }
                break;
            case "success":
                etContent.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                tvDescribe.setGravity(Gravity.LEFT);
                tvTitle.setText(UIDataStorage.getCfg().content.logoffSuccessHeadline);
                if (bundle != null) {
                    int regretTime = bundle.getInt("regretTime");
                    int deleteTime = bundle.getInt("deleteTime");

                    // The default pattern is year-month-day then time, using the default locale.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String canceledTime;
                    String language = Locale.getDefault().getLanguage();
                    // For Arabic the pattern puts the time first and then day-month-year, and it
                    // formats with the fixed China locale instead of the default one.
                    if (TextUtils.equals(language, "ar")) {
                        simpleDateFormat = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.CHINA);
                    }
                    // deleteTime is multiplied by 1000L so the product is a long; in int
                    // arithmetic any value above 2,147,483 seconds would overflow. The template
                    // gets {n1} replaced by the formatted time and {n2} by regretTime, and the
                    // highlight string puts regretTime into its own {n1}.
                    canceledTime = UIDataStorage.getCfg().content.logoffSuccessContent
                            .replace("{n1}", simpleDateFormat.format(new Date(deleteTime * 1000L)))
                            .replace("{n2}", regretTime + "");
                    String logoffSuccessContentHighLight = UIDataStorage.getCfg().content.logoffSuccessContentHighLight.replace("{n1}", regretTime + "");
                    UiUtils.setTextHighLight(activityWeak.get(), canceledTime, logoffSuccessContentHighLight, tvDescribe);
                }
                break;
            case "check":
                tvDescribe.setGravity(Gravity.CENTER);
                tvTitle.setText(UIDataStorage.getCfg().content.logoffRecertify);
                etContent.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
                // The check page fills its description through initCheck, which may dismiss the
                // dialog straight away.
                initCheck();
                break;

            case "input":
                tvDescribe.setGravity(Gravity.CENTER);
                tvTitle.setText(UIDataStorage.getCfg().content.logoffAccountCheckHeadline);
                etContent.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                break;
        }

        // Applied after the switch on every page, so the hint starts as the captcha hint;
        // checkThird replaces it with the password hint for a "common" entry.
        etContent.setHint(UIDataStorage.getCfg().content.loginGCaptchaHint);
        btnCancel.setText(UIDataStorage.getCfg().content.logoffDismiss);
        btnConfirm.setText(UIDataStorage.getCfg().content.logoffConform);

        // The header icon appears only in portrait. Glide loads it with the application context
        // and a circle crop applied to the shared options.
        if (Screen.isScreenLandscape(context)) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            Glide.with(activityWeak.get().getApplicationContext()).load(UIDataStorage.getCfg().content.logoffCenterIcon).apply(options.circleCrop().autoClone()).into(ivIcon);
        }
    }

    /**
     * 初始化 pageType 为 check 的状态
     */
    private void initCheck() {
        // With no logged-in user, a prompt is shown and the dialog closes.
        if (AuthManager.currentLoginUser(activityWeak.get()) == null) {
            new PromptDialog(activityWeak.get(), "Sorry ,Login info is null,please try again later.").show();
            dismiss();
            return;
        }

        String unionType = "";
        // Only the first bind entry decides the initial text. If that entry is empty, the anomaly
        // prompt shows and the dialog dismisses, after which setTitleAndDescribe still runs with
        // "" and takes the default case. A null or empty bind list also leaves "", which shows the
        // user id.
        if (AuthManager.currentLoginUser(activityWeak.get()).getBindList() != null && AuthManager.currentLoginUser(activityWeak.get()).getBindList().length > 0) {
            unionType = AuthManager.currentLoginUser(activityWeak.get()).getBindList()[0];
            if (TextUtils.isEmpty(unionType)) {
                new PromptDialog(activityWeak.get(), UIDataStorage.getCfg().content.logoffAccountAnomaly).show();
                dismiss();
            }
        }
        setTitleAndDescribe(unionType);
    }

    /**
     * 设置文本高亮显示 && 标题
     *
     * @param unionType 通过第一个账号登陆类型获取显示账号名称 默认游客
     */
    private void setTitleAndDescribe(String unionType) {
        // Null becomes "" because switching on a null String throws NullPointerException. "goat"
        // shows the union value, or the user id when that is empty. "common" shows the username,
        // falling back to the user id. Every other type shows the user id.
        if (unionType == null) {
            unionType = "";
        }
        switch (unionType) {
            case "goat":
                // goat 的账号为邮箱或者 uid @
                String gOATAccount = TextUtils.isEmpty(AuthManager.currentLoginUser(activityWeak.get()).getUnion()) ? AuthManager.currentLoginUser(activityWeak.get()).getUserId() : AuthManager.currentLoginUser(activityWeak.get()).getUnion();
                setText(gOATAccount);
                break;

            case "common":
                // 普通用户用户名
                String username = TextUtils.isEmpty(AuthManager.currentLoginUser(activityWeak.get()).getUsername()) ? AuthManager.currentLoginUser(activityWeak.get()).getUserId() : AuthManager.currentLoginUser(activityWeak.get()).getUsername();
                setText(username);
                break;

            case "google":
            case "pgs":
            case "vk":
            case "facebook":
            default:
                // 三方用户 uid
                setText(AuthManager.currentLoginUser(activityWeak.get()).getUserId());
                break;
        }
    }

    /**
     * Changes the page from outside or after a request: it sets pageType, then reruns initData to
     * rebuild the texts and visibility.
     */
    public void updatePageType(String pageType) {
        this.pageType = pageType;
        initData();
    }

    /**
     * 设置文本染色
     */
    private void setText(String str) {
        // On the confirm page the reminder is added on a new line. Both forms highlight str
        // itself, i.e. the account name inside the logoffAccount text.
        if (TextUtils.equals(pageType, "confirm")) {
            UiUtils.setTextHighLight(activityWeak.get(), UIDataStorage.getCfg().content.logoffAccount + str + "\n" + UIDataStorage.getCfg().content.logoffAccountReminder, str, tvDescribe);
        } else {
            UiUtils.setTextHighLight(activityWeak.get(), UIDataStorage.getCfg().content.logoffAccount + str, str, tvDescribe);
        }
    }

    private void checkThird() {
        // If the activity, the user or the bind list is unavailable, verification is skipped and
        // the conditions dialog opens with the current bundle.
        if (activityWeak.get() == null || AuthManager.currentLoginUser(activityWeak.get()) == null || AuthManager.currentLoginUser(activityWeak.get()).getBindList() == null || AuthManager.currentLoginUser(activityWeak.get()).getBindList().length == 0) {
            Log.e("TAG", "getBindList: error");
            new AccountCancellationConditionsDialog(activityWeak.get(), bundle).show();
            dismiss();
            return;
        }
        // Every bind entry has been tried without a match, so the anomaly prompt shows but the
        // dialog stays open. Later presses land here again because index is never reset.
        if (index >= AuthManager.currentLoginUser(activityWeak.get()).getBindList().length) {
            // 所都绑定的第三方账号均无法通过验证
            new PromptDialog(activityWeak.get(), UIDataStorage.getCfg().content.logoffAccountAnomaly).show();
            return;
        }
        // Trace for a bind list ["vk","common"] with the VK plugin disabled: at index 0 vk is
        // skipped and the call recurses to index 1. "common" with the field hidden shows the
        // password field and waits. The next press finds the field visible and sends the password.
        // If the server says it is not the current user, index becomes 2 and a further press
        // reaches the anomaly prompt.
        String unionType = AuthManager.currentLoginUser(activityWeak.get()).getBindList()[index];
        switch (unionType) {

            // 其他登录类型：跳过，验证下一个绑定账号
            default:
                // Unknown types are skipped by advancing index and recursing within the same call,
                // so a run of unknown entries is passed in one press.
                index = index + 1;
                setText(AuthManager.currentLoginUser(activityWeak.get()).getUserId());
                btnConfirm.setEnabled(true);
                checkThird();
                break;
            case "common":
                // Each password entry takes two presses: the first reveals a password field, with
                // confirm disabled until text is typed; the second, with the field visible, sends
                // the password for verification.
                if (etContent.getVisibility() == View.VISIBLE) {
                    btnConfirm.setEnabled(true);
                    // 验证用户输入的密码
                    checkBindStatus("common", null);
                } else {
                    // 输入密码框
                    String username = TextUtils.isEmpty(AuthManager.currentLoginUser(activityWeak.get()).getUsername()) ?
                            AuthManager.currentLoginUser(activityWeak.get()).getUserId() : AuthManager.currentLoginUser(activityWeak.get()).getUsername();
                    setText(username);
                    etContent.setVisibility(View.VISIBLE);
                    etContent.setHint(UIDataStorage.getCfg().content.logoffPasswordHint);
                    etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btnConfirm.setEnabled(!TextUtils.isEmpty(etContent.getText()));
                }
                break;
            case "goat":
                btnConfirm.setEnabled(true);
                // With the field visible, the typed code is verified. Otherwise a code is emailed
                // if the union value contains "@", and on success the field turns into a numeric
                // code input, so the next press verifies it. Without such an address the entry is
                // skipped.
                if (etContent.getVisibility() == View.VISIBLE) {
                    // 已经发送验证码到邮箱 验证邮箱验证码是否正确
                    checkBindStatus("goat", null);
                } else {
                    // 展示发送邮箱验证码。
                    if (!TextUtils.isEmpty(AuthManager.currentLoginUser(activityWeak.get()).getUnion()) && AuthManager.currentLoginUser(activityWeak.get()).getUnion().contains("@")) {
                        etContent.setVisibility(View.GONE);
                        String gOATAccount = TextUtils.isEmpty(AuthManager.currentLoginUser(activityWeak.get()).getUnion()) ? AuthManager.currentLoginUser(activityWeak.get()).getUserId() : AuthManager.currentLoginUser(activityWeak.get()).getUnion();
                        setText(gOATAccount);
                        UnionHttpApi.sendCaptchaToEmail(activityWeak.get(), new SendGuardCode(AuthManager.currentLoginUser(activityWeak.get()).getUnion(), "goat_login"), new DispatcherWithLoading<>(activityWeak.get(), new DispatcherCallback<None>() {
                            @Override
                            public void onSuccess(String message, None data) {
                                etContent.setVisibility(View.VISIBLE);
                                etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                                etContent.setHint(UIDataStorage.getCfg().content.loginGCaptchaHint);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                // A failed send only shows a toast and leaves index unchanged, so
                                // the next confirm press requests a code again.
                                Toaster.show(activityWeak.get(), message);
                            }

                            @Override
                            public void onError(Exception e) {
                                if (e != null) {
                                    Toaster.show(activityWeak.get(), e.getMessage());
                                }
                            }
                        }), new TypeToken<Resp<None>>() {
                        });
                    } else {
                        index = index + 1;
                        checkThird();
                    }

                }
                break;
            // Platform entries log in again through the matching plugin when it is enabled and
            // continue in thirdLoginCallback; a disabled plugin skips to the next entry.
            case "google":
                setText(AuthManager.currentLoginUser(activityWeak.get()).getUserId());
                btnConfirm.setEnabled(true);
                if (PluginFirebase.getInstance().enable(activityWeak.get())) {
                    PluginFirebase.getInstance().login(activityWeak.get(), thirdLoginCallback("google"));
                } else {
                    index = index + 1;
                    checkThird();
                }
                break;
            case "vk":
                setText(AuthManager.currentLoginUser(activityWeak.get()).getUserId());
                btnConfirm.setEnabled(true);
                if (PluginVK.getInstance().enable(activityWeak.get())) {
                    PluginVK.getInstance().login(activityWeak.get(), thirdLoginCallback("vk"));
                } else {
                    index = index + 1;
                    checkThird();
                }
                break;
            case "pgs":
                setText(AuthManager.currentLoginUser(activityWeak.get()).getUserId());
                btnConfirm.setEnabled(true);
                if (PluginPlayGames.getInstance().enable(activityWeak.get())) {
                    PluginPlayGames.getInstance().login(activityWeak.get(), thirdLoginCallback("pgs"));
                } else {
                    index = index + 1;
                    checkThird();
                }
                break;
            case "facebook":
                setText(AuthManager.currentLoginUser(activityWeak.get()).getUserId());
                btnConfirm.setEnabled(true);
                if (PluginFacebook.getInstance().enable(activityWeak.get())) {
                    PluginFacebook.getInstance().login(activityWeak.get(), thirdLoginCallback("facebook"));
                } else {
                    index = index + 1;
                    checkThird();
                }

                break;
        }
    }

    /**
     * 三方登陆回调
     */
    private Dispatcher<JsonObject> thirdLoginCallback(String loginType) {
        // Wraps a plugin login so that its success result goes to checkBindStatus under the same
        // login type; only the success callback is overridden here.
        return new DispatcherSuccess<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject data) {

                // The login type is logged before the binding check.
                Log.e("TAG", "onSuccess: " + loginType);

                checkBindStatus(loginType, data);
            }
        };
    }

    private void checkBindStatus(String loginType, JsonObject data) {
        GetBindingStatus getBindingStatus = null;
        // Builds the request body by login type. pgs sends the plugin's "code", and vk sends its
        // "openId" as open_id. goat sends the union email, the typed captcha, a fixed action and
        // the role and server ids. common sends the username and the trimmed password. Other types
        // such as google and facebook send openId and openUserInfo. goat and common read the input
        // field, and their data argument is null.
        if (TextUtils.equals("pgs", loginType)) {
            JsonObject params = new JsonObject();
            params.addProperty("code", data.get("code").getAsString());

            getBindingStatus = new GetBindingStatus(loginType, params.toString());
        } else if (TextUtils.equals("vk", loginType)) {
            JsonObject params = new JsonObject();
            params.addProperty("open_id", data.get("openId").getAsString());

            getBindingStatus = new GetBindingStatus(loginType, params.toString());

        } else if (TextUtils.equals("goat", loginType)) {
            JsonObject params = new JsonObject();
            params.addProperty("email", AuthManager.currentLoginUser(activityWeak.get()).getUnion());
            params.addProperty("captcha", etContent.getText().toString());
            params.addProperty("action", "goat_login");
            // When there is no role or the id is null, role_id or server_id is sent as "".
            params.addProperty("role_id", AuthManager.getUserCenterRole() == null || AuthManager.getUserCenterRole().getRoleId() == null ? "" : AuthManager.getUserCenterRole().getRoleId());
            params.addProperty("server_id", AuthManager.getUserCenterRole() == null || AuthManager.getUserCenterRole().getServerId() == null ? "" : AuthManager.getUserCenterRole().getServerId());

            getBindingStatus = new GetBindingStatus("goat", params.toString());

        } else if (TextUtils.equals("common", loginType)) {
            JsonObject params = new JsonObject();
            params.addProperty("uname", AuthManager.currentLoginUser(activityWeak.get()).getUsername());
            params.addProperty("password", !TextUtils.isEmpty(etContent.getText()) ? etContent.getText().toString().trim() : "");
            getBindingStatus = new GetBindingStatus("common", params.toString());
        } else {

            JsonObject params = new JsonObject();
            params.addProperty("openId", data.get("openId").getAsString());
            params.addProperty("openUserInfo", data.get("openUserInfo").getAsString());
            getBindingStatus = new GetBindingStatus(loginType, params.toString());
        }

        // On a match with the current user, the verified type goes into the bundle, the conditions
        // dialog opens and this one dismisses. Otherwise the input is hidden and index advances,
        // but no next step starts; the user's next confirm press continues checkThird from the
        // next entry.
        UnionHttpApi.postCheckBind(activityWeak.get(), getBindingStatus, new DispatcherWithLoading<>(activityWeak.get(), new DispatcherSuccess<BindStatus>() {
            @Override
            public void onSuccess(String message, BindStatus data) {
                if (data != null && data.isCurrentUser) {
                    // 绑定的账号当前登录用户
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("type", loginType);
                    new AccountCancellationConditionsDialog(activityWeak.get(), bundle).show();
                    dismiss();
                } else {
                    // 未绑定 或者 没有当前登录用户
                    etContent.setVisibility(View.GONE);
                    index = index + 1;
                }
            }

        }), new TypeToken<Resp<BindStatus>>() {
        });
    }

    private void setAnimation(View view, Action action){
        // The press animation starts after a 100 ms delay and both animators run for 100 ms.
        // CycleInterpolator(0.5f) follows half a sine wave, so the view moves down by up to 5 px
        // and narrows to 95% width, then returns to rest.
        ObjectAnimator moveAnimation = ObjectAnimator.ofFloat(view, "translationY", 0, 5/*稍微移动5像素*/);
        moveAnimation.setInterpolator(new CycleInterpolator(0.5f));
        ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.95f);
        scaleAnimationX.setInterpolator(new CycleInterpolator(0.5f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        animatorSet.play(moveAnimation).with(scaleAnimationX).after(100);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    action.run();
                } catch (Throwable e) {
                    Logger.print("onAnimationEnd throwable:",e);
                }
            }
        });
        animatorSet.start();
    }

    @Override
    public void onDetachedFromWindow() {
        // Only delegates to the base class.
        super.onDetachedFromWindow();
    }


}
