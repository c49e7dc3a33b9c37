/*
 * Drives UnionHttpApi's calls against the server UnionServerTest starts for each test, and each
 * call waits in call() until its Answer has heard back. setUp builds an activity and initialises
 * Device and then UnionHttpApi from its application context, before any call. The tests sign in as
 * the device's visitor, bind an email and password to that user with a mailed code, and sign in by
 * password or by a mailed code. Codes are read from UnionRoutes' mailbox, so a code must be sent
 * before it is read.
 */
package com.dalrevex.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrevex.sdk.UnionServerTest;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.BindWithAccount;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.http.request.SignInWithAccount;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.UnionRoutes;

/** The Union SDK's server calls against the stand-in server, which the string resource union_base_url points at. */
@RunWith(RobolectricTestRunner.class)
public class UnionHttpApiTest extends UnionServerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Robolectric's setup() takes the activity through create to resume. Its application
        // context is what both inits below get.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Device.init(activity.getApplicationContext(), "4.1.0");
        UnionHttpApi.init(activity.getApplicationContext());
    }

    /**
     * Signs in as the device's visitor. The anonymous TypeToken subclass keeps Resp<UnionUser> as
     * the type Gson reads the answer's data as.
     */
    private Answer<UnionUser> visitor() throws InterruptedException {
        return call(a -> UnionHttpApi.signInWithVisitor(activity, a, new TypeToken<Resp<UnionUser>>() {
        }));
    }

    /**
     * Asks the server to mail a code for the address and action, and checks that the send answered
     * with code 0. It then returns the newest entry of that mailbox; an empty mailbox would throw
     * on get(-1).
     */
    private String mailedCode(String email, String action) throws InterruptedException {
        Answer<None> sent = call(a -> UnionHttpApi.sendCaptchaToEmail(activity, new SendGuardCode(email, action), a, new TypeToken<Resp<None>>() {
        }));
        assertEquals(0, sent.code);
        List<String> mails = UnionRoutes.mailbox(email);
        return mails.get(mails.size() - 1);
    }

    @Test
    public void visitorSignInKeepsTheDevicesUserAsSession() throws Exception {
        // The first sign-in makes the user and becomes AuthManager's current session. The second,
        // on the same device, gets the same user id with isCreate false.
        Answer<UnionUser> first = visitor();
        assertNotNull(first.data.getToken());
        assertTrue(first.data.isCreate());
        assertEquals(first.data.getToken(), AuthManager.currentLoginUser(activity).getToken());
        Answer<UnionUser> again = visitor();
        assertEquals(first.data.getUserId(), again.data.getUserId());
        assertFalse(again.data.isCreate());
    }

    @Test
    public void accountSignInWithItsPasswordOnly() throws Exception {
        String userId = visitor().data.getUserId();
        // A code mailed with the bind_email action binds the address and password to the visitor's
        // user, which keeps the visitor's id.
        String code = mailedCode("ann@example.com", "bind_email");
        Answer<UnionUser> bound = call(a -> UnionHttpApi.bindWithUsernameAndPwd(activity,
                new BindWithAccount("ann@example.com", "secret1", code), a, new TypeToken<Resp<UnionUser>>() {
                }));
        assertEquals(userId, bound.data.getUserId());

        Answer<UnionUser> signedIn = call(a -> UnionHttpApi.loginByUsernameAndPwd(activity,
                new SignInWithAccount("ann@example.com", "secret1"), a, new TypeToken<Resp<UnionUser>>() {
                }));
        assertEquals(userId, signedIn.data.getUserId());

        // A wrong password answers through onFailure, so data stays null and code and msg carry
        // 1002 and the server's text. The session from the good sign-in stays current.
        Answer<UnionUser> refused = call(a -> UnionHttpApi.loginByUsernameAndPwd(activity,
                new SignInWithAccount("ann@example.com", "wrong"), a, new TypeToken<Resp<UnionUser>>() {
                }));
        assertEquals(null, refused.data);
        assertEquals(1002, refused.code);
        assertEquals("wrong password", refused.msg);
        assertEquals(signedIn.data.getToken(), AuthManager.currentLoginUser(activity).getToken());
    }

    @Test
    public void emailCodeSignsInOnce() throws Exception {
        String code = mailedCode("bob@example.com", "goat_login");
        // The mailed code, the address and the goat_login action are sent as one JSON string
        // through LoginWithBindThird under the type goat.
        JsonObject params = new JsonObject();
        params.addProperty("email", "bob@example.com");
        params.addProperty("captcha", code);
        params.addProperty("action", "goat_login");
        Answer<UnionUser> signedIn = call(a -> UnionHttpApi.signInWithBindThird(activity,
                new LoginWithBindThird("goat", params.toString()), a, new TypeToken<Resp<UnionUser>>() {
                }));
        assertEquals("bob@example.com", signedIn.data.getUnion());

        // The same params a second time are refused with 1003, so one code serves one sign-in.
        Answer<UnionUser> reused = call(a -> UnionHttpApi.signInWithBindThird(activity,
                new LoginWithBindThird("goat", params.toString()), a, new TypeToken<Resp<UnionUser>>() {
                }));
        assertEquals(1003, reused.code);
    }
}
