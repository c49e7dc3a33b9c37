/*
 * Holds methods exposed to page JavaScript through @JavascriptInterface. close, jsAskBack,
 * rechargeResult and gtEvent do nothing, and jsAskInfo returns null. jsAskConsume asks
 * GoatPlatform to run its consume flow on the SDK's current activity.
 */
package com.velsavik.sdk.view;

import android.webkit.JavascriptInterface;

import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.LogUtils;

public class DefaultJsObject {

    @JavascriptInterface
    public void close(){

    }

    @JavascriptInterface
    public String jsAskInfo(String json){
        return null;
    }

    @JavascriptInterface
    public void jsAskBack(String str){

    }

    /**
     * 充值结果
     */
    @JavascriptInterface
    public void rechargeResult(String result){

    }

    /**
     * 事件回调
     */
    @JavascriptInterface
    public void gtEvent(String eventstr){

    }


    /**
     * 道具消耗
     */
    @JavascriptInterface
    public void jsAskConsume(String consumstr){
        LogUtils.i("调用商品消耗方法");
        // WebView calls JavascriptInterface methods on a background thread rather than the UI
        // thread, so gtConsume is entered from that thread.
        GoatPlatform.gtConsume(GoatInternal.instance().getActivity());
    }
}
