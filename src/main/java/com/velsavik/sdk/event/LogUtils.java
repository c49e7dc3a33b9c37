package com.velsavik.sdk.event;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the body of a server log upload (UploadLogs.logs): a JSON list of one entry, the event's
 * type and its value, the device and user fields of LogValue with the event's parameters added.
 */
public class LogUtils {
    private final Gson gson = new Gson();

    public String generateLogEntityList(String type, LogValue logValue, HashMap<String, Object> params) {
        JsonObject value = gson.toJsonTree(logValue).getAsJsonObject();
        if (params != null) {
            for (Map.Entry<String, Object> en : params.entrySet()) {
                JsonElement v = gson.toJsonTree(en.getValue());
                value.add(en.getKey(), v);
            }
        }
        JsonObject entity = new JsonObject();
        entity.addProperty("type", type);
        entity.add("value", value);
        JsonArray list = new JsonArray();
        list.add(entity);
        return list.toString();
    }
}
