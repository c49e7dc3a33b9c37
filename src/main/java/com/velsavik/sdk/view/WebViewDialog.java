/*
 * Shows a web page in a full screen dialog over the given activity and links it to the SDK.
 * openUrl records the page's origin and loads the page. Each time a page title arrives from that
 * same origin, a javascript: URL is loaded that sets the user token, ids, language and package as
 * page variables. Requests from the page come back through DefaultWebView: close dismisses the
 * dialog, back steps back in history or dismisses, and info builds a JSON map of device, account
 * and role data, pushes it to the page's sendJSInfo function and returns it. File pickers started
 * by the page are answered when the host activity passes its results to onActivityResult.
 */
package com.velsavik.sdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.internal.WebViewDialogManager;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.DeviceUtils;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.MD5Crypt;
import com.velsavik.sdk.utils.NetWorkUtils;
import com.velsavik.sdk.utils.ResUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebViewDialog extends DefaultDialog {
    /**
     * Starts the file chooser intents, so its own onActivityResult has to pass results on to this
     * dialog.
     */
    private Activity activity;
    private WebView webview;
    /**
     * Pending callback from onShowFileChooser. It is answered and cleared in onActivityResult, or
     * answered with null when a new chooser replaces it.
     */
    private ValueCallback<Uri[]> mFilePathCallback5;
    /**
     * Pending callback from openFileChooser, answered and cleared in onActivityResult.
     */
    private ValueCallback<Uri> mFilePathCallback;
    private ProgressBar mProgressBar;
    /**
     * Bound to the main looper, so WebView calls made from the page's back and info requests run
     * on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Origin of the URL given to openUrl, compared in onReceivedTitle. It is null when that URL
     * has no scheme or host, and no variables are then injected.
     */
    private String allowedOrigin;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to pick which
     * pending callback to answer.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 5173;
    private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 5174;

    public WebViewDialog(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;
        // The WebView itself is the content view, and the progress bar is added to it as a child.
        this.webview = createWebView(activity, activity.getWindow().getDecorView());
        this.mProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // A bar the full width of the page and 5 pixels high.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
        this.mProgressBar.setLayoutParams(layoutParams);
        // The progress drawable is found by name among the host app's resources.
        this.mProgressBar.setProgressDrawable(activity.getResources().getDrawable(ResUtils.getDrawable(activity, "goat_custom_web_progress")));
        this.webview.addView(this.mProgressBar);
        setContentView(this.webview);
        AndroidBug5497Workaround.assistWebView(this.webview);
        setCancelable(true);
        this.webview.setWebChromeClient(this.webChromeClient);
    }

    @Override // com.velsavik.sdk.view.DefaultDialog, android.app.Dialog
    public void dismiss() {
        // WebViewDialogManager is told to destroy after the dialog is gone. The page's close and
        // back requests also end here, since both call dismiss.
        super.dismiss();
        LogUtils.e("WebViewDialog dismiss");
        WebViewDialogManager.instance().destroy();
    }

    @Override // android.app.Dialog, android.view.Window.Callback
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // keep the dialog in immersive full screen
        int uiOptions = 1798;
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19, so older devices get low
        // profile instead.
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // onCreate sets the first full screen state, and onWindowFocusChanged sets it again with
        // its own base flags.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int uiOptions = 2822;
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void openUrl(String url) {
        this.allowedOrigin = originOf(url);
        this.webview.loadUrl(url);
        show();
    }

    static String originOf(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        return (uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort()).toLowerCase();
    }

    /** Whether the url belongs to the same site as the page. */
    static boolean sameOrigin(String url, String pageUrl) {
        // A URL without scheme or host never matches, because its origin is null.
        String origin = originOf(url);
        return origin != null && origin.equals(originOf(pageUrl));
    }

    /**
     * Reads every value fresh on each call, so the page gets the token and ids that are current
     * when its title arrives. Each value is set as a global variable in one javascript: URL.
     */
    static String makeJs() {
        String userId = GoatDataHelper.instance().getUserId();
        String deviceId = GoatDataHelper.instance().getUUID();
        String gameId = VelsaVikConfig.getInstance().getGameId();
        String appId = AppUtils.getPackageName(GoatInternal.instance().getContext());
        return "javascript:var authorization=('" + GoatDataHelper.instance().getToken() + "');var userId =('" + userId + "');var deviceType =('android');var deviceId =('" + deviceId + "');var language =('" + DeviceUtils.getSystemLanguage() + "');var gameId=('" + gameId + "');var appId=('" + appId + "');var advertisingId='" + GoatDataHelper.instance().getAdvertisingId() + "'";
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private WebView createWebView(Context context, View parent) {
        // The subclass sends the page's close, back and info requests back to this dialog.
        return new DefaultWebView(context) {
            @Override // com.velsavik.sdk.view.DefaultWebView
            protected void onClose() {
                WebViewDialog.this.dismiss();
            }

            @Override // com.velsavik.sdk.view.DefaultWebView
            void onAskBack(String msg) {
                LogUtils.e("WebViewDialog doJsAskBack msg: " + msg);
                // mGoBack posts to the main thread before it touches the history.
                WebViewDialog.this.mGoBack();
            }

            @Override // com.velsavik.sdk.view.DefaultWebView
            String onAskInfo(String msg) {
                LogUtils.e("WebViewDialog doJsAskInfo action: " + msg);
                // The JSON string is both returned to the caller and pushed to the page through
                // sendJSInfo.
                return WebViewDialog.this.sendJSInfo(msg);
            }
        };
    }

    private DefaultWebChromeClient webChromeClient = new DefaultWebChromeClient() {
        @Override // android.webkit.WebChromeClient
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            // Older single-file chooser. The callback is kept for onActivityResult, and any file
            // type is offered.
            WebViewDialog.this.mFilePathCallback = uploadFile;
            Intent i = new Intent("android.intent.action.GET_CONTENT");
            i.addCategory("android.intent.category.OPENABLE");
            i.setType("*/*");
            try {
                WebViewDialog.this.activity.startActivityForResult(Intent.createChooser(i, "File Browser"), WebViewDialog.FILE_CHOOSER_RESULT_CODE);
            } catch (Exception e) {
                LogUtils.e("openFileChooser: " + e.getMessage(), e);
            }
        }

        @Override // android.webkit.WebChromeClient
        @TargetApi(21)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            boolean flag = false;
            // A chooser still pending is answered with null before the new callback replaces it,
            // since WebView expects every callback to get an answer.
            if (WebViewDialog.this.mFilePathCallback5 != null) {
                WebViewDialog.this.mFilePathCallback5.onReceiveValue(null);
                WebViewDialog.this.mFilePathCallback5 = null;
            }
            WebViewDialog.this.mFilePathCallback5 = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            // Overrides the type requested by the page, so only images are offered.
            intent.setType("image/*");
            try {
                WebViewDialog.this.activity.startActivityForResult(intent, WebViewDialog.FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
                // Returning true tells WebView this class will answer the callback. On failure the
                // callback is dropped and false lets WebView cancel the request.
                flag = true;
            } catch (ActivityNotFoundException e) {
                WebViewDialog.this.mFilePathCallback5 = null;
            } catch (Exception e2) {
                WebViewDialog.this.mFilePathCallback5 = null;
            }
            return flag;
        }

        @Override // android.webkit.WebChromeClient
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again, for example when a new page
            // starts at 10 after a finished one.
            if (newProgress == 100) {
                WebViewDialog.this.mProgressBar.setVisibility(View.GONE);
            } else {
                if (WebViewDialog.this.mProgressBar.getVisibility() == View.GONE) {
                    WebViewDialog.this.mProgressBar.setVisibility(View.VISIBLE);
                }
                WebViewDialog.this.mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override // android.webkit.WebChromeClient
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Checked on every title, so each page on the allowed origin gets the variables and
            // pages reached on other origins get none.
            String origin = WebViewDialog.originOf(view.getUrl());
            if (origin == null || !origin.equals(WebViewDialog.this.allowedOrigin)) {
                return;
            }
            String js = WebViewDialog.makeJs();
            view.loadUrl(js);
        }
    };

    private void mGoBack() {
        // With history left, the page steps back once; on the first page a back request closes the
        // dialog.
        this.handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (WebViewDialog.this.webview != null && WebViewDialog.this.webview.canGoBack()) {
                    WebViewDialog.this.webview.goBack();
                } else {
                    WebViewDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Collects SDK, account, role and device values into one map, signs part of it, and serialises
     * it as JSON.
     */
    private String sendJSInfo(String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceType", "android");
        String deviceId = GoatDataHelper.instance().getUUID();
        map.put("deviceId", deviceId);
        String androidId = DeviceUtils.getAndroidId(GoatInternal.instance().getContext());
        map.put("androidId", androidId);
        String advertisingId = GoatDataHelper.instance().getAdvertisingId();
        map.put("advertisingId", advertisingId);
        String system_language = DeviceUtils.getSystemLanguage();
        map.put("language", system_language);
        String platform = VelsaVikConfig.getInstance().getPlatform();
        map.put("platform", platform);
        String gameId = VelsaVikConfig.getInstance().getGameId();
        map.put("gameId", gameId);
        String appId = AppUtils.getPackageName(GoatInternal.instance().getContext());
        map.put("appId", appId);
        String appVersion = AppUtils.getVersionName(GoatInternal.instance().getContext());
        map.put("appVersion", appVersion);
        String sdkVersionName = GoatDataHelper.instance().getSdkVersionName(getContext());
        map.put("sdkVersion", sdkVersionName);
        String deviceName = DeviceUtils.getSystemModel();
        map.put("deviceName", deviceName);
        String deviceOsVersion = DeviceUtils.getSystemVersion();
        map.put("deviceOsVersion", deviceOsVersion);
        String userId = GoatDataHelper.instance().getUserId();
        map.put("userId", userId);
        String roleId = GoatDataHelper.instance().getRoleId();
        map.put("roleId", roleId);
        String roleName = GoatDataHelper.instance().getRoleName();
        map.put("roleName", roleName);
        String roleLevel = GoatDataHelper.instance().getRoleLevel();
        map.put("roleLevel", roleLevel);
        String serverId = GoatDataHelper.instance().getServerId();
        map.put("serverId", serverId);
        String serverName = GoatDataHelper.instance().getServerName();
        map.put("serverName", serverName);
        String ipAddress = NetWorkUtils.getIpAddress();
        map.put("ip", ipAddress);
        // Seconds since the epoch: 12345678 ms gives "12345".
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        map.put("timestamp", timestamp);
        LogUtils.i("no sign: " + gameId + platform + ipAddress + timestamp);
        // The sign covers only gameId, platform, ip and timestamp joined in that order with no
        // separator, so the receiver has to join the same four values the same way.
        String sign = MD5Crypt.crypt(gameId + platform + ipAddress + timestamp);
        map.put("sign", sign);
        String token = GoatDataHelper.instance().getToken();
        map.put("authorization", token);
        JSONObject jsonObject = new JSONObject(map);
        final String result = jsonObject.toString();
        // the auth token is left out of the log
        JSONObject logged = new JSONObject(map);
        logged.remove("authorization");
        LogUtils.e("sendJSInfo: " + logged);
        if (this.webview != null) {
            // The post defers the call, so the return value reaches the caller before the page's
            // sendJSInfo runs.
            this.handler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    WebViewDialog.this.webview.loadUrl("javascript:sendJSInfo(" + result + ")");
                }
            });
        }
        return result;
    }

    /**
     * The host activity calls this with its own results. Request codes other than the two chooser
     * codes have no effect.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.e("WebViewDialog onActivityResult requestCode: " + requestCode);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (this.mFilePathCallback != null) {
                // A cancelled pick or missing data gives null, which still ends the page's pending
                // request.
                Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
                this.mFilePathCallback.onReceiveValue(result);
                this.mFilePathCallback = null;
                return;
            }
            return;
        }
        if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 && this.mFilePathCallback5 != null) {
            // parseResult exists only from API 21; below that the callback is cleared without an
            // answer.
            if (Build.VERSION.SDK_INT >= 21) {
                this.mFilePathCallback5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
            this.mFilePathCallback5 = null;
        }
    }

    private boolean checkPermission(Activity activity) {
        // A null activity counts as not granted.
        if (activity == null) {
            return false;
        }
        int perm = ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 10032);
    }


}
