/*
 * Keeps the SDK's per-device and per-account values in one lazily created singleton, most of them
 * backed by SharedPrefs keys and reached through the context from GoatInternal.instance() at each
 * call. Most getters return an in-memory field and reload it from storage only when that field is
 * empty (or zero for the alias id). The matching save methods set the field first and then
 * persist, calling write again when writeForResult reports false. saveUserInfo turns a login
 * response into a GoatUserEntity and passes its parts to saveUserType, saveToken, saveUserId,
 * saveAliasId and the Adjust and Firebase upload helpers. saveInitConfig fills the URL fields and
 * the payment-log switch from a config response.
 */
package com.velsavik.sdk.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import bolts.Task;
import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.database.dao.AccountHistoryDAO;
import com.velsavik.sdk.efun.EfunUid;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.google.FirebaseTokenUpload;
import com.velsavik.sdk.utils.DataCheck;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.SHA1;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Holds cached copies of stored values in instance fields. Callers normally reach it through
 * instance(), but the public constructor also allows separate objects, each with its own cache
 * over the same prefs keys.
 */
public class GoatDataHelper {

    public GoatDataHelper(){}

    /**
     * Reads the GOAT_SDK_VERSION_NAME entry from this app's manifest meta-data. The package lookup
     * is wrapped in an IAssignCallback for DataCheck.getDataTryCatch, and metaData is then taken
     * through getDataIfNoNull with the ApplicationInfo that call returned.
     */
    public String getSdkVersionName(final Context context) {
        DataCheck.IAssignCallback<ApplicationInfo> getAppInfo = new DataCheck.IAssignCallback<ApplicationInfo>() {
            @Override
            public ApplicationInfo assignValue() throws Exception {
                // GET_META_DATA is needed here, because without that flag the returned
                // ApplicationInfo carries no metaData bundle.
                return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
        };
        ApplicationInfo appInfo = DataCheck.getDataTryCatch(getAppInfo);
        Bundle bundle = DataCheck.getDataIfNoNull(appInfo, new DataCheck.IValueCallback<ApplicationInfo, Bundle>() {
            @Override
            public Bundle getValue(ApplicationInfo data) throws Exception {
                return data.metaData;
            }
        });
        // A null bundle gives "unknown". A bundle that lacks the key gives null from
        // Bundle.getString, not "unknown".
        return bundle == null ? "unknown" : bundle.getString("GOAT_SDK_VERSION_NAME");
    }

    /**
     * Nested holder class: the JVM initializes it once, on the first instance() call, so the
     * singleton is built lazily and every caller gets the same object.
     */
    private static class Holder {
        private static final GoatDataHelper instance = new GoatDataHelper();
    }

    public static GoatDataHelper instance() {
        return Holder.instance;
    }

    private String loginType;

    /**
     * An empty field triggers a read with "" as the default. If nothing is stored, every call goes
     * back to SharedPrefs, because the "" it gets back still counts as empty.
     */
    public String getLoginType() {
        if (TextUtils.isEmpty(this.loginType)) {
            this.loginType = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_login_type", "");
        }

        return this.loginType;
    }

    /**
     * The field is set before persisting, so getLoginType returns the new value in this process
     * even when both writes fail. The write call runs only when writeForResult returns false.
     */
    public void saveLoginType(String loginType) {
        this.loginType = loginType;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_login_type", loginType);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_login_type", loginType);
        }
    }

    /**
     * Unlike getLoginType, this value has no cached field and is read from SharedPrefs on every
     * call.
     */
    public String getLocalLoginType() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_local_login_type", "");
    }

    public void saveLocalLoginType(String loginType) {
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_local_login_type", loginType);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_local_login_type", loginType);
        }
    }

    private String userId;

    public String getUserId() {
        if (TextUtils.isEmpty(this.userId)) {
            this.userId = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_user_id", "");
        }

        return this.userId;
    }


    /**
     * Clears both the cache and the stored key. The next getUserId therefore finds the field empty
     * and reads back the default "".
     */
    public void removeUserId() {
        userId = null;
        SharedPrefs.with(GoatInternal.instance().getContext()).remove("goat_user_id");
    }


    public void saveUserId(String userId) {
        this.userId = userId;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_user_id", userId);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_user_id", userId);
        }
    }

    /**
     * Same pattern as saveUserId: cache first, then writeForResult, with write as the second
     * attempt.
     */
    public void saveUserName(String name) {
        this.userName = name;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_user_name", name);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_user_name", name);
        }
    }

    private String userName;

    public String getUserName() {
        if (TextUtils.isEmpty(this.userName)) {
            this.userName = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_user_name", "");
        }

        return this.userName;
    }

    /**
     * Stores the value exactly as passed under goat_user_password. No encoding is applied here,
     * unlike saveHistory.
     */
    public void savePassword(String name) {
        this.password = name;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_user_password", name);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_user_password", name);
        }
    }

    private String password;

    public String getPassword() {
        if (TextUtils.isEmpty(this.password)) {
            this.password = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_user_password", "");
        }

        return this.password;
    }

    public void saveFbOpenId(String fbOpenId) {
        this.fbOpenId = fbOpenId;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_fb_open_id", fbOpenId);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_fb_open_id", fbOpenId);
        }
    }

    private String fbOpenId;

    public String getFbOpenId() {
        if (TextUtils.isEmpty(this.fbOpenId)) {
            this.fbOpenId = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_fb_open_id", "");
        }

        return this.fbOpenId;
    }

    public void saveGpOpenId(String gpOpenId) {
        this.gpOpenId = gpOpenId;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_gp_open_id", gpOpenId);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_gp_open_id", gpOpenId);
        }
    }

    private String gpOpenId;

    public String getGpOpenId() {
        if (TextUtils.isEmpty(this.gpOpenId)) {
            this.gpOpenId = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_gp_open_id", "");
        }

        return this.gpOpenId;
    }

    /**
     * Uses the int overload of writeForResult, and writeInt as the second attempt, so the key
     * holds an int and must be read with readInt.
     */
    public void saveAliasId(int id) {
        this.aliasId = id;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_alias_id", id);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).writeInt("goat_alias_id", id);
        }
    }

    private int aliasId;

    /**
     * Zero means the field is not loaded yet. A stored alias id of 0 is therefore read again from
     * SharedPrefs on every call.
     */
    public int getAliasId() {
        if (this.aliasId == 0) {
            this.aliasId = SharedPrefs.with(GoatInternal.instance().getContext()).readInt("goat_alias_id", 0);
        }

        return this.aliasId;
    }



    private String serviceUrl;

    /**
     * Reads with no default. If neither the field nor the stored key holds text, the built-in URL
     * is cached instead. Example: saveInitConfig with no cs_url stores "", so the next call here
     * finds "" in both places and returns the built-in URL.
     */
    public String getServiceUrl() {
        if (TextUtils.isEmpty(this.serviceUrl)) {
            String url = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_custom_service_url");
            if (!TextUtils.isEmpty(url)) {
                this.serviceUrl = url;
            } else {
                this.serviceUrl = "https://api.sdk-vendor.example/web/cs";
            }
        }

        return this.serviceUrl;
    }

    /**
     * Only saveInitConfig calls this. It overwrites the cache directly, so an empty url makes
     * getServiceUrl fall back to the built-in address on its next call.
     */
    private void saveServiceUrl(String url) {
        this.serviceUrl = url;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_custom_service_url", url);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_custom_service_url", url);
        }
    }


    private String payUrl;

    /**
     * Same fallback as getServiceUrl, using the goat_recharge_url key and its own built-in URL
     * when the stored value is missing or empty.
     */
    public String getRechargeUrl() {
        if (TextUtils.isEmpty(this.payUrl)) {
            String url = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_recharge_url");
            if (!TextUtils.isEmpty(url)) {
                this.payUrl = url;
            } else {
                this.payUrl = "https://api.sdk-vendor.example/api/v1/wpay/index";
            }
        }

        return this.payUrl;
    }

    private void saveRechargeUrl(String url) {
        this.payUrl = url;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_recharge_url", url);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_recharge_url", url);
        }
    }

    private String xkUrl;

    /**
     * There is no built-in fallback. The result is whatever read returns for goat_xk_url, possibly
     * empty, and an empty result is looked up again on the next call.
     */
    public String getXkUrl() {
        if (TextUtils.isEmpty(this.xkUrl)) {
            this.xkUrl = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_xk_url");
        }
        return this.xkUrl;
    }

    private void saveXkUrl(String url) {
        this.xkUrl = url;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_xk_url", url);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_xk_url", url);
        }
    }

    private String gamesUrl;

    /**
     * Like getXkUrl, this returns the stored goat_games_url value with no default and caches it
     * only once it is non-empty.
     */
    public String getGameUrl() {
        if (TextUtils.isEmpty(this.gamesUrl)) {
            this.gamesUrl = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_games_url");
        }
        return this.gamesUrl;
    }

    private void saveGameUrl(String url) {
        this.gamesUrl = url;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_games_url", url);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_games_url", url);
        }
    }


    /**
     * A null object changes nothing. Any missing key is saved as "", which overwrites the earlier
     * stored URL. For cs_url and gt_url, the getters then return their built-in URLs; for xk_url
     * and game_url, they return "".
     */
    public void saveInitConfig(JSONObject data) {
        if (data != null) {
            saveServiceUrl(data.optString("cs_url", ""));
            saveRechargeUrl(data.optString("gt_url", ""));
            saveXkUrl(data.optString("xk_url", ""));
            saveGameUrl(data.optString("game_url", ""));
            savePaymentLogSwitch(data.optString("upload_payment_log",""));
        }
    }

    private String mPaymentLogSwitch;

    /**
     * The switch is held only in memory. After a restart, getPaymentLogSwitch reports false until
     * saveInitConfig runs again.
     */
    private void savePaymentLogSwitch(String mPaymentLogSwitch) {
        this.mPaymentLogSwitch = mPaymentLogSwitch;
    }

    /**
     * Boolean.valueOf(String) gives true only for "true" in any letter case. For example, "TRUE"
     * gives true, while "1", "" or a never-set null all give false.
     */
    public boolean getPaymentLogSwitch(){
        boolean resultSwitch = false;
        try {
            resultSwitch = Boolean.valueOf(mPaymentLogSwitch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultSwitch;
    }

    /**
     * An empty or null account writes nothing. For a non-empty account, pwd must be non-null,
     * since getBytes is called on it. The password bytes in the platform default charset go
     * through SHA1.base64encode, and a new AccountHistory row goes to AccountHistoryDAO.
     */
    public void saveHistory(String account, String pwd) {
        if (!TextUtils.isEmpty(account)) {
            AccountHistory history = new AccountHistory();
            history.setAccount(account);
            pwd = SHA1.base64encode(pwd.getBytes());
            history.setPwd(pwd);
            AccountHistoryDAO.getInstance().insert(history);
        }
    }

    /**
     * Returns null when the JSON is null or has no userId. The userType and token are saved before
     * the userId check, so a response that carries them without a userId still updates both. Only
     * a response with a userId builds the entity, saves the id and alias, and starts the Adjust
     * and Firebase uploads for that id.
     */
    public GoatUserEntity saveUserInfo(JSONObject jsonObject) {
        GoatUserEntity entity = null;
        if (jsonObject != null) {
            String nick = jsonObject.optString("nick", "");
            String name = jsonObject.optString("username", "");
            String uid = jsonObject.optString("userId", "");
            String email = jsonObject.optString("email", "");
            String avatar = jsonObject.optString("avatar", "");
            boolean autoUser = jsonObject.optBoolean("create", false);
            boolean resetPassword = jsonObject.optBoolean("reset", false);
            boolean bindEmail = jsonObject.optBoolean("bound", false);
            String accessToken = jsonObject.optString("token", "");
            String userType = jsonObject.optString("userType", "");
            int aliasId = jsonObject.optInt("aliasId", 0);
            String timestamp = jsonObject.optString("timestamp", "");
            String unionId = jsonObject.optString("unionId", "");
            String regTime = jsonObject.optString("reg_time", "");
            String sign = jsonObject.optString("sign", "");

            if (!TextUtils.isEmpty(userType)) {
                saveUserType(userType);
            }
            if (!TextUtils.isEmpty(accessToken)) {
                // The stored token carries the "gt " prefix, while the entity built below keeps
                // the raw token. For example, token "abc" is saved as "gt abc" and returned that
                // way by getToken.
                saveToken("gt " + accessToken);
            }

            if (!TextUtils.isEmpty(uid)) {
                entity = GoatUserEntity.create(nick, name, uid, email, avatar, autoUser, resetPassword, bindEmail, accessToken, userType, aliasId);
                entity.setUnionId(unionId);
                entity.setRegTime(regTime);
                entity.setData(jsonObject);
                entity.setTimestamp(timestamp);
                entity.setSign(sign);

                saveUserId(uid);
                saveAliasId(aliasId);
                UploadAdjustIdTask.uploadAdjustId(uid);
                FirebaseTokenUpload.uploadInstanceId(uid);
            }
        }

        return entity;
    }


    public void saveUserType(String type) {
        this.userType = type;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_user_login_type", type);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_user_login_type", type);
        }
    }


    private String userType;

    public String getUserType() {
        if (TextUtils.isEmpty(this.userType)) {
            this.userType = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_user_login_type");
        }
        return this.userType;
    }


    /**
     * Same text as the prefix saveUserInfo adds before calling saveToken. saveToken itself stores
     * whatever string it is given.
     */
    private final String tokenPrefix = "gt ";

    private String token;

    public void saveToken(String token) {
        this.token = token;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_user_token", token);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_user_token", token);
        }
    }

    /**
     * Reads with no default. After removeToken, the field is null, so the next call reads the key
     * again.
     */
    public String getToken() {
        if (TextUtils.isEmpty(this.token)) {
            this.token = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_user_token");
        }
        return this.token;
    }

    public void removeToken() {
        token = null;
        SharedPrefs.with(GoatInternal.instance().getContext()).remove("goat_user_token");
    }

    /**
     * Starts as "" and is set to null by removeFbTokenWithUserNew. TextUtils.isEmpty treats both
     * as empty, so either one sends the getter back to SharedPrefs.
     */
    private String userWithTokenNew = "";

    public void saveFbTokenWithUserNew(String value) {
        userWithTokenNew = value;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_firebase_instance_id_user_new", value);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_firebase_instance_id_user_new", value);
        }
    }

    public String getFbTokenWithUserNew() {
        if (TextUtils.isEmpty(userWithTokenNew)) {
            userWithTokenNew = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_firebase_instance_id_user_new");
        }
        return userWithTokenNew;
    }

    public void removeFbTokenWithUserNew() {
        userWithTokenNew = null;
        SharedPrefs.with(GoatInternal.instance().getContext()).remove("goat_firebase_instance_id_user_new");
    }


    /**
     * A cache separate from userWithTokenNew, with its own key. Both follow the same save, read
     * and remove pattern.
     */
    private String userWithToken = "";
    public void saveFbTokenWithUser(String value) {
        userWithToken = value;
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_firebase_instance_id_user_id", value);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_firebase_instance_id_user_id", value);
        }
    }

    public String getFbTokenWithUser() {
        if (TextUtils.isEmpty(userWithToken)) {
            userWithToken = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_firebase_instance_id_user_id");
        }
        return userWithToken;
    }

    public void removeFbTokenWithUser() {
        userWithToken = null;
        SharedPrefs.with(GoatInternal.instance().getContext()).remove("goat_firebase_instance_id_user_id");
    }

    /**
     * The int level and server id are turned into strings by concatenation, for example 12 becomes
     * "12", so they are never empty and are always written. The role and server names are skipped
     * when empty, which leaves the previously stored value in place.
     */
    public void saveRoleInfo(GoatTrackingEventEntity trackingEventEntity) {
        saveRoleId(trackingEventEntity.getRoleID());
        saveRoleName(trackingEventEntity.getRoleName());
        saveRoleLevel("" + trackingEventEntity.getRoleLevel());
        saveServerId("" + trackingEventEntity.getServerID());
        saveServerName(trackingEventEntity.getServerName());
    }

    public void saveRoleInfo(String roleID, String roleName, int roleLevel, int serverID, String serverName) {
        saveRoleId(roleID);
        saveRoleName(roleName);
        saveRoleLevel("" + roleLevel);
        saveServerId("" + serverID);
        saveServerName(serverName);
    }

    /**
     * An empty or null id is ignored, so the last stored role id stays in place. This setter uses
     * write only, and the role getters have no cached field.
     */
    public void saveRoleId(String id) {
        if (!TextUtils.isEmpty(id)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_role_id", id);
        }
    }

    public String getRoleId() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_role_id", "");
    }

    public void saveRoleName(String id) {
        if (!TextUtils.isEmpty(id)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_role_name", id);
        }
    }

    public String getRoleName() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_role_name", "");
    }

    public void saveRoleLevel(String id) {
        if (!TextUtils.isEmpty(id)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_role_level", id);
        }
    }

    public String getRoleLevel() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_role_level", "");
    }

    public void saveServerId(String id) {
        if (!TextUtils.isEmpty(id)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_server_id", id);
        }
    }

    public String getServerId() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_server_id", "");
    }

    public void saveServerName(String id) {
        if (!TextUtils.isEmpty(id)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_server_name", id);
        }
    }

    public String getServerName() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_server_name", "");
    }


    private String adjustId;

    /**
     * The id is asked from Adjust only while the cache is empty. A null result is turned into "",
     * so callers never get null, and the next call asks Adjust again.
     */
    public String getAdjustID() {
        if (TextUtils.isEmpty(adjustId)) {
            adjustId = Adjust.getAdid();
        }
        if(TextUtils.isEmpty(adjustId)){
            adjustId = "";
        }
        return adjustId;
    }


    /**
     * A one-way flag: saveUpAdjustID sets it to true, and nothing here sets it back to false.
     */
    public boolean isUpAdjustID() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).readBoolean("goat_adjust_id", false);
    }

    public void saveUpAdjustID() {
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeBooleanForResult("goat_adjust_id", true);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).writeBoolean("goat_adjust_id", true);
        }
    }




    /**
     * A separate one-way flag under its own key, set by saveUpAdjustIDnew and independent of
     * goat_adjust_id.
     */
    public boolean isUpAdjustIDnew() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).readBoolean("goat_adjust_id_new", false);
    }

    public void saveUpAdjustIDnew() {
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeBooleanForResult("goat_adjust_id_new", true);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).writeBoolean("goat_adjust_id_new", true);
        }
    }






    /**
     * Marks goat_install_log as true, which isInstallLog then reports. Nothing here clears it.
     */
    public void saveInstallLogTag() {
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeBooleanForResult("goat_install_log", true);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).writeBoolean("goat_install_log", true);
        }
    }

    public boolean isInstallLog() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).readBoolean("goat_install_log", false);
    }

    private String instanceId;

    private String uuid;

    /**
     * When the configured game id is "10002", EfunUid is asked on every call, and a non-empty
     * answer replaces the cached uuid. Otherwise the first call caches DeviceUuidHelper's uuid as
     * text, and later calls return that cached value.
     */
    public String getUUID() {
        if ("10002".equals(VelsaVikConfig.getInstance().getGameId())) {
            String efunUUid = EfunUid.getEfunUUid(GoatInternal.instance().getContext());
            LogUtils.i("efunUUID: " + efunUUid);
            if (!TextUtils.isEmpty(efunUUid))
                this.uuid = efunUUid;
        }
        if (TextUtils.isEmpty(uuid)) {
            this.uuid = DeviceUuidHelper.getInstance().getUuid().toString();
            LogUtils.i("goatUUID: " + uuid);
        }
        return this.uuid;
    }

    private String advertisingId;

    // Returns an empty string until the background lookup has stored the id.
    public String getAdvertisingId() {
        if (TextUtils.isEmpty(this.advertisingId)) {
            // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread,
            // so the lookup runs as a bolts background task. The returned Task is not kept, so a
            // thrown exception ends only that task. Each call made while the id is still empty
            // starts another lookup.
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GoatInternal.instance().getContext());
                    if (adInfo != null && !TextUtils.isEmpty(adInfo.getId())) {
                        setAdvertisingId(adInfo.getId());
                    }
                    return null;
                }
            });
            return "";
        }
        return this.advertisingId;
    }

    /**
     * The id is kept only in memory and is set from the background lookup's thread. After a
     * restart, the first getAdvertisingId call returns "" again.
     */
    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /**
     * A one-way flag: setFirstPay stores true, and nothing here clears it.
     */
    public boolean hasFirstPay() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).readBoolean("goat_first_pay", false);
    }

    public void setFirstPay() {
        boolean isSuccess = SharedPrefs.with(GoatInternal.instance().getContext()).writeBooleanForResult("goat_first_pay", true);
        if (!isSuccess) {
            SharedPrefs.with(GoatInternal.instance().getContext()).writeBoolean("goat_first_pay", true);
        }
    }
}
