package com.dalrevex.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.api.SDKBase;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.billing.UnionBilling;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.billing.clients.BillingManager;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.HeartbeatLogManager;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.JsonObject;
import com.velsavik.sdk.store.StoreKit;

import java.util.List;
import java.util.Map;

/**
 * Process-wide Union SDK facade: the game's calls go to SDKBase through this one instance.
 * PstActivity reaches getInstance() and the public a(Activity, UnionPay, Dispatcher) by
 * reflection, so both keep their names.
 */
public class UnionSDK extends SDKBase {

    /**
     * Created lazily by getInstance(); the private constructor keeps it the only instance.
     */
    private static volatile UnionSDK INSTANCE;

    /** The game's products (setSkuList): getProductIdDetails asks for these when it is given none. */
    private List<String> skuIdList;

    private UnionSDK() {
        super();
    }

    public static UnionSDK getInstance() {
        if (INSTANCE == null) {
            synchronized (UnionSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnionSDK();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public String getSdkVersion() {
        return "4.1.0";
    }

    /**
     * The Google Play route: BillingManager restores an owned purchase or creates the order, runs the
     * billing flow, has the server verify the purchase and consumes it; its one answer reaches the
     * dispatcher. The order is made for the signed-in user.
     */
    @Override
    public void a(@NonNull Activity activity, UnionPay unionPay, final Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - a", activity, unionPay, dispatcherCallback);
        UnionUser unionUser = AuthManager.currentLoginUser(activity);
        if (unionUser == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            DispatcherManager.getInstance().onFailure(dispatcherCallback, -1, "Sorry, please login again");
            return;
        }
        BillingManager billingManager = BillingManager.getInstance(activity.getApplication());
        billingManager.setDispatcher(dispatcherCallback);
        billingManager.startConnection(new GPPay(unionPay, unionUser.getUserId()));
    }

    /**
     * Packages of type 2 pay on the web recharge page (pageHelper), which answers only a refusal, so
     * the dispatcher is handed on as it is.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void c(@NonNull Activity activity, UnionPay unionPay, @NonNull final Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - c", activity, unionPay, dispatcherCallback);
        pageHelper(activity, unionPay, (Dispatcher) dispatcherCallback);
    }

    /**
     * A subscription is bought on the Google Play route, under its own click lock.
     */
    @Override
    public void subscribe(@NonNull Activity activity, @NonNull UnionPay unionPay, @NonNull Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - subscribe", activity, unionPay, dispatcherCallback);
        if (locker.allowClick("subscribe")) {
            a(activity, unionPay, dispatcherCallback);
        }
    }

    @Override
    public void reissueRewardsSilently(@NonNull Activity activity) {
        Logger.print("Method - reissueRewardsSilently", activity);
        UnionBilling.getInstance().reissueRewards(activity);
    }

    @Override
    public void getProductIdDetails(@NonNull Activity activity, @Nullable List<String> googleProductIdList, final Dispatcher<Map<String, UnionSku>> dispatcherCallback) {
        getProductIdDetails(activity, googleProductIdList, false, dispatcherCallback);
    }

    @Override
    public void setSkuList(@NonNull Context context, List<String> skuIdList) {
        Logger.print("Method - setSkuList", context, skuIdList);
        this.skuIdList = skuIdList;
    }

    /** The products' local prices from Google Play (those of setSkuList when none are named), with the loading view unless noLoadingUI. */
    @Override
    public void getProductIdDetails(@NonNull Activity activity, @Nullable List<String> googleProductIdList, boolean noLoadingUI, Dispatcher<Map<String, UnionSku>> dispatcherCallback) {
        Logger.print("Method - getProductIdDetails", activity, googleProductIdList, noLoadingUI, dispatcherCallback);
        UnionBilling.getInstance().getProductDetails(activity, googleProductIdList == null || googleProductIdList.isEmpty() ? skuIdList : googleProductIdList, new DispatcherWithLoading<>(activity, !noLoadingUI, dispatcherCallback));
    }

    /** Pre-registration rewards: owned on Google Play, granted to the role by the server, then consumed. */
    @Override
    public void getPreOrderReward(@NonNull Activity activity, @NonNull UnionRole unionRole, @NonNull Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - getPreOrderReward", activity, unionRole, dispatcherCallback);
        UnionBilling.getInstance().getPreOrderReward(activity, unionRole, dispatcherCallback);
    }

    /** The items bought outside the game (OOAP) that Google Play holds for this account. */
    @Override
    public void getOOAPShopList(@NonNull Activity activity, @NonNull Dispatcher<List<GooglePurchase>> dispatcherCallback) {
        Logger.print("Method - getOOAPShopList", activity, dispatcherCallback);
        UnionBilling.getInstance().getOwnedPurchases(activity, dispatcherCallback);
    }

    @Override
    public void doOOAPConsume(@NonNull Activity activity, UnionRole role, List<GooglePurchase> googlePurchaseList, @NonNull Dispatcher<List<GooglePurchase>> dispatcherCallback) {
        Logger.print("Method - doOOAPConsume", activity, role, googlePurchaseList, dispatcherCallback);
        UnionBilling.getInstance().grantAndConsume(activity, role, googlePurchaseList, dispatcherCallback);
    }

    /**
     * "review" runs Google Play's in-app review (its failure, e.g. no Play Store, reaches the
     * dispatcher); "google" opens the game's page in the Play Store app, or on the web without it.
     */
    @Override
    public void startStore(@NonNull final Activity activity, String type, final Dispatcher<None> dispatcherCallback) {
        Logger.print("Method - startStore", activity, type, dispatcherCallback);
        if (locker.allowClick("startStore")) {
            if (TextUtils.equals(type, "review")) {
                final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
                reviewManager.requestReviewFlow().addOnCompleteListener(request -> {
                    if (request.isSuccessful()) {
                        reviewManager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener(review ->
                                DispatcherManager.getInstance().onSuccess(dispatcherCallback, "Success", new None()));
                    } else {
                        DispatcherManager.getInstance().onFailure(dispatcherCallback, -1, String.valueOf(request.getException()));
                    }
                });
            } else if (TextUtils.equals(type, "google")) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
                DispatcherManager.getInstance().onSuccess(dispatcherCallback, "Success", new None());
            }
        }
    }

    @Override
    public void uploadHbLogs(@NonNull Activity activity) {
        Logger.print("Method - uploadHbLogs", activity);
        HeartbeatLogManager.getInstance().startOrSkipUploadHeartbeatLogs(activity);
    }

    @Override
    public void stopHbLogs(@NonNull Activity activity) {
        Logger.print("Method - stopHbLogs", activity);
        HeartbeatLogManager.getInstance().stopUploadHeartbeatLogs();
    }

    /** Google Play's subscription page for that product. */
    @Override
    public void openStoreSubscriptions(@NonNull Activity activity, String skuId) {
        Logger.print("Method - openStoreSubscriptions", activity, skuId);
        new StoreKit().openStoreSubscriptions(activity, skuId);
    }
}
