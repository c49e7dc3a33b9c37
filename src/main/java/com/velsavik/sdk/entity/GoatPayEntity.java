package com.velsavik.sdk.entity;

import com.velsavik.sdk.bean.GoatPay;

/**
 * One purchase as the game asks the old API for it: the same fields as the new API's GoatPay.
 */
public class GoatPayEntity extends GoatPay {
}
