/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): the payment channels the project's code uses.
 */
package com.efun.sdk.entrance.constant;

public enum EfunPayType {
    PAY_GOOGLE
}
