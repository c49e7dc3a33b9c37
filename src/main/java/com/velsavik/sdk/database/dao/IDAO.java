package com.velsavik.sdk.database.dao;

import java.util.List;

/**
 * Reads and writes the rows of one table of the SDK's own database.
 */
public interface IDAO<T> {
    int delete(String id);

    long insert(T entity);

    long insertAll(List<T> entities);

    List<T> query();
}
