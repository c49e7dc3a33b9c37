package com.velsavik.sdk.http.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.http.utils.HeaderFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * A Volley JSON request of the new API: POST sends the body as JSON, GET none (VolleyHttpApi has
 * put it in the query); both carry HeaderFactory's headers.
 */
public class VolleyJsonRequest extends JsonObjectRequest {
    private final Map<String, String> headers;

    public VolleyJsonRequest(Context context, String url, int method, GoatReqBody body,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, method == Request.Method.POST && body != null ? toJson(body) : null, listener, errorListener);
        this.headers = HeaderFactory.create(context);
    }

    private static JSONObject toJson(GoatReqBody body) {
        try {
            return new JSONObject(GsonUtils.toJson(body));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
