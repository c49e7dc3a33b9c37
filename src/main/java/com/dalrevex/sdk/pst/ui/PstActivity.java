/*
 * Shows a fullscreen picker of payment channels for one order and hands the chosen channel either
 * to the SDK's own purchase call or to a server-created order whose payment URL opens in a Custom
 * Tab, a browser or a web dialog. onCreate sets window flags, locks orientation and binds Custom
 * Tabs, then runs initView, initListener and initData in that order. The selected channel is kept
 * in item and the order in unionPResult, which is also mirrored in a file cache. Most error paths
 * go through doPurchaseFailureCallback, which reports to the dispatcher and finishes, and each
 * step logs a tracking event.
 */
package com.dalrevex.sdk.pst.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.pst.Pst;
import com.dalrevex.sdk.pst.bean.ChannelPid;
import com.dalrevex.sdk.pst.bean.PstChannel;
import com.dalrevex.sdk.pst.bean.PstOrderInfo;
import com.dalrevex.sdk.pst.bean.PstResult;
import com.dalrevex.sdk.pst.widget.adapter.PstChannelsAdapter;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.view.widget.CustomLinearLayout;
import com.dalrevex.sdk.view.widget.CustomLinearLayoutManager;
import com.dalrevex.sdk.view.widget.DividerGridDecoration;
import com.dalrevex.sdk.view.widget.DividerLinearDecoration;
import com.dalrevex.sdk.views.ViewManager;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PstActivity extends AppCompatActivity {
    private static final String TAG = "PstActivity";

    //请求orderId时的实体
    private UnionPay unionPResult;

    /**
     * Created in initView with the click handler that changes the selection, and filled from the
     * intent's channel list in initData.
     */
    private PstChannelsAdapter pstChannelsAdapter;

    /**
     * Currently selected channel. initData sets it to the first channel and each adapter click
     * replaces it. The confirm button and order creation read it, and setDesc dereferences
     * item.data, so it must be set before setDesc runs.
     */
    private ItemData<PstChannel> item;

    /**
     * bannerType and bannerUrl are copied from the PstResult UI section in initData. The banner
     * click sends them in its event only when non-empty, and a non-empty URL is opened in the web
     * dialog.
     */
    private String bannerType;
    private String bannerUrl;

    /**
     * Host activity read from Pst once in onCreate. It is the context for the SDK purchase call,
     * the Custom Tab, the browser intent and the web dialog. When it is null, the confirm flows
     * end in a failure callback instead.
     */
    private Activity parentActivity;

    /**
     * Read from Pst in onCreate. It receives onFailure through DispatcherManager on cancel or
     * error, and is passed on to the SDK purchase call and the web dialog. When it is null, no
     * callback is sent.
     */
    private Dispatcher<JsonObject> dispatcher;


    /**
     * Outer panel; initView sets its width and maximum height from the screen size and
     * orientation.
     */
    private CustomLinearLayout rlyContainer;
    private TextView tvTitle;
    private ConstraintLayout clyIntroduceContainer;
    private TextView tvIntroduceTitle;
    private TextView tvIntroduceDesc;
    private RecyclerView rvList;


    /**
     * Description panel for the selected channel, shown only in landscape and driven by setDesc.
     */
    private LinearLayout llyDescContainer;
    private TextView tvBonusDesc;
    private TextView tvFirstDesc;
    private TextView tvAccumulatedDesc;
    private TextView tvPointsDesc;


    private ImageView ivClose;
    private Button btnConfirm;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去头
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // These window calls come before setContentView because requestWindowFeature must be
        // called before content is added. On API 15 and up, the sticky immersive flags hide the
        // status and navigation bars; a swipe shows them only for a moment.
        if (Build.VERSION.SDK_INT > 14) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;// immersive, hide status and nav bar
            getWindow().setAttributes(params);
        }
        // On API 19 and up, both system bars are also made translucent, so any bar that shows
        // overlays the fullscreen content.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// translucent status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// translucent nav bar
        }

        // Orientation is locked to the current one, so the layout chosen in initView stays valid.
        // Custom Tabs is bound early so a session may exist by the time an outside-browser channel
        // is confirmed. Exceptions from either step are only logged, so the screen still opens.
        try {
            if (Screen.isScreenLandscape(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            bindCustomTabService(this);
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        }

        setContentView(Resource.getLayout(this, "union_layout_ui_pst"));

        // parentActivity and dispatcher are read once from Pst's static state, so both must be set
        // before this activity starts for the confirm and cancel callbacks to reach anyone.
        parentActivity = Pst.getActivity();
        dispatcher = Pst.getDispatcher();

        // Order matters: initListener needs the views found in initView, and initData fills the
        // adapter created in initView and may call setDesc, which uses the description views.
        initView();
        initListener();
        initData();
    }

    /**
     * Finds views by resource name, then sizes and places the panel for the current orientation.
     * Landscape gets a two-column grid; portrait gets a single-column list. Finally it creates the
     * adapter, whose click handler updates the selection.
     */
    private void initView() {
        rlyContainer = findViewById(Resource.getId(this, "lly_container"));
        tvTitle = findViewById(Resource.getId(this, "tv_title"));
        clyIntroduceContainer = findViewById(Resource.getId(this, "cly_introduce_container"));
        tvIntroduceTitle = findViewById(Resource.getId(this, "tv_introduce_title"));
        tvIntroduceDesc = findViewById(Resource.getId(this, "tv_introduce_desc"));
        rvList = findViewById(Resource.getId(this, "rv_content"));

        llyDescContainer = findViewById(Resource.getId(this, "lly_desc_container"));
        tvBonusDesc = findViewById(Resource.getId(this, "tv_bonus_desc"));
        tvFirstDesc = findViewById(Resource.getId(this, "tv_first_desc"));
        tvAccumulatedDesc = findViewById(Resource.getId(this, "tv_accumulated_desc"));
        tvPointsDesc = findViewById(Resource.getId(this, "tv_points_desc"));

        ivClose = findViewById(Resource.getId(this, "iv_close"));
        btnConfirm = findViewById(Resource.getId(this, "btn_confirm"));

        RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) rlyContainer.getLayoutParams();
        RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        if (Screen.isScreenLandscape(this)) {
            // Landscape width is screen width × 1790 / 1920, e.g. 1920 px gives 1790 and 2400 px
            // gives 2237. Max height is screen height × 911 / 1080, e.g. 1080 px gives 911.
            // Multiplying before dividing keeps integer precision; the remainder is dropped.
            containerLp.width = Screen.getScreenWidth(this) * 1790 / 1920;
            rlyContainer.setMaxHeight(Screen.getScreenHeight(this) * 911 / 1080);
            containerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            llyDescContainer.setVisibility(View.VISIBLE);
            rvList.setLayoutManager(new GridLayoutManager(this, 2));
            // Guarded so the RecyclerView never holds more than one divider decoration.
            if (rvList.getItemDecorationCount() < 1) {
                // The 15 dp grid gap is converted with the system density, e.g. density 3 gives 45
                // px between cells.
                DividerGridDecoration divider = new DividerGridDecoration((int) (Resources.getSystem().getDisplayMetrics().density * 15));
                divider.setShowTop(true);
                divider.setShowBottom(true);
                rvList.addItemDecoration(divider);
            }
        } else {
            // Portrait panel is pinned to the bottom with max height screen height × 148 / 192,
            // e.g. 1920 px gives 1480. The description panel is hidden because setDesc only shows
            // it in landscape.
            rlyContainer.setMaxHeight(Screen.getScreenHeight(this) * 148 / 192);
            containerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);

            llyDescContainer.setVisibility(View.GONE);
            rvList.setLayoutManager(new CustomLinearLayoutManager(this));
            if (rvList.getItemDecorationCount() < 1) {
                DividerLinearDecoration divider = new DividerLinearDecoration(this);
                divider.setShowTop(true);
                divider.setShowBottom(true);
                divider.setColor(Resource.getColor(this, "union_translucent_all"));
                // Divider height is 10 dp in pixels, e.g. 30 px at density 3, drawn in the
                // translucent color and also above the first and below the last row.
                divider.setHeight((int) (Resources.getSystem().getDisplayMetrics().density * 10));
                rvList.addItemDecoration(divider);
            }
        }
        // Params are set back on the view so the added rules and the new width take effect.
        rlyContainer.setLayoutParams(containerLp);

        // Adapter click handler: stores the tapped channel as the selection and logs
        // sdk_pid_choose_pid with its pid, spw and flags plus the order fields. It then refreshes
        // the descriptions. Logging is wrapped so an exception there still lets setDesc run.
        pstChannelsAdapter = new PstChannelsAdapter(this, new BiConsumer<View, ItemData<PstChannel>>() {
            @Override
            public void accept(View view, ItemData<PstChannel> item) throws Throwable {
                PstActivity.this.item = item;
                try {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("click_pid", PstActivity.this.item.data.pid);
                    param.put("spw", PstActivity.this.item.data.spw);
                    param.put("sku_id", unionPResult.getSkuId());
                    param.put("amount", unionPResult.getAmount());
                    param.put("currency", unionPResult.getCurrency());
                    param.put("sku_desc", unionPResult.getSkuDesc());
                    param.put("is_first", PstActivity.this.item.data.isFirst);
                    param.put("is_sum", PstActivity.this.item.data.isSum);
                    param.put("is_last", PstActivity.this.item.data.isLast);
                    uploadLog("sdk_pid_choose_pid", param);
                } catch (Exception e) {
                    Log.e(TAG, "uploadLog error");
                }
                // Runs after item is replaced so the landscape texts animate to the newly chosen
                // channel.
                setDesc();
            }
        });
        rvList.setAdapter(pstChannelsAdapter);
    }

    private void initListener() {
        // Close: dismisses any loading view and reports code -1, "user cancel payment", to the
        // dispatcher, then finishes. Click handlers run on the main thread, where runOnUiThread
        // runs the task at once, so the callback fires before finish.
        ivClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ViewManager.dismissLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(dispatcher != null) {
                            DispatcherManager.getInstance().onFailure(dispatcher, -1, "user cancel payment");
                        }
                    }
                });
                finish();
            }
        });
        // Banner tap logs sdk_pid_banner_click_pid, adding banner_type and banner_url only when
        // they are non-empty. It then opens bannerUrl in the web dialog with no dispatcher. An
        // empty URL means the tap only logs.
        clyIntroduceContainer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("sku_id", unionPResult.getSkuId());
                    param.put("amount", unionPResult.getAmount());
                    param.put("currency", unionPResult.getCurrency());
                    param.put("sku_desc", unionPResult.getSkuDesc());
                    if (!TextUtils.isEmpty(bannerType)) {
                        param.put("banner_type", bannerType);
                    }
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        param.put("banner_url", bannerUrl);
                    }
                    uploadLog("sdk_pid_banner_click_pid", param);
                } catch (Exception e) {
                    Log.e(TAG, "uploadLog error");
                }
                if (!TextUtils.isEmpty(bannerUrl)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebViewDialogManager.getInstance().openPstUrl(PstActivity.this, bannerUrl, null);
                        }
                    });
                }
            }
        });
        // Confirm needs a selected channel with data. Otherwise it fails with code -1 and closes
        // the screen.
        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (item != null && item.data != null) {
                    getDetails(item.data);
                } else {
                    doPurchaseFailureCallback(-1, "itemData or itemData.data is null,please try it again.");
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        // Without an intent there is no order, so the screen reports failure and closes before
        // touching the cache.
        if (getIntent() == null) {
            doPurchaseFailureCallback(-1, "Order info is null,please try it again.");
            return;
        }
        // 将生成的订单等相关信息存入
        resetUnionPResult(this);
        unionPResult = (UnionPay) (getIntent().getSerializableExtra("unionPResult"));
        // The cached order was cleared just before, so a missing order here cannot be replaced by
        // a stale one from an earlier run; the cache is rewritten only when the intent carries an
        // order.
        if (unionPResult == null) {
            doPurchaseFailureCallback(-1, "Order info is not set");
            return;
        }
        saveUnionPResult(this);


        // pstResult may be null. sdk_pid_call_pid is still logged, with banner_type only when a UI
        // section exists, and a null pstResult then ends in the failure callback below.
        PstResult pstResult = (PstResult) (getIntent().getSerializableExtra("pstResult"));
        try {
            HashMap<String, Object> param = new HashMap<>();
            param.put("sku_id", unionPResult.getSkuId());
            param.put("amount", unionPResult.getAmount());
            param.put("currency", unionPResult.getCurrency());
            param.put("sku_desc", unionPResult.getSkuDesc());
            if (pstResult != null && pstResult.ui != null) {
                param.put("banner_type", pstResult.ui.bannerType);
            }
            uploadLog("sdk_pid_call_pid", param);
        } catch (Exception e) {
            Log.e(TAG, "uploadLog error");
        }

        if (pstResult != null) {
            if (pstResult.ui != null) {
                tvTitle.setText(pstResult.ui.headline);
                // Button text joins the server label, amount and currency with spaces, e.g. "Pay",
                // 4.99 and "USD" give "Pay 4.99 USD".
                btnConfirm.setText(pstResult.ui.button + " " + unionPResult.getAmount() + " " + unionPResult.getCurrency());
                tvIntroduceTitle.setText(pstResult.ui.banner);
                tvIntroduceDesc.setText(pstResult.ui.bannerDesc);
                // The banner block is hidden only when both its title and its description are
                // empty; otherwise it keeps the layout's visibility.
                if (TextUtils.isEmpty(pstResult.ui.banner) && TextUtils.isEmpty(pstResult.ui.bannerDesc)) {
                    clyIntroduceContainer.setVisibility((TextUtils.isEmpty(pstResult.ui.banner) && TextUtils.isEmpty(pstResult.ui.bannerDesc)) ? View.GONE : View.VISIBLE);
                }

                bannerType = pstResult.ui.bannerType;
                bannerUrl = pstResult.ui.bannerUrl;
            }
            // A non-empty list is shown and its first entry is pre-selected, so confirm works
            // without a tap. A null or empty list leaves item null, and confirm then fails with
            // the item-null message.
            if (pstResult.pstChannelList != null && !pstResult.pstChannelList.isEmpty()) {
                pstChannelsAdapter.addAll(pstResult.pstChannelList);
                pstChannelsAdapter.notifyDataSetChanged();
                item = new ItemData<>(pstResult.pstChannelList.get(0), 0, 0);

                setDesc();

                try {
                    HashMap<String, Object> param = new HashMap<>();
                    List<ChannelPid> channelPidList = new ArrayList<>();
                    // Collects the pid and spw of every shown channel, in list order, into
                    // ChannelPid pairs that Gson turns into one JSON string for show_pid.
                    for (int i = 0; i < pstResult.pstChannelList.size(); i++) {
                        channelPidList.add(new ChannelPid(pstResult.pstChannelList.get(i).pid, pstResult.pstChannelList.get(i).spw));
                    }
                    param.put("show_pid", new Gson().toJson(channelPidList));
                    param.put("sku_id", unionPResult.getSkuId());
                    param.put("amount", unionPResult.getAmount());
                    param.put("currency", unionPResult.getCurrency());
                    param.put("sku_desc", unionPResult.getSkuDesc());
                    uploadLog("sdk_pid_show_pid", param);
                } catch (Exception e) {
                    Log.e(TAG, "uploadLog error");
                }
            }
        } else {
            doPurchaseFailureCallback(-1, "pstChannel is not available.");
        }
    }

    @SuppressLint("SetTextI18n")
    private void setDesc() {
        if (Screen.isScreenLandscape(this) && (!TextUtils.isEmpty(item.data.ad) || !TextUtils.isEmpty(item.data.firstDesc) || !TextUtils.isEmpty(item.data.sumDesc) || !TextUtils.isEmpty(item.data.pointsDesc))) {
            llyDescContainer.setVisibility(View.VISIBLE);

            setTextAnimated(tvBonusDesc, item.data.ad);
            tvBonusDesc.setVisibility(TextUtils.isEmpty(item.data.ad) ? View.GONE : View.VISIBLE);

            setTextAnimated(tvFirstDesc, item.data.firstDesc);
            tvFirstDesc.setVisibility(TextUtils.isEmpty(item.data.firstDesc) ? View.GONE : View.VISIBLE);

            setTextAnimated(tvAccumulatedDesc, item.data.sumDesc);
            tvAccumulatedDesc.setVisibility(TextUtils.isEmpty(item.data.sumDesc) ? View.GONE : View.VISIBLE);

            // Unlike the other three, the points text is set at once and set again by the
            // animation at its midpoint.
            tvPointsDesc.setText(item.data.pointsDesc);
            setTextAnimated(tvPointsDesc, item.data.pointsDesc);
            tvPointsDesc.setVisibility(TextUtils.isEmpty(item.data.pointsDesc) ? View.GONE : View.VISIBLE);
        } else {
            llyDescContainer.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void getDetails(final PstChannel pstChannel) {
        if (!hasUnionPResult(this)) {
            doPurchaseFailureCallback(-1, "unionPResult is null,please try it again.");
            return;
        }
        try {
            HashMap<String, Object> param = new HashMap<>();
            param.put("click_pid", item.data.pid);
            param.put("spw", item.data.spw);
            param.put("sku_id", unionPResult.getSkuId());
            param.put("amount", unionPResult.getAmount());
            param.put("currency", unionPResult.getCurrency());
            param.put("sku_desc", unionPResult.getSkuDesc());
            param.put("is_first", item.data.isFirst);
            param.put("is_sum", item.data.isSum);
            param.put("is_last", item.data.isLast);
            uploadLog("sdk_pid_confirm_pid", param);
        } catch (Exception e) {
            Log.e(TAG, "uploadLog error");
        }
        if (pstChannel.cft == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The SDK purchase needs both the host activity and the dispatcher,
                        // because the result is delivered through the dispatcher.
                        if (parentActivity == null || dispatcher == null) {
                            doPurchaseFailureCallback(-1, "pay failed,please try it again.");
                            return;
                        }
                        // Loads UnionSDK by class name, gets its singleton through static
                        // getInstance, and calls its method a with the host activity, the order
                        // and the dispatcher. The screen finishes only after that call returns;
                        // any reflection or call exception turns into a failure callback.
                        Class cls = Class.forName("com.dalrevex.sdk.UnionSDK");
                        Object obj = cls.getMethod("getInstance").invoke(cls);
                        cls.getMethod("a", Activity.class, UnionPay.class, Dispatcher.class).invoke(cls.cast(obj), parentActivity, unionPResult, dispatcher);
                        finish();
                    } catch (Exception e) {
                        doPurchaseFailureCallback(-1, "pay failed,please try it again.");
                        e.printStackTrace();
                    }
                }
            });
        } else if (pstChannel.cft == 2) {
            createOrderWithThird(pstChannel);
        }
    }

    /**
     * Copies the order fields into a CreateOrder request, with the amount sent as a string and the
     * pay way taken from the channel's pw. The custom data JSON adds the value from Device.get(7)
     * as language, if_notice_adjust "1", and spw when non-empty. The request is sent with a
     * loading view, and the response is parsed through the TypeToken as Resp<PstOrderInfo>.
     */
    private void createOrderWithThird(final PstChannel pstChannel) {

        final CreateOrder req = new CreateOrder();
        req.setSkuId(unionPResult.getSkuId());
        req.setAmount(unionPResult.getAmount() + "");
        req.setCurrency(unionPResult.getCurrency());
        req.setServerId(unionPResult.getServerId());
        req.setServerName(unionPResult.getServerName());
        req.setRoleId(unionPResult.getRoleId());
        req.setRoleName(unionPResult.getRoleName());
        req.setCpOrderId(unionPResult.getCpOrderId());
        req.setPayWay(pstChannel.pw);
        req.setExt(unionPResult.getExt());

        // A JSONException is only printed, so the request still carries whichever keys were put,
        // e.g. with spw "abc" the string holds language, if_notice_adjust "1" and spw "abc".
        JSONObject cJson = new JSONObject();
        try {
            cJson.put("language", Device.get(7));
            cJson.put("if_notice_adjust", "1");
            if (!TextUtils.isEmpty(pstChannel.spw)) {
                cJson.put("spw", pstChannel.spw);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setCustomData(cJson.toString());

        // The loading view is dismissed first thing on success, and by doPurchaseFailureCallback
        // on failure or error.
        ViewManager.showLoading(this);
        UnionHttpApi.createOrder(this, req, new DispatcherCallback<PstOrderInfo>() {

            @Override
            public void onSuccess(String msg, PstOrderInfo orderInfo) {
                ViewManager.dismissLoading();
                // A response counts as usable only when it has a non-empty pwdUrl and the host
                // activity exists; either gap ends in the same failure message.
                if (orderInfo != null
                        && !TextUtils.isEmpty(orderInfo.pwdUrl)) {
                    if (parentActivity != null) {
                        try {
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("click_pid", item.data.pid);
                            param.put("spw", item.data.spw);
                            // The create event takes the SKU, amount and currency from the
                            // server's order info, not the local order, and adds the returned
                            // order id.
                            param.put("sku_id", orderInfo.skuId);
                            param.put("amount", orderInfo.amount);
                            param.put("currency", orderInfo.currency);
                            param.put("sku_desc", unionPResult.getSkuDesc());
                            param.put("is_first", item.data.isFirst);
                            param.put("is_sum", item.data.isSum);
                            param.put("is_last", item.data.isLast);
                            param.put("order_id", orderInfo.orderId);
                            uploadLog("sdk_pid_create_pid", param);
                        } catch (Exception e) {
                            Log.e(TAG, "uploadLog error");
                        }
                        // Outside-browser channels open in a Custom Tab built on the shared
                        // session from CommonStorage, which is null if the service never
                        // connected. The tab is launched from the host activity, and
                        // RESULT_CODE_PST is set for this activity's caller.
                        if (pstChannel.isOutsideBrowser) {
                            try {
                                final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(CommonStorage.customTabsSession)
                                        .setUrlBarHidingEnabled(true)
                                        .setShowTitle(true)
                                        .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                                        .build();
                                customTabsIntent.launchUrl(parentActivity, Uri.parse(orderInfo.pwdUrl));
                                setResult(UnionConstants.RESULT_CODE_PST);
                            } catch (Exception er) {
                                Log.e("WebView", "exception ", er);
                                try {
                                    Intent intent = Intent.parseUri(orderInfo.pwdUrl, Intent.URI_INTENT_SCHEME);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    parentActivity.startActivity(intent);
                                    setResult(UnionConstants.RESULT_CODE_PST);
                                } catch (Exception ee) {
                                    Log.e("WebView", "exception ", er);
                                }
                            }
                            finish();
                        } else {
                            // Other channels open the URL in the in-app web dialog on the host
                            // activity, passing the dispatcher on, then this screen finishes.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WebViewDialogManager.getInstance().openPstUrl(parentActivity, orderInfo.pwdUrl, dispatcher);
                                    finish();
                                }
                            });
                        }
                    } else {
                        doPurchaseFailureCallback(-1, "createOrder failed,please try it again.");
                    }
                } else {
                    doPurchaseFailureCallback(-1, "createOrder failed,please try it again.");
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // Server failures pass their own code and message through; onError below uses -1
                // and the exception message.
                doPurchaseFailureCallback(errCode, msg);
            }

            @Override
            public void onError(Exception e) {
                doPurchaseFailureCallback(-1, e.getMessage());
            }
        }, new TypeToken<Resp<PstOrderInfo>>() {
        });
    }

    /**
     * Sends one tracking event through SDKTrackManager using the application context. Exceptions
     * are caught and logged, so tracking cannot interrupt the payment flow.
     */
    private void uploadLog(String key, HashMap<String, Object> param) {
        try {
            SDKTrackManager.getInstance().trackParamOnlyLog(PstActivity.this.getApplicationContext(), key, param);
        } catch (Exception e) {
            Log.e(TAG, "uploadLog:" + e.getMessage());
        }
    }

    /**
     * Dismisses loading, then posts a long toast with the message and an sdk_pid_error_pid event.
     * The finally block reports code and message to the dispatcher and finishes, so both happen
     * even if posting the toast throws. Callers return right after calling it.
     */
    private void doPurchaseFailureCallback(final int code, final String message) {
        ViewManager.dismissLoading();
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PstActivity.this, message, Toast.LENGTH_LONG).show();

                    try {
                        HashMap<String,Object> param = new HashMap<>();
                        // Order fields are added only when the order has a non-empty SKU;
                        // otherwise the error event goes out with an empty map.
                        if(unionPResult != null && !TextUtils.isEmpty(unionPResult.getSkuId())) {
                            param.put("sku_id", unionPResult.getSkuId());
                            param.put("amount", unionPResult.getAmount());
                            param.put("currency", unionPResult.getCurrency());
                            param.put("sku_desc", unionPResult.getSkuDesc());
                        }
                        uploadLog("sdk_pid_error_pid", param);
                    } catch (Exception e) {
                        Log.e(TAG, "uploadLog error");
                    }
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "Catch runOnUiThread Toast Exception");
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dispatcher != null) {
                        DispatcherManager.getInstance().onFailure(dispatcher, code, message);
                    }
                }
            });
            finish();
        }
    }

    /**
     * Serialises the order with Gson into the file cache under "unionPResult", so getDetails can
     * restore it if the field is null later. Write errors are only logged.
     */
    private void saveUnionPResult(Context context) {
        if (unionPResult != null) {
            try {
                String unionPResultStr = new Gson().toJson(unionPResult);
                Cache.getInstance().getFileCache(context).writeString("unionPResult", unionPResultStr);
            } catch (Exception e) {
                Log.i(TAG, "Catch Cache writeString Exception");
            }
        }
    }

    /**
     * Returns true at once when the field is set. Otherwise it reads the cached JSON: an empty
     * string gives false, any other string is parsed into the field and gives true. Any exception
     * gives false.
     */
    private boolean hasUnionPResult(Context context) {
        if (unionPResult == null) {
            try {
                String unionPResultStr = Cache.getInstance().getFileCache(context).readString("unionPResult", "");
                if (TextUtils.isEmpty(unionPResultStr)) {
                    return false;
                } else {
                    unionPResult = new Gson().fromJson(unionPResultStr, UnionPay.class);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Clears both the field and the cached copy, so the order for this screen comes only from the
     * current intent.
     */
    private void resetUnionPResult(Context context) {
        unionPResult = null;
        try {
            Cache.getInstance().getFileCache(context).remove("unionPResult");
        } catch (Exception e) {
            Log.i(TAG, "Catch Cache remove Exception");
        }
    }

    /**
     * Two-phase change: for 250 ms the view fades to alpha 0 and squashes to half height, then the
     * text is set and the reverse 250 ms animation runs, 500 ms in all. The new text appears only
     * at the midpoint.
     */
    private void setTextAnimated(final TextView tv, final String text) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(tv, View.ALPHA, 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(tv, View.SCALE_Y, 1f, 0.5f);

        alpha.setDuration(250);
        scaleY.setDuration(250);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(alpha, scaleY);

        animSet.addListener(new AnimatorListenerAdapter() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationEnd(Animator animation) {
                tv.setText(text);

                ObjectAnimator alphaCopy = ObjectAnimator.ofFloat(tv, View.ALPHA, 0f, 1f);
                ObjectAnimator scaleYCopy = ObjectAnimator.ofFloat(tv, View.SCALE_Y, 0.5f, 1f);

                alphaCopy.setDuration(250);
                scaleYCopy.setDuration(250);

                AnimatorSet animSetCopy = new AnimatorSet();
                animSetCopy.playTogether(alphaCopy, scaleYCopy);

                animSetCopy.start();
            }
        });

        animSet.start();
    }

    /**
     * Set when the service connects and cleared on disconnect or unbind; a non-null value makes
     * bindCustomTabService return without binding again.
     */
    private CustomTabsClient customTabsClient;
    /**
     * On connect it warms up the browser and creates the shared session in CommonStorage, but only
     * when none exists yet. The session is static, so later screens reuse the first one. On
     * disconnect only the client is cleared and the stored session stays.
     */
    private CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
        @Override
        //与CustomTabsService建立连接的时候调用
        public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
            Logger.print(TAG, "onCustomTabsServiceConnected");
            customTabsClient = client;
            customTabsClient.warmup(0L);
            if (CommonStorage.customTabsSession == null)
                CommonStorage.customTabsSession = customTabsClient.newSession(new CustomTabsCallback());
            Logger.print(TAG, "onCustomTabsServiceConnected1");
        }

        @Override
        //与CustomTabsService断开连接的时候调用
        public void onServiceDisconnected(ComponentName name) {
            customTabsClient = null;
        }
    };

    //绑定Service
    private void bindCustomTabService(Context context) {
        //已经连接则不再绑定
        if (customTabsClient != null) return;
        //取得当前设备支持CustomTabsService的包名
        String packageName = CustomTabsClient.getPackageName(context, null);
        // With no browser that supports Custom Tabs nothing is bound, so the session stays null
        // and the Custom Tab is built without one.
        if (packageName == null) return;
        //开始绑定CustomTabsService的连接
        CustomTabsClient.bindCustomTabsService(context, packageName, connection);

    }

    @Override
    protected void onDestroy() {
        // Unbind errors are swallowed, e.g. unbindService throws IllegalArgumentException when
        // binding was skipped because no Custom Tabs browser exists.
        super.onDestroy();
        try {
            unbindCustomTabsService();
        } catch (Exception e) { }
    }

    private void unbindCustomTabsService() {
        // connection is nulled after unbinding, so a second call returns here instead of unbinding
        // twice.
        if (connection == null) return;
        unbindService(connection);
        customTabsClient = null;
        connection = null;
    }



    /**
     * The empty body stops the system back action from closing this screen; it closes only through
     * the close icon or a flow that calls finish.
     */
    @Override
    public void onBackPressed() {

    }
}
