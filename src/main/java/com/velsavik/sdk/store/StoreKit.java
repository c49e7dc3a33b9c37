package com.velsavik.sdk.store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;

/**
 * Google Play for the SDK facade: the in-app review, the game's store page and the subscriptions page.
 */
public class StoreKit {

    /** Play's in-app review; the callback hears when the review flow has ended (Play tells no more). */
    public void googleReview(final Activity activity, final GoatIDispatcher<None> callback) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            if (!request.isSuccessful()) {
                Exception e = request.getException();
                GoatIDispatcherManager.getInstance().onFailure(callback, -1, e == null ? "review is not available" : e.getMessage());
                return;
            }
            ReviewInfo info = request.getResult();
            manager.launchReviewFlow(activity, info).addOnCompleteListener(flow ->
                    GoatIDispatcherManager.getInstance().onSuccess(callback, "review flow finished", new None()));
        });
    }

    /** The app's page in the Play Store app, or on the web when there is no store app. */
    public void gotoMarket(Activity activity, String packageName) {
        open(activity, "market://details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public void openStoreSubscriptions(Activity activity, String productId) {
        String url = "https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + activity.getPackageName();
        open(activity, url, url);
    }

    private void open(Activity activity, String url, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.android.vending");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
