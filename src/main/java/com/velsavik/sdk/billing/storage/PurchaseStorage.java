/*
 * Keeps a list of GPPay records as one JSON string under a single preferences key, and reads or
 * rewrites that whole list on every call. getInstance builds one shared instance that holds a file
 * cache taken from the application context and a Gson. Every query or edit starts from
 * getLocalData, which parses the stored string into a fresh list. Edits change that copy in memory
 * and then write the whole list back. Entries are matched by their receipt data.
 */
package com.velsavik.sdk.billing.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.billing.bean.GPPay;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.SpOperator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: Local storage of GP & OrderId.
 */

public class PurchaseStorage {

    /**
     * Preferences key that holds the entire purchase list as a single JSON array.
     */
    private static final String KEY = "IN_APP_PURCHASE";
    private static volatile PurchaseStorage INSTANCE = null;
    private Gson gson;

    private PurchaseStorage() {
    }

    private SpOperator sharePreferenceOperator;

    /**
     * Uses double-checked locking, so only the first call's context is used to obtain the file
     * cache. Later calls ignore their argument.
     */
    public static PurchaseStorage getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PurchaseStorage.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PurchaseStorage();
                    INSTANCE.sharePreferenceOperator
                            = Cache.getInstance().getFileCache(context.getApplicationContext());
                    INSTANCE.gson = new Gson();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * An empty string, which is also what clear writes, or an unparsable string yields a new empty
     * list. Callers get a copy, so changing it has no effect on storage until it is written back.
     */
    public List<GPPay> getLocalData() {
        String data = sharePreferenceOperator.readString(KEY);
        if (TextUtils.isEmpty(data)) {
            return new ArrayList<>();
        }
        try {
            Type type = new TypeToken<List<GPPay>>() {
            }.getType();
            return gson.fromJson(data, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void add(GPPay gpPay) {
        if (gpPay == null) {
            return;
        }
        change(gpPay, true);
    }

    public void del(GPPay gpPay) {
        if (gpPay == null) {
            return;
        }
        change(gpPay, false);
    }

    /**
     * Matches orderId against each entry's receipt data and removes only the first match. The list
     * is rewritten even when nothing matched.
     */
    public void delete(String orderId) {
        List<GPPay> localData = getLocalData();
        for (GPPay gpPay : localData) {
            if (gpPay.getReceiptData().equals(orderId)) {
                // Breaking right after the remove stops the for-each from advancing over a
                // modified list, which would throw ConcurrentModificationException.
                localData.remove(gpPay);
                break;
            }
        }
        try {
            sharePreferenceOperator.writeString(KEY, gson.toJson(localData));
        } catch (Exception e) {
            Log.i("TAG", "Catch sharePreferenceOperator writeString Exception");
        }
    }

    /**
     * Never returns null. When no receipt matches, it returns a placeholder with an empty receipt
     * and a new GoatPay.
     */
    public GPPay get(String orderId) {
        List<GPPay> localData = getLocalData();
        for (GPPay gpPay : localData) {
            if (gpPay.getReceiptData().equals(orderId)) {
                return gpPay;
            }
        }
        return new GPPay("", new GoatPay());
    }

    /**
     * Removes the first entry whose receipt equals gpPay's, then appends gpPay when isAdd is true.
     * Add therefore replaces an existing record rather than duplicating it, and del only removes
     * it.
     */
    public void change(GPPay gpPay, boolean isAdd) {
        List<GPPay> localData = getLocalData();
        for (GPPay pay : localData) {
            // an entry with the same receipt is replaced (or removed when not adding)
            if (pay.getReceiptData().equals(gpPay.getReceiptData())) {
                localData.remove(pay);
                break;
            }
        }
        if (isAdd) {
            localData.add(gpPay);
        }
        try {
            sharePreferenceOperator.writeString(KEY, gson.toJson(localData));
        } catch (Exception e) {
            Log.i("TAG", "Catch sharePreferenceOperator writeString Exception");
        }
    }

    /**
     * Writes an empty string rather than removing the key; getLocalData reads that back as an
     * empty list.
     */
    public void clear() {
        sharePreferenceOperator.writeString(KEY, "");
    }
}
