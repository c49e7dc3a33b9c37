/*
 * Dispatcher invoked when the user's account bindings change; it carries no data.
 */
package com.velsavik.sdk.ui.core;

import com.velsavik.sdk.common.interfaces.IDispatcher;

/**
 * 绑定状态变化回调
 */
public interface BindStatusChanged extends IDispatcher {

    void changed();

}
