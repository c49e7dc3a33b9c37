package com.dalrevex.sdk.bean;

/**
 * The caller's IP address and country.
 */
public class UnionIpInfo {
    public String ip;
    public String country;
    public String countryCode;
}
