/*
 * Shows a sign-in dialog where the user enters an email address and a captcha sent to that
 * address; it sizes itself to the screen orientation and styles itself from the remote UI
 * configuration in UIDataStorage. The dialog sets up its window in beforeInitView and its views in
 * initView. It fills texts, colors and the first saved email in initData, and wires the buttons in
 * initListener. Getting a code posts the email and, once the server accepts it, locks the code
 * button for 60 seconds. Confirming posts the email and captcha as JSON; on success it saves a
 * login record, notifies the default UnionListener, runs the optional Action and dismisses. A
 * popup lists earlier logins from DataRepository so the user can pick or delete one, and each
 * button tap first plays a short press animation whose end runs the real work.
 */
package com.dalrevex.sdk.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.R;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.SDKUtils;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.db.entity.LoginRecordEntity;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.storage.UIDataStorage;
import com.dalrevex.sdk.view.popup.LoginHistoryPopupWindow;
import com.dalrevex.sdk.view.utils.UIUtils;
import com.dalrevex.sdk.views.dialog.BaseDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog built on BaseDialog, which drives the lifecycle hooks overridden here; context and
 * activityWeak are inherited from it.
 */
public class EmailLoginDialog extends BaseDialog {
    private NestedScrollView nsvContainer;
    private ConstraintLayout clyInputContainer;
    private TextView tvTitle;
    private ImageButton ibClose;
    private ImageView ivArrow;
    private EditText etEmail;
    private EditText etVerifyCode;
    private TextView tvGetCode;
    private Button btnConfirm;
    private TextView tvAgreementTerms;

    /**
     * Accounts built from saved login records and rebuilt on each initData call; the first entry
     * pre-fills the email field, and the whole list is passed to the popup on every arrow tap.
     */
    private List<UnionAccount> recentLoginRecords = new ArrayList<>();
    /**
     * Created on the first arrow tap by initPopWindow and reused after that.
     */
    private LoginHistoryPopupWindow popupWindow;
    /**
     * Outer card container; it is assigned in setWindowsSize, not initView, and setImageOrColor
     * later reads it to paint the card background.
     */
    private ConstraintLayout clyFirstContainer;
    private OrientationEventListener orientationEventListener;

    /**
     * Optional callback run after a successful login, just before the dialog closes; only the
     * third constructor sets it, so it is null otherwise.
     */
    private Action action;

    public EmailLoginDialog(Activity context) {
        super(context);
    }

    public EmailLoginDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    public EmailLoginDialog(Activity activity, Action finishThirdLogin) {
        super(activity);
        this.action = finishThirdLogin;
    }

    @Override
    protected void beforeInitView() {
        // Window features must be requested before content is set, so this comes before
        // setContentView; a failure is logged and the dialog is still built.
        try {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Logger.print("EmailLoginDialog", "beforeInitView", "requestFeature error", e);
        }
        setContentView(Resource.getLayout(context, "union_dialog_email_login"));
        // The transparent window background lets the layout's own card drawables show; the window
        // spans the full width and wraps its height.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView() {
        // Sizes the window first; this call also looks up clyFirstContainer, which is why the
        // lookups below leave it out.
        setWindowsSize();
        nsvContainer = findViewById(Resource.getId(context, "nsv_container"));
        clyInputContainer = findViewById(Resource.getId(getContext(), "cly_input_container"));
        tvTitle = findViewById(Resource.getId(getContext(), "tv_title"));
        ibClose = findViewById(Resource.getId(getContext(), "ib_close"));
        ivArrow = findViewById(Resource.getId(getContext(), "iv_arrow"));
        etEmail = findViewById(Resource.getId(context, "et_email"));
        etVerifyCode = findViewById(Resource.getId(context, "et_verify_code"));
        tvGetCode = findViewById(Resource.getId(context, "tv_get_code"));
        btnConfirm = findViewById(Resource.getId(getContext(), "btn_confirm"));
        tvAgreementTerms = findViewById(Resource.getId(context, "tv_agreement_terms"));
    }

    @Override
    protected void initListener() {
        // The dialog ignores outside touches and the back key, so the close button and a
        // successful login are the only ways it dismisses itself.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        ibClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Each action runs from setAnimation's end callback, so tracking and dismissal
                // happen about 200 ms after the tap.
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        SDKTrackManager.getInstance().userCenterTrackLog(activityWeak.get(), "uni_sdk_close_button_click", "page_type", "link");
                        EmailLoginDialog.this.dismiss();
                    }
                });
            }
        });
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
        ivArrow.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.print("EmailLoginDialog", "onSingleClick");
                // The popup is built on first use, and the current records are passed in again on
                // every tap so later changes to the list show.
                if (popupWindow == null) {
                    initPopWindow();
                }
                popupWindow.setData(recentLoginRecords);
                if (!popupWindow.isShowing()) {
                    // The arrow turns to -180 degrees while the list is open and back to 0 when it
                    // closes; closing by an outside touch is handled by the popup's dismiss
                    // listener.
                    rotateExpandIcon(ivArrow.getRotation(), -180f, ivArrow);
                    popupWindow.show(etEmail, "");
                } else {
                    rotateExpandIcon(ivArrow.getRotation(), 0f, ivArrow);
                    popupWindow.dismiss();
                }

            }
        });
        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        // Both fields must be non-empty before the login request; each empty case
                        // shows its own configured hint and stops.
                        if (TextUtils.isEmpty(etEmail.getText())) {
                            Toaster.show(activityWeak.get(), UIDataStorage.getCfg().content.unionUIEmailEmptyHint);
                            return;
                        }
                        if (TextUtils.isEmpty(etVerifyCode.getText())) {
                            Toaster.show(activityWeak.get(), UIDataStorage.getCfg().content.unionUICaptchaEmptyHint);
                            return;
                        }
                        confirmAction();
                    }
                });
            }
        });

    }

    @Override
    protected void initData() {
        // Cleared first so repeated calls don't duplicate entries.
        recentLoginRecords.clear();
        List<LoginRecordEntity> loginRecordEntities = DataRepository.getInstance(context).loadLoginRecordsWithTypeIsG();
        for (LoginRecordEntity loginRecordEntity : loginRecordEntities) {
            // Each stored record is copied into a UnionAccount with its type, email, name, icon,
            // token and user id.
            UnionAccount unionAccount = new UnionAccount(loginRecordEntity.type, loginRecordEntity.email, loginRecordEntity.name, loginRecordEntity.icon, loginRecordEntity.token, loginRecordEntity.userId);
            recentLoginRecords.add(unionAccount);
        }
        // With no saved records the history arrow is hidden; otherwise the email field starts with
        // the email of the first record the repository returned.
        if (recentLoginRecords == null || recentLoginRecords.isEmpty()) {
            ivArrow.setVisibility(View.GONE);
        } else {
            etEmail.setText(recentLoginRecords.get(0).email);
        }

        setImageOrColor();
        // The title joins the configured display name and the login button label with a single
        // space.
        tvTitle.setText(UIDataStorage.getCfg().thirdTypeLoginConfig.gShownName + " " + UIDataStorage.getCfg().content.unionUiLoginBtn);
        etEmail.setHint(UIDataStorage.getCfg().content.loginGEmailExample);
        etVerifyCode.setHint(UIDataStorage.getCfg().content.loginGCaptchaHint);
        tvGetCode.setText(UIDataStorage.getCfg().content.loginGGetCaptcha);
        btnConfirm.setText(UIDataStorage.getCfg().content.unionUIConfirmBtnContent);

        // Two click handlers for the agreement text: the first opens the privacy agreement URL and
        // the second the terms of service URL, both in the SDK web view.
        UIUtils.setPrivacyService(tvAgreementTerms,
                (view) ->
                        WebViewDialogManager.getInstance().openUrl(activityWeak.get(), ConfigStorage.getCfg().getPrivacyAgreementUrl())
                ,
                (view) ->
                        WebViewDialogManager.getInstance().openUrl(activityWeak.get(), ConfigStorage.getCfg().getTeamOfServiceUrl())
        );
    }

    /**
     * Applies optional overrides from the UI config. Each color is applied only when its config
     * string is non-empty, so unset values keep the layout's defaults. Colors are parsed with
     * SDKUtils.parseRGBA, and image URLs are loaded through Glide.
     */
    private void setImageOrColor() {
        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiTextColor)) {
            tvTitle.setTextColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiTextColor));
            tvAgreementTerms.setTextColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiTextColor));
        }
        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiButtonTextColor)) {
            btnConfirm.setTextColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiButtonTextColor));
        }
        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiInputTextColor)) {
            etEmail.setTextColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiInputTextColor));
            etVerifyCode.setTextColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiInputTextColor));
        }
        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiInputTextNoticeColor)) {
            etEmail.setHintTextColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiInputTextNoticeColor));
            etVerifyCode.setHintTextColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiInputTextNoticeColor));
        }
        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiCaptchaTextColor)) {
            tvGetCode.setTextColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiCaptchaTextColor));
        }

        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiThirdLoginItemBgColor)) {
            // mutate() is called before setColor so the new color stays on this view's drawable
            // and does not change drawable state shared with other views; the background must be a
            // GradientDrawable for the cast.
            clyInputContainer.getBackground().mutate();
            ((GradientDrawable) clyInputContainer.getBackground()).setColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiThirdLoginItemBgColor));
        }
        // Without a background image the card uses a layer-list drawable, and the configured
        // background color paints only the layer with id item_second.
        if (TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUIBgImage)) {
            clyFirstContainer.setBackgroundResource(Resource.getDrawable(activityWeak.get(), "union_layer_list_shape_solid_10_white"));
            if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiBackgroundColor)) {
                clyFirstContainer.getBackground().mutate();
                ((GradientDrawable) ((LayerDrawable) clyFirstContainer.getBackground()).findDrawableByLayerId(R.id.item_second)).setColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiBackgroundColor));
            }
        } else {
            // With an image URL, Glide loads it asynchronously with the shared
            // UIDataStorage.option and sets it as the card background when it is ready; until then
            // the layout's own background stays. The request is tied to the application context
            // rather than the activity.
            Glide.with(activityWeak.get().getApplicationContext())
                    .load(UIDataStorage.getCfg().content.unionUIBgImage)
                    .apply(UIDataStorage.option)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            clyFirstContainer.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
        // Confirm button: a configured image takes priority. Otherwise the button gets a solid
        // shape tinted with the configured color, or the default selector when no color is set.
        if (TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUIConfirmBtnImage)) {
            if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiDefaultButtonBgColor)) {
                btnConfirm.setBackgroundResource(Resource.getDrawable(context, "union_shape_solid_9_d71c37"));
                btnConfirm.getBackground().mutate();
                ((GradientDrawable) btnConfirm.getBackground()).setColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiDefaultButtonBgColor));
            } else {
                btnConfirm.setBackgroundResource(Resource.getDrawable(context, "union_selector_solid_9_d71c37_a3a3a3"));
            }
        } else {
            Glide.with(activityWeak.get().getApplicationContext())
                    .load(UIDataStorage.getCfg().content.unionUIConfirmBtnImage)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            btnConfirm.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }

        // The close icon loads either the configured image URL or the bundled drawable resource id
        // through the same Glide call.
        Glide.with(activityWeak.get().getApplicationContext())
                .load(TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiCloseBtnImage) ? Resource.getDrawable(context, "union_ic_login_close") : UIDataStorage.getCfg().content.unionUiCloseBtnImage)
                .into(ibClose);

        // The content margin is read in dp and applied as left and right padding only when it
        // exceeds 25. For example, "30" becomes 30 dp in pixels, while "20" leaves the padding
        // unchanged. A non-empty value must be an integer string for parseInt.
        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiBackgroundContentMargin) && Integer.parseInt(UIDataStorage.getCfg().content.unionUiBackgroundContentMargin) > 25) {
            int margin = Screen.getPixelsFromDp(getContext(), Integer.parseInt(UIDataStorage.getCfg().content.unionUiBackgroundContentMargin));
            nsvContainer.setPadding(margin, 0, margin, 0);
        }
    }

    @Override
    public boolean isHideNavigation() {
        return true;
    }

    /**
     * Computes the window size from the screen size and orientation, then sets the card's aspect
     * ratio.
     */
    private void setWindowsSize() {
        if (Screen.isScreenLandscape(context)) {
            // Landscape: the height is 959/1080 of the screen height. The width candidate is
            // 900/1080 of the screen height divided by the constant. On a 2400x1080 screen, 900 /
            // 0.53255... is about 1689, which fits, so the window is 1689x959. On a 1600-wide
            // screen the candidate is too wide, so 1600*725/1080 = 1074 is used.
            double baseLineHeight = Screen.getScreenHeight(context) * 900 / 1080.0;
            int baseLineWithByHeight = (int) (baseLineHeight / 0.5325542570951586);
            int dialogHeight = Screen.getScreenHeight(context) * 959 / 1080;
            int dialogWidth = baseLineWithByHeight > Screen.getScreenWidth(context) ? Screen.getScreenWidth(context) * 725 / 1080 : baseLineWithByHeight;
            setSize(dialogWidth, dialogHeight);
        } else {
            // Portrait: the width is 994/1080 of the screen width, and the height candidate is
            // that width divided by the constant. On a 1080-wide screen, 994 / 0.66733... gives
            // 1489, which is kept when the screen is taller than that. On a 1400-tall screen the
            // height falls back to 1400*496/640 = 1085.
            int baseLineWidth = Screen.getScreenWidth(context) * 994 / 1080;
            int baseLineHeightByWidth = (int) (Screen.getScreenWidth(context) * 994 / 1080.0 / 0.6673387096774194);
            int dialogHeight = baseLineHeightByWidth > Screen.getScreenHeight(context) ? Screen.getScreenHeight(context) * 496 / 640 : baseLineHeightByWidth;
            int dialogWidth = baseLineWidth;
            setSize(dialogWidth, dialogHeight);
        }
        clyFirstContainer = findViewById(Resource.getId(context, "cly_container"));
        if (clyFirstContainer != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) clyFirstContainer.getLayoutParams();
            if (Screen.isScreenLandscape(context)) {
                Logger.print("EmailLoginDialog", "beforeInitView", "横屏");
                // The H and W prefixes tell ConstraintLayout which side to derive from the other.
                // Landscape derives the height from the width at 599:319; portrait derives the
                // width from the height at 331:496.
                layoutParams.dimensionRatio = "H,599:319";
            } else {
                Logger.print("EmailLoginDialog", "beforeInitView", "竖屏");
                layoutParams.dimensionRatio = "W,331:496";
            }
        }

    }

    /**
     * Plays a press effect, then runs the action. After a 100 ms delay the view moves down 5 px
     * and shrinks to 95% width over 100 ms. CycleInterpolator(0.5f) follows half a sine wave, so
     * both values go out and return to their start. Throwables from the action are logged, not
     * rethrown.
     */
    private void setAnimation(View v, Action run) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(v, "translationY", 0, 5);
        translationY.setInterpolator(new CycleInterpolator(0.5f));
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.95f);
        scaleX.setInterpolator(new CycleInterpolator(0.5f));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        animatorSet.play(translationY).with(scaleX).after(100);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    run.run();
                } catch (Throwable e) {
                    Logger.print("onAnimationEnd throwable:", e);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Checks the email, logs a tracking event, then requests a captcha for the trimmed email with
     * the same action tag that generateJsonObject sends at login.
     */
    private void sendCode() {
        if (TextUtils.isEmpty(etEmail.getText())) {
            Toaster.show(activityWeak.get(), UIDataStorage.getCfg().content.unionUIEmailEmptyHint);
            return;
        }
        SDKTrackManager.getInstance().userCenterTrackLog(activityWeak.get(), "uni_sdk_login_get_captcha", "email", UIUtils.trim(etEmail));
        UnionHttpApi.sendCaptchaToEmail(activityWeak.get(), new SendGuardCode(UIUtils.trim(etEmail), "goat_login"), new DispatcherWithLoading<>(activityWeak.get(), new DispatcherCallback<None>() {
            @Override
            public void onSuccess(String s, None none) {
                Map<String, Object> param = new HashMap<>();
                param.put("email", UIUtils.trim(etEmail));
                param.put("is_success", 1);
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_login_send_captcha_result", param);
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable.
                countDownTime();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Map<String, Object> param = new HashMap<>();
                param.put("email", UIUtils.trim(etEmail));
                param.put("is_success", 0);
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_login_send_captcha_result", param);
                // Failure and error both record is_success 0 and show either the server message or
                // the exception message.
                Toaster.show(activityWeak.get(), msg);
            }

            @Override
            public void onError(Exception e) {
                Map<String, Object> param = new HashMap<>();
                param.put("email", UIUtils.trim(etEmail));
                param.put("is_success", 0);
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_login_send_captcha_result", param);
                Toaster.show(activityWeak.get(), e.getMessage());
            }
        }), new TypeToken<Resp<None>>() {
        });

    }

    /**
     * Locks the get-code button for 60 seconds and shows the whole seconds left; for example,
     * 42,700 ms remaining shows "42s" because the division truncates. When the timer finishes, the
     * button is enabled again and gets back its configured label.
     */
    private void countDownTime() {
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setText(UIDataStorage.getCfg().content.loginGGetCaptcha);
                cancel();
            }
        };
        countDownTimer.start();
        // A disabled view receives no clicks, so no second request can start while the timer runs.
        tvGetCode.setEnabled(false);
    }

    /**
     * Posts the email and captcha to the sign-in endpoint; on success it records the login locally
     * and passes the user on to the listener and the optional action.
     */
    private void confirmAction() {
        Map<String, Object> param = new HashMap<>();
        param.put("email", UIUtils.trim(etEmail));
        SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_login_submit", "login_type", "goat");
        UnionHttpApi.signInWithBindThird(activityWeak.get(), new LoginWithBindThird("goat", generateJsonObject()), new DispatcherWithLoading<>(activityWeak.get(), new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String s, UnionUser unionUser) {
                try {
                    Map<String, Object> param = new HashMap<>();
                    param.put("email", UIUtils.trim(etEmail));
                    param.put("is_success", 1);
                    param.put("login_type", "goat");
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_login_result", param);
                    // The success path runs in this order: store the latest login type in the file
                    // cache, notify the default listener of the account switch, save a login
                    // record so the email appears in future history, run the optional action, then
                    // dismiss.
                    Cache.getInstance().getFileCache(activityWeak.get()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_GID);
                    UnionListener defalutUnionListener = DispatcherManager.getInstance().getDefalutUnionListener();
                    if (defalutUnionListener != null) {
                        defalutUnionListener.switchAccountEvent(unionUser);
                    }
                    LoginRecordEntity loginRecordEntity = new LoginRecordEntity(unionUser, "goat");
                    DataRepository.getInstance(context).insertLoginRecord(loginRecordEntity);
                    Logger.print("EmailLoginDialog", "confirmAction run");
                    if (action != null) {
                        Logger.print("EmailLoginDialog", "confirmAction action to run");
                        action.run();
                    }
                    EmailLoginDialog.this.dismiss();
                } catch (Throwable e) {
                    // Any Throwable from the steps above, including one from the action, is
                    // rethrown unchecked, so dismiss is skipped when an earlier step fails.
                    throw new RuntimeException(e);
                }
            }

            // Failures are only tracked here; this callback shows no message.
            @Override
            public void onFailure(int errorCode, String msg) {
                Map<String, Object> param = new HashMap<>();
                param.put("email", UIUtils.trim(etEmail));
                param.put("is_success", 0);
                param.put("login_type", "goat");
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_login_result", param);
            }

            @Override
            public void onError(Exception e) {
                Map<String, Object> param = new HashMap<>();
                param.put("email", UIUtils.trim(etEmail));
                param.put("is_success", 0);
                param.put("login_type", "goat");
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_login_result", param);
            }
        }), new TypeToken<Resp<UnionUser>>() {
        });
    }

    @NonNull
    private String generateJsonObject() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", UIUtils.trim(etEmail));
        jsonObject.addProperty("captcha", UIUtils.trim(etVerifyCode));
        jsonObject.addProperty("action", "goat_login");
        jsonObject.addProperty("role_id", AuthManager.currentLoginRole() != null && AuthManager.currentLoginRole().getRoleId() != null ? AuthManager.currentLoginRole().getRoleId() : "");
        jsonObject.addProperty("server_id", AuthManager.currentLoginRole() != null && AuthManager.currentLoginRole().getRoleId() != null ? AuthManager.currentLoginRole().getServerId() : "");
        return jsonObject.toString();
    }

    /**
     * Sets up the history popup as focusable and outside-touchable so a touch outside closes it;
     * that fires the dismiss listener, which turns the arrow back to 0.
     */
    private void initPopWindow() {
        popupWindow = new LoginHistoryPopupWindow(getContext(), "email");
        popupWindow.setAnimationStyle(Resource.getStyle(getContext(), "union_sty_anim_popup"));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateExpandIcon(ivArrow.getRotation(), 0f, ivArrow);
            }
        });
        popupWindow.setAdapterListener(new BiConsumer<View, ItemData<UnionAccount>>() {
            @Override
            public void accept(View v, ItemData<UnionAccount> itemData) throws Throwable {
                // A row tap copies that account's email into the field and closes the list. A tap
                // on the clean icon deletes the record by user id after the press animation.
                if (v.getId() == Resource.getId(getContext(), "cly_container")) {
                    etEmail.setText(itemData.data.email);
                    popupWindow.dismiss();
                } else if (v.getId() == Resource.getId(getContext(), "iv_clean")) {
                    setAnimation(v, new Action() {
                        @Override
                        public void run() throws Throwable {
                            DataRepository.getInstance(context).deleteLoginRecordByUserId(itemData.data.userId);
                            // Once recentLoginRecords is empty, the arrow is hidden and the popup
                            // closed.
                            if (recentLoginRecords.isEmpty()) {
                                ivArrow.setVisibility(View.GONE);
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Animates a view's rotation from one angle to another over 500 ms, slowing toward the end.
     * Callers pass getRotation() as the start, so a reversal begins from wherever an unfinished
     * turn stopped.
     */
    void rotateExpandIcon(float from, float to, final View view) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setRotation((Float) valueAnimator.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

}
