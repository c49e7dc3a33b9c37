/*
 * Sends the Adjust device ID for a user to the server once. If the ID is not yet available, it
 * polls every 5 seconds on a Handler until the ID appears or the counter reaches its limit. A
 * successful response with errCode 0 saves a flag so that later calls for the same user skip the
 * upload.
 */
package com.velsavik.sdk.internal;

import android.os.Handler;
import android.text.TextUtils;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.BaseCallback;
import com.velsavik.sdk.utils.LogUtils;

import org.json.JSONObject;

public class UploadAdjustIdTask {

    /**
     * Seconds waited so far, in steps of 5. It is static and is not reset here, so every call in
     * the process shares the same budget.
     */
    private static int time = 0;

    public static void uploadAdjustId(String UserId) {
        if (VelsaVikConfig.getInstance().isDebug()) {
            LogUtils.e(GoatDataHelper.instance().getAdjustID());
        }
        // Uploads when either stored upload flag is unset, or when the stored user ID differs from
        // the one passed in.
        if (!GoatDataHelper.instance().isUpAdjustID() || !GoatDataHelper.instance().isUpAdjustIDnew() || !GoatDataHelper.instance().getUserId().equals(UserId)) {
            if (!TextUtils.isEmpty(GoatDataHelper.instance().getAdjustID())) {
                // Only errCode 0 sets the uploaded flag. Failures leave it unset, so a later call
                // tries again.
                HttpManager.upAdjustIdNew(UserId, new BaseCallback() {
                    @Override
                    public void onResponse(int cmd, JSONObject json) {
                        int success = json.optInt("errCode", -1);
                        if (success == 0) {
                            GoatDataHelper.instance().saveUpAdjustIDnew();
                        }
                    }

                    @Override
                    public void onError(int cmd, String msg) {
                        super.onError(cmd, msg);
                    }
                });
            } else {
                // new Handler() binds to the calling thread's Looper, so this method must run on a
                // thread that has one, such as the main thread.
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Each empty check re-posts itself and adds 5. On the check where the
                        // counter reaches 60, the pending post is removed again, so a single call
                        // from a fresh counter makes 12 checks before giving up.
                        if (TextUtils.isEmpty(GoatDataHelper.instance().getAdjustID())) {
                            handler.postDelayed(this, 5000);
                            time = time + 5;
                            if (time >= 60) {
                                handler.removeCallbacks(this);
                            }
                            LogUtils.e("AdjustID is null");
                        } else {
                            HttpManager.upAdjustIdNew(UserId, new BaseCallback() {
                                @Override
                                public void onResponse(int cmd, JSONObject json) {
                                    int success = json.optInt("errCode", -1);
                                    if (success == 0) {
                                        GoatDataHelper.instance().saveUpAdjustIDnew();
                                    }
                                }

                                @Override
                                public void onError(int cmd, String msg) {
                                    super.onError(cmd, msg);
                                }
                            });
                            handler.removeCallbacks(this);
                        }
                    }
                };
                handler.postDelayed(runnable, 5000);//每五秒执行一次runnable.
            }
        }
    }
}
