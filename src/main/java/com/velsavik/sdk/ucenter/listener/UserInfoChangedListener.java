/*
 * Receives the new user info after a nickname or avatar change.
 */
package com.velsavik.sdk.ucenter.listener;

import com.velsavik.sdk.bean.GoatUserInfo;

public interface UserInfoChangedListener {
    void changed(GoatUserInfo userInfo);
}
