package com.velsavik.sdk.event;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavik.sdk.common.utils.GsonUtils;

import java.util.Map;

/**
 * Builds the text of a server log upload (UploadLogs): a JSON list of records, each the device and
 * user facts (LogValue) with the record's type and parameters.
 */
public class LogUtils {
    public String generateLogEntityList(String type, LogValue value, Map<String, Object> params) {
        JsonObject entity = GsonUtils.GSON.toJsonTree(value).getAsJsonObject();
        entity.addProperty("type", type);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                JsonElement element = GsonUtils.GSON.toJsonTree(entry.getValue());
                entity.add(entry.getKey(), element);
            }
        }
        JsonArray list = new JsonArray();
        list.add(entity);
        return list.toString();
    }
}
