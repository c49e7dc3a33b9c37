/*
 * Drives the game's PlatformInterface through AppHost, which calls the static methods by name,
 * waits for the Unity messages the SDK sends back, and exposes the dialogs shown, the last mailed
 * code and what the server's routes recorded. setUp gives each test a freshly started app and SDK,
 * and tearDown stops them. Tests follow one order: sign in first, then act. Results are checked on
 * the messages the game got, on SDK state such as AuthManager's role, and on the server's logs.
 */
package com.dravalix.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.android.billingclient.api.BillingClient;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.utils.Cache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.UnionRoutes;

/**
 * The game's jobs through PlatformInterface, called as Unity calls it, after the app started as Android starts it
 * (KorSplashActivity's storage-permission gate, then MainActivity, which starts the SDK), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformInterfaceTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own host and controllers.
     */
    private final AppHost host = new AppHost();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // start returns only once UnionSDK reports isInit, so every test begins with the SDK
        // ready; main is then used for intents, caches and file directories.
        main = host.start();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the SDK singleton, destroys the reminder service if one was built and the
        // activity, then stops the server, so the next test starts from a fresh install.
        host.stop();
    }

    @Test
    public void loginUserEntityAndLogout() throws Exception {
        host.call("doSdkLogin");
        // received blocks until a message contains the text; json strips the call wrapper around
        // its JSON argument.
        JSONObject login = json(host.received("LoginSuccess"));
        JSONObject user = new JSONObject((String) host.call("GTUserEntity"));
        assertEquals(login.getString("userID"), user.getString("userId"));
        // The login token is the user's sign followed by ":::" and more text.
        assertTrue(login.getString("token").startsWith(user.getString("sign") + ":::"));
        // Adjust is on: its sessions (here its stand-in's) carry the signed-in user
        java.lang.reflect.Field session = com.adjust.sdk.Adjust.class.getDeclaredField("sessionCallbackParameters");
        // sessionCallbackParameters is a private static map on Adjust, read by reflection because
        // it has no getter here.
        session.setAccessible(true);
        assertEquals(login.getString("userID"), ((java.util.Map<?, ?>) session.get(null)).get("union_user_id"));
        assertFalse("true only for no entry but goat in bind_list", user.getBoolean("bound"));

        host.call("GameToPlatformLogout");
        host.received("GTExitGoatIDShowLogin");
    }

    @Test
    public void socialLoginThenAFailedLoginIsReportedToTheGame() throws Exception {
        host.call("GTSocialLogin", "vk");
        assertTrue(host.received("GTBindSocial").contains("\"code\":\"0\""));
        host.received("LoginSuccess");
        // Play Games is set up: its sign-in (Play Games' stand-in) signs in too
        host.call("GTSocialLogin", "pgs");
        // Messages accumulate over the test, so the second sign-in shows as a second LoginSuccess.
        host.await(() -> count("LoginSuccess") == 2);

        // the server forgets the session: the next sign-in fails with 101, which the game hears
        host.restartServer();
        host.call("doSdkLogin");
        assertEquals(101, json(host.received("GTOpenLoginType")).getInt("code"));
    }

    @Test
    public void mailCodeBindEmailPasswordsAndAccountLogin() throws Exception {
        String mail = "ann@example.com";
        host.call("doSdkLogin");
        host.call("GTSendEmail", mail);
        assertTrue(host.received("GTSendEmail").contains("\"state\":true"));
        // code takes the latest mail to the address, so it must follow GTSendEmail.
        host.call("GTBindEmailAccount", mail, "secret1", AppHost.code(mail));
        host.received("GTBindEmail");
        JSONObject user = new JSONObject((String) host.call("GTUserEntity"));
        assertEquals(mail, user.optString("username"));
        assertEquals("[\"visitor\",\"goat\",\"account\"]", user.getJSONArray("bind_list").toString());
        host.call("GTChangePassword", mail, "secret1", "secret2");
        host.received("GTChangePassword");
        host.call("GTSendEmail", mail);
        // The second GTSendEmail mails a new code; as code reads the last mail, the reset uses it
        // and not the bind code.
        host.call("GTResetPassword", mail, "secret3", AppHost.code(mail));
        host.received("GTResetPassword");

        host.call("GTAccountLogin", mail, "secret3");
        // One LoginSuccess from doSdkLogin plus one from the account login.
        host.await(() -> count("LoginSuccess") == 2);
    }

    @Test
    public void bindSwitchAndDeleteScreensAnswerThroughTheUnionListener() throws Exception {
        host.call("doSdkLogin");
        host.call("GTBindSocial", "facebook");
        signInScreen("cat@example.com");
        assertTrue(host.received("GTBindSocial").contains("\"state\":true"));

        // Clears the list of shown dialogs so screen() and view() look only at the screen opened
        // next.
        ShadowDialog.reset();
        host.call("GTLoginWithGoatID");
        signInScreen("dog@example.com");
        host.received("PlatformToGameLogout");
        host.await(() -> count("LoginSuccess") == 2);

        host.call("GTAccountDelete");
        host.tap("btn_confirm");
        host.type("et_content", AppHost.code("dog@example.com"));
        // tap sleeps 510 ms before each click, so every one of these taps passes the view's 500 ms
        // lock.
        for (int i = 0; i < 4; i++) {
            host.tap("btn_confirm");
        }
        host.received("GTDeleteOpenLoginType");
        // Deleting the account reports GTDeleteOpenLoginType and never the logout-to-login
        // message.
        assertEquals(0, count("GTExitGoatIDShowLogin"));
    }

    /** The e-mail sign-in on the screen showing. */
    private void signInScreen(String mail) throws Exception {
        host.type("et_email", mail);
        // The code is read only after the tap that requests it, since code returns the latest
        // mail.
        host.tap("tv_get_code");
        host.type("et_verify_code", AppHost.code(mail));
        host.tap("btn_confirm");
    }

    @Test
    public void payReachesGooglePlayAndThePriceListAnswers() throws Exception {
        host.call("doSdkLogin");
        // Area and role come before the payment because the cached order records serverId and
        // roleId.
        host.call("SetAreaInfo", "7", "Server 7");
        host.call("SetRoleInfo", "Hero", "r1");
        host.call("doSdkPay", "gem.60", "60 gems", "1", "1", "0.99", "ext-1", "USD");
        // The order the SDK built is kept in its file cache under the key "pay".
        JSONObject pay = new JSONObject(Cache.getInstance().getFileCache(main).readString("pay"));
        assertEquals("gem.60", pay.getString("skuId"));
        assertEquals(0.99, pay.getDouble("amount"), 0.001);
        assertEquals("r1", pay.getString("roleId"));
        assertEquals("7", pay.getString("serverId"));
        // no Play Store here: the purchase stays unpaid and the game hears of no payment
        assertEquals(0, count("payCallback"));

        host.call("GetPayList");
        assertTrue(host.received("getPayListCallback").contains("setSkuList"));
        // Called on the SDK directly, without AppHost's settling; the next GetPayList call settles
        // instead.
        UnionSDK.getInstance().doApi("setSkuList", "{\"skuList\":[\"gem_60\",\"gem_300\"]}");
        host.call("GetPayList");
        // Google Play Billing's own answer for the game's products: no Play Store here
        host.received("getPayListCallback({\"code\":" + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE + ",");
    }

    @Test
    public void webRechargeRouteOpensItsPageForTheOrder() throws Exception {
        // meta rebuilds MetaData from the changed manifest value, and it runs before sign-in and
        // payment so the order takes the web route.
        host.meta("UNION_PACKAGE_TYPE", "2");
        host.call("doSdkLogin");
        host.call("SetAreaInfo", "7", "Server 7");
        host.call("SetRoleInfo", "Hero", "r1");
        host.call("doSdkPay", "gem.60", "60 gems", "1", "1", "0.99", "ext-1", "USD");
        String page = host.describe(host.screen());
        // The page is the configured gtPyUrl with the order's fields as a form-encoded query, so
        // the space in "60 gems" shows as '+'.
        assertTrue(page, page.contains("page=" + UnionRoutes.config().get("gtPyUrl").getAsString()) && page.contains("&sku_id=gem.60&sku_name=60+gems&"));
    }

    @Test
    public void roleReportsBindRoleTrackEventCustomerServiceAndUrls() throws Exception {
        host.call("doSdkLogin");
        host.call("SetAreaInfo", "7", "Server 7");
        // call picks PlatformInterface's overload by argument count, so these seven strings reach
        // the seven-parameter SetRoleInfo.
        host.call("SetRoleInfo", "Hero", "r1", "mage", "100", "500", "12", "1700000000");
        host.call("setVipLevel", "3");
        // The deal type travels as its enum ordinal, which call's value() parses back to an int.
        host.call("DealMessage", String.valueOf(PlatformInterface.PLATFORM_DEAL_TYPE.PDT_TOTAL_CREATEROLE.ordinal()), "");
        host.call("DealMessage", String.valueOf(PlatformInterface.PLATFORM_DEAL_TYPE.PDT_LEVEL_CHANGE.ordinal()), "#13#");
        // The level change lands asynchronously, so the test waits for the role's level to read
        // 13.
        host.await(() -> AuthManager.currentLoginRole() != null && AuthManager.currentLoginRole().getRoleLevel() == 13);
        assertEquals("r1", AuthManager.currentLoginRole().getRoleId());
        host.call("GTBindRole", "r2", "Second", "8", "Server 8");
        assertEquals("r2", AuthManager.currentLoginRole().getRoleId());

        host.call("GTTrackEvent", "level_up");
        host.await(() -> UnionRoutes.logs("event").toString().contains("level_up"));

        assertTrue(((String) host.call("getPlatformName")).contains("efun_eu"));
        host.call("OpenCustomerSystem");
        assertTrue(host.describe(host.screen()), host.screen().getClass().getSimpleName().contains("WebView"));

        // An ordinary link leaves the app as a started activity whose data is the URL.
        host.call("openUrl", "https://example.com/news");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("https://example.com/news", view.getDataString());
        host.call("openUrl", "https://questionnaire.example.com/q?id=6");
        // The questionnaire link opens inside an SDK screen, with the access token and user_id
        // appended to its query.
        assertTrue(host.describe(host.screen()), host.describe(host.screen()).contains("?id=6&token=" + AuthManager.accessToken(main) + "&user_id="));
    }

    @Test
    public void languageRemoteLoginPlatformValuesAndExit() throws Exception {
        host.call("GTSetLanguage", "EU_FR");
        assertEquals("fr_FR", UnionSDK.getInstance().getLanguage(main));
        host.leaveAndReturn();
        // At least one heartbeat came in after the first return to the game.
        int beats = UnionRoutes.logs("heartbeat").size();
        assertTrue(beats > 0);
        host.call("GTRemoteLogin");
        host.leaveAndReturn();
        // The count is unchanged, so after GTRemoteLogin a leave and return sends no further
        // heartbeat.
        assertEquals(beats, UnionRoutes.logs("heartbeat").size());
        assertEquals("xiyou", host.call("getClientId"));
        // GetPlatformID's int comes back boxed from invoke, so it compares equal to the boxed
        // 20301.
        assertEquals(20301, host.call("GetPlatformID"));
        assertEquals("sandbox", host.call("getEveData"));
        assertEquals(true, host.call("ExitGame"));
    }

    @Test
    public void thePlayersTouchesReachTheServerWhenTheGameLeaves() throws Exception {
        // A single press at x=120, y=340; after the game leaves, the server's touch log must
        // mention 340.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120f, 340f, 0));
        host.leaveAndReturn();
        host.await(() -> UnionRoutes.logs("touches").toString().contains("340"));
    }

    @Test
    public void reminderNotificationAtItsTime() throws Exception {
        // The reminder kept under NotificationService.XOROOM, once due with the app in the
        // background, posts the text of pushText8.
        assertEquals(main.getString(R.string.pushText8), host.remind(NotificationService.XOROOM));
    }

    @Test
    public void anUnfinishedLibraryDownloadIsNotLoaded() throws Exception {
        java.io.File libs = new java.io.File(main.getExternalFilesDir(""), "StreamingAssets/Libs/" + MainActivity.getCPUABI());
        assertTrue(libs.mkdirs());
        // the download of the new library and its metadata was cut off: its marker is still there
        for (java.io.File part : new java.io.File[] {new java.io.File(libs, "libil2cpp.so"), new java.io.File(libs, "libil2cpp.c"),
                new java.io.File(libs.getParentFile(), "global-metadata.dat")}) {
            assertTrue(part.createNewFile());
        }
        SoLoaderPlugin.loadNewIl2CPPLib(main);
        // With the cut-off download still marked, no libil2cpp.so is copied into the app's private
        // "lib" directory.
        assertFalse(new java.io.File(main.getDir("lib", 0), "libil2cpp.so").exists());
    }

    private static JSONObject json(String message) throws Exception {
        // Takes the text after the first '(' and drops the last character, e.g.
        // "LoginSuccess({\"a\":1})" gives {"a":1}.
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }

    private int count(String text) {
        List<String> messages = host.messages();
        // Server-thread answers append to this list, so it is read under its lock, as AppHost.find
        // does.
        synchronized (messages) {
            return (int) messages.stream().filter(m -> m.contains(text)).count();
        }
    }
}
