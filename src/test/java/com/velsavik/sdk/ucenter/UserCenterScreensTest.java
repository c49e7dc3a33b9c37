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
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import com.velsavik.sdk.bean.GoatVersion;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.http.request.UpdateVersion;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.ucenter.widget.GoatUpdateAppDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.http.request.UploadRoleInfo;
import com.velsavik.sdk.ucenter.bean.LevelWelfare;
import com.velsavik.sdk.ucenter.bean.WelfareGift;
import com.velsavik.sdk.ucenter.ui.fgts.AccountDeleteCertifiedFgt;
import com.velsavik.sdk.ucenter.ui.fgts.AccountDeleteDirectionFgt;
import com.velsavik.sdk.ucenter.ui.fgts.AccountDeleteSuccessFgt;
import com.velsavik.sdk.ucenter.ui.fgts.AccountDeleteTermFgt;
import com.velsavik.sdk.ucenter.ui.fgts.profile.AccountTabPageFgt;
import com.velsavik.sdk.ucenter.ui.fgts.profile.GameTabPageFgt;
import com.velsavik.sdk.ucenter.ui.fgts.profile.ProfileFgt;
import com.velsavik.sdk.ucenter.ui.fgts.profile.WelfareFragment;
import org.robolectric.shadows.ShadowDialog;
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
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.GoatServerTest;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.ui.GoatUserCenterActivity;
import com.velsavik.sdk.ucenter.ui.fgts.CaptchaFgt;
import com.velsavik.sdk.ucenter.ui.fgts.LoginFgt;
import com.velsavik.sdk.ucenter.ui.fgts.QuickLoginFgt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.GoatMailbox;

/** The Goat ID user center as GoatSDK opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterScreensTest extends GoatServerTest {
    /**
     * The application context, used for HTTP setup, the login state and the local account store.
     */
    private Context context;
    private Activity game;
    /**
     * Controller of the last user center opened, kept so a test can take it through pause, stop
     * and destroy.
     */
    private ActivityController<GoatUserCenterActivity> userCenter;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        GoatHttpApi.init(context);
        // each test has its own app files: the store opened by an earlier test is dropped
        java.lang.reflect.Field db = UserCenter.class.getDeclaredField("localDatabase");
        db.setAccessible(true);
        db.set(null, null);
        // newSdk resets the GoatSDK singleton and the logout drops any session an earlier test
        // left, so each test starts signed out.
        newSdk();
        AuthManager.logout(context);
        // each test is another device: its guest starts unbound
        Device.setDeviceId(context, java.util.UUID.randomUUID().toString());
        // The game activity is created, started and resumed because the SDK starts the user center
        // from it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The user center the launcher started from the game's activity. */
    GoatUserCenterActivity openedUserCenter() throws Exception {
        // The launcher may start the user center only after a server answer, so the test waits
        // until a start is queued before taking it.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GoatUserCenterActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start; the activity is built here from the same intent and
        // the looper idled so its first page is added before the test looks.
        userCenter = Robolectric.buildActivity(GoatUserCenterActivity.class, intent).setup();
        GoatUserCenterActivity activity = userCenter.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The last fragment in the manager's list is taken as the page on screen; an empty list
     * throws, since index -1 is read.
     */
    static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** A tap; a page ignores taps closer than half a second to its last one. */
    static void tap(Activity activity, int id) throws Exception {
        // Sleeping 550 ms keeps every tap past the half-second guard, at half a second per tap.
        Thread.sleep(550);
        // Only the top page is searched, so an id that sits on a page beneath gives null and
        // performClick throws.
        View view = top((FragmentActivity) activity).getView().findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text is set directly with no key events; idling runs whatever the change posted to the
     * main thread.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) top((FragmentActivity) activity).getView().findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goatIdLoginByEmailAndCode() throws Exception {
        Answer<GoatUser> signedIn = new Answer<>();
        GoatSDK.getInstance().signInWithGoatID(game, signedIn);
        GoatUserCenterActivity uc = openedUserCenter();
        waitFor(() -> top(uc) instanceof LoginFgt);

        // The login page is still on top after the empty confirm, so nothing moved on.
        tap(uc, R.id.btn_login_confirm); // no e-mail yet: nothing is sent
        assertTrue(top(uc) instanceof LoginFgt);
        type(uc, R.id.et_email_address, "cara@example.org");
        ((android.widget.CheckBox) top(uc).getView().findViewById(R.id.cb_agree_scheme)).setChecked(true);
        // With an address typed and the terms box ticked, confirming moves to the code page.
        tap(uc, R.id.btn_login_confirm);
        waitFor(() -> top(uc) instanceof CaptchaFgt);

        String code = GoatMailbox.lastCode("cara@example.org", "goat_login");
        // Picks a code sure to differ from the real one: if the sent code is 111111, 222222 is
        // typed, otherwise 111111. The code page reuses the et_email_address id for its input.
        type(uc, R.id.et_email_address, code.equals("111111") ? "222222" : "111111");
        tap(uc, R.id.btn_captcha_confirm); // a wrong code signs nobody in
        // A wrong code gives no page change to wait for, so the test sleeps, idles, then checks
        // that no user was delivered.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(signedIn.data);
        assertTrue(top(uc) instanceof CaptchaFgt);

        type(uc, R.id.et_email_address, code);
        tap(uc, R.id.btn_captcha_confirm);
        waitFor(() -> signedIn.data != null);
        // A correct code delivers the user with its e-mail and finishes the user center.
        assertTrue(uc.isFinishing());
        assertEquals("cara@example.org", signedIn.data.getGoatInfo().email);
        // remembered on this device: the next Goat ID sign-in offers it
        waitFor(() -> savedEmails().contains("cara@example.org"));
    }


    /** The game's guest sign-in (the guest of this device). */
    private GoatUser guest() throws Exception {
        // The same visitor sign-in the game makes; the random device id from setUp makes this a
        // new, unbound guest.
        Answer<GoatUser> visitor = new Answer<>();
        GoatHttpApi.signInWithVisitorId(context, new GoatReqBody(), visitor, new TypeToken<Resp<GoatUser>>() {
        });
        // Waits on data rather than await, so a failed sign-in shows as a timeout.
        waitFor(() -> visitor.data != null);
        return visitor.data;
    }

    /** A Goat ID made earlier on the server (by another device), kept on this one if remembered. */
    private GoatUser goatId(String email, boolean remember) throws Exception {
        // Signs in and then logs out, leaving the Goat ID on the server but no session on this
        // device.
        GoatUser user = signedInGoatId(email, remember);
        AuthManager.logout(context);
        return user;
    }

    private GoatUser signedInGoatId(String email, boolean remember) throws Exception {
        Answer<None> sent = new Answer<>();
        // A goat_login code is sent, then proved in a JSON string of email, captcha and action
        // passed as a "goat" third-party sign-in.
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
        // Only a remembered user is written to the device's account store; the wait makes sure the
        // write can be read back.
        if (remember) {
            UserCenter.getLocalDatabase(context).insertOrUpdate(user.data);
            waitFor(() -> savedEmails().contains(email));
        }
        return user.data;
    }

    /** Login page to code page for the e-mail; the code the server sent. */
    private String codeFor(GoatUserCenterActivity uc, String email, String action) throws Exception {
        // Leaves the user center on the code page; the action picks which of the mailbox's codes
        // for that address is returned.
        waitFor(() -> top(uc) instanceof LoginFgt);
        type(uc, R.id.et_email_address, email);
        tap(uc, R.id.btn_login_confirm);
        waitFor(() -> top(uc) instanceof CaptchaFgt);
        return GoatMailbox.lastCode(email, action);
    }

    @Test
    public void quickLoginFromSavedAccounts() throws Exception {
        // dan is remembered on this device, so quick login can offer it.
        GoatUser dan = goatId("dan@example.org", true);
        AccountEntity stale = new AccountEntity();
        stale.userId = "stale";
        stale.email = "old@example.org";
        stale.token = "gone";
        // Eight days back: 8 × 24 × 3600 × 1000 = 691,200,000 ms before now, older than a week.
        stale.updatedAt = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
        UserCenter.getLocalDatabase(context).insertOrUpdate(stale);
        // Both dan and the stale account must be readable before the user center opens.
        waitFor(() -> savedEmails().size() == 2);

        Answer<GoatUser> signedIn = new Answer<>();
        GoatSDK.getInstance().signInWithGoatID(game, signedIn);
        GoatUserCenterActivity uc = openedUserCenter();
        waitFor(() -> top(uc) instanceof QuickLoginFgt);
        AccountChooseWidget chooser = top(uc).getView().findViewById(R.id.tv_account_to_login);
        // The chooser starts on dan's address, not on the stale account's.
        waitFor(() -> "dan@example.org".equals(chooser.getContent()));

        chooser.setCurrentAccountText("old@example.org"); // a week old: its e-mail is verified again
        tap(uc, R.id.btn_account_choose);
        // Choosing the stale account does not sign in; it leads to the login page with its address
        // filled in.
        waitFor(() -> top(uc) instanceof LoginFgt);
        assertEquals("old@example.org", ((TextView) top(uc).getView().findViewById(R.id.et_email_address)).getText().toString());
        // Back returns to the quick-login page so the chooser can be used again.
        uc.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        chooser.setCurrentAccountText("dan@example.org");
        tap(uc, R.id.btn_account_choose);
        // The recent account signs in with no code and finishes the user center.
        waitFor(() -> signedIn.data != null);
        assertEquals(dan.getUserId(), signedIn.data.getUserId());
        assertTrue(uc.isFinishing());
    }

    @Test
    public void guestLinksANewGoatId() throws Exception {
        // The guest is signed in first, so the new Goat ID has a guest to be linked to.
        GoatUser guest = guest();
        Answer<GoatUser> linked = new Answer<>();
        GoatSDK.getInstance().signInWithGoatID(game, linked);
        GoatUserCenterActivity uc = openedUserCenter();
        String code = codeFor(uc, "erin@example.org", "goat_login");
        type(uc, R.id.et_email_address, code);
        tap(uc, R.id.btn_captcha_confirm);
        // A new address confirmed while a guest is signed in leads to the bind page, whose
        // positive button links it to the guest.
        waitFor(() -> top(uc) instanceof BindVisitorFgt);

        tap(uc, R.id.btn_select_positive);
        waitFor(() -> linked.data != null);
        // The result is a GoatBindingUser that keeps the guest's id and carries the new address.
        assertTrue(linked.data instanceof GoatBindingUser);
        assertEquals(guest.getUserId(), linked.data.getUserId());
        assertEquals("erin@example.org", linked.data.getGoatInfo().email);
    }

    @Test
    public void guestSignsInToItsBoundGoatId() throws Exception {
        // fay is not remembered, and the guest made next is a different user from her.
        GoatUser fay = goatId("fay@example.org", false);
        GoatUser guest = guest();
        assertNotEquals(fay.getUserId(), guest.getUserId());
        Answer<GoatUser> signedIn = new Answer<>();
        GoatSDK.getInstance().signInWithGoatID(game, signedIn);
        GoatUserCenterActivity uc = openedUserCenter();
        String code = codeFor(uc, "fay@example.org", "goat_login");
        // A wrong code first, to show it cannot sign in to the existing Goat ID.
        type(uc, R.id.et_email_address, code.equals("111111") ? "222222" : "111111");
        tap(uc, R.id.btn_captcha_confirm);
        // The code page moves to the bind-choice page even with a wrong code; the code only counts
        // once the positive button is pressed.
        waitFor(() -> top(uc) instanceof LoadBindFgt);
        tap(uc, R.id.btn_select_positive); // the code typed was wrong: nobody is signed in
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(signedIn.data);

        // Back returns to the code page, where the right code is typed.
        uc.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        type(uc, R.id.et_email_address, code);
        tap(uc, R.id.btn_captcha_confirm);
        waitFor(() -> top(uc) instanceof LoadBindFgt);
        tap(uc, R.id.btn_select_positive);
        waitFor(() -> signedIn.data != null);
        // The guest is signed in as fay's existing Goat ID, not kept as itself.
        assertEquals(fay.getUserId(), signedIn.data.getUserId());
    }

    @Test
    public void registrationThenNickname() throws Exception {
        // A guest is signed in first, so registration can attach the new address to it.
        GoatUser guest = guest();
        Answer<GoatUser> registered = new Answer<>();
        Answer<GoatUser> changed = new Answer<>();
        GoatSDK.getInstance().signInWithGoatID(game, registered);
        GoatUserCenterActivity uc = openedUserCenter();
        waitFor(() -> top(uc) instanceof LoginFgt);
        // The login page's register link leads to the registration page.
        tap(uc, R.id.tv_jump_register);
        waitFor(() -> top(uc) instanceof RegisterGuideFgt);
        type(uc, R.id.et_email_address, "gus@example.org");
        tap(uc, R.id.btn_register_confirm);
        waitFor(() -> top(uc) instanceof CaptchaFgt);
        // Registration codes are sent under the goat_register action, not goat_login.
        type(uc, R.id.et_email_address, GoatMailbox.lastCode("gus@example.org", "goat_register"));
        tap(uc, R.id.btn_captcha_confirm);
        waitFor(() -> registered.data != null);
        // Registering keeps the guest's id; the nickname page comes after the callback.
        assertEquals(guest.getUserId(), registered.data.getUserId());
        waitFor(() -> top(uc) instanceof SetUserInfoFgt);

        tap(uc, R.id.btn_set_info_confirm); // no nickname: the page asks for one
        // An empty nickname is refused with a toast and the page stays.
        assertEquals(uc.getString(R.string.goat_set_user_info_empty_nickname), ShadowToast.getTextOfLatestToast());
        type(uc, R.id.et_nickname, "Gus");
        tap(uc, R.id.btn_set_info_confirm);
        // The new nickname is read back from AuthManager's current user info once the server has
        // answered.
        waitFor(() -> AuthManager.currentLoginUserInfo() != null && "Gus".equals(AuthManager.currentLoginUserInfo().nickname));
    }

    @Test
    public void profileWithItsWelfareGamesAndAccountTabs() throws Exception {
        // hal is signed in and stays signed in, but is not remembered.
        signedInGoatId("hal@example.org", false);
        // Answer.call runs the upload and waits for it, so the role is on the server before the
        // profile opens.
        new Answer<None>().call(a -> GoatHttpApi.uploadRoleInfo(context, new UploadRoleInfo("s1", "Server One", "r1", "Hal"), a, new TypeToken<Resp<None>>() {
        }));
        Answer<None> loggedOut = new Answer<>();
        // An empty role and three Answers are passed; only the last, which gets the logout, is
        // checked.
        GoatSDK.getInstance().startProfile(game, new GoatRole(), new Answer<>(), new Answer<>(), loggedOut);
        GoatUserCenterActivity uc = openedUserCenter();
        waitFor(() -> top(uc) instanceof ProfileFgt);
        Fragment profile = top(uc);
        // hal has set no nickname, and the header shows the address.
        assertEquals("hal@example.org", ((TextView) profile.getView().findViewById(R.id.tv_user_center_account_nick)).getText().toString());

        // welfare: level 1 reached, level 2 not
        RecyclerView levels = page(profile, WelfareFragment.class).getView().findViewById(R.id.rv_content);
        // Robolectric lays nothing out by itself and the list makes rows only when measured, so
        // each round calls layOut until five rows exist.
        waitFor(() -> levels.getChildCount() == 5 || layOut(uc));
        // Row 1 (level 2) is out of reach and only shows a toast; row 0 (level 1) asks for
        // confirmation before claiming.
        levels.getChildAt(1).findViewById(R.id.iv_diamond).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(uc.getString(R.string.goat_required_level_not_met), ShadowToast.getTextOfLatestToast());
        levels.getChildAt(0).findViewById(R.id.iv_diamond).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog).performClick();
        // The claim is checked on the server: level 1's left reward must have status 1.
        waitFor(() -> rewardClaimed(1, 1));

        // games: the game of the reported role
        tap(uc, R.id.cly_tab_games);
        RecyclerView games = page(profile, GameTabPageFgt.class).getView().findViewById(R.id.rcv_game_list);
        waitFor(() -> games.getChildCount() == 1 || layOut(uc));
        // The one game listed is named after the server the role was reported on.
        assertEquals("Server One", ((TextView) games.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // customer service, in the SDK's web dialog
        ConfigStorage.initCfg(context);
        waitFor(() -> ConfigStorage.getCfg() != null);
        tap(uc, R.id.tv_cs);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.velsavik.sdk.webview.WebViewDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // account: logout asks first
        tap(uc, R.id.cly_tab_account);
        Fragment account = page(profile, AccountTabPageFgt.class);
        waitFor(() -> account.getView() != null || layOut(uc));
        // These clicks bypass tap, so the half-second guard is waited out by hand before each.
        Thread.sleep(550);
        account.getView().findViewById(R.id.btn_user_center_account_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(550);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog).performClick();
        // Confirming delivers the logout callback, finishes the user center and removes the stored
        // token.
        waitFor(() -> loggedOut.data != null);
        assertTrue(uc.isFinishing());
        assertTrue(!AuthManager.accessTokenIsExist(context));
    }

    /**
     * Asks the server for the welfare list each time; level is 1-based (level 1 reads index 0),
     * type 1 reads the left reward and any other the right, and status 1 counts as claimed.
     */
    private boolean rewardClaimed(int level, int type) throws Exception {
        LevelWelfare welfare = new Answer<LevelWelfare>().call(a -> GoatHttpApi.getWelfareLevelList(context, a, new TypeToken<Resp<LevelWelfare>>() {
        })).data;
        WelfareGift row = welfare.getLevelList().get(level - 1);
        return (type == 1 ? row.getLeftStatus() : row.getRightStatus()) == 1;
    }

    /** A pager page once it is made; false so that waitFor goes on laying out. */
    private static boolean layOut(Activity activity) {
        // Measures and lays out the whole window at a fixed 1080 × 1920, which lets pagers and
        // lists make their children.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Never true, so it cannot end a wait by itself; callers join it with || after their real
        // condition.
        return false;
    }

    private static Fragment page(Fragment profile, Class<?> pageClass) throws Exception {
        // A one-element array, since the lambda cannot assign a local.
        final Fragment[] found = {null};
        waitFor(() -> {
            for (Fragment f : profile.getChildFragmentManager().getFragments()) {
                // A page only counts once its view exists; one made but not yet created keeps the
                // wait going.
                if (pageClass.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            // While nothing is found, layOut forces a layout pass and returns false, so waitFor
            // loops.
            return found[0] != null || layOut(profile.getActivity());
        });
        return found[0];
    }

    @Test
    public void accountDeletionInFourSteps() throws Exception {
        GoatUser ivy = signedInGoatId("ivy@example.org", false);
        Answer<None> revoked = new Answer<>();
        GoatSDK.getInstance().revokeAccount(game, revoked);
        GoatUserCenterActivity uc = openedUserCenter();
        waitFor(() -> top(uc) instanceof AccountDeleteCertifiedFgt);
        // 1. the Goat ID is verified again by an e-mailed code
        tap(uc, R.id.tv_right);
        waitFor(() -> GoatMailbox.lastCode("ivy@example.org", "goat_login") != null
                && top(uc).getView().findViewById(R.id.cv_captcha).getVisibility() == View.VISIBLE);
        String code = GoatMailbox.lastCode("ivy@example.org", "goat_login");
        // A code sure to differ from the sent one, as in the login test.
        type(uc, R.id.cv_captcha, code.equals("111111") ? "222222" : "111111");
        tap(uc, R.id.tv_right); // a wrong code verifies nothing
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong code keeps the flow on the verification page.
        assertTrue(top(uc) instanceof AccountDeleteCertifiedFgt);
        type(uc, R.id.cv_captcha, code);
        tap(uc, R.id.tv_right);
        // 2. the terms, agreed
        waitFor(() -> top(uc) instanceof AccountDeleteTermFgt);
        ((android.widget.CheckBox) top(uc).getView().findViewById(R.id.cb_agree_term)).setChecked(true);
        tap(uc, R.id.tv_right);
        // 3. the account to delete, confirmed
        waitFor(() -> top(uc) instanceof AccountDeleteDirectionFgt);
        tap(uc, R.id.tv_right);
        // 4. done: the day it goes and the days to take it back
        waitFor(() -> top(uc) instanceof AccountDeleteSuccessFgt);
        String told = ((TextView) top(uc).getView().findViewById(R.id.tv_describe)).getText().toString();
        // The final page's text must contain 15; the full text is the failure message.
        assertTrue(told, told.contains("15"));
        tap(uc, R.id.tv_confirm);
        assertTrue(uc.isFinishing());
        // The user center is taken through pause, stop and destroy before the revoke callback is
        // waited on.
        userCenter.pause().stop().destroy();
        waitFor(() -> revoked.data != null);
        // After deletion the kept token no longer signs in: the server answers 1003.
        assertEquals(Integer.valueOf(BAD_TOKEN_SIGN_IN), signInWithKeptToken());
    }

    /**
     * The failure code the server gives for the deleted account's token.
     */
    private static final int BAD_TOKEN_SIGN_IN = 1003;

    /**
     * Returns the failure code, or null when the sign-in succeeded; await fails only on onError.
     */
    private Integer signInWithKeptToken() throws Exception {
        Answer<GoatUser> again = new Answer<>();
        GoatHttpApi.signInWithAccessToken(context, again, new TypeToken<Resp<GoatUser>>() {
        });
        return again.await().code;
    }

    @Test
    public void privacyConsentWithItsTermsPage() throws Exception {
        // Before the consent dialog, the lifecycle helper gets the game activity and the server
        // config is loaded.
        LifecycleCallback.CREATE.init(game, context);
        ConfigStorage.initCfg(context);
        waitFor(() -> ConfigStorage.getCfg() != null);
        Answer<String> agreed = new Answer<>();
        GoatSDK.getInstance().startPrivacyPolicy(game, agreed);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView desc = consent.findViewById(R.id.tv_confirm_content_dialog);
        // The consent text carries exactly two clickable spans; the first opens the terms of
        // service.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(desc); // the terms of service, in the SDK's web dialog
        shadowOf(Looper.getMainLooper()).idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof com.velsavik.sdk.webview.WebViewDialog && terms.isShowing());
        terms.dismiss();
        // Viewing the terms does not count as agreeing.
        assertNull(agreed.data);

        consent.findViewById(R.id.btn_confirm_dialog).performClick();
        // The confirm button delivers this exact string and closes the dialog.
        assertEquals("I had agree it", agreed.data);
        assertTrue(!consent.isShowing());
    }

    @Test
    public void updatePromptOpensTheDownload() throws Exception {
        // The server is first told that build 999 is out, so the running build is older.
        new Answer<GoatVersion>().call(a -> GoatHttpApi.updateApp(context, new UpdateVersion("999"), a, new TypeToken<Resp<GoatVersion>>() {
        })); // a newer build is out
        GoatSDK.getInstance().initSDK(RuntimeEnvironment.getApplication(), game); // this build is older: it must update
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GoatUpdateAppDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // A forced update hides its close icon, and back leaves the prompt showing.
        assertEquals(View.GONE, prompt.findViewById(R.id.iv_close).getVisibility());
        prompt.onBackPressed(); // a forced update cannot be put off
        assertTrue(prompt.isShowing());

        prompt.findViewById(R.id.btn_update).performClick();
        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The update button opens the server's /download page with ACTION_VIEW.
        assertEquals(server.baseUrl() + "/download", download.getDataString());
    }

    private List<String> savedEmails() throws Exception {
        final List<String> emails = new java.util.ArrayList<>();
        final boolean[] done = {false};
        // The store answers through a callback, so a flag marks completion and waitFor runs the
        // main looper until it is set; the addresses keep the store's list order.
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
