/*
 * Bridges the game's own login, payment, event-tracking and support calls to the Efun platform
 * SDK, converting between the Goat beans and Efun entities. Most methods read the signed-in user
 * and role from AuthManager, build an Efun entity from them and hand it to the EfunSDK singleton.
 * Results come back through Efun callbacks and are forwarded to GoatIDispatcher callbacks via
 * GoatIDispatcherManager. signIn and membershipManager persist the Efun user on success, and the
 * methods that read a user or role depend on that stored state.
 */
package com.velsavik.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.efun.ads.adjust.EfunAdjustProxy;
import com.efun.core.callback.EfunPayCallBack;
import com.efun.google.EfunGoogleProxy;
import com.efun.interfaces.feature.push.EfunPush;
import com.efun.os.global.cs.entrance.EfunGlobalCsManager;
import com.efun.platform.login.comm.bean.LoginParameters;
import com.efun.platform.login.comm.callback.EfunLogoutListener;
import com.efun.platform.login.comm.callback.OnEfunLoginListener;
import com.efun.platform.login.comm.utils.EfunLoginHelper;
import com.efun.sdk.callback.EfunFaqCallback;
import com.efun.sdk.callback.EfunMemberCenterCallback;
import com.efun.sdk.entrance.EfunSDK;
import com.efun.sdk.entrance.constant.EfunLanguageEnum;
import com.efun.sdk.entrance.constant.EfunPayType;
import com.efun.sdk.entrance.entity.EfunCheckPayOrdersEntity;
import com.efun.sdk.entrance.entity.EfunFaqEntity;
import com.efun.sdk.entrance.entity.EfunLoginEntity;
import com.efun.sdk.entrance.entity.EfunLogoutEntity;
import com.efun.sdk.entrance.entity.EfunMemberCenterEntity;
import com.efun.sdk.entrance.entity.EfunPayEntity;
import com.efun.sdk.entrance.entity.EfunPushEntity;
import com.efun.sdk.entrance.entity.EfunRoleEntity;
import com.efun.sdk.entrance.entity.EfunTrackingEventEntity;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.EfunUser;
import com.velsavik.sdk.bean.GoatEventParams;
import com.velsavik.sdk.bean.GoatEventWithPriceParams;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.storage.LanguageStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

class EfunSdk {

    /**
     * Maps a locale string onto an EfunLanguageEnum and applies it to the SDK. Unlisted values
     * fall back to en_US, so "en_GB" becomes en_US, while "zh_TW" becomes zh_HK and both "zh_CN"
     * and "zh_CH" become zh_CH. A null language throws NullPointerException at the string switch.
     */
    public static void setLanguage(final Activity activity, String language) {
        EfunLanguageEnum efunGoatLanguage;
        switch (language) {
            case "zh_CN":
            case "zh_CH":
                efunGoatLanguage = EfunLanguageEnum.zh_CH;
                break;
            case "zh_TW":
                efunGoatLanguage = EfunLanguageEnum.zh_HK;
                break;
            case "ko_KR":
                efunGoatLanguage = EfunLanguageEnum.ko_KR;
                break;
            case "ja_JP":
                efunGoatLanguage = EfunLanguageEnum.ja_JP;
                break;
            case "en_ID":
                efunGoatLanguage = EfunLanguageEnum.en_ID;
                break;
            case "th_TH":
                efunGoatLanguage = EfunLanguageEnum.th_TH;
                break;
            case "vi_VN":
                efunGoatLanguage = EfunLanguageEnum.vi_VN;
                break;
            case "ar_AE":
                efunGoatLanguage = EfunLanguageEnum.ar_AE;
                break;
            case "ru_RU":
                efunGoatLanguage = EfunLanguageEnum.ru_RU;
                break;
            case "de_DE":
                efunGoatLanguage = EfunLanguageEnum.de_DE;
                break;
            case "pt_PT":
                efunGoatLanguage = EfunLanguageEnum.pt_PT;
                break;
            case "fr_FR":
                efunGoatLanguage = EfunLanguageEnum.fr_FR;
                break;
            case "tr_TR":
                efunGoatLanguage = EfunLanguageEnum.tr_TR;
                break;
            case "es_ES":
                efunGoatLanguage = EfunLanguageEnum.es_ES;
                break;
            default:
                efunGoatLanguage = EfunLanguageEnum.en_US;
                break;
        }
        EfunSDK.getInstance().efunSetLanguage(activity, efunGoatLanguage);
    }

    /**
     * Opens the Efun member center for the current user and role, so a user with an Efun user and
     * a current role must already be stored. The center reports back through one callback that
     * either re-signs the user in or logs them out.
     */
    public static void membershipManager(final Activity activity, final GoatIDispatcher<GoatUser> signInCallback, final GoatIDispatcher<None> logoutCallback) {
        final EfunUser user = AuthManager.currentLoginUser(activity).getEfunUser();
        final GoatRole role = AuthManager.currentLoginRole();
        // Numbers are concatenated with "" so that every builder argument is a String.
        String strUserId = "" + user.userId;//SDK用户唯一ID
        String strServerCode = role.getGoatServerId();//区服ID
        String strServerName = role.getGoatServerName();//区服名称
        String strRoleId = role.getGoatRoleId();//角色ID
        String strRoleName = role.getGoatRoleName();//角色名称
        String strRoleLevel = "" + role.getGoatRoleLevel();//角色等级
        String strVipLevel = "" + role.getGoatVipLevel();//VIP等级
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.iv_global_login_mgr_person);
        EfunMemberCenterEntity entity = new EfunMemberCenterEntity.MemberCenterBuilder().setUserId(strUserId)
                .setRoleInfo(strRoleId, strRoleName, strRoleLevel, strVipLevel)
                .setServerInfo(strServerCode, strServerName).setRolePhoto(bitmap).setCenterCallback(new EfunMemberCenterCallback() {
                    @Override
                    public void onProcessFinished(int responseCode, Object responseMessage) {
                        // Code 1 means a new login inside the center, and code 2 means a logout;
                        // any other code is ignored and neither callback fires.
                        if (1 == responseCode) {
                            Gson gson = new Gson();
                            // The response object's type is not fixed here, so it is serialized
                            // with Gson and parsed back to map its fields onto EfunUser.
                            String userString = gson.toJson(responseMessage);
                            Log.e("Ok", "EFUN LOGIN : " + userString);
                            EfunUser efunUser = gson.fromJson(userString, EfunUser.class);
                            // Updates the stored GoatUser in place rather than creating a new one,
                            // keeping its other fields, then persists it before notifying the
                            // caller.
                            GoatUser user = AuthManager.currentLoginUser(activity);
                            user.setUserId(efunUser.userId + "");
                            user.setEfunUser(efunUser);
                            user.setEfunId(efunUser.userId + "");
                            AuthManager.persistedGoatUser(activity, user);
                            GoatIDispatcherManager.getInstance().onSuccess(signInCallback, "success", user);
                        } else if (2 == responseCode) {
                            GoatIDispatcherManager.getInstance().onSuccess(logoutCallback, "success", new None());
                        }
                    }
                }).build();
        EfunSDK.getInstance().efunMemberCenter(activity, entity);
    }

    /**
     * Asks the SDK to check the Google Play orders for the stored Efun id and current role. No
     * callback is passed, so the result is not seen here.
     */
    public static void consumeOwnedPurchase(final Activity activity) {
        GoatUser user = AuthManager.currentLoginUser(activity);
        GoatRole role = AuthManager.currentLoginRole();
        EfunCheckPayOrdersEntity checkOrders = new EfunCheckPayOrdersEntity(EfunPayType.PAY_GOOGLE, user.getEfunId(), role.getGoatServerId(), role.getGoatRoleId(), role.getGoatRoleName(), role.getGoatRoleLevel() + "");
        EfunSDK.getInstance().checkGooglePayOrderPurchase(activity, checkOrders);
    }

    /**
     * Starts the Efun login flow and turns its result into a persisted GoatUser or a failure
     * callback.
     */
    public static void signIn(final Activity activity, final GoatIDispatcher<GoatUser> signInCallback) {
        EfunSDK.getInstance().efunLogin(activity, new EfunLoginEntity(new OnEfunLoginListener() {
            @Override
            public void onFinishLoginProcess(LoginParameters loginParameters) {
                String code = loginParameters.getCode();
                // Both "1000" and "1006" are treated as success and build the same user from the
                // login parameters; only "1000" additionally records a register event.
                if ("1000".equals(code) || "1006".equals(code)) {
                    EfunUser efunUser = new EfunUser();
                    efunUser.sign = loginParameters.getSign();
                    efunUser.timestamp = loginParameters.getTimestamp();
                    efunUser.userId = loginParameters.getUserId();
                    efunUser.loginType = loginParameters.getLoginType();
                    GoatUser user = new GoatUser();
                    user.setUserId(efunUser.userId + "");
                    user.setEfunUser(efunUser);
                    user.setEfunId(loginParameters.getUserId() + "");
                    // The user is persisted before the success callback so code reacting to it can
                    // read it back from AuthManager.
                    AuthManager.persistedGoatUser(activity, user);
                    if ("1000".equals(code)) {
                        SDKTrackManager.getInstance().trackRegisterEvent(activity);
                    }
                    GoatIDispatcherManager.getInstance().onSuccess(signInCallback, loginParameters.getMessage(), user);
                    // Push registration runs only after a successful login, using the new user id.
                    push(activity, user.getUserId());
                } else {
                    // Any other code becomes a failure. A numeric code is passed through as is,
                    // and a non-numeric or null code makes parseInt throw, turning it into -1. The
                    // finally block makes the failure callback fire once in either case.
                    int codeInt = 9999;
                    try {
                        codeInt = Integer.parseInt(loginParameters.getCode());
                    } catch (Exception e) {
                        codeInt = -1;
                        e.printStackTrace();
                    } finally {
                        GoatIDispatcherManager.getInstance().onFailure(signInCallback, codeInt, loginParameters.getMessage());
                    }
                }

            }
        }));
    }

    /**
     * Starts a Google Play payment for the given GoatPay, using the stored Efun user id as the
     * payer. If no Efun user is stored, a toast is shown and the method returns without calling
     * payCallback.
     */
    public static void purchase(final Activity activity, final GoatPay goatPay, final GoatIDispatcher<JsonObject> payCallback) {
        Log.i("Efun", "efunPay");
        EfunUser user = AuthManager.currentLoginUser(activity).getEfunUser();
        if (user == null) {
            Toaster.show(activity, "Please login first");
            return;
        }
        EfunPayEntity efunPayEntity = new EfunPayEntity(EfunPayType.PAY_GOOGLE, user.userId + "", goatPay.getServerId(), goatPay.getRoleId(), goatPay.getRoleName(), goatPay.getRoleLevel(), goatPay.getExt(), goatPay.getSkuId(), goatPay.getStone() + "", goatPay.getAmount() + "", new EfunPayCallBack() {
            @Override
            public void onPaySuccess(Bundle bundle) {
                // The success payload carries only the amount as a string under "PayMoney", for
                // example "6.0" for an amount of 6.0. Revenue is tracked before the caller is
                // notified.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("PayMoney", goatPay.getAmount()+"");
                SDKTrackManager.getInstance().trackRevenueEvent(activity,goatPay);
                GoatIDispatcherManager.getInstance().onSuccess(payCallback, "Successfully", jsonObject);
            }

            @Override
            public void onPayFailure(Bundle bundle) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("PayMoney", goatPay.getAmount()+"");
                jsonObject.addProperty("paySuccess",true);
                // The caller always gets code -1 and "Failure"; the bundle and the JSON built
                // above are not passed on.
                GoatIDispatcherManager.getInstance().onFailure(payCallback, -1, "Failure");
            }
        });
        EfunSDK.getInstance().efunPay(activity, efunPayEntity);
    }

    /**
     * Logs out through the SDK and reports success only after its afterLogout callback fires.
     */
    public static void logout(final Activity activity, final GoatIDispatcher<None> logoutCallback) {
        EfunSDK.getInstance().efunLogout(activity, new EfunLogoutEntity(new EfunLogoutListener() {
            @Override
            public void afterLogout() {
                GoatIDispatcherManager.getInstance().onSuccess(logoutCallback, "Logout successfully", new None());
            }
        }));
    }

    /**
     * Opens the FAQ page. Its finish callback is empty, so closing the FAQ has no effect here.
     */
    public static void startFaq(final Activity activity) {
        EfunFaqEntity faqEntity = new EfunFaqEntity(new EfunFaqCallback() {
            @Override
            public void onFinish() {

            }
        });
        EfunSDK.getInstance().efunCustomerServiceFaq(activity, faqEntity);
    }

    /**
     * Opens the customer-service system with the user's credentials and the current role.
     */
    public static void startCustomService(final Activity activity) {
        GoatRole role = AuthManager.currentLoginRole();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        String sign = "";
        String timeStamp = "";
        String uid = "";
        // Prefers the login response stored by EfunLoginHelper and falls back to the persisted
        // Efun user. If neither exists, uid, sign and timestamp stay empty strings.
        LoginParameters loginParameters = EfunLoginHelper.paresLoginResult(EfunLoginHelper.fetchLoginReponse(activity));
        if (loginParameters != null) {
            sign = loginParameters.getSign();
            timeStamp = loginParameters.getTimestamp() + "";
            uid = loginParameters.getUserId() + "";
        } else {
            EfunUser user = AuthManager.currentLoginUser(activity).getEfunUser();
            if (user != null) {
                sign = user.sign;
                timeStamp = user.timestamp + "";
                uid = user.userId + "";
            }
        }
        //userId
        paramsMap.put("uid", uid);
        //sign
        paramsMap.put("sign", sign);
        //timestamp
        paramsMap.put("timestamp", timeStamp);
        //gameCode
        paramsMap.put("gameCode", "stgl");
        //language
        paramsMap.put("language", LanguageStorage.getGameLanguage(activity));
        //roleName
        paramsMap.put("roleName", role.getGoatRoleName());
        //roleId
        paramsMap.put("roleId", role.getGoatRoleId());
        //serverName 服务器名
        paramsMap.put("serverName", role.getGoatServerName());
        //serverId 服务器id
        paramsMap.put("serverId", role.getGoatServerId());
        //roleLevel
        paramsMap.put("roleLevel", role.getGoatRoleLevel() + "");

        // Role values are read from the current role without null checks, so a role must be set
        // before this call.
        EfunGlobalCsManager.startCustomerServiceSystem(activity, paramsMap);
    }

    /**
     * Sends a named event to Efun tracking with the current user and role, then logs it through
     * SDKTrackManager.
     */
    public static void logEvent(final Context context, final String eventName) {
        final Activity activity;
        // A non-Activity context is resolved to the current activity. If none is found, or the
        // lookup throws, the event is dropped silently.
        try {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = LifecycleCallback.CREATE.getCurrentActivity();
            }
            if (activity == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        GoatRole role = AuthManager.currentLoginRole();
        String strUserId = AuthManager.currentLoginUser(activity).getEfunId();
        String strServerCode = role.getGoatServerId();//区服ID
        String strRoleId = role.getGoatRoleId();//角色ID
        String strRoleName = role.getGoatRoleName();//角色名称
        String strRoleLevel = role.getGoatRoleLevel() + "";//角色等级
        String strServerName = role.getGoatServerName();//区服名称

        EfunTrackingEventEntity.TrackingEventBuilder eventBuilder = new EfunTrackingEventEntity.TrackingEventBuilder(eventName);
        EfunTrackingEventEntity trackingEventEntity = eventBuilder.setRoleInfo(strRoleId, strRoleName, strRoleLevel)
                .setServerInfo(strServerCode, strServerName).setTrackingChannel(126).setUserId(strUserId).build();
        EfunSDK.getInstance().efunTrackEvent(activity, trackingEventEntity);
        SDKTrackManager.getInstance().trackOnlyLog(activity, eventName);
    }

    /**
     * Same activity resolution as the role-based overload, but role and server data come from
     * params rather than the stored role.
     */
    public static void logEvent(final Context context, final String eventName, final GoatEventParams params) {
        final Activity activity;
        try {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = LifecycleCallback.CREATE.getCurrentActivity();
            }
            if (activity == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String strUserId = AuthManager.currentLoginUser(activity).getEfunId();
        String strServerCode = params.serverId;//区服ID
        String strServerName = params.serverName;//区服名称
        String strRoleId = params.roleId;//角色ID
        String strRoleName = params.roleName;//角色名称
        String strRoleLevel = params.roleLevel + "";//角色等级
        // Priced events go to Adjust and Firebase instead of Efun tracking. An amount of 0 or
        // less, or an empty currency, only shows a toast and sends nothing to either service.
        if (params instanceof GoatEventWithPriceParams) {
            final GoatEventWithPriceParams eventParams = (GoatEventWithPriceParams) params;
            if (eventParams.amount <= 0 || TextUtils.isEmpty(eventParams.currency)) {
                Toaster.show(activity, "Price or Currency is not support");
            } else {
                //adjust tracking
                EfunAdjustProxy.getInstance().adjustRevenueTracking(context,eventName,eventParams.amount+"",eventParams.currency);
                //firebase tracking
                Bundle bundle = new Bundle();
                // The amount is sent as both "value" and "price", so an amount of 9.99 appears
                // under both keys.
                bundle.putDouble("value", eventParams.amount);
                bundle.putDouble("price", eventParams.amount);
                bundle.putString("currency", eventParams.currency);
                EfunGoogleProxy.EfunFirebaseAnalytics.logEvent(activity, eventName, bundle);
            }
        } else {
            EfunTrackingEventEntity.TrackingEventBuilder eventBuilder = new EfunTrackingEventEntity.TrackingEventBuilder(eventName);
            EfunTrackingEventEntity trackingEventEntity = eventBuilder.setRoleInfo(strRoleId, strRoleName, strRoleLevel)
                    .setServerInfo(strServerCode, strServerName).setTrackingChannel(126).setUserId(strUserId).build();
            EfunSDK.getInstance().efunTrackEvent(activity, trackingEventEntity);
        }

        // Runs for every event that got past activity resolution, including priced events rejected
        // above.
        SDKTrackManager.getInstance().trackOnlyLog(activity, eventName, params);
    }


    /**
     * Reports a role login to Efun with the stored user id and current role. It resolves the
     * activity the same way as logEvent and does nothing if no activity is available.
     */
    public static void trackRole(final Context context) {
        final Activity activity;
        try {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = LifecycleCallback.CREATE.getCurrentActivity();
            }
            if (activity == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        GoatRole role = AuthManager.currentLoginRole();
        String strUserId = AuthManager.currentLoginUser(activity).getEfunId();
        String strServerCode = role.getGoatServerId();//区服ID
        String strRoleId = role.getGoatRoleId();//角色ID
        String strRoleName = role.getGoatRoleName();//角色名称
        String strRoleLevel = role.getGoatRoleLevel() + "";//角色等级
        String strServerName = role.getGoatServerName();//区服名称
        EfunRoleEntity entity = new EfunRoleEntity(strUserId, strServerCode, strServerName, strRoleId, strRoleName, strRoleLevel);
        EfunSDK.getInstance().efunRoleLogin(activity, entity);
    }

    /**
     * Registers the device for push for this user id with a fixed store value; signIn calls it
     * after a successful login.
     */
    public static void push(Activity activity, String uid) {
        EfunPushEntity pushEntity = new EfunPushEntity.BuildLogin().setStore("e00001").setUserId(uid).build();
        EfunPush pushManager = new EfunPush();
        pushManager.onLogin(activity, pushEntity);

    }
}
