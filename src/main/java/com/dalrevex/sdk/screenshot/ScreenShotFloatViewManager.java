/*
 * Shows a small view on the current activity's window that removes itself after 5 s or on tap,
 * whichever comes first. On tap it checks the config, its cs URL and the login state, then calls
 * openCs with workOrder/texterror. The single instance keeps the view, WindowManager, Handler and
 * Runnable between showFloatingView and removeFloatingView, so at most one view is shown at a
 * time.
 */
package com.dalrevex.sdk.screenshot;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.webview.WebViewDialogManager;

/**
 * 悬浮窗
 */
public class ScreenShotFloatViewManager {
    private static volatile ScreenShotFloatViewManager INSTANCE;
    private View floatingView;
    private WindowManager windowManager;
    private Handler handler;
    private Runnable runnable;

    public static ScreenShotFloatViewManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ScreenShotFloatViewManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ScreenShotFloatViewManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 展示悬浮窗
     */
    public void showFloatingView() {
        // Returns while a view is already attached, so repeated calls never stack views.
        if (floatingView != null) return;

        windowManager = (WindowManager) LifecycleCallback.CREATE.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) LifecycleCallback.CREATE.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root takes the window LayoutParams from
        // getLayoutParams rather than a container's.
        floatingView = inflater.inflate(Resource.getLayout(LifecycleCallback.CREATE.getCurrentActivity(), "union_inflate_language_correct"), null);
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.print("ScreenShotFloatViewManager", "onClick", "隐藏");
                // Removal comes before the checks, so the view disappears even when a toast
                // explains why the page cannot open.
                removeFloatingView();
                if (ConfigStorage.getCfg() == null) {
                    Toaster.show(LifecycleCallback.CREATE.getCurrentActivity(), "Sorry, please close the game and open it again");
                    return;
                }
                if (TextUtils.isEmpty(ConfigStorage.getCfg().getCsUrl())) {
                    Toaster.show(LifecycleCallback.CREATE.getCurrentActivity(), "Sorry, Something is wrong, please close the game and open it again");
                    return;
                }
                // Needs both a logged-in user and a stored access token.
                if (AuthManager.currentLoginUser(LifecycleCallback.CREATE.getCurrentActivity()) == null ||
                        !AuthManager.accessTokenIsExist(LifecycleCallback.CREATE.getCurrentActivity())) {
                    Toaster.show(LifecycleCallback.CREATE.getCurrentActivity(), "Sorry, please login again");
                    return;
                }
                WebViewDialogManager.getInstance().openCs(LifecycleCallback.CREATE.getCurrentActivity(), "workOrder/texterror");
            }
        });
        windowManager.addView(floatingView, getLayoutParams());

        //5s后消失
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                removeFloatingView();
            }
        };
        // Auto-dismiss after 5000 ms; removeFloatingView cancels this if the view goes away
        // earlier.
        handler.postDelayed(runnable, 5000);
    }

    /**
     * 获得布局参数
     *
     * @return 布局参数
     */
    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the activity, and not touch-modal, so touches
        // outside the view reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.alpha = 1;
        // With x and y at 0, the view sits flush against the right edge, centred vertically.
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        return layoutParams;
    }


    /**
     * 移除悬浮窗
     */
    public void removeFloatingView() {
        // Does nothing when no view is shown, so the timer and the tap handler can both call it.
        if (floatingView != null && windowManager != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }
}
