package com.dalrevex.sdk.bean;

/**
 * Parameters of a tracked event; a game's subclass adds its fields, which GsonUtils.class2Map turns into a map.
 */
public class UnionEventParams {
}
