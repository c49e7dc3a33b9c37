package com.velsavik.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.GoatServerTest;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.bean.GooglePurchase;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.http.GoatHttpApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The Goat SDK's Google Play jobs as a game calls them; with no Play Store on the device each answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class GoatBillingTest extends GoatServerTest {
    /**
     * The game activity the SDK is called from; a new one per test, so its queue of started
     * activities begins empty.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both helpers are initialised before any SDK call; the HTTP client gets the application,
        // not the activity.
        LifecycleCallback.CREATE.init(activity, activity.getApplication());
        GoatHttpApi.init(activity.getApplication());
    }

    /**
     * A 0.99 USD order for role r1; only the SKU differs between the purchase and the subscription
     * call.
     */
    private static GoatPay pay(String skuId) {
        GoatPay pay = new GoatPay();
        pay.setSkuId(skuId);
        pay.setAmount(0.99);
        pay.setCurrency("USD");
        pay.setRoleId("r1");
        return pay;
    }

    private static GoatRole role() {
        GoatRole role = new GoatRole();
        role.setGoatServerId("s1");
        role.setGoatRoleId("r1");
        return role;
    }

    /** Runs the activity the SDK started, as Android would. */
    private void runStarted(Class<? extends Activity> type) {
        // Robolectric records a start instead of running it, so the activity is built here from
        // the recorded intent to let it run its billing flow and answer the callback; a null
        // intent (nothing started) throws on getComponent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void purchaseAndSubscriptionReachPlayAndAnswerUnpaid() throws Exception {
        Answer<JsonObject> bought = new Answer<>();
        GoatSDK.getInstance().purchase(activity, pay("gem.100"), bought);
        runStarted(GoatPayActivity.class);
        // await fails if the callback went to onError; the purchase must end in onFailure with
        // code -1 and a message mentioning the connection.
        assertEquals(-1, (int) bought.await().code);
        assertTrue(bought.message.contains("connection"));

        Answer<JsonObject> subscribed = new Answer<>();
        GoatSDK.getInstance().subscribe(activity, pay("vip.sub"), subscribed);
        runStarted(GoatSubscriptionActivity.class);
        // The subscription goes through its own activity and ends with code 1, not the purchase's
        // -1.
        assertEquals(1, (int) subscribed.await().code);
    }

    @Test
    public void storeSubscriptionsOpenOnPlay() {
        GoatSDK.getInstance().openStoreSubscriptions(activity, "vip.sub");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // No activity is built; only the started intent's data URI is checked for the
        // subscriptions path with the SKU as its query.
        assertTrue(intent.getDataString().contains("subscriptions?sku=vip.sub"));
    }

    @Test
    public void productDetailsAnswerBillingUnavailable() throws Exception {
        Answer<Map<String, GoatSku>> details = new Answer<>();
        GoatSDK.getInstance().getProductIdDetails(activity, Collections.singletonList("gem.100"), details);
        // Unlike purchase, no activity is started here: the details request answers onFailure with
        // code 3 on its own.
        assertEquals(3, (int) details.await().code);
    }

    @Test
    public void preRegisterFindsNoRewardWithoutPlay() throws Exception {
        Answer<JsonObject> reward = new Answer<>();
        GoatSDK.getInstance().preRegister(activity, role(), reward);
        // Pre-registration starts a service, not an activity; it is built from the recorded intent
        // and given one start command (flags 0, start id 1), after which the callback gets code 1.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(GoatPreRegisterService.class, intent).create().startCommand(0, 1);
        assertEquals(1, (int) reward.await().code);
    }

    @Test
    public void ooapListAndConsumeAnswerUnpaid() throws Exception {
        Answer<List<GooglePurchase>> list = new Answer<>();
        GoatSDK.getInstance().getOOAPShopList(activity, list);
        assertEquals(-1, (int) list.await().code);

        Answer<List<GooglePurchase>> noRole = new Answer<>();
        // A null role is refused before the store is reached, with the refusal text as the failure
        // message; the same consume with a role then reaches the store and answers -1.
        GoatSDK.getInstance().doOOAPConsume(activity, null, Collections.singletonList(new GooglePurchase("gift.rew")), noRole);
        assertEquals("goatRole info is not set", noRole.await().message);

        Answer<List<GooglePurchase>> consumed = new Answer<>();
        GoatSDK.getInstance().doOOAPConsume(activity, role(),
                Collections.singletonList(new GooglePurchase("gift.rew")), consumed);
        assertEquals(-1, (int) consumed.await().code);
    }

    @Test
    public void reissueGivesUpQuietlyWithoutPlay() throws Exception {
        GoatSDK.getInstance().reissueRewardsSilently(activity);
        // The silent reissue has no callback, so the test waits for a log line under the reissue
        // tag containing the expected text; waitFor's ten-second limit fails the test otherwise.
        waitFor(() -> ShadowLog.getLogsForTag("GoatReissueReward").stream().anyMatch(item -> item.msg.contains("行为终止")));
    }
}
