/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): its entry point. Sign-in, payment and the member center
 * are Efun's services and are not rebuilt: a sign-in answers that it was cancelled (no Efun account here), a
 * payment that it failed (unpaid), the member center that it closed with no change. Logout clears the stored
 * sign-in. Settings, role logins and tracking events are kept in memory. Only the members the project's code calls.
 */
package com.efun.sdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.efun.platform.login.comm.bean.LoginParameters;
import com.efun.platform.login.comm.utils.EfunLoginHelper;
import com.efun.sdk.entrance.constant.EfunLanguageEnum;
import com.efun.sdk.entrance.entity.EfunCheckPayOrdersEntity;
import com.efun.sdk.entrance.entity.EfunFaqEntity;
import com.efun.sdk.entrance.entity.EfunLoginEntity;
import com.efun.sdk.entrance.entity.EfunLogoutEntity;
import com.efun.sdk.entrance.entity.EfunMemberCenterEntity;
import com.efun.sdk.entrance.entity.EfunPayEntity;
import com.efun.sdk.entrance.entity.EfunRoleEntity;
import com.efun.sdk.entrance.entity.EfunTrackingEventEntity;

import java.util.ArrayList;
import java.util.List;

public class EfunSDK {
    private static final EfunSDK INSTANCE = new EfunSDK();

    private boolean initialized;
    private EfunLanguageEnum language;
    private EfunRoleEntity role;
    private EfunCheckPayOrdersEntity lastOrderCheck;
    private final List<EfunTrackingEventEntity> trackedEvents = new ArrayList<>();

    public static EfunSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void initial(Activity activity) {
        initialized = true;
    }

    public synchronized void efunSetLanguage(Activity activity, EfunLanguageEnum language) {
        this.language = language;
    }

    public void efunLogin(Activity activity, EfunLoginEntity entity) {
        entity.getLoginListener().onFinishLoginProcess(
                new LoginParameters("-1", "Sign-in cancelled: no Efun account on this device", 0L, "", 0L, ""));
    }

    public void efunLogout(Activity activity, EfunLogoutEntity entity) {
        activity.getSharedPreferences(EfunLoginHelper.PREFS, Context.MODE_PRIVATE).edit()
                .remove(EfunLoginHelper.KEY_LOGIN_RESPONSE).apply();
        entity.getLogoutListener().afterLogout();
    }

    public void efunPay(Activity activity, EfunPayEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putString("message", "Payment not made: no Efun payment service on this device");
        entity.getPayCallBack().onPayFailure(bundle);
    }

    /** No store orders are pending without a store: the request is only kept. */
    public synchronized void checkGooglePayOrderPurchase(Activity activity, EfunCheckPayOrdersEntity entity) {
        lastOrderCheck = entity;
    }

    public void efunMemberCenter(Activity activity, EfunMemberCenterEntity entity) {
        if (entity.getCenterCallback() != null) {
            entity.getCenterCallback().onProcessFinished(0, "closed");
        }
    }

    public void efunCustomerServiceFaq(Activity activity, EfunFaqEntity entity) {
        entity.getFaqCallback().onFinish();
    }

    public synchronized void efunTrackEvent(Activity activity, EfunTrackingEventEntity entity) {
        trackedEvents.add(entity);
    }

    public synchronized void efunRoleLogin(Activity activity, EfunRoleEntity entity) {
        role = entity;
    }
}
