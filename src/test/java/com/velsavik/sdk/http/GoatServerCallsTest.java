package com.velsavik.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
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

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import standin.GoatMailbox;
import standin.SdkServer;

/** The Goat server calls of GoatHttpApi (Retrofit) and VolleyHttpApi against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GoatServerCallsTest {
    private static SdkServer server;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        // The app's setting names this port; another run on the machine may hold it for a while.
        for (int tries = 0; server == null; tries++) {
            try {
                server = SdkServer.start(SdkServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (tries == 60) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GoatHttpApi.init(context);
    }

    /** What a call handed its callback. */
    static final class Result<T> implements GoatIDispatcherCallback<T> {
        T data;
        Integer failureCode;
        Exception error;
        boolean done;

        @Override
        public void onSuccess(String message, T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(int code, String message) {
            failureCode = code;
            done = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done = true;
        }

        Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            assertNull(error);
            return this;
        }
    }

    @Test
    public void retrofitClientSignsInVisitorsAndAccounts() throws Exception {
        Result<GoatUser> visitor = new Result<>();
        GoatHttpApi.signInWithVisitorId(context, new GoatReqBody(), visitor, new TypeToken<Resp<GoatUser>>() {
        });
        String visitorId = visitor.await().data.getUserId();
        assertEquals(visitorId, AuthManager.currentLoginUser(context).getUserId());

        Result<None> sent = new Result<>();
        GoatHttpApi.sendCaptchaToEmail(context, new SendGuardCode("ann@example.org", "bind_email"), sent, new TypeToken<Resp<None>>() {
        });
        sent.await();
        Result<GoatUser> bound = new Result<>();
        GoatHttpApi.bindWithUsernameAndPwd(context, new BindWithAccount("ann@example.org", "secret1",
                GoatMailbox.lastCode("ann@example.org", "bind_email")), bound, new TypeToken<Resp<GoatUser>>() {
        });
        assertEquals(visitorId, bound.await().data.getUserId());

        Result<GoatUser> wrong = new Result<>();
        GoatHttpApi.loginByUsernameAndPwd(context, new SignInWithAccount("ann@example.org", "nope"), wrong, new TypeToken<Resp<GoatUser>>() {
        });
        assertNotNull(wrong.await().failureCode);

        Result<GoatUser> account = new Result<>();
        GoatHttpApi.loginByUsernameAndPwd(context, new SignInWithAccount("ann@example.org", "secret1"), account, new TypeToken<Resp<GoatUser>>() {
        });
        assertEquals(visitorId, account.await().data.getUserId());
    }

    @Test
    public void keptTokenSignsInAgainAndLogoutForgetsIt() throws Exception {
        Result<GoatUser> visitor = new Result<>();
        GoatHttpApi.signInWithVisitorId(context, new GoatReqBody(), visitor, new TypeToken<Resp<GoatUser>>() {
        });
        GoatUser first = visitor.await().data;

        Result<GoatUser> again = new Result<>();
        GoatHttpApi.signInWithAccessToken(context, again, new TypeToken<Resp<GoatUser>>() {
        });
        assertEquals(first.getUserId(), again.await().data.getUserId());
        assertNotEquals(first.getToken(), AuthManager.currentLoginUser(context).getToken());

        Result<None> out = new Result<>();
        GoatHttpApi.logout(context, out, new TypeToken<Resp<None>>() {
        });
        out.await();
        assertTrue(!AuthManager.accessTokenIsExist(context));
    }

    @Test
    public void serverConfigIsKept() throws Exception {
        ConfigStorage.initCfg(context);
        long end = System.currentTimeMillis() + 10000;
        while (ConfigStorage.getCfg() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ConfigStorage.getCfg().getCsUrl().startsWith(server.baseUrl()));
        assertTrue(ConfigStorage.getCfg().isCanRecharge());
    }

    @Test
    public void volleyClientSignsInVisitorsAndAccounts() throws Exception {
        VolleyUtils.setBaseHost(ResUtils.getStringValue(context, "goat_base_url"));
        VolleyUtils.setService("api", ApiService.class);
        VolleyHttpApi api = VolleyUtils.getService(context, ApiService.class);

        Result<GoatUser> visitor = new Result<>();
        api.signInWithVisitorId(context, new GoatReqBody(), visitor, new TypeToken<Resp<GoatUser>>() {
        });
        String visitorId = visitor.await().data.getUserId();

        Result<None> sent = new Result<>();
        api.sendCaptchaToEmail(context, new SendGuardCode("bob@example.org", "bind_email"), sent, new TypeToken<Resp<None>>() {
        });
        sent.await();
        Result<GoatUser> bound = new Result<>();
        api.bindWithUsernameAndPwd(context, new BindWithAccount("bob@example.org", "pw2",
                GoatMailbox.lastCode("bob@example.org", "bind_email")), bound, new TypeToken<Resp<GoatUser>>() {
        });
        assertEquals(visitorId, bound.await().data.getUserId());

        Result<GoatUser> wrong = new Result<>();
        api.loginByUsernameAndPwd(context, new SignInWithAccount("bob@example.org", "pw3"), wrong, new TypeToken<Resp<GoatUser>>() {
        });
        assertNotNull(wrong.await().failureCode);

        Result<JsonObject> account = new Result<>();
        api.loginByUsernameAndPwd(context, new SignInWithAccount("bob@example.org", "pw2"), account, new TypeToken<Resp<JsonObject>>() {
        });
        assertEquals(visitorId, account.await().data.get("userId").getAsString());
    }
}
