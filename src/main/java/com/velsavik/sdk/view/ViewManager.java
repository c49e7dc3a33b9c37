/*
 * Keeps the SDK's screen flow as a static stack of dialogs. Each show method wraps a new handler
 * in a MainDialog, hides the dialog on top, pushes the new one and shows it. goBack pops and
 * dismisses the top and shows the one beneath again; close dismisses every dialog on the stack.
 * Loading, toast and web dialogs stay outside the stack. The loading dialog is one shared
 * instance, and toast and web dialogs are created only when LifecycleCallback reports a current
 * activity.
 */
package com.velsavik.sdk.view;

import android.app.Activity;
import android.app.Dialog;

import com.velsavik.sdk.internal.LifecycleCallback;
import com.velsavik.sdk.internal.GoatInternal;

import java.util.Stack;

public class ViewManager {
    /**
     * The bottom entry is the first screen of the flow. Dialogs under the top are hidden, not
     * removed, until goBack or close pops them.
     */
    private static Stack<Dialog> dialogs = new Stack<>();
    /**
     * Reused while it is showing. A new one is built whenever it is null or hidden.
     */
    public static LoadingDialog loading;

    public static void showEntry(int from) {
        EntryViewHandler viewHandler = new EntryViewHandler(from);
        showDialog(viewHandler);
    }

    public static void showLogin(int from) {
        showDialog(new LoginViewHandler(from));
    }

    public static void showRegister() {
        showDialog(new RegisterViewHandler());
    }


    public static void showBindEmailStepOne() {
        BindEmailStepOneViewHandler viewHandler = new BindEmailStepOneViewHandler();
        showDialog(viewHandler);
    }

    public static void showBindStepTwo(String email) {
        BindEmailStepTwoViewHandler viewHandler = new BindEmailStepTwoViewHandler(email);
        showDialog(viewHandler);
    }

    public static void showResetStepOne(String email) {
        ResetPassword1ViewHandler viewHandler = new ResetPassword1ViewHandler(email);
        showDialog(viewHandler);
    }

    public static void showResetStepTwo(String account) {
        showDialog(new ResetPassword2ViewHandler(account));
    }

    public static void showBinding() {
        showDialog(new BindingViewHandler());
    }

    public static void showStoragePermission(Activity activity) {
        showDialog(activity, new StorageViewHandler(activity));
    }

    public static void showSettingPermission(Activity activity) {
        showDialog(activity, new SettingViewHandler(activity));
    }

    private static void showDialog(ViewHandlerAdapter viewHandler) {
        MainDialog dialog = new MainDialog(GoatInternal.instance().getActivity());
        dialog.jumpTo(viewHandler);
        // The previous top is only dismissed, not popped, so goBack can show it again later.
        if (!dialogs.isEmpty()) {
            dialogs.peek().dismiss();
        }
        // The handler gets its own dialog before the push, so the handler's dismiss closes this
        // one and not the others on the stack.
        viewHandler.setDialog(dialog);
        dialogs.add(dialog);
        dialog.show();
    }

    private static void showDialog(Activity activity, ViewHandlerAdapter viewHandler) {
        // Same steps as the overload above, but the dialog is built on the given activity rather
        // than GoatInternal's.
        MainDialog dialog = new MainDialog(activity);
        dialog.jumpTo(viewHandler);
        if (!dialogs.isEmpty()) {
            dialogs.peek().dismiss();
        }
        viewHandler.setDialog(dialog);
        dialogs.add(dialog);
        dialog.show();
    }

    static boolean canGoBack() {
        // There must be a dialog beneath the top to return to; with one dialog or none, goBack
        // does nothing.
        return dialogs.size() > 1;
    }

    public static void goBack() {
        if (canGoBack()) {
            Dialog last = dialogs.pop();
            last.dismiss();
            // Shows again the dialog that was hidden when the popped one was pushed.
            dialogs.peek().show();
        }
    }

    public static void close() {
        // Empties the stack, so the next show starts a new flow with nothing to go back to.
        while (!dialogs.isEmpty()) {
            Dialog last = dialogs.pop();
            last.dismiss();
        }
    }

    public static void showLoading(String msg) {
        // A loading dialog that is already showing is reused, so repeated calls update its tips
        // instead of stacking dialogs.
        if (loading == null || !loading.isShowing()) {
            loading = new LoadingDialog(GoatInternal.instance().getActivity());
        }
        loading.showTips(msg);
    }

    public static void showLoading() {
        if (loading == null || !loading.isShowing()) {
            loading = new LoadingDialog(GoatInternal.instance().getActivity());
        }
        loading.show();
    }


    public static void dismissLoading() {
        LoadingDialog loadingDialog = loading;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public static void showToastDialog(String msg) {
        // With no current activity, no toast is shown.
        Activity activity = LifecycleCallback.INIT.getCurrentActivity();
        if (activity != null) {
            ToastDialog toastDialog = new ToastDialog(activity);
            toastDialog.showMsg(msg);
        }

    }

    public static void openUrl(String url) {
        Activity activity = LifecycleCallback.INIT.getCurrentActivity();
        if (activity != null) {
            WebViewDialog dialog = new WebViewDialog(GoatInternal.instance().getActivity());
            dialog.openUrl(url);
        }
    }

    public static void openPriacyPolicy() {
        Activity activity = LifecycleCallback.INIT.getCurrentActivity();
        if (activity != null) {
            WebViewDialog dialog = new WebViewDialog(activity);
            // The bundled English policy page is loaded from the app's assets.
            String url = "file:///android_asset/goat_privacy_policy_en.html";
            dialog.openUrl(url);
        }
    }
}
