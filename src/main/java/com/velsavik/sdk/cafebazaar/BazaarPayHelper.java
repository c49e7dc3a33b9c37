/*
 * Runs in-app purchases through the Bazaar billing helper IabHelper and confirms each one with the
 * game server. A payment goes: bazaarPay asks the server for an order, launches the store purchase
 * with the order id as developer payload, the host feeds the activity result to handlerResult, and
 * the purchase listener saves the purchase locally, consumes it and sends it to
 * GoatPayApi.verifyPurchase. Every inventory query re-sends all locally saved purchases, which are
 * removed once the server accepts them. One shared instance holds the helper, the setup flag and
 * the params of the latest payment.
 */
package com.velsavik.sdk.cafebazaar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavik.sdk.cafebazaar.util.IabHelper;
import com.velsavik.sdk.cafebazaar.util.IabResult;
import com.velsavik.sdk.cafebazaar.util.Inventory;
import com.velsavik.sdk.cafebazaar.util.Purchase;
import com.velsavik.sdk.net.callback.ApiResponseCallback;
import com.velsavik.sdk.net.callback.BaseResponseCallback;
import com.velsavik.sdk.net.GoatPayApi;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.util.SdkLogger;
import com.velsavik.sdk.util.ToastUtils;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.internal.TrackEventManager;
import com.velsavik.sdk.view.ViewManager;

import java.util.List;

import org.json.JSONObject;

public class BazaarPayHelper {

    /**
     * Request code given to launchPurchaseFlow; handlerResult ignores any activity result carrying
     * a different code.
     */
    private static final int RC_REQUEST = 10411; //Bazaar Pay
    /**
     * Created by initBazaarPay and nulled by dispose; calls on it sit inside try blocks or null
     * checks, so a null helper becomes a logged exception or a pay error instead of a crash.
     */
    private IabHelper mHelper;
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile BazaarPayHelper instance;

    /**
     * Set only by a successful startSetup callback and never reset, not even by dispose.
     */
    private boolean iabSetupOK;

    /**
     * Only the latest bazaarPay params are kept; the purchase listener reads amount and currency
     * from here when tracking revenue.
     */
    private GoatPayEntity mGoatPayParams;


    private BazaarPayHelper() {

    }

    public static BazaarPayHelper getInstance() {
        if (instance == null) {
            synchronized (BazaarPayHelper.class) {
                if (instance == null) {
                    instance = new BazaarPayHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Must run before bazaarPay; it replaces any previous helper and starts asynchronous setup,
     * whose success callback sets iabSetupOK and immediately queries inventory so purchases left
     * from earlier sessions are handled.
     */
    public void initBazaarPay(Context context) {
        mHelper = new IabHelper(context, "");
        mHelper.enableDebugLogging(true, "Bazaar");
        SdkLogger.debug("Bazaar Pay IabHelper Starting Setup.");
        // Setup exceptions are only logged; iabSetupOK then stays false and bazaarPay restarts
        // setup on its next call.
        try {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    SdkLogger.debug("Bazaar Pay IabHelper Setup finished.");
                    if (!result.isSuccess()) {
                        SdkLogger.error("Bazaar Pay IabHelper Setup Result Fail.");
                        return;
                    }
                    if (mHelper == null) {
                        SdkLogger.error("Bazaar Pay IabHelper Setup Fail.mHelper is null.");
                        return;
                    }
                    iabSetupOK = true;
                    SdkLogger.debug("Bazaar Pay IabHelper Setup Success.");
                    queryInventory();
                }
            });

        } catch (Exception e) {
            SdkLogger.info("Bazaar" + e.getMessage(), e);
        }

    }

    private boolean isIabSetupOK() {
        return iabSetupOK;
    }

    /**
     * Handles an inventory result in two passes: first it records and consumes every purchase the
     * store still reports, then it re-sends every locally stored purchase to the server.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            SdkLogger.info("Query inventory finished.");
            if (result == null || result.isFailure()) {
                SdkLogger.error("Failed to query inventory: " + result);
                return;
            }
            List<Purchase> list = inventory.getAllPurchases();
            SdkLogger.debug(" List<Purchase>:" + list.toString() + " list:" + list.size());
            if (list != null && list.size() > 0) {
                for (Purchase purchase : list) {
                    SdkLogger.info("getOriginalJson：", purchase.getOriginalJson());
                    // Saving before consuming keeps a local copy after the consumed purchase drops
                    // out of the store inventory, so the second pass below can still verify it.
                    BazaarSP.savePurchase(GoatInternal.instance().getContext(), purchase);
                    consumePurchase(purchase);
                }
            }

            // Holds purchases saved in earlier runs as well as by the loop above; each
            // verification is asynchronous, so removals happen later and in any order.
            final List<Purchase> devloperPayloadList = BazaarSP.getAllPurchases(GoatInternal.instance().getContext());
            if (devloperPayloadList != null && devloperPayloadList.size() > 0) {
                for (final Purchase p : devloperPayloadList) {
                    SdkLogger.debug("Local Purchase OriginalJson: " + p.getOriginalJson() + "\nSignature: " + p.getSignature());
                    GoatPayApi.verifyPurchase(p.getDeveloperPayload(), p.getSignature(), p.getOriginalJson(), new ApiResponseCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {
                            int errCode = response.optInt("errCode", -1);
                            // errCode 0 and 1011 both drop the local record; any other code, a
                            // missing errCode (read as -1) or onError keeps it, so the next
                            // inventory query sends it again.
                            if (errCode == 0) {
                                BazaarSP.removePurchase(GoatInternal.instance().getContext(), p);
                            } else if (errCode == 1011) {
                                BazaarSP.removePurchase(GoatInternal.instance().getContext(), p);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                        }
                    });
                }
            }
        }
    };
    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            SdkLogger.info("Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                SdkLogger.info("Error purchasing: " + result);
                // Response 7 starts an inventory query, whose listener saves, consumes and
                // re-verifies what the store still holds; the game still gets the pay error below.
                if (result.getResponse() == 7) {
                    queryInventory();
                }
                CallbackManager.getInstance().dispatchPayError(-1, "Purchase Failure: " + result.getMessage());
                SdkLogger.error("getResponse: " + result.getResponse());
                // These branches only choose the log text; the failure was already dispatched with
                // code -1.
                if (result.getResponse() == 1
                        || result.getResponse() == -1005) {
                    SdkLogger.error("User cancelled");
                } else if (result.getResponse() == -1006
                        || result.getResponse() == -1002) {
                    SdkLogger.error("Unknown purchase response | Bad response received");
                } else {
                    SdkLogger.error("Unknown");
                }
                return;
            }
            SdkLogger.info("Purchase successful." + purchase.getDeveloperPayload());
            SdkLogger.info("getSignature: " + purchase.getSignature());
            SdkLogger.info("getOriginalJson: " + purchase.getOriginalJson());

            //save local for not finished purchase,remove this when  verifyPurchase is success;
            if (BazaarSP.savePurchase(GoatInternal.instance().getContext(), purchase)) {
                // Consumes only when the local save succeeded, so a purchase is not consumed
                // without a copy to re-verify; if saving fails it stays unconsumed in the store
                // and the next inventory query picks it up.
                consumePurchase(purchase);
            }
            // Verification runs whatever the save returned; the developer payload sent here is the
            // server orderId that bazaarPay passed to launchPurchaseFlow.
            ViewManager.showLoading();
            GoatPayApi.verifyPurchase(purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson(), new ApiResponseCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {
                    ViewManager.dismissLoading();
                    int errCode = response.optInt("errCode", -1);
                    String msg = response.optString("message", "");
                    // Success clears the local record, dispatches "success" and tracks revenue
                    // from mGoatPayParams; any other code is dispatched as an error and the record
                    // stays for the next inventory query.
                    if (errCode == 0) {
                        BazaarSP.removePurchase(GoatInternal.instance().getContext(), purchase);
                        CallbackManager.getInstance().dispatchPay("success");
                        TrackEventManager.getInstance().trackRevenueEvent(GoatInternal.instance().getContext(), Double.valueOf(mGoatPayParams.getAmount()), mGoatPayParams.getCurrency());
                    } else {
                        CallbackManager.getInstance().dispatchPayError(errCode, msg);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ViewManager.dismissLoading();
                    // A network failure is reported with code -1, and the saved purchase remains
                    // for later re-verification.
                    CallbackManager.getInstance().dispatchPayError(-1, errorMsg);
                }
            });
        }
    };

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // The consume outcome is only logged; verification and the pay callbacks never wait for
        // it.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            SdkLogger.error("Ellis", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                SdkLogger.info("Consumption successful. Provisioning.");
            } else {
                SdkLogger.info("Error while consuming: " + result);
            }
        }
    };

    /**
     * Any exception, such as another async operation in progress or a null helper, is printed and
     * dropped; no retry is scheduled here.
     */
    private void queryInventory() {
        SdkLogger.debug("Query inventory start");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            SdkLogger.debug("Error queryInventoryAsync. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    /**
     * Starts one payment; its outcome reaches the game only through CallbackManager dispatches.
     */
    public void bazaarPay(final Activity activity, final GoatPayEntity goatPayParams) {
        mGoatPayParams = goatPayParams;
        SdkLogger.debug("Ellis", "Bazaar Pay sku: " + goatPayParams.getSkuId());

        // Without completed setup the payment fails at once; setup is restarted so a later call
        // can go ahead, but this restart does not query inventory.
        if (!isIabSetupOK()) {
            try {
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        SdkLogger.info("Setup finished.");
                        if (!result.isSuccess()) {
                            SdkLogger.info("Setup fail.");
                            return;
                        }
                        if (mHelper == null) {
                            SdkLogger.info("Setup fail.");
                            return;
                        }
                        iabSetupOK = true;
                        SdkLogger.info("Setup success.");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dispatched right after startSetup is called, without waiting for its result, so even
            // a setup that succeeds fails this attempt with -1.
            CallbackManager.getInstance().dispatchPayError(-1, "Bazaar play billing gtInit fail.");
            return;
        }

        ViewManager.showLoading();
        // The server order comes first; its orderId becomes the purchase's developer payload and
        // returns to the server in verifyPurchase.
        GoatPayApi.createOrder(goatPayParams, new BaseResponseCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                super.onResponse(code, response);
                ViewManager.dismissLoading();
                int errCode = response.optInt("errCode", -1);
                String msg = response.optString("message", "");
                SdkLogger.error("payRequest code: " + errCode + " //msg: " + msg);
                JSONObject data = response.optJSONObject("data");
                // Inside this branch errCode is 0, so the orderId, skuId and null-helper errors
                // below are dispatched with code 0 plus a message.
                if (errCode == 0) {
                    if (data == null) return;
                    String orderId = data.optString("orderId", "");
                    if (TextUtils.isEmpty(orderId)) {
                        CallbackManager.getInstance().dispatchPayError(errCode, "orderId is null");
                        return;
                    }
                    try {
                        String skuId = goatPayParams.getSkuId();
                        if (TextUtils.isEmpty(skuId)) {
                            CallbackManager.getInstance().dispatchPayError(errCode, "skuId is null");
                            return;
                        }
                        if (mHelper != null) {
                            // With no activity given, the purchase launches on GoatInternal's
                            // current activity instead.
                            if (activity == null) {
                                SdkLogger.error("the activity is null, warn ...");
                                mHelper.launchPurchaseFlow(GoatInternal.instance().getActivity(), skuId, RC_REQUEST,
                                            mPurchaseFinishedListener, orderId);
                                return;
                            } else {
                                SdkLogger.error("sku" + skuId + "RC_REQUEST10411");
                                mHelper.launchPurchaseFlow(activity, skuId, RC_REQUEST,
                                        mPurchaseFinishedListener, orderId);
                            }
                        } else {
                            CallbackManager.getInstance().dispatchPayError(errCode, "Error launching purchase flow. IabHelper is null.");
                            ToastUtils.show("Error launching purchase flow. IabHelper is null.");
                        }
                    } catch (Exception e) {
                        // A launch failure also disposes the helper; iabSetupOK stays true, so
                        // later payments reach the null-helper branch until initBazaarPay runs
                        // again.
                        String s = (e.getMessage() == null) ? "" : e.getMessage();
                        CallbackManager.getInstance().dispatchPayError(errCode, s);
                        dispose();
                        SdkLogger.error("Error launching purchase flow. Another async operation in progress." + e.getMessage(), e);
                    }
                } else {
                    CallbackManager.getInstance().dispatchPayError(errCode, msg);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                SdkLogger.debug("request order error msg: " + errorMsg);
                ViewManager.dismissLoading();
                // A failed order request is reported with code -1 and the network message, and no
                // store purchase is launched.
                CallbackManager.getInstance().dispatchPayError(-1, errorMsg);
            }
        });

    }


    /**
     * Asynchronous; the result goes to mConsumeFinishedListener, and a throw, for example while
     * another operation is running, is only logged.
     */
    private void consumePurchase(Purchase purchase) {
        try {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (Exception e) {
            SdkLogger.info("Error consuming gas. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    /**
     * True only when the code is RC_REQUEST, a helper exists and the helper accepts the result,
     * which then reaches mPurchaseFinishedListener; otherwise the helper is not asked at all.
     */
    public boolean handlerResult(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_REQUEST && mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
    }


    public void onDestroy() {
        dispose();
    }

    /**
     * mHelper is nulled only when dispose does not throw, and iabSetupOK is left unchanged either
     * way.
     */
    private void dispose() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
                mHelper = null;
                SdkLogger.debug("BazaarPayHelper onDestroy mHelper dispose");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
