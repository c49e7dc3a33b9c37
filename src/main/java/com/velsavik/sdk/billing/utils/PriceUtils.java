/*
 * Rewrites a store-formatted price so the currency symbol follows the amount for a fixed set of
 * currency codes. Other prices only have their Latin letters removed.
 */
package com.velsavik.sdk.billing.utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: Price formatter.
 */
public class PriceUtils {

    /**
     * Currency codes whose prices get the symbol moved after the amount. Only the keys are
     * consulted; the mapped strings are never read.
     */
    private static final HashMap<String, String> transferFormat;
    static {
        transferFormat = new HashMap<>();
        transferFormat.put("CZK", "Kč");
        transferFormat.put("EUR", "€");
        transferFormat.put("HUF", "Ft");
        transferFormat.put("MAD", "د.م.");
        transferFormat.put("PLN", "zł");
        transferFormat.put("RUB", "р.");
        transferFormat.put("SEK", "kr");
        transferFormat.put("THB", "฿");
        transferFormat.put("VND", "₫");
    }

    /**
     * Latin letters are stripped first, so "US$1.99" becomes "$1.99". For a listed code, the text
     * after the last currency-symbol character of the unstripped price is joined with the first
     * symbol found: "€1,99" for EUR splits into "" and "1,99", giving "1,99€". A null price
     * throws, and the result is "".
     */
    public static String getTransferPrice(
            String originPrice, String originCurrencyCode) {
        String transferPrice;
        try {
            transferPrice = originPrice.replaceAll("[a-zA-Z]", "");
            if (targetCurrencyCode(originCurrencyCode)) {
                String[] split = originPrice.split("\\p{Sc}");
                Matcher matcher = Pattern.compile("\\p{Sc}").matcher(originPrice);
                if (matcher.find()) {
                    String symbol = matcher.group();
                    transferPrice = split[split.length - 1] + symbol;
                }
            }
        } catch (Exception e) {
            transferPrice = originPrice==null?"":originPrice;
        }
        return transferPrice;
    }

    /**
     * Membership test on the code alone. A null or unknown code leaves the letter-stripped price
     * unchanged.
     */
    private static boolean targetCurrencyCode(String key) {
        return transferFormat.containsKey(key);
    }
}
