/*
 * Reports that the app was opened from a notification: when the launching intent carries non-empty
 * goat_message_id, goat_date and game_token extras, their values are sent to the server through
 * UnionHttpApi.reportOpenNotification, and the response is ignored.
 */
package com.dalrevex.sdk.feature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.ReportOpenNotification;

public class ActivityIntent {

    public static void executeIntent(Activity activity) {

        Intent intent = activity.getIntent();

        if (activity.getIntent() != null) {
            try {
                Bundle bundle = intent.getExtras();
                // All three extras must be present and non-empty; if any one is missing, nothing
                // is reported.
                if (bundle != null
                        && !TextUtils.isEmpty(bundle.getString("goat_message_id"))
                        && !TextUtils.isEmpty(bundle.getString("goat_date"))
                        && !TextUtils.isEmpty(bundle.getString("game_token"))) {

                    ReportOpenNotification report = new ReportOpenNotification();
                    report.token = bundle.getString("game_token");
                    report.messageId = bundle.getString("goat_message_id");
                    report.date = bundle.getString("goat_date");

                    UnionHttpApi.reportOpenNotification(activity.getApplicationContext(), report, new DispatcherSuccess<JsonObject>() {
                        // The success handler is empty, so a successful report changes nothing on
                        // the client.
                        @Override
                        public void onSuccess(String message, JsonObject data) {

                        }
                    }, new TypeToken<Resp<JsonObject>>() {
                    });
                }
            } catch (Exception e) {
                // Any exception while reading the extras or starting the request is logged and
                // swallowed, so opening the activity is not interrupted.
                Logger.print("ActivityIntent", "executeIntent Exception", e);
            }
        }
    }
}
