/*
 * Account overview page. It shows the user id, server, role name and level of the current login,
 * the goat email when user info is valid, and the list of bound accounts. Its buttons push the
 * bind page and the change-account page; on a google platform a third button opens the profile
 * through MembershipApi with the stored change-login and logout dispatchers. It also registers a
 * BIND_STATUS_CHANGED dispatcher, through which BindAccountFgt makes it redisplay the bind list.
 */
package com.velsavik.sdk.ui.membership;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.ui.core.BindStatusChanged;
import com.velsavik.sdk.ui.core.MembershipApi;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.velsavik.sdk.ui.core.PageUtils;

public class AccountManagerFgt extends WamBaseFgt {

    @Override
    public int getLayoutId() {
        return R.layout.goat_login_account_mgr;
    }


    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        GoatRole role = AuthManager.currentLoginRole();
        GoatUser user = AuthManager.currentLoginUser(activity);
        // Appending "" selects the CharSequence overload of setText; an int passed directly would
        // be read as a string resource id.
        findViewById(R.id.goat_tv_global_login_mgr_roleid, TextView.class).setText(user.getUserId() + "");
        findViewById(R.id.goat_tv_global_login_mgr_server_val, TextView.class).setText(role.getGoatServerName());
        findViewById(R.id.goat_tv_global_login_mgr_nick_val, TextView.class).setText(role.getGoatRoleName());
        findViewById(R.id.goat_tv_global_login_mgr_level_val, TextView.class).setText(role.getGoatRoleLevel() + "");
        GoatUserInfo info = AuthManager.currentLoginUserInfo();
        // Without valid info, the email field keeps its layout text.
        if (info.valid()) {
            findViewById(R.id.goat_tv_global_login_mgr_goatid_val, TextView.class).setText(info.email);
        }
        if (user.getBindList() != null && user.getBindList().length != 0) {
            setBindStatus();
        } else {
            findViewById(R.id.goat_tv_global_login_mgr_state_val, TextView.class).setText(R.string.goat_global_login_notbind_state);
        }

        findViewById(R.id.goat_btn_global_login_mgr_bind, TextView.class)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageUtils.startFgt(activity, BindAccountFgt.class);
                    }
                });

        findViewById(R.id.goat_btn_global_login_mgr_switch, TextView.class)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageUtils.startFgt(activity, ChangeAccountFgt.class);
                    }
                });
        //Google平台显示个人账号中心，其他平台隐藏
        if (MetaData.getInstance(activity)
                .getValue("GOAT_PLATFORM")
                .toLowerCase()
                .contains("google")) {
            findViewById(R.id.goat_btn_global_login_mgr_ucenter, TextView.class)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MembershipApi membershipApi = findCallbackByKey(MembershipManager.Callback.REGISTER_CALLBACKS);
                            GoatIDispatcher<GoatUser> signInCallback = findCallbackByKey(MembershipManager.Callback.CHANGE_LOGIN);
                            // While GoatMembershipActivity exists, this is its own switch-login
                            // dispatcher, which replaced the caller's one in onCreate.
                            GoatIDispatcher<None> logoutCallback = findCallbackByKey(MembershipManager.Callback.LOGOUT);
                            membershipApi.startProfile(activity, signInCallback, logoutCallback);
                        }
                    });
        } else {
            findViewById(R.id.goat_btn_global_login_mgr_ucenter, TextView.class).setVisibility(View.GONE);
        }

        // 注册绑定状态改变回调
        MembershipManager.uiCallbacks.put(MembershipManager.Callback.BIND_STATUS_CHANGED, new BindStatusChanged() {
            // changed runs when BindAccountFgt dispatches. This entry overwrites any earlier one
            // under the key, so the most recently built account page is the one that gets
            // refreshed.
            @Override
            public void changed() {
                // 刷新绑定状态
                setBindStatus();
            }
        });
    }

    /**
     * 显示已绑定账号
     */
    private void setBindStatus(){
        // Reads the current user again, so bindings made after the page was built are included.
        GoatUser user = AuthManager.currentLoginUser(activity);
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for(String s: user.getBindList()){
            builder.append(s).append(",");
        }
        builder.append("]");
        // Strips the trailing comma: ["goat","google"] builds "[goat,google,]", which becomes
        // "[goat,google]". An empty list gives "[]".
        String result = builder.toString().replaceAll(",]", "]");
        findViewById(R.id.goat_tv_global_login_mgr_state_val, TextView.class).setText(result);
    }
}
