package com.velsavik.sdk.http.request;

/**
 * A request body of GoatHttpApi; its callers set no fields.
 */
public class ReportAdBehaviour extends GoatReqBody {
}
