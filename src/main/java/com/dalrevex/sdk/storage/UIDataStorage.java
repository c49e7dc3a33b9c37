package com.dalrevex.sdk.storage;

/**
 * The screens' texts under the name some screens import: the same store as base.storage.UIDataStorage.
 */
public class UIDataStorage extends com.dalrevex.sdk.base.storage.UIDataStorage {
}
