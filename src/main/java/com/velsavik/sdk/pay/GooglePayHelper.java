/*
 * Runs Google Play in-app purchases through IabHelper as a process-wide singleton. initGooglePay
 * creates the helper and starts setup; on success it queries owned items, saves each one locally
 * and consumes it. googlePay first requests an order id from the server and then launches the
 * purchase flow with that id. The purchase listener saves and consumes the result, records
 * first-pay tracking and asks the server to verify it, deleting the local copy only after
 * verification succeeds. verifyLocalPurchase and preRegVerifyPurchase resend server checks for
 * purchases kept in GooglePaySP, and handlerResult must receive the activity result for a purchase
 * flow to finish.
 */
package com.velsavik.sdk.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.OrderCallback;
import com.velsavik.sdk.http.callback.VerifyCallback;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.internal.TrackEventManager;
import com.velsavik.sdk.pay.util.IabHelper;
import com.velsavik.sdk.pay.util.IabResult;
import com.velsavik.sdk.pay.util.Inventory;
import com.velsavik.sdk.pay.util.Purchase;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ToastUtils;
import com.velsavik.sdk.view.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GooglePayHelper {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile GooglePayHelper instance;
    /**
     * Created by initGooglePay and cleared by dispose. googlePay calls startSetup on it without a
     * null check, so initGooglePay must run first.
     */
    private IabHelper mHelper;
    /**
     * Parameters of the latest googlePay call. The purchase listener reads amount and currency
     * from here, so a new googlePay call made before a purchase finishes replaces them.
     */
    private GoatPayEntity mGoatPayParams;
    /**
     * Set only from a setup callback, and never reset. googlePay refuses to start a purchase until
     * it is true.
     */
    private boolean iabSetupOK = false;

    private GooglePayHelper() {
    }

    /**
     * Checks twice, so the lock is only taken while the instance is still null.
     */
    public static GooglePayHelper getInstance() {
        if (instance == null) {
            synchronized (GooglePayHelper.class) {
                if (instance == null) {
                    instance = new GooglePayHelper();
                }
            }
        }
        return instance;
    }

    public void initGooglePay(Context context) {
        String base64EncodedPublicKey = "";
        mHelper = new IabHelper(context, base64EncodedPublicKey);


        if (VelsaVikConfig.getInstance().isDebug()) {
            mHelper.enableDebugLogging(true, "VelsaVik");
        } else {
            mHelper.enableDebugLogging(false, "MarlowIabHelper");
        }
        LogUtils.i("Google Pay IabHelper Starting Setup.");
        try {
            // Setup completes asynchronously. Only a successful result with the helper still
            // present marks setup done and triggers the inventory query.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    LogUtils.i("Google Pay IabHelper Setup finished.");
                    if (!result.isSuccess()) {
                        LogUtils.e("Google Pay IabHelper Setup Fail.");
                        return;
                    }
                    // mHelper may have been cleared by dispose while setup was still pending.
                    if (mHelper == null) {
                        LogUtils.e("Google Pay IabHelper Setup Fail.");
                        return;
                    }
                    iabSetupOK = true;
                    LogUtils.i("Marlow", "Google Pay IabHelper Setup Success.");
                    queryInventory();
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    private boolean isIabSetupOK() {
        return iabSetupOK;
    }

    private void queryInventory() {
        LogUtils.i("Query inventory start");
        try {
            // Any exception, such as one for another helper operation already running, is logged
            // and the query is skipped without a retry.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            LogUtils.i("Error queryInventoryAsync. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    /**
     * 获处内购订单成功的结果
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogUtils.d("Query inventory finished.");
            // A failed or missing result returns before the inventory is read.
            if (result == null || result.isFailure()) {
                LogUtils.e("Failed to query inventory: " + result);
                return;
            }
            // 获取已购内容信息

            List<Purchase> list = inventory.getAllPurchases();
            LogUtils.i(" List<Purchase>:" + list.toString() + " list:" + list.size());
            // Each owned purchase is saved locally before being consumed, so a record survives for
            // later server verification.
            if (list.size() > 0) {
                for (Purchase p : list) {
                    LogUtils.i("getOriginalJson：", p.getOriginalJson());
                    Context context = GoatInternal.instance().getContext();
                    GooglePaySP.savePurchase(context, p);
                    //consume任何信息
                    consumePurchase(p);
                }

            }
        }
    };


    /**
     * Receives the outcome of launchPurchaseFlow once handlerResult forwards the activity result.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            LogUtils.d("Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                LogUtils.d("Error purchasing: " + result);
                // For response 7 it re-queries owned items and schedules verifyLocalPurchase, then
                // still reports a pay error like every other failure.
                if (result.getResponse() == 7) {
                    queryInventory();
                    verifyLocalPurchase();
                }
                LogUtils.e("getResponse: " + result.getResponse());
                // Codes 1 and -1005 are logged as cancellation, and -1006 and -1002 as bad
                // responses. Every branch then ends in the same dispatchPayError(-1, ...).
                if (result.getResponse() == 1 || result.getResponse() == -1005) {
                    LogUtils.e("User cancelled");
                } else if (result.getResponse() == -1006 || result.getResponse() == -1002) {
                    LogUtils.e("Unknown purchase response | Bad response received");
                } else {
                    LogUtils.e("Unknown");
                }
                CallbackManager.getInstance().dispatchPayError(-1, "Purchase Failure: " + result.getMessage());
            } else {
                LogUtils.d("Purchase successful." + purchase.getDeveloperPayload());
                LogUtils.d("getSignature: " + purchase.getSignature());
                LogUtils.d("getOriginalJson: " + purchase.getOriginalJson());
                final Context context = GoatInternal.instance().getContext();

                //保存支付订单信息，埋点使用，
                GooglePaySP.savePayEntity(context, purchase, mGoatPayParams);

                //本地先保存支付信息，然后consumePurchase，验证请求成功后删除本地支付的信息
                if (GooglePaySP.savePurchase(context, purchase)) {
                    // Consume starts only when the local save reported success, so an unsaved
                    // purchase is left unconsumed.
                    consumePurchase(purchase);
                }

                // The first-revenue event fires only while hasFirstPay is false. setFirstPay then
                // runs on every successful purchase, so later purchases skip the event.
                if (!GoatDataHelper.instance().hasFirstPay()) {
                    GoatAdjustHelper.instance().adjustFirstRevenueTracking(context, mGoatPayParams.getAmount(), mGoatPayParams.getCurrency());
                }
                GoatDataHelper.instance().setFirstPay();

                ViewManager.showLoading();
                // Verification sends the purchase's developer payload, signature and original
                // JSON. The loading view stays up until either callback runs.
                HttpManager.verifyOrder(purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson(), new VerifyCallback() {
                    @Override
                    public void onResponse(int cmd, JSONObject response) {
                        ViewManager.dismissLoading();
                        // A missing errCode defaults to -1, so a malformed response is reported as
                        // an error and the local purchase is kept.
                        int code = response.optInt("errCode", -1);
                        String msg = response.optString("message", "");
                        if (code == 0) {
                            GooglePaySP.removePurchase(context, purchase);

                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                int sandbox    = data.optInt("sandbox", -1);
                                // Revenue is tracked only when sandbox is not 1, and a missing
                                // flag reads -1 and is tracked. Example: sandbox=1 skips tracking
                                // and also leaves the saved pay entity in place.
                                if (sandbox != 1) {
                                    TrackEventManager.getInstance().trackRevenueEventWithLog(context,
                                            GooglePaySP.getPayEntityAmount(context, purchase),
                                            GooglePaySP.getPayEntityCurrency(context, purchase),
                                            purchase);
                                    GooglePaySP.removePayEntity(context, purchase);
                                }
                            }
                            // Success is dispatched whenever errCode is 0, even when the data
                            // object is absent.
                            CallbackManager.getInstance().dispatchPay("success");
                        } else {
                            CallbackManager.getInstance().dispatchPayError(code, msg);
                        }
                    }

                    @Override
                    public void onError(int cmd, String msg) {
                        // On a transport error the local purchase is kept, so verifyLocalPurchase
                        // can resend it later.
                        ViewManager.dismissLoading();
                        CallbackManager.getInstance().dispatchPayError(-1, msg);
                    }
                });
            }
        }
    };


    /**
     * Starts an asynchronous consume. If another operation is in progress, the consume is skipped
     * and the item stays owned until a later queryInventory consumes it.
     */
    private void consumePurchase(Purchase purchase) {

        try {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogUtils.d("Error consuming gas. Another async operation in progress.");
            e.printStackTrace();
        }
    }


    /**
     * Only logs the outcome. Local records are removed by server verification, not by consumption.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtils.d("Marlow", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                LogUtils.d("Consumption successful. Provisioning.");
            } else {
                LogUtils.d("Error while consuming: " + result);
            }
        }
    };

    /**
     * Sends each locally saved purchase that has no developer payload to the pre-registration
     * endpoint. Each such purchase makes its own request and callback, and each purchase with a
     * payload dispatches a not-found error, so one call can produce several callbacks. Codes 0 and
     * 1011 both delete the local record, but only 0 counts as success.
     */
    public void preRegVerifyPurchase(final Activity activity, GoatPayEntity data) {
        // A null activity returns without dispatching any callback.
        if (activity == null) {
            LogUtils.e("preRegVerifyPurchase is failure.the activity is null.");
            return;
        }
        List<Purchase> listLocal = GooglePaySP.getAllPurchases(activity);
        if (listLocal != null) {
            LogUtils.i(" List<Purchase>:" + listLocal.toString() + " preReg listLocal:" + listLocal.size());
        }
        if (listLocal != null && listLocal.size() > 0) {
            for (final Purchase p : listLocal) {
                LogUtils.i("Local OriginalJson: " + p.getOriginalJson() + "\nSignature: " + p.getSignature());
                // 没有开发者负载的订单才发送预注册请求
                if (TextUtils.isEmpty(p.getDeveloperPayload())) {
                    HttpManager.preVerify(p.getSignature(), p.getOriginalJson(), data, new VerifyCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject response) {
                            int code = response.optInt("errCode", -1);
                            String msg = response.optString("message", "");
                            // 成功后一定要清除本地数据
                            if (code == 1011) {
                                GooglePaySP.removePurchase(activity, p);
                            }
                            if (code == 0) {
                                GooglePaySP.removePurchase(activity, p);
                                CallbackManager.getInstance().dispatchPay("Google pre-registered rewards successfully");
                            } else {
                                // Errors here use the three-argument dispatch with 2 as the first
                                // value, unlike the two-argument errors from googlePay.
                                CallbackManager.getInstance().dispatchPayError(2, code, msg);
                            }
                        }

                        @Override
                        public void onError(int cmd, String msg) {
                            CallbackManager.getInstance().dispatchPayError(2, -1, msg);
                        }
                    });
                } else {
                    // Purchases with a developer payload are skipped and left stored, and each one
                    // still dispatches this error.
                    CallbackManager.getInstance().dispatchPayError(2, -2, "No google pre-registration rewards found");
                }
            }
        } else {
            // Also reached when nothing is stored at all.
            CallbackManager.getInstance().dispatchPayError(2, -2, "No google pre-registration rewards found");
        }
    }

    /**
     * 支付接口
     */
    public void googlePay(final Activity activity, final GoatPayEntity goatPayParams) {
        // Keeps these parameters for the purchase listener, which reads them after the flow
        // returns.
        mGoatPayParams = goatPayParams;
        LogUtils.e("Marlow", "googlePay sku: " + goatPayParams.getSkuId());
        // If setup has not succeeded, setup is restarted in the background and this call fails at
        // once. The caller must call googlePay again after setup finishes. Example: a call made
        // right after initGooglePay, before its setup callback runs, lands here.
        if (!isIabSetupOK()) {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    LogUtils.d("Setup finished.");
                    if (!result.isSuccess()) {
                        LogUtils.d("Setup fail.");
                        return;
                    }
                    if (mHelper == null) {
                        LogUtils.d("Setup fail.");
                        return;
                    }
                    iabSetupOK = true;
                    LogUtils.d("Setup success.");
                }
            });
            CallbackManager.getInstance().dispatchPayError(-1, "google play billing gtInit fail.");
            return;
        }
        if (VelsaVikConfig.getInstance().isDebug()) {
            ToastUtils.toast("Currently for test environments.");
        }
        ViewManager.showLoading();
        // The server order is created first. The Play purchase flow starts only if the server
        // returns errCode 0 with a non-empty orderId.
        HttpManager.order(goatPayParams, new OrderCallback() {
            @Override
            public void onResponse(int cmd, org.json.JSONObject response) {
                super.onResponse(cmd, response);
                ViewManager.dismissLoading();
                int code = response.optInt("errCode", -1);
                String msg = response.optString("message", "");

                LogUtils.e("payRequest code: " + code + " //msg: " + msg);
                JSONObject data = response.optJSONObject("data");
                if (code == 0) {
                    if (data != null) {
                        String orderId = data.optString("orderId", "");
                        if (!TextUtils.isEmpty(orderId)) {
                            try {
                                String sku = goatPayParams.getSkuId();
                                if (TextUtils.isEmpty(sku)) {
                                    CallbackManager.getInstance().dispatchPayError(code, "skuId is null");
                                } else {
                                    if (mHelper != null) {
                                        // The open-revenue event is tracked before the flow
                                        // launches, whether or not the purchase later completes.
                                        TrackEventManager.getInstance().trackOpenRevenueEvent(activity, "" + goatPayParams.getAmount(), goatPayParams.getCurrency());
                                        // Falls back to the activity held by GoatInternal when
                                        // none was passed.
                                        if (activity == null) {
                                            LogUtils.e("the activity is null, warn ...");
                                            mHelper.launchPurchaseFlow(GoatInternal.instance().getActivity(), sku, RC_REQUEST,
                                                    mPurchaseFinishedListener, orderId);
                                        } else {
                                            mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST,
                                                    mPurchaseFinishedListener, orderId);
                                        }


                                    } else {
                                        // The helper was cleared by dispose, for example after an
                                        // earlier launch failure. The purchase is reported as
                                        // failed and initGooglePay rebuilds the helper for a later
                                        // attempt.
                                        CallbackManager.getInstance().dispatchPayError(code, "Error launching purchase flow. IabHelper is null.");
                                        ToastUtils.toast("Error launching purchase flow. IabHelper is null.");
                                        initGooglePay(activity);
                                    }
                                }
                            } catch (Exception e) {
                                // A null exception message is reported as an empty string.
                                String s = e.getMessage() == null ? "" : e.getMessage();
                                CallbackManager.getInstance().dispatchPayError(code, s);
                                // A launch failure disposes the helper and clears mHelper. Because
                                // iabSetupOK stays true, the next googlePay reaches the rebuild
                                // branch above.
                                dispose();
                                LogUtils.w("Error launching purchase flow. Another async operation in progress." + e.getMessage(), e);
                            }
                        } else {
                            CallbackManager.getInstance().dispatchPayError(code, "orderId is null");
                        }
                    }
                } else {
                    CallbackManager.getInstance().dispatchPayError(code, msg);
                }
            }

            @Override
            public void onError(int cmd, String msg) {
                super.onError(cmd, msg);
                LogUtils.i("request order error msg: " + msg);
                ViewManager.dismissLoading();
                CallbackManager.getInstance().dispatchPayError(-1, msg);
            }
        });
    }

    /**
     * Request code that ties the purchase flow to handlerResult.
     */
    private static final int RC_REQUEST = 10001;

    /**
     * Returns true only when the result belongs to the purchase flow and the helper handled it.
     * The host activity should forward its activity results here.
     */
    public boolean handlerResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_REQUEST && mHelper != null) {
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }


    /**
     * Builds purchases from a billing intent's extras. Paired data and signature lists are read up
     * to the shorter list's length, skipping entries whose Purchase constructor throws. Without
     * both lists it tries a single data and signature pair. Example: three data entries and two
     * signatures yield at most two purchases.
     */
    private static List<Purchase> extractPurchases(Bundle extras) {
        if (null == extras) {
            LogUtils.i("extractPurchases is null");
            return null;
        }
        List<String> purchaseDataList = extras.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> dataSignatureList = extras.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        List<Purchase> resultList = new ArrayList<Purchase>();
        // Try to find purchase data lists
        if ((purchaseDataList != null) && (dataSignatureList != null)) {
            for (int i = 0; i < purchaseDataList.size() && i < dataSignatureList.size(); i++) {
                Purchase tmpPurchase;
                tmpPurchase = null;
                try {
                    tmpPurchase = new Purchase("inapp", purchaseDataList.get(i), dataSignatureList.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != tmpPurchase) {
                    resultList.add(tmpPurchase);
                }
            }
        } else {
            LogUtils.i("Couldn't find purchase lists, trying to find single data.");
            String tmpPurchaseData = extras.getString("INAPP_PURCHASE_DATA");
            String tmpDataSignature = extras.getString("INAPP_DATA_SIGNATURE");
            Purchase tmpPurchase = null;
            try {
                tmpPurchase = new Purchase("inapp", tmpPurchaseData, tmpDataSignature);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The single-pair path returns null on failure, while the list path returns a possibly
            // empty list.
            if (tmpPurchase == null) {
                LogUtils.i("Couldn't find single purchase data as well.");
                return null;
            } else {
                resultList.add(tmpPurchase);
            }
        }
        return resultList;
    }

    /**
     * Releases the billing helper. After this, handlerResult returns false until initGooglePay
     * runs again.
     */
    public void onDestroy() {
        dispose();
    }

    private void dispose() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
                // mHelper is cleared only when the helper's dispose did not throw.
                mHelper = null;
                LogUtils.i("GooglePayHelper onDestroy mHelper dispose");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a 2000 ms delay, resends every locally saved purchase that has a developer payload to
     * server verification. errCode 0 removes the local record and, unless sandbox is 1, tracks
     * revenue and drops the saved pay entity. Code 1011 removes both records without tracking, and
     * any other code or a transport error keeps them for a later retry.
     */
    public void verifyLocalPurchase() {
        // A Handler created without arguments binds to the calling thread's looper, so this must
        // be called from a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The context is read when the task runs, not when it is scheduled.
                Context context = GoatInternal.instance().getContext();
                List<Purchase> listLocal = GooglePaySP.getAllPurchases(context);
                if (listLocal != null) {
                    LogUtils.i(" List<Purchase>:" + listLocal.toString() + " listLocal:" + listLocal.size());
                }

                if (listLocal != null && listLocal.size() > 0) {
                    for (final Purchase p : listLocal) {
                        LogUtils.i("Local Purchase OriginalJson: " + p.getOriginalJson() + "\nSignature: " + p.getSignature());
                        // 没有开发者负载的订单，不发送验证请求，也不删除本地订单
                        if (!TextUtils.isEmpty(p.getDeveloperPayload())) {
                            HttpManager.verifyOrder(p.getDeveloperPayload(), p.getSignature(), p.getOriginalJson(), new VerifyCallback() {
                                @Override
                                public void onResponse(int cmd, JSONObject response) {
                                    int code = response.optInt("errCode", -1);
                                    if (code == 0) {

                                        GooglePaySP.removePurchase(context, p);

                                        JSONObject data = response.optJSONObject("data");
                                        if (data != null) {
                                            int sandbox    = data.optInt("sandbox", -1);
                                            if (sandbox != 1) {
                                                TrackEventManager.getInstance().trackRevenueEventWithLog(context,
                                                        GooglePaySP.getPayEntityAmount(context, p),
                                                        GooglePaySP.getPayEntityCurrency(context, p),
                                                        p);

                                                GooglePaySP.removePayEntity(GoatInternal.instance().getContext(), p);
                                            }
                                        }
                                    } else if (code == 1011) {
                                        GooglePaySP.removePurchase(context, p);
                                        GooglePaySP.removePayEntity(GoatInternal.instance().getContext(), p);
                                    }
                                }

                                @Override
                                public void onError(int cmd, String msg) {

                                }
                            });
                        }
                    }
                }
            }
        }, 2000);
    }

    /**
     * Saves each purchase found in the broadcast's extras locally, without consuming or verifying
     * it. Depending on whether it carries a developer payload, it is later checked by
     * verifyLocalPurchase or by preRegVerifyPurchase.
     */
    private class MyPromoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("MyPromoReceiver onReceive");
            LogUtils.e("MyPromoReceiver onReceive2" + intent.getDataString());
            final List<Purchase> listPromo = extractPurchases(intent.getExtras());
            if (listPromo != null && listPromo.size() > 0) {

                for (Purchase p : listPromo) {
                    LogUtils.i("Promo Purchase OriginalJson: " + p.getOriginalJson() + "\nSignature: " + p.getSignature());
                    GooglePaySP.savePurchase(context, p);
                }
            }
        }
    }


}
