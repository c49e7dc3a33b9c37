/*
 * Shared string and int constants: keys for cached values, login type strings, a request and
 * result code pair, and the fixed list of SDK event names. SDK_EVENT_LIST comes from
 * Arrays.asList, so it is fixed-size and add or remove throw UnsupportedOperationException.
 */
package com.dalrevex.sdk.bean;

import java.util.Arrays;
import java.util.List;

/**
 * Cache keys, login types and request codes of the SDK.
 */
public class UnionConstants {
    public static final String CACHE_KEY_FIRST_OPEN_DATE = "first_open_date";
    public static final String CACHE_KEY_OPENED_TIMES = "opened_times";
    public static final String CACHE_KEY_LAST_OPEN_DATE = "last_open_date";
    public static final String CACHE_KEY_LATEST_LOGIN_TYPE = "latest_login_type";
    public static final String CACHE_KEY_ACTIVITIES = "activities_";

    public static final String LOGIN_TYPE_VISITOR = "visitor";
    public static final String LOGIN_TYPE_ACCOUNT = "account";
    public static final String LOGIN_TYPE_GID = "goat";
    public static final String LOGIN_TYPE_HUAWEI = "HuaWei";
    public static final String LOGIN_TYPE_HONOR = "honor";
    public static final String LOGIN_TYPE_YUAN_YOU = "yuanyou";
    public static final String LOGIN_TYPE_LEI_DIAN = "ldmnq";

    /**
     * Both codes are positive, which Activity.startActivityForResult needs in order to deliver a
     * result; the result code is the request code plus one.
     */
    public static final int REQUEST_CODE_PST = 0x5053;
    public static final int RESULT_CODE_PST = 0x5054;

    /** Events the SDK reports itself; a game may not report them. */
    public static final List<String> SDK_EVENT_LIST = Arrays.asList("sdk_login_start", "sdk_login_success",
            "sdk_login_failure", "sdk_login_error", "sdk_track_role", "sdk_privacy_eu_view", "sdk_privacy_eu_agree");
}
