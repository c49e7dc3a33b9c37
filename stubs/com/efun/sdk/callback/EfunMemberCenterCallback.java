/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): the answer of the member center (the project's code reads 1 as a signed-in user, 2 as a logout).
 */
package com.efun.sdk.callback;

public interface EfunMemberCenterCallback {
    void onProcessFinished(int responseCode, Object responseMessage);
}
