/*
 * Drives UnionSDK's payment jobs under Robolectric against the routes UnionRoutes serves and
 * records, then checks answer codes, server order state and what opens on screen. setUp starts
 * every test with fresh singletons, no signed-in user and loaded config. packageType rewrites the
 * manifest meta-data so a test can change the payment route partway through. A paid Google
 * purchase is produced by calling BillingManager.onPurchasesUpdated directly, and the result is
 * then polled through UnionRoutes.
 */
package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.auth.UserPersisted;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.billing.clients.BillingManager;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.lifecycle.AppLifecycleMonitor;
import com.dalrevex.sdk.pst.ui.PstActivity;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.UnionRoutes;

/** The payment routes and jobs through UnionSDK, as the proxy calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UnionPaymentsTest extends UnionServerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh SDK (click locks), billing client and session per test: the app holds one of each.
        newInstances(UnionSDK.class, BillingManager.class);
        // setup() takes the activity through create, start and resume, so the dialogs and started
        // activities the tests look for have a live foreground activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test begins with UNION_PACKAGE_TYPE null; tests that need a value call packageType
        // again after setUp.
        packageType(null);
        // With no user kept, the first purchase in googlePlayRouteRefusesBeforeSignIn answers -1.
        UserPersisted.setAuthUser(activity, null);
        AppLifecycleMonitor.getInstance().onActivityResumed(activity);
        LifecycleCallback.CREATE.init(activity, activity.getApplication());
        // The version string here, 4.1.0, is the same one UnionSDKTest expects inside the
        // getSdkVersion answer.
        Device.init(activity.getApplicationContext(), "4.1.0");
        UnionHttpApi.init(activity);
        ConfigStorage.initCfg(activity);
        // Tests build expected page addresses from ConfigStorage.getCfg(), so setUp waits until
        // the config is no longer null.
        await(() -> ConfigStorage.getCfg() != null);
    }

    /** The manifest's UNION_PACKAGE_TYPE (MetaData reads the manifest again). */
    private void packageType(String type) throws Exception {
        // The new Bundle replaces all of the app's meta-data, leaving only UNION_PACKAGE_TYPE;
        // passing null stores that key with a null value.
        Bundle metaData = new Bundle();
        metaData.putString("UNION_PACKAGE_TYPE", type);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        // The meta-data is replaced first and MetaData is renewed after it, so the fresh instance
        // reads the new value.
        newInstances(MetaData.class);
    }

    private UnionUser signIn() throws InterruptedException {
        // Signs in as a visitor through the HTTP API directly rather than through UnionSDK, and
        // returns only the user from the response data.
        return this.<UnionUser>call(a -> UnionHttpApi.signInWithVisitor(activity, a, new TypeToken<Resp<UnionUser>>() {
        })).data;
    }

    /**
     * Each call builds a new UnionPay, so gtPageStaysShut can clear currency without touching
     * other tests. skuId gem.60, amount 0.99, cpOrderId cp-1 and roleId r1 are the values the web
     * route test looks for in the address.
     */
    private static UnionPay pay() {
        UnionPay pay = new UnionPay();
        pay.setSkuId("gem.60");
        pay.setSkuDesc("60 gems");
        pay.setAmount(0.99);
        pay.setCurrency("USD");
        pay.setServerId("s1");
        pay.setServerName("Server 1");
        pay.setRoleId("r1");
        pay.setRoleName("Hero");
        pay.setCpOrderId("cp-1");
        pay.setExt("cp-1");
        return pay;
    }

    @Test
    public void googlePlayRouteRefusesBeforeSignInThenAnswersUnpaidAsDoItsPrices() throws Exception {
        // Before signIn there is no user, so purchase answers code -1 with the sign-in message.
        Answer<JsonObject> early = call(a -> UnionSDK.getInstance().purchase(activity, pay(), a));
        assertEquals(-1, early.code);
        assertEquals("Sorry, please login again", early.msg);

        signIn();
        later();
        // No Play Store under Robolectric: Google Play Billing answers that billing is unavailable.
        Answer<JsonObject> purchase = call(a -> UnionSDK.getInstance().purchase(activity, pay(), a));
        // Purchase, subscribe and the price lookup all end with the same billing code, which shows
        // each call got past the sign-in check to the billing client.
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, purchase.code);
        Answer<JsonObject> subscription = call(a -> UnionSDK.getInstance().subscribe(activity, pay(), a));
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, subscription.code);
        Answer<Map<String, UnionSku>> prices = call(a -> UnionSDK.getInstance().getProductIdDetails(activity, Collections.singletonList("gem.60"), a));
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, prices.code);
    }

    @Test
    public void aPaidPurchaseIsVerifiedAgainstItsOrderAndItsRewardReissued() throws Exception {
        UnionUser user = signIn();
        CreateOrder request = new CreateOrder();
        request.setSkuId("gem.60");
        request.setAmount("0.99");
        request.setCurrency("USD");
        request.setPayWay("GooglePlay");
        // An order is created on the server first; its id is what the simulated purchase below
        // carries as its profile id.
        String orderId = this.<OrderInfo>call(a -> UnionHttpApi.createOrder(activity, request, a, new TypeToken<Resp<OrderInfo>>() {
        })).data.orderId;

        // The test's own call stands for Google Play reporting a paid purchase.
        BillingManager billing = BillingManager.getInstance(activity.getApplication());
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // An OK result with one purchase makes BillingManager verify it with the server; the test
        // waits until the server marks that order paid.
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase(user, orderId, "token-1")));
        await(() -> UnionRoutes.order(orderId).get("paid").getAsBoolean());

        Answer<JsonObject> refused = new Answer<>();
        // From here on the dispatcher is the test's own Answer, so the next verification's result
        // is recorded in refused.
        billing.setDispatcher(refused);
        // U-none was never created as an order, and the test expects the server to answer it with
        // 1012.
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase(user, "U-none", "token-2")));
        await(() -> refused.answers > 0);
        assertEquals(1012, refused.code);

        // Reissuing takes no callback, so the test sees its effect only through the order gaining
        // a reissued mark.
        UnionSDK.getInstance().reissueRewardsSilently(activity);
        await(() -> UnionRoutes.order(orderId).has("reissued"));
    }

    /**
     * Builds the Purchase JSON the way Google Play reports it. The account id is the signed-in
     * user and the profile id is the order id, which ties the purchase to its order for the
     * verification.
     */
    private static Purchase purchase(UnionUser user, String orderId, String token) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", "GPA." + token);
        json.addProperty("packageName", "com.dravalix.xiyou");
        json.addProperty("productId", "gem.60");
        json.addProperty("purchaseState", 0);
        json.addProperty("purchaseToken", token);
        json.addProperty("obfuscatedAccountId", user.getUserId());
        json.addProperty("obfuscatedProfileId", orderId);
        return new Purchase(json.toString(), "signature");
    }

    /** The address the web dialog on screen loaded. */
    private static String loadedUrl() {
        // Returns null when no dialog has been shown or when find gives no WebView, so callers can
        // poll it with await.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog == null ? null : find(dialog.getWindow().getDecorView(), WebView.class);
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void webRoutesOpenTheirPageWithTheOrder() throws Exception {
        // With package type "1" and the config's pst psts set to "2", the test expects purchase to
        // load a page under getGtUrl().
        packageType("1");
        UnionRoutes.config().add("pst", JsonParser.parseString("{\"psts\":\"2\"}"));
        signIn();
        UnionSDK.getInstance().purchase(activity, pay(), new Answer<>());
        await(() -> loadedUrl() != null);
        String gt = loadedUrl();
        // Each value is matched with & on both sides, so an address holding a longer value such as
        // 0.990 would not pass.
        assertTrue(gt, gt.startsWith(ConfigStorage.getCfg().getGtUrl() + "?") && gt.contains("&skuId=gem.60&")
                && gt.contains("&amount=0.99&") && gt.contains("&cpOrderId=cp-1&") && gt.contains("&roleId=r1&"));

        // Switching to type "2" moves the page to getGtPyUrl(), whose query names differ: sku_id
        // and rid instead of skuId and roleId.
        packageType("2");
        later();
        UnionSDK.getInstance().purchase(activity, pay(), new Answer<>());
        await(() -> loadedUrl().startsWith(ConfigStorage.getCfg().getGtPyUrl()));
        String py = loadedUrl();
        assertTrue(py, py.contains("&sku_id=gem.60&") && py.contains("&amount=0.99") && py.contains("&rid=r1&"));
    }

    @Test
    public void gtPageStaysShutWhenTheOrderLacksAValue() throws Exception {
        packageType("1");
        UnionRoutes.config().add("pst", JsonParser.parseString("{\"psts\":\"2\"}"));
        signIn();
        UnionPay pay = pay();
        // With currency null, purchase is expected to answer -2 and open no page.
        pay.setCurrency(null);
        Answer<JsonObject> answer = call(a -> UnionSDK.getInstance().purchase(activity, pay, a));
        assertEquals(-2, answer.code);
        settle(5);
        assertNull(loadedUrl());
    }

    @Test
    public void channelScreenRouteOpensPstActivity() throws Exception {
        packageType("1");
        // With psts "3" and one result entry, purchase starts PstActivity for a result instead of
        // loading a web page.
        UnionRoutes.config().add("pst", JsonParser.parseString("{\"psts\":\"3\",\"result\":[{\"pid\":\"1\",\"pw\":\"GooglePlay\",\"cft\":1}]}"));
        signIn();
        UnionSDK.getInstance().purchase(activity, pay(), new Answer<>());
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PstActivity.class.getName(), intent.getComponent().getClassName());
        // The whole UnionPay reaches PstActivity as a Serializable extra under unionPResult; the
        // test checks it by its skuId.
        assertEquals("gem.60", ((UnionPay) intent.getSerializableExtra("unionPResult")).getSkuId());
    }

    @Test
    public void itemsBoughtOutsideTheGameAreGrantedToTheRoleThenConsumed() throws Exception {
        signIn();
        UnionRole role = new UnionRole();
        role.setRoleId("r1");
        GooglePurchase item = new GooglePurchase();
        item.skuId = "gem.60";
        item.purchaseToken = "token-3";
        // Granted by the server; consuming it needs Google Play, which is not there.
        Answer<List<GooglePurchase>> consume = call(a -> UnionSDK.getInstance().doOOAPConsume(activity, role, Collections.singletonList(item), a));
        // The grant is looked up by its purchase token, token-3, and must name role r1 from the
        // UnionRole passed in.
        assertEquals("r1", UnionRoutes.grant("token-3").getAsJsonObject("role").get("roleId").getAsString());
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, consume.code);

        // The shop list and the pre-order reward also end at Google Play Billing, so both get the
        // same unavailable code.
        Answer<List<GooglePurchase>> shop = call(a -> UnionSDK.getInstance().getOOAPShopList(activity, a));
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, shop.code);
        Answer<JsonObject> reward = call(a -> UnionSDK.getInstance().getPreOrderReward(activity, role, a));
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, reward.code);
    }

    @Test
    public void storeOpensTheMarketPageAndReviewAnswersWithoutPlayStore() throws Exception {
        // startStore with "google" opens this app's own details page in the store and answers
        // Success, even though this test never signs in.
        Answer<com.dalrevex.sdk.bean.None> market = call(a -> UnionSDK.getInstance().startStore(activity, "google", a));
        assertEquals("Success", market.msg);
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        later();
        Answer<com.dalrevex.sdk.bean.None> review = call(a -> UnionSDK.getInstance().startStore(activity, "review", a));
        // The review path answers -1, and its message must name Play Store.
        assertEquals(-1, review.code);
        assertTrue(review.msg, review.msg.contains("Play Store"));
    }
}
