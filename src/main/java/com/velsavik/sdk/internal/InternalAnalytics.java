/*
 * Records in-app-purchase callbacks that did not succeed and uploads them in batches, separately
 * from regular event tracking. Each recordIapError call stores one entry in CommonLogDatabase and
 * then re-queries the stored entries. The query callback decides whether to upload, and a
 * successful upload clears the stored records. Setting checkToTrack to false forces an upload of
 * whatever is stored, which is how stored entries get flushed at startup.
 */
package com.velsavik.sdk.internal;

import android.content.Context;

import com.velsavik.sdk.database.CommonLogDatabase;
import com.velsavik.sdk.database.QueryFinishCallback;
import com.velsavik.sdk.database.bean.LogEntity;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.utils.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主动上报"非成功状态"活动(与Trakcing分开)
 */
public class InternalAnalytics {
    /**
     * Batch threshold. When checking, an upload happens only once at least this many records are
     * stored.
     */
    private static final int TRACK_COUNT = 10;
    private final CommonLogDatabase mCommonLogDatabase;

    public InternalAnalytics(Context context) {
        mCommonLogDatabase = new CommonLogDatabase(context);
    }

    /**
     * Writes the new error first so the re-query below sees it in its count. With 9 stored
     * records, the 10th call reaches the threshold and triggers an upload.
     */
    public void recordIapError(Context context, String userId, String goatOrderId, int responseCode, String responseMessage) {
        mCommonLogDatabase.recordIapError(context, userId, goatOrderId, responseCode, responseMessage);
        queryIapError(context, true);
    }

    public void queryIapError(Context context, boolean checkToTrack) {
        mCommonLogDatabase.queryIapErrorInfo(
                context,
                getIabErrorRecordQueryCallback(context, checkToTrack)
        );
    }

    /**
     * An empty result never uploads. With checkToTrack set, 1 to 9 records are kept locally and 10
     * or more are sent. Without it, any non-empty list is sent at once.
     */
    private QueryFinishCallback<LogEntity> getIabErrorRecordQueryCallback(final Context context, final boolean checkToTrack) {
        return new QueryFinishCallback<LogEntity>() {
            @Override
            public void onQueryFinished(List<LogEntity> list) {
                if (!list.isEmpty()) {
                    if (checkToTrack) {
                        if (list.size() < TRACK_COUNT) {
                            LogUtils.i("本地记录已有" + list.size() + "条,未满" + TRACK_COUNT + "条,不进行上传");
                            return;
                        } else {
                            LogUtils.i("本地记录已大于等于" + TRACK_COUNT + "条,进行上传");
                        }
                    }
                    trackIabError(list, context);
                }
            }
        };
    }

    /**
     * Sends one JSON array whose elements hold key (the log type), value (the stored content
     * parsed back into a JSON object) and create_time. If any stored content is not valid JSON,
     * the JSONException stops the whole batch, no request is made and the records stay stored.
     */
    private void trackIabError(List<LogEntity> list, Context context) {
        try {
            JSONArray jsonArray = new JSONArray("[]");
            for (LogEntity entity : list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", entity.getLogType());
                jsonObject.put("value", new JSONObject(entity.getContent()));
                jsonObject.put("create_time", entity.getTime());
                jsonArray.put(jsonObject);
            }
            HttpManager.iabError(jsonArray.toString(), getIapTrackCallback(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private InnerCallback getIapTrackCallback(final Context context) {
        return new InnerCallback() {
            @Override
            public void onResponse(int cmd, JSONObject json) {
                int state = json.optInt("errCode", -1);
                // Only errCode 0 clears the local table. Any other code, or a missing one (read as
                // -1), keeps the records for the next batch.
                if (state == 0) {
                    LogUtils.i("IAP回调非成功状态上报成功,清空本地记录");
                    mCommonLogDatabase.cleanIabRecord(context);
                } else {
                    LogUtils.i("IAP回调非成功状态上报失败:" + state);
                }
            }

            @Override
            public void onError(int cmd, String msg) {
                LogUtils.i("IAP回调非成功状态上报失败:" + msg);
            }
        };
    }
}
