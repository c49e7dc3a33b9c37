package com.dalrevex.sdk.bean;

/**
 * One age range to choose, with its monthly spending limit.
 */
public class UnionAgeLimit {
    public String name;
    public String desc;
    public int type;

    public UnionAgeLimit(String name, String desc, int type) {
        this.name = name;
        this.desc = desc;
        this.type = type;
    }
}
