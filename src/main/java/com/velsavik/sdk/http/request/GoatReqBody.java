package com.velsavik.sdk.http.request;

/**
 * Base of every request body: the fields of a sub-class are sent as JSON (POST) or as the query (GET).
 */
public class GoatReqBody {
}
