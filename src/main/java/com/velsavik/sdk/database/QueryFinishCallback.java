package com.velsavik.sdk.database;

import java.util.List;

/**
 * Told of the rows a background query read.
 */
public interface QueryFinishCallback<T> {
    void onQueryFinished(List<T> list);
}
