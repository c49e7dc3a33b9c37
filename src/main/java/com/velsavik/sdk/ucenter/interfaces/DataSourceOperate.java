/*
 * Lists the add, update, delete, clear and lookup operations on stored records.
 */
package com.velsavik.sdk.ucenter.interfaces;

import java.util.List;

/**
 * The operations of a local record store.
 */
public interface DataSourceOperate<T> {
    /**
     * A varargs call may pass any number of records.
     */
    void addRecord(T... elements);

    void updateRecord(T... elements);

    void updateRecord(int type, String value);

    void deleteRecord(T... objects);

    void cleanRecord();

    List<T> loadAllRecord();

    T obtainRecordById(String identity);
}
