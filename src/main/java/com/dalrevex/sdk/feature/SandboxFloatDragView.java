package com.dalrevex.sdk.feature;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevex.sdk.lifecycle.AppLifecycleMonitor;

/**
 * The float views in the current activity's content: the draggable views (FloatDragViewManager)
 * and their shared hide area.
 */
public class SandboxFloatDragView {

    private static final SandboxFloatDragView INSTANCE = new SandboxFloatDragView();
    private SandboxFloatHideView hideView;

    private SandboxFloatDragView() {
    }

    public static SandboxFloatDragView get() {
        return INSTANCE;
    }

    /**
     * The hide area, added (hidden) to the current activity's content the first time.
     */
    public SandboxFloatHideView getFloatWindowHideView() {
        Activity activity = AppLifecycleMonitor.getInstance().getActivity();
        if (hideView == null || hideView.getContext() != activity) {
            removeFromParent(hideView);
            hideView = new SandboxFloatHideView(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(hideView);
        }
        return hideView;
    }

    /**
     * Removes the draggable views and the hide area from the activity.
     */
    public void removeMainView() {
        if (hideView == null) {
            return;
        }
        ViewGroup content = (ViewGroup) hideView.getParent();
        if (content != null) {
            for (int i = content.getChildCount() - 1; i >= 0; i--) {
                if (content.getChildAt(i) instanceof FloatDragViewManager) {
                    content.removeViewAt(i);
                }
            }
        }
        removeFromParent(hideView);
        hideView = null;
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
