package com.dalrevex.sdk.common.interfaces;

import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;

/**
 * The game's listener for account changes made in the SDK's own screens.
 */
public interface UnionListener {
    void cancellationAccountEvent(None none);

    void switchAccountEvent(UnionUser user);

    void bindAccountEvent(UnionUser user);

    void logoutEvent();
}
