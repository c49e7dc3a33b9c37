/*
 * Exercises the legacy account dialogs and web pages that GoatPlatformUI and GoatPlatform open,
 * under Robolectric. Views are looked up by resource name through ResUtils.getId on the latest
 * dialog. view() waits until that dialog is showing and contains the id, so every tap and type
 * targets whichever dialog is on top. OldAnswer collects what a flow reports (user, code, message,
 * done). The web tests take the intent started from the game, build MVMainActivity or RechargeView
 * from it and query its WebView client and JavaScript interface.
 */
package com.velsavik.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.GoatPlatformUI;
import com.velsavik.sdk.GoatServerTest;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.utils.ResUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.GoatMailbox;

/** The legacy account dialogs and web pages (view/), as GoatPlatform and GoatPlatformUI open them. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest extends GoatServerTest {
    private Context context;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialising posts work to the main looper, so it is idled before the saved token is
        // removed. That leaves each test signed out.
        GoatPlatform.gtInit(game);
        idle();
        GoatDataHelper.instance().removeToken();
    }

    /**
     * Runs every task queued on the main looper, so dialog changes caused by a click are done
     * before the next lookup.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of that name on the dialog on top, once it shows. */
    private View view(String name) throws Exception {
        // Resource ids are resolved by name at runtime, so a misspelt name gives an id that no
        // dialog holds, and the wait below never succeeds.
        int id = ResUtils.getId(context, name);
        // The view must belong to the latest dialog that is still showing; a dismissed dialog or
        // one that lacks the id keeps the wait going.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void tap(String name) throws Exception {
        view(name).performClick();
        idle();
    }

    private void type(String name, String text) throws Exception {
        ((TextView) view(name)).setText(text);
    }

    /** An e-mail account made through the legacy register page. */
    private OldAnswer register(String email, String password) throws Exception {
        // Walks the entry dialog to the register page and fills both password fields. It taps
        // confirm once with the agreement unticked and checks that no user arrives, then ticks it
        // and waits for the user.
        OldAnswer answer = new OldAnswer();
        GoatPlatformUI.gtLogin(answer);
        tap("goat_entry_login");
        tap("goat_login_register");
        type("goat_register_email_edt", email);
        type("goat_register_password", password);
        type("goat_register_password_confirm", password);
        tap("goat_register_confirm"); // the agreement is not ticked yet: nothing is sent
        assertNull(answer.user);
        ((CheckBox) view("goat_agreement_check")).setChecked(true);
        tap("goat_register_confirm");
        waitFor(() -> answer.user != null);
        return answer;
    }

    @Test
    public void registerFromTheEntry() throws Exception {
        OldAnswer registered = register("nat@example.org", "secret1");
        assertEquals("nat@example.org", registered.user.getEmail());
    }

    @Test
    public void entryAndEmailLogin() throws Exception {
        // The token is dropped after registering so the next gtLogin starts signed out.
        String uid = register("oz@example.org", "secret2").user.getUid();
        GoatDataHelper.instance().removeToken();
        OldAnswer login = new OldAnswer();
        GoatPlatformUI.gtLogin(login);
        tap("goat_entry_login");
        type("goat_login_account", "oz@example.org");
        type("goat_login_password", "123");
        tap("goat_login_login"); // too short a password
        assertNull(login.user);
        type("goat_login_password", "secret2");
        // The second attempt must sign in to the uid created by register.
        tap("goat_login_login");
        waitFor(() -> login.user != null);
        assertEquals(uid, login.user.getUid());
    }

    @Test
    public void resetPasswordInTwoSteps() throws Exception {
        register("pia@example.org", "secret3");
        GoatDataHelper.instance().removeToken();
        OldAnswer login = new OldAnswer();
        GoatPlatformUI.gtLogin(login);
        tap("goat_entry_login");
        type("goat_login_account", "pia@example.org");
        tap("goat_login_find_pwd");
        type("goat_reset_password_email_edt", "pia@example.org");
        tap("goat_reset_send_email_ttv");
        // Both reset code lookups pass an empty purpose to GoatMailbox.lastCode.
        waitFor(() -> GoatMailbox.lastCode("pia@example.org", "") != null);
        type("goat_reset_captcha_edt", GoatMailbox.lastCode("pia@example.org", ""));
        type("goat_reset_password_edt", "secret4");
        type("goat_reset_password_confirm_edt", "secret4");
        // The dialog is captured before confirming, because after the tap the latest dialog may be
        // a different one.
        Dialog reset = ShadowDialog.getLatestDialog();
        tap("goat_reset_password_confirm");
        waitFor(() -> !reset.isShowing());

        // The login Answer from before is reused; its user is still null, so the wait below is
        // satisfied only by this second sign-in.
        GoatPlatformUI.gtLogin(login);
        tap("goat_entry_login");
        type("goat_login_account", "pia@example.org");
        type("goat_login_password", "secret4");
        tap("goat_login_login");
        waitFor(() -> login.user != null);
    }

    @Test
    public void guestBindsAnEmail() throws Exception {
        OldAnswer guest = new OldAnswer();
        GoatPlatformUI.gtLogin(guest);
        // Quick start signs in as a guest, which the bind flow below starts from.
        tap("goat_entry_quickstart");
        waitFor(() -> guest.user != null);

        OldAnswer bound = new OldAnswer();
        GoatPlatformUI.gtBinding(bound);
        tap("goat_bind_email");
        type("goat_bind_email_edt", "quin@example.org");
        ((CheckBox) view("goat_agreement_check")).setChecked(true);
        tap("goat_bind_send_email_ttv");
        waitFor(() -> GoatMailbox.lastCode("quin@example.org", "") != null);
        type("goat_bind_captcha_edt", GoatMailbox.lastCode("quin@example.org", ""));
        type("goat_bind_password_edt", "secret5");
        type("goat_bind_password_confirm_edt", "secret6");
        tap("goat_bind_email_confirm"); // the two passwords differ
        assertNull(bound.user);
        type("goat_bind_password_confirm_edt", "secret5");
        tap("goat_bind_email_confirm");
        waitFor(() -> bound.user != null);
        // Binding keeps the guest's account: the uid reported by the bind equals the guest's uid.
        assertEquals(guest.user.getUid(), bound.user.getUid());
    }

    @Test
    public void switchAccountHidesTheGuestEntry() throws Exception {
        // A switch-account entry hides the visitor row, while a normal login entry shows it.
        // Closing the login entry reports code -1.
        GoatPlatformUI.gtSwitchAccount(new OldAnswer());
        assertEquals(View.GONE, view("goat_entry_ll_visitor").getVisibility());
        OldAnswer cancelled = new OldAnswer();
        GoatPlatformUI.gtLogin(cancelled);
        assertEquals(View.VISIBLE, view("goat_entry_ll_visitor").getVisibility());
        tap("goat_entry_close");
        assertEquals(Integer.valueOf(-1), cancelled.code);
    }

    @Test
    public void backFromLoginKeepsTheSwitchEntry() throws Exception {
        OldAnswer switched = new OldAnswer();
        GoatPlatformUI.gtSwitchAccount(switched);
        tap("goat_entry_login");
        // Going back from the login page to the entry must keep the switch mode, so the visitor
        // row stays hidden.
        tap("goat_toolbar_back");
        assertEquals(View.GONE, view("goat_entry_ll_visitor").getVisibility());
        tap("goat_entry_close"); // closing a switch is no cancelled login
        assertNull(switched.code);
    }

    @Test
    public void inAppBrowserLinkThatNoAppOpens() throws Exception {
        GoatPlatform.gtOpenUrl(game, server.baseUrl() + "/web/news");
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        MVMainActivity activity = Robolectric.buildActivity(MVMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        WebView web = activity.findViewById(ResUtils.getId(context, "webView"));
        // With this check on, Robolectric throws ActivityNotFoundException when no activity
        // resolves a started intent. The mailto link therefore has no app to open it, and the true
        // result means the WebView does not load the link itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.org"));
    }

    @Test
    public void customerServiceAndInAppBrowser() throws Exception {
        OldAnswer guest = new OldAnswer();
        GoatPlatformUI.gtLogin(guest);
        tap("goat_entry_quickstart");
        waitFor(() -> guest.user != null);
        GoatPlatform.gtCustomService(game);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebViewDialog && ShadowDialog.getLatestDialog().isShowing());
        // The customer-service dialog holds its WebView as the first child of the content frame.
        WebView cs = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        String csPage = shadowOf(cs).getLastLoadedUrl();
        // A page on another host must leave the WebView's last loaded URL unchanged.
        shadowOf(cs).getWebViewClient().shouldOverrideUrlLoading(cs, "https://elsewhere.example.org/");
        assertEquals("another site's page stays away from the page bridge", csPage, shadowOf(cs).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();

        String page = server.baseUrl() + "/web/news";
        GoatPlatform.gtOpenUrl(game, page);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent browser = shadowOf(game).getNextStartedActivity();
        MVMainActivity activity = Robolectric.buildActivity(MVMainActivity.class, browser).setup().get();
        idle();
        WebView web = activity.findViewById(ResUtils.getId(context, "webView"));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example.org/");
        assertEquals("another site's page stays away from the page bridge", page, shadowOf(web).getLastLoadedUrl());
        // A path on the server's own host is loaded in place, so it becomes the last loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/web/more");
        assertEquals(server.baseUrl() + "/web/more", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webPaymentPage() throws Exception {
        OldAnswer guest = new OldAnswer();
        GoatPlatformUI.gtLogin(guest);
        tap("goat_entry_quickstart");
        waitFor(() -> guest.user != null);
        // Putting the channel into the manifest metadata bundle is what sends gtPay to the web
        // payment activity checked below.
        MetaData.getInstance(game).getBundle().putString("GOAT_PAY_CHANNEL", "VelsaVik"); // the game's web-pay setting
        GoatPayEntity order = new GoatPayEntity();
        order.setSkuId("gold_60");
        order.setSkuDesc("60 gold");
        order.setAmount(0.99);
        order.setCurrency("USD");
        OldAnswer paid = new OldAnswer();
        GoatPlatform.gtPay(game, order, paid);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The pay flow starts RechargeView, named by class in the intent's component.
        assertEquals(RechargeView.class.getName(), intent.getComponent().getClassName());
        RechargeView page = Robolectric.buildActivity(RechargeView.class, intent).setup().get();
        idle();
        WebView web = page.findViewById(ResUtils.getId(context, "goat_recharge_webView"));
        // the server's page address, then the SDK's query with the game's id
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must begin with the server's pay page followed by userId, and must carry the
        // game id 10001 and the order amount 0.99 from the order above.
        assertTrue(url, url.startsWith(server.baseUrl() + "/web/pay?userId=") && url.contains("&gameId=10001&") && url.contains("amount=0.99"));

        ((DefaultJsObject) shadowOf(web).getJavascriptInterface("android")).rechargeResult("success"); // the page's answer
        // The page's "success" reaches the OldAnswer passed to gtPay as its message, and the
        // recharge activity finishes.
        waitFor(() -> paid.done);
        assertEquals("success", paid.message);
        assertTrue(page.isFinishing());
    }
}
