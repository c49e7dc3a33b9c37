/*
 * Runs a dialog that binds an email through a bind request. The email can be the one passed in
 * with a third-party bind type, or another address verified by a captcha sent to it. Two panels
 * share the dialog: the email panel shows the given address, and the input panel holds the email
 * and code fields. Whichever panel is visible decides the validation, the request payload and
 * which tracking events fire at every step. Each button runs its handler only after a short press
 * animation. Getting a code starts a 60-second countdown on success; confirming notifies the
 * default listener, runs the caller's action and closes on success.
 */
package com.dalrevex.sdk.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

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
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.view.widget.RichTextClickable;
import com.dalrevex.sdk.views.dialog.BaseDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.HashMap;

public class LinkEmailDialog extends BaseDialog {
    /**
     * Outer container, found in setWindowsSize rather than initView; initData later paints the
     * configured background image onto it, so it must be assigned before that image finishes
     * loading.
     */
    private ConstraintLayout clyFirstContainer;
    private ConstraintLayout clyInputContainer;
    private ConstraintLayout clyEmailContainer;
    private TextView tvTitle;
    private ImageButton ibClose;
    private TextView tvDescribe;
    private TextView tvEmail;
    private EditText etEmail;
    private EditText etVerifyCode;
    private TextView tvGetCode;
    private Button btnConfirm;
    private TextView tvToG;
    private TextView tvSkip;
    private TextView tvAgreementTerms;
    /**
     * Either "linkThird" (start on the email panel, with a way to switch to another email) or
     * "linkOthers" (start directly on the input panel); defaults to "linkThird".
     */
    private String pageType = "linkThird";
    /**
     * Email shown on the email panel and reported as third_email in tracking; the two short
     * constructors leave it null.
     */
    private String email;
    private String thirdType;
    /**
     * Run after a successful bind, just before dismissing; a null action is skipped.
     */
    private Action action;

    private OrientationEventListener orientationEventListener;

    public LinkEmailDialog(Activity context) {
        super(context);
    }


    public LinkEmailDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    /**
     * Keeps the default pageType, so the dialog opens on the email panel.
     */
    public LinkEmailDialog(Activity context, String email, String thirdType, Action action) {
        super(context);
        this.email = email;
        this.thirdType = thirdType;
        this.action = action;
    }

    /**
     * @param pageType linkThird/linkOthers
     */
    public LinkEmailDialog(Activity context, String email, String thirdType, String pageType, Action action) {
        super(context);
        this.email = email;
        this.thirdType = thirdType;
        this.pageType = pageType;
        this.action = action;
    }

    @Override
    protected void beforeInitView() {
        // A window feature must be requested before setContentView, so this line has to stay
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(Resource.getLayout(context, "union_dialog_link_email"));
        // Transparent window background, so only the layout's own drawables and rounded corners
        // show around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView() {
        // Sizes the window and finds the outer container before the other views are looked up.
        setWindowsSize();
        clyInputContainer = findViewById(Resource.getId(getContext(), "cly_input_container"));
        clyEmailContainer = findViewById(Resource.getId(getContext(), "cly_email_container"));
        tvTitle = findViewById(Resource.getId(getContext(), "tv_title"));
        ibClose = findViewById(Resource.getId(getContext(), "ib_close"));
        tvDescribe = findViewById(Resource.getId(getContext(), "tv_describe"));
        tvEmail = findViewById(Resource.getId(getContext(), "tv_email"));
        etEmail = findViewById(Resource.getId(context, "et_email"));
        etVerifyCode = findViewById(Resource.getId(context, "et_verify_code"));
        tvGetCode = findViewById(Resource.getId(context, "tv_get_code"));
        btnConfirm = findViewById(Resource.getId(getContext(), "btn_confirm"));
        tvToG = findViewById(Resource.getId(getContext(), "tv_to_g"));
        tvSkip = findViewById(Resource.getId(getContext(), "tv_skip"));
        tvAgreementTerms = findViewById(Resource.getId(context, "tv_agreement_terms"));

        // initListener and initData use the views found above, so they depend on this method
        // having run first.
        tvEmail.setText(email);
    }

    @Override
    protected void initListener() {
        // With both flags off, neither the back key nor an outside touch closes the dialog; only
        // close, skip or a successful confirm dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ibClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        // On a "linkThird" dialog showing the input panel, close acts as a back
                        // step to the email panel instead of closing; in every other case it
                        // tracks the close and dismisses.
                        if (TextUtils.equals(pageType, "linkThird") && clyInputContainer.getVisibility() == View.VISIBLE) {
                            clyInputContainer.setVisibility(View.GONE);
                            clyEmailContainer.setVisibility(View.VISIBLE);
                            tvToG.setVisibility(View.VISIBLE);
                        }else {
                            SDKTrackManager.getInstance().userCenterTrackLog(activityWeak.get(), "uni_sdk_close_button_click", "page_type", "link");
                            dismiss();
                        }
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

        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        // Input fields are checked only on the input panel; on the email panel
                        // confirm goes straight to the auto-bind request.
                        if (clyInputContainer.getVisibility() == View.VISIBLE){
                            if (TextUtils.isEmpty(etEmail.getText())) {
                                Toaster.show(activityWeak.get(), UIDataStorage.getCfg().content.unionUIEmailEmptyHint);
                                return;
                            }
                            if (TextUtils.isEmpty(etVerifyCode.getText())) {
                                Toaster.show(activityWeak.get(), UIDataStorage.getCfg().content.unionUICaptchaEmptyHint);
                                return;
                            }
                        }

                        confirmAction();
                    }
                });
            }
        });

        tvToG.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        // Switches to the input panel and hides this link, so the only way back is
                        // the close button's back step.
                        clyInputContainer.setVisibility(View.VISIBLE);
                        clyEmailContainer.setVisibility(View.GONE);
                        tvToG.setVisibility(View.GONE);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("bind_type", thirdType);
                        map.put("third_email", email);
                        SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_link_bind_others_click", map);
                    }
                });
            }
        });

        tvSkip.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("bind_type", thirdType);
                        map.put("third_email", email);

                        // The skip event depends on the panel: on the input panel it also records
                        // whatever email has been typed, with null text sent as an empty string.
                        if (clyInputContainer.getVisibility() == View.VISIBLE) {
                            map.put("email", etEmail.getText() == null ? "" : etEmail.getText().toString());
                            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_link_others_bind_skip_click", map);
                        } else {
                            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_link_bind_skip_click", map);
                        }
                        dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        // "linkOthers" skips the email panel entirely; any other pageType keeps the layout's
        // initial panel visibility.
        if (TextUtils.equals(pageType, "linkOthers")) {
            clyInputContainer.setVisibility(View.VISIBLE);
            clyEmailContainer.setVisibility(View.GONE);
            tvToG.setVisibility(View.GONE);
        }

        tvTitle.setText(UIDataStorage.getCfg().content.unionUILinkEmailHeadline);

        // Loads the configured close image URL, or the bundled drawable resource when the URL is
        // empty.
        Glide.with(activityWeak.get().getApplicationContext())
                .load(TextUtils.isEmpty(UIDataStorage.getCfg().content.unionuiCloseBtnImage) ? Resource.getDrawable(context, "union_ic_login_close") : UIDataStorage.getCfg().content.unionuiCloseBtnImage)
                .into(ibClose);

        // The background image is rounded to 8 dp and set on the outer container only after Glide
        // delivers it, so it appears asynchronously.
        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUIBgImage)) {
            Glide.with(activityWeak.get().getApplicationContext())
                    .load(UIDataStorage.getCfg().content.unionUIBgImage)
                    .transform(new RoundedCorners(Screen.getPixelsFromDp(getContext(), 8)))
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

        // No configured button image means the bundled selector drawable is used as the confirm
        // button background.
        if (TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUIConfirmBtnImage)) {
            btnConfirm.setBackgroundResource(Resource.getDrawable(context, "union_selector_solid_9_d71c37_a3a3a3"));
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


        tvDescribe.setText(UIDataStorage.getCfg().content.unionUILinkEmailHint);
        etEmail.setHint(UIDataStorage.getCfg().content.loginGEmailExample);
        etVerifyCode.setHint(UIDataStorage.getCfg().content.loginGCaptchaHint);
        tvGetCode.setText(UIDataStorage.getCfg().content.loginGGetCaptcha);
        tvToG.setText(UIDataStorage.getCfg().content.unionUIOtherEmail);
        tvSkip.setText(UIDataStorage.getCfg().content.unionUISkip);
        btnConfirm.setText(UIDataStorage.getCfg().content.unionUIConfirmBtnContent);


        View.OnClickListener teamOfServiceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link opens its URL from the config in the SDK's web view dialog.
                WebViewDialogManager.getInstance().openUrl(activityWeak.get(), ConfigStorage.getCfg().getTeamOfServiceUrl());
            }
        };

        View.OnClickListener privacyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialogManager.getInstance().openUrl(activityWeak.get(), ConfigStorage.getCfg().getPrivacyAgreementUrl());
            }
        };

        SpannableString privacyText = new SpannableString(UIDataStorage.getCfg().content.unionUIPrivacyPolicy);
        privacyText.setSpan(new RichTextClickable(privacyClickListener).setTextColor(ResourcesCompat.getColor(context.getResources(), Resource.getColor(context, "union_theme_red_enable"), null)), UIDataStorage.getCfg().content.unionUIPrivacyPolicy.indexOf(UIDataStorage.getCfg().content.unionUIPrivacyAgreement), UIDataStorage.getCfg().content.unionUIPrivacyPolicy.indexOf(UIDataStorage.getCfg().content.unionUIPrivacyAgreement) + UIDataStorage.getCfg().content.unionUIPrivacyAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setSpan(new RichTextClickable(teamOfServiceClickListener).setTextColor(ResourcesCompat.getColor(context.getResources(), Resource.getColor(context, "union_theme_red_enable"), null)), UIDataStorage.getCfg().content.unionUIPrivacyPolicy.indexOf(UIDataStorage.getCfg().content.unionUITeamOfService), UIDataStorage.getCfg().content.unionUIPrivacyPolicy.indexOf(UIDataStorage.getCfg().content.unionUITeamOfService) + UIDataStorage.getCfg().content.unionUITeamOfService.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Clickable spans receive taps only with LinkMovementMethod set; the transparent highlight
        // hides the selection colour on tap.
        tvAgreementTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreementTerms.setHighlightColor(Color.TRANSPARENT);
        tvAgreementTerms.setText(privacyText);
    }


    /**
     * Derives the window size from the screen. In landscape, the width follows from the height and
     * is capped by the screen width; in portrait, the height follows from the width and is capped
     * by the screen height.
     */
    private void setWindowsSize() {
        // 根据横竖屏计算弹窗尺寸
        if (Screen.isScreenLandscape(context)) {
            // Landscape example with a 1080 px height: width is 1080*750/1080.0/0.53255... ≈ 1408
            // and height is 959. On a 1920 px wide screen the width is kept; on a 1280 px one it
            // drops to 1280*725/1080 = 859.
            int width = (int) (Screen.getScreenHeight(context) * 750 / 1080.0 / 0.5325542570951586);
            int height = Screen.getScreenHeight(context) * 959 / 1080;
            if (width > Screen.getScreenWidth(context)) {
                width = Screen.getScreenWidth(context) * 725 / 1080;
            }
            setSize(width, height);
        } else {
            // Portrait example with a 1080 px width: width is 994 and height is 994/0.66733... ≈
            // 1489. On a 1400 px tall screen the height drops to 1400*496/640 = 1085.
            int width = Screen.getScreenWidth(context) * 994 / 1080;
            int height = (int) (Screen.getScreenWidth(context) * 994 / 1080.0 / 0.6673387096774194);
            if (height > Screen.getScreenHeight(context)) {
                height = Screen.getScreenHeight(context) * 496 / 640;
            }
            setSize(width, height);
        }

        clyFirstContainer = findViewById(Resource.getId(context, "cly_container"));
        // The ratio makes ConstraintLayout derive the container's height from its width in
        // landscape ("H,") and its width from its height in portrait ("W,"), independent of the
        // window size set above.
        if (clyFirstContainer != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) clyFirstContainer.getLayoutParams();
            if (Screen.isScreenLandscape(context)) {
                Logger.print("BindOrSwitchAccountDialog", "beforeInitView", "横屏");
                layoutParams.dimensionRatio = "H,599:319";
            } else {
                Logger.print("BindOrSwitchAccountDialog", "beforeInitView", "竖屏");
                layoutParams.dimensionRatio = "W,331:496";
            }
        }
    }


    /**
     * Plays a brief press effect and runs the action when it ends. Any Throwable from the action
     * is logged and not rethrown, so a failing handler does not crash the click.
     */
    private void setAnimation(View view, Action action) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 0, 5);
        // A half-cycle CycleInterpolator goes out and back, so the view moves down 5 px and
        // returns to its original position.
        translationY.setInterpolator(new CycleInterpolator(0.5f));


        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.95f);
        scaleX.setInterpolator(new CycleInterpolator(0.5f));

        AnimatorSet animatorSet = new AnimatorSet();    //组合动画
        animatorSet.setDuration(100);
        // after(100) adds a 100 ms start delay to the 100 ms animation, so the action runs about
        // 200 ms after the tap.
        animatorSet.play(translationY).with(scaleX).after(100);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                try {
                    action.run();
                } catch (Throwable e) {
                    Logger.print("onAnimationEnd throwable:", e);
                }
            }
        });
        animatorSet.start();
    }

    private void sendCode() {
        // An empty email field only shows a hint; no tracking or request is made.
        if (TextUtils.isEmpty(etEmail.getText())) {
            Toaster.show(activityWeak.get(), UIDataStorage.getCfg().content.unionUIEmailEmptyHint);
            return;
        }

        SDKTrackManager.getInstance().userCenterTrackLog(LifecycleCallback. CREATE.getCurrentActivity(), "uni_sdk_link_bind_get_captcha", "email", etEmail.getText().toString());
        // The send-captcha result is tracked with is_success 1 or 0. Only success starts the
        // countdown; failure and error show their message instead.
        UnionHttpApi.sendCaptchaToEmail(activityWeak.get(), new SendGuardCode(etEmail.getText().toString(), "goat_register"), new DispatcherWithLoading<>(activityWeak.get(), new DispatcherCallback<None>() {
            @Override
            public void onSuccess(String msg, None data) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("email", etEmail.getText().toString());
                map.put("is_success", 1);
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_link_bind_send_captcha_result", map);
                countDownTime();
            }

            @Override
            public void onFailure(int code, String msg) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("email", etEmail.getText().toString());
                map.put("is_success", 0);
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_link_bind_send_captcha_result", map);
                Toaster.show(activityWeak.get(), msg);
            }

            @Override
            public void onError(Exception e) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("email", etEmail.getText().toString());
                map.put("is_success", 0);
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_link_bind_send_captcha_result", map);
                Toaster.show(activityWeak.get(), e.getMessage());
            }
        }), new TypeToken<Resp<None>>() {
        });
    }

    private void countDownTime() {
        // Counts down 60 s in 1 s steps, showing whole seconds left; for example, 42500 ms left
        // shows "42s". The button stays disabled until onFinish restores its enabled state and its
        // label.
        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setText(UIDataStorage.getCfg().content.loginGGetCaptcha);
                cancel();
            }
        };
        countDownTimer.start();
        // Disabled only after the timer starts, so a second tap cannot send another code during
        // the countdown.
        tvGetCode.setEnabled(false);
    }


    /**
     * Tracks the submit event for the visible panel, then sends the bind request with the body
     * built by generateJsonObject.
     */
    private void confirmAction() {
        HashMap<String, Object> map = new HashMap<>();
        if (clyInputContainer.getVisibility() == View.VISIBLE) {
            map.put("email", etEmail.getText().toString());
            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "link_bind_others_submit", map);
        } else {
            map.put("bind_type", thirdType);
            map.put("third_email", email);
            SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_bind_third_email", map);
        }

        // Success, failure and error all re-check the visible panel to choose the result event:
        // is_success for the input panel, is_bind for the email panel.
        UnionHttpApi.signInWithBindThird(activityWeak.get(), new LoginWithBindThird("goat", generateJsonObject()), new DispatcherWithLoading<>(activityWeak.get(), new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser data) {
                HashMap<String, Object> map = new HashMap<>();
                if (clyInputContainer.getVisibility() == View.VISIBLE) {
                    map.put("email", etEmail.getText().toString());
                    map.put("is_success", 1);
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_link_bind_others_result", map);
                } else {
                    map.put("bind_type", thirdType);
                    map.put("third_email", email);
                    map.put("is_bind", 1);
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_bind_third_email_result", map);
                }

                try {
                    // On success, the default listener gets the bound user first, then the
                    // caller's action runs, and the dialog is dismissed last. A Throwable from
                    // either is rethrown unchecked, which skips the dismiss.
                    UnionListener defaultListener = DispatcherManager.getInstance().getDefalutUnionListener();
                    if (defaultListener != null) {
                        defaultListener.bindAccountEvent(data);
                    }

                    if (action != null) {
                        action.run();
                    }
                    dismiss();
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                HashMap<String, Object> map = new HashMap<>();
                if (clyInputContainer.getVisibility() == View.VISIBLE) {
                    map.put("email", etEmail.getText().toString());
                    map.put("is_success", 0);
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_link_bind_others_result", map);
                } else {
                    map.put("bind_type", thirdType);
                    map.put("third_email", email);
                    map.put("is_bind", 0);
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_bind_third_email_result", map);
                }
                // Failure and error keep the dialog open and show the message, so the user can
                // retry.
                Toaster.show(activityWeak.get(), msg);
            }

            @Override
            public void onError(Exception e) {
                HashMap<String, Object> map = new HashMap<>();
                if (clyInputContainer.getVisibility() == View.VISIBLE) {
                    map.put("email", etEmail.getText().toString());
                    map.put("is_success", 0);
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_link_bind_others_result", map);
                } else {
                    map.put("bind_type", thirdType);
                    map.put("third_email", email);
                    map.put("is_bind", 0);
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_bind_third_email_result", map);
                }
                Toaster.show(activityWeak.get(), e.getMessage());
            }
        }), new TypeToken<Resp<UnionUser>>() {
        });
    }

    /**
     * Builds the JSON string sent as the bind request body. The input panel sends the typed email
     * and captcha; the email panel sends is_auto_bind as the string "true" with thirdType as
     * ori_bind_type. Both branches send the same action value used when requesting the captcha.
     */
    private String generateJsonObject() {
        JsonObject jsonObject = new JsonObject();
        if (clyInputContainer.getVisibility() == View.VISIBLE) {
            jsonObject.addProperty("email", etEmail.getText().toString());
            jsonObject.addProperty("captcha", etVerifyCode.getText().toString());
            jsonObject.addProperty("action", "goat_register");
        }else {
            jsonObject.addProperty("is_auto_bind", "true");
            jsonObject.addProperty("ori_bind_type", thirdType);
            jsonObject.addProperty("action", "goat_register");
        }


        // Falls back to an empty string when there is no user-center role or the id is null.
        jsonObject.addProperty("role_id", AuthManager.getUserCenterRole() != null && AuthManager.getUserCenterRole().getRoleId() != null ? AuthManager.getUserCenterRole().getRoleId() : "");
        jsonObject.addProperty("server_id", AuthManager.getUserCenterRole() != null && AuthManager.getUserCenterRole().getServerId() != null ? AuthManager.getUserCenterRole().getServerId() : "");

        // Every branch adds role_id and server_id, falling back to empty strings, so the body
        // always carries both keys.
        return jsonObject.toString();
    }


}
