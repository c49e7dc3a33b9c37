/*
 * Hosts a WebView that loads the URL stored in the "URL" extra of the hosting activity's intent.
 * On API 17 and above it enables JavaScript and exposes defaultJsObject to pages as "android". The
 * chrome client runs the file chooser, the progress bar and the title. The view client keeps http
 * links that pass the same-origin check in this view and hands every other link to an ACTION_VIEW
 * intent. A pending file-chooser callback is held in mFilePathCallback5 from onShowFileChooser
 * until onActivityResult answers it.
 */
package com.velsavik.sdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

@SuppressLint("SetJavaScriptEnabled")
public class MVWebFragment extends MVBaseFragment {
    private WebView webView;
    /**
     * Marks file-chooser results in onActivityResult, so results from other requests leave the
     * pending callback alone.
     */
    private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID = 5174;  // The request code

    private ValueCallback<Uri[]> mFilePathCallback5;
    private ProgressBar progressBar;
    private View btnBack;
    private View btnClose;
    private TextView txtTitle;

    private String mUrl;


    private DefaultJsObject defaultJsObject = new DefaultJsObject() {
        @Override
        public void close() {
            super.close();
        }

        @Override
        public void jsAskBack(String jsCallId) {
            super.jsAskBack(jsCallId);
        }

        @Override
        public String jsAskInfo(String paramJson) {
            return super.jsAskInfo(paramJson);
        }

        @Override
        public void rechargeResult(String custom) {
            super.rechargeResult(custom);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResUtils.getLayout(getContext(), "goat_sdk_fragment_web"), container, false);
        webView = (WebView) rootView.findViewById(ResUtils.getId(getContext(), "webView"));
        // From API 17, only methods annotated @JavascriptInterface are reachable from page script.
        // Below that level, JavaScript stays at its default, which is off, and no bridge is added.
        if (Build.VERSION.SDK_INT >= 17) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(defaultJsObject, "android");
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // Without a hosting activity, mUrl stays null.
        if(getActivity()!=null){
            mUrl = getActivity().getIntent().getStringExtra("URL");
        }
        btnBack = rootView.findViewById(ResUtils.getId(getContext(),"btnBack"));
        btnClose = rootView.findViewById(ResUtils.getId(getContext(),"btnClose"));
        txtTitle = rootView.findViewById(ResUtils.getId(getContext(),"txtTitle"));
        btnBack.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);

        progressBar = (ProgressBar) rootView.findViewById(ResUtils.getId(getContext(),"progress_web_loading"));
        webView.loadUrl(mUrl);
        return rootView;
    }


    private DefaultWebChromeClient webChromeClient = new DefaultWebChromeClient() {

        //上传文件 -Android 5.0以上
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            boolean isSuccess = false;
            // WebView expects every chooser callback to be answered. An older one still pending is
            // answered with null first, so a new chooser can replace it.
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(null);
                mFilePathCallback5 = null;
            }
            mFilePathCallback5 = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                // If the chooser activity cannot start, the callback is dropped and false is
                // returned, telling WebView that no chooser was shown.
                startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID);
                isSuccess = true;
            } catch (ActivityNotFoundException e) {
                mFilePathCallback5 = null;
            } catch (Exception e) {
                mFilePathCallback5 = null;
            }


            return isSuccess;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 and reappears for any lower value, so a new page load shows it
            // again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            txtTitle.setText(title);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A page of another site opens outside this view, away from the page bridge.
            if (httpRequest(url) && WebViewDialog.sameOrigin(url, view.getUrl())) {
                view.loadUrl(url);
            } else {
                // A link that is not http, such as mailto:, also ends up here. If no app can
                // handle it, only a log line is written.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.e("No activity to handle url: " + url);
                }
            }
            // Returns true on every path, so WebView never loads a URL by itself; pages that stay
            // here are loaded explicitly above.
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload for API 21 and above delegates to the string version, so
            // both entry points follow one rule.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back steps through the WebView history first and finishes the activity only when
            // there is none. Close always finishes the activity.
            if(view.equals(btnBack)){
                if(webView.canGoBack()) webView.goBack();
                else if(getActivity()!=null) getActivity().finish();
            }
            else if(view.equals(btnClose)){
                if(getActivity()!=null) getActivity().finish();
            }
        }
    };

    private boolean httpRequest(String url) {
        // Only the prefix is checked; "https" already starts with "http", so the first test
        // decides both cases.
        return !TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("WebViewDialog onActivityResult requestCode: " + requestCode);
        // Ignores other request codes and any result that arrives with no pending callback.
        if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID && mFilePathCallback5 != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult turns the activity result into the Uri array the page receives,
                // including the case where nothing was picked.
                mFilePathCallback5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }
            // Cleared after the result is handled, so the next chooser starts with no callback
            // pending.
            mFilePathCallback5 = null;
        }
    }
}
