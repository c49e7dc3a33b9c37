/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): the answer to EfunSDK.efunPay.
 */
package com.efun.core.callback;

import android.os.Bundle;

public interface EfunPayCallBack {
    void onPaySuccess(Bundle bundle);

    void onPayFailure(Bundle bundle);
}
