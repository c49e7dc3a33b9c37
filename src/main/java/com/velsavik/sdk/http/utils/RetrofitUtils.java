package com.velsavik.sdk.http.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.http.service.GoatService;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * One Retrofit service per service class, each on its own host; the Retrofit twin of VolleyUtils,
 * with the same host rules and api_url fail-over. When a base URL is set (setBaseHost), every
 * service goes to it.
 */
public class RetrofitUtils {
    private static final String domainFormat = "https://%s.sampleplay%s.example";
    public static Map<Class<?>, Object> apiMaps = new HashMap<>();
    public static int apiUrlIndex;
    public static List<String> apiUrlArray;
    public static Map<String, Boolean> tempMap = Collections.synchronizedMap(new HashMap<>());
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

    /**
     * As VolleyHttpApi does: when an "api" host of the first api_url domain cannot be resolved or
     * times out, the call is sent once more to the second domain, and its URL is flagged in tempMap
     * so that ResponseCallback moves the API service to that domain.
     */
    private static Response failOver(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (UnknownHostException | SocketTimeoutException e) {
            HttpUrl url = request.url();
            if (!url.host().startsWith("api") || apiUrlArray == null || apiUrlIndex != 0 || apiUrlArray.size() < 2) {
                throw e;
            }
            HttpUrl next = HttpUrl.parse(String.format("https://%s." + apiUrlArray.get(1), url.host().split("\\.")[0]));
            if (next == null) {
                throw e;
            }
            tempMap.put(url.toString(), true);
            HttpUrl retried = url.newBuilder().scheme(next.scheme()).host(next.host()).port(next.port()).build();
            return chain.proceed(request.newBuilder().url(retried).build());
        }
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
                        .readTimeout(15, TimeUnit.SECONDS).addInterceptor(RetrofitUtils::failOver).build();
            }
            service = new Retrofit.Builder().baseUrl(host.endsWith("/") ? host : host + "/").client(client)
                    .build().create(clazz);
            apiMaps.put(clazz, service);
        }
        return (S) service;
    }
}
