/*
 * Wraps the Google helper in pay.util, built with Bazaar's service action and package, and
 * forwards each call to it. Listeners get Bazaar's IabResult, Inventory and Purchase types, each
 * built from the Google helper's results on the way back. The wrapped helper keeps all connection
 * state, so the order of calls it needs holds here unchanged.
 */
package com.velsavik.sdk.cafebazaar.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

/**
 * Talks to Cafe Bazaar's in-app billing service, which answers the same calls as Google Play's:
 * the Google helper bound to Bazaar's service, with Bazaar's own result and purchase types.
 */
public class IabHelper {

    /**
     * Every call is forwarded to this helper, which holds the connection.
     */
    private final com.velsavik.sdk.pay.util.IabHelper helper;

    public IabHelper(Context ctx, String base64PublicKey) {
        helper = new com.velsavik.sdk.pay.util.IabHelper(ctx, base64PublicKey,
                "ir.cafebazaar.pardakht.InAppBillingService.BIND", "com.farsitel.bazaar");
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

    public void enableDebugLogging(boolean enable, String tag) {
        helper.enableDebugLogging(enable, tag);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The Google result is wrapped in Bazaar's IabResult before the caller's listener sees it.
        helper.startSetup(result -> listener.onIabSetupFinished(new IabResult(result)));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws com.velsavik.sdk.pay.util.IabHelper.IabAsyncInProgressException {
        helper.queryInventoryAsync((result, inv) -> {
            try {
                // A null inventory stays null. A JSON error while converting it is reported as
                // IABHELPER_BAD_RESPONSE with a null inventory, so the listener is still called.
                listener.onQueryInventoryFinished(new IabResult(result), inv == null ? null : new Inventory(inv));
            } catch (JSONException e) {
                listener.onQueryInventoryFinished(new IabResult(new com.velsavik.sdk.pay.util.IabResult(
                        com.velsavik.sdk.pay.util.IabHelper.IABHELPER_BAD_RESPONSE, e.getMessage())), null);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener,
                                   String extraData) throws com.velsavik.sdk.pay.util.IabHelper.IabAsyncInProgressException {
        helper.launchPurchaseFlow(act, sku, requestCode, (result, info) -> {
            Purchase purchase = null;
            try {
                // If conversion fails, the listener still runs with a null purchase and the
                // original result.
                purchase = info == null ? null : new Purchase(info);
            } catch (JSONException ignored) {
                // info was parsed from the same JSON before
            }
            listener.onIabPurchaseFinished(new IabResult(result), purchase);
        }, extraData);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws com.velsavik.sdk.pay.util.IabHelper.IabAsyncInProgressException {
        // The listener gets back the Bazaar Purchase passed in, not the object the Google helper
        // reports.
        helper.consumeAsync(purchase, (p, result) -> listener.onConsumeFinished(purchase, new IabResult(result)));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    public void dispose() throws com.velsavik.sdk.pay.util.IabHelper.IabAsyncInProgressException {
        helper.dispose();
    }
}
