/*
 * Runs ZenvovoGameSdkProxy.callFunction under Robolectric with a real Activity, a JSON argument
 * holding empty serverno and role_id, and a callback that records which of its three methods runs.
 * The test passes only if callFunction returns null and the callback's only call is onError.
 */
package com.zenvovo.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.zenvovo.platform.android.game.proxy.IZenvovoCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZenvovoGameSdkProxyTest {

    /** A function this channel lacks (KorSplashActivity's efunOpenWebPage) answers onError, so its caller goes on. */
    @Test
    public void unknownFunctionAnswersOnError() throws Exception {
        // setup() takes the Activity through create, start and resume, so the proxy receives a
        // live, resumed Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list must be final so the anonymous callback can add to it. It keeps calls in order,
        // so its printed form shows each call in sequence.
        final List<String> answers = new ArrayList<String>();
        JSONObject json = new JSONObject();
        json.put("serverno", "");
        json.put("role_id", "");

        Object result = ZenvovoGameSdkProxy.getInstance().callFunction(activity, "efunOpenWebPage", json, new IZenvovoCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                answers.add("onSuccess");
            }

            @Override
            public void onError(JSONObject result) {
                answers.add("onError");
            }

            @Override
            public void onOther(JSONObject result) {
                answers.add("onOther");
            }
        });

        assertNull(result);
        // Comparing the printed list checks which callback ran and that nothing else ran. A second
        // call of any kind would lengthen it beyond "[onError]".
        assertEquals("[onError]", answers.toString());
    }
}
