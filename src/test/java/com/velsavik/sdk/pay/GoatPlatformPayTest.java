package com.velsavik.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import com.velsavik.sdk.view.RechargeView;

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

    /** The test's own Cafe Bazaar: billing supported, nothing owned, and every purchase declined by the user. */
    private static final IInAppBillingService.Stub DECLINING_BAZAAR = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            return new Bundle();
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 1);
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
                new ComponentName("com.farsitel.bazaar", store.serviceInfo.name), DECLINING_BAZAAR);
        MetaData.getInstance(app).setValue("GOAT_PLATFORM", "bazaar");
        MetaData.getInstance(app).setValue("GOAT_PAY_CHANNEL", "");
        // the game starts the SDK as its activity is created
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        activity = game.get();
        GoatPlatform.gtInit(activity);
        game.start().resume();
        idle(300);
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
}
