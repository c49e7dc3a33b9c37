/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): the answer to EfunSDK.efunLogin.
 */
package com.efun.platform.login.comm.callback;

import com.efun.platform.login.comm.bean.LoginParameters;

public interface OnEfunLoginListener {
    void onFinishLoginProcess(LoginParameters loginParameters);
}
