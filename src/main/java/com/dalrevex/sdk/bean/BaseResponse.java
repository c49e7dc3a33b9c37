package com.dalrevex.sdk.bean;

import java.io.Serializable;

/**
 * Base of the beans the server sends.
 */
public class BaseResponse implements Serializable {
    public BaseResponse() {
    }
}
