package com.dalrevex.sdk.bean;

/**
 * A list item with its position and the size of its list; the Goat SDK's item holder.
 */
public class ItemData<T> extends com.velsavik.sdk.bean.ItemData<T> {
    public ItemData(T data, int position, int size) {
        super(data, position, size);
    }
}
