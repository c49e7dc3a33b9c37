package com.dalrevex.sdk.bean;

/**
 * The data of an answer that carries none.
 */
public class None {
    public None() {
    }
}
