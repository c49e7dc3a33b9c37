/*
 * Nickname page. It pre-fills the field with the logged-in user's current nickname, and on confirm
 * sends the trimmed nickname in an UpdateUserInfo request. On success the returned GoatUserInfo
 * and message go to UserCenter.notifyUserInfoChanged, then the page is popped. Failures and errors
 * become toasts, and an empty nickname is refused locally with a toast.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.UpdateUserInfo;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.google.gson.reflect.TypeToken;

/**
 * Sets the user's nickname; the pages that show it and the game hear of the change.
 */
public class SetUserInfoFgt extends BaseFgt {
    private EditText etNickname;

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_set_user_info;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        etNickname = findViewById(R.id.et_nickname, EditText.class);
        // When no one is logged in (null) or there is no nickname yet, the field stays empty for
        // the user to fill.
        GoatUserInfo info = AuthManager.currentLoginUserInfo();
        if (info != null && !TextUtils.isEmpty(info.nickname)) {
            etNickname.setText(info.nickname);
        }
        setOnClickListener(findViewById(R.id.btn_set_info_confirm, TextView.class));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_set_info_confirm) {
            String nickname = etNickname.getText().toString().trim();
            // The check runs after trimming, so a name of only spaces is refused before any
            // request is made.
            if (TextUtils.isEmpty(nickname)) {
                toastMsg(getString(R.string.goat_set_user_info_empty_nickname));
                return;
            }
            // Only nickname is set on the request; every other field keeps its default.
            UpdateUserInfo request = new UpdateUserInfo();
            request.nickname = nickname;
            GoatHttpApi.updateUserInfo(activity, request, new GoatIDispatcherWithLoading<>(activity,
                    new GoatIDispatcherCallback<GoatUserInfo>() {
                        @Override
                        public void onSuccess(String msg, GoatUserInfo info) {
                            // Listeners get the info the server returned, not the typed text, so
                            // they see what was actually stored.
                            UserCenter.notifyUserInfoChanged(activity, msg, info);
                            PageUtils.popFgt(activity);
                        }

                        @Override
                        public void onFailure(int failedCode, String failedMsg) {
                            toastMsg(failedMsg);
                        }

                        @Override
                        public void onError(Exception e) {
                            toastMsg(e.getMessage());
                        }
                    }), new TypeToken<Resp<GoatUserInfo>>() {
            });
        } else {
            super.onClick(view);
        }
    }
}
