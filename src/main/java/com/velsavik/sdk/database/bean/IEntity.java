package com.velsavik.sdk.database.bean;

/**
 * Declares no members, and the type parameter T constrains nothing here.
 */
interface IEntity<T> {
}
