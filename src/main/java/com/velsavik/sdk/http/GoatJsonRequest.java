package com.velsavik.sdk.http;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velsavik.sdk.utils.NetWorkUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * A legacy JSON request, with the headers of the old API (NetWorkUtils.getHeaderMap) read when it is sent.
 */
class GoatJsonRequest extends JsonObjectRequest {

    GoatJsonRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                    Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return NetWorkUtils.getHeaderMap();
    }
}
