/*
 * Creates membership pages by reflection and moves between them inside the placeholder container
 * of a FragmentActivity. Every push adds the new page on top of the existing ones and records a
 * back-stack entry under UI_STACK_NAME. popFgt undoes one push, or finishes the activity when only
 * the first page is left. startIntent records a page name in a static field and launches an
 * activity with no extras.
 */
package com.velsavik.sdk.ui.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velsavik.sdk.ui.membership.R;

public class PageUtils {
    //账号管理
    public static final String ACCOUNT_MANAGER_FGT = "com.velsavik.sdk.ui.membership.AccountManagerFgt";
    /**
     * These strings must equal the fully qualified class names; after a rename, createByName can't
     * find the class and returns null.
     */
    public static final String SWITCH_LOGIN_AFTER_LOGOUT_FGT = "com.velsavik.sdk.ui.membership.SwitchLoginAfterLogoutFgt";
    public static final String UI_STACK_NAME = "fragment_stack";

    /**
     * Written by startIntent; it is static, so it is shared by all callers.
     */
    public static String currentFgtName;

    /**
     * 根据名称创建fragment
     *
     * @param className class name
     */
    public static BaseFgt createByName(String className, Bundle args) {
        BaseFgt baseFgt = null;
        try {
            // Needs a class with an accessible no-argument constructor. Each of the three caught
            // exceptions is only printed, and null is then returned.
            baseFgt = (BaseFgt) Class.forName(className).newInstance();
            if (args != null) {
                baseFgt.setArguments(args);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return baseFgt;
    }

    /**
     * 跳转一个fgt，不添加参数
     *
     * @param clazz 被跳转的fragment
     */
    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clazz) {
        // The shorter overloads fill in a null action, null arguments and removeCurrent false.
        startFgt(activity, clazz, null, null, false);
    }

    /**
     * 跳转一个fgt，添加参数
     *
     * @param clazz  被跳转的fragment
     * @param action 参数
     */
    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clazz, String action) {
        startFgt(activity, clazz, action, null, false);
    }

    /**
     * 跳转一个fgt，添加参数
     *
     * @param clazz 被跳转的fragment
     * @param bundle 参数
     *
     */
    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clazz, Bundle bundle) {
        startFgt(activity, clazz, null, bundle, false);
    }

    /**
     * 跳转一个fgt，添加参数
     *
     * @param clazz  被跳转的fragment
     * @param action 参数
     */
    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clazz, String action, Bundle bundle) {
        startFgt(activity, clazz, action, bundle, false);
    }

    /**
     * 跳转一个fgt
     *
     * @param clazz          被跳转的fragment
     * @param removeCurrent 是否移除当前fgt
     */
    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clazz, boolean removeCurrent) {
        startFgt(activity, clazz, null, null, removeCurrent);
    }

    /**
     * @param clazz          被跳转的fragment
     * @param action         跳转事件的的标识
     * @param args           跳转fragment的参数
     * @param removeCurrent 是否移除当前fgt
     */
    public static void startFgt(FragmentActivity activity,
                                Class<? extends BaseFgt> clazz,
                                String action,
                                Bundle args,
                                boolean removeCurrent) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (null != fragmentManager) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The page is added, not replaced, so the pages below keep their views, and each
                // push adds one entry named UI_STACK_NAME.
                transaction.addToBackStack(PageUtils.UI_STACK_NAME);
            BaseFgt baseFgt = createByName(clazz.getName(), args);
            baseFgt.setAction(action);
            transaction.add(R.id.flt_ui_place_holder, baseFgt);
            //是否移除当前fragment
            if(removeCurrent) {
                // The pop runs immediately, before this transaction commits, so the current top is
                // removed first and the new page takes its place. With 2 entries, the pop leaves 1
                // and the commit brings the count back to 2.
                fragmentManager.popBackStackImmediate();
            }
            transaction.commit();
        }
    }

    public static void startIntent(Activity activity, Class<? extends Activity> actClazz,
                                   Class<? extends BaseFgt> fgtClazz) {
        // Only the page name is stored; the Intent carries no extras.
        currentFgtName = fgtClazz.getName();
        Intent intent = new Intent(activity, actClazz);
        activity.startActivity(intent);
    }

    public static void startIntent(Activity activity, Class<? extends Activity> actClazz,
                                   String fgtClazzName) {
        currentFgtName = fgtClazzName;
        Intent intent = new Intent(activity, actClazz);
        activity.startActivity(intent);
    }

    public static void popFgt(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager != null) {
            // A count of 1 means only the first page remains, so popping would empty the
            // container; the activity is finished instead.
            if (fragmentManager.getBackStackEntryCount() == 1) {//回退
                finishActivity(activity);
            } else {
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    public static void finishActivity(FragmentActivity activity) {
        if (null != activity) {
            activity.finish();
        }
    }

    public static BaseFgt createAccountManagerFgt() {
        // Resolved through the string constant, so a name mismatch yields null.
        return createByName(ACCOUNT_MANAGER_FGT, null);
    }

    public static BaseFgt createSwitchLoginAfterLogoutFgt() {
        return createByName(SWITCH_LOGIN_AFTER_LOGOUT_FGT, null);
    }

}
