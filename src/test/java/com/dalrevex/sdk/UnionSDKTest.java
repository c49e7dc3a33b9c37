/*
 * Checks UnionSDK's account, event, web page, push, heartbeat and doApi jobs under Robolectric
 * against the routes UnionRoutes records. setUp turns each test into a fresh install: no kept
 * user, no latest login type, no install-log mark, isInit false and a fresh MetaData. Because of
 * that, init() must run before sign-in and then sends the install log once. Tests assert on the
 * Answer's code and data, on logs and mailboxes held by UnionRoutes, or on the dialogs, toasts,
 * notifications and started activities that Robolectric's shadows expose.
 */
package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.auth.UserPersisted;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.firebase.services.UnionFirebaseMessagingService;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zenvovo.platform.android.game.proxy.GoatEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.UnionRoutes;

/** The Union SDK's jobs through UnionSDK, called as the proxy's Impl classes call it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UnionSDKTest extends UnionServerTest {
    /**
     * The controller is kept so the lifecycle tests can drive pause, stop, start and resume on the
     * same activity.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * The SDK object is fetched once per test instance; setUp resets its isInit field rather than
     * replacing the object.
     */
    private final UnionSDK sdk = UnionSDK.getInstance();

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // A fresh install: no session kept, the SDK not yet initialised.
        UserPersisted.setAuthUser(activity, null);
        // Removing the kept latest login type means getSdkInfo("latest_login_type") reflects only
        // this test's sign-in.
        Cache.getInstance().getFileCache(activity).remove(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
        // Clearing this mark lets init() send the install log again, which
        // initOnceThenVisitorSignIn counts as exactly one.
        Cache.getInstance().getFileCache(activity).remove("install_log_uploaded");
        // With isInit false, signIn answers -1 until init runs, as the first test checks.
        sdk.isInit = false;
        laterThanTheTestsBefore();
        newInstances(MetaData.class);
        forget(LogManager.class, "heartbeatStopped", LogManager.getInstance());
    }

    private Answer<JsonObject> init() throws InterruptedException {
        Answer<JsonObject> answer = call(a -> sdk.initSDK(activity.getApplication(), activity, a));
        // Fails the test at once, showing the server's message, unless the init answer code is 0.
        assertEquals("init: " + answer.msg, 0, answer.code);
        return answer;
    }

    private UnionUser signedIn(Answer<UnionUser> answer) {
        assertEquals(answer.msg, 0, answer.code);
        assertNotNull(answer.data);
        return answer.data;
    }

    @Test
    public void initOnceThenVisitorSignInThenTokenSignIn() throws Exception {
        Answer<UnionUser> early = call(a -> sdk.signIn(activity, a));
        assertEquals(-1, early.code);

        Answer<JsonObject> init = init();
        // The counts are taken after settle(25), so a late second init answer or install log would
        // still be counted.
        settle(25);
        assertEquals(1, init.answers);
        assertNotNull(ConfigStorage.getCfg());
        assertEquals(1, UnionRoutes.logs("install").size());

        UnionUser visitor = signedIn(call(a -> sdk.signIn(activity, a)));
        // The first visitor sign-in creates the user and records visitor as the latest login type;
        // signing in again returns the same user id with isCreate false.
        assertTrue(visitor.isCreate());
        assertEquals(UnionConstants.LOGIN_TYPE_VISITOR, sdk.getSdkInfo(activity, "latest_login_type"));
        later();
        UnionUser again = signedIn(call(a -> sdk.signIn(activity, a)));
        assertEquals(visitor.getUserId(), again.getUserId());
        assertFalse(again.isCreate());
    }

    @Test
    public void accountCodePasswordsAndLogout() throws Exception {
        init();
        String userId = signedIn(call(a -> sdk.signIn(activity, a))).getUserId();
        String mail = "ann@example.com";
        assertEquals(0, this.<None>call(a -> sdk.sendGuardCode(activity, mail, a)).code);
        // The guard code is taken from the last mail held for the address, so a code from an
        // earlier mail is not used.
        String code = last(UnionRoutes.mailbox(mail));
        // Binding the account keeps the visitor's user id, and the later account sign-in returns
        // that same id.
        assertEquals(userId, signedIn(call(a -> sdk.bindWithAccount(activity, mail, "secret1", code, a))).getUserId());
        later();
        assertEquals(userId, signedIn(call(a -> sdk.signInWithAccount(activity, mail, "secret1", a))).getUserId());
        assertEquals(0, this.<None>call(a -> sdk.changePassword(activity, "secret1", "secret2", a)).code);
        later();
        // Once secret2 is set, secret1 is wrong as the old password, and the test expects 1002.
        assertEquals(1002, this.<None>call(a -> sdk.changePassword(activity, "secret1", "secret3", a)).code);

        later();
        assertEquals(0, this.<None>call(a -> sdk.sendGuardCode(activity, mail, a)).code);
        String reset = last(UnionRoutes.mailbox(mail));
        // forgotPassword sets secret4 using a code from a second mail; the sign-in that follows
        // shows the new password works.
        assertEquals(0, this.<None>call(a -> sdk.forgotPassword(activity, mail, "secret4", reset, a)).code);
        later();
        assertEquals(userId, signedIn(call(a -> sdk.signInWithAccount(activity, mail, "secret4", a))).getUserId());

        assertEquals(0, this.<None>call(a -> sdk.logout(activity, a)).code);
        later();
        // After logout there is no user, and changePassword answers 101.
        assertEquals(101, this.<None>call(a -> sdk.changePassword(activity, "secret4", "secret5", a)).code);
    }

    private static String last(List<String> list) {
        // On an empty list this throws IndexOutOfBoundsException, which fails the test when no
        // mail arrived.
        return list.get(list.size() - 1);
    }

    @Test
    public void signInWithThirdThroughThePlugin() throws Exception {
        init();
        // A third-party sign-in of type "vk" creates a user and sets vk as the latest login type;
        // the second call finds the same user.
        UnionUser first = signedIn(call(a -> sdk.signInWithThird(activity, "vk", a)));
        assertTrue(first.isCreate());
        assertEquals("vk", sdk.getSdkInfo(activity, "latest_login_type"));
        later();
        UnionUser again = signedIn(call(a -> sdk.signInWithThird(activity, "vk", a)));
        assertEquals(first.getUserId(), again.getUserId());
        assertFalse(again.isCreate());
    }

    @Test
    public void roleEventsLanguageAnnouncementShare() throws Exception {
        init();
        signedIn(call(a -> sdk.signInWithThird(activity, "vk", a)));
        UnionRole role = new UnionRole();
        role.setServerId("s1");
        role.setServerName("server one");
        role.setRoleId("r1");
        role.setRoleName("hero");
        // trackRole is given a null callback, yet it still sets AuthManager's current login role,
        // which is checked at once by role id.
        sdk.trackRole(activity, role, null);
        assertEquals("r1", AuthManager.currentLoginRole().getRoleId());

        GoatEntity event = new GoatEntity();
        event.setRoleID("r1");
        sdk.logEvent(activity, "game_level_up", event);
        // logEvent is expected to refuse sdk_login_success. Because events() would also match that
        // name inside a longer one, the refusal is checked with eventCount, which matches names
        // exactly.
        sdk.logEvent(activity, "sdk_login_success", event);
        settle(25);
        assertTrue(events().contains("sdk_track_role"));
        assertTrue(events().contains("game_level_up"));
        assertEquals("the SDK's own name is refused", 0, eventCount("sdk_login_success"));

        sdk.setLanguage(activity, "en_US");
        // Setting "fr" after "en_US" leaves getLanguage at en_US, so this second value is expected
        // not to take effect.
        sdk.setLanguage(activity, "fr");
        assertEquals("en_US", sdk.getLanguage(activity));

        Answer<JsonObject> announcement = call(a -> sdk.getAnnouncement(activity, a));
        assertEquals("the server holds an announcement", 1, announcement.data.get("state").getAsInt());

        ShareLinkPicture link = new ShareLinkPicture();
        link.shareLinkUrl = "https://example.com/game";
        later();
        // the OS grants the manifest's normal permissions at install; the app names a Facebook app id
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        sdk.share(activity, "facebook", link, new Answer<None>());
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The share started an activity whose extras carry the link, and that is how the test
        // recognises the feed dialog.
        assertTrue("Facebook's feed dialog", shadowOf(activity).getNextStartedActivity().getExtras().toString().contains("link=https://example.com/game"));
    }

    private String events() {
        // Searches the text of the whole log list, so it also matches a name that is part of a
        // longer one.
        return UnionRoutes.logs("event").toString();
    }

    private int eventCount(String name) {
        int count = 0;
        for (JsonObject log : UnionRoutes.logs("event")) {
            count += name.equals(log.get("event").getAsString()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void webPagesOfTheSignedInUser() throws Exception {
        init();
        // Page addresses are built from the config, so the test waits for it to load after init.
        await(() -> ConfigStorage.getCfg() != null);
        UnionRole role = new UnionRole();
        role.setServerId("s1");
        role.setServerName("server one");
        role.setRoleId("r1");
        role.setRoleName("hero");
        sdk.startCustomService(activity, role);
        settle(1);
        assertNull("a page before sign-in", ShadowDialog.getLatestDialog());

        signedIn(call(a -> sdk.signInWithThird(activity, "vk", a)));
        sdk.startCustomService(activity, role);
        settle(1);
        assertTrue(page().startsWith(ConfigStorage.getCfg().getCsUrl() + "?"));
        UnionRole noRoleId = new UnionRole();
        noRoleId.setServerId("s1");
        sdk.startProfile(activity, noRoleId);
        settle(1);
        // A role with no role id shows a toast instead of opening the profile page.
        assertEquals("role id is empty", ShadowToast.getTextOfLatestToast());
        later();
        sdk.startProfile(activity, role);
        settle(1);
        assertTrue(page().startsWith(ConfigStorage.getCfg().getUserCenterUrl() + "?p="));
        // openUrl keeps the given address and query and appends the token and the role's fields,
        // URL-encoded, so "server one" becomes server+one.
        sdk.openUrl(activity, "https://questionnaire.example.com/q?id=3", role);
        settle(1);
        assertTrue(page(), page().startsWith("https://questionnaire.example.com/q?id=3&token="));
        assertTrue(page(), page().contains("&role_id=r1&server_name=server+one&role_name=hero"));
    }

    /** The address the web page on screen loaded. */
    private static String page() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is closed, and throws on null if no dialog was ever shown.
        assertTrue(dialog.isShowing());
        return shadowOf(find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void pushedMessageShowsItsNotification() throws Exception {
        init();
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        // The title given under gcm.n.title is what the shown notification must use as its content
        // title.
        data.putString("gcm.n.title", "Event");
        data.putString("gcm.n.body", "The event starts now");
        data.putString("goat_message_id", "m1");
        // onMessageReceived is called directly on a service that Robolectric built, so no real
        // message delivery takes place.
        Robolectric.buildService(UnionFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        List<Notification> shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Event", shadowOf(shown.get(0)).getContentTitle());
        // goat_message_id must reach the extras of the intent that the notification's tap opens.
        assertEquals("m1", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("goat_message_id"));
    }

    @Test
    public void lifecycleHeartbeatUntilClosed() throws Exception {
        init();
        controller.pause().stop().start().resume();
        settle(25);
        int beats = UnionRoutes.logs("heartbeat").size();
        assertTrue(beats > 0);
        // After closeHBLogs, the same lifecycle cycle adds no heartbeat, so the count stays at
        // beats.
        sdk.closeHBLogs(activity);
        controller.pause().stop().start().resume();
        settle(25);
        assertEquals(beats, UnionRoutes.logs("heartbeat").size());
    }

    @Test
    public void nativeStopHbLogsStopsTheTouchLogs() throws Exception {
        init();
        // stopHbLogs sent through doApi also stops touch logs: after the touch and lifecycle cycle
        // below, the touches log stays empty.
        sdk.doApi("stopHbLogs", "{}");
        sdk.dispatchTouchEvent(activity, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        controller.pause().stop().start().resume();
        settle(25);
        assertEquals(0, UnionRoutes.logs("touches").size());
    }

    @Test
    public void nativeOpenStoreSubscriptionsOpensGooglePlaysPage() throws Exception {
        init();
        sdk.doApi("openStoreSubscriptions", "{\"skuId\":\"vip_month\"}");
        // The skuId from the JSON and the app's package name both go into the Play subscriptions
        // address.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip_month&package=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void doApiAnswersThroughTheNativeCallBack() throws Exception {
        init();
        // The log is cleared first, so only the doApi answers below are searched.
        ShadowLog.clear();
        sdk.doApi("getLanguage", "{}");
        sdk.doApi("getSdkVersion", "{}");
        sdk.doApi("signIn", "{}");
        sdk.doApi("trackRole", "not json");
        settle(50);
        // Runs of spaces are squeezed to one, so the expected lines match however the log pads its
        // fields.
        String logs = ShadowLog.getLogs().toString().replaceAll(" +", " ");
        // Each answer is logged as function, code, result and JSON body; getSdkVersion answers
        // code 0 with version 4.1.0.
        assertTrue(logs, logs.contains("doCallback - getSdkVersion - 0 - successful - {\"code\":0,\"msg\":\"\",\"data\":{\"version\":\"4.1.0\"}}"));
        assertTrue(logs, logs.contains("doCallback - getLanguage - 0"));
        assertTrue(logs, logs.contains("doCallback - signIn - 0"));
        // trackRole given text that is not JSON answers -1.
        assertTrue(logs, logs.contains("doCallback - trackRole - -1"));
    }
}
