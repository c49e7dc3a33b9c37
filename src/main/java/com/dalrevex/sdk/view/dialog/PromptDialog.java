/*
 * Shows a modal prompt with a message, a confirm button and an optional cancel button, built from
 * the named layout resource. The setters only store texts and the confirm action in fields, which
 * initData later copies into the views. On rotation-dependent screens the width and container max
 * height are scaled from the screen size. Each click plays a short press animation and runs its
 * action only when the animation ends. The confirm label and a round center icon fall back to the
 * config held in UIDataStorage when it is present.
 */
package com.dalrevex.sdk.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.view.widget.CustomLinearLayout;
import com.dalrevex.sdk.views.dialog.BaseDialog;

public class PromptDialog extends BaseDialog {

    private CustomLinearLayout clyContainer;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnCancel;
    private Button btnConfirm;
    private String content;
    private String cancelText;
    private String confirmText;
    private Action confirmAction;

    private ImageView ivIcon;
    /**
     * Field initializers run after the superclass constructor returns, so getContext() is usable
     * here; the same default avatar serves as placeholder and error image, and every result is
     * cached on disk.
     */
    private RequestOptions options = new RequestOptions()
            .placeholder(Resource.getDrawable(getContext(), "union_icon_default_avatar"))
            .error(Resource.getDrawable(getContext(), "union_icon_default_avatar"))
            .sizeMultiplier(1f)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    public PromptDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    /**
     * The theme constructor leaves content null, so the message TextView then shows empty text.
     */
    public PromptDialog(Activity activity, String content) {
        super(activity);
        this.content = content;
    }

    @Override
    protected void beforeInitView() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(Resource.getLayout(context, "union_dialog_prompt"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Screen.isScreenLandscape(context)) {
            // Width is screen height scaled by 650/1080 and then divided by the fixed factor; for
            // a height of 1080 the first step gives 650.0, and the cast truncates the final
            // quotient.
            setWidthSize((int) (Screen.getScreenHeight(context) * 650 / 1080.0 / 0.5325542570951586));
        }
    }

    @Override
    protected void initView() {
        clyContainer = findViewById(Resource.getId(getContext(), "cly_container"));
        tvTitle = findViewById(Resource.getId(getContext(), "tv_title"));
        ivIcon = findViewById(Resource.getId(getContext(), "iv_icon"));
        tvContent = findViewById(Resource.getId(getContext(), "tv_content"));
        btnCancel = findViewById(Resource.getId(getContext(), "btn_cancel"));
        btnConfirm = findViewById(Resource.getId(getContext(), "btn_confirm"));
        // Hidden by default; initData decides the final visibility from cancelText.
        btnCancel.setVisibility(View.GONE);
        if (Screen.isScreenLandscape(context)) {
            // Integer arithmetic that truncates; a height of 1080 gives 959, and a height of 720
            // gives 639.
            clyContainer.setMaxHeight(Screen.getScreenHeight(context) * 959 / 1080);
        } else {
            clyContainer.setMaxHeight((int) (Screen.getScreenWidth(context) * 994 / 1080.0 / 0.6671365283930729));
        }
    }

    @Override
    protected void initListener() {
        // With both flags off, back presses and outside touches cannot close the dialog, so only
        // the buttons end it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        btnCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setAnimation(v, new Action() {
                    @Override
                    public void run() throws Throwable {
                        // Cancelling closes the activity and terminates the process
                        dismiss();
                        activityWeak.get().finish();
                        System.exit(0);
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
                        // A supplied confirm action replaces the default dismiss, so it must close
                        // the dialog itself if that is wanted.
                        if (confirmAction != null) {
                            confirmAction.run();
                        } else {
                            dismiss();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        // These fields only reach the views if the setters were called before this method runs.
        tvContent.setText(content);
        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            btnConfirm.setText(confirmText);
        } else if (UIDataStorage.getCfg() != null) {
            btnConfirm.setText(UIDataStorage.getCfg().content.logoffConform);
        }
        // The icon loads only when the config has a non-empty URL; otherwise the layout's own
        // image stays.
        if(UIDataStorage.getCfg()!=null&&!TextUtils.isEmpty(UIDataStorage.getCfg().content.logoffCenterIcon)){
            Glide.with(activityWeak.get().getApplicationContext()).load(UIDataStorage.getCfg().content.logoffCenterIcon).apply(options.circleCrop().autoClone()).into(ivIcon);
        }
    }

    private void setAnimation(View view, final Action action) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 0f, 5f);
        // A half cycle follows sin(pi*t), so the value rises to the end value and returns: the
        // view dips 5 pixels and shrinks to 0.95 width, then comes back.
        translationY.setInterpolator(new CycleInterpolator(0.5f));
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.95f);
        scaleX.setInterpolator(new CycleInterpolator(0.5f));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        // after(100) adds a 100 ms delay before both 100 ms animations, so the action fires about
        // 200 ms after the click.
        animatorSet.play(translationY).with(scaleX).after(100);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Failures inside the action are logged instead of thrown on the animation
                // callback.
                try {
                    action.run();
                } catch (Throwable throwable) {
                    Logger.print("onAnimationEnd throwable:", throwable);
                }
            }
        });
        animatorSet.start();
    }

    public void setConfirmAction(Action confirmAction) {
        this.confirmAction = confirmAction;
    }

    public void setBtnCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setBtnConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }
}
