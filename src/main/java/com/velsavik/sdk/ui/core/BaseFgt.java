package com.velsavik.sdk.ui.core;

/**
 * Base of the account-manager pages: the user-center page base, hosted on
 * GoatMembershipActivity's container.
 */
public abstract class BaseFgt extends com.velsavik.sdk.ucenter.ui.fgts.BaseFgt {
}
