package com.dravalix.xiyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command (README "Start the app"): starts the app as AppHost does, then makes the game's PlatformInterface
 * calls named in -Dcalls, in order, and prints what the game receives ("Unity <- ..."), what each call returns, the
 * screen that shows and its toasts. Its name keeps it out of the test run; -Dtest=StartApp selects it.
 * A call is Name or Name(arg,arg...); {code} stands for the last code mailed to the e-mail address last named. The
 * player's part: tap(id) and type(id,text) on the screen showing; remind(8|9|10) lets that reminder come due.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final Pattern CALL = Pattern.compile("(\\w+)(?:\\(([^)]*)\\))?");

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        System.out.println("== KorSplashActivity -> MainActivity, SDK initialised");
        MainActivity main = host.start();
        String screen = null;
        String toast = null;
        String mail = "";
        Matcher m = CALL.matcher(System.getProperty("calls", ""));
        while (m.find()) {
            String name = m.group(1);
            String[] args = m.group(2) == null || m.group(2).isEmpty() ? new String[0] : m.group(2).split(",", -1);
            for (int i = 0; i < args.length; i++) {
                mail = args[i].contains("@") ? args[i] : mail;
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
                } else {
                    Object result = host.call(name, args);
                    if (result != null) {
                        System.out.println("returns: " + result);
                    }
                }
            } catch (Exception e) {
                System.out.println("fails: " + (e.getCause() != null ? e.getCause() : e));
            }
            Dialog dialog = host.screen();
            String shown = dialog == null ? null : host.describe(dialog);
            if (!Objects.equals(shown, screen)) {
                System.out.println("Screen: " + (shown == null ? "(the game)" : shown));
                screen = shown;
            }
            opened(main);
            if (!Objects.equals(host.toast(), toast)) {
                toast = host.toast();
                System.out.println("Toast: " + toast);
            }
        }
        host.stop();
    }

    private static void opened(MainActivity main) {
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            System.out.println("Opens: " + intent);
        }
    }
}
