/*
 * Reports the app install to the server once. A local tag is saved only after a success.
 */
package com.velsavik.sdk.internal;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;

import org.json.JSONObject;

public class UploadInstallLogTask {

    /**
     * 安装上报功能
     */
    public static void uploadInstallLog() {
        if (!GoatDataHelper.instance().isInstallLog()) {
            HttpManager.upInstallLog(null, new InnerCallback() {
                @Override
                public void onResponse(int cmd, JSONObject json) {
                    int state = json.optInt("errCode", -1);
                    // Only errCode 0 saves the tag. Errors and other codes leave it unset, so the
                    // next call reports again.
                    if (state == 0) {
                        GoatDataHelper.instance().saveInstallLogTag();
                    }
                }

                @Override
                public void onError(int cmd, String msg) {
                }
            });
        }
    }
}
