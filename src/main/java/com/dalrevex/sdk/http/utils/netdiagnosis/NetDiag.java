package com.dalrevex.sdk.http.utils.netdiagnosis;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.PingDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.ping.PingDiag;
import com.dalrevex.sdk.http.utils.netdiagnosis.storage.NetDiagStorage;
import com.google.gson.reflect.TypeToken;

/**
 * Checks the way to the SDK's server (a ping of its host, off the UI thread), keeps the result and sends it
 * to the log server.
 */
public class NetDiag {
    private static final NetDiag INSTANCE = new NetDiag();

    public static NetDiag getInstance() {
        return INSTANCE;
    }

    public void initNetDiagnosis(Activity activity) {
        final Context context = activity.getApplicationContext();
        final String host = Uri.parse(UnionHttpApi.getApiUrl()).getHost();
        if (host == null) {
            return;
        }
        new Thread(() -> {
            PingDiagResult result = PingDiag.ping(host, 4);
            NetDiagStorage.getInstance(context).save(result);
            UnionHttpApi.log(context, "/v1/netDiag", result, new LogManager.LogCallback("netDiag"), new TypeToken<Resp<None>>() {
            });
        }, "union-net-diag").start();
    }
}
