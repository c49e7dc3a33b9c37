/*
 * Goat ID sign-in, profile, account deletion and privacy policy entry points.
 */
package com.velsavik.sdk.ucenter;

import android.app.Activity;

import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;

/**
 * The Goat ID user-center entries of the SDK.
 */
public interface UserCenterApi {
    /**
     * The dispatcher receives the signed-in user.
     */
    void signInWithGoatID(Activity activity, GoatIDispatcher<GoatUser> dispatcher);

    /**
     * Takes three separate callbacks: the sign-in result, the changed user info and the sign-out.
     */
    void startProfile(Activity activity, GoatRole role, GoatIDispatcher<GoatUser> result, GoatIDispatcher<GoatUser> userInfo, GoatIDispatcher<None> logout);

    void revokeAccount(Activity activity, GoatIDispatcher<None> dispatcher);

    /**
     * Unlike the other calls, this one answers with a String.
     */
    void startPrivacyPolicy(Activity activity, GoatIDispatcher<String> dispatcher);
}
