/*
 * Process-wide hub that relays SDK results to the app's listeners. Each result kind has its own
 * lock and listener set. An add method replaces the set's content with the given listener.
 * Dispatch methods, called by the HTTP callbacks, loop over the set calling onSuccess or
 * onFailure. Many error dispatchers also toast the message, so the user sees it even when no
 * listener is registered.
 */
package com.velsavik.sdk.internal;

import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatPermissionCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.utils.ToastUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

/**
 * 功能描述：回调管理类，包括调起的消息回调给App以及对Http内部回调等待消息回调
 */
public class CallbackManager {

    /**
     * volatile makes the fully built instance visible to other threads in the double-checked
     * getInstance below.
     */
    private volatile static CallbackManager instance;

    /**
     * Lazy singleton: the unsynchronized first check avoids locking once the instance exists. The
     * second check inside the lock stops two threads from each creating one.
     */
    public static CallbackManager getInstance() {
        if (instance == null) {
            synchronized (CallbackManager.class) {
                if (instance == null)
                    instance = new CallbackManager();
            }
        }
        return instance;
    }

    /**
     * Each lock guards only changes to its paired set. Dispatchers iterate without it, relying on
     * CopyOnWriteArraySet, whose iterator walks a snapshot and does not throw on concurrent
     * change.
     */
    private Object registerLock = new Object();
    /**
     * After addRegisterCallback this set holds zero or one listener.
     */
    private CopyOnWriteArraySet<GoatRegisterCallback> registerCallbacks = new CopyOnWriteArraySet<>();

    private Object loginLock = new Object();
    private CopyOnWriteArraySet<GoatLoginCallback> loginCallbacks = new CopyOnWriteArraySet<>();

    private Object bindLock = new Object();
    private CopyOnWriteArraySet<GoatBindCallback> bindCallbacks = new CopyOnWriteArraySet<>();

    private Object payLock = new Object();
    private CopyOnWriteArraySet<GoatPayCallback> payCallbacks = new CopyOnWriteArraySet<>();

    private Object shareLock = new Object();
    private CopyOnWriteArraySet<GoatShareCallback> shareCallbacks = new CopyOnWriteArraySet<>();

    private Object resetPasswordLock = new Object();
    private CopyOnWriteArraySet<GoatResetPasswordCallback> resetPasswordCallbacks = new CopyOnWriteArraySet<>();

    private Object sendEmailLock = new Object();
    private CopyOnWriteArraySet<GoatSendEmailCallback> sendEmailCallbacks = new CopyOnWriteArraySet<>();

    private Object inviteLock = new Object();
    private CopyOnWriteArraySet<GoatInviteCallback> inviteCallbacks = new CopyOnWriteArraySet<>();

    private Object announceLock = new Object();
    private CopyOnWriteArraySet<GoatAnnounceCallback> announceCallbacks = new CopyOnWriteArraySet<>();

    private Object permissionLock = new Object();
    private CopyOnWriteArraySet<GoatPermissionCallback> permissionCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Clears first, so the set holds at most one listener and each call replaces the previous one.
     * A null argument leaves the set empty, removing the listener.
     */
    void addRegisterCallback(GoatRegisterCallback registerCallback) {
        synchronized (registerLock) {
            registerCallbacks.clear();
            if (registerCallback != null && !registerCallbacks.contains(registerCallback)) {
                registerCallbacks.add(registerCallback);
            }
        }
    }

    /**
     * Called after a successful registration reply; success shows no toast.
     */
    public void dispatchRegister(GoatUserEntity goatUser) {
        for (GoatRegisterCallback callbacks : registerCallbacks) {
            callbacks.onSuccess(goatUser);
        }
    }

    /**
     * The message toast appears after listeners run, even when none is registered.
     */
    public void dispatchRegisterError(int errCode, String message) {
        for (GoatRegisterCallback callback : registerCallbacks) {
            callback.onFailure(errCode, message);
        }
        ToastUtils.toast(message);
    }

    void addLoginCallback(GoatLoginCallback loginCallback) {
        synchronized (loginLock) {
            loginCallbacks.clear();
            if (loginCallback != null && !loginCallbacks.contains(loginCallback)) {
                loginCallbacks.add(loginCallback);
            }
        }
    }

    /**
     * Called by both the account and third-party login callbacks once user data is saved.
     */
    public void dispatchLogin(GoatUserEntity goatUser) {
        // If no listener was added yet, a login success reaches no one and shows nothing.
        for (GoatLoginCallback callbacks : loginCallbacks) {
            callbacks.onSuccess(goatUser);
        }
    }

    /**
     * Shared by login error replies, rejected token refreshes for non-visitor users, and transport
     * errors, which pass code -1.
     */
    public void dispatchLoginError(int errCode, String message) {
        for (GoatLoginCallback callback : loginCallbacks) {
            callback.onFailure(errCode, message);
        }
        ToastUtils.toast(message);
    }

    /**
     * Unlike the other add methods, this one is public, so code outside the package can also
     * replace the bind listener.
     */
    public void addBindCallback(GoatBindCallback bindCallback) {
        synchronized (bindLock) {
            bindCallbacks.clear();
            if (bindCallback != null && !bindCallbacks.contains(bindCallback)) {
                bindCallbacks.add(bindCallback);
            }
        }
    }

    /**
     * Unlike register and login success, bind success also shows a toast.
     */
    public void dispatchBind(GoatUserEntity goatUser) {
        for (GoatBindCallback callbacks : bindCallbacks) {
            callbacks.onSuccess(goatUser);
        }

        // The toast is shown after listeners return, whether or not any were registered.
        ToastUtils.toast("Binding Successful");

    }

    /**
     * Used by both the email and third-party bind callbacks.
     */
    public void dispatchBindError(int errCode, String message) {
        for (GoatBindCallback callback : bindCallbacks) {
            callback.onFailure(errCode, message);
        }
        ToastUtils.toast(message);
    }

    void addPayCallback(GoatPayCallback payCallback) {
        synchronized (payLock) {
            payCallbacks.clear();
            if (payCallback != null && !payCallbacks.contains(payCallback)) {
                payCallbacks.add(payCallback);
            }
        }
    }

    /**
     * Passes the payment result string as given to the pay listener.
     */
    public void dispatchPay(String data) {
        // With no listener registered, a payment success is dropped without any toast.
        for (GoatPayCallback callbacks : payCallbacks) {
            callbacks.onSuccess(data);
        }
    }

    /**
     * This overload toasts the message after notifying listeners.
     */
    public void dispatchPayError(int errCode, String message) {
        for (GoatPayCallback callbacks : payCallbacks) {
            callbacks.onFailure(errCode, message);
        }
        ToastUtils.toast(message);
    }

    /**
     * This overload passes only errCode and message to listeners and shows no toast; tradeType is
     * not passed on.
     */
    public void dispatchPayError(int tradeType, int errCode, String message) {
        for (GoatPayCallback callbacks : payCallbacks) {
            callbacks.onFailure(errCode, message);
        }
    }

    void addResetPasswordCallback(GoatResetPasswordCallback resetPasswordCallback) {
        synchronized (resetPasswordLock) {
            resetPasswordCallbacks.clear();
            if (resetPasswordCallback != null && !resetPasswordCallbacks.contains(resetPasswordCallback)) {
                resetPasswordCallbacks.add(resetPasswordCallback);
            }
        }
    }

    /**
     * The success text is both the listener payload and the toast, for example the server message
     * from a password change reply.
     */
    public void dispatchResetPassword(String data) {
        for (GoatResetPasswordCallback callbacks : resetPasswordCallbacks) {
            callbacks.onSuccess(data);
        }
        ToastUtils.toast(data);
    }

    public void dispatchResetPasswordError(int errCode, String message) {
        for (GoatResetPasswordCallback callbacks : resetPasswordCallbacks) {
            callbacks.onFailure(errCode, message);
        }
        ToastUtils.toast(message);
    }

    void addSendEmailCallback(GoatSendEmailCallback sendEmailCallback) {
        synchronized (sendEmailLock) {
            sendEmailCallbacks.clear();
            if (sendEmailCallback != null && !sendEmailCallbacks.contains(sendEmailCallback)) {
                sendEmailCallbacks.add(sendEmailCallback);
            }
        }
    }

    /**
     * As with reset password, the server message goes to listeners and is then toasted.
     */
    public void dispatchSendEmail(String message) {
        for (GoatSendEmailCallback callbacks : sendEmailCallbacks) {
            callbacks.onSuccess(message);
        }
        ToastUtils.toast(message);
    }

    public void dispatchSendEmailError(int errCode, String message) {
        for (GoatSendEmailCallback callbacks : sendEmailCallbacks) {
            callbacks.onFailure(errCode, message);
        }
        ToastUtils.toast(message);
    }

    void addShareCallback(GoatShareCallback shareCallback) {
        synchronized (shareLock) {
            shareCallbacks.clear();
            if (shareCallback != null && !shareCallbacks.contains(shareCallback)) {
                shareCallbacks.add(shareCallback);
            }
        }
    }

    /**
     * Share success shows no toast, while share errors do.
     */
    public void dispatchShare(String type) {
        for (GoatShareCallback callbacks : shareCallbacks) {
            callbacks.onSuccess(type);
        }
    }

    public void dispatchShareError(int errCode, String message) {
        for (GoatShareCallback callbacks : shareCallbacks) {
            callbacks.onFailure(errCode, message);
        }
        ToastUtils.toast(message);
    }

    void addInviteCallback(GoatInviteCallback inviteCallback) {
        synchronized (inviteLock) {
            inviteCallbacks.clear();
            if (inviteCallback != null && !inviteCallbacks.contains(inviteCallback)) {
                inviteCallbacks.add(inviteCallback);
            }
        }
    }

    /**
     * Passes the list as given; invite failures are not toasted either.
     */
    public void dispatchInvite(List<String> data) {
        for (GoatInviteCallback callbacks : inviteCallbacks) {
            callbacks.onSuccess(data);
        }
    }

    public void dispatchInviteError(int errCode, String message) {
        for (GoatInviteCallback callbacks : inviteCallbacks) {
            callbacks.onFailure(errCode, message);
        }
    }

    void addAnnounceCallback(GoatAnnounceCallback announceCallback) {
        synchronized (announceLock) {
            announceCallbacks.clear();
            if (announceCallback != null && !announceCallbacks.contains(announceCallback)) {
                announceCallbacks.add(announceCallback);
            }
        }
    }

    /**
     * Announcements arrive as a JSONArray handed to listeners as is; announce failures are not
     * toasted.
     */
    public void dispatchAnnounce(JSONArray data) {
        for (GoatAnnounceCallback callbacks : announceCallbacks) {
            callbacks.onSuccess(data);
        }
    }

    public void dispatchAnnounceError(int errCode, String message) {
        for (GoatAnnounceCallback callbacks : announceCallbacks) {
            callbacks.onFailure(errCode, message);
        }
    }

    void addPermissionCallback(GoatPermissionCallback permissionCallback) {
        synchronized (permissionLock) {
            permissionCallbacks.clear();
            if (permissionCallback != null && !permissionCallbacks.contains(permissionCallback)) {
                permissionCallbacks.add(permissionCallback);
            }
        }
    }

    /**
     * Permission results carry no payload: onGranted here and onDenied in
     * dispatchPermissionFailure, neither with a toast.
     */
    public void dispatchPermission() {
        for (GoatPermissionCallback callbacks : permissionCallbacks) {
            callbacks.onGranted();
        }
    }

    public void dispatchPermissionFailure() {
        for (GoatPermissionCallback callbacks : permissionCallbacks) {
            callbacks.onDenied();
        }
    }
}
