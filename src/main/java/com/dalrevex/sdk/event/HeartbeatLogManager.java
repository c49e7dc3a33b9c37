/*
 * Buffers touch samples from saveMotionEvent while started, each stamped with its offset from the
 * last resume. The buffer is posted to the log server's /v1/touches path from onStop or onDestroy
 * and cleared on upload. The buffer and the started flag are reached through synchronized methods.
 * startOrSkipUploadHeartbeatLogs must run first, since it alone sets started; before that every
 * touch is ignored.
 */
package com.dalrevex.sdk.event;

import android.app.Activity;

import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The player's touches (action, x, y, time) in each stretch the game is in front, uploaded when it leaves
 * the front; started by startOrSkipUploadHeartbeatLogs.
 */
public class HeartbeatLogManager {
    private static final HeartbeatLogManager INSTANCE = new HeartbeatLogManager();
    /**
     * Caps the buffer, so touches past 1000 before the next upload are dropped rather than queued.
     */
    private static final int MAX_EVENTS = 1000;
    private final List<float[]> events = new ArrayList<>();
    private boolean started;
    private long resumeTime;

    public static HeartbeatLogManager getInstance() {
        return INSTANCE;
    }

    public void startOrSkipUploadHeartbeatLogs(Activity activity) {
        started = true;
        resumeTime = System.currentTimeMillis();
    }

    /** The touches are no longer recorded or uploaded, those not yet sent dropped. */
    public synchronized void stopUploadHeartbeatLogs() {
        started = false;
        events.clear();
    }

    public void onResume(Activity activity) {
        resumeTime = System.currentTimeMillis();
    }

    public synchronized void saveMotionEvent(int action, float x, float y, long time) {
        if (started && events.size() < MAX_EVENTS) {
            // The time is kept as milliseconds since resumeTime in a float, e.g. a touch 2500 ms
            // after resume is stored as 2500.0. Offsets past about 16.7 million ms lose their low
            // digits.
            events.add(new float[]{action, x, y, time - resumeTime});
        }
    }

    public void onStop(Activity activity) {
        upload(activity);
    }

    public void onDestroy(Activity activity) {
        upload(activity);
    }

    private synchronized void upload(Activity activity) {
        if (!started || events.isEmpty()) {
            return;
        }
        HashMap<String, Object> body = new HashMap<>();
        // start is the resume time current at upload, so the stored offsets are measured from it
        // only if no onResume came in between.
        body.put("start", resumeTime);
        // The body gets its own copy of the list, so the clear below leaves the sent touches
        // intact.
        body.put("touches", new ArrayList<>(events));
        events.clear();
        UnionHttpApi.log(activity, "/v1/touches", body, new LogManager.LogCallback("touches"), new TypeToken<Resp<None>>() {
        });
    }
}
