/*
 * Entry points that open the account UI: prompt, account cancellation, bind/switch/login, email
 * link and in-game activity popups. Each dialog launcher except launchActivitiesDialog first
 * checks UIDataStorage.getCfg() and shows a toast instead when it is null; getAccountBindList and
 * the error paths read icons, names and messages from that config. The provider lists the dialogs
 * show come from getAccountBindList, which merges locally enabled providers with the account's
 * bound entries found by getTypeBean. Bind-related flows either build that data locally or fetch
 * it first through UnionHttpApi and show the dialog from the callback.
 */
package com.dalrevex.sdk.feature;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.auth.UserPersisted;
import com.dalrevex.sdk.base.plugin.PluginFacebook;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginPlayGames;
import com.dalrevex.sdk.base.plugin.PluginVK;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.CanDeleteAccount;
import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.bean.UnionActivitiesRequest;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionPopupContent;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionUserBindInfo;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.db.entity.LoginRecordEntity;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.view.dialog.AccountCancellationConditionsDialog;
import com.dalrevex.sdk.view.dialog.AccountCancellationDialog;
import com.dalrevex.sdk.view.dialog.ActivitiesDialog;
import com.dalrevex.sdk.view.dialog.BindOrSwitchAccountDialog;
import com.dalrevex.sdk.view.dialog.LinkEmailDialog;
import com.dalrevex.sdk.view.dialog.PromptDialog;
import com.dalrevex.sdk.view.dialog.RecentLoginAccountDialog;

import java.util.List;

public class FeatureLaunch {

    /**
     * Called for whatever getInstance sets up; the returned repository is discarded.
     */
    public static void loadAppDatabase(Context context) {
        DataRepository.getInstance(context);
    }

    public static void launchPromptDialog(Activity activity, String message) {
        // A null UI config ends the call with a toast; the dialog's button text below is read from
        // that config.
        if (UIDataStorage.getCfg() == null) {
            Toaster.show(activity, "Sorry, the UI config was abnormal, please close the game and reopen it");
            return;
        }
        PromptDialog dialog = new PromptDialog(activity, message);
        dialog.setBtnConfirmText(UIDataStorage.getCfg().content.unionUISwitchAccountBtn);
        // Confirming opens the switch-account dialog with its close button shown; the prompt is
        // dismissed from that dialog's completion action, not when confirm is pressed.
        dialog.setConfirmAction(new Action() {
            @Override
            public void run() throws Throwable {
                FeatureLaunch.launchAccountBindOrSwitchDialog(activity, "switchAccount", true, new Action() {
                    @Override
                    public void run() throws Throwable {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    public static void launchAccountCancellationDialog(Activity activity) {
        if (UIDataStorage.getCfg() == null) {
            Toaster.show(activity, "Sorry, the UI config was abnormal, please close the game and reopen it");
            return;
        }
        // Asks the server whether the account can be deleted; which dialog to show is decided in
        // the callback.
        UnionHttpApi.getCanDeleteAccount(activity, new DispatcherWithLoading<CanDeleteAccount>(activity, false, new DispatcherCallback<CanDeleteAccount>() {
            @Override
            public void onSuccess(String message, CanDeleteAccount data) {
                if (data != null) {
                    Bundle bundle = new Bundle();
                    // regretTime from the server reaches whichever cancellation dialog is shown
                    // through this bundle.
                    bundle.putInt("regretTime", data.getRegretTime());
                    // With no activity, no logged-in user, or a null or empty bind list, the
                    // conditions dialog is shown; only a user with at least one bound entry
                    // reaches AccountCancellationDialog. For example, a bind list of length 0
                    // takes the first branch and one of length 2 the second.
                    if (activity == null || AuthManager.currentLoginUser(activity) == null ||
                            AuthManager.currentLoginUser(activity).getBindList() == null ||
                            (AuthManager.currentLoginUser(activity).getBindList() != null && AuthManager.currentLoginUser(activity).getBindList().length == 0)) {
                        AccountCancellationConditionsDialog dialog = new AccountCancellationConditionsDialog(activity, bundle);
                        dialog.show();
                    } else {
                        AccountCancellationDialog dialog = new AccountCancellationDialog(activity, bundle);
                        dialog.show();
                    }
                } else {
                    // A success carrying no data is treated like an error and shows the configured
                    // logoff anomaly message.
                    String unionLogoffAccountAnomaly = UIDataStorage.getCfg().content.logoffAccountAnomaly;
                    PromptDialog promptDialog = new PromptDialog(activity, unionLogoffAccountAnomaly);
                    promptDialog.show();
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                // Server-side failures show the server's own message rather than the configured
                // one.
                PromptDialog promptDialog = new PromptDialog(activity, message);
                promptDialog.show();
            }

            @Override
            public void onError(Exception e) {
                String unionLogoffAccountAnomaly = UIDataStorage.getCfg().content.logoffAccountAnomaly;
                PromptDialog promptDialog = new PromptDialog(activity, unionLogoffAccountAnomaly);
                promptDialog.show();
            }
        }), new TypeToken<Resp<CanDeleteAccount>>() {
        });
    }

    public static void launchAccountBindOrSwitchDialog(Activity activity) {
        // Defaults to the bind flow, which fetches bind info from the server.
        launchAccountBindOrSwitchDialog(activity, "bind");
    }

    public static void launchAccountBindOrSwitchDialog(Activity activity, String type) {
        // The close button is hidden only for type "login"; for example, "switchAccount" or "bind"
        // get true.
        launchAccountBindOrSwitchDialog(activity, type, !TextUtils.equals(type, "login"));
    }

    public static void launchAccountBindOrSwitchDialog(Activity activity, String type, boolean isShowClose) {
        // No completion action; the callbacks below skip a null action.
        launchAccountBindOrSwitchDialog(activity, type, isShowClose, null);
    }

    /**
     * Three branches by type: "login" and "switchAccount" build the provider lists locally without
     * a server call, while any other value fetches bind info first. botheraction is wrapped in a
     * non-null Action that runs it only when present, and that wrapper is given to whichever
     * dialog is shown.
     */
    public static void launchAccountBindOrSwitchDialog(Activity activity, String type, boolean isShowClose, Action botheraction) {
        if (UIDataStorage.getCfg() == null) {
            Toaster.show(activity, "Sorry, the UI config was abnormal, please close the game and reopen it");
            return;
        }
        if (TextUtils.equals(type, "login")) {
            // Built locally rather than fetched; getAccountBindList fills its provider lists from
            // the config and the enabled plugins.
            UnionUserBindInfo data = new UnionUserBindInfo();
            getAccountBindList(activity, data);
            // For the eight platform values below, the recent-login dialog replaces the usual one
            // once more than one login record is stored; any other platform always gets the
            // bind/switch dialog in login mode.
            switch (MetaData.getInstance(activity).getPlatform()) {
                case "TapTap":
                case "XiaoMi":
                case "qooapp":
                case "flexion":
                case "VelsaVik":
                case "GooglePlay":
                case "rustore":
                case "samsung":
                    List<LoginRecordEntity> loginRecordList = DataRepository.getInstance(activity).getLoginRecords();
                    // Example: two stored records show RecentLoginAccountDialog; one record or a
                    // null list falls back to BindOrSwitchAccountDialog.
                    if (loginRecordList != null && loginRecordList.size() > 1) {
                        // RecentLoginAccountDialog receives no type, so it is opened the same way
                        // by the login and switch flows.
                        RecentLoginAccountDialog dialog = new RecentLoginAccountDialog(activity, data, isShowClose, new Action() {
                            @Override
                            public void run() throws Throwable {
                                if (botheraction != null) {
                                    botheraction.run();
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        BindOrSwitchAccountDialog dialog = new BindOrSwitchAccountDialog(activity, data, "login", isShowClose, new Action() {
                            @Override
                            public void run() throws Throwable {
                                if (botheraction != null) {
                                    botheraction.run();
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                default:
                    BindOrSwitchAccountDialog dialog = new BindOrSwitchAccountDialog(activity, data, "login", isShowClose, new Action() {
                        @Override
                        public void run() throws Throwable {
                            if (botheraction != null) {
                                botheraction.run();
                            }
                        }
                    });
                    dialog.show();
                    break;
            }
        } else if (TextUtils.equals(type, "switchAccount")) {
            UnionUserBindInfo data = new UnionUserBindInfo();
            getAccountBindList(activity, data);
            // Same platform rule as the login branch; the only difference is that the fallback
            // dialogs open in "switchAccount" mode.
            switch (MetaData.getInstance(activity).getPlatform()) {
                case "TapTap":
                case "XiaoMi":
                case "qooapp":
                case "flexion":
                case "VelsaVik":
                case "GooglePlay":
                case "rustore":
                case "samsung":
                    List<LoginRecordEntity> loginRecordList = DataRepository.getInstance(activity).getLoginRecords();
                    if (loginRecordList != null && loginRecordList.size() > 1) {
                        RecentLoginAccountDialog dialog = new RecentLoginAccountDialog(activity, data, isShowClose, new Action() {
                            @Override
                            public void run() throws Throwable {
                                if (botheraction != null) {
                                    botheraction.run();
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        BindOrSwitchAccountDialog dialog = new BindOrSwitchAccountDialog(activity, data, "switchAccount", isShowClose, new Action() {
                            @Override
                            public void run() throws Throwable {
                                if (botheraction != null) {
                                    botheraction.run();
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                default:
                    BindOrSwitchAccountDialog dialog = new BindOrSwitchAccountDialog(activity, data, "switchAccount", isShowClose, new Action() {
                        @Override
                        public void run() throws Throwable {
                            if (botheraction != null) {
                                botheraction.run();
                            }
                        }
                    });
                    dialog.show();
                    break;
            }

        } else {
            // Any other type, such as the default "bind", loads the account's bind info from the
            // server and shows the dialog only after it arrives.
            UnionHttpApi.getUserBindInfo(activity, new DispatcherWithLoading<UnionUserBindInfo>(activity, false, new DispatcherCallback<UnionUserBindInfo>() {

                @Override
                public void onSuccess(String message, UnionUserBindInfo data) {
                    if (data != null) {
                        // Server data is completed with the locally enabled providers before the
                        // dialog sees it, and type is passed through unchanged.
                        getAccountBindList(activity, data);
                        BindOrSwitchAccountDialog dialog = new BindOrSwitchAccountDialog(activity, data, type, isShowClose, new Action() {
                            @Override
                            public void run() throws Throwable {
                                if (botheraction != null) {
                                    botheraction.run();
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        // Null data and request errors both show the configured logoff anomaly
                        // message, while onFailure shows the server message.
                        String unionLogoffAccountAnomaly = UIDataStorage.getCfg().content.logoffAccountAnomaly;
                        PromptDialog promptDialog = new PromptDialog(activity, unionLogoffAccountAnomaly);
                        promptDialog.show();
                    }
                }

                @Override
                public void onFailure(int errCode, String message) {
                    PromptDialog promptDialog = new PromptDialog(activity, message);
                    promptDialog.show();
                }

                @Override
                public void onError(Exception e) {
                    String unionLogoffAccountAnomaly = UIDataStorage.getCfg().content.logoffAccountAnomaly;
                    PromptDialog promptDialog = new PromptDialog(activity, unionLogoffAccountAnomaly);
                    promptDialog.show();
                }
            }), new TypeToken<Resp<UnionUserBindInfo>>() {
            });
        }
    }

    public static void launchAccountLinkDialog(Activity activity) {
        if (UIDataStorage.getCfg() == null) {
            Toaster.show(activity, "Sorry, the UI config was abnormal, please close the game and reopen it");
            return;
        }
        UnionUserBindInfo data = new UnionUserBindInfo();
        getAccountBindList(activity, data);
        // Opens in "linkOthers" mode for type "goat" with an empty first argument and a completion
        // action that does nothing.
        LinkEmailDialog dialog = new LinkEmailDialog(activity, "", "goat", "linkOthers", new Action() {
            @Override
            public void run() throws Throwable {

            }
        });
        dialog.show();
    }

    /**
     * Fills data.bindList and data.loginList in a fixed order and marks matching server entries as
     * bound. A provider is included only when its metadata key is non-empty and its plugin reports
     * itself enabled, so a key that is set while the plugin is disabled still hides it. Bindable
     * providers go into both lists; the account and visitor types go into loginList only. Requires
     * a non-null UI config, which the callers check first.
     */
    private static void getAccountBindList(Activity activity, UnionUserBindInfo data) {
        // Both conditions are needed: for example, GOOGLE_LOGIN_ENABLE set while PluginFirebase is
        // disabled leaves the entry out.
        boolean googleEnable = !TextUtils.isEmpty(MetaData.getInstance(activity).getValue("GOOGLE_LOGIN_ENABLE"))
                && PluginFirebase.getInstance().enable(activity);
        if (googleEnable) {
            UnionAccount googleTypeBean = getTypeBean(data.allBind, "google");
            // When the account already has this type bound, getTypeBean returns the server's own
            // object, so icon and name overwrite its fields in place and the same instance sits in
            // both lists.
            googleTypeBean.icon = UIDataStorage.getCfg().thirdTypeLoginConfig.googleIconCdn;
            googleTypeBean.name = UIDataStorage.getCfg().thirdTypeLoginConfig.googleShownName;
            data.bindList.add(googleTypeBean);
            data.loginList.add(googleTypeBean);
        }
        boolean facebookEnable = !TextUtils.isEmpty(MetaData.getInstance(activity).getValue("FACEBOOK_LOGIN_ENABLE"))
                && PluginFacebook.getInstance().enable(activity);
        if (facebookEnable) {
            UnionAccount facebookTypeBean = getTypeBean(data.allBind, "facebook");
            facebookTypeBean.icon = UIDataStorage.getCfg().thirdTypeLoginConfig.facebookIconCdn;
            facebookTypeBean.name = UIDataStorage.getCfg().thirdTypeLoginConfig.facebookShownName;
            data.bindList.add(facebookTypeBean);
            data.loginList.add(facebookTypeBean);
        }
        boolean playGamesEnable = !TextUtils.isEmpty(MetaData.getInstance(activity).getValue("PGS_LOGIN_ENABLE"))
                && PluginPlayGames.getInstance().enable(activity);
        if (playGamesEnable) {
            UnionAccount playGamesTypeBean = getTypeBean(data.allBind, "pgs");
            playGamesTypeBean.icon = UIDataStorage.getCfg().thirdTypeLoginConfig.pgsIconCdn;
            playGamesTypeBean.name = UIDataStorage.getCfg().thirdTypeLoginConfig.pgsShownName;
            data.bindList.add(playGamesTypeBean);
            data.loginList.add(playGamesTypeBean);
        }
        boolean vkEnable = !TextUtils.isEmpty(MetaData.getInstance(activity).getValue("VK_LOGIN_ENABLE"))
                && PluginVK.getInstance().enable(activity);
        if (vkEnable) {
            UnionAccount vkTypeBean = getTypeBean(data.allBind, "vk");
            vkTypeBean.icon = UIDataStorage.getCfg().thirdTypeLoginConfig.vkIconCdn;
            vkTypeBean.name = UIDataStorage.getCfg().thirdTypeLoginConfig.vkShownName;
            data.bindList.add(vkTypeBean);
            data.loginList.add(vkTypeBean);
        }
        // This entry depends only on the isHuaWei check, not on a metadata key or a plugin.
        if (MetaData.getInstance(activity).isHuaWei()) {
            UnionAccount huaweiTypeBean = getTypeBean(data.allBind, "HuaWei");
            huaweiTypeBean.icon = UIDataStorage.getCfg().thirdTypeLoginConfig.huaweiIconCdn;
            huaweiTypeBean.name = UIDataStorage.getCfg().thirdTypeLoginConfig.huaweiShownName;
            data.bindList.add(huaweiTypeBean);
            data.loginList.add(huaweiTypeBean);
        }
        // The account and visitor entries are always offered for login but never listed for
        // binding.
        UnionAccount accountTypeBean = getTypeBean(data.allBind, UnionConstants.LOGIN_TYPE_ACCOUNT);
        accountTypeBean.icon = UIDataStorage.getCfg().thirdTypeLoginConfig.commonIconCdn;
        accountTypeBean.name = UIDataStorage.getCfg().thirdTypeLoginConfig.commonShownName;
        data.loginList.add(accountTypeBean);

        UnionAccount visitorTypeBean = getTypeBean(data.allBind, UnionConstants.LOGIN_TYPE_VISITOR);
        visitorTypeBean.icon = UIDataStorage.getCfg().content.unionUiVisitorIcon;
        visitorTypeBean.name = UIDataStorage.getCfg().content.unionUiVisitorName;
        data.loginList.add(visitorTypeBean);

        // Looked up for its email only; this entry is not added to either list.
        UnionAccount goatTypeBean = getTypeBean(data.allBind, "goat");
        UnionUser user = AuthManager.currentLoginUser(activity);
        // The user's union email is overwritten and persisted from the server's bind list only;
        // the local login, switch and link paths have none and keep the stored email.
        if (user != null && !data.allBind.isEmpty()) {
            user.setUnion(goatTypeBean.email);
            UserPersisted.setAuthUser(activity, user);
        }
    }

    /**
     * Returns the first allBind entry whose type equals loginType after setting its isBind to
     * true, so the call mutates the list it reads; with no match it returns a new
     * UnionAccount(loginType). Example: with a "vk" entry in allBind, loginType "vk" returns that
     * entry marked bound, while loginType "pgs" returns a fresh object. allBind must be non-null.
     */
    public static UnionAccount getTypeBean(List<UnionAccount> allBind, String loginType) {
        UnionAccount typeBean = new UnionAccount(loginType);
        for (UnionAccount bean : allBind) {
            if (TextUtils.equals(bean.type, loginType)) {
                bean.isBind = true;
                typeBean = bean;
                break;
            }
        }
        return typeBean;
    }

    /**
     * Read-only counterpart of getTypeBean: returns the first matching entry's email, or "" when
     * no entry has this type, and leaves isBind untouched.
     */
    public static String getTypeEmail(List<UnionAccount> allBind, String loginType) {
        for (UnionAccount bean : allBind) {
            if (TextUtils.equals(bean.type, loginType)) {
                return bean.email;
            }
        }
        return "";
    }

    /**
     * Two requests in sequence: getCheckPopup asks whether the role has a popup, and
     * postPopupContent fetches it only if has_popup is true. Only popup types 1 and 2 are shown,
     * and a popup recorded in the file cache within the last week is skipped. No UI config check
     * is made here.
     */
    public static void launchActivitiesDialog(Activity activity, UnionRole data) {
        UnionActivitiesRequest unionActivitiesRequest = new UnionActivitiesRequest();
        unionActivitiesRequest.roleId = data.getRoleId();
        unionActivitiesRequest.roleName = data.getRoleName();
        unionActivitiesRequest.serverId = data.getServerId();
        unionActivitiesRequest.serverName = data.getServerName();
        UnionHttpApi.getCheckPopup(activity, unionActivitiesRequest, new DispatcherSuccess<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject result) {
                if (result != null) {
                    if (result.get("has_popup").getAsBoolean()) {
                        // A second request object with the same role and server fields is built
                        // for the content call.
                        UnionActivitiesRequest activitiesRequest = new UnionActivitiesRequest();
                        activitiesRequest.roleId = data.getRoleId();
                        activitiesRequest.roleName = data.getRoleName();
                        activitiesRequest.serverId = data.getServerId();
                        activitiesRequest.serverName = data.getServerName();
                        UnionHttpApi.postPopupContent(activity, activitiesRequest, new DispatcherSuccess<UnionPopupContent>() {
                            @Override
                            public void onSuccess(String message, UnionPopupContent result) {
                                if (result != null) {
                                    if (result.popupType == 1 || result.popupType == 2) {
                                        // The cache key joins the activities prefix, user ID, role
                                        // ID and popup ID, so the record is kept per user, per
                                        // role and per popup; only a positive stored time can
                                        // suppress the dialog.
                                        long date = Cache.getInstance().getFileCache(activity).readLong(UnionConstants.CACHE_KEY_ACTIVITIES + AuthManager.currentLoginUser(activity).getUserId() + data.getRoleId() + result.id);
                                        // 七天内已记录过的弹窗不再展示
                                        if (date > 0 && (System.currentTimeMillis() - date) / (1000 * 60 * 60 * 24) <= 7) {
                                            // Age is counted in whole days by integer division: a
                                            // time stored 7 days 23 hours ago gives 7 and returns
                                            // here, while one stored 8 days 1 hour ago gives 8 and
                                            // the dialog opens. This method only reads the
                                            // timestamp.
                                            return;
                                        }

                                        ActivitiesDialog dialog = new ActivitiesDialog(activity, result, data);
                                        dialog.show();
                                    }
                                }
                            }
                        }, new TypeToken<Resp<UnionPopupContent>>() {
                        });
                    }
                }
            }
        }, new TypeToken<Resp<JsonObject>>() {
        });
    }
}
