/*
 * A caller builds the helper, calls startSetup and waits for its listener before anything else,
 * since each operation first checks that setup succeeded and throws IllegalStateException
 * otherwise. Setup binds the store's service and keeps its binder in a field shared by all later
 * calls. The purchase flow, the inventory refresh and consumption each take one string flag, so
 * only one runs at a time. Each releases the flag when done, either in its worker thread or in
 * handleActivityResult. Worker threads report through a handler on the main looper, and a result
 * that finishes after dispose is dropped.
 */
package com.velsavik.sdk.pay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3 of its binder interface): binds it, asks
 * for the purchases the user owns and the products' details, opens the store's purchase screen and
 * reads its result, and consumes purchases. Google Play by default; Cafe Bazaar's helper binds its
 * own service through the longer constructor. Without the store on the device the setup reports
 * billing unavailable. A purchase's signature is checked only when a public key is given.
 */
public class IabHelper {
    /**
     * Response codes of the store's billing service. Codes 0 to 8 have texts in RESPONSE_DESC, and
     * only these four have names here.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Helper codes, negative so they cannot clash with the service's. They run down from -1001 in
     * the order of HELPER_DESC, which getResponseDesc depends on.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Item type strings passed to the service. Purchases here always use inapp, while subs is only
     * queried by queryInventory.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Indexed directly by service code, so RESPONSE_DESC[7] describes code 7.
     */
    private static final String[] RESPONSE_DESC = {"OK", "User Canceled", "Service Unavailable", "Billing Unavailable",
            "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};
    /**
     * HELPER_DESC[i] describes code -1001 minus i; for example, -1003 maps to index 2, the
     * signature failure text.
     */
    private static final String[] HELPER_DESC = {"Remote exception during initialization", "Bad response received",
            "Purchase signature verification failed", "Send intent failed", "User cancelled",
            "Unknown purchase response", "Missing token"};

    /**
     * The application context, so the helper keeps no activity alive. The service is bound and
     * unbound on it.
     */
    private final Context context;
    private final String signatureBase64;
    private final String serviceAction;
    private final String servicePackage;
    /**
     * Used to post the worker threads' listener calls to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean debugLog = false;
    private String debugTag = "IabHelper";
    private boolean setupDone = false;
    private boolean disposed = false;
    /**
     * Name of the running asynchronous operation, or null when none. It is read and written only
     * under the helper's lock.
     */
    private String asyncOperation = null;

    /**
     * The bound billing service. It is null until setup connects and is cleared on disconnect and
     * on dispose.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConn;

    /**
     * State of the one pending purchase, set just before the purchase screen opens and read by
     * handleActivityResult. That method clears the listener, so a repeated result is ignored.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        this(ctx, base64PublicKey, "com.android.vending.billing.InAppBillingService.BIND", "com.android.vending");
    }

    /**
     * The bind action and package name of the store to use, for a store other than the default.
     */
    public IabHelper(Context ctx, String base64PublicKey, String serviceAction, String servicePackage) {
        this.context = ctx.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
        this.serviceAction = serviceAction;
        this.servicePackage = servicePackage;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * Another asynchronous call is still running; the helper runs one at a time.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Only a successful setup sets setupDone, so after a failure the caller may call
        // startSetup again, which makes a new connection.
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        Intent serviceIntent = new Intent(serviceAction).setPackage(servicePackage);
        // When no service answers the intent, the store is missing. The listener hears billing
        // unavailable at once, on the calling thread, and nothing is bound.
        if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, so its listener is never
                // told.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // Asks whether version 3 supports in-app items for this package. Any code
                    // other than OK ends setup with that code and leaves setupDone false.
                    int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        finishSetup(listener, new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    setupDone = true;
                    finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (Exception e) {
                    // Any exception during the check, a RemoteException or otherwise, becomes the
                    // helper's remote exception code.
                    finishSetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                service = null;
            }
        };
        // If binding fails outright, the connection is dropped so that dispose will not try to
        // unbind it.
        if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            serviceConn = null;
            finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * The listener runs on whichever thread gets here: the caller's for the early failures, the
     * main thread for connection callbacks.
     */
    private void finishSetup(OnIabSetupFinishedListener listener, IabResult result) {
        logDebug("Setup finished: " + result);
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    public void dispose() throws IabAsyncInProgressException {
        synchronized (this) {
            // Dispose is refused while an operation holds the async flag, so the caller must let
            // it finish first.
            if (asyncOperation != null) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation (" + asyncOperation + ") is in progress.");
            }
        }
        // setupDone is cleared first, so any later call fails its setup check.
        setupDone = false;
        if (serviceConn != null) {
            context.unbindService(serviceConn);
        }
        // disposed is never reset. It stops a late connection and the worker threads' callbacks.
        disposed = true;
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Opens the store's purchase screen for an in-app product; the outcome comes back through
     * handleActivityResult with the same request code. extraData is kept as the purchase's
     * developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // Setup is checked before the flag is taken. The flag is released on every failure path in
        // this method, and otherwise only by handleActivityResult.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            // Requests a buy intent that carries extraData. A bundle with no RESPONSE_CODE counts
            // as OK in getResponseCode.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Saved before the screen opens so that handleActivityResult can match the request
            // code and reach the listener.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingItemType = ITEM_TYPE_INAPP;
            // If the activity never forwards its result to handleActivityResult, the flag stays
            // taken and every later asynchronous call is refused.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // A null service, or an intent that cannot be sent, lands here. The flag is released
            // and the listener hears send intent failed on this thread.
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e), null);
        }
    }

    /**
     * Reads the purchase screen's result; false when the request code is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no pending purchase, leaves the flag and the listener
        // untouched so the caller can handle the result elsewhere.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared and the flag released before reporting, so each purchase result
        // is delivered at most once.
        purchaseListener = null;
        flagEndAsync();
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A RESPONSE_CODE missing from the extras reads as OK.
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Only an OK activity result together with an OK service code yields a purchase. The other
        // branches below report the service's code or an unknown response.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            try {
                // The purchase is parsed before the signature check. A parse failure reports bad
                // response with no purchase, while a failed check still hands the parsed purchase
                // to the listener.
                Purchase purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
                if (!verifyPurchase(purchaseData, dataSignature)) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                    return true;
                }
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // The screen returned OK but the service did not. The listener gets the service's
            // code, for example 7, "Item Already Owned".
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else {
            // Any other activity result, neither OK nor canceled, is reported as unknown.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Asks the store, on the calling thread, for the purchases the user owns and, when
     * querySkuDetails is set, the details of those products and of the extra ones named.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        // Makes binder calls that block the calling thread. It takes no async flag, so it does not
        // wait for or block other operations.
        checkSetupDone("queryInventory");
        Inventory inv = new Inventory();
        try {
            queryPurchases(inv, ITEM_TYPE_INAPP);
            if (querySkuDetails) {
                querySkuDetails(ITEM_TYPE_INAPP, inv, moreItemSkus);
            }
            // Subscriptions are queried only when moreSubsSkus is not null. An empty list still
            // fetches owned subscriptions and, if asked, their details.
            if (moreSubsSkus != null) {
                queryPurchases(inv, ITEM_TYPE_SUBS);
                if (querySkuDetails) {
                    querySkuDetails(ITEM_TYPE_SUBS, inv, moreSubsSkus);
                }
            }
        } catch (IabException e) {
            // IabExceptions keep their own code. Any other exception becomes a remote exception
            // that wraps it as the cause.
            throw e;
        } catch (Exception e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Error while refreshing inventory.", e);
        }
        return inv;
    }

    /**
     * The owned purchases, asked on a worker thread; the listener hears on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The worker asks for no details and no subscriptions, so the inventory delivered holds
        // only owned in-app purchases.
        new Thread(() -> {
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inv = null;
            try {
                inv = queryInventory(false, null, null);
            } catch (IabException e) {
                // On failure the inventory stays null and the result carries the exception's code.
                result = e.getResult();
            }
            // The flag is released before the callback is posted, so the listener can start the
            // next operation.
            flagEndAsync();
            final IabResult finalResult = result;
            final Inventory finalInv = inv;
            // After dispose the result is dropped without telling the listener.
            if (!disposed && listener != null) {
                handler.post(() -> listener.onQueryInventoryFinished(finalResult, finalInv));
            }
        }).start();
    }

    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        // Wraps the purchase in a one-item list, then hands the single listener the first entry of
        // each result list.
        consumeAsync(Collections.singletonList(purchase), (purchases, results) -> listener.onConsumeFinished(purchases.get(0), results.get(0)));
    }

    /**
     * Consumes the purchases one by one on a worker thread; the listener hears each result on the
     * main thread.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(() -> {
            final List<IabResult> results = new ArrayList<>();
            // A failure on one purchase is recorded and the loop continues, so results line up by
            // index with purchases.
            for (Purchase purchase : purchases) {
                try {
                    consume(purchase);
                    results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } catch (IabException e) {
                    results.add(e.getResult());
                }
            }
            flagEndAsync();
            if (!disposed && listener != null) {
                handler.post(() -> listener.onConsumeMultiFinished(purchases, results));
            }
        }).start();
    }

    private void consume(Purchase purchase) throws IabException {
        // A purchase without a token is refused before any service call.
        if (TextUtils.isEmpty(purchase.getToken())) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            // Any code other than OK from the service becomes an IabException carrying that code.
            int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (IabException e) {
            throw e;
        } catch (Exception e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
        }
    }

    private void queryPurchases(Inventory inv, String itemType) throws Exception {
        String continueToken = null;
        // Pages through owned items. Each call returns one page and a continuation token, and the
        // loop stops when the token is null or empty.
        do {
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (dataList == null || signatureList == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                // Data and signatures are paired by index. A purchase that fails verification is
                // left out of the inventory and only logged when debug logging is on.
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    Purchase purchase = new Purchase(itemType, dataList.get(i), signatureList.get(i));
                    inv.purchaseMap.put(purchase.getSku(), purchase);
                } else {
                    logDebug("Purchase signature verification FAILED: " + dataList.get(i));
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
    }

    private void querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) throws Exception {
        // Starts from the SKUs Inventory reports for this type, then adds each extra SKU not
        // already listed, so no SKU is asked for twice.
        ArrayList<String> skuList = new ArrayList<>(inv.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // The service answers at most 20 products a call.
        for (int start = 0; start < skuList.size(); start += 20) {
            Bundle query = new Bundle();
            // Asks in batches of 20, so 45 SKUs are sent as 0–19, 20–39 and 40–44. The sublist is
            // copied because the bundle takes an ArrayList.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skuList.subList(start, Math.min(start + 20, skuList.size()))));
            Bundle details = service.getSkuDetails(3, context.getPackageName(), itemType, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying prices of items).");
            }
            ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
            // A missing details list is treated as no products, not as an error.
            if (detailsList != null) {
                for (String json : detailsList) {
                    SkuDetails skuDetails = new SkuDetails(json);
                    inv.skuMap.put(skuDetails.getSku(), skuDetails);
                }
            }
        }
    }

    /**
     * True when no public key is given (the server verifies the receipt), else when the store's
     * signature of the purchase data checks against the key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signatureBase64)) {
            return true;
        }
        try {
            // The key is the Base64 X.509 form of an RSA public key. The signature is SHA1withRSA
            // over the purchase data's bytes in the platform's default charset.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, such as a malformed key or signature, counts as not verified and is
            // logged even when debug logging is off.
            Log.e(debugTag, "Signature verification failed: " + e);
            return false;
        }
    }

    private int getResponseCode(Bundle b) {
        // A missing bundle or code counts as OK, and a number is used as is. A value of any other
        // type yields the bad response code.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    public static String getResponseDesc(int code) {
        // Service codes 0 to 8 index RESPONSE_DESC, so 3 gives "3:Billing Unavailable". Helper
        // codes -1001 to -1007 index HELPER_DESC at -1001 minus the code, so -1005 gives
        // "-1005:User cancelled".
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return code + ":" + RESPONSE_DESC[code];
        } else if (code <= IABHELPER_REMOTE_EXCEPTION && code > IABHELPER_REMOTE_EXCEPTION - HELPER_DESC.length) {
            return code + ":" + HELPER_DESC[IABHELPER_REMOTE_EXCEPTION - code];
        }
        return code + ":Unknown";
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized so two threads cannot both take the flag. A second operation throws at once
     * instead of waiting.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(debugTag, msg);
        }
    }
}
