package com.velsavik.sdk.bean;

/**
 * Parameters of an event that carries revenue.
 */
public class GoatEventWithPriceParams extends GoatEventParams {
    public double amount;
    public String currency;
}
