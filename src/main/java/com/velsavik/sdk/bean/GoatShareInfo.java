/*
 * Holds nothing: the class declares no fields or methods.
 */
package com.velsavik.sdk.bean;

public class GoatShareInfo {
}
