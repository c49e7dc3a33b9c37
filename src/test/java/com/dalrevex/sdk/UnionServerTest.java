package com.dalrevex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevex.sdk.common.interfaces.DispatcherCallback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.SdkServer;

/** The Union tests' part: the stand-in server for each test, and what a call's dispatcher heard. */
public abstract class UnionServerTest {
    protected SdkServer server;

    @Before
    public void startServer() throws Exception {
        // The port union_base_url names; another build's tests on this machine may hold it for a while.
        server = SdkServer.start(SdkServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A field of the SDK as a new process has it (null or false): the SDK's singletons outlive a test. */
    protected static void forget(Class<?> type, String name, Object object) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, field.getType() == boolean.class ? (Object) false : null);
    }

    /** The SDK's singletons of these classes start anew: they would keep an earlier test's app, settings or state. */
    protected static void newInstances(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            forget(type, "INSTANCE", null);
        }
    }

    /** Test of either class: each starts a day later on the clock than the one before, as the SDK's click lock outlives a test. */
    private static int runs;

    protected static void laterThanTheTestsBefore() {
        ShadowSystemClock.advanceBy(Duration.ofDays(++runs));
    }

    /** What a call's dispatcher heard. */
    public static class Answer<T> implements DispatcherCallback<T> {
        public volatile int answers;
        public T data;
        public int code;
        public String msg;

        public void onSuccess(String msg, T data) {
            this.msg = msg;
            this.data = data;
            answers++;
        }

        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
            answers++;
        }

        public void onError(Exception e) {
            code = -2;
            msg = String.valueOf(e);
            answers++;
        }
    }

    /** The call, given a new Answer, once the Answer has heard from it. */
    protected <T> Answer<T> call(Consumer<Answer<T>> call) throws InterruptedException {
        Answer<T> answer = new Answer<>();
        call.accept(answer);
        await(() -> answer.answers > 0);
        return answer;
    }

    /** Lets the main thread run what the server's answers posted, for the given rounds of 20 ms. */
    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits (answers come from the server on other threads) until done, for at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            settle(1);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A second later: the SDK's click lock lets the same call through again. */
    public static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The first view of that type in the tree, or null. */
    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
