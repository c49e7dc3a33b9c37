/*
 * Shows a non-cancelable picker of login methods, sized to the screen orientation, filled from the
 * login list in the bind info and styled from UIDataStorage config. Tapping a method plays a short
 * press animation and then either opens the email or account-password dialog or starts a login
 * through methods looked up by reflection. On success, each path runs the caller's action and then
 * dismisses this dialog; the reflective paths also track the result, store a login record and
 * notify the default UnionListener first. clyFirstContainer is assigned only inside
 * setWindowsSize, so setImageOrColor relies on setWindowsSize having already run.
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
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionUserBindInfo;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.SDKUtils;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.db.entity.LoginRecordEntity;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.feature.FeatureLaunch;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.storage.UIDataStorage;
import com.dalrevex.sdk.view.adapter.LoginTypeAdapter;
import com.dalrevex.sdk.view.utils.UIUtils;
import com.dalrevex.sdk.view.widget.CustomGridLayoutManager;
import com.dalrevex.sdk.view.widget.GridLayoutItemDecoration;
import com.dalrevex.sdk.views.dialog.BaseDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 选择登录方式 窗口
 */
public class SwitchAccountDialog extends BaseDialog {

    private TextView tvTitle;
    private RecyclerView rvAccount;
    /**
     * Caller's callback, run after any login path succeeds and just before this dialog dismisses
     * itself; null is allowed and simply skipped.
     */
    private Action action;
    private LoginTypeAdapter adapter;
    /**
     * Latest login type read from the file cache and handed to the adapter; initView rewrites the
     * GID value to "goat" before passing it on.
     */
    private String loginType;
    private TextView tvAgreementTerms;
    /**
     * Bind info whose loginList fills the grid; only the constructors that take it set it, and
     * initView reads data.loginList directly.
     */
    private UnionUserBindInfo data;
    private ImageButton ibClose;
    /**
     * Defaults to true; when false the close button is GONE, and because the dialog is also
     * non-cancelable, within this class only a successful login dismisses it.
     */
    private boolean showClose = true;
    /**
     * Assigned in setWindowsSize, not with the other views in initView, so any code that touches
     * it must run after setWindowsSize.
     */
    private ConstraintLayout clyFirstContainer;
    private NestedScrollView nsvContainer;

    public SwitchAccountDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    public SwitchAccountDialog(Activity activity, UnionUserBindInfo data) {
        super(activity);
        this.data = data;
    }

    public SwitchAccountDialog(Activity activity, UnionUserBindInfo data, Action action) {
        super(activity);
        this.data = data;
        this.action = action;
    }

    public SwitchAccountDialog(Activity activity, UnionUserBindInfo data, boolean showClose, Action action) {
        super(activity);
        this.data = data;
        this.showClose = showClose;
        this.action = action;
    }

    @Override
    protected void beforeInitView() {
        try {
            // Android only accepts requestFeature before content is added, so this call comes
            // before setContentView and any failure is logged instead of stopping setup.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Logger.print("SwitchAccountDialog", "beforeInitView", "requestFeature error", e);
        }
        setContentView(Resource.getLayout(context, "union_dialog_switch_account"));
        // A transparent window background leaves the container's own background, set later in
        // setImageOrColor, as the visible dialog shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView() {
        SDKTrackManager.getInstance().userCenterTrackLog(activityWeak.get(),"uni_sdk_login_page_view");
        nsvContainer = findViewById(Resource.getId(context, "nsv_container"));
        // Sets the window size and also looks up clyFirstContainer, which setImageOrColor needs
        // later.
        setWindowsSize();
        ibClose = findViewById(Resource.getId(context, "ib_close"));
        tvTitle = findViewById(Resource.getId(context, "tv_title"));
        rvAccount = findViewById(Resource.getId(context, "rv_account"));
        tvAgreementTerms = findViewById(Resource.getId(context, "tv_agreement_terms"));
        loginType = Cache.getInstance().getFileCache(context).readString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
        Logger.print("SwitchAccountDialog", "initView", loginType);
        // Rewrites the cached GID type to "goat", the same type string the click handler sends to
        // the email login dialog, so the adapter gets it in that form.
        if (!TextUtils.isEmpty(loginType) && TextUtils.equals(loginType,UnionConstants.LOGIN_TYPE_GID)  ){
            loginType = "goat";
        }
        rvAccount.setLayoutManager(new CustomGridLayoutManager(context,  2));
        // Divider widths are 12dp and 6dp converted with the system display density rather than
        // the dialog context's; at density 3.0 that gives 36px and 18px.
        GridLayoutItemDecoration decoration = new GridLayoutItemDecoration.Builder()
                .spanCount(2)
                .horizonDividerWidth((int) (12 * Resources.getSystem().getDisplayMetrics().density))
                .verticaDividerWidth((int) (6 * Resources.getSystem().getDisplayMetrics().density))
                .build();
        rvAccount.addItemDecoration(decoration);
        // Routes a tap by the item's type: visitor goes to signInWithVisitor, "goat" to
        // EmailLoginDialog, the account type to AccountPasswordDialog with the tapped account, and
        // any other type to signInWithThird. Each branch runs only once the press animation has
        // ended.
        adapter = new LoginTypeAdapter(context, loginType, new BiConsumer<View, ItemData<UnionAccount>>() {
            @Override
            public void accept(View view, ItemData<UnionAccount> itemData) throws Throwable {
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), "uni_sdk_login_submit", "login_type", itemData.data.type);
                setAnimation(view, new Action() {
                    @Override
                    public void run() throws Throwable {
                        if (TextUtils.equals(itemData.data.type, UnionConstants.LOGIN_TYPE_VISITOR)) {
                            signInWithVisitor(itemData);
                        }
                        else if (TextUtils.equals(itemData.data.type, "goat")){
                            // When the email dialog invokes this callback, the caller's action
                            // runs first and then this picker dismisses, so both dialogs end up
                            // closed.
                            EmailLoginDialog  emailLoginDialog =new EmailLoginDialog(activityWeak.get(), new Action() {
                                @Override
                                public void run() throws Throwable {
                                    Logger.print("EmailLoginDialog" ,"adapter click run");
                                    if (action != null ){
                                        Logger.print("EmailLoginDialog" ,"adapter click action to run");
                                        action.run();
                                    }
                                    dismiss();
                                }
                            }) ;
                            emailLoginDialog.show();
                        }
                        else if (TextUtils.equals(itemData.data.type, UnionConstants.LOGIN_TYPE_ACCOUNT)) {
                            // Same pattern as the email branch, except the tapped account
                            // (itemData.data) is passed to the password dialog.
                            AccountPasswordDialog accountPasswordDialog = new AccountPasswordDialog(activityWeak.get(), new Action() {
                                @Override
                                public void run() throws Throwable {
                                    Logger.print("AccountPasswordDialog" ,"adapter click run");
                                    if (action != null ){
                                        Logger.print("AccountPasswordDialog" ,"adapter click action to run");
                                        action.run();
                                    }
                                    dismiss();
                                }
                            },itemData.data) ;
                            accountPasswordDialog.show();
                        }
                        else {
                            signInWithThird(itemData);
                        }
                    }
                });
            }
        });
        // The list must be set before the adapter is attached; data has to be non-null here.
        adapter.setData(data.loginList);
        rvAccount.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // Neither back nor an outside tap closes the dialog; the exits are the close button and
        // the success callbacks.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        ibClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Close also waits for the press animation, then tracks the close click with
                // page_type "login" and dismisses.
                setAnimation(view, new Action() {
                    @Override
                    public void run() throws Throwable {
                        SDKTrackManager.getInstance().userCenterTrackLog(activityWeak.get(),"uni_sdk_close_button_click","page_type","login");
                        dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        setImageOrColor();
        ibClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
        // The title text comes from the UIDataStorage config, not from the layout.
        tvTitle.setText(UIDataStorage.getCfg().content.unionUiLoginBtn);
        // The first handler opens the privacy agreement URL and the second the terms of service
        // URL, each in a web view dialog on the owning activity.
        UIUtils.setPrivacyService(tvAgreementTerms, view -> WebViewDialogManager.getInstance().openUrl(activityWeak.get(), ConfigStorage.getCfg().getPrivacyAgreementUrl()), view -> WebViewDialogManager.getInstance().openUrl(activityWeak.get(), ConfigStorage.getCfg().getTeamOfServiceUrl()));
    }

    /**
     * 设置背景图片或背景颜色
     */
    private void setImageOrColor() {
        // Text colour is changed only when the config gives one; the value is parsed by
        // SDKUtils.parseRGBA and applied to both the title and the agreement text.
        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiTextColor)) {
            tvTitle.setTextColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiTextColor));
            tvAgreementTerms.setTextColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiTextColor));
        }
        // With no background image, the bundled layer-list is applied, and only its layer with id
        // item_second is recoloured, and only if a background colour is configured.
        if (TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUIBgImage)) {
            clyFirstContainer.setBackgroundResource(Resource.getDrawable(activityWeak.get(), "union_layer_list_shape_solid_10_white"));
            if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiBackgroundColor)) {
                Drawable background = clyFirstContainer.getBackground();
                // mutate gives this view its own drawable state, so recolouring the layer does not
                // change other drawables loaded from the same resource.
                background.mutate();
                LayerDrawable layerDrawable = (LayerDrawable) clyFirstContainer.getBackground();
                GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(com.dalrevex.sdk.base.R.id.item_second);
                gradientDrawable.setColor(SDKUtils.parseRGBA(UIDataStorage.getCfg().content.unionUiBackgroundColor));
            }
        }
        else {
            // Loads through the application context; onResourceReady replaces the container
            // background, and because onLoadCleared is empty, the loaded drawable stays in place.
            Glide.with(activityWeak.get().getApplicationContext()).load(UIDataStorage.getCfg().content.unionUIBgImage).apply(UIDataStorage.option).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource,  Transition<? super Drawable> transition) {
                    clyFirstContainer.setBackground(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
        // The close icon is the configured image if one is set, otherwise the bundled
        // union_ic_login_close drawable resource id.
        Glide.with(activityWeak.get().getApplicationContext()).load(TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiCloseBtnImage) ? Resource.getDrawable(context, "union_ic_login_close") : UIDataStorage.getCfg().content.unionUiCloseBtnImage).into(ibClose);
        // A margin is applied only when it is above 25, for example "30" becomes 30dp in pixels as
        // left and right padding on the scroll container, while 25 or less keeps the layout's
        // padding; the value must parse as an integer or parseInt throws NumberFormatException.
        if (!TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUiBackgroundContentMargin) && Integer.parseInt(UIDataStorage.getCfg().content.unionUiBackgroundContentMargin) > 25) {
            int pixelsFromDp = Screen.getPixelsFromDp(getContext(), Integer.parseInt(UIDataStorage.getCfg().content.unionUiBackgroundContentMargin));
            nsvContainer.setPadding(pixelsFromDp, 0, pixelsFromDp, 0);
        }
    }

    /**
     * Picks the window size from the orientation and clamps it to the screen, then sets a matching
     * aspect ratio on the container.
     */
    private void setWindowsSize() {
        int windowsWidth;
        int windowsHeight;
        if (Screen.isScreenLandscape(context)) {
            // Landscape example with a screen of height 1080 and width 2340: 1080*900/1080.0 =
            // 900.0, and dividing by 0.53255… (numerically 319/599) gives 1689.97, cast to 1689;
            // the height is 1080*959/1080 = 959.
            windowsWidth = (int) (Screen.getScreenHeight(context) * 900 / 1080.0 / 0.5325542570951586);
            int width = Screen.getScreenHeight(context) * 959 / 1080  ;

            // If that width exceeds the screen, it falls back to 725/1080 of the screen width: a
            // width of 1600 gives 1600*725/1080 = 1074 with integer division.
            if (windowsWidth > Screen.getScreenWidth(context)) {
                windowsWidth = Screen.getScreenWidth( context) * 725 / 1080   ;
            }

            setSize( windowsWidth  , width );

        } else {
            // Portrait example with a screen width of 1080: the width is 994, and 994/0.66733…
            // (numerically 331/496) gives 1489.
            windowsWidth = Screen.getScreenWidth(context) * 994 / 1080 ;
            windowsHeight = (int) (Screen.getScreenWidth(context) * 994 / 1080.0 / 0.6673387096774194);

            // If that is taller than the screen, it falls back to 496/640 of the screen height: a
            // height of 1400 gives 1085.
            if (windowsHeight > Screen.getScreenHeight(context)) {
                windowsHeight = Screen.getScreenHeight(context)* 496 / 640  ;
            }
            setSize(windowsWidth  ,windowsHeight );

        }
        clyFirstContainer = findViewById(Resource.getId(context, "cly_container"));
        // If the layout lacks cly_container, the ratio step is skipped and clyFirstContainer stays
        // null.
        if (clyFirstContainer != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) clyFirstContainer.getLayoutParams();
            if (Screen.isScreenLandscape(context)) {
                Logger.print("SwitchAccountDialog", "beforeInitView", "横屏");
                // In ConstraintLayout, "H,599:319" computes the height from the width at a
                // width:height of 599:319; the portrait "W,331:496" computes the width from the
                // height.
                layoutParams.dimensionRatio = "H,599:319";
            } else {
                Logger.print("SwitchAccountDialog", "beforeInitView", "竖屏");
                layoutParams.dimensionRatio = "W,331:496";
            }
        }
    }

    /**
     * Plays a press effect on the view and runs the action when it ends.
     */
    private void setAnimation(View view, Action action) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view,
                "translationY", 0, 5);
        translationY.setInterpolator(new CycleInterpolator(0.5f));
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view,
                "scaleX", 1, 0.95f);
        scaleX.setInterpolator(new CycleInterpolator(0.5f));
        AnimatorSet set = new AnimatorSet();
        set.setDuration(100);
        // The start is delayed by 100ms and the set runs for 100ms, so the action fires about
        // 200ms after the tap. CycleInterpolator(0.5) follows sin(πt), so the view moves 0→5px→0
        // and scales 1→0.95→1.
        set.play(translationY).with(scaleX).after(100);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A Throwable from the action is logged and not rethrown, so a failing branch
                // leaves this dialog open.
                try {
                    action.run();
                } catch (Throwable throwable) {
                    Logger.print("onAnimationEnd throwable:", throwable);
                }
            }
        });
        set.start();
    }

    private void signInWithVisitor(ItemData<UnionAccount> itemData) {
        try {
            // getInstance is static, so the receiver passed to invoke is ignored; a missing class
            // or method, or a failing invoke, lands in the catch below and is only logged.
            Class<?> unionSDKClient = Class.forName("com.dalrevex.sdk.UnionSDK");
            Object object = unionSDKClient.getMethod("getInstance").invoke(unionSDKClient);
            Method method = unionSDKClient.getMethod("defaultLogin", Activity.class, boolean.class, Dispatcher.class);
            // The second argument to defaultLogin is false, and the result arrives through the
            // DispatcherCallback.
            method.invoke(unionSDKClient.cast(object), activityWeak.get(), false, new DispatcherCallback<UnionUser>() {
                @Override
                public void onSuccess(String message, UnionUser data) {
                    HashMap<String, Object> params = new HashMap<>() ;
                    params.put("login_type",itemData.data.type) ;
                    params.put("is_success",1) ;
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",params) ;
                    try {
                        LoginRecordEntity loginRecordEntity = new LoginRecordEntity(itemData.data, data) ;
                        DataRepository.getInstance(context).insertLoginRecord(loginRecordEntity) ;
                        UnionListener defalutUnionListener = DispatcherManager.getInstance().getDefalutUnionListener();
                        if (defalutUnionListener != null ){
                            defalutUnionListener.switchAccountEvent(data);
                        }
                        Logger.print("SwitchAccountDialog"  ,  "signInWithVisitor run");
                        if (action != null){
                            Logger.print("SwitchAccountDialog"  ,  "signInWithVisitor action to run");
                            action.run() ;
                        }
                        dismiss();
                    } catch (Throwable throwable) {
                        // A failure in any success step is rethrown unchecked on the callback's
                        // thread, so dismiss is skipped when an earlier step fails.
                        throw new RuntimeException(throwable);
                    }
                }

                @Override
                public void onFailure(int errCode, String message) {
                    HashMap<String, Object> params = new HashMap<>() ;
                    params.put("login_type",itemData.data.type) ;
                    params.put("is_success",0) ;
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",params) ;
                }

                @Override
                public void onError(Exception error) {
                    HashMap<String, Object> params = new HashMap<>() ;
                    params.put("login_type",itemData.data.type) ;
                    params.put("is_success",0) ;
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",params) ;
                }
            });
        } catch (Exception e) {
            Logger.print("SwitchAccountDialog", "signInWithThird Exception", e);
        }
    }

    private void signInWithThird(ItemData<UnionAccount> itemData) {
        try {
            Class<?> unionSDKClient = Class.forName("com.dalrevex.sdk.UnionSDK");
            Object object = unionSDKClient.getMethod("getInstance").invoke(unionSDKClient);
            Method method = unionSDKClient.getMethod("signInWithThird", Activity.class, String.class, Dispatcher.class);
            // The provider name passed is the item's type lowercased; the success flow matches
            // signInWithVisitor but also uses the bound account details.
            method.invoke(unionSDKClient.cast(object), activityWeak.get(), itemData.data.type.toLowerCase(), new DispatcherCallback<UnionUser>() {
                @Override
                public void onSuccess(String message, UnionUser data) {
                    try {
                        // Finds the bind entry for the tapped type in data.allBind; its email and
                        // nick are tracked, and the email is also stored in the login record.
                        UnionAccount typeBean = FeatureLaunch.getTypeBean(data.allBind, itemData.data.type);
                        HashMap<String, Object> params = new HashMap<>() ;
                        params.put("login_type",itemData.data.type) ;
                        params.put("third_email",typeBean.email) ;
                        params.put("nick_name",typeBean.nick) ;
                        params.put("is_success",1) ;
                        SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",params) ;
                        LoginRecordEntity loginRecordEntity = new LoginRecordEntity(itemData.data, data, typeBean.email);
                        DataRepository.getInstance(context).insertLoginRecord(loginRecordEntity) ;
                        UnionListener defalutUnionListener = DispatcherManager.getInstance().getDefalutUnionListener();
                        if (defalutUnionListener != null ){
                            defalutUnionListener.switchAccountEvent(data);
                        }
                        Logger.print("SwitchAccountDialog"  ,  "signInWithThird run");
                        if (action != null){
                            Logger.print("SwitchAccountDialog"  ,  "signInWithThird action to run");
                            action.run() ;
                        }
                        dismiss();
                    } catch (Throwable throwable) {
                        throw new RuntimeException(throwable);
                    }
                }

                @Override
                public void onFailure(int errCode, String message) {
                    HashMap<String, Object> params = new HashMap<>() ;
                    params.put("login_type",itemData.data.type) ;
                    params.put("is_success",0) ;
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",params) ;
                }

                @Override
                public void onError(Exception error) {
                    HashMap<String, Object> params = new HashMap<>() ;
                    params.put("login_type",itemData.data.type) ;
                    params.put("is_success",0) ;
                    SDKTrackManager.getInstance().trackParamOnlyLog(getContext(),"uni_sdk_login_result",params) ;
                }
            });
        } catch (Exception e) {
            Logger.print("SwitchAccountDialog", "signInWithThird Exception", e);
        }
    }
    @Override
    public void onAttachedToWindow() {
        Logger.print("SwitchAccountDialog", "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public boolean isHideNavigation() {
        return true;
    }


}
