package com.velsavik.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velsavik.sdk.GoatServerTest;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.BindWithAccount;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.http.request.SendGuardCode;
import com.velsavik.sdk.http.request.SignInWithAccount;
import com.velsavik.sdk.http.service.ApiService;
import com.velsavik.sdk.http.volley.VolleyHttpApi;
import com.velsavik.sdk.http.volley.VolleyUtils;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.utils.ResUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GoatMailbox;

/** The Goat server calls of GoatHttpApi (Retrofit) and VolleyHttpApi against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GoatServerCallsTest extends GoatServerTest {
    /**
     * The application context, given to GoatHttpApi.init in setUp before any call.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GoatHttpApi.init(context);
    }

    @Test
    public void retrofitClientSignsInVisitorsAndAccounts() throws Exception {
        Answer<GoatUser> visitor = new Answer<>();
        // The anonymous TypeToken subclass keeps the generic type Resp<GoatUser> at runtime so the
        // answer can be parsed into it.
        GoatHttpApi.signInWithVisitorId(context, new GoatReqBody(), visitor, new TypeToken<Resp<GoatUser>>() {
        });
        String visitorId = visitor.await().data.getUserId();
        // The visitor sign-in also stores the user as the current login, so AuthManager reports
        // the same id.
        assertEquals(visitorId, AuthManager.currentLoginUser(context).getUserId());

        Answer<None> sent = new Answer<>();
        GoatHttpApi.sendCaptchaToEmail(context, new SendGuardCode("ann@example.org", "bind_email"), sent, new TypeToken<Resp<None>>() {
        });
        // The code is read from GoatMailbox only after the send call has answered, so the server
        // has issued it.
        sent.await();
        Answer<GoatUser> bound = new Answer<>();
        GoatHttpApi.bindWithUsernameAndPwd(context, new BindWithAccount("ann@example.org", "secret1",
                GoatMailbox.lastCode("ann@example.org", "bind_email")), bound, new TypeToken<Resp<GoatUser>>() {
        });
        // Binding attaches the address to the visitor rather than making a new user, so the id
        // stays the visitor's.
        assertEquals(visitorId, bound.await().data.getUserId());

        Answer<GoatUser> wrong = new Answer<>();
        GoatHttpApi.loginByUsernameAndPwd(context, new SignInWithAccount("ann@example.org", "nope"), wrong, new TypeToken<Resp<GoatUser>>() {
        });
        // A wrong password must reach onFailure; only that a code is present is checked, not its
        // value.
        assertNotNull(wrong.await().code);

        Answer<GoatUser> account = new Answer<>();
        GoatHttpApi.loginByUsernameAndPwd(context, new SignInWithAccount("ann@example.org", "secret1"), account, new TypeToken<Resp<GoatUser>>() {
        });
        // The password sign-in returns the same user the visitor sign-in made, because the address
        // was bound to it.
        assertEquals(visitorId, account.await().data.getUserId());
    }

    @Test
    public void keptTokenSignsInAgainAndLogoutForgetsIt() throws Exception {
        Answer<GoatUser> visitor = new Answer<>();
        GoatHttpApi.signInWithVisitorId(context, new GoatReqBody(), visitor, new TypeToken<Resp<GoatUser>>() {
        });
        GoatUser first = visitor.await().data;

        Answer<GoatUser> again = new Answer<>();
        GoatHttpApi.signInWithAccessToken(context, again, new TypeToken<Resp<GoatUser>>() {
        });
        assertEquals(first.getUserId(), again.await().data.getUserId());
        // Signing in with the stored token returns the same user but stores a new token, so the
        // kept token differs from the first.
        assertNotEquals(first.getToken(), AuthManager.currentLoginUser(context).getToken());

        Answer<None> out = new Answer<>();
        GoatHttpApi.logout(context, out, new TypeToken<Resp<None>>() {
        });
        out.await();
        // Logout must leave no access token stored on the device.
        assertTrue(!AuthManager.accessTokenIsExist(context));
    }

    @Test
    public void serverConfigIsKept() throws Exception {
        ConfigStorage.initCfg(context);
        waitFor(() -> ConfigStorage.getCfg() != null);
        assertTrue(ConfigStorage.getCfg().getCsUrl().startsWith(server.baseUrl()));
        assertTrue(ConfigStorage.getCfg().isCanRecharge());
    }

    @Test
    public void volleyClientSignsInVisitorsAndAccounts() throws Exception {
        // The Volley client is set up by hand: the base host from the app's goat_base_url
        // resource, then ApiService registered under "api" before getService builds the client.
        VolleyUtils.setBaseHost(ResUtils.getStringValue(context, "goat_base_url"));
        VolleyUtils.setService("api", ApiService.class);
        VolleyHttpApi api = VolleyUtils.getService(context, ApiService.class);

        Answer<GoatUser> visitor = new Answer<>();
        api.signInWithVisitorId(context, new GoatReqBody(), visitor, new TypeToken<Resp<GoatUser>>() {
        });
        String visitorId = visitor.await().data.getUserId();

        Answer<None> sent = new Answer<>();
        api.sendCaptchaToEmail(context, new SendGuardCode("bob@example.org", "bind_email"), sent, new TypeToken<Resp<None>>() {
        });
        sent.await();
        Answer<GoatUser> bound = new Answer<>();
        api.bindWithUsernameAndPwd(context, new BindWithAccount("bob@example.org", "pw2",
                GoatMailbox.lastCode("bob@example.org", "bind_email")), bound, new TypeToken<Resp<GoatUser>>() {
        });
        assertEquals(visitorId, bound.await().data.getUserId());

        Answer<GoatUser> wrong = new Answer<>();
        api.loginByUsernameAndPwd(context, new SignInWithAccount("bob@example.org", "pw3"), wrong, new TypeToken<Resp<GoatUser>>() {
        });
        assertNotNull(wrong.await().code);

        Answer<JsonObject> account = new Answer<>();
        // The Volley client can also parse into a raw JsonObject, so here the user id is read from
        // its userId field.
        api.loginByUsernameAndPwd(context, new SignInWithAccount("bob@example.org", "pw2"), account, new TypeToken<Resp<JsonObject>>() {
        });
        assertEquals(visitorId, account.await().data.get("userId").getAsString());
    }
}
