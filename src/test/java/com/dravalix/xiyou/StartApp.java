package com.dravalix.xiyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.UnionRoutes;

/**
 * The start command (README "Start the app"): starts the app as AppHost does, then makes the game's PlatformInterface
 * calls named in -Dcalls, in order, and prints what the game receives ("Unity <- ..."), what each call returns, the
 * screen that shows and its toasts. Its name keeps it out of the test run; -Dtest=StartApp selects it.
 * A call is Name or Name(arg,arg...); {code} stands for the last code mailed to the e-mail address last named. The
 * player's part: tap(id) and type(id,text) on the screen showing; remind(8|9|10) lets that reminder come due; leave
 * leaves the game and comes back (printing the heartbeat and touch logs the server received). The engine's native
 * code: doApi(apiName,{json}) calls SDKBase.doApi, whose answers the native stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final Pattern CALL = Pattern.compile("(\\w+)(?:\\(([^)]*)\\))?");
    private static final Pattern MAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        System.out.println("== KorSplashActivity -> MainActivity, SDK initialised");
        MainActivity main = host.start();
        String screen = shown(host, null);
        String toast = null;
        String mail = "";
        Matcher m = CALL.matcher(System.getProperty("calls", ""));
        while (m.find()) {
            String name = m.group(1);
            // doApi's second argument is its JSON, taken whole
            String[] args = m.group(2) == null || m.group(2).isEmpty() ? new String[0] : m.group(2).split(",", name.equals("doApi") ? 2 : -1);
            for (int i = 0; i < args.length; i++) {
                Matcher address = MAIL.matcher(args[i]);
                mail = address.find() ? address.group() : mail;
                args[i] = args[i].replace("{code}", AppHost.code(mail));
            }
            System.out.println("== " + name + String.join(",", args).replaceAll("^(.+)$", "($1)"));
            try {
                if (name.equals("tap")) {
                    host.tap(args[0]);
                } else if (name.equals("type")) {
                    host.type(args[0], args[1]);
                } else if (name.equals("remind")) {
                    System.out.println("Notification: " + host.remind(Integer.parseInt(args[0])));
                } else if (name.equals("doApi")) {
                    host.doApi(args[0], args.length > 1 ? args[1] : "{}");
                } else if (name.equals("leave")) {
                    int beats = UnionRoutes.logs("heartbeat").size();
                    int touches = UnionRoutes.logs("touches").size();
                    host.leaveAndReturn();
                    received("heartbeat", beats);
                    received("touches", touches);
                } else {
                    Object result = host.call(name, args);
                    if (result != null) {
                        System.out.println("returns: " + result);
                    }
                }
            } catch (Exception e) {
                System.out.println("fails: " + (e.getCause() != null ? e.getCause() : e));
            }
            screen = shown(host, screen);
            opened(main);
            if (!Objects.equals(host.toast(), toast)) {
                toast = host.toast();
                System.out.println("Toast: " + toast);
            }
        }
        host.stop();
    }

    /** Prints the screen showing (by id and text) if it is not the one shown before; returns it. */
    private static String shown(AppHost host, String before) {
        Dialog dialog = host.screen();
        String shown = dialog == null ? null : host.describe(dialog);
        if (!Objects.equals(shown, before)) {
            System.out.println("Screen: " + (shown == null ? "(the game)" : shown));
        }
        return shown;
    }

    /** What the stand-in server's log path of that kind received after its first seen records. */
    private static void received(String kind, int seen) {
        List<JsonObject> logs = UnionRoutes.logs(kind);
        for (JsonObject log : logs.subList(seen, logs.size())) {
            System.out.println("Server <- /v1/" + kind + " " + log);
        }
    }

    private static void opened(MainActivity main) {
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            System.out.println("Opens: " + intent);
        }
    }
}
