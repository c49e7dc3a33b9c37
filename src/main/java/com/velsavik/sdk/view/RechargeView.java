/*
 * Hosts a payment web page inside an activity and hands its outcome back to the SDK's callback
 * manager. makeIntent stores the purchase in a static field and puts a query-string pay URL into
 * the intent extras, and onCreate adds a RechargeSys fragment built from those extras. The helper
 * registers a JavaScript bridge named "android" whose methods report results through
 * RechargeCallback, which this activity implements by posting a delayed dispatch and then
 * finishing itself. The static purchase is read by both onCreate and the bridge's jsAskInfo, so
 * makeIntent must run before the activity starts.
 */
package com.velsavik.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.util.DeviceUtils;
import com.velsavik.sdk.util.PackageUtils;
import com.velsavik.sdk.util.SdkLogger;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.internal.VelsaVikConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeView extends FragmentActivity implements RechargeCallback {
	/**
	 * Written by makeIntent and read by onCreate and by jsAskInfo on the bridge; it keeps the last
	 * purchase passed to makeIntent.
	 */
	static GoatPayEntity rechargeEntity;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onPayResult(int code, String msg) {
		dispatchResult(code, msg);
	}

	@Override
	public void onPayFinished(boolean hasResult) {
		closeView(hasResult);
	}

	/**
	 * Returns null for a null entity, so callers must check the result before starting the
	 * activity; onCreate passes the whole extras bundle, including the URL under
	 * "RechargeView.puf", to RechargeSys.newInstance.
	 */
	public static Intent makeIntent(Activity context, GoatPayEntity entity) {
		if (entity == null) {
			return null;
		} else {
			rechargeEntity = entity;
			Intent it = new Intent(context, RechargeView.class);
			it.putExtra("RechargeView.puf", RechargeHelper.buildPayUrl(entity));

			return it;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch that did not go through makeIntent in this process leaves the static null, so
		// the activity closes instead of showing a page with no purchase data.
		if (rechargeEntity == null) {
			finish();
			return;
		}

		Fragment fragment = RechargeSys.newInstance(getIntent().getExtras());
		// The framework FragmentManager is used because RechargeSys.newInstance yields an
		// android.app.Fragment, not a support fragment.
		FragmentManager fgManager = getFragmentManager();
		FragmentTransaction ftt = fgManager.beginTransaction();
		// The fragment is placed in android.R.id.content, so the activity needs no layout of its
		// own.
		ftt.add(android.R.id.content, fragment, fragment.getTag());
		ftt.commit();
	}

	/**
	 * Code 2 is success and goes to dispatchPay; any other code (1 for failure or cancel in this
	 * file) goes to dispatchPayError. Bridge calls arrive off the main thread, so the work is
	 * posted to the main looper first; the inner Handler, created inside that posted runnable, is
	 * bound to the main looper and waits 500 ms.
	 */
	public void dispatchResult(final int code, final String msg) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (code == 2) {
							CallbackManager.getInstance().dispatchPay(msg);
						} else {
							CallbackManager.getInstance().dispatchPayError(
									code, msg);
						}
					}
				}, 500);
			}
		});
	}

	/**
	 * Finishing is posted to the main thread so the bridge thread can call this; the flag does not
	 * change what happens.
	 */
	public void closeView(final boolean sucess) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
								RechargeView.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports code 1 "cancel" and closes the page; other keys get no handling here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dispatchResult(1, "cancel");
			closeView(true);
		}
		return false;
	}

	static class RechargeHelper {

		/**
		 * The Referer is the recharge base URL, sent along with the page request in loadPayPage.
		 */
		static HashMap<String, String> getRefererHeaders() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Referer", GoatDataHelper.instance().getRechargeUrl());
			return map;
		}

		/**
		 * Produces a javascript: URL that, when loaded, declares page globals from session, config
		 * and device data, each value placed between single quotes as it is.
		 */
		static String buildInjectScript() {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append("var uuid=('"
					+ GoatDataHelper.instance().getUUID() + "');");
			sb.append("var gameId=('" + VelsaVikConfig.getInstance().getGameId()
					+ "');");
			sb.append("var userId=('"
					+ GoatDataHelper.instance().getUserId() + "');");
			sb.append("var language=('" + DeviceUtils.getLanguage() + "');");

			sb.append("var packageName=('"
					+ PackageUtils.getPackageName(GoatInternal.instance()
							.getContext()) + "');");
			sb.append("var authorization=('"
					+ GoatDataHelper.instance().getToken() + "');");

			sb.append("var androidId=('"
					+ DeviceUtils.getAndroidId(GoatInternal.instance()
							.getContext()) + "');");
			sb.append("var advertisingId='" + GoatDataHelper.instance().getAdvertisingId() + "'");
			return sb.toString();
		}

		@SuppressLint("SetJavaScriptEnabled")
		static void injectJsBridge(WebView wv_purchaseInput,
				final RechargeCallback callback) {

			// Script must be enabled for the page to reach the bridge at all.
			wv_purchaseInput.getSettings().setJavaScriptEnabled(true);
			// Drops an interface name that older Android WebView builds register by default.
			wv_purchaseInput.removeJavascriptInterface("searchBoxJavaBridge_");

			// The bridge is registered through reflection under the JS name "android"
			Class<?> clazz = wv_purchaseInput.getClass();
			try {
				// getDeclaredMethod searches only the runtime class itself, so if that class does
				// not declare addJavascriptInterface, NoSuchMethodException is caught below and no
				// bridge is registered.
				Method method = clazz.getDeclaredMethod(
						"addJavascriptInterface", Object.class, String.class);
				if (method != null) {
					if (!method.isAccessible()) {
						method.setAccessible(true);
					}
					// Each method below runs when the page calls window.android.<name>, on a
					// WebView thread rather than the main thread.
					method.invoke(wv_purchaseInput, new DefaultJsObject() {
						@Override
						@JavascriptInterface
						public void rechargeResult(String code) {
							// Only "success" in any case counts, e.g. "SUCCESS" gives code 2;
							// null, empty or any other text gives code 1 "failure".
							if (TextUtils.isEmpty(code)
									|| !code.equalsIgnoreCase("success")) {
								callback.onPayResult(1, "failure");
								callback.onPayFinished(false);
							} else {
								callback.onPayResult(2, "success");
								callback.onPayFinished(true);
							}
						}

						@Override
						@JavascriptInterface
						public void close() {
							if (callback != null) {
								callback.onPayResult(1, "cancel");
								callback.onPayFinished(false);
							}
						}

						@Override
						@JavascriptInterface
						public String jsAskInfo(String type) {
							SdkLogger.info(type);
							// Only the "rechargeInfo" request returns data; any other type, or a
							// JSONException, returns an empty string.
							if ("rechargeInfo".equalsIgnoreCase(type)) {
								JSONObject obj = new JSONObject();
								try {
									obj.putOpt("deviceType",
											"android");
									obj.putOpt("deviceId",
											GoatDataHelper.instance().getUUID());
									obj.putOpt("advertisingId", GoatDataHelper.instance().getAdvertisingId());
									obj.putOpt("userId",
											GoatDataHelper.instance().getUserId());
									obj.putOpt("authorization",
											GoatDataHelper.instance().getToken());
									obj.putOpt("gameId", VelsaVikConfig
											.getInstance().getGameId());
									obj.putOpt("language",
											DeviceUtils.getLanguage());
									obj.putOpt("platform", VelsaVikConfig
											.getInstance().getPlatform());
									// Purchase fields come from the static set by makeIntent;
									// org.json putOpt skips a null value, so such keys are absent
									// from the JSON.
									obj.putOpt("skuId", rechargeEntity.getSkuId());
									obj.putOpt("skuDesc", rechargeEntity.getSkuDesc());
									obj.putOpt("amount", rechargeEntity.getAmount());
									obj.putOpt("currency", rechargeEntity.getCurrency());
									obj.putOpt("serverId", rechargeEntity.getServerId());
									obj.putOpt("serverName", rechargeEntity.getServerName());
									obj.putOpt("roleId", rechargeEntity.getRoleId());
									obj.putOpt("roleName", rechargeEntity.getRoleName());
									obj.putOpt("roleLevel", rechargeEntity.getRoleLevel());
									obj.putOpt("cpOrderId", rechargeEntity.getCpOrderId());
									obj.putOpt("ext", rechargeEntity.getExt());
									// Log a copy without the authorization token
									JSONObject logged = new JSONObject(obj.toString());
									logged.remove("authorization");
									SdkLogger.debug(logged.toString());
									return obj.toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							return "";
						}

						@Override
						@JavascriptInterface
						public void gtEvent(String event) {
							// Forwards the page's event string unchanged to the Adjust helper with
							// the application context.
							GoatAdjustHelper.instance().adjustEventTracking(
									GoatInternal.instance().getContext(), event);
						}
					}, "android");
				}
			} catch (NoSuchMethodException e) {
				// Any of these failures only prints a stack trace; the page then has no bridge and
				// no result callback can fire.
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		@SuppressLint("DefaultLocale")
		private static String buildPayUrl(GoatPayEntity purchase) {
			String userId = GoatDataHelper.instance().getUserId();
			String authorization = GoatDataHelper.instance().getToken();
			String gameId = VelsaVikConfig.getInstance().getGameId();
			String language = DeviceUtils.getLanguage();
			String platform = VelsaVikConfig.getInstance().getPlatform();
			// String concatenation turns the amount into text, e.g. 4.99 becomes "4.99".
			String amount = "" + purchase.getAmount();
			String name = purchase.getSkuDesc();

			try {
				userId = URLEncoder.encode(userId, "UTF-8");
				authorization = URLEncoder.encode(authorization, "UTF-8");
				gameId = URLEncoder.encode(gameId, "UTF-8");
				language = URLEncoder.encode(language, "UTF-8");
				platform = URLEncoder.encode(platform, "UTF-8");
				amount = URLEncoder.encode(amount, "UTF-8");
				name = URLEncoder.encode(name, "UTF-8");
			} catch (Exception e) {
				// Values encoded before a failure stay encoded and the remaining ones go into the
				// URL as they were.
				SdkLogger.error(e.getMessage(), e);
			}
			StringBuilder sb = new StringBuilder();
			sb.append(GoatDataHelper.instance().getRechargeUrl());
			sb.append(String
					.format("?userId=%s&authorization=%s&gameId=%s&language=%s&platform=%s&amount=%s&skuDesc=%s",
							userId, authorization, gameId, language,
							platform, amount, name));
			return sb.toString();
		}

		static void loadPayPage(WebView wv_purchaseInput, String url) {
			// The authorization token is masked in the log
			SdkLogger.info("RechargeView", "url:"
					+ (url == null ? null : url.replaceAll("authorization=[^&]*", "authorization=***")));
			// The Referer header map is sent with this request.
			wv_purchaseInput.loadUrl(url, getRefererHeaders());
		}
	}
}
