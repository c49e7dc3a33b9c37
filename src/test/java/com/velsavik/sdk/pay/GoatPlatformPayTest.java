package com.velsavik.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.GoatServerTest;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.view.RechargeView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * GoatPlatform.gtPay's routes: Google Play's in-app billing, Cafe Bazaar's, and the web recharge page.
 * The old API initialises once a process, and a Bazaar game is Bazaar from its first init, so this class
 * runs in a sandbox of its own (its own instrumented-packages setting).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velsavik.sdk.cafebazaar")
public class GoatPlatformPayTest extends GoatServerTest {
    private static final String BAZAAR_BIND = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
    private Activity activity;

    /** The developer payload (the server's order id) of the purchase the SDK last asked Bazaar for. */
    private static String payload;

    /**
     * The test's own Cafe Bazaar: billing supported, nothing owned; the user declines gem.100, and any other
     * product opens Bazaar's purchase screen (whose answer the test gives).
     */
    private static final IInAppBillingService.Stub BAZAAR = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            return new Bundle();
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            GoatPlatformPayTest.payload = payload;
            answer.putInt("RESPONSE_CODE", sku.equals("gem.100") ? 1 : 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle answer = new Bundle();
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return answer;
        }

        public int consumePurchase(int apiVersion, String packageName, String token) {
            return 0;
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(BAZAAR_BIND).setPackage("com.farsitel.bazaar");
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.farsitel.bazaar";
        store.serviceInfo.name = "com.farsitel.bazaar.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, store);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.farsitel.bazaar", store.serviceInfo.name), BAZAAR);
        MetaData.getInstance(app).setValue("GOAT_PLATFORM", "bazaar");
        MetaData.getInstance(app).setValue("GOAT_PAY_CHANNEL", "");
        // the game starts the SDK as its activity is created
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        activity = game.get();
        GoatPlatform.gtInit(activity);
        game.start().resume();
        idle(300);
        GoatDataHelper.instance().removeToken(); // no old-API session from an earlier test
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static GoatPayEntity entity(String skuId) {
        GoatPayEntity entity = new GoatPayEntity();
        entity.setSkuId(skuId);
        entity.setSkuDesc("100 gems");
        entity.setAmount(0.99);
        entity.setCurrency("USD");
        entity.setServerId("1");
        entity.setRoleId("r1");
        return entity;
    }

    private OldAnswer pay(GoatPayEntity entity) throws Exception {
        OldAnswer paid = new OldAnswer();
        GoatPlatform.gtPay(activity, entity, paid);
        return paid.await();
    }

    /**
     * Cafe Bazaar: an order before sign-in and one without a product are refused by the server; an
     * order the store's purchase screen declines answers unpaid. Google Play (no Play services on the
     * device): unavailable. The web channel: the pay page opens.
     */
    @Test
    public void payRoutesAnswerUnpaid() throws Exception {
        assertEquals(1003, (int) pay(entity("gem.100")).code);

        OldAnswer login = new OldAnswer();
        GoatPlatform.gtVisitorLogin(login);
        login.await();
        assertEquals(null, login.code);

        assertEquals(1006, (int) pay(entity("")).code);
        OldAnswer declined = pay(entity("gem.100"));
        assertEquals(-1, (int) declined.code);
        assertTrue(declined.message.startsWith("Purchase Failure"));

        MetaData.getInstance(activity).setValue("GOAT_PLATFORM", "google");
        OldAnswer google = pay(entity("gem.100"));
        assertEquals(-1, (int) google.code);
        assertTrue(google.message.contains("unavailable"));

        MetaData.getInstance(activity).setValue("GOAT_PAY_CHANNEL", "VelsaVik");
        GoatPlatform.gtPay(activity, entity("gem.100"), new OldAnswer());
        idle(200);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1044, page.requestCode);
        assertEquals(RechargeView.class.getName(), page.intent.getComponent().getClassName());
        assertTrue(page.intent.getStringExtra("RechargeView.puf").contains("100"));
    }

    /** gtPay for gem.500; Bazaar's purchase screen answers with a signed receipt of a product for an order. */
    private OldAnswer buy(String productId, String orderId) throws Exception {
        OldAnswer paid = new OldAnswer();
        payload = null;
        GoatPlatform.gtPay(activity, entity("gem.500"), paid);
        waitFor(() -> payload != null);
        JSONObject receipt = new JSONObject().put("productId", productId).put("purchaseToken", "t" + payload)
                .put("developerPayload", orderId == null ? payload : orderId);
        GoatPlatform.onActivityResult(10411, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", receipt.toString()).putExtra("INAPP_DATA_SIGNATURE", "signed"));
        return paid.await();
    }

    /** A Bazaar receipt for another product does not pay the order; the order's own pays it, once. */
    @Test
    public void receiptPaysOnlyItsProductsOrderOnce() throws Exception {
        OldAnswer login = new OldAnswer();
        GoatPlatform.gtVisitorLogin(login);
        login.await();
        assertEquals(Integer.valueOf(1008), buy("gem.100", null).code);
        assertEquals("success", buy("gem.500", null).message);
        String paidOrder = payload;
        assertEquals(Integer.valueOf(1011), buy("gem.500", paidOrder).code);
    }
}
