/*
 * Shows a small overlay at the top centre of the current activity's window after login, with the
 * welcome text from the UI config (when one is loaded) and the logged-in user's id. A non-null
 * floatingView is the shared "shown" flag, so showFloatingView does nothing while an overlay is
 * up. The overlay goes away in one of two ways: a tap logs a click event, removes it and opens the
 * account bind or switch dialog, or a main-thread timer removes it after 5000 ms.
 * removeFloatingView cancels that timer and resets the shared state, so the overlay can be shown
 * again later.
 */
package com.dalrevex.sdk.feature;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;

/**
 * 登录成功后浮动显示用户的悬浮框入口
 */
public class LoginFloatViewManager {

    /**
     * Non-null only while the overlay is attached to the window, which is why both the show and
     * the remove guards check it.
     */
    private View floatingView;
    private WindowManager windowManager;
    private Handler handler;
    private Runnable runnable;
    /**
     * Volatile, so the double-checked lock in getInstance never hands another thread a reference
     * to a half-built instance.
     */
    private static volatile LoginFloatViewManager INSTANCE;

    public static LoginFloatViewManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LoginFloatViewManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoginFloatViewManager();
                }
            }
        }
        return INSTANCE;
    }

    public void showFloatingView() {
        // Stops a second overlay from stacking on top of one that is still visible.
        if (floatingView != null) {
            return;
        }
        try {
            // Everything in this block relies on a current activity and a logged-in user. If
            // either is null, the exception is caught below and nothing is shown.
            windowManager = (WindowManager) LifecycleCallback.CREATE.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
            floatingView = ((LayoutInflater) LifecycleCallback.CREATE.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Resource.getLayout(LifecycleCallback.CREATE.getCurrentActivity(), "union_inflate_login_success"), null);

            // Without a loaded config, the welcome TextView keeps whatever text the layout
            // declares.
            if (UIDataStorage.getCfg() != null) {
                TextView welcomeTv = floatingView.findViewById(Resource.getId(LifecycleCallback.CREATE.getCurrentActivity(), "tv_welcome"));
                welcomeTv.setText(UIDataStorage.getCfg().content.welcomeContent);
            }
            TextView userNameTv = floatingView.findViewById(Resource.getId(LifecycleCallback.CREATE.getCurrentActivity(), "tv_user_name"));
            userNameTv.setText(AuthManager.currentLoginUser(LifecycleCallback.CREATE.getCurrentActivity()).getUserId());
            floatingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDKTrackManager.getInstance().userCenterTrackLog(LifecycleCallback.CREATE.getCurrentActivity(), "uni_sdk_user_bind_click");
                    // Removal happens first, so the pending timer is cancelled before the dialog
                    // opens.
                    removeFloatingView();
                    FeatureLaunch.launchAccountBindOrSwitchDialog(LifecycleCallback.CREATE.getCurrentActivity());
                }
            });
            SDKTrackManager.getInstance().userCenterTrackLog(LifecycleCallback.CREATE.getCurrentActivity(), "uni_sdk_user_bind_start");
            // TYPE_APPLICATION needs an activity window token, so the activity's own WindowManager
            // is used rather than the application's.
            windowManager.addView(floatingView, getLayoutParams());
            handler = new Handler(Looper.getMainLooper());
            runnable = new Runnable() {
                @Override
                public void run() {
                    removeFloatingView();
                }
            };
            // After 5000 ms, the runnable runs removeFloatingView on the main thread, unless a tap
            // has already removed the overlay and cancelled it.
            handler.postDelayed(runnable, 5000);
        } catch (Exception e) {
            Logger.print("LoginFloatViewManager", "showFloatingView Exception", e);
            // Clearing the view lets a later call try again instead of being blocked by the guard
            // at the top.
            floatingView = null;
        }
    }

    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key and back events going to the activity. NOT_TOUCH_MODAL passes
        // touches outside the overlay through to the activity below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.alpha = 1.0f;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        return layoutParams;
    }

    public void removeFloatingView() {
        // A second call, for example from the timer after a tap, finds floatingView null and does
        // nothing.
        if (floatingView != null && windowManager != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
            // Cancelling here stops the delayed runnable from firing after a manual removal.
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }


}
