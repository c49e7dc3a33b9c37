/*
 * Checks purchases one at a time. onStartCommand resets the result state, attaches forever
 * observers and creates the PreReissuedClient. A connection triggers queryPurchases,
 * purchasesObserver collects the claimable purchases into rewards, and verify walks them by index,
 * with each server answer or consume callback moving on to the next index. finishWith reports once
 * the list is done or the connection fails, then stops the service, and onDestroy detaches the
 * observers and destroys the client.
 */
package com.velsavik.sdk.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.billing.bean.Pur;
import com.velsavik.sdk.billing.clients.PreReissuedClient;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.VerifyPreRegisterReceiptData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Claims the pre-registration rewards (GoatSDK.preRegister): lists the in-app purchases Play holds,
 * sends each bought ".pre" product to the server for the role, consumes the ones the server
 * accepted, and tells the PreReissuedClient's callback which products were rewarded.
 */
public class GoatPreRegisterService extends Service {

    private static final String TAG = "GoatPreRegisterService";

    private GoatRole goatRole;

    /**
     * Purchases to claim, rebuilt on every purchases event and walked in order by verify.
     */
    private final List<Pur> rewards = new ArrayList<>();

    private JsonArray rewarded;

    /**
     * Only the last failure is kept, and it is reported only when no product was rewarded, so with
     * two failures the caller sees the second.
     */
    private int lastCode;

    private String lastMessage;

    private final Observer<Boolean> connectionObserver = connected -> {
        if (connected) {
            client().queryPurchases();
        } else {
            // A failed connection reports whatever the state holds, which by default is code 1
            // with the no-rewards message.
            finishWith();
        }
    };

    private final Observer<List<Purchase>> purchasesObserver = list -> {
        rewards.clear();
        for (Purchase purchase : list) {
            Pur pur = GsonUtils.GSON.fromJson(purchase.getOriginalJson(), Pur.class);
            // Only products whose id ends in ".pre" and that are fully paid are claimed; a pending
            // one is skipped.
            if (pur.productId != null && pur.productId.endsWith(".pre")
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                pur.originalJson = purchase.getOriginalJson();
                pur.signature = purchase.getSignature();
                rewards.add(pur);
            }
        }
        // An empty list goes straight to finishWith, which then reports the default failure.
        verify(0);
    };

    private PreReissuedClient client() {
        return PreReissuedClient.getInstance(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        goatRole = intent == null ? null : (GoatRole) intent.getSerializableExtra("goatRole");
        if (goatRole == null) {
            // A missing role still yields a request, built from an empty GoatRole.
            goatRole = new GoatRole();
        }
        // The results are reset on each start so an earlier run leaves nothing behind.
        rewarded = new JsonArray();
        lastCode = 1;
        lastMessage = "No google pre-registration rewards found";
        client().connectionStatus.observeForever(connectionObserver);
        client().existPurchaseEvent.observeForever(purchasesObserver);
        client().create();
        return START_NOT_STICKY;
    }

    private void verify(final int index) {
        if (index >= rewards.size()) {
            finishWith();
            return;
        }
        final Pur pur = rewards.get(index);
        VerifyPreRegisterReceiptData request = new VerifyPreRegisterReceiptData(pur.signature, pur.originalJson,
                goatRole.getGoatServerId(), goatRole.getGoatServerName(), goatRole.getGoatRoleId(), goatRole.getGoatRoleName());
        GoatHttpApi.verifyPreRegisterReceiptData(this, request, new GoatIDispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject data) {
                // The product counts as rewarded before it is consumed, so a failed consume does
                // not remove it from the result.
                rewarded.add(pur.productId);
                consume(index, pur);
            }

            @Override
            public void onFailure(int code, String message) {
                // 1011: the reward was given before, so the purchase is only consumed.
                if (code == 1011) {
                    // Such a purchase is not added to rewarded.
                    consume(index, pur);
                } else {
                    lastCode = code;
                    lastMessage = message;
                    verify(index + 1);
                }
            }

            @Override
            public void onError(Exception e) {
                lastCode = -1;
                lastMessage = e == null ? "" : e.getMessage();
                verify(index + 1);
            }
        }, new TypeToken<Resp<JsonObject>>() {
        });
    }

    private void consume(final int index, Pur pur) {
        client().consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(pur.purchaseToken).build(),
                (result, token) -> {
                    Log.d(TAG, "consume " + token + ": " + result.getResponseCode());
                    // The next purchase is checked whatever the consume result was.
                    verify(index + 1);
                });
    }

    private void finishWith() {
        if (rewarded.size() > 0) {
            JsonObject data = new JsonObject();
            data.add("productIds", rewarded);
            GoatIDispatcherManager.getInstance().onSuccess(client().getPurchaseCallback(),
                    "Google pre-registered rewards successfully", data);
        } else {
            GoatIDispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), lastCode,
                    lastMessage);
        }
        // Stopping leads to onDestroy, which detaches the forever observers.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // observeForever has no lifecycle to end it, so the same observer objects are removed
        // here.
        client().connectionStatus.removeObserver(connectionObserver);
        client().existPurchaseEvent.removeObserver(purchasesObserver);
        client().destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
