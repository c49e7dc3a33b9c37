package com.velsavik.sdk.bean;

// Wraps an item together with its position and the size of its list.
public class ItemData<T> {

    /**
     * Leaves data null and position and size 0.
     */
    public ItemData() {
    }

    /**
     * Stores the values as given, with no check that position is below size.
     */
    public ItemData(T data, int position, int size) {
        this.data = data;
        this.position = position;
        this.size = size;
    }

    public T data;
    public int position;
    public int size = 0;

    @Override
    public String toString() {
        return "ItemData{" +
                "data=" + data +
                ", position=" + position +
                ", size=" + size +
                '}';
    }
}
