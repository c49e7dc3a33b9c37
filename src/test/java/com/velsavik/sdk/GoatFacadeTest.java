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
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatEventWithPriceParams;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.share.SharePicture;
import com.velsavik.sdk.storage.ConfigStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import standin.GoatMailbox;
import standin.GoatRecords;

/** The Goat SDK's jobs as a game reaches them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GoatFacadeTest extends GoatServerTest {
    /**
     * Built fresh for each test in setUp; every SDK call in the tests is made with it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The SDK is reset first, then the activity is built and the lifecycle hook and HTTP
        // client are set up with it.
        newSdk();
        // the OS grants the manifest's normal permissions at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleCallback.CREATE.init(activity, activity.getApplication());
        GoatHttpApi.init(activity.getApplication());
        // Clears a session an earlier test may have kept, so each test signs in from scratch.
        AuthManager.logout(activity);
    }

    /** The log entries the server was sent, by type. */
    private static List<JsonObject> logs(String path, String type, int atLeast) throws InterruptedException {
        // Polls for up to ten seconds, idling the main looper every 20 ms, until at least atLeast
        // entries match; after the deadline it returns what it has, so a shortfall fails later at
        // size or get(0).
        List<JsonObject> found = new java.util.ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // The list is rebuilt on each pass, so entries already counted are not counted twice.
            found.clear();
            for (JsonObject body : GoatRecords.of(path)) {
                // Each body's "logs" field holds a JSON array as text, and only its first element
                // is read: {"logs":"[{\"type\":\"install\"}]"} yields {"type":"install"}.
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

    /**
     * Idles first so a toast posted to the main looper has been shown before it is read.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * initSDK runs on each call, so a test can call this twice to mimic a second start of the
     * game.
     */
    private GoatSDK sdk() throws InterruptedException {
        GoatSDK.getInstance().initSDK(activity.getApplication(), activity);
        shadowOf(Looper.getMainLooper()).idle();
        return GoatSDK.getInstance();
    }

    /**
     * No level is set here, unlike the role in GoatExample.
     */
    private static GoatRole role() {
        GoatRole role = new GoatRole();
        role.setGoatServerId("1");
        role.setGoatServerName("S1");
        role.setGoatRoleId("1001");
        role.setGoatRoleName("Hero");
        return role;
    }

    @Test
    public void signInThenAccountJobs() throws Exception {
        GoatSDK sdk = sdk();
        // a new device signs in through Play Games, a known one as its visitor; then the kept token signs in again
        GoatUser first = new Answer<GoatUser>().call(a -> sdk.signIn(activity, a)).data;
        // Moves the looper clock 850 ms so the second signIn is not dropped as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(850));
        GoatUser again = new Answer<GoatUser>().call(a -> sdk.signIn(activity, a)).data;
        assertEquals(first.getUserId(), again.getUserId());
        // The second sign-in uses the kept token: same user id, and the account is not newly
        // created.
        assertTrue(!again.isCreate());

        new Answer<None>().call(a -> sdk.sendGuardCode(activity, "ann@example.org", a));
        String code = GoatMailbox.lastCode("ann@example.org", "bind_email");
        GoatUser bound = new Answer<GoatUser>().call(a -> sdk.bindWithAccount(activity, "ann@example.org", "secret1", code, a)).data;
        assertEquals("ann@example.org", bound.getUsername());
        new Answer<None>().call(a -> sdk.logout(activity, a));

        // a refused sign-in reaches the game's callback
        assertEquals(Integer.valueOf(1001), new Answer<GoatUser>().call(a -> sdk.signInWithAccount(activity, "ann@example.org", "nope", a)).code);
        // Again 850 ms pass, so the right password after the refused one is not dropped as a
        // repeated call.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(850));
        assertEquals(first.getUserId(), new Answer<GoatUser>().call(a -> sdk.signInWithAccount(activity, "ann@example.org", "secret1", a)).data.getUserId());
        // A null code means the change succeeded; the password is now secret2.
        assertTrue(new Answer<None>().call(a -> sdk.changePassword(activity, "secret1", "secret2", a)).code == null);
        // "000000" is not a code that was mailed, so the reset is refused.
        assertTrue(new Answer<None>().call(a -> sdk.forgotPassword(activity, "ann@example.org", "secret3", "000000", a)).code != null);
        // the code the new API mails (sendGuardCode) resets the password
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(850));
        new Answer<None>().call(a -> sdk.sendGuardCode(activity, "ann@example.org", a));
        String mailed = GoatMailbox.lastCode("ann@example.org", "bind_email");
        // With the freshly mailed code the reset succeeds, and secret3 then signs the same user
        // in.
        assertNull(new Answer<None>().call(a -> sdk.forgotPassword(activity, "ann@example.org", "secret3", mailed, a)).code);
        assertEquals(first.getUserId(), new Answer<GoatUser>().call(a -> sdk.signInWithAccount(activity, "ann@example.org", "secret3", a)).data.getUserId());
    }

    @Test
    public void aLogoutForgetsTheRoleTheGameReported() throws Exception {
        GoatSDK sdk = sdk();
        new Answer<GoatUser>().call(a -> sdk.defaultLogin(activity, a));
        // The role is reported while signed in, then the logout follows.
        sdk.trackRole(activity, role(), new HashMap<String, String>());
        new Answer<None>().call(a -> sdk.logout(activity, a));
        // the next account, before its game reports a role, has none (nor does the kept state read back)
        AuthManager.currentLoginUser(activity);
        // Reading the user back first makes the kept state load; the role id must equal a fresh
        // GoatRole's default, whatever that is.
        assertEquals(new GoatRole().getGoatRoleId(), AuthManager.currentLoginRole().getGoatRoleId());
    }

    @Test
    public void playGamesSignsInTheInstallsPlayerToOneAccount() throws Exception {
        GoatSDK sdk = sdk();
        // Two Play Games sign-ins 850 ms apart give the same user id.
        GoatUser first = new Answer<GoatUser>().call(a -> sdk.signInWithThird(activity, "pgs", a)).data;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(850));
        assertEquals(first.getUserId(), new Answer<GoatUser>().call(a -> sdk.signInWithThird(activity, "pgs", a)).data.getUserId());
    }

    @Test
    public void callsThatNeedASignedInUserOnlyToast() throws Exception {
        GoatSDK sdk = sdk();
        // Without a signed-in user these calls give no callback answer, only a toast.
        sdk.uploadCloudMessageToken(activity, new Answer<None>());
        assertEquals("Sorry, please login again", toast());
        sdk.startCustomService(activity, role());
        assertEquals("Sorry, please login again", toast());
        // "english" is refused with a toast while "en_US" is kept and read back.
        sdk.setLanguage(activity, "english");
        assertEquals("Language format is invalid", toast());
        sdk.setLanguage(activity, "en_US");
        assertEquals("en_US", sdk.getLanguage(activity));
        // The SDK's device id is the one the Device utility gives.
        assertEquals(sdk.getDeviceId(activity), com.velsavik.sdk.common.utils.Device.getDeviceId(activity));
    }

    @Test
    public void signedInGameUsesPagesRoleEventsAndStore() throws Exception {
        GoatSDK sdk = sdk();
        new Answer<GoatUser>().call(a -> sdk.defaultLogin(activity, a));
        sdk.trackRole(activity, role(), new HashMap<String, String>());
        sdk.logEvent(activity, "sdk_login_start");
        GoatEventWithPriceParams price = new GoatEventWithPriceParams();
        price.amount = 4.99;
        price.currency = "USD";
        sdk.logEvent(activity, "buy_gem", price);
        // A plain event reaches the log path with track_event_firebase set to "1".
        JsonObject plain = logs("/sdklog/v1/", "sdk_login_start", 1).get(0);
        assertEquals("1", plain.get("track_event_firebase").getAsString());
        // The priced event carries its amount unchanged; the delta of 0 asks for an exact match.
        assertEquals(4.99, logs("/sdklog/v1/", "buy_gem", 1).get(0).get("amount").getAsDouble(), 0);
        // the install is logged once per install: a second start logs nothing more
        int installs = logs("/sdklog/v1/", "install", 1).size();
        // A second initialisation; the 300 ms sleep leaves time for any extra install entry to
        // arrive.
        sdk();
        Thread.sleep(300);
        // logs returns as soon as it has the earlier count, so the equality shows no further
        // install entry came in.
        assertEquals(installs, logs("/sdklog/v1/", "install", installs).size());

        // the questionnaire page gets the user's token and role
        sdk.openUrl(activity, "https://questionnaire.example.org/q", role());
        // The opened address carries the user id, then server_id 1 and role_id 1001 from the role.
        assertTrue(page().contains("&user_id=" + AuthManager.currentLoginUser(activity).getUserId() + "&server_id=1&role_id=1001"));
        // The customer service page's address starts with the server's base URL, so the config
        // must have loaded first.
        waitFor(() -> ConfigStorage.getCfg() != null);
        sdk.startCustomService(activity, role());
        assertTrue(page().startsWith(server.baseUrl() + "/web/cs?language="));

        assertTrue(new Answer<JsonObject>().call(a -> sdk.getAnnouncement(activity, a)).data.has("list"));
        // With a user signed in, these two calls answer with code -1 here.
        assertEquals(Integer.valueOf(-1), new Answer<None>().call(a -> sdk.uploadCloudMessageToken(activity, a)).code);
        assertEquals(Integer.valueOf(-1), new Answer<None>().call(a -> sdk.startStore(activity, "review", a)).code);
        // Facebook sign-in opens Facebook's screen; the player's cancel reaches the game
        Answer<GoatUser> facebook = new Answer<>();
        sdk.signInWithThird(activity, "facebook", facebook);
        // Facebook sign-in opens FacebookActivity; the result below is passed back with a
        // cancelled result code.
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        sdk.onActivityResult(activity, 64206, Activity.RESULT_CANCELED, null);
        // await waits for the sign-in callback, which receives code -1 after the cancel.
        assertEquals(Integer.valueOf(-1), facebook.await().code);

        // no Facebook app on the device: Facebook's own (web) share dialog opens
        SharePicture picture = new SharePicture();
        picture.shareLinkUrl = "https://example.org/game";
        // Sharing a link also opens FacebookActivity, checked through the activity's
        // started-activity queue.
        sdk.share(activity, "facebook", picture, new Answer<None>());
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Needs a showing dialog whose first content child is a WebView; returns the address it last
     * loaded.
     */
    private String page() {
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void manifestSettingsGiveThePlatformAndAdjust() throws Exception {
        GoatSDK sdk = sdk();
        assertEquals("google", sdk.getPlatform(activity));
        // events with and without a price, the game's and Efun's, reach Adjust (its stand-in keeps them)
        GoatEventWithPriceParams price = new GoatEventWithPriceParams();
        price.amount = 4.99;
        price.currency = "USD";
        sdk.logEvent(activity, "level_up");
        sdk.logEvent(activity, "buy_gem", price);
        EfunSdk.logEvent(activity, "efun_gem", price);
        java.lang.reflect.Field kept = com.adjust.sdk.Adjust.class.getDeclaredField("trackedEvents");
        kept.setAccessible(true);
        String adjust = new com.google.gson.Gson().toJson(kept.get(null));
        // Event tokens come from the manifest settings; the Efun event is checked under its own
        // name as the token.
        assertTrue(adjust, adjust.contains("\"eventToken\":\"lvl001\""));
        assertTrue(adjust, adjust.contains("\"eventToken\":\"gem001\",\"partnerParameters\":{},\"revenue\":4.99,\"currency\":\"USD\""));
        assertTrue(adjust, adjust.contains("\"eventToken\":\"efun_gem\",\"partnerParameters\":{},\"revenue\":4.99"));
    }

    @Test
    public void announcementsListAndDetailOnANewInstall() throws Exception {
        GoatSDK sdk = sdk();
        // The first announcement must be the same in the plain list, in page 1 of size 10 and in
        // the detail fetched by its id.
        JsonObject first = new Answer<JsonObject>().call(a -> sdk.getAnnouncement(activity, a)).data.getAsJsonArray("list").get(0).getAsJsonObject();
        JsonObject page = new Answer<JsonObject>().call(a -> sdk.getAnnouncementList(activity, "", 1, 10, a)).data;
        assertEquals(first, page.getAsJsonArray("list").get(0));
        assertEquals(first, new Answer<JsonObject>().call(a -> sdk.getAnnouncementDetail(activity, first.get("id").getAsString(), 0, a)).data);
    }

    @Test
    public void efunSignInRefusedReachesTheGame() throws Exception {
        Answer<GoatUser> signIn = new Answer<>();
        EfunSdk.signIn(activity, signIn);
        // Efun sign-in answers with code -1 in this setup.
        assertEquals(Integer.valueOf(-1), signIn.await().code);

        // pay needs an Efun user: before sign-in the game only sees a toast
        Answer<JsonObject> pay = new Answer<>();
        // Purchasing before an Efun sign-in only toasts; the pay callback is never called.
        EfunSdk.purchase(activity, new GoatPay(), pay);
        assertEquals("Please login first", toast());
        assertTrue(!pay.done);

        EfunSdk.logEvent(activity, "level_up");
        // Exactly one level_up entry reaches the log path from the Efun logEvent.
        assertEquals(1, logs("/sdklog/v1/", "level_up", 1).size());
        // Efun logout answers with non-null data.
        assertTrue(new Answer<None>().call(a -> EfunSdk.logout(activity, a)).data != null);
    }

    @Test
    public void oldApiSignsInTracksAndOpensPages() throws Exception {
        // Initialises the old API; removing its token makes gtLogin below start without a session.
        GoatPlatform.gtInit(activity);
        GoatDataHelper.instance().removeToken(); // no old-API session from an earlier test
        OldAnswer refused = new OldAnswer();
        // A wrong password leaves a non-null failure code.
        GoatPlatform.gtAccountLogin("nobody@example.org", "nope", refused);
        assertTrue(refused.await().code != null);
        OldAnswer login = new OldAnswer();
        GoatPlatform.gtLogin(login);
        // Old-API login yields a user with a non-empty uid, and the device id is non-empty too.
        String uid = login.await().user.getUid();
        assertTrue(!uid.isEmpty());
        assertTrue(!GoatPlatform.gtDeviceId().isEmpty());
        OldAnswer registered = new OldAnswer();
        // Registering and then binding each return a user carrying the email just used.
        GoatPlatform.gtRegister("bob@example.org", "secret1", "", registered);
        assertEquals("bob@example.org", registered.await().user.getEmail());
        OldAnswer bound = new OldAnswer();
        GoatPlatform.gtBindingAccount("carl@example.org", "secret1", "", bound);
        assertEquals("carl@example.org", bound.await().user.getEmail());

        com.velsavik.sdk.entity.GoatTrackingEventEntity event = new com.velsavik.sdk.entity.GoatTrackingEventEntity();
        event.setEventName("level_up");
        event.setEventChannel(new String[]{"ALL"});
        // Tracking sends without a callback; nothing here checks where it arrives.
        GoatPlatform.gtTrackEvent(activity, event);

        OldAnswer news = new OldAnswer();
        GoatPlatform.gtAnnouncement(activity, news);
        // The announcement array must hold at least one entry.
        assertTrue(news.await().list.length() > 0);
        GoatPlatform.gtCustomService(activity);
        // the server's page address, then the SDK's query: one '?', the SDK's version filled
        String cs = page();
        // The address must begin with the server's page, hold a single '?', and carry
        // sdkVersion=3.0.34.
        assertTrue(cs, cs.startsWith(server.baseUrl() + "/web/cs?") && cs.indexOf('?') == cs.lastIndexOf('?') && cs.contains("sdkVersion=3.0.34"));
        GoatPlatform.gtLogOut();
    }

    @Test
    public void pushIsShownAndItsClickOpensTheGame() {
        // The push arrives as a package-scoped broadcast carrying title and body extras.
        Intent received = new Intent("com.goat.firebase.push.received").setPackage(activity.getPackageName())
                .putExtra("goat_firebase_message_title", "Event").putExtra("goat_firebase_message_body", "Double gold today");
        activity.sendBroadcast(received);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted must show the body as its content text.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Double gold today", shadowOf(shown).getContentText());

        // The click broadcast must clear the stored messages and start an activity flagged
        // PUSH_NOTIFICATION_START.
        activity.sendBroadcast(new Intent("com.goat.click.notification.action").setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotificationUtil.getNotificationMessages().isEmpty());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("PUSH_NOTIFICATION_START", false));
    }
}
