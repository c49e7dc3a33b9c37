/*
 * Keeps one static registry of VolleyHttpApi clients keyed by service class, each built around a
 * base URL chosen once when it is created. setBaseHost and setBaseUrl set the inputs that
 * generateDomain reads, so they must run before a service is first created to affect it.
 * VolleyHttpApi also reads and writes apiUrlArray, apiUrlIndex, apiMaps and tempMap when it
 * switches hosts.
 */
package com.velsavik.sdk.http.volley;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.http.service.GoatService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VolleyUtils {
    private static final String domainFormat = "https://%s.sampleplay%s.example";
    /**
     * Cached clients; a client keeps its URL, so removing an entry is what forces a rebuild with
     * the current host list.
     */
    public static Map<Class<? extends GoatService>, VolleyHttpApi> apiMaps = new HashMap<>();
    public static int apiUrlIndex;
    public static List<String> apiUrlArray;
    public static Map<String, Boolean> tempMap = new HashMap<>();
    private static String baseHost;
    private static VolleyHttpApi createServiceByDomain(String subDomain, String name) {
        String url = generateDomain(subDomain, name);
        return new VolleyHttpApi(url);
    }

    private static String generateDomain(String subDomain, String name) {
        // A non-empty baseHost wins over both the host list and the name-based pattern, for every
        // subdomain.
        if (!TextUtils.isEmpty(baseHost)) {
            return baseHost;
        }
        if (VolleyUtils.apiUrlArray!= null && apiUrlIndex < VolleyUtils.apiUrlArray.size() &&
                (subDomain.startsWith("apisandbox") || subDomain.startsWith("api"))) {
            Logger.print("VolleyUtils - generateDomain", "apiUrlIndex", "" + apiUrlIndex);
            return String.format("https://%s." + VolleyUtils.apiUrlArray.get(apiUrlIndex), subDomain);
        }
        return String.format(domainFormat, subDomain, name);
    }

    public static void setService(String subDomain, Class<? extends GoatService> claz) {
        apiMaps.put(claz, createServiceByDomain(subDomain, ""));
    }

    public static void setService(String subDomain, String name, Class<? extends GoatService> claz) {
        apiMaps.put(claz, createServiceByDomain(subDomain, name));
    }

    public static VolleyHttpApi getService(Context context, Class<? extends GoatService> claz) {
        VolleyHttpApi service = apiMaps.get(claz);
        if (service == null) {
            // A missing client is created lazily with the "api" subdomain and an empty name.
            setService("api", claz);
            service = apiMaps.get(claz);
        }
        return service;
    }


    /**
     * A full base address (scheme, host, port) that every service uses; empty for the hosts by name.
     */
    public static void setBaseHost(String host) {
        baseHost = host;
    }

    public static void setBaseUrl(String[] urlArray) {
        VolleyUtils.apiUrlArray= Arrays.asList(urlArray);
        // Resetting to 0 makes the next created client use the first host in the list.
        VolleyUtils.apiUrlIndex= 0;
    }
}
