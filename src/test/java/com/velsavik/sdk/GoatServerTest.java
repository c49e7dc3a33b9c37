package com.velsavik.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.entity.GoatUserEntity;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import standin.SdkServer;

/** The Goat tests' part: the stand-in server for each test class, and what a call handed its callback. */
public abstract class GoatServerTest {
    protected static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The app's setting names this port; another run on the machine may hold it for a while.
        server = SdkServer.start(SdkServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new GoatSDK for the test: the SDK's click guard keeps its clock across tests, whose clocks start over. */
    public static void newSdk() throws Exception {
        java.lang.reflect.Field sdk = GoatSDK.class.getDeclaredField("INSTANCE");
        sdk.setAccessible(true);
        sdk.set(null, null);
    }

    /** Lets the main thread run what the server's answers posted until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a call handed its callback. */
    public static class Answer<T> implements GoatIDispatcherCallback<T> {
        public T data;
        public Integer code;
        public String message;
        public Exception error;
        public boolean done;

        @Override
        public void onSuccess(String message, T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done = true;
        }

        public Answer<T> call(Consumer<Answer<T>> call) throws Exception {
            call.accept(this);
            return await();
        }

        public Answer<T> await() throws Exception {
            waitFor(() -> done);
            assertNull(error);
            return this;
        }
    }

    /** What an old-API (GoatPlatform) callback received. */
    public static final class OldAnswer extends Answer<Object> implements GoatLoginCallback, GoatAnnounceCallback, GoatRegisterCallback,
            GoatBindCallback, GoatPayCallback {
        public GoatUserEntity user;
        public JSONArray list;

        @Override
        public void onSuccess(GoatUserEntity user) {
            this.user = user;
            done = true;
        }

        @Override
        public void onSuccess(JSONArray list) {
            this.list = list;
            done = true;
        }

        @Override
        public void onSuccess(String message) {
            this.message = message;
            done = true;
        }

        @Override
        public OldAnswer await() throws Exception {
            super.await();
            return this;
        }
    }
}
