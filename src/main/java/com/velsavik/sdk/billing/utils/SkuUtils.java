/*
 * Converts a map of Play Billing ProductDetails into GoatSku objects under the same keys, skipping
 * null values. Each GoatSku gets the product's id, type, title and description, plus price fields
 * that depend on the type. One-time products take their single one-time offer price. Subscriptions
 * take the cheapest pricing phase found across all offers and phases. The display price is then
 * passed through PriceUtils.getTransferPrice to produce the local price.
 */
package com.velsavik.sdk.billing.utils;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.velsavik.sdk.bean.GoatSku;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: Sku details transfer utils.
 */

public class SkuUtils {
    /**
     * Transform google skudetails to goatsku.
     * @param skuDetailsMap google skudetails map
     * @return goatskudeails map
     */
    public static Map<String, GoatSku> skuDetails2GoatSku(Map<String, ProductDetails> skuDetailsMap) {
        // Sized for the input, but skipped null values mean the result can hold fewer entries.
        Map<String, GoatSku> goatSkuMap = new HashMap<>(skuDetailsMap.size());
        for (Map.Entry<String, ProductDetails> stringSkuDetailsEntry
                : skuDetailsMap.entrySet()) {
            if (null == stringSkuDetailsEntry.getValue()) {
                continue;
            }
            GoatSku goatSku = new GoatSku();
            ProductDetails skuDetails = stringSkuDetailsEntry.getValue();
            goatSku.setDescription(skuDetails.getDescription());
            goatSku.setSku(skuDetails.getProductId());
            goatSku.setType(skuDetails.getProductType());
            goatSku.setTitle(skuDetails.getTitle());

            // An in-app product without one-time offer details is still added, with no price
            // fields set.
            if (TextUtils.equals(skuDetails.getProductType(), BillingClient.ProductType.INAPP)) {
                if (skuDetails.getOneTimePurchaseOfferDetails() != null) {
                    Log.e("TAG", "skuDetails2GoatSku01: " + skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                    Log.e("TAG", "skuDetails2GoatSku02: " + skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    Log.e("TAG", "skuDetails2GoatSku03: " + skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    // Micros are the amount times 1,000,000, so 1990000 means 1.99.
                    goatSku.setPriceAmountMicros( skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                    goatSku.setPriceCurrencyCode(skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    goatSku.setPrice(skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    String transferPrice = PriceUtils.getTransferPrice(
                            skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice(),
                            skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    goatSku.setLocalPrice(transferPrice);
                }
            } else {
                // Products that are neither INAPP nor SUBS keep only the basic fields set above.
                if (TextUtils.equals(skuDetails.getProductType(), BillingClient.ProductType.SUBS)) {
                    if (skuDetails.getSubscriptionOfferDetails() != null) {
                        // keep the lowest-priced phase across all offers
                        long priceAmountMicros = Long.MAX_VALUE;
                        // Starting from Long.MAX_VALUE guarantees that the first phase seen is
                        // taken. The strict comparison means that on equal prices the earliest
                        // phase wins. A free phase at 0 micros beats a 4990000 phase, so the
                        // stored price can be 0.
                        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = skuDetails.getSubscriptionOfferDetails();
                        List<ProductDetails.PricingPhase> pricingPhaseList;
                        for (ProductDetails.SubscriptionOfferDetails s : subscriptionOfferDetails) {
                            pricingPhaseList = s.getPricingPhases().getPricingPhaseList();
                            for (ProductDetails.PricingPhase pricingPhases : pricingPhaseList) {
                                if (pricingPhases.getPriceAmountMicros() < priceAmountMicros) {

                                    Log.e("TAG", "skuDetails2GoatSku1: " + pricingPhases.getPriceAmountMicros());
                                    Log.e("TAG", "skuDetails2GoatSku2: " + pricingPhases.getPriceCurrencyCode());
                                    Log.e("TAG", "skuDetails2GoatSku3: " + pricingPhases.getFormattedPrice());
                                    priceAmountMicros = pricingPhases.getPriceAmountMicros();
                                    // All four price fields come from the same winning phase, so
                                    // they stay consistent with one another.
                                    goatSku.setPriceAmountMicros(pricingPhases.getPriceAmountMicros());
                                    goatSku.setPriceCurrencyCode(pricingPhases.getPriceCurrencyCode());
                                    goatSku.setPrice(pricingPhases.getFormattedPrice());
                                    String  transferPrice = PriceUtils.getTransferPrice(
                                            pricingPhases.getFormattedPrice(),
                                            pricingPhases.getPriceCurrencyCode());
                                    goatSku.setLocalPrice(transferPrice);
                                }
                            }
                        }
                    }
                }
            }
            // Every non-null product is stored, whether or not a price was found for it.
            goatSkuMap.put(stringSkuDetailsEntry.getKey(), goatSku);
        }
        return goatSkuMap;
    }
}
