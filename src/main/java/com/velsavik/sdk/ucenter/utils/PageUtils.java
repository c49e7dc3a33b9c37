/*
 * Static helpers for user center navigation. Fragments are created by class name and pushed into
 * one container of a FragmentActivity, each under the UI_STACK_NAME back stack name. popFgt uses
 * the back stack count to choose between popping a page and finishing the activity. startIntent
 * launches the user center activity instead, first recording the requested fragment class in a
 * static field.
 */
package com.velsavik.sdk.ucenter.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.ucenter.ui.GoatUserCenterActivity;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;

public class PageUtils {



    /**
     * Null entries are skipped, so callers can pass views that a layout may not contain.
     */
    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * cls is not used at run time; it only fixes V, so the returned view is cast, unchecked, to
     * whatever type the caller asks for.
     */
    public static <V extends View> V findViewById(@NonNull View view, @IdRes int id, @NonNull Class<V> cls) {
        return view.findViewById(id);
    }

    /**
     * Instantiates the named class through its public no-argument constructor. Any failure,
     * including a class that is not a BaseFgt, is logged and yields null. A null bundle leaves the
     * fragment's arguments unset.
     */
    public static BaseFgt createByName(String name,Bundle bundle) {
        try {
            BaseFgt fgt = (BaseFgt) Class.forName(name).newInstance();
            if (bundle != null) {
                fgt.setArguments(bundle);
            }
            return fgt;
        } catch (Exception e) {
            Log.e("TAG", "createByName: "+e.getMessage());
            return null;
        }
    }

    /**
     * Set by startIntent to the fully qualified name of the requested fragment class just before
     * the user center activity is launched; being static, it is shared across the whole process.
     */
    public static String currentFgtName;
    /**
     * The shorter overloads fill in a null action, a null bundle and finishCurrent false.
     */
    public static void startFgt(@NonNull FragmentActivity activity, @NonNull Class<? extends BaseFgt> cls) {
        startFgt(activity, cls, null, null, false);
    }

    public static void startFgt(@NonNull FragmentActivity activity, @NonNull Class<? extends BaseFgt> cls, @Nullable String action) {
        startFgt(activity, cls, action, null, false);
    }

    public static void startFgt(@NonNull FragmentActivity activity, @NonNull Class<? extends BaseFgt> cls, @Nullable Bundle bundle) {
        startFgt(activity, cls, null, bundle, false);
    }

    public static void startFgt(@NonNull FragmentActivity activity, @NonNull Class<? extends BaseFgt> cls, @Nullable String action, @Nullable Bundle bundle) {
        startFgt(activity, cls, action, bundle, false);
    }

    public static void startFgt(@NonNull FragmentActivity activity, @NonNull Class<? extends BaseFgt> cls, boolean finishCurrent) {
        startFgt(activity, cls, null, null, finishCurrent);
    }

    public static void startFgt(@NonNull FragmentActivity activity, @NonNull Class<? extends BaseFgt> cls, @Nullable String action, @Nullable Bundle bundle, boolean finishCurrent) {
        // 执行给定FragmentActivity中的事务
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        if (supportFragmentManager != null) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // In order these are enter, exit, pop enter and pop exit, so a new page slides in over
            // a fading one and the reverse plays on back.
            transaction.setCustomAnimations(
                    R.anim.goat_anim_fgt_slide_in,
                    R.anim.goat_anim_fgt_fade_out,
                    R.anim.goat_anim_fgt_fade_in,
                    R.anim.goat_anim_fgt_slide_out);

            // 添加事务操作到事务栈中,事务栈名为UI_STACK_NAME
            transaction.addToBackStack(UI_STACK_NAME);

            // 使用给定参数创建一个Fragment对象
            BaseFgt fragment = createByName(cls.getName(), bundle);

            fragment.setAction(action);

            // 将给定的Fragment正式添加到这个事务中
            transaction.add(R.id.flt_place_holder, fragment);

            // 需要关闭当前页面时，立即弹出栈顶的Fragment
            if (finishCurrent && !supportFragmentManager.isDestroyed()) {
                // This pop runs before the transaction below commits, so the current top entry is
                // removed and the new fragment takes its place, leaving a non-empty stack at the
                // same depth.
                supportFragmentManager.popBackStackImmediate();
            }

            // 提交事务
            transaction.commitAllowingStateLoss();
        }
    }

    public static void startIntent(Activity activity,@NonNull Class<? extends BaseFgt> cls) {
        currentFgtName = cls.getName();
        Intent intent = new Intent(activity, GoatUserCenterActivity.class);
        if (MetaData.getInstance(activity).isWamGb()){
            // With this metadata flag set, the activity is started for a result, so the caller's
            // onActivityResult receives it; otherwise no result comes back.
            activity.startActivityForResult(intent,1688);
        }else {
            activity.startActivity(intent);
        }

    }


    public static void popFgt(@NonNull FragmentActivity activity) {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // With only one entry left, popping would leave the container empty, so the whole activity
        // is finished instead.
        if ( supportFragmentManager.getBackStackEntryCount() == 1) {
            finishActivity(activity);
        } else {
            supportFragmentManager.popBackStackImmediate();
        }
    }

    public static void finishActivity(FragmentActivity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    public static final String UI_STACK_NAME = "fragment_stack";
}
