/*
 * MembershipApi implemented by handing each call to the GoatSDK singleton, except the switch
 * check, which goes to SdkSwitch. Sign-in and bind calls that take a UiUpdatedCallback wrap it in
 * a dispatcher that overrides only onSuccess, which passes the message and GoatUser to update.
 */
package com.velsavik.sdk.ui.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.utils.SdkSwitch;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;

/**
 * MembershipApi on GoatSDK: the account-manager pages' requests go to the SDK's own sign-in,
 * binding and profile.
 */
public class GoatMembershipApi implements MembershipApi {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GoatSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public boolean isUseEfunSDK(Context context) {
        return SdkSwitch.getInstance().isUseEfunSDK(context);
    }

    /**
     * The profile of the role the game last reported.
     */
    @Override
    public void startProfile(Activity activity, GoatIDispatcher<GoatUser> signIn, GoatIDispatcher<None> logout) {
        // The role is read from AuthManager.currentLoginRole at call time, and null is passed as
        // the fourth argument.
        GoatSDK.getInstance().startProfile(activity, AuthManager.currentLoginRole(), signIn, null, logout);
    }

    @Override
    public void bindWithThird(Activity activity, String type, UiUpdatedCallback callback) {
        GoatSDK.getInstance().bindWithThird(activity, type, updating(callback));
    }

    @Override
    public void signInWithThird(Activity activity, String type, UiUpdatedCallback callback) {
        GoatSDK.getInstance().signInWithThird(activity, type, updating(callback));
    }

    @Override
    public void signInWithGoatID(Activity activity, GoatIDispatcher<GoatUser> dispatcher) {
        GoatSDK.getInstance().signInWithGoatID(activity, dispatcher);
    }

    @Override
    public void signIn(Activity activity, GoatIDispatcher<GoatUser> dispatcher) {
        GoatSDK.getInstance().signIn(activity, dispatcher);
    }

    /**
     * Only onSuccess is overridden here. callback is called without a null check, so it must not
     * be null, and the GoatUser arrives as update's data.
     */
    private static GoatIDispatcher<GoatUser> updating(final UiUpdatedCallback callback) {
        return new GoatIDispatcherSuccess<GoatUser>() {
            @Override
            public void onSuccess(String msg, GoatUser user) {
                callback.update(msg, user);
            }
        };
    }
}
