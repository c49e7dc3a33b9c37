package com.dravalix.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.UnionServerTest;
import com.dalrevex.sdk.auth.UserPersisted;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.event.LogManager;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.UnionRoutes;

/**
 * The hosts' part of a run, under Robolectric: the stand-in server, Android starting the launcher and the activity
 * it asks for, Unity calling PlatformInterface's static methods, a player's taps and typing on the SDK's screens. It
 * runs the server and waits as the Union tests do.
 */
class AppHost extends UnionServerTest {
    private ActivityController<MainActivity> main;
    private ServiceController<NotificationService> reminders;

    /** Starts the stand-in server, launches KorSplashActivity and follows it to MainActivity until the SDK is up. */
    MainActivity start() throws Exception {
        startServer();
        // A fresh install and process: no session kept, a new SDK (its click locks keep times of an earlier clock),
        // the heartbeat on.
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        UserPersisted.setAuthUser(app, null);
        Cache.getInstance().getFileCache(app).remove(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
        forget(UnionSDK.class, "INSTANCE", null);
        newInstances(MetaData.class); // the manifest read anew: a test may have changed it
        forget(LogManager.class, "heartbeatStopped", LogManager.getInstance());
        UnityPlayer.messages.clear();

        Activity splash = Robolectric.buildActivity(KorSplashActivity.class).setup().get();
        settle(5);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        await(() -> UnionSDK.getInstance().isInit);
        settle(10);
        // Android's permission screen (MainActivity asks to post notifications) is the host's: it goes unanswered.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            settle(1);
        }
        return main.get();
    }

    /** The server starts again, having forgotten every account and session. */
    void restartServer() throws Exception {
        stopServer();
        startServer();
    }

    /** The app built with this manifest meta-data value. */
    void meta(String key, String value) throws Exception {
        shadowOf(main.get().getPackageManager()).getInternalMutablePackageInfo(main.get().getPackageName()).applicationInfo.metaData.putString(key, value);
        newInstances(MetaData.class);
    }

    /** The player leaves the game and comes back to it. */
    void leaveAndReturn() throws InterruptedException {
        main.pause().stop().restart().start().resume();
        settle(25);
    }

    void stop() throws Exception {
        forget(UnionSDK.class, "INSTANCE", null);
        if (reminders != null) {
            reminders.destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        stopServer();
    }

    /** Unity's call of PlatformInterface's static method of that name with these arguments; its return value. */
    Object call(String name, String... args) throws Exception {
        later(); // so that the SDK's click lock lets a repeated call through
        for (Method m : PlatformInterface.class.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = value(m.getParameterTypes()[i], args[i]);
                }
                Object result = m.invoke(null, values);
                settle(25);
                return result;
            }
        }
        throw new IllegalArgumentException("PlatformInterface has no " + name + " with " + args.length + " arguments");
    }

    /** The engine's native code calling the SDK's bridge, SDKBase.doApi; the native stand-in prints its answers. */
    void doApi(String apiName, String json) throws InterruptedException {
        later();
        Thread.sleep(200); // surefire passes on the lines printed here later than the native stand-in's stderr
        UnionSDK.getInstance().doApi(apiName, json);
        settle(25);
    }

    private static Object value(Class<?> type, String text) {
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        }
        return text;
    }

    /** The last code the stand-in server mailed to this address. */
    static String code(String address) {
        List<String> mails = UnionRoutes.mailbox(address);
        return mails.isEmpty() ? "" : mails.get(mails.size() - 1);
    }

    /** What the game received, oldest first. */
    List<String> messages() {
        return UnityPlayer.messages;
    }

    /** Waits (answers come from the server on other threads) until the game receives a message containing text. */
    String received(String text) throws InterruptedException {
        await(() -> find(text) != null);
        return find(text);
    }

    private String find(String text) {
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                if (message.contains(text)) {
                    return message;
                }
            }
        }
        return null;
    }

    /** The SDK's screen now showing, or null. */
    Dialog screen() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            top = dialog.isShowing() ? dialog : top;
        }
        return top;
    }

    /** The screen's name and each text it shows, as id=text. */
    String describe(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), texts);
        return dialog.getClass().getSimpleName() + " " + texts;
    }

    private static void texts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            texts.add("page=" + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? "<" + tv.getHint() + ">" : tv.getText();
            if (text != null && text.length() > 0) {
                String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + "=";
                texts.add(id + text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The player taps the view of that id on the screen showing (a view takes one tap per 500 ms). */
    void tap(String id) throws InterruptedException {
        Thread.sleep(510);
        assertTrue(id, view(id).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle(25);
    }

    /** The player types text into the field of that id on the screen showing. */
    void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private View view(String id) {
        View view = screen().findViewById(Resource.getId(screen().getContext(), id));
        if (view == null || !view.isShown()) { // a hidden view, too, is out of the player's reach
            throw new IllegalArgumentException("no view " + id + " shown on " + describe(screen()));
        }
        return view;
    }

    /**
     * The reminder the game set (SharedPreferences "PUSH", key 8, 9 or 10: its time) comes due now while the game is
     * in the background; Android runs the NotificationService MainActivity started (once: later reminders go to the
     * same service), whose next check, within a minute, posts it. The earlier notifications are cleared. Returns the
     * posted text.
     */
    String remind(int which) throws InterruptedException {
        Context app = main.get().getApplicationContext();
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
        if (reminders == null) {
            Intent started = shadowOf(main.get()).getNextStartedService();
            while (started.getComponent() == null || !started.getComponent().getClassName().equals(NotificationService.class.getName())) {
                started = shadowOf(main.get()).getNextStartedService();
            }
            reminders = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // The service checks every 30 s (60 s after posting) whether a reminder's minute is now's: it stays due till then.
        for (int i = 0; i < 1300 && shadowOf(nm).size() == 0; i++) {
            app.getSharedPreferences("PUSH", Context.MODE_PRIVATE).edit().putLong(String.valueOf(which), System.currentTimeMillis()).commit();
            Thread.sleep(50);
        }
        return shadowOf(nm).size() == 0 ? null : String.valueOf(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
    }
}
