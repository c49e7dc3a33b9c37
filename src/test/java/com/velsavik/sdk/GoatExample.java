package com.velsavik.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.velsavik.sdk.bean.GoatEventWithPriceParams;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.share.SharePicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import standin.GoatMailbox;
import standin.SdkServer;

/**
 * The Goat SDK's short example: a game's part only. It starts the stand-in server, creates the game's activity
 * under Robolectric, calls GoatSDK.getInstance().initSDK, then the GoatSDK, GoatPlatform (gt...) or EfunSdk (efun...) calls
 * named in -Dgoat.calls (comma-separated,
 * arguments after ':'), in order, and prints what each callback receives (and the toast, page or screen a call
 * shows).
 * Run with: mvn -B test -Dtest=GoatExample -Dgoat.calls=signIn,logEvent:level_up (README: "Goat SDK example").
 */
@RunWith(RobolectricTestRunner.class)
public class GoatExample {
    private final Gson gson = new Gson();
    private Activity activity;
    private int pending;

    @Test
    public void run() throws Exception {
        SdkServer server = null;
        // the app's setting names this port; another run on the machine may hold it for a while
        for (int tries = 0; server == null; tries++) {
            try {
                server = SdkServer.start(SdkServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (tries == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            GoatSDK.getInstance().initSDK(activity.getApplication(), activity);
            System.out.println("initSDK: sdk " + GoatSDK.getInstance().getSdkVersion());
            settle();
            for (String call : System.getProperty("goat.calls", "signIn").split(",")) {
                if (!call.trim().isEmpty()) {
                    call(call.trim().split(":"));
                    settle();
                }
            }
        } finally {
            server.stop();
        }
    }

    private GoatRole role() {
        GoatRole role = new GoatRole();
        role.setGoatServerId("1");
        role.setGoatServerName("S1");
        role.setGoatRoleId("1001");
        role.setGoatRoleName("Hero");
        role.setGoatRoleLevel("10");
        return role;
    }

    private void call(String[] c) {
        GoatSDK sdk = GoatSDK.getInstance();
        String name = c[0];
        String a1 = c.length > 1 ? c[1] : "";
        String a2 = c.length > 2 ? c[2] : "";
        switch (name) {
            case "signIn": sdk.signIn(activity, print(name)); break;
            case "defaultLogin": sdk.defaultLogin(activity, print(name)); break;
            case "signInWithAccount": sdk.signInWithAccount(activity, a1, a2, print(name)); break;
            case "signInWithThird": sdk.signInWithThird(activity, a1, print(name)); break;
            case "bindWithThird": sdk.bindWithThird(activity, a1, print(name)); break;
            case "sendGuardCode": sdk.sendGuardCode(activity, a1, print(name)); break;
            case "bindWithAccount": sdk.bindWithAccount(activity, a1, a2, GoatMailbox.lastCode(a1, "bind_email"), print(name)); break;
            case "forgotPassword": sdk.forgotPassword(activity, a1, a2, GoatMailbox.lastCode(a1, "bind_email"), print(name)); break;
            case "changePassword": sdk.changePassword(activity, a1, a2, print(name)); break;
            case "logout": sdk.logout(activity, print(name)); break;
            case "trackRole": sdk.trackRole(activity, role(), new HashMap<String, String>()); break;
            case "logEvent":
                if (c.length > 3) {
                    GoatEventWithPriceParams price = new GoatEventWithPriceParams();
                    price.amount = Double.parseDouble(a2);
                    price.currency = c[3];
                    sdk.logEvent(activity, a1, price);
                } else {
                    sdk.logEvent(activity, a1);
                }
                break;
            case "setLanguage": sdk.setLanguage(activity, a1); break;
            case "getLanguage": System.out.println("getLanguage: " + sdk.getLanguage(activity)); break;
            case "getAnnouncement": sdk.getAnnouncement(activity, print(name)); break;
            case "openUrl": sdk.openUrl(activity, String.join(":", java.util.Arrays.copyOfRange(c, 1, c.length)), role()); break;
            case "startCustomService": sdk.startCustomService(activity, role()); break;
            case "share":
                SharePicture picture = new SharePicture();
                picture.shareLinkUrl = "https://example.org/" + a1;
                sdk.share(activity, "facebook", picture, print(name));
                break;
            case "startStore": sdk.startStore(activity, a1.isEmpty() ? "review" : a1, print(name)); break;
            case "attributionReward": sdk.attributionReward(activity, role(), print(name)); break;
            case "uploadCloudMessageToken": sdk.uploadCloudMessageToken(activity, print(name)); break;
            case "getDeviceId": System.out.println("getDeviceId: " + sdk.getDeviceId(activity)); break;
            case "getPlatform": System.out.println("getPlatform: " + sdk.getPlatform(activity)); break;
            case "efunSignIn": EfunSdk.signIn(activity, print(name)); break;
            case "efunLogEvent": EfunSdk.logEvent(activity, a1); break;
            case "efunLogout": EfunSdk.logout(activity, print(name)); break;
            case "gtInit": GoatPlatform.gtInit(activity); break;
            case "gtLogin": GoatPlatform.gtLogin(old(name)); break;
            case "gtAccountLogin": GoatPlatform.gtAccountLogin(a1, a2, old(name)); break;
            case "gtSocialLogin": GoatPlatform.gtSocialLogin(activity, a1, old(name)); break;
            case "gtRegister": GoatPlatform.gtRegister(a1, a2, "", old(name)); break;
            case "gtBindingAccount": GoatPlatform.gtBindingAccount(a1, a2, "", old(name)); break;
            case "gtLogOut": GoatPlatform.gtLogOut(); break;
            case "gtTrackEvent":
                com.velsavik.sdk.entity.GoatTrackingEventEntity event = new com.velsavik.sdk.entity.GoatTrackingEventEntity();
                event.setEventName(a1);
                event.setEventChannel(new String[]{"ALL"});
                GoatPlatform.gtTrackEvent(activity, event);
                break;
            case "gtCustomService": GoatPlatform.gtCustomService(activity); break;
            case "gtOpenUrl": GoatPlatform.gtOpenUrl(activity, String.join(":", java.util.Arrays.copyOfRange(c, 1, c.length))); break;
            case "gtAnnouncement": GoatPlatform.gtAnnouncement(activity, old(name)); break;
            case "gtDeviceId": System.out.println("gtDeviceId: " + GoatPlatform.gtDeviceId()); break;
            default: System.out.println(name + ": no such call");
        }
    }

    /** A callback that prints what it receives. */
    private <T> GoatIDispatcherCallback<T> print(final String name) {
        pending++;
        return new GoatIDispatcherCallback<T>() {
            public void onSuccess(String message, T data) {
                pending--;
                System.out.println(name + " onSuccess: " + message + " " + gson.toJson(data));
            }

            public void onFailure(int code, String message) {
                pending--;
                System.out.println(name + " onFailure: " + code + " " + message);
            }

            public void onError(Exception e) {
                pending--;
                System.out.println(name + " onError: " + e);
            }
        };
    }

    /** An old-API (GoatPlatform) callback that prints what it receives. */
    private OldCallback old(final String name) {
        pending++;
        return new OldCallback(name);
    }

    private class OldCallback implements com.velsavik.sdk.callback.GoatLoginCallback, com.velsavik.sdk.callback.GoatRegisterCallback,
            com.velsavik.sdk.callback.GoatBindCallback, com.velsavik.sdk.callback.GoatAnnounceCallback {
        private final String name;

        OldCallback(String name) {
            this.name = name;
        }

        public void onSuccess(com.velsavik.sdk.entity.GoatUserEntity data) {
            pending--;
            System.out.println(name + " onSuccess: " + gson.toJson(data));
        }

        public void onSuccess(org.json.JSONArray data) {
            pending--;
            System.out.println(name + " onSuccess: " + data);
        }

        public void onFailure(int code, String message) {
            pending--;
            System.out.println(name + " onFailure: " + code + " " + message);
        }
    }

    /** Runs the main looper until the calls made so far have answered (or two seconds passed: some calls only toast). */
    private void settle() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 2000; pending > 0 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a second passes between the game's calls (the SDK drops a call repeated within 800 ms)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        printOpened(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        printOpened(shadowOf(activity).getNextStartedActivity());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.content) != null) {
            android.view.View page = ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            if (page instanceof WebView) {
                System.out.println("page: " + shadowOf((WebView) page).getLastLoadedUrl());
            }
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    private static void printOpened(android.content.Intent opened) {
        if (opened != null) {
            System.out.println("opens: " + (opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getDataString()));
        }
    }
}
