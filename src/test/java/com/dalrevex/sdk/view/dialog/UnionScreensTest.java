package com.dalrevex.sdk.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.auth.UserPersisted;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SdkServer;
import standin.UnionRoutes;

/** The Union SDK's screens, opened as the SDK opens them and driven by clicks and text, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UnionScreensTest {
    private static int runs;
    private SdkServer server;
    private Activity activity;
    private final UnionSDK sdk = UnionSDK.getInstance();
    /** What the game heard through its UnionListener. */
    private final List<String> events = new ArrayList<>();

    /** A dispatcher that keeps what it heard. */
    private static class Answer<T> implements DispatcherCallback<T> {
        volatile int answers;
        T data;
        int code;
        String msg;

        public void onSuccess(String msg, T data) {
            this.msg = msg;
            this.data = data;
            answers++;
        }

        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
            answers++;
        }

        public void onError(Exception e) {
            code = -2;
            msg = String.valueOf(e);
            answers++;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start(SdkServer.DEFAULT_PORT);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserPersisted.setAuthUser(activity, null);
        Cache.getInstance().getFileCache(activity).remove(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
        sdk.isInit = false;
        // later than the clock of UnionSDKTest, whose calls the shared SDK's click lock remembers
        ShadowSystemClock.advanceBy(Duration.ofDays(++runs));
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
        Answer<JsonObject> init = new Answer<>();
        sdk.initSDK(activity.getApplication(), activity, init);
        await(() -> init.answers > 0 && UIDataStorage.getCfg() != null && ConfigStorage.getCfg() != null);
        assertEquals(init.msg, 0, init.code);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private UnionUser visitor() throws InterruptedException {
        Answer<UnionUser> answer = new Answer<>();
        sdk.signIn(activity, answer);
        await(() -> answer.answers > 0);
        assertNotNull(answer.msg, answer.data);
        return answer.data;
    }

    /** The dialog the SDK opened last, once it shows. */
    private Dialog shown() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static <V extends View> V view(Dialog dialog, String id) {
        V view = dialog.findViewById(Resource.getId(dialog.getContext(), id));
        assertNotNull(id, view);
        return view;
    }

    /** Taps a view and lets its press animation end (the same view takes a tap every 500 ms only). */
    private static void tap(Dialog dialog, String id) throws InterruptedException {
        Thread.sleep(510);
        assertTrue(id, view(dialog, id).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    private static String lastCode(String address) {
        List<String> mails = UnionRoutes.mailbox(address);
        return mails.get(mails.size() - 1);
    }

    @Test
    public void bindDialogLinksAnEmailToTheSignedInUser() throws Exception {
        UnionUser user = visitor();
        sdk.showBindAccount(activity);
        Dialog bind = shown();
        tap(bind, "btn_confirm");
        assertEquals(UIDataStorage.getCfg().content.unionUIEmailEmptyHint, ShadowToast.getTextOfLatestToast());

        type(bind, "et_email", "cat@example.com");
        tap(bind, "tv_get_code");
        await(() -> !UnionRoutes.mailbox("cat@example.com").isEmpty());
        type(bind, "et_verify_code", lastCode("cat@example.com"));
        tap(bind, "btn_confirm");
        await(() -> !events.isEmpty());
        assertEquals("bind " + user.getUserId(), events.get(0));
        assertEquals("cat@example.com", ((TextView) view(bind, "tv_name")).getText().toString());
    }
}
