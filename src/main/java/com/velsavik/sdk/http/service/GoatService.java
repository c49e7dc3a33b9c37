package com.velsavik.sdk.http.service;

/**
 * A group of server paths on one host; RetrofitUtils and VolleyUtils keep one client per group.
 */
public interface GoatService {
}
