/*
 * Opens the SDK's dialogs through UnionSDK's public calls and drives them as a user would: it
 * types into fields, taps views, and then checks toasts, listener events, the session and the
 * server's records. setUp clears what the previous test left (session, latest login type, login
 * records, init flag), moves the clock a day on, installs a listener that appends each game event
 * to events, and resets the singletons that hold an activity. Most tests call init() first and
 * then sign in through signedIn(), which moves the clock a second so the next call passes the
 * click lock. Dialogs are found with shown() and shownAfter(), codes with lastCode(), and the
 * SDK's overlays with overlays().
 */
package com.dalrevex.sdk.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.UnionServerTest;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.auth.UserPersisted;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.db.entity.LoginRecordEntity;
import com.dalrevex.sdk.feature.LoginFloatViewManager;
import com.dalrevex.sdk.screenshot.ScreenShotFloatViewManager;
import com.dalrevex.sdk.screenshot.ScreenShotMonitor;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.pst.ui.PstActivity;
import com.dalrevex.sdk.storage.CommonStorage;
import com.google.gson.JsonParser;

import androidx.recyclerview.widget.RecyclerView;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.UnionRoutes;

/** The Union SDK's screens, opened as the SDK opens them and driven by clicks and text, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UnionScreensTest extends UnionServerTest {
    private Activity activity;
    /**
     * The SDK singleton is shared by all tests, so setUp resets its isInit and its listener each
     * time.
     */
    private final UnionSDK sdk = UnionSDK.getInstance();
    /** What the game heard through its UnionListener. */
    private final List<String> events = new ArrayList<>();
    /** When each view was last tapped. */
    private final Map<View, Long> tapped = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the saved user and the latest login type that an earlier test's sign-ins left.
        UserPersisted.setAuthUser(activity, null);
        Cache.getInstance().getFileCache(activity).remove(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
        // Resets isInit on the shared singleton to false, as a new process has it.
        sdk.isInit = false;
        // Every stored login record is deleted, one user id at a time, so the switch and
        // recent-login dialogs list only this test's accounts.
        for (LoginRecordEntity record : DataRepository.getInstance(activity).getLoginRecords()) {
            DataRepository.getInstance(activity).deleteLoginRecordByUserId(record.userId);
        }
        laterThanTheTestsBefore();
        // Each callback appends one string, and tests check events by count and position. For
        // example, a bind for user 7 gives "bind 7".
        sdk.setUnionListener(new UnionListener() {
            public void cancellationAccountEvent(None none) {
                events.add("cancellation");
            }

            public void switchAccountEvent(UnionUser user) {
                events.add("switch " + user.getUserId());
            }

            public void bindAccountEvent(UnionUser user) {
                events.add("bind " + user.getUserId());
            }

            public void logoutEvent() {
                events.add("logout");
            }
        });
        // The singletons that hold a test's activity or the views over it start anew.
        newInstances(MetaData.class, LoginFloatViewManager.class, ScreenShotMonitor.class, ScreenShotFloatViewManager.class);
    }

    /** A manifest meta-data value of the app (set before init). */
    private void meta(String key, String value) {
        // Changes the shadow package manager's own ApplicationInfo for this package in place, so
        // later reads of the app's meta-data see the value. metaData is created when the app has
        // none yet.
        ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    /**
     * Starts init and returns its Answer at once, without waiting, for tests where a dialog must
     * be answered before init can answer.
     */
    private Answer<JsonObject> startInit() {
        Answer<JsonObject> init = new Answer<>();
        sdk.initSDK(activity.getApplication(), activity, init);
        return init;
    }

    private void init() throws InterruptedException {
        Answer<JsonObject> init = startInit();
        // Init counts as done only when its answer came and both the UI settings and the config
        // are stored, since the dialogs read both.
        await(() -> init.answers > 0 && UIDataStorage.getCfg() != null && ConfigStorage.getCfg() != null);
        // init.msg is the message shown when the code is not 0.
        assertEquals(init.msg, 0, init.code);
    }

    private UnionUser signedIn(Consumer<Answer<UnionUser>> signIn) throws InterruptedException {
        Answer<UnionUser> answer = call(signIn);
        assertNotNull(answer.msg, answer.data);
        // Moves the main looper's clock a second, so the SDK's click lock lets the next call of
        // the same kind through.
        later();
        return answer.data;
    }

    /** The dialog the SDK opened last, once it shows. */
    private Dialog shown() throws InterruptedException {
        return shownAfter(null);
    }

    /** The next screen the SDK opens after the given one (not its loading spinner). */
    private Dialog shownAfter(Dialog previous) throws InterruptedException {
        // A one-slot array lets the lambda hand back the dialog it finds, as a captured local must
        // be effectively final.
        Dialog[] found = new Dialog[1];
        await(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Walks the shown dialogs newest first and stops at previous, so only dialogs opened
            // after it count. With null, the walk covers the whole list.
            for (int i = dialogs.size() - 1; i >= 0 && found[0] == null; i--) {
                Dialog dialog = dialogs.get(i);
                if (dialog == previous) {
                    break;
                }
                // Plain Dialog instances are skipped as the loading spinner, and the newest
                // showing subclass is taken.
                if (dialog.isShowing() && dialog.getClass() != Dialog.class) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The row of a dialog's list that shows the text. */
    private static View row(Dialog dialog, String list, String text) {
        // Idles 100 ms of main-looper time so the list lays out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView recyclerView = view(dialog, list);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            // Rows carry their text in tv_name, or in tv_title when tv_name is absent. A row with
            // neither throws NullPointerException.
            TextView name = row.findViewById(Resource.getId(dialog.getContext(), "tv_name"));
            if (name == null) {
                name = row.findViewById(Resource.getId(dialog.getContext(), "tv_title"));
            }
            if (text.equals(name.getText().toString())) {
                return row;
            }
        }
        // Only rows attached as children are searched, so a row scrolled out of the laid-out area
        // is reported missing.
        throw new AssertionError("no row " + text);
    }

    private static <V extends View> V view(Dialog dialog, String id) {
        // The id string is resolved to a resource id through Resource.getId. An id that is not in
        // the dialog fails the assert, with the id as message.
        V view = dialog.findViewById(Resource.getId(dialog.getContext(), id));
        assertNotNull(id, view);
        return view;
    }

    /** Taps a view and lets its press animation end (the same view takes a tap every 500 ms only). */
    private void tap(Dialog dialog, String id) throws InterruptedException {
        View view = view(dialog, id);
        // Stores this tap's time and gets the one before. A repeat tap on the same view within 510
        // ms sleeps out the rest; for example, a tap 200 ms after the last sleeps 310 ms.
        Long last = tapped.put(view, System.currentTimeMillis());
        if (last != null) {
            Thread.sleep(Math.max(0, last + 510 - System.currentTimeMillis()));
            // The time is stored again after the sleep, so the next wait counts from when the tap
            // really happens.
            tapped.put(view, System.currentTimeMillis());
        }
        // performClick returns false when the view has no click listener, and that fails the
        // assert with the id.
        assertTrue(id, view.performClick());
        // 400 ms of looper time lets posted work and the press animation run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    /** The views the SDK laid over the game's window (windows that take no input focus, unlike the game and its dialogs). */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        // ShadowWindowManagerImpl lists each view added to the window manager. Only those whose
        // flags include FLAG_NOT_FOCUSABLE are kept.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if ((((WindowManager.LayoutParams) view.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /** The phone's picture library: the picture last taken, as the test names it. */
    public static class Pictures extends ContentProvider {
        /**
         * Static fields, since Robolectric creates the provider itself. takePicture sets them
         * before it notifies.
         */
        static String path;
        static long added;

        /**
         * Answers any query with one row: the DATA column gets path, DATE_ADDED gets added, and
         * every other column gets 200. For example, the projection {DATA, WIDTH} gives {path,
         * 200}.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(MediaStore.Images.ImageColumns.DATA) ? path
                        : projection[i].equals(MediaStore.Images.ImageColumns.DATE_ADDED) ? added : 200;
            }
            cursor.addRow(row);
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture is taken and the library tells who listens. */
    private void takePicture(String path) {
        Pictures.path = path;
        // DATE_ADDED is in seconds, so the milliseconds are divided by 1000.
        Pictures.added = System.currentTimeMillis() / 1000;
        // Notifies the observers of the external images URI, then idles the main looper so they
        // handle the change before the test looks for overlays.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The newest entry in the address's mailbox, taken as the code. An empty mailbox throws.
     */
    private static String lastCode(String address) {
        List<String> mails = UnionRoutes.mailbox(address);
        return mails.get(mails.size() - 1);
    }

    @Test
    public void bindDialogLinksAnEmailAndAThirdPartyAccount() throws Exception {
        // VK is enabled through meta-data before init, which the VK row of the bind dialog below
        // depends on.
        meta("VK_LOGIN_ENABLE", "1");
        init();
        UnionUser user = signedIn(a -> sdk.signIn(activity, a));
        sdk.showBindAccount(activity);
        Dialog bind = shown();
        // Confirming with no email shows the configured empty-email hint as a toast.
        tap(bind, "btn_confirm");
        assertEquals(UIDataStorage.getCfg().content.unionUIEmailEmptyHint, ShadowToast.getTextOfLatestToast());

        type(bind, "et_email", "cat@example.com");
        tap(bind, "tv_get_code");
        // The mail arrives from the server's thread, so the test waits until the mailbox has it.
        await(() -> !UnionRoutes.mailbox("cat@example.com").isEmpty());
        type(bind, "et_verify_code", lastCode("cat@example.com"));
        tap(bind, "btn_confirm");
        // The bind is the listener's first event, and the dialog then shows the bound address in
        // tv_name.
        await(() -> !events.isEmpty());
        assertEquals("bind " + user.getUserId(), events.get(0));
        assertEquals("cat@example.com", ((TextView) view(bind, "tv_name")).getText().toString());
        sdk.showSwitchAccount(activity); // built from local data, with no bind list
        // The switch dialog opened over the bind dialog is dismissed unused, and the session's
        // union is then checked.
        shownAfter(bind).dismiss();
        assertEquals("cat@example.com", AuthManager.currentLoginUser(activity).getUnion());

        // Clicking the VK row's tv_email links a third-party account. That gives a second bind
        // event for the same user and a vk entry in getAllBind.
        TextView vk = row(bind, "rv_account", UIDataStorage.getCfg().thirdTypeLoginConfig.vkShownName).findViewById(Resource.getId(activity, "tv_email"));
        assertTrue(vk.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        await(() -> events.size() == 2);
        assertEquals("bind " + user.getUserId(), events.get(1));
        assertTrue(AuthManager.currentLoginUser(activity).getAllBind().stream().anyMatch(account -> "vk".equals(account.type)));
    }

    @Test
    public void wrongCodeInTheBindAndLinkDialogsIsShown() throws Exception {
        init();
        signedIn(a -> sdk.signIn(activity, a));
        sdk.showBindAccount(activity);
        Dialog bind = shown();
        type(bind, "et_email", "gus@example.com");
        // The code 000000 is sent without one having been requested, and the refusal text is
        // expected as the toast.
        type(bind, "et_verify_code", "000000");
        tap(bind, "btn_confirm");
        await(() -> "wrong or expired code".equals(ShadowToast.getTextOfLatestToast()));

        // The toast record is cleared so the second wait cannot pass on the bind dialog's toast.
        ShadowToast.reset();
        // LinkEmailDialog is opened directly, over the bind dialog that is still showing, so
        // shownAfter(bind) finds it.
        new LinkEmailDialog(activity, "", "goat", "linkOthers", () -> { }).show();
        Dialog link = shownAfter(bind);
        type(link, "et_email", "gus@example.com");
        type(link, "et_verify_code", "000000");
        tap(link, "btn_confirm");
        await(() -> "wrong or expired code".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void switchAndRecentLoginDialogsSignInAnotherAccount() throws Exception {
        meta("UNION_PLATFORM", "GooglePlay");
        init();
        UnionUser visitor = signedIn(a -> sdk.signIn(activity, a));
        sdk.showSwitchAccount(activity);
        Dialog switchDialog = shown();
        type(switchDialog, "et_email", "dan@example.com");
        tap(switchDialog, "tv_get_code");
        await(() -> !UnionRoutes.mailbox("dan@example.com").isEmpty());
        // A wrong code goes first. The test waits for uni_sdk_login_result in the server's event
        // log and then checks that no listener event came.
        type(switchDialog, "et_verify_code", "000000");
        tap(switchDialog, "btn_confirm");
        await(() -> UnionRoutes.logs("event").toString().contains("uni_sdk_login_result"));
        assertTrue("a wrong code signs in no one", events.isEmpty());
        type(switchDialog, "et_verify_code", lastCode("dan@example.com"));
        tap(switchDialog, "btn_confirm");
        await(() -> events.size() == 1);
        // The switch lands on a new user, not the visitor, and the dialog has closed.
        assertTrue(events.get(0).startsWith("switch ") && !events.get(0).equals("switch " + visitor.getUserId()));
        assertTrue(!switchDialog.isShowing());

        // later() before each reopen lets showSwitchAccount pass the click lock again.
        later();
        sdk.showSwitchAccount(activity);
        Dialog again = shownAfter(switchDialog);
        // The visitor's row, named by unionUiVisitorName, switches back to the visitor's user.
        assertTrue(row(again, "rv_account", UIDataStorage.getCfg().content.unionUiVisitorName)
                .findViewById(Resource.getId(activity, "cly_container")).performClick());
        await(() -> events.size() == 2);
        assertEquals("switch " + visitor.getUserId(), events.get(1));

        later();
        sdk.showSwitchAccount(activity);
        Dialog recent = shownAfter(again);
        // With two accounts signed in here, the next switch opens the recent-login dialog, known
        // by cly_login_type_container. Its confirm is expected to give a third switch event.
        assertNotNull("two accounts signed in here: the recent-login dialog", recent.findViewById(Resource.getId(activity, "cly_login_type_container")));
        tap(recent, "btn_confirm");
        await(() -> events.size() == 3);
        assertTrue(events.get(2).startsWith("switch "));
    }

    @Test
    public void emailCodeLoginWhenTheSessionExpired() throws Exception {
        init();
        // After a vk sign-in and a logout, the next signIn answers 101 and the email login dialog
        // shows.
        signedIn(a -> sdk.signInWithThird(activity, "vk", a));
        this.<None>call(a -> sdk.logout(activity, a));
        later();
        Answer<UnionUser> expired = call(a -> sdk.signIn(activity, a));
        assertEquals(101, expired.code);
        Dialog login = shown();
        // Asking for a code with no email gives the empty-email hint.
        tap(login, "tv_get_code");
        assertEquals(UIDataStorage.getCfg().content.unionUIEmailEmptyHint, ShadowToast.getTextOfLatestToast());
        type(login, "et_email", "eve@example.com");
        tap(login, "tv_get_code");
        await(() -> !UnionRoutes.mailbox("eve@example.com").isEmpty());
        type(login, "et_verify_code", lastCode("eve@example.com"));
        tap(login, "btn_confirm");
        await(() -> !events.isEmpty());
        // The switch event carries the new session's user id, and that user's union is the address
        // used.
        assertEquals("switch " + AuthManager.currentLoginUser(activity).getUserId(), events.get(0));
        assertEquals("eve@example.com", AuthManager.currentLoginUser(activity).getUnion());
    }

    @Test
    public void accountDeletionAfterReVerifyingTellsTheGame() throws Exception {
        init();
        signedIn(a -> sdk.signInWithThird(activity, "vk", a));
        sdk.showCancellationAccount(activity);
        // Three dialogs come in turn, each confirmed: the first check, the conditions, then the
        // final confirm.
        Dialog check = shown();
        tap(check, "btn_confirm");
        Dialog conditions = shownAfter(check);
        tap(conditions, "btn_confirm");
        Dialog confirm = shownAfter(conditions);
        tap(confirm, "btn_confirm");
        // The confirm dialog stays open, and its title turns to logoffSuccessHeadline once the
        // server has answered. Its confirm then sends the cancellation event.
        await(() -> ((TextView) view(confirm, "tv_title")).getText().toString().equals(UIDataStorage.getCfg().content.logoffSuccessHeadline));
        tap(confirm, "btn_confirm");
        assertEquals("cancellation", events.get(0));
        later();
        // After the deletion, signIn answers 101.
        assertEquals(101, this.<UnionUser>call(a -> sdk.signIn(activity, a)).code);
    }

    @Test
    public void privacyPolicyAgreementAnswersTheCaller() throws Exception {
        init();
        Answer<String> answer = new Answer<>();
        sdk.startPrivacyPolicy(activity, answer);
        Dialog privacy = shown();
        // btn_confirm_dialog is clicked directly, without tap's wait. The agreement comes back
        // through onSuccess with msg Agree, and the dialog closes.
        assertTrue(view(privacy, "btn_confirm_dialog").performClick());
        await(() -> answer.answers > 0);
        assertEquals("Agree", answer.msg);
        assertTrue(!privacy.isShowing());
    }

    @Test
    public void updatePromptAtInitOpensTheDownloadPage() throws Exception {
        // UnionRoutes.publish gets Integer.MAX_VALUE before init, and init then shows the update
        // dialog checked below.
        UnionRoutes.publish(Integer.MAX_VALUE);
        init();
        Dialog update = shown();
        // The prompt has no close button, and btn_update starts an ACTION_VIEW intent whose URL
        // ends in /web/download.
        assertEquals(View.GONE, view(update, "iv_close").getVisibility());
        assertTrue(view(update, "btn_update").performClick());
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getData().toString().endsWith("/web/download"));
    }

    @Test
    public void ageIsAskedBeforeAPurchaseInJapan() throws Exception {
        // The server config gets marketCode JP and needAge true before init, so the purchase opens
        // the age dialog.
        UnionRoutes.config().addProperty("marketCode", "JP");
        UnionRoutes.config().addProperty("needAge", true);
        init();
        signedIn(a -> sdk.signIn(activity, a));
        UnionPay pay = new UnionPay();
        pay.setSkuId("gem_1");
        pay.setAmount(0.99);
        pay.setCurrency("JPY");
        Answer<JsonObject> refused = new Answer<>();
        sdk.purchase(activity, pay, refused);
        Dialog age = shown();
        // Tapping cancel and then confirm with no age chosen refuses the purchase with msg "Age
        // not selected".
        tap(age, "cly_cancel_container");
        tap(age, "cly_confirm_container");
        await(() -> refused.answers > 0);
        assertEquals("Age not selected", refused.msg);

        later();
        sdk.purchase(activity, pay, new Answer<>());
        Dialog again = shownAfter(age);
        // The row whose text is the 16-to-19 resource string is chosen. Confirming then clears
        // CommonStorage.isNeedAge and closes the dialog.
        assertTrue(row(again, "rv_content", Resource.getStringValue(activity, "union_age_between_16_and_19_years_old"))
                .findViewById(Resource.getId(activity, "cly_container")).performClick());
        tap(again, "cly_confirm_container");
        await(() -> !CommonStorage.isNeedAge);
        assertTrue(!again.isShowing());
    }

    @Test
    public void euConsentIsAskedBeforeInitAnswers() throws Exception {
        // With UNION_EU_TYPE 1, init waits on the consent dialog, so init is started without
        // waiting.
        meta("UNION_EU_TYPE", "1");
        Answer<JsonObject> init = startInit();
        Dialog consent = shown();
        tap(consent, "btn_agree");
        // Agreeing closes the dialog and lets init answer 0, with both ad and analytics storage
        // granted.
        await(() -> !consent.isShowing() && init.answers > 0);
        assertEquals(0, init.code);
        assertTrue(Device.isGrantedAdStorage());
        assertTrue(Device.isGrantedAnalyticsStorage());

        // The server keeps the choice: a reinstall gets the full settings page, where one setting is refused.
        Cache.getInstance().getFileCache(activity).remove("eu_consent_setting_list");
        // later() lets the second startInit pass the click lock.
        later();
        Answer<JsonObject> again = startInit();
        Dialog settings = shownAfter(consent);
        // tv_options_management opens the per-setting list. The ad storage row's switch is clicked
        // before btn_selected saves, which leaves only analytics storage granted.
        tap(settings, "tv_options_management");
        assertTrue(row(settings, "rv_content", "ad storage").findViewById(Resource.getId(activity, "sw_button")).performClick());
        tap(settings, "btn_selected");
        await(() -> !settings.isShowing() && again.answers > 0);
        assertTrue(!Device.isGrantedAdStorage());
        assertTrue(Device.isGrantedAnalyticsStorage());
    }

    @Test
    public void phoneBindingWithTheTextedCode() throws Exception {
        init();
        UnionUser user = signedIn(a -> sdk.signIn(activity, a));
        // PhoneBindDialog is opened directly after sign-in.
        new PhoneBindDialog(activity).show();
        Dialog phone = shown();
        tap(phone, "btn_get_verify_code");
        assertEquals(UIDataStorage.getCfg().content.unionUIPhoneEmpty, ShadowToast.getTextOfLatestToast());
        type(phone, "et_phone", "912345678");
        tap(phone, "btn_get_verify_code");
        // The number, typed without a prefix, is awaited in the mailbox under +886912345678.
        await(() -> !UnionRoutes.mailbox("+886912345678").isEmpty());
        type(phone, "et_verify_code", "000000");
        tap(phone, "btn_confirm");
        // The wrong code gives no bind event. The right one, read from that mailbox, gives the
        // signed-in user's bind.
        assertTrue(events.isEmpty());
        type(phone, "et_verify_code", lastCode("+886912345678"));
        tap(phone, "btn_confirm");
        await(() -> !events.isEmpty());
        assertEquals("bind " + user.getUserId(), events.get(0));
    }

    @Test
    public void paymentChannelScreenListsTheServersChannels() throws Exception {
        // With UNION_PACKAGE_TYPE 1 and a pst config listing two channels, the purchase starts an
        // activity for a result, which the test awaits.
        meta("UNION_PACKAGE_TYPE", "1");
        JsonObject pst = JsonParser.parseString("{\"psts\":\"3\",\"ui\":{\"headline\":\"Pay with\",\"button\":\"Pay\"},"
                + "\"result\":[{\"pid\":\"1\",\"name\":\"Google Play\",\"cft\":1},{\"pid\":\"2\",\"name\":\"Web shop\",\"cft\":2,\"pw\":\"card\"}]}").getAsJsonObject();
        UnionRoutes.config().add("pst", pst);
        init();
        signedIn(a -> sdk.signIn(activity, a));
        UnionPay pay = new UnionPay();
        pay.setSkuId("gem_1");
        pay.setAmount(4.99);
        pay.setCurrency("USD");
        Answer<JsonObject> answer = new Answer<>();
        sdk.purchase(activity, pay, answer);
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The recorded intent is built into a PstActivity here, since the shadow only records the
        // start.
        PstActivity screen = Robolectric.buildActivity(PstActivity.class, intent).setup().get();
        RecyclerView channels = screen.findViewById(Resource.getId(screen, "rv_content"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, channels.getAdapter().getItemCount());
        assertEquals("Pay with", ((TextView) screen.findViewById(Resource.getId(screen, "tv_title"))).getText().toString());
        // The confirm text joins the config's button with amount and currency: "Pay", 4.99 and USD
        // give "Pay 4.99 USD".
        assertEquals("Pay 4.99 USD", ((TextView) screen.findViewById(Resource.getId(screen, "btn_confirm"))).getText().toString());
        // Closing the channel screen answers the purchase with code -1.
        assertTrue(screen.findViewById(Resource.getId(screen, "iv_close")).performClick());
        await(() -> answer.answers > 0);
        assertEquals(-1, answer.code);
    }

    @Test
    public void accountPasswordSignInFromTheSwitchDialog() throws Exception {
        init();
        signedIn(a -> sdk.signIn(activity, a));
        this.<None>call(a -> sdk.sendGuardCode(activity, "fay@example.com", a));
        UnionUser fay = signedIn(a -> sdk.bindWithAccount(activity, "fay@example.com", "secret1", lastCode("fay@example.com"), a));
        signedIn(a -> sdk.signInWithThird(activity, "vk", a));

        sdk.showSwitchAccount(activity);
        Dialog switchDialog = shown();
        // The row named commonShownName opens the account and password dialog.
        assertTrue(row(switchDialog, "rv_account", UIDataStorage.getCfg().thirdTypeLoginConfig.commonShownName)
                .findViewById(Resource.getId(activity, "cly_container")).performClick());
        Dialog password = shownAfter(switchDialog);
        type(password, "et_account", "fay@example.com");
        // Confirming with an account but no password shows the union_account_password_empty
        // string.
        tap(password, "btn_confirm");
        assertEquals(Resource.getStringValue(activity, "union_account_password_empty"), ShadowToast.getTextOfLatestToast());
        type(password, "et_password", "secret1");
        tap(password, "btn_confirm");
        await(() -> !events.isEmpty());
        assertEquals("switch " + fay.getUserId(), events.get(0));
        // The right password switches to fay's user and closes both dialogs.
        assertTrue(!password.isShowing() && !switchDialog.isShowing());
    }

    @Test
    public void welcomeViewAfterSignInOpensTheBindDialog() throws Exception {
        init();
        UnionUser user = signedIn(a -> sdk.signIn(activity, a));
        // The first sign-in lays the welcome overlay over the game, with the user id as name. Five
        // seconds of looper time remove it.
        View welcome = overlays().get(0);
        assertEquals(user.getUserId(), ((TextView) welcome.findViewById(Resource.getId(activity, "tv_user_name"))).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("gone after five seconds", overlays().isEmpty());

        // A second sign-in shows the overlay again. A click removes it at once and opens the bind
        // dialog, known by its et_email field.
        signedIn(a -> sdk.signIn(activity, a));
        assertTrue(overlays().get(0).performClick());
        assertTrue(overlays().isEmpty());
        assertNotNull("the bind dialog", shown().findViewById(Resource.getId(activity, "et_email")));
    }

    @Test
    public void screenshotOffersTheCustomerService() throws Exception {
        // Reading images is granted and Pictures is registered under MediaStore's authority, so
        // the screenshot monitor's query gets Pictures' row.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        init();
        signedIn(a -> sdk.signIn(activity, a));
        // Five seconds let the welcome overlay go, so overlays() sees only what a picture adds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        takePicture("/storage/emulated/0/DCIM/Camera/IMG_0001.jpg");
        assertTrue("a photo is no screenshot", overlays().isEmpty());

        // A path under Screenshots adds an overlay, and its click opens the customer service
        // dialog. That dialog loads a page under getCsUrl() plus workOrder/texterror.
        takePicture("/storage/emulated/0/Pictures/Screenshots/Screenshot_0001.png");
        assertTrue(overlays().get(0).performClick());
        Dialog cs = shown();
        // find walks the dialog's decor view down to its first WebView.
        WebView page = find(cs.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(ConfigStorage.getCfg().getCsUrl() + "workOrder/texterror?"));
    }

    @Test
    public void aScreenshotStillQueuedWhenTheGameStopsIsDropped() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        WeakReference<Activity> game = new WeakReference<>(activity);
        // startListen and stopListen get the same WeakReference. Pictures is set by hand because
        // takePicture would idle the looper before stopListen; the test passes when the idle below
        // does not throw.
        ScreenShotMonitor.getInstance().startListen(game);
        Pictures.path = "/storage/emulated/0/Pictures/Screenshots/Screenshot_0002.png";
        Pictures.added = System.currentTimeMillis() / 1000;
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        ScreenShotMonitor.getInstance().stopListen(game);
        // the change the main thread still has queued runs now, with no activity to query
        shadowOf(Looper.getMainLooper()).idle();
    }
}
