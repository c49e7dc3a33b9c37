package com.dalrevex.sdk.bean;

/**
 * The chosen age range.
 */
public class UnionAgeRequest {
    public int ageType;
}
