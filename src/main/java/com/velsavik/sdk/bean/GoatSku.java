/*
 * Describes one store product: its id, type, title and description, and its price three ways, as
 * shown text, local text, and a micro amount with a currency code. Plain getters and setters with
 * no checks.
 */
package com.velsavik.sdk.bean;

/**
 * A store product with its price as the store shows it.
 */
public class GoatSku {
    private String sku;
    private String type;
    private String title;
    private String description;
    /**
     * Price text for display; nothing here parses it into a number.
     */
    private String price;
    private String localPrice;
    /**
     * The price as a whole number of millionths of the currency unit, so 0.99 is 990000; a long
     * avoids the rounding of a double.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLocalPrice() {
        return localPrice;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
