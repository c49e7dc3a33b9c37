package com.velsavik.sdk.http.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.http.service.GoatService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * One Retrofit service per service class, each on its own host; the Retrofit twin of VolleyUtils,
 * with the same host rules. When a base URL is set (setBaseHost), every service goes to it.
 */
public class RetrofitUtils {
    private static final String domainFormat = "https://%s.sampleplay%s.example";
    public static Map<Class<?>, Object> apiMaps = new HashMap<>();
    public static int apiUrlIndex;
    public static List<String> apiUrlArray;
    public static Map<String, Boolean> tempMap = new HashMap<>();
    private static final Map<Class<?>, String> hosts = new HashMap<>();
    private static String baseHost;
    private static OkHttpClient client;

    /** A full base URL (scheme, host, port) that every service uses; empty for the hosts by name. */
    public static void setBaseHost(String host) {
        baseHost = host;
        apiMaps.clear();
    }

    public static void setBaseUrl(String[] urlArray) {
        apiUrlArray = Arrays.asList(urlArray);
        apiUrlIndex = 0;
    }

    public static void setService(String subDomain, Class<? extends GoatService> clazz) {
        setService(subDomain, "", clazz);
    }

    public static void setService(String subDomain, String name, Class<? extends GoatService> clazz) {
        hosts.put(clazz, generateDomain(subDomain, name));
        apiMaps.remove(clazz);
    }

    private static String generateDomain(String subDomain, String name) {
        if (!TextUtils.isEmpty(baseHost)) {
            return baseHost;
        }
        if (apiUrlArray != null && apiUrlIndex < apiUrlArray.size() && subDomain.startsWith("api")) {
            Logger.print("RetrofitUtils - generateDomain", "apiUrlIndex", "" + apiUrlIndex);
            return String.format("https://%s." + apiUrlArray.get(apiUrlIndex), subDomain);
        }
        return String.format(domainFormat, subDomain, name);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <S> S getService(Context context, Class<S> clazz) {
        Object service = apiMaps.get(clazz);
        if (service == null) {
            String host = hosts.get(clazz);
            if (host == null || !TextUtils.isEmpty(baseHost)) {
                // Unknown classes go to the "api" subdomain, as in VolleyUtils.
                host = generateDomain("api", "");
            }
            if (client == null) {
                client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS).build();
            }
            service = new Retrofit.Builder().baseUrl(host.endsWith("/") ? host : host + "/").client(client)
                    .build().create(clazz);
            apiMaps.put(clazz, service);
        }
        return (S) service;
    }
}
