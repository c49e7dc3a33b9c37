/*
 * getTransferPrice: for EUR the sign moves behind the amount, for USD the "US" prefix goes and "$"
 * stays in front, and a null price gives "".
 */
package com.velsavik.sdk.billing.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PriceUtilsTest {

    @Test
    public void listedCurrencyMovesItsSymbolToTheEndAndOthersKeepIt() {
        assertEquals("1,99€", PriceUtils.getTransferPrice("€1,99", "EUR"));
        assertEquals("$0.99", PriceUtils.getTransferPrice("US$0.99", "USD"));
        assertEquals("", PriceUtils.getTransferPrice(null, "EUR"));
    }
}
