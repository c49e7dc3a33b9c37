/*
 * Drives the membership account-manager screens in Robolectric. Each test first builds an account
 * through the HTTP API, then calls MembershipManager.launchMembershipUi from the game activity,
 * turns the captured intent into a GoatMembershipActivity and taps through its fragments. The
 * setUp order matters: HTTP init, a new SDK, logout, a new device id, the game activity, initSDK,
 * then the membership callbacks. top() treats the last fragment in the support manager as the
 * visible page, and tap() idles the main looper after each click so posted transactions run.
 * Results land in the data field of Answer objects, which the tests wait on.
 */
package com.velsavik.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.GoatServerTest;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.BindWithAccount;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.http.request.SendGuardCode;
import com.velsavik.sdk.ui.core.GoatMembershipApi;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.velsavik.sdk.ui.membership.AccountManagerFgt;
import com.velsavik.sdk.ui.membership.BindAccountFgt;
import com.velsavik.sdk.ui.membership.ChangeAccountFgt;
import com.velsavik.sdk.ui.membership.EmailLoginFgt;
import com.velsavik.sdk.ui.membership.R;
import com.velsavik.sdk.ui.membership.SwitchLoginAfterLogoutFgt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.GoatMailbox;

/** The account manager (ui/), as MembershipManager's launcher opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MembershipScreensTest extends GoatServerTest {
    private Context context;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        GoatHttpApi.init(context);
        newSdk();
        // Logging out means no session from an earlier test is still signed in when the guest
        // sign-in below runs.
        AuthManager.logout(context);
        // A random device id per test keeps each test's device separate from the others.
        Device.setDeviceId(context, java.util.UUID.randomUUID().toString());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GoatSDK.getInstance().initSDK(game.getApplication(), game); // the game starts the SDK first
        // The membership callbacks must be registered before any launch; the logout test later
        // reads them back from MembershipManager.uiCallbacks.
        MembershipManager.registerMembershipCallbacks(new GoatMembershipApi());
    }

    /**
     * The last fragment in the list is the one most recently added. An empty list makes get(-1)
     * throw, so call this only after a page has been shown.
     */
    static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /**
     * The id must exist in the top fragment's view, or findViewById returns null and the click
     * throws. Idling afterwards lets the click's fragment changes and posts finish before the
     * caller checks top().
     */
    static void tap(FragmentActivity activity, int id) {
        top(activity).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A guest who then linked an e-mail and password (bind list "common"). */
    private GoatUser emailAccount(String email, String password) throws Exception {
        // Three calls run in sequence, each waited on before the next: guest sign-in, sending a
        // code, then binding. The code is read back under the same "bind_email" purpose the send
        // used.
        Answer<GoatUser> guest = new Answer<>();
        GoatHttpApi.signInWithVisitorId(context, new GoatReqBody(), guest, new TypeToken<Resp<GoatUser>>() {
        });
        waitFor(() -> guest.data != null);
        Answer<None> sent = new Answer<>();
        GoatHttpApi.sendCaptchaToEmail(context, new SendGuardCode(email, "bind_email"), sent, new TypeToken<Resp<None>>() {
        });
        waitFor(() -> sent.data != null);
        Answer<GoatUser> bound = new Answer<>();
        GoatHttpApi.bindWithUsernameAndPwd(context, new BindWithAccount(email, password, GoatMailbox.lastCode(email, "bind_email")),
                bound, new TypeToken<Resp<GoatUser>>() {
                });
        waitFor(() -> bound.data != null);
        return bound.data;
    }

    /**
     * peekNextStartedActivity only looks at the intent, while getNextStartedActivity takes it, so
     * each call consumes exactly one launch from the game.
     */
    private GoatMembershipActivity opened() throws Exception {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        GoatMembershipActivity activity = Robolectric.buildActivity(GoatMembershipActivity.class, intent).setup().get();
        // The activity is ready for the tests only once the account-manager fragment is on top.
        waitFor(() -> top(activity) instanceof AccountManagerFgt);
        return activity;
    }

    @Test
    public void accountManagerShowsTheAccountAndSwitchesByEmail() throws Exception {
        GoatUser kim = emailAccount("kim@example.org", "pw1");
        Answer<GoatUser> switched = new Answer<>();
        MembershipManager.launchMembershipUi(game, switched, new Answer<None>());
        GoatMembershipActivity manager = opened();
        // The role-id label must show the user id of the account bound in emailAccount.
        assertEquals(kim.getUserId(), ((TextView) top(manager).getView().findViewById(R.id.goat_tv_global_login_mgr_roleid)).getText().toString());
        // The state label lists the bind types; an e-mail bind shows as "[common]".
        assertEquals("[common]", ((TextView) top(manager).getView().findViewById(R.id.goat_tv_global_login_mgr_state_val)).getText().toString());

        tap(manager, R.id.goat_btn_global_login_mgr_switch);
        waitFor(() -> top(manager) instanceof ChangeAccountFgt);
        tap(manager, R.id.btn_global_login_switch_email);
        waitFor(() -> top(manager) instanceof EmailLoginFgt);
        ((TextView) top(manager).getView().findViewById(R.id.et_global_login_email_login_email)).setText("kim-at-example.org");
        ((TextView) top(manager).getView().findViewById(R.id.et_global_login_email_login_pwd)).setText("pw1");
        // The address check runs before any request, so a toast is the only effect.
        tap(manager, R.id.btn_global_login_email_login_confirm); // not an e-mail address
        assertEquals(manager.getString(R.string.goat_toast_email_format_error), ShadowToast.getTextOfLatestToast());

        ((TextView) top(manager).getView().findViewById(R.id.et_global_login_email_login_email)).setText("kim@example.org");
        tap(manager, R.id.btn_global_login_email_login_confirm);
        // The switch reports the signed-in user through the first Answer passed to
        // launchMembershipUi, and the manager activity then finishes.
        waitFor(() -> switched.data != null);
        assertEquals(kim.getUserId(), switched.data.getUserId());
        assertTrue(manager.isFinishing());
    }

    @Test
    public void bindScreenOffersFacebookAndGoogle() throws Exception {
        emailAccount("lee@example.org", "pw2");
        MembershipManager.launchMembershipUi(game, new Answer<GoatUser>(), new Answer<None>());
        GoatMembershipActivity manager = opened();
        // The bind page must show both social options, and its back icon must return to the
        // manager.
        tap(manager, R.id.goat_btn_global_login_mgr_bind);
        waitFor(() -> top(manager) instanceof BindAccountFgt);
        assertTrue(top(manager).getView().findViewById(R.id.tv_global_login_bind_fb).isShown());
        assertTrue(top(manager).getView().findViewById(R.id.tv_global_login_bind_google).isShown());
        tap(manager, R.id.ic_global_login_back);
        waitFor(() -> top(manager) instanceof AccountManagerFgt);
    }

    @Test
    public void turningTheScreenKeepsOnePage() throws Exception {
        emailAccount("nia@example.org", "pw4");
        MembershipManager.launchMembershipUi(game, new Answer<GoatUser>(), new Answer<None>());
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        org.robolectric.android.controller.ActivityController<GoatMembershipActivity> controller =
                Robolectric.buildActivity(GoatMembershipActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        waitFor(() -> top(controller.get()) instanceof AccountManagerFgt);
        // recreate() destroys and rebuilds the activity with its saved state. Expecting one
        // fragment afterwards shows the restored page is not added a second time.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void afterLogoutTheGuestSignsInAgain() throws Exception {
        GoatUser mo = emailAccount("mo@example.org", "pw3");
        Answer<GoatUser> switched = new Answer<>();
        MembershipManager.launchMembershipUi(game, switched, new Answer<None>());
        GoatMembershipActivity manager = opened();
        // the profile's logout: the manager asks for a sign-in and lets nobody go back
        GoatIDispatcher<None> logout = (GoatIDispatcher<None>) MembershipManager.uiCallbacks.get(MembershipManager.Callback.LOGOUT);
        GoatIDispatcherManager.getInstance().onSuccess(logout, "logout", new None());
        waitFor(() -> top(manager) instanceof SwitchLoginAfterLogoutFgt);
        // The back key, sent with a null event, must leave the sign-in-after-logout page on top.
        manager.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(top(manager) instanceof SwitchLoginAfterLogoutFgt);

        // Signing in as guest on the same device returns the account that was earlier bound to the
        // e-mail, so the user id matches.
        tap(manager, R.id.goat_btn_global_login_with_guest);
        waitFor(() -> switched.data != null);
        assertEquals(mo.getUserId(), switched.data.getUserId());
    }
}
