/*
 * Hosts the membership pages as fragments stacked in one full-screen container. onCreate hides the
 * title and system bars. It then replaces the LOGOUT entry in the shared
 * MembershipManager.uiCallbacks map with one that pushes the switch-login page, and on a fresh
 * start adds the account manager page as the first back-stack entry. Back presses pop one page at
 * a time and finish the activity on the last page, except while the switch-login page is on top.
 * onDestroy drops its LOGOUT entry only if nobody replaced it, and results from launched
 * activities go to the registered MembershipApi.
 */
package com.velsavik.sdk.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.interfaces.IDispatcher;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.ui.core.MembershipApi;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.velsavik.sdk.ui.core.PageUtils;
import com.velsavik.sdk.ui.membership.R;
import com.velsavik.sdk.ui.membership.SwitchLoginAfterLogoutFgt;

import java.util.List;

public class GoatMembershipActivity extends AppCompatActivity {

    private GoatIDispatcherSuccess<None> mLogoutCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView below, because window features can't be requested
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT > 14) {

            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Sticky immersive mode with hidden status and navigation bars, applied through the
            // window's layout params.
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(params);
        }
        if (Build.VERSION.SDK_INT>=19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        //注册登出回调，登出后显示切换登录页面
        MembershipManager.uiCallbacks.put(MembershipManager.Callback.LOGOUT, mLogoutCallback = new GoatIDispatcherSuccess<None>() {
            @Override
            public void onSuccess(String msg, None data) {
                // This dispatcher overwrites the one the caller passed to launchMembershipUi under
                // the same key, so while the activity lives a logout shows the switch-login page.
                // That page is added on top of the current stack, so onKeyDown later finds it as
                // the last fragment.
                getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(PageUtils.UI_STACK_NAME)
                        .add(R.id.flt_ui_place_holder, PageUtils.createSwitchLoginAfterLogoutFgt())
                        .commit();
            }
        });

        try {
            setContentView(R.layout.goat_ui_place_holder);
            //加载第一个fgt
            if (savedInstanceState == null) {
                // This runs only on a fresh start: after recreation the FragmentManager restores
                // its own fragments and back stack, and adding here again would stack a second
                // account manager page.
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack(PageUtils.UI_STACK_NAME)
                        .add(R.id.flt_ui_place_holder, PageUtils.createAccountManagerFgt())
                        .commit();
            }
        } catch (Exception e) {
            // Any failure while inflating the layout or committing the first page leaves the
            // activity open, with only this toast shown.
            Toaster.show(this,"Oops! An unknown error has occurred, please contact our customer service.");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The first page was itself added to the back stack, so a count of 1 means only that
            // page is left. With account manager plus a bind page the count is 2, and back pops to
            // account manager; at 1 the activity finishes.
            int count = fragmentManager.getBackStackEntryCount();
            List<Fragment> fragments = fragmentManager.getFragments();
            // While the switch-login page is the last fragment, false is returned without calling
            // super, so back neither pops nor finishes here.
            if (fragments.size() > 0
                    && fragments.get(fragments.size() - 1) instanceof SwitchLoginAfterLogoutFgt) {
                return false;
            }
            if (count == 1) {
                finish();
            } else {
                fragmentManager.popBackStackImmediate();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // This is an identity check: a newer instance may already have put its own dispatcher
        // under LOGOUT, and that one must stay.
        if (MembershipManager.uiCallbacks.get(MembershipManager.Callback.LOGOUT) == mLogoutCallback) {
            MembershipManager.uiCallbacks.remove(MembershipManager.Callback.LOGOUT);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The MembershipApi comes from registerMembershipCallbacks, so it must be registered
        // before this activity receives any result.
        MembershipApi membershipApi = findCallbackByKey(MembershipManager.Callback.REGISTER_CALLBACKS);
        membershipApi.onActivityResult(this, requestCode, resultCode, data);

        //请求码和结果码都为1688时关闭页面
        if (requestCode == 1688 && resultCode == 1688) {
            finish();
        }
    }

    /**
     * This is an unchecked cast, and V is inferred from the caller's assignment. A key mapped to a
     * different dispatcher type fails with ClassCastException at that assignment, and an absent
     * key gives null.
     */
    public <V extends IDispatcher> V findCallbackByKey(int key) {
        return (V) MembershipManager.uiCallbacks.get(key);
    }

}
