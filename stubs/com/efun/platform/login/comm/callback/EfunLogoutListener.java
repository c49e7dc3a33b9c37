/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): the answer to EfunSDK.efunLogout.
 */
package com.efun.platform.login.comm.callback;

public interface EfunLogoutListener {
    void afterLogout();
}
