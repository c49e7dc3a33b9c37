/*
 * Contract the account-manager pages call for activity results, the SDK switch, the profile page,
 * and sign-in or binding with a third party or Goat ID. Third-party calls report back through
 * UiUpdatedCallback; sign-in with Goat ID and plain sign-in report through GoatIDispatcher.
 */
package com.velsavik.sdk.ui.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.IDispatcher;

/**
 * What the account-manager pages ask of the SDK (registered with
 * MembershipManager.registerMembershipCallbacks).
 */
public interface MembershipApi extends IDispatcher {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    boolean isUseEfunSDK(Context context);

    void startProfile(Activity activity, GoatIDispatcher<GoatUser> signIn, GoatIDispatcher<None> logout);

    /**
     * GoatMembershipApi passes type through unchanged to the SDK.
     */
    void bindWithThird(Activity activity, String type, UiUpdatedCallback callback);

    void signInWithThird(Activity activity, String type, UiUpdatedCallback callback);

    void signInWithGoatID(Activity activity, GoatIDispatcher<GoatUser> dispatcher);

    void signIn(Activity activity, GoatIDispatcher<GoatUser> dispatcher);
}
