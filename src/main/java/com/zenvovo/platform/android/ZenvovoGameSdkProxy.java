/*
 * Forwards the game's calls to channel implementation objects that are looked up by reflection
 * when the singleton is built, one per role: activity stub, session, charger, data, exit, and a
 * custom manager reached by method name. applicationInit must run first, because it stores the
 * activity and the three callbacks that Login, Logout, Pay and onCreate later pass on. The
 * lifecycle methods relay the host activity's events to the stub one to one.
 */
package com.zenvovo.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.zenvovo.platform.android.game.proxy.BaseZenvovoGameSdkProxy;
import com.zenvovo.platform.android.game.proxy.IZenvovoActivityStub;
import com.zenvovo.platform.android.game.proxy.data.IZenvovoDataManager;
import com.zenvovo.platform.android.game.proxy.data.ParamsContainer;
import com.zenvovo.platform.android.game.proxy.data.ZenvovoDataTypes;
import com.zenvovo.platform.android.game.proxy.exit.IZenvovoExitCallBack;
import com.zenvovo.platform.android.game.proxy.exit.IZenvovoExitManager;
import com.zenvovo.platform.android.game.proxy.init.IZenvovoInitCallBack;
import com.zenvovo.platform.android.game.proxy.init.PlatformParamsType;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoChargerManager;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoPayCallBack;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoPayListCallBack;
import com.zenvovo.platform.android.game.proxy.pay.ZenvovoPayParams;
import com.zenvovo.platform.android.game.proxy.session.IZenvovoSessionCallBack;
import com.zenvovo.platform.android.game.proxy.session.IZenvovoSessionManager;
import com.zenvovo.platform.android.plugin.ZenvovoPluginHelper;

/**
 * The game's one door to its channel. Each call goes to the channel's Zenvovo*Impl class of
 * com.zenvovo.platform.android.game.proxy, found by name (the channel module is swapped per
 * build); callFunction reaches ZenvovoCustomManagerImpl's methods by name.
 */
public class ZenvovoGameSdkProxy extends BaseZenvovoGameSdkProxy {
    private static final String TAG = "ZenvovoGameSdkProxy";
    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static ZenvovoGameSdkProxy instance;

    /**
     * Field initialisers run in declaration order when getInstance first builds the proxy, so each
     * channel class is looked up once and shared by every later call.
     */
    private final IZenvovoActivityStub mActivityStub = (IZenvovoActivityStub) impl("ActivityStub");
    private final IZenvovoSessionManager mSessionManager = (IZenvovoSessionManager) impl("SessionManager");
    private final IZenvovoChargerManager mCharger = (IZenvovoChargerManager) impl("Charger");
    private final IZenvovoDataManager mDataManager = (IZenvovoDataManager) impl("DataManager");
    private final IZenvovoExitManager mExitManager = (IZenvovoExitManager) impl("ExitManager");
    /**
     * Held as a plain Object, because its methods are reached only by name through callFunction.
     */
    private final Object mCustomManager = impl("CustomManager");

    /**
     * Set by applicationInit; GetEveData uses it because it takes no activity of its own.
     */
    private Activity mActivity;
    private IZenvovoInitCallBack mInitCallBack;
    private IZenvovoPayCallBack mPayCallBack;

    public static synchronized ZenvovoGameSdkProxy getInstance() {
        if (instance == null) {
            instance = new ZenvovoGameSdkProxy();
        }
        return instance;
    }

    /** The channel's Zenvovo<role>Impl singleton, or null when this build has none. */
    private static Object impl(String role) {
        try {
            // For role "Charger" this loads
            // "com.zenvovo.platform.android.game.proxy.ZenvovoChargerImpl" and calls its static
            // no-argument getInstance, which is why invoke takes null as the target.
            return Class.forName("com.zenvovo.platform.android.game.proxy.Zenvovo" + role + "Impl").getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "no channel class for " + role, e);
            // Any failure, whether the class is missing, the method is missing or getInstance
            // throws, is logged and gives null for that role.
            return null;
        }
    }

    public void applicationInit(Activity activity, IZenvovoInitCallBack initCB, IZenvovoSessionCallBack sessionCB, IZenvovoPayCallBack payCB) {
        mActivity = activity;
        mInitCallBack = initCB;
        mSessionCallBack = sessionCB;
        // The callbacks are stored before the stub sees them, so Login, Logout, Pay and onCreate
        // can reuse them without the game passing them again.
        mPayCallBack = payCB;
        mActivityStub.applicationInit(activity, initCB, sessionCB, payCB);
    }

    /** Also starts the channel's SDK, which answers the init callback given to applicationInit. */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivityStub.onCreate(activity);
        // The stub gets onCreate twice: first with the activity alone, then through
        // ZenvovoPluginHelper with the saved state and the init callback stored by
        // applicationInit, which therefore has to come first.
        ZenvovoPluginHelper.callFunction(activity, mActivityStub, "onCreate", savedInstanceState, mInitCallBack);
    }

    /**
     * Each lifecycle relay passes the event straight to the stub and keeps no state here; the host
     * activity has to call each one from its own matching callback.
     */
    public void onStart(Activity activity) {
        mActivityStub.onStart(activity);
    }

    public void onResume(Activity activity) {
        mActivityStub.onResume(activity);
    }

    public void onPause(Activity activity) {
        mActivityStub.onPause(activity);
    }

    public void onStop(Activity activity) {
        mActivityStub.onStop(activity);
    }

    public void onRestart(Activity activity) {
        mActivityStub.onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        mActivityStub.onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        mActivityStub.onNewIntent(intent);
    }

    /**
     * Relayed for every request code, with no filtering here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mActivityStub.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity activity, Configuration conf) {
        mActivityStub.onConfigurationChanged(activity, conf);
    }

    /**
     * The event is only shown to the stub; nothing comes back, so the host's own dispatch result
     * does not depend on it.
     */
    public void dispatchTouchEvent(Activity activity, MotionEvent event) {
        mActivityStub.dispatchTouchEvent(activity, event);
    }

    public void onSaveInstanceState(Bundle outState) {
        mActivityStub.onSaveInstanceState(outState);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mActivityStub.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void Login(Activity activity) {
        // Uses the session callback stored by applicationInit, and the outcome arrives there
        // rather than as a return value.
        mSessionManager.Login(activity, mSessionCallBack);
    }

    public void Logout(Activity activity) {
        mSessionManager.Logout(activity, mSessionCallBack);
    }

    /** Fills the bundle the charger reads from the params, then pays; the answer goes to the pay callback. */
    public void Pay(Activity activity, ZenvovoPayParams params) {
        // The order fields are written into the bundle that params hands out, before the charger
        // receives params.
        Bundle bundle = params.getmBundle();
        bundle.putString("ORDER_STRING", params.getmOrderId());
        bundle.putString("PAY_ITEM_NAME", params.getmItemName());
        bundle.putString("PAY_ITEM_STRING", params.getmItemId());
        bundle.putInt("PAY_ITEM_NUM", params.getmItemCount());
        // The amount arrives as text and is parsed here, so "4.99" becomes 4.99f; a null amount
        // throws NullPointerException and a non-numeric one NumberFormatException, both before pay
        // is called.
        bundle.putFloat("MONEY", Float.parseFloat(params.getmItemAmount()));
        // The outcome goes to the pay callback stored by applicationInit.
        mCharger.pay(activity, params, mPayCallBack);
    }

    public void setDatas(Activity activity, ZenvovoDataTypes datatype, ParamsContainer data) {
        mDataManager.setDatas(activity, datatype, data);
    }

    public Object callFunction(Activity activity, String functionName, Object... params) {
        // The varargs are passed on as one array, and the answer comes back as a plain Object that
        // the callers below cast.
        return ZenvovoPluginHelper.callFunction(activity, mCustomManager, functionName, params);
    }

    /** The channel's price list, from its "GetPayList" function. */
    public void GetPayList(Activity activity, boolean isCash, String payType, IZenvovoPayListCallBack callBack) {
        // The list comes back through callBack, so the returned value is ignored.
        callFunction(activity, "GetPayList", isCash, payType, callBack);
    }

    /** The channel's value of the given type, from its "GetPlatformParams" function. */
    public String GetPlatformParams(Activity activity, PlatformParamsType type) {
        // The cast to String throws ClassCastException for a non-String answer; a null answer
        // passes through.
        return (String) callFunction(activity, "GetPlatformParams", type);
    }

    /** The channel's "GetEveData" function's answer. */
    public String GetEveData() {
        // Uses the activity saved by applicationInit, so calling this before applicationInit
        // passes a null activity.
        return (String) callFunction(mActivity, "GetEveData");
    }

    public int GetExitUI(Activity activity) {
        // Returned as the exit manager gives it, with no mapping here.
        return mExitManager.GetExitUI(activity);
    }

    public void Exit(Activity activity, IZenvovoExitCallBack exitCallBack) {
        // The exit outcome comes through exitCallBack, not as a return value.
        mExitManager.exit(activity, exitCallBack);
    }
}
