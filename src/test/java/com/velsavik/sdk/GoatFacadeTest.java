package com.velsavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.base.log.InstallLog;
import com.velsavik.sdk.base.plugin.PluginManager;
import com.velsavik.sdk.bean.GoatEventWithPriceParams;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.event.LogManager;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.share.SharePicture;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.store.StoreKit;
import com.velsavik.sdk.webview.WebViewDialogManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.GoatRecords;
import standin.SdkServer;

/** The Goat SDK's jobs as a game reaches them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GoatFacadeTest {
    private static SdkServer server;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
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
        // the OS grants the manifest's normal permissions at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleCallback.CREATE.init(activity, activity.getApplication());
        GoatHttpApi.init(activity.getApplication());
    }

    /** What a call handed its callback. */
    static final class Answer<T> implements GoatIDispatcherCallback<T> {
        T data;
        Integer code;
        boolean done;

        public void onSuccess(String message, T data) {
            this.data = data;
            done = true;
        }

        public void onFailure(int code, String message) {
            this.code = code;
            done = true;
        }

        public void onError(Exception e) {
            throw new AssertionError(e);
        }

        Answer<T> await() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    /** The log entries the server was sent, by type. */
    private static List<JsonObject> logs(String path, String type, int atLeast) throws InterruptedException {
        List<JsonObject> found = new java.util.ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            found.clear();
            for (JsonObject body : GoatRecords.of(path)) {
                JsonObject entry = JsonParser.parseString(body.get("logs").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
                if (type.equals(entry.get("type").getAsString())) {
                    found.add(entry);
                }
            }
            if (found.size() >= atLeast) {
                break;
            }
        }
        return found;
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void efunSignInRefusedReachesTheGame() throws Exception {
        Answer<GoatUser> signIn = new Answer<>();
        EfunSdk.signIn(activity, signIn);
        assertEquals(Integer.valueOf(-1), signIn.await().code);

        // pay needs an Efun user: before sign-in the game only sees a toast
        Answer<JsonObject> pay = new Answer<>();
        EfunSdk.purchase(activity, new GoatPay(), pay);
        assertEquals("Please login first", toast());
        assertTrue(!pay.done);

        Answer<None> logout = new Answer<>();
        EfunSdk.logout(activity, logout);
        assertTrue(logout.await().data != null);
    }

    @Test
    public void eventsAreLoggedToTheServerWithAndWithoutPrice() throws Exception {
        EfunSdk.logEvent(activity, "level_up");
        assertEquals(1, logs("/sdklog/v1/", "level_up", 1).size());

        GoatEventWithPriceParams price = new GoatEventWithPriceParams();
        price.amount = 0;
        price.currency = "USD";
        EfunSdk.logEvent(activity, "buy_gem", price);
        assertEquals("Price or Currency is not support", toast());

        price.amount = 4.99;
        SDKTrackManager.getInstance().trackEvent(activity, "buy_gem", price);
        List<JsonObject> sent = logs("/sdklog/v1/", "buy_gem", 3);
        assertEquals(4.99, sent.get(sent.size() - 1).get("amount").getAsDouble(), 0);
    }

    @Test
    public void installIsLoggedOncePerInstall() throws Exception {
        LogManager.getInstance().uploadInstalls(activity, new InstallLog(activity));
        logs("/sdklog/v1/", "install", 1);
        LogManager.getInstance().uploadInstalls(activity, new InstallLog(activity));
        Thread.sleep(300);
        assertEquals(1, logs("/sdklog/v1/", "install", 1).size());
    }

    @Test
    public void cloudMessageTokenIsRefusedWithoutAToken() throws Exception {
        Answer<None> upload = new Answer<>();
        PluginManager.getInstance().uploadFirebaseToken(activity, "100001", upload);
        assertEquals(Integer.valueOf(-1), upload.await().code);
    }

    @Test
    public void storeReviewAnswersTheGame() throws Exception {
        Answer<None> review = new Answer<>();
        new StoreKit().googleReview(activity, review);
        review.await();
        assertNull(review.data);
    }

    @Test
    public void pluginsStartWithTheGameEventsAndShareOpensFacebook() throws Exception {
        PluginManager.getInstance().initPlugin(activity);
        PluginManager.getInstance().preLoad(activity.getApplication());
        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_start");
        JsonObject sent = logs("/sdklog/v1/", "sdk_login_start", 1).get(0);
        assertEquals("1", sent.get("track_event_firebase").getAsString());
        assertEquals("0", sent.get("track_event_adjust").getAsString());

        // no Facebook app on the device: Facebook's own (web) share dialog opens
        SharePicture picture = new SharePicture();
        picture.shareLinkUrl = "https://example.org/game";
        PluginManager.getInstance().share(activity, "facebook", picture, new Answer<None>());
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customServiceOpensTheServersPage() throws Exception {
        WebViewDialogManager.getInstance().openCs(activity);
        assertEquals("Url is invalid, Please restart your game", toast());

        ConfigStorage.initCfg(activity);
        for (long end = System.currentTimeMillis() + 10000; ConfigStorage.getCfg() == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        WebViewDialogManager.getInstance().openCs(activity);
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.baseUrl() + "/web/cs?language="));
    }

    @Test
    public void pushIsShownAndItsClickOpensTheGame() {
        Intent received = new Intent("com.goat.firebase.push.received").setPackage(activity.getPackageName())
                .putExtra("goat_firebase_message_title", "Event").putExtra("goat_firebase_message_body", "Double gold today");
        activity.sendBroadcast(received);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Double gold today", shadowOf(shown).getContentText());

        activity.sendBroadcast(new Intent("com.goat.click.notification.action").setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotificationUtil.getNotificationMessages().isEmpty());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("PUSH_NOTIFICATION_START", false));
    }
}
