package com.velsavik.sdk.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.velsavik.sdk.bean.GoatBindingUser;
import com.velsavik.sdk.http.request.LoginWithBindThird;
import com.velsavik.sdk.http.request.SendGuardCode;
import com.velsavik.sdk.ucenter.ui.fgts.BindVisitorFgt;
import com.velsavik.sdk.ucenter.ui.fgts.LoadBindFgt;
import com.velsavik.sdk.ucenter.ui.fgts.RegisterGuideFgt;
import com.velsavik.sdk.ucenter.ui.fgts.SetUserInfoFgt;
import com.velsavik.sdk.ucenter.widget.AccountChooseWidget;
import org.robolectric.shadows.ShadowToast;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.ui.GoatUserCenterActivity;
import com.velsavik.sdk.ucenter.ui.fgts.CaptchaFgt;
import com.velsavik.sdk.ucenter.ui.fgts.LoginFgt;
import com.velsavik.sdk.ucenter.ui.fgts.QuickLoginFgt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import standin.GoatMailbox;
import standin.SdkServer;

/** The Goat ID user center as the SDK opens it (UserCenter), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterScreensTest {
    private static SdkServer server;
    private Context context;
    private Activity game;

    /** A fresh server per test: the guest of this device starts unbound. */
    @Before
    public void startServer() throws Exception {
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

    @After
    public void stopServer() {
        server.stop();
        server = null;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        GoatHttpApi.init(context);
        // each test has its own app files: the store opened by an earlier test is dropped
        java.lang.reflect.Field db = UserCenter.class.getDeclaredField("localDatabase");
        db.setAccessible(true);
        db.set(null, null);
        AuthManager.logout(context);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What the game's callback got. */
    static final class Answer<T> implements GoatIDispatcherCallback<T> {
        T data;
        Integer failure;

        @Override
        public void onSuccess(String message, T data) {
            this.data = data;
        }

        @Override
        public void onFailure(int code, String message) {
            failure = code;
        }

        @Override
        public void onError(Exception e) {
            failure = -1;
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user center the launcher started from the game's activity. */
    GoatUserCenterActivity openedUserCenter() throws Exception {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GoatUserCenterActivity.class.getName(), intent.getComponent().getClassName());
        GoatUserCenterActivity activity = Robolectric.buildActivity(GoatUserCenterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** A tap; a page ignores taps closer than half a second to its last one. */
    static void tap(Activity activity, int id) throws Exception {
        Thread.sleep(550);
        View view = top((FragmentActivity) activity).getView().findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) top((FragmentActivity) activity).getView().findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goatIdLoginByEmailAndCode() throws Exception {
        Answer<GoatUser> signedIn = new Answer<>();
        UserCenter.launchLoginUserCenterUI(game, signedIn);
        GoatUserCenterActivity uc = openedUserCenter();
        waitFor(() -> top(uc) instanceof LoginFgt);

        tap(uc, R.id.btn_login_confirm); // no e-mail yet: nothing is sent
        assertTrue(top(uc) instanceof LoginFgt);
        type(uc, R.id.et_email_address, "cara@example.org");
        ((android.widget.CheckBox) top(uc).getView().findViewById(R.id.cb_agree_scheme)).setChecked(true);
        tap(uc, R.id.btn_login_confirm);
        waitFor(() -> top(uc) instanceof CaptchaFgt);

        String code = GoatMailbox.lastCode("cara@example.org", "goat_login");
        type(uc, R.id.et_email_address, code.equals("111111") ? "222222" : "111111");
        tap(uc, R.id.btn_captcha_confirm); // a wrong code signs nobody in
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(signedIn.data);
        assertTrue(top(uc) instanceof CaptchaFgt);

        type(uc, R.id.et_email_address, code);
        tap(uc, R.id.btn_captcha_confirm);
        waitFor(() -> signedIn.data != null);
        assertTrue(uc.isFinishing());
        assertEquals("cara@example.org", signedIn.data.getGoatInfo().email);
        // remembered on this device: the next Goat ID sign-in offers it
        waitFor(() -> savedEmails().contains("cara@example.org"));
    }


    /** The game's guest sign-in (the guest of this device). */
    private GoatUser guest() throws Exception {
        Answer<GoatUser> visitor = new Answer<>();
        GoatHttpApi.signInWithVisitorId(context, new GoatReqBody(), visitor, new TypeToken<Resp<GoatUser>>() {
        });
        waitFor(() -> visitor.data != null);
        return visitor.data;
    }

    /** A Goat ID made earlier on the server (by another device), kept on this one if remembered. */
    private GoatUser goatId(String email, boolean remember) throws Exception {
        Answer<None> sent = new Answer<>();
        GoatHttpApi.sendCaptchaToEmail(context, new SendGuardCode(email, "goat_login"), sent, new TypeToken<Resp<None>>() {
        });
        waitFor(() -> sent.data != null);
        JsonObject proof = new JsonObject();
        proof.addProperty("email", email);
        proof.addProperty("captcha", GoatMailbox.lastCode(email, "goat_login"));
        proof.addProperty("action", "goat_login");
        Answer<GoatUser> user = new Answer<>();
        GoatHttpApi.signInWithBindThird(context, new LoginWithBindThird("goat", proof.toString()), user, new TypeToken<Resp<GoatUser>>() {
        });
        waitFor(() -> user.data != null);
        if (remember) {
            UserCenter.getLocalDatabase(context).insertOrUpdate(user.data);
            waitFor(() -> savedEmails().contains(email));
        }
        AuthManager.logout(context);
        return user.data;
    }

    /** Login page to code page for the e-mail; the code the server sent. */
    private String codeFor(GoatUserCenterActivity uc, String email, String action) throws Exception {
        waitFor(() -> top(uc) instanceof LoginFgt);
        type(uc, R.id.et_email_address, email);
        tap(uc, R.id.btn_login_confirm);
        waitFor(() -> top(uc) instanceof CaptchaFgt);
        return GoatMailbox.lastCode(email, action);
    }

    @Test
    public void quickLoginFromSavedAccounts() throws Exception {
        GoatUser dan = goatId("dan@example.org", true);
        AccountEntity stale = new AccountEntity();
        stale.userId = "stale";
        stale.email = "old@example.org";
        stale.token = "gone";
        stale.updatedAt = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
        UserCenter.getLocalDatabase(context).insertOrUpdate(stale);
        waitFor(() -> savedEmails().size() == 2);

        Answer<GoatUser> signedIn = new Answer<>();
        UserCenter.launchLoginUserCenterUI(game, signedIn);
        GoatUserCenterActivity uc = openedUserCenter();
        waitFor(() -> top(uc) instanceof QuickLoginFgt);
        AccountChooseWidget chooser = top(uc).getView().findViewById(R.id.tv_account_to_login);
        waitFor(() -> "dan@example.org".equals(chooser.getContent()));

        chooser.setCurrentAccountText("old@example.org"); // a week old: its e-mail is verified again
        tap(uc, R.id.btn_account_choose);
        waitFor(() -> top(uc) instanceof LoginFgt);
        assertEquals("old@example.org", ((TextView) top(uc).getView().findViewById(R.id.et_email_address)).getText().toString());
        uc.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        chooser.setCurrentAccountText("dan@example.org");
        tap(uc, R.id.btn_account_choose);
        waitFor(() -> signedIn.data != null);
        assertEquals(dan.getUserId(), signedIn.data.getUserId());
        assertTrue(uc.isFinishing());
    }

    @Test
    public void guestLinksANewGoatId() throws Exception {
        GoatUser guest = guest();
        Answer<GoatUser> linked = new Answer<>();
        UserCenter.launchLoginUserCenterUI(game, linked);
        GoatUserCenterActivity uc = openedUserCenter();
        String code = codeFor(uc, "erin@example.org", "goat_login");
        type(uc, R.id.et_email_address, code);
        tap(uc, R.id.btn_captcha_confirm);
        waitFor(() -> top(uc) instanceof BindVisitorFgt);

        tap(uc, R.id.btn_select_positive);
        waitFor(() -> linked.data != null);
        assertTrue(linked.data instanceof GoatBindingUser);
        assertEquals(guest.getUserId(), linked.data.getUserId());
        assertEquals("erin@example.org", linked.data.getGoatInfo().email);
    }

    @Test
    public void guestSignsInToItsBoundGoatId() throws Exception {
        GoatUser fay = goatId("fay@example.org", false);
        GoatUser guest = guest();
        assertNotEquals(fay.getUserId(), guest.getUserId());
        Answer<GoatUser> signedIn = new Answer<>();
        UserCenter.launchLoginUserCenterUI(game, signedIn);
        GoatUserCenterActivity uc = openedUserCenter();
        String code = codeFor(uc, "fay@example.org", "goat_login");
        type(uc, R.id.et_email_address, code.equals("111111") ? "222222" : "111111");
        tap(uc, R.id.btn_captcha_confirm);
        waitFor(() -> top(uc) instanceof LoadBindFgt);
        tap(uc, R.id.btn_select_positive); // the code typed was wrong: nobody is signed in
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(signedIn.data);

        uc.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        type(uc, R.id.et_email_address, code);
        tap(uc, R.id.btn_captcha_confirm);
        waitFor(() -> top(uc) instanceof LoadBindFgt);
        tap(uc, R.id.btn_select_positive);
        waitFor(() -> signedIn.data != null);
        assertEquals(fay.getUserId(), signedIn.data.getUserId());
    }

    @Test
    public void registrationThenNickname() throws Exception {
        GoatUser guest = guest();
        Answer<GoatUser> registered = new Answer<>();
        Answer<GoatUser> changed = new Answer<>();
        UserCenter.launchLoginUserCenterUI(game, registered);
        GoatUserCenterActivity uc = openedUserCenter();
        waitFor(() -> top(uc) instanceof LoginFgt);
        tap(uc, R.id.tv_jump_register);
        waitFor(() -> top(uc) instanceof RegisterGuideFgt);
        type(uc, R.id.et_email_address, "gus@example.org");
        tap(uc, R.id.btn_register_confirm);
        waitFor(() -> top(uc) instanceof CaptchaFgt);
        type(uc, R.id.et_email_address, GoatMailbox.lastCode("gus@example.org", "goat_register"));
        tap(uc, R.id.btn_captcha_confirm);
        waitFor(() -> registered.data != null);
        assertEquals(guest.getUserId(), registered.data.getUserId());
        waitFor(() -> top(uc) instanceof SetUserInfoFgt);

        tap(uc, R.id.btn_set_info_confirm); // no nickname: the page asks for one
        assertEquals(uc.getString(R.string.goat_set_user_info_empty_nickname), ShadowToast.getTextOfLatestToast());
        type(uc, R.id.et_nickname, "Gus");
        tap(uc, R.id.btn_set_info_confirm);
        waitFor(() -> AuthManager.currentLoginUserInfo() != null && "Gus".equals(AuthManager.currentLoginUserInfo().nickname));
    }

    private List<String> savedEmails() throws Exception {
        final List<String> emails = new java.util.ArrayList<>();
        final boolean[] done = {false};
        UserCenter.getLocalDatabase(context).getList(game, new GoatIDispatcherSuccess<List<AccountEntity>>() {
            @Override
            public void onSuccess(String msg, List<AccountEntity> list) {
                for (AccountEntity entity : list) {
                    emails.add(entity.email);
                }
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return emails;
    }
}
