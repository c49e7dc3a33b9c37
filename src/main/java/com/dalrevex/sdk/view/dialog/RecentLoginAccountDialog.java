/*
 * Shows a dialog that offers one-tap sign-in with a locally stored recent account, a way to switch
 * to another account, and links to the service terms. beforeInitView sets the layout, initView
 * sizes the window and binds views, initListener wires the buttons, and initData loads login
 * records from DataRepository and applies texts and images from the UIDataStorage config. The
 * selected account is kept in unionAccount. The dropdown popup replaces it, and the confirm button
 * sends its token to signInWithAccessToken. A successful sign-in saves a fresh login record,
 * notifies the default UnionListener, dismisses the dialog and runs the caller's action.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionUserBindInfo;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;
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
import com.dalrevex.sdk.http.request.SignInWithAccessToken;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.view.popup.LoginTypePopupWindow;
import com.dalrevex.sdk.view.widget.RichTextClickable;
import com.dalrevex.sdk.views.dialog.BaseDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.ArrayList;
import java.util.List;

public class RecentLoginAccountDialog extends BaseDialog {

    /**
     * Bind info passed unchanged to BindOrSwitchAccountDialog when the user chooses another
     * account.
     */
    private UnionUserBindInfo data;
    /**
     * Caller callback, run after a successful token sign-in or after the switch-account dialog
     * completes; it may be null, and every call site checks for that.
     */
    private Action action;
    /**
     * Created lazily on the first dropdown tap and reused afterwards.
     */
    private LoginTypePopupWindow popupWindow;
    private ConstraintLayout clyFirstContainer;
    private ImageButton ibClose;
    private ImageView ivIcon;
    private TextView tvTitle;
    private ConstraintLayout clyLoginTypeContainer;
    private ImageView ivArrow;
    private TextView tvName;
    private Button btnConfirm;
    private TextView tvSwitchAccount;
    private TextView tvAgreementTerms;
    /**
     * Defaults to true; only the four-argument constructor can hide the close button.
     */
    private boolean showClose = true;
    /**
     * Account currently shown and used by tokenRefresh; it is set only through setRecentLoginView.
     */
    private UnionAccount unionAccount;

    /**
     * Login records mapped to UnionAccount in the order DataRepository returns them; index 0
     * becomes the initial selection.
     */
    private List<UnionAccount> recentLoginRecords = new ArrayList<>();

    /**
     * Leaves data and action null and showClose true.
     */
    public RecentLoginAccountDialog(@NonNull Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public RecentLoginAccountDialog(@NonNull Activity activity, UnionUserBindInfo data, Action action) {
        super(activity);
        this.data = data;
        this.action = action;
    }

    public RecentLoginAccountDialog(@NonNull Activity activity, UnionUserBindInfo data,  boolean showClose, Action action) {
        super(activity);
        this.data = data;
        this.action = action;
        this.showClose = showClose;
    }

    /**
     * 初始布局资源
     */
    @Override
    protected void beforeInitView() {
        // Must come before setContentView, because a window rejects requestFeature once content
        // has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(Resource.getLayout(context, "union_dialog_recent_login"));
        // 设置窗口背景为透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置窗口大小
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        // Sizes the window from the screen dimensions; it looks up the container itself, so it
        // does not rely on the fields bound below.
        setWindowsSize();
        // Logs the page-view event when the dialog's views are set up.
        SDKTrackManager.getInstance().userCenterTrackLog(activityWeak.get(), "uni_sdk_switch_account");

        clyFirstContainer = findViewById(Resource.getId(getContext(), "cly_container"));
        ibClose = findViewById(Resource.getId(getContext(), "ib_close"));
        ivIcon = findViewById(Resource.getId(getContext(), "iv_icon"));
        tvTitle = findViewById(Resource.getId(getContext(), "tv_title"));
        clyLoginTypeContainer = findViewById(Resource.getId(getContext(), "cly_login_type_container"));
        ivArrow = findViewById(Resource.getId(getContext(), "iv_arrow"));
        tvName = findViewById(Resource.getId(getContext(), "tv_name"));
        btnConfirm = findViewById(Resource.getId(getContext(), "btn_confirm"));
        tvSwitchAccount = findViewById(Resource.getId(getContext(), "tv_switch_account"));
        tvAgreementTerms = findViewById(Resource.getId(context, "tv_agreement_terms"));
    }

    /**
     * 初始化监听
     */
    @Override
    protected void initListener() {
        // Back presses and outside taps cannot close the dialog; only the close button or flows
        // that call dismiss can.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        ibClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dismiss waits until the press animation ends, because setAnimation runs the
                // action from onAnimationEnd.
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        SDKTrackManager.getInstance().userCenterTrackLog(activityWeak.get(), "uni_sdk_close_button_click", "page_type", "switch");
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
                        SDKTrackManager.getInstance().userCenterTrackLog(activityWeak.get(), "uni_sdk_switch_account_login");
                        // Signs in with the token of the account that is currently selected.
                        tokenRefresh();
                    }
                });
            }
        });
        clyLoginTypeContainer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With no records there is nothing to choose, so the tap is ignored and no popup
                // is built.
                if (recentLoginRecords.isEmpty()) return;
                if (popupWindow == null) {
                    initPopWindow();
                }
                // The data is set again on every tap so the popup reflects the current list.
                popupWindow.setData(recentLoginRecords);
                if (!popupWindow.isShowing()) {
                    // Rotation starts from the arrow's current angle, so a toggle that interrupts
                    // a running rotation continues from where the arrow is.
                    rotateExpandIcon(ivArrow.getRotation(), -180f, ivArrow);
                    popupWindow.show(clyLoginTypeContainer, "");
                } else {
                    // The popup's own dismiss listener also rotates the arrow back to 0, which
                    // covers dismissals caused by an outside touch.
                    rotateExpandIcon(ivArrow.getRotation(), 0, ivArrow);
                    popupWindow.dismiss();
                }
            }
        });
        tvSwitchAccount.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        SDKTrackManager.getInstance().userCenterTrackLog(LifecycleCallback.CREATE.getCurrentActivity(), "uni_sdk_switch_account_other_account");
                        // Opens BindOrSwitchAccountDialog in switchAccount mode with its close
                        // button shown; when that dialog completes, this dialog's action runs and
                        // this dialog is dismissed as well.
                        BindOrSwitchAccountDialog dialog = new BindOrSwitchAccountDialog(activityWeak.get(), data, "switchAccount",true, new Action() {
                            @Override
                            public void run() throws Throwable {
                                if (null != action) {
                                    action.run();
                                }
                                dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Clearing first keeps the list from doubling if initData runs again on the same instance.
        recentLoginRecords.clear();
        List<LoginRecordEntity> loginRecords = DataRepository.getInstance(context).getLoginRecords();
        for (LoginRecordEntity loginRecord : loginRecords) {
            // Each record keeps its stored token, which tokenRefresh later sends.
            recentLoginRecords.add(new UnionAccount(loginRecord.type, loginRecord.email, loginRecord.name, loginRecord.icon, loginRecord.token, loginRecord.userId));
        }
        // With no records, the name and icon stay as laid out and unionAccount stays null.
        if (null != recentLoginRecords && !recentLoginRecords.isEmpty()) {
            setRecentLoginView(recentLoginRecords.get(0));
        }
        tvTitle.setText(UIDataStorage.getCfg().content.unionUISwitchAccountBtn);
        ibClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
        // Uses the configured close-image URL when one is set, otherwise the bundled drawable id;
        // both branches are cast to Object so the conditional has a single type for Glide's load
        // call.
        Glide.with(activityWeak.get().getApplicationContext()).load(TextUtils.isEmpty(UIDataStorage.getCfg().content.unionuiCloseBtnImage) ? (Object) Resource.getDrawable(context, "union_ic_login_close") : (Object) UIDataStorage.getCfg().content.unionuiCloseBtnImage)
                .into(ibClose);
        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUIBgImage)) {
            // A CustomTarget is used because the image becomes a view background rather than an
            // ImageView's content; the corners are rounded by 8dp.
            Glide.with(activityWeak.get().getApplicationContext()).load(UIDataStorage.getCfg().content.unionUIBgImage)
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
        // Without a configured image, the confirm button uses a bundled selector drawable.
        if (TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUIConfirmBtnImage)) {
            btnConfirm.setBackgroundResource(Resource.getDrawable(context, "union_selector_solid_9_d71c37_a3a3a3"));
        } else {
            Glide.with(activityWeak.get().getApplicationContext()).load(UIDataStorage.getCfg().content.unionUIConfirmBtnImage)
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
        btnConfirm.setText(UIDataStorage.getCfg().content.unionUIConfirmBtnContent);
        tvSwitchAccount.setText(UIDataStorage.getCfg().content.unionUISwitchAccountBtn);
        View.OnClickListener teamOfServiceListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialogManager.getInstance().openUrl(activityWeak.get(), ConfigStorage.getCfg().getTeamOfServiceUrl());
            }
        };
        View.OnClickListener privacyPolicyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialogManager.getInstance().openUrl(activityWeak.get(), ConfigStorage.getCfg().getPrivacyAgreementUrl());
            }
        };
        // Makes the agreement and service-terms substrings clickable. Each span runs from the
        // substring's index to that index plus its length, so "Privacy" found at index 5 covers
        // characters 5 through 11 (end 12 is exclusive). Both substrings must occur in the policy
        // text for these indices to hold.
        SpannableString builder = new SpannableString(UIDataStorage.getCfg().content.unionUIPrivacyPolicy);
        builder.setSpan(new RichTextClickable(privacyPolicyListener).setTextColor(ResourcesCompat.getColor(context.getResources(), Resource.getColor(context, "union_theme_red_enable"), null)), UIDataStorage.getCfg().content.unionUIPrivacyPolicy.indexOf(UIDataStorage.getCfg().content.unionUIPrivacyAgreement), UIDataStorage.getCfg().content.unionUIPrivacyPolicy.indexOf(UIDataStorage.getCfg().content.unionUIPrivacyAgreement) + UIDataStorage.getCfg().content.unionUIPrivacyAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RichTextClickable(teamOfServiceListener).setTextColor(ResourcesCompat.getColor(context.getResources(), Resource.getColor(context, "union_theme_red_enable"), null)), UIDataStorage.getCfg().content.unionUIPrivacyPolicy.indexOf(UIDataStorage.getCfg().content.unionUITeamOfService), UIDataStorage.getCfg().content.unionUIPrivacyPolicy.indexOf(UIDataStorage.getCfg().content.unionUITeamOfService) + UIDataStorage.getCfg().content.unionUITeamOfService.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what delivers taps to the clickable spans, and the transparent
        // highlight hides the tint shown on tap.
        tvAgreementTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreementTerms.setHighlightColor(Color.TRANSPARENT);
        tvAgreementTerms.setText(builder);
    }

    /**
     * Plays a 100 ms press effect after a 100 ms delay, then runs the action.
     * CycleInterpolator(0.5) maps time t to sin(πt), which rises to 1 and falls back to 0. The
     * view therefore moves down 5 px and narrows to 0.95 at the midpoint, then ends back at 0 and
     * 1.
     */
    private void setAnimation(View view, Action action) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 0, 5);
        translationY.setInterpolator(new CycleInterpolator(0.5f));
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1, 0.95f);
        scaleX.setInterpolator(new CycleInterpolator(0.5f));
        AnimatorSet set = new AnimatorSet();
        set.setDuration(100);
        set.play(translationY).with(scaleX).after(100);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Errors from the action are logged rather than thrown out of the animation
                // callback.
                try {
                    action.run();
                } catch (Throwable throwable) {
                    Logger.print("onAnimationEnd throwable:", throwable);
                }
            }
        });
        set.start();
    }

    /**
     * Builds the dropdown once; being focusable and outside-touchable lets a tap elsewhere close
     * it.
     */
    private void initPopWindow() {
        popupWindow = new LoginTypePopupWindow(getContext());
        popupWindow.setAnimationStyle(Resource.getStyle(getContext(), "union_sty_anim_popup"));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Returns the arrow to 0 degrees however the popup was closed.
                rotateExpandIcon(ivArrow.getRotation(), 0, ivArrow);
            }
        });
        popupWindow.setAdapterListener(new BiConsumer<View, ItemData<UnionAccount>>() {
            @Override
            public void accept(View view, ItemData<UnionAccount> entityItemData) throws Throwable {
                // Only a tap on an item's cly_container selects that account; taps on other views
                // in the row are ignored.
                if (view.getId() == Resource.getId(RecentLoginAccountDialog.this.getContext(), "cly_container")) {
                    setRecentLoginView(entityItemData.data);
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Animates the view's rotation from the given angle to the target over 500 ms with
     * deceleration. It first removes the view's click listener and clickability, so the arrow does
     * not take taps meant for its container.
     */
    void rotateExpandIcon(float from, float to, View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(500L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                view.setRotation((Float) valueAnimator.getAnimatedValue());
                float value = (Float) valueAnimator.getAnimatedValue();
            }
        });
        animator.start();
    }

    private void setWindowsSize() {
        if (Screen.isScreenLandscape(context)) {
            // In landscape, height is 959/1080 of the screen height, and width follows the 599:319
            // card ratio applied to 750/1080 of the screen height. A 1080-pixel-high screen gives
            // a height of 959 and a width of about 1408. If 1408 exceeds the screen width, width
            // falls back to 725/1080 of the screen width.
            int width = (int) (Screen.getScreenHeight(context) * 750 / 1080d / (319 / 599d));
            int height = Screen.getScreenHeight(context) * 959 / 1080;
            setSize(width > Screen.getScreenWidth(context) ? (Screen.getScreenWidth(context) * 725 / 1080) : width, height);
        } else {
            // In portrait, width is 994/1080 of the screen width and height follows a 331:496
            // ratio, so a 1080-wide screen gives 994 by about 1489. If that is taller than the
            // screen, height falls back to 496/640 of the screen height.
            int width = Screen.getScreenWidth(context) * 994 / 1080;
            int height = (int) (Screen.getScreenWidth(context) * 994 / 1080d / (331 / 496d));
            setSize(width, height > Screen.getScreenHeight(context) ? (Screen.getScreenHeight(context) * 496 / 640) : height);
        }
        // This runs before initView binds the field, so the container is looked up here and
        // null-checked.
        clyFirstContainer = findViewById(Resource.getId(context, "cly_container"));
        if (clyFirstContainer != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) clyFirstContainer.getLayoutParams();
            if (Screen.isScreenLandscape(context)) {
                Logger.print("BindOrSwitchAccountDialog", "beforeInitView", "横屏");
                // In landscape, height is derived from width at 599:319; in portrait, width is
                // derived from height at 331:496.
                params.dimensionRatio = "H,599:319";
            } else {
                Logger.print("BindOrSwitchAccountDialog", "beforeInitView", "竖屏");
                params.dimensionRatio = "W,331:496";
            }
        }
    }

    /**
     * Records the selection for tokenRefresh and shows the account's icon with 4dp rounded corners
     * and its userId as the name.
     */
    private void setRecentLoginView(UnionAccount unionAccount) {
        this.unionAccount = unionAccount;
        Glide.with(activityWeak.get().getApplicationContext()).load(unionAccount.icon)
                .transform(new RoundedCorners(Screen.getPixelsFromDp(getContext(), 4)))
                .into(ivIcon);
        tvName.setText(unionAccount.userId);
    }

    private void tokenRefresh() {
        // Relies on setRecentLoginView having set unionAccount before confirm is tapped.
        SignInWithAccessToken request = new SignInWithAccessToken(unionAccount.token);
        DispatcherWithLoading dispatcher = new DispatcherWithLoading(activityWeak.get(), new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String operation, UnionUser message) {
                // Stores a new record built from the selected account and the returned user, then
                // notifies the default listener, dismisses, and runs the callback; any checked
                // failure along the way is rethrown as unchecked.
                LoginRecordEntity entity = null;
                try {
                    entity = new LoginRecordEntity(unionAccount, message);
                    DataRepository.getInstance(context).insertLoginRecord(entity);
                    UnionListener listener = DispatcherManager.getInstance().getDefalutUnionListener();
                    if (null != listener) {
                        listener.switchAccountEvent(message);
                    }
                    dismiss();
                    if (null != action)
                        action.run();
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            }

            // Failure and error both leave the dialog open and show the message as a toast, so the
            // user can retry.
            @Override
            public void onFailure(int code, String errMsg) {
                Toaster.show(activityWeak.get(), errMsg);
            }

            @Override
            public void onError(Exception e) {
                Toaster.show(activityWeak.get(), e.getMessage());
            }
        });
        // The anonymous TypeToken subclass keeps the generic type Resp<UnionUser> available at
        // runtime for Gson parsing.
        UnionHttpApi.signInWithAccessToken(activityWeak.get(), request, dispatcher, new TypeToken<Resp<UnionUser>>() {
        });
    }

    /**
     * Dismisses the dropdown so it does not stay on screen after the dialog's window is removed.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }
}
