/*
 * Shows a payment page inside a WebView fragment and relays page events to the hosting activity.
 * newInstance stores the argument bundle, and onCreate reads the page URL from it. onAttach
 * captures the activity and, if the activity implements RechargeCallback, the callback; in the
 * fragment lifecycle this runs before onCreate and onViewCreated. onViewCreated configures the
 * WebView and installs a chrome client and a navigation client. It then shows the loading
 * indicator, registers the JS bridge with the callback held at that moment, and loads the page.
 * The loading indicator is dismissed when a page reports progress 100.
 */
package com.velsavik.sdk.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

/**
 * Hosts the payment page in a WebView. The page URL comes from the fragment arguments, and the
 * hosting activity receives finish events only if it implements RechargeCallback.
 */
public class RechargeSys extends Fragment {

    /**
     * Assigned in onViewCreated; the clients and injectScript rely on it being set by then.
     */
    private WebView webView;
    /**
     * Pay page address from the arguments, also used as the origin reference for script injection;
     * stays null when no arguments were given.
     */
    private String url;
    /**
     * Read at event time by onCloseWindow, so clearing it in onDetach silences later close events.
     */
    private RechargeCallback callback;
    protected Activity mActivity;

    /**
     * The bundle is expected to carry the page URL under the key "RechargeView.puf".
     */
    static Fragment newInstance(Bundle bundle) {
        RechargeSys fragment = new RechargeSys();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The boolean result is ignored; with no arguments url stays null and that null reaches
        // loadPayPage.
        resolveData(getArguments());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // An activity that does not implement RechargeCallback leaves callback null, so close
        // events from the page are dropped.
        if (activity instanceof RechargeCallback) {
            callback = (RechargeCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A page closing after the fragment is detached therefore reports nothing to the old
        // activity.
        callback = null;
    }

    /**
     * Returns false only for a null bundle; a bundle without the key still returns true, with url
     * set to null.
     */
    private boolean resolveData(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        url = bundle.getString("RechargeView.puf");
        LogUtils.i(RechargeSys.class.getSimpleName(), "RechargeSys url: " + url);
        return true;
    }

    // The script (with the auth token) goes only to pages of the pay page's own site.
    private void injectScript(WebView view) {
        // Compares the page currently shown with the configured pay URL, so a redirect to another
        // site gets no script.
        if (WebViewDialog.sameOrigin(view.getUrl(), url)) {
            webView.loadUrl(RechargeView.RechargeHelper.buildInjectScript());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_recharge_view_sys"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(ResUtils.getId(GoatInternal.instance().getContext(), "goat_recharge_webView"));
        // DOM storage is enabled here and again before loading.
        webView.getSettings().setDomStorageEnabled(true);
        // Forces software rendering for this WebView.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Appends ";GOAT_SDK" to the default agent, e.g. "...Mobile Safari/537.36" becomes
        // "...Mobile Safari/537.36;GOAT_SDK".
        StringBuilder sb = new StringBuilder(webView.getSettings().getUserAgentString());
        sb.append(";");
        sb.append("GOAT_SDK");
        webView.getSettings().setUserAgentString(sb.toString());
        // Stops the WebView from offering to store form passwords.
        webView.getSettings().setSavePassword(false);
        webView.setWebChromeClient(new DefaultWebChromeClient() {

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                if (callback != null) {
                    callback.onPayFinished(true);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Intermediate progress values return early; only at 100 is the loader dismissed
                // and the script offered.
                if (newProgress == 100) {
                    ViewManager.dismissLoading();
                } else {
                    return;
                }
                injectScript(view);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title arriving is a second trigger, so the script can be injected before
                // progress 100 and more than once per page.
                injectScript(view);
            }


        });
        webView.setWebViewClient(new DefaultWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtils.i("Recharge url:" + url);

                // Web links stay in this WebView and are reloaded with the referer headers,
                // instead of letting the WebView load them without those headers.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url, RechargeView.RechargeHelper.getRefererHeaders());
                } else {
                    // Any other scheme is handed to the system as a VIEW intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // 防止没有安装的情况
                        if (mActivity != null && intent.resolveActivity(mActivity.getPackageManager()) != null) {
                            //有可获得的activity的话,resolveActivity就能获取，如果没有就是null
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        // A failed launch is logged and the page stays as it is.
                        e.printStackTrace();
                    }
                }

                // Returns true for every URL, so the WebView never navigates on its own; a scheme
                // with no handler is simply ignored.
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The API 21+ overload forwards to the string version so both paths follow the
                // same rules.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        try {
            webView.getSettings().setDomStorageEnabled(true);
            // Paired with dismissLoading in onProgressChanged when progress reaches 100.
            ViewManager.showLoading();
            // Called before loadPayPage; a failure here is caught and logged so the page still
            // loads.
            RechargeView.RechargeHelper.injectJsBridge(webView, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (webView != null) {
            RechargeView.RechargeHelper.loadPayPage(webView, url);
        }
    }
}
