package com.velsavik.sdk.bean;

/**
 * The data of an answer that carries none.
 */
public class None {
}
