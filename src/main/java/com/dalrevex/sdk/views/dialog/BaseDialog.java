package com.dalrevex.sdk.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import com.dalrevex.sdk.common.utils.Resource;

/**
 * The SDK's dialogs: on creation beforeInitView (window and content), initView (look-ups),
 * initListener (clicks), then initData (texts), so what a constructor stores is there to show.
 */
public abstract class BaseDialog extends Dialog {

    protected Context context;
    protected WeakReference<Activity> activityWeak;

    public BaseDialog(Activity activity) {
        this(activity, Resource.getStyle(activity, "union_sty_notice_dialog"));
    }

    public BaseDialog(Activity activity, int theme) {
        super(activity, theme);
        this.context = activity;
        this.activityWeak = new WeakReference<>(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeInitView();
        initView();
        initListener();
        initData();
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null && isFullScreen()) {
            // Over a full-screen game the status bar stays hidden.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (window == null || !isHideNavigation()) {
            super.show();
            return;
        }
        // Not focusable while showing, so the system bars of the game stay hidden.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    protected abstract void beforeInitView();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    /**
     * A title-less window of the named layout on a transparent background, as wide as the screen.
     */
    protected void setContentLayout(String layout) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(Resource.getLayout(context, layout));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void setSize(int width, int height) {
        if (getWindow() != null) {
            getWindow().setLayout(width, height);
        }
    }

    protected void setWidthSize(int width) {
        setSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isFullScreen() {
        return true;
    }

    public boolean isHideNavigation() {
        return false;
    }
}
