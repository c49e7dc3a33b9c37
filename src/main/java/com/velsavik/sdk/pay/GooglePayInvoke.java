/*
 * Runs Google Play in-app billing for the SDK as a process-wide singleton. initGooglePay must run
 * first: it records whether Play services are available and creates the order database and
 * pending-consume counter. onCreate then builds the IabHelper and starts billing setup
 * asynchronously. A payment clears any purchases still owned in Google's inventory, creates a
 * server order, and launches the purchase flow with that order id as the developer payload. The
 * purchase result has to be routed back through handlerResult; the listener then verifies the
 * purchase with the server, consumes it and dispatches the outcome through CallbackManager, while
 * consumeOwnedPurchase and preRegVerifyPurchase re-verify purchases left behind.
 */
package com.velsavik.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.Task;
import com.velsavik.sdk.database.OrderDatabase;
import com.velsavik.sdk.database.QueryFinishCallback;
import com.velsavik.sdk.database.bean.OrderEntry;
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
import com.velsavik.sdk.pay.util.SkuDetails;
import com.velsavik.sdk.utils.DataCheck;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ToastUtils;
import com.velsavik.sdk.view.ViewManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * google pay 开放调用入口
 */
public class GooglePayInvoke {

    /**
     * Request code given to launchPurchaseFlow; handlerResult forwards an activity result to the
     * helper only when its requestCode equals this value.
     */
    private static final int RC_REQUEST = 10001;

    /**
     * Created in initGooglePay; holds purchases found in inventory whose server verification has
     * not yet succeeded, so handleUnConsumePurchaseWithVerify can retry them later.
     */
    private OrderDatabase mOrderDatabase;
    /**
     * Built in onCreate only when mAvailable is true, and set back to null by dispose;
     * handlerResult checks it for null explicitly.
     */
    private IabHelper mIabHelper;

    /**
     * Set once by initGooglePay and false until then, so before init every public entry point
     * either reports an error or only logs.
     */
    private boolean mAvailable;

    /**
     * True only after a setup callback that reported success; dispose resets it, which makes the
     * next payment start setup again.
     */
    private boolean mIabSetupStatus = false;
    /**
     * Set just before an asynchronous setup starts and cleared in wrapperSetupListener, so a
     * second setup cannot start while one is still running.
     */
    private boolean mAsyncSetupInProgress = false;//异步启动Iab服务标志
    /**
     * Both lock fields are zero-length arrays used only as monitors, one for each flag.
     */
    private final byte[] mIabSetupLock = new byte[0];
    private final byte[] mAsyncSetupInProgressLock = new byte[0];

    /**
     * Counts inventory purchases still awaiting a consume callback in
     * handleAfterBillingServiceValid; it is only created in initGooglePay, so it must exist before
     * invokePayment runs.
     */
    private AtomicInteger mAtomicInteger;//剩余待消耗商品数量

    /**
     * Stores amount and currency per skuId when a purchase is launched; the revenue tracking
     * methods read them back by skuId.
     */
    private final LocalCommodityInfo mLocalCommodityInfo = new LocalCommodityInfo();

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile GooglePayInvoke instance;

    private GooglePayInvoke() {}

    /**
     * Double-checked locking: the second null test inside the class lock stops two threads that
     * both saw null from creating two instances.
     */
    public static GooglePayInvoke getInstance() {
        if (instance == null) {
            synchronized (GooglePayInvoke.class) {
                if (instance == null) {
                    instance = new GooglePayInvoke();
                }
            }
        }

        return instance;
    }

    //1.----------------------基础初始化----------------------/

    public void initGooglePay(Context context) {//初始化
        //检查当前的 Google Play 服务 APK 是否为可用。
        mAvailable = DataCheck.getDataIfNull(GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS, false);

        // Built from the Context given to init, so the database exists even when Play services are
        // unavailable.
        mOrderDatabase = new OrderDatabase(context);

        // Each call to init replaces the counter, which discards any count left over from an
        // earlier payment.
        mAtomicInteger = new AtomicInteger();
    }

    /**
     * If a debug build is configured, shows a toast. When Play services are available, it builds
     * the helper and starts setup through the wrapper with no inner listener, so only the shared
     * flags record the outcome.
     */
    public void onCreate(Activity activity) {//跟随Activity生命周期调用
        boolean isDebug = VelsaVikConfig.getInstance().isDebug();
        if (isDebug) {
            ToastUtils.toast("Currently for test environments.");
        }

        if (mAvailable) {
            mIabHelper = new IabHelper(activity, "");
            //按调试配置开启 IabHelper 的调试日志记录。
            mIabHelper.enableDebugLogging(isDebug, "VelsaVik");

            LogUtils.i("Google Pay IabHelper Starting Setup.");
            // The in-progress flag is raised before the setup call, so a listener that runs during
            // that call clears it afterwards instead of being overwritten by it.
            flagStartSetupAsync();
            GoogleUtils.tryToInitBillingService(mIabHelper, wrapperSetupListener(null));
        }
    }

    /**
     * Reads under the same lock that setIabSetupStatus writes with, so threads on both sides of a
     * setup callback see a consistent value.
     */
    private boolean iabSetupOk(){
        synchronized (mIabSetupLock) {
            return mIabSetupStatus;
        }
    }

    private boolean getSetupAsyncInProgress(){
        synchronized (mAsyncSetupInProgressLock){
            return mAsyncSetupInProgress;
        }
    }

    public void setIabSetupStatus(boolean isOk){
        synchronized (mIabSetupLock){
            mIabSetupStatus = isOk;
        }
    }

    private void flagStartSetupAsync(){
        synchronized (mAsyncSetupInProgressLock){
            mAsyncSetupInProgress = true;
        }
    }

    private void flagEndSetupAsync(){
        synchronized (mAsyncSetupInProgressLock){
            mAsyncSetupInProgress = false;
        }
    }

    /**
     * Every setup start goes through this wrapper, so the in-progress flag is always cleared and
     * the success status recorded before the optional delegate runs; a null delegate is allowed
     * and is what onCreate passes.
     */
    private IabHelper.OnIabSetupFinishedListener wrapperSetupListener(final IabHelper.OnIabSetupFinishedListener finishedListener){
        return new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                flagEndSetupAsync();
                setIabSetupStatus(result.isSuccess());
                LogUtils.e("Google Pay IabHelper Setup " + (result.isSuccess() ? "Success" : "fail"));
                if (finishedListener != null){
                    finishedListener.onIabSetupFinished(result);
                }
            }
        };
    }

    //----------------------基础初始化----------------------

    //2.-----------------phase1 开放的购买接入-------------------------/

    public void invokePayment(final Activity activity, final GoatPayEntity data) {
        // Has three outcomes. With setup already done, it proceeds at once. With no setup running,
        // it starts one and proceeds only if that succeeds. With setup in progress, the purchase
        // is dropped after a log line and the caller gets no callback.
        DataCheck.IExecuteCallback<IabHelper> executeCallback = new DataCheck.IExecuteCallback<IabHelper>() {
            @Override
            public void execute(final IabHelper iabHelper) throws Exception {
                //3.IabHelper 初始化完成时调用的监听器
                IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(final IabResult result) {
                        if (result.isSuccess()) {
                            handleAfterBillingServiceValid(activity, data);
                        } else {
                            channelPaymentError(-1, "Google Pay IabHelper Setup Fail.");
                        }
                    }
                };
                if (iabSetupOk()){
                    handleAfterBillingServiceValid(activity, data);
                }else if(!getSetupAsyncInProgress()){
                    flagStartSetupAsync();
                    GoogleUtils.tryToInitBillingService(iabHelper, wrapperSetupListener(setupListener));
                }else {
                    LogUtils.i("\u68c0\u6d4b\u5e94\u7528\u5185\u6b63\u5728\u8fdb\u884cIab\u670d\u52a1\u8bbe\u7f6e,\u62e6\u622a\u672c\u6b21\u8d2d\u4e70\u64cd\u4f5c");
                }
            }
        };
        // Without Play services, the caller gets error -1 instead of any billing attempt.
        if (mAvailable) {//google 服务可用
            DataCheck.executeIfDataNoNull(mIabHelper,executeCallback);
        } else {//google 服务不可用
            channelPaymentError(-1, "google service unavailable on this device");
        }
    }

    /**
     * 4.1. 判断google服务端队列中是否存在未验证消耗的订单商品,有先处理
     * <p>
     * 4.2. 不存在,直接开启购买流程
     */
    private void handleAfterBillingServiceValid(final Activity activity, final GoatPayEntity goatPayParams) {
        // A finishing activity cannot host the purchase UI, so the payment ends here with error
        // -1.
        if (activity.isFinishing()){
            channelPaymentError(-1,"the activity is null, warn ...");
            return;
        }

        // Any purchase still owned blocks buying the same consumable again, so leftovers are
        // verified and consumed before a new order is created.
        IabHelper.QueryInventoryFinishedListener inventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
                LogUtils.d("Query inventory finished.");
                // A failed query or an empty inventory goes straight to order creation; isFailure
                // is tested first, so inv is only dereferenced when that test is false.
                if (result.isFailure() || inv.getAllPurchases().isEmpty()) {
                    createOrder(activity, goatPayParams);
                    return;
                }

                //开启一次性多商品消耗
                IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        LogUtils.d("Consumption successful. Provisioning." + purchase.getOriginalJson());
                        // Fires createOrder exactly once, when the last consume callback arrives,
                        // whatever each result was. For example, with 3 purchases the counter is
                        // set to 3, and only the third callback brings it to 0.
                        if (mAtomicInteger.decrementAndGet() == 0) {//所有商品尝试消耗结束
                            LogUtils.i("\u6240\u6709\u5546\u54c1\u5c1d\u8bd5\u6d88\u8017\u7ed3\u675f");
                            createOrder(activity, goatPayParams);
                        } else {//还有在尝试消耗的商品
                            LogUtils.i("\u8fd8\u6709\u5728\u5c1d\u8bd5\u6d88\u8017\u7684\u5546\u54c1");
                        }
                    }
                };

                List<Purchase> purchases = inv.getAllPurchases();
                // The count is set before any consume starts, so a callback that returns early
                // cannot reach zero while purchases remain.
                mAtomicInteger.set(purchases.size());
                String userId = GoatDataHelper.instance().getUserId();

                //本地化存储验证订单
                saveOrder(activity, userId, purchases);

                for (Purchase purchase : purchases) {
                    LogUtils.i("\u67e5\u8be2\u5230\u672a\u6d88\u8017\u7684\u5546\u54c1\u4e3a" + purchase.getOrderId());

                    // The entry lets the local verify callback remove this purchase's database row
                    // by transaction id once the server settles it.
                    OrderEntry orderEntry = new OrderEntry().parse(userId, purchase);
                    // Verification uses the local callback, which never consumes; consumption on
                    // the next line runs regardless of whether verification succeeds.
                    GoogleUtils.verifyOrder(purchase.getDeveloperPayload(), purchase.getOrderId(),
                            purchase.getSignature(), purchase.getOriginalJson(), getLocalVerifyCallback(activity, orderEntry));
                    GoogleUtils.consumePaymentPurchase(mIabHelper, purchase, consumeFinishedListener);
                }
            }
        };
        //6.查询库存,结果由listener处理
        GoogleUtils.queryInventory(mIabHelper, inventoryFinishedListener);
    }

    /**
     * Writes the purchases through a bolts background task; the returned Task is discarded, so the
     * caller continues without waiting for the write.
     */
    private void saveOrder(final Activity activity, final String userId, final List<Purchase> purchases){
        //后台线程保存订单
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getLocalPurchaseDb().saveOrder(activity,userId,purchases);
                return null;
            }
        });
    }

    /**
     * Shows a loading view, asks the server for an order, and launches the purchase only when
     * errCode is 0 and a data object is present. Every other path dismisses the loading view and
     * dispatches a pay error.
     */
    private void createOrder(Activity activity, final GoatPayEntity goatPayParams) {
        ViewManager.showLoading();
        OrderCallback orderCallback = new OrderCallback(){
            @Override
            public void onResponse(int cmd, JSONObject json) {
                super.onResponse(cmd, json);
                ViewManager.dismissLoading();
                // A response without errCode defaults to -1 and so takes the error branch.
                int errCode = json.optInt("errCode",-1);
                String message = json.optString("message","");
                LogUtils.e("payRequest code: " + errCode + " //msg: " + message);
                JSONObject jsonObject = json.optJSONObject("data");

                if (errCode == 0){
                    if (jsonObject != null){
                        // A missing orderId becomes an empty string, which is still passed on as
                        // the developer payload.
                        String orderId = jsonObject.optString("orderId","");
                        launchPurchaseFlow(activity,goatPayParams,orderId);
                    }else {
                        CallbackManager.getInstance().dispatchPayError(-1,"data is null");
                    }
                }else {
                    CallbackManager.getInstance().dispatchPayError(errCode,"orderId is null");
                }
            }

            @Override
            public void onError(int cmd, String msg) {
                super.onError(cmd, msg);
                LogUtils.i("request order error msg: " + msg);
                ViewManager.dismissLoading();
                CallbackManager.getInstance().dispatchPayError(-1,msg);
            }
        };
        HttpManager.order(goatPayParams,orderCallback);
    }

    //拉起Google支付流程
    private void launchPurchaseFlow(final Activity activity, GoatPayEntity payEntity, final String orderId){
        // The commodity info is saved before launching because trackFirstRevenue and
        // trackRevenueEvent later look up amount and currency by skuId.
        mLocalCommodityInfo.saveCommodityInfo(activity,payEntity);
        trackOpenRevenueEvent(activity,payEntity);//与我们自定义的建立关联
        realLaunchPurchaseFlow(activity, payEntity.getSkuId(),orderId);
    }

    /**
     * The server order id is passed as developer payload, which ties the Google purchase to that
     * order during server verification. Any exception, including a NullPointerException after
     * dispose has cleared the helper, is reported as error -1.
     */
    private void realLaunchPurchaseFlow(Activity activity,String skuId,String goatOrder){
        try {
            LogUtils.i( "launch PurchaseFlow,goatOrder " + goatOrder);
            // goatOrder 作为 developerPayload 传入
            mIabHelper.launchPurchaseFlow(activity, skuId, RC_REQUEST, getPurchaseFinishedListener(activity,goatOrder),goatOrder);
        } catch (Exception e) {
            e.printStackTrace();
            channelPaymentError(-1, "Google services are currently unavailable:" + e.getMessage());
        }
    }

    //5. 设置google 调起购买界面的回调,拿到执行结果
    private IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener(final Activity activity, final String goatOrderId) {
        return new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                LogUtils.d("Purchase finished: " + result + ", purchase: " + purchase);
                // Failure results go to parseErrorResult; any other result is treated as a
                // completed charge.
                if (result.isFailure()) {//执行错误
                    parseErrorResult(activity,goatOrderId,result);
                    return;
                }

                billingDeductionSuccess(activity, purchase);
            }
        };
    }

    /**
     * Negative codes come from IabHelper, and 1 to 7 are Play Billing response codes such as 1 for
     * user cancel and 7 for already owned. The code is passed through unchanged, so for example
     * code 6 reaches the caller as (6, "Unknown"). Every failure is also recorded by
     * TrackEventManager with the order id.
     */
    private void parseErrorResult(Activity activity,final String goatOrderId,IabResult result){
        switch (result.getResponse()){
            case -1006://无法解析的购买响应
            case -1002://错误的响应
                channelPaymentError(result.getResponse(),"Unknown purchase response | Bad response received");
                break;
            case -1005://IabHelper 用户取消
            case 1:
                channelPaymentError(result.getResponse(),"user cancelled");
                break;
            case 2:
                channelPaymentError(result.getResponse(),"service unavailable");
                break;
            case 3:
                channelPaymentError(result.getResponse(),"billing unavailable");
                break;
            case 4:
                channelPaymentError(result.getResponse(),"item_unavailable");
                break;
            case 5:
                channelPaymentError(result.getResponse(),"developer error");
                break;
            case 7://用户已拥有商品
                channelPaymentError(result.getResponse(),"already owned purchase.Please contact customer service");
                break;
            default:
                channelPaymentError(result.getResponse(),"Unknown");
                break;
        }
        String userId = GoatDataHelper.instance().getUserId();
        TrackEventManager.getInstance().recordIapError(activity,userId,goatOrderId,result.getResponse(),result.getMessage());
    }

    /**
     * google 扣款成功回调,验证成功后消耗商品
     */
    private void billingDeductionSuccess(Activity activity, final Purchase purchase) {
        LogUtils.i("Purchase successful." + purchase.getDeveloperPayload());
        LogUtils.i("getSignature: " + purchase.getSignature());
        LogUtils.d("getOriginalJson: " + purchase.getOriginalJson());

        // The flag is set only after tracking, so first-revenue tracking runs once per the state
        // kept by GoatDataHelper.
        if (!GoatDataHelper.instance().hasFirstPay()) {
            trackFirstRevenue(activity, purchase);
            GoatDataHelper.instance().setFirstPay();
        }

        DataCheck.IExecuteCallback<SkuDetails> executeCallback = new DataCheck.IExecuteCallback<SkuDetails>() {
            @Override
            public void execute(final SkuDetails skuDetails) throws Exception {
                LogUtils.i("skuDetails is " + ("skuId=" + skuDetails.getSku() + " price=" + skuDetails.getPrice()
                        + " priceCurrencyCode=" + skuDetails.getPriceCurrencyCode()));
            }

        };
        SkuDetails skuDetails = GoogleUtils.queryInventory(mIabHelper,purchase.getSku());
        // The SkuDetails lookup serves only for logging; a null result skips the log.
        DataCheck.executeIfDataNoNull(skuDetails,executeCallback);

        //这一步决定了是否验证成功，在验证成功后消耗
        GoogleUtils.verifyOrder(purchase, getVerifyCallbackWithConsume(activity, purchase,true));
    }

    /**
     * google pay 上报与消耗 验证结果处理
     *
     * @param purchase 消耗商品purchase
     * @param feedback true:支付成功与失败结果回调,false:不进行结果回调
     */
    private VerifyCallback getVerifyCallbackWithConsume(final Activity activity, final Purchase purchase, final boolean feedback){
        // On success it tracks revenue, consumes the purchase and, if feedback is set, reports
        // success. Server codes 1007, 1011 and 1014 consume the purchase without crediting it.
        // Other failures and network errors leave it unconsumed, so it remains in inventory for
        // consumeOwnedPurchase to retry.
        return new VerifyCallback(){
            @Override
            public void onResponse(int cmd, JSONObject json) {
                super.onResponse(cmd, json);
                if (requestSuccess()) {
                    trackRevenueEvent(activity, this, purchase);

                    GoogleUtils.consumePaymentPurchase(mIabHelper, purchase);

                    if ( feedback){
                        CallbackManager.getInstance().dispatchPay("success");
                    }
                } else {
                    //1007,1011,1014 情况不进行充值,只消耗订单
                    if (getErrorCode() == 1007 || getErrorCode() == 1011 || getErrorCode() == 1014) {
                        // Only these three codes consume on failure; any other failure keeps the
                        // purchase owned on Google's side.
                        GoogleUtils.consumePaymentPurchase(mIabHelper, purchase);
                    }
                    if(feedback){
                        channelPaymentError(getErrorCode(), getMessage());
                    }
                }
            }

            @Override
            public void onError(int cmd, String msg) {
                super.onError(cmd, msg);
                if (feedback){
                    channelPaymentError(-1,msg);
                }
            }
        };
    }

    /**
     * On success it tracks revenue and deletes the row. Codes 1007, 1011 and 1014 delete the row
     * silently. Other failures and network errors keep the row, so
     * handleUnConsumePurchaseWithVerify verifies it again later.
     */
    private VerifyCallback getLocalVerifyCallback(final Context context, final OrderEntry orderEntry){
        return new VerifyCallback(){
            @Override
            public void onResponse(int cmd, JSONObject json) {
                super.onResponse(cmd, json);
                if (requestSuccess()){//验证成功
                    trackRevenueEvent(context, this, orderEntry);
                    //不会在回调中进行消耗,消耗由充值链路完成
                    getLocalPurchaseDb().removeOrder(context,orderEntry.getTransactionId());
                    LogUtils.i("local order verify success:"+orderEntry.getTransactionId());
                }else{
                    if ( getErrorCode() == 1007 || getErrorCode() == 1011 || getErrorCode() == 1014){//验证失败,移除本地订单
                        getLocalPurchaseDb().removeOrder(context,orderEntry.getTransactionId());
                        return;
                    }
                    LogUtils.i("local order verify fail:"+ getMessage());
                }
            }

            @Override
            public void onError(int cmd, String msg) {
                super.onError(cmd, msg);
                //超时之类,不做任何处理
                LogUtils.i("local order verify error:" + msg);
            }
        };
    }

    private OrderDatabase getLocalPurchaseDb(){
        return mOrderDatabase;
    }

    /**
     * Every payment failure in this class is reported through this one dispatch call.
     */
    private void channelPaymentError(int errorCode,String errorMsg) {
        CallbackManager.getInstance().dispatchPayError(errorCode,errorMsg);
    }

    //----------------------------------点数据---------------------------------/

    private void trackFirstRevenue(Activity activity, Purchase purchase) {
        // The amount and currency come from the cache filled in launchPurchaseFlow, looked up by
        // the purchased sku.
        double amout = mLocalCommodityInfo.getAmountBySkuId(activity,purchase.getSku());
        String currency = mLocalCommodityInfo.getCurrencyBySkuId(activity,purchase.getSku());

        GoatAdjustHelper.instance()
                .adjustFirstRevenueTracking(activity,amout,currency);
    }

    /**
     * 充值验证成功点数据
     */
    private void trackRevenueEvent(final Context context, final VerifyCallback callback,final OrderEntry orderEntry) {
        trackRevenueEvent(context,callback,orderEntry.getSkuId(), orderEntry.getDeveloperPayload(),
                orderEntry.getSignature(),orderEntry.getData());
    }

    private void trackRevenueEvent(final Context context, final VerifyCallback callback, final Purchase purchase) {
        trackRevenueEvent(context,callback,purchase.getSku(), purchase.getDeveloperPayload(),
                purchase.getSignature(),purchase.getOriginalJson());
    }

    /**
     * Tracks only when the callback holds JSON data, releaseOrder accepts it, and a currency is
     * cached for skuId. The purchase fields are then nested under "purchaseBundle" inside the
     * revenue bundle.
     */
    private void trackRevenueEvent(final Context context, final VerifyCallback callback,final String skuId, final String developerPayload,
                                                final String sign,final String purchaseData) {
        DataCheck.IExecuteCallback<JSONObject> executeCallback = new DataCheck.IExecuteCallback<JSONObject>() {
            @Override
            public void execute(JSONObject jsonObject) throws Exception {
                // When releaseOrder returns false, no revenue event is sent for this verification.
                if (!callback.releaseOrder(jsonObject)) {
                    return;
                }

                double amout = mLocalCommodityInfo.getAmountBySkuId(context,skuId);
                String currency = mLocalCommodityInfo.getCurrencyBySkuId(context,skuId);
                // If no currency was cached for skuId, the event is skipped.
                if (TextUtils.isEmpty(currency)) {
                    return;
                }

                Bundle purchaseBundle = DataCheck.mapToBundle(GoogleUtils.getRevenueEventParams(context,
                        developerPayload, skuId, sign, purchaseData));
                Bundle asBundle = TrackEventManager.getInstance().buildRevenueBundle(amout, currency, GoogleUtils.getGoldFlow());
                asBundle.putBundle("purchaseBundle", purchaseBundle);
                TrackEventManager.getInstance().trackRevenueEventSuccess(context,asBundle);
            }
        };

        DataCheck.executeIfDataNoNull(callback.getJsonObjectData(),executeCallback);
    }

    /**
     * 传递给我们服务器的数据需要与google sdk所产生的购买数据产生关联
     */
    private void trackOpenRevenueEvent(Activity activity,GoatPayEntity payEntity) {
        // The amount is turned into a string by concatenation before it is passed on.
        TrackEventManager.getInstance().trackOpenRevenueEvent(activity,
                payEntity.getAmount()+"", payEntity.getCurrency());
    }

    //----------------------------------点数据---------------------------------/

    //3.-----------------phase2 补单消耗-------------------------/

    public void consumeOwnedPurchase() {
        // Uses the same setup gating as invokePayment, but here a failed setup or a setup already
        // in progress only logs, because no caller is waiting for a result.
        DataCheck.IExecuteCallback<IabHelper> executeCallback = new DataCheck.IExecuteCallback<IabHelper>() {
            @Override
            public void execute(IabHelper iabHelper) throws Exception {
                // The activity is read from GoatInternal when the callback runs, not when this
                // method is called.
                final Activity activity = GoatInternal.instance().getActivity();
                IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {//初始化成功,开始查询库存
                        LogUtils.i("Google Pay IabHelper Setup finished.");
                        if (result.isSuccess()) {
                            handleUnConsumePurchaseWithVerify(activity);
                        }
                    }
                };
                if (iabSetupOk()){
                    handleUnConsumePurchaseWithVerify(activity);
                }else if(!getSetupAsyncInProgress()){
                    flagStartSetupAsync();
                    GoogleUtils.tryToInitBillingService(iabHelper, wrapperSetupListener(setupFinishedListener));
                }else {
                    LogUtils.i("\u68c0\u6d4b\u5e94\u7528\u5185\u6b63\u5728\u8fdb\u884cIab\u670d\u52a1\u8bbe\u7f6e,\u62e6\u622a\u672c\u6b21\u8865\u5355\u64cd\u4f5c");
                }
            }
        };
        if (mAvailable) {//google 服务可用
            DataCheck.executeIfDataNoNull(mIabHelper,executeCallback);
        } else {
            LogUtils.d("google service unavailable on this device,consume fail");
        }
    }

    /**
     * 查询google库存及本地未验证订单,并逐一验证
     */
    private void handleUnConsumePurchaseWithVerify(final Activity activity) {
        // Starts two independent checks: Google inventory purchases are verified with
        // consume-on-success and no caller feedback, and local rows are verified with the local
        // callback. The two run concurrently, with no ordering between them.
        final IabHelper.QueryInventoryFinishedListener inventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                LogUtils.d("Query inventory finished.");
                // A null result is checked before isFailure, which would otherwise throw.
                if (result == null){
                    LogUtils.e("Failed to query inventory: " + result);
                    return;
                }
                if (result.isFailure()) {
                    LogUtils.e("Failed to query inventory: " + result);
                    return;
                }

                List<Purchase> allPurchases = inventory.getAllPurchases();
                // An empty or invalid purchase list means nothing is owned, so there is nothing to
                // verify.
                if (!DataCheck.validCollection(allPurchases)){
                    LogUtils.i("current account noExist inventory ");
                    return;
                }

                LogUtils.i("current account exist inventory count: " + allPurchases.size());
                for (Purchase purchase : allPurchases) {
                    GoogleUtils.verifyOrder(purchase, getVerifyCallbackWithConsume(activity,purchase,false));
                }
            }
        };

        String userId = GoatDataHelper.instance().getUserId();
        QueryFinishCallback<OrderEntry> queryFinishCallback = new QueryFinishCallback<OrderEntry>() {
            @Override
            public void onQueryFinished(List<OrderEntry> list) {
                // Reads list.size directly, so this relies on the database passing a non-null
                // list.
                LogUtils.i("\u672c\u5730\u67e5\u8be2\u7ed3\u679c,\u5b58\u5728\u672a\u9a8c\u8bc1\u6210\u529f\u7684\u8ba2\u5355\u6570\u91cf\u4e3a"+list.size());
                for (OrderEntry orderEntry : list) {
                    LogUtils.i("verify goat orderId " + orderEntry.getDeveloperPayload()
                            + ",it's google order is " + orderEntry.getTransactionId());

                    GoogleUtils.verifyOrder(orderEntry.getDeveloperPayload(),orderEntry.getTransactionId(),orderEntry.getSignature(),orderEntry.getData(),
                            getLocalVerifyCallback(activity,orderEntry));
                }
            }
        };

        //3.1 查询google库存,结果由listener处理
        GoogleUtils.queryInventory(mIabHelper, inventoryFinishedListener);
        //3.2 查询本地保存的失败验证订单
        getLocalPurchaseDb().queryAllUnverifiedOrder(activity,userId,queryFinishCallback);
    }

    //4.-----------------phase3 预注册奖励验证-------------------------/

    public void preRegVerifyPurchase(final Activity activity, final GoatPayEntity payEntity) {
        // Unlike the payment paths, this does not check setup state and queries inventory directly
        // with the current helper. Every owned purchase is sent for pre-registration verification,
        // and each one can produce its own callback.
        final IabHelper.QueryInventoryFinishedListener inventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                LogUtils.d("Query inventory finished.");
                if (result == null){
                    LogUtils.e("Failed to query inventory: " + result);
                    return;
                }
                if (result.isFailure()) {
                    LogUtils.e("Failed to query inventory: " + result);
                    return;
                }

                List<Purchase> allPurchases = inv.getAllPurchases();
                if (!DataCheck.validCollection(allPurchases)){
                    LogUtils.i("current account noExist inventory ");
                    return;
                }

                LogUtils.i("current account exist inventory count: " + allPurchases.size());
                for (final Purchase purchase : allPurchases) {
                    VerifyCallback callback =new VerifyCallback(){
                        @Override
                        public void onResponse(int cmd, JSONObject json) {
                            super.onResponse(cmd, json);
                            int errCode = json.optInt("errCode",-1);
                            String message = json.optString("message","");
                            // errCode 0 consumes the purchase and reports success; 1011 only
                            // consumes it; any other code is dispatched as an error with first
                            // argument 2 and the server's code and message.
                            if (errCode == 0){//预注册奖励验证成功
                                GoogleUtils.consumePaymentPurchase(mIabHelper, purchase);
                                CallbackManager.getInstance().dispatchPay("Google pre-registered rewards successfully");
                            }else if (errCode == 1011){//只消耗订单
                                GoogleUtils.consumePaymentPurchase(mIabHelper, purchase);
                            }else{
                                CallbackManager.getInstance().dispatchPayError(2,errCode,message);
                            }
                        }

                        @Override
                        public void onError(int cmd, String msg) {
                            super.onError(cmd, msg);
                            // A network failure is reported as code -2, with the first argument 2
                            // as in the error branch above.
                            CallbackManager.getInstance().dispatchPayError(2,-2,
                                    "No google pre-registration rewards found");
                        }
                    };

                    HttpManager.preVerify(purchase.getSignature(),purchase.getOriginalJson(),payEntity,callback);
                }
            }
        };

        // Without Play services, this only logs and makes no callback.
        if (mAvailable) {//google 服务可用
            GoogleUtils.queryInventory(mIabHelper, inventoryFinishedListener);
        } else {
            LogUtils.d("google service unavailable on this device,pre reg verify fail");
        }
    }

    /**
     * Forwards a result only when Play services are available, the request code is RC_REQUEST and
     * the helper exists; any other result is ignored after a log line.
     */
    public void handlerResult(int requestCode, int responseCode, Intent data) {
        if (mAvailable) {//google 服务可用
            // Pass on the activity result to the helper for handling
            if (!(requestCode == RC_REQUEST && mIabHelper != null)) {
                LogUtils.d("google service unavailable on this device,unhandle result");
                return;
            }
            mIabHelper.handleActivityResult(requestCode, responseCode, data);
        }
    }

    /**
     * Releases the billing helper when the host lifecycle ends.
     */
    public void onDestroy() {
        dispose();
    }

    /**
     * Does nothing when Play services were unavailable or the helper is already null, so calling
     * it twice is harmless.
     */
    private void dispose(){
        if (mAvailable){//google 服务可用
            if (mIabHelper != null) {
                // The status is cleared before disposing, so even if dispose throws, later calls
                // treat setup as not done.
                setIabSetupStatus(false);
                try {
                    mIabHelper.dispose();
                    mIabHelper = null;
                    LogUtils.i("GooglePayHelper onDestroy mHelper dispose");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
