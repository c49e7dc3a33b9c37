/*
 * Turns game-side role events into UnionSDK role reports. setDatas picks one of three handlers by
 * data type. Each handler reads the same set of string fields from the ParamsContainer and logs
 * them. Then, on the UI thread, it fills a UnionRole, passes a small login JSON to the
 * ZenvovoCustomManagerImpl singleton and calls UnionSDK trackRole. The three handlers differ only
 * in their opening log message and the enter type they set on the role. getInstance hands out one
 * shared, lazily built instance that keeps no per-call state.
 */
package com.zenvovo.platform.android.game.proxy;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zenvovo.platform.android.game.proxy.data.ZenvovoDataTypes;
import com.zenvovo.platform.android.game.proxy.data.IZenvovoDataManager;
import com.zenvovo.platform.android.game.proxy.data.ParamsContainer;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.bean.UnionRole;

import org.json.JSONObject;

public class ZenvovoDataManagerImpl implements IZenvovoDataManager {
    /**
     * Lazily created shared instance, written only inside getInstance while the class lock is
     * held.
     */
    private static ZenvovoDataManagerImpl instance = null;

    /**
     * Log tag taken from the runtime class's simple name, so a subclass would log under its own
     * name.
     */
    private String TAG = getClass().getSimpleName().toString();

    /**
     * Takes the class lock on every call, so concurrent first calls still build just one instance
     * and every later call returns that same object.
     */
    public static ZenvovoDataManagerImpl getInstance() {
        synchronized (ZenvovoDataManagerImpl.class) {
            if (instance == null) {
                instance = new ZenvovoDataManagerImpl();
            }

            return instance;
        }
    }

    /**
     * Routes by identity comparison on the data type. Any type other than create-role, level-up or
     * server-role-info falls through every branch, and setDatas then reports and logs nothing.
     */
    public void setDatas(final Activity activity, ZenvovoDataTypes datatype, ParamsContainer data) {

        if (ZenvovoDataTypes.DATA_CREATE_ROLE == datatype) {
            createRoleEvent(activity, data);
        } else if (ZenvovoDataTypes.DATA_ROLE_LEVELUP == datatype) {
            //玩家升级
            roleLevelChageEvent(activity, data);
        } else if (ZenvovoDataTypes.DATA_SERVER_ROLE_INFO == datatype) {
            //进入游戏
            startGameEvent(activity, data);
        }
    }

    /**
     * Reports a level change with enter type 10004. Reading and logging happen on the calling
     * thread, while building and sending the UnionRole is deferred to the UI thread through
     * runOnUiThread. Values are copied into final locals so the anonymous Runnable can capture
     * them.
     */
    private void roleLevelChageEvent(final Activity activity, ParamsContainer data) {

        Log.e(TAG, "进入日志上报-等级变化roleLevelChageEvent");

        try {
            // Each value is read as a string and logged before use, so logcat shows what went into
            // the report. Nothing is validated here, and only level, VIP level and creation time
            // get a default for empty text later.
            String serverno = data.getString("serverno");
            Log.i(TAG, "serverno " + serverno);
            final String serverID = serverno;

            String server_name = data.getString("server_name");
            Log.i(TAG, "server_name " + server_name);
            final String serverName = server_name;

            String role_id = data.getString("role_id");
            Log.i(TAG, "role_id " + role_id);
            final String roleID = role_id;

            String role_level = data.getString("role_level");
            Log.i(TAG, "role_level " + role_level);
            final String roleLevel = role_level;

            String role_creat_time = data.getString("role_creat_time");
            Log.i(TAG, "role_creat_time " + role_creat_time);
            final String roleCTime = role_creat_time;

            String role_name = data.getString("role_name");
            Log.i(TAG, "role_name " + role_name);
            final String roleName = role_name;

            // The upgrade time, power, guild leader and guild level are only read and logged. They
            // are not final, the Runnable does not capture them, and they appear in neither the
            // UnionRole nor the JSON.
            String role_upgrade_time = data.getString("role_upgrade_time");
            Log.i(TAG, "role_upgrade_time " + role_upgrade_time);
            String role_vip_level = data.getString("role_vip_level");
            Log.i(TAG, "role_vip_level " + role_vip_level);
            final String roleVip = role_vip_level;

            final String role_gameunion_name = data.getString("role_gameunion_name");
            Log.i(TAG, "role_gameunion_name " + role_gameunion_name);
            String role_gamegold_balance = data.getString("role_gamegold_balance");
            Log.i(TAG, "role_gamegold_balance " + role_gamegold_balance);

            String role_power = data.getString("role_power");
            Log.i(TAG, "role_power " + role_power);
            final String role_gameunion_id = data.getString("role_gameunion_id");
            Log.i(TAG, "role_gameunion_id " + role_gameunion_id);
            String role_gameunion_leder = data.getString("role_gameunion_leder");
            Log.i(TAG, "role_gameunion_leder " + role_gameunion_leder);
            String role_gameunion_level = data.getString("role_gameunion_level");
            Log.i(TAG, "role_gameunion_level " + role_gameunion_level);

            // The balance key is read a second time, and this final copy is the one captured for
            // setBalance. The read a few lines above only feeds the log.
            final String roleGamegoldBalance = data.getString("role_gamegold_balance");
            Log.i(TAG, "role_gamegold_balance " + roleGamegoldBalance);

            // runOnUiThread runs the Runnable at once if this is already the UI thread and
            // otherwise posts it. When it is posted, this method returns before trackRole happens,
            // and exceptions inside run() do not reach the outer catch.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnionRole role = new UnionRole();
                    role.setServerId(serverID);
                    role.setServerName(serverName);
                    role.setRoleId(roleID);
                    role.setRoleName(roleName);
                    // Null or empty text gives level 0, and otherwise the text must be a decimal
                    // int, e.g. "25" gives 25. Text such as "25a" throws NumberFormatException
                    // here, before the inner try, so the rest of run() is skipped and nothing is
                    // reported.
                    role.setRoleLevel(TextUtils.isEmpty(roleLevel) ? 0 : Integer.parseInt(roleLevel));

                    role.setBalance(roleGamegoldBalance);
                    // VIP level follows the same rule: "3" gives 3 and "" gives 0.
                    role.setVipLevel(TextUtils.isEmpty(roleVip) ? 0 : Integer.parseInt(roleVip));
                    role.setPartyId(role_gameunion_id);
                    role.setPartyName(role_gameunion_name);

                    // Gender and the ext text are fixed values; nothing from the ParamsContainer
                    // feeds them.
                    role.setGender(1);
                    // Creation time is parsed as a long, so values past the int range fit, e.g.
                    // "1700000000" gives 1700000000L, and empty text gives 0L.
                    role.setCreateTime(TextUtils.isEmpty(roleCTime) ? 0L : Long.parseLong(roleCTime));
                    role.setExt("自定义透传信息");
                    //等级提升接口
                    role.setEnterType(10004);

                    // The JSON hand-off comes first and trackRole second, so an exception from
                    // setLoginJson skips the SDK report. Either failure is swallowed by the empty
                    // catch with no log.
                    try {
                        JSONObject itemJsonObject = new JSONObject();
                        itemJsonObject.put("roleId", roleID);
                        itemJsonObject.put("rolename", roleName);
                        itemJsonObject.put("serverID", serverID);
                        itemJsonObject.put("serverName", serverName);
                        // roleLevel goes into the JSON as the raw string, e.g. "25", not as the
                        // parsed int given to the UnionRole.
                        itemJsonObject.put("roleLevel", roleLevel);
                        ZenvovoCustomManagerImpl.getInstance().setLoginJson(itemJsonObject);

                        UnionSDK.getInstance().trackRole(activity, role, null);
                    } catch (Exception e) {

                    }

                }
            });
        } catch (Exception e) {
            // Catches only failures on the calling thread: the field reads, plus the Runnable
            // itself when runOnUiThread ran it inline.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Reports entering the game with an existing role, using enter type 10003. Apart from that and
     * the log text it follows roleLevelChageEvent step for step, so a change to the field mapping
     * has to be made in all three handlers.
     */
    private void startGameEvent(final Activity activity, ParamsContainer data) {
        Log.e(TAG, "进入日志上报-进入游戏startGameEvent");


        try {
            String serverno = data.getString("serverno");
            Log.i(TAG, "serverno " + serverno);
            final String serverID = serverno;

            String server_name = data.getString("server_name");
            Log.i(TAG, "server_name " + server_name);
            final String serverName = server_name;

            String role_id = data.getString("role_id");
            Log.i(TAG, "role_id " + role_id);
            final String roleID = role_id;

            String role_level = data.getString("role_level");
            Log.i(TAG, "role_level " + role_level);
            final String roleLevel = role_level;

            String role_creat_time = data.getString("role_creat_time");
            Log.i(TAG, "role_creat_time " + role_creat_time);
            final String roleCTime = role_creat_time;

            String role_name = data.getString("role_name");
            Log.i(TAG, "role_name " + role_name);
            final String roleName = role_name;

            String role_upgrade_time = data.getString("role_upgrade_time");
            Log.i(TAG, "role_upgrade_time " + role_upgrade_time);
            String role_vip_level = data.getString("role_vip_level");
            Log.i(TAG, "role_vip_level " + role_vip_level);
            final String roleVip = role_vip_level;

            final String role_gameunion_name = data.getString("role_gameunion_name");
            Log.i(TAG, "role_gameunion_name " + role_gameunion_name);
            String role_gamegold_balance = data.getString("role_gamegold_balance");
            Log.i(TAG, "role_gamegold_balance " + role_gamegold_balance);

            String role_power = data.getString("role_power");
            Log.i(TAG, "role_power " + role_power);
            final String role_gameunion_id = data.getString("role_gameunion_id");
            Log.i(TAG, "role_gameunion_id " + role_gameunion_id);
            String role_gameunion_leder = data.getString("role_gameunion_leder");
            Log.i(TAG, "role_gameunion_leder " + role_gameunion_leder);
            String role_gameunion_level = data.getString("role_gameunion_level");
            Log.i(TAG, "role_gameunion_level " + role_gameunion_level);

            final String roleGamegoldBalance = data.getString("role_gamegold_balance");
            Log.i(TAG, "role_gamegold_balance " + roleGamegoldBalance);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnionRole role = new UnionRole();
                    role.setServerId(serverID);
                    role.setServerName(serverName);
                    role.setRoleId(roleID);
                    role.setRoleName(roleName);
                    // Same parsing rule as the level-up handler: empty text gives 0, and a
                    // non-numeric value throws before the inner try, so nothing is sent.
                    role.setRoleLevel(TextUtils.isEmpty(roleLevel) ? 0 : Integer.parseInt(roleLevel));

                    role.setBalance(roleGamegoldBalance);
                    role.setVipLevel(TextUtils.isEmpty(roleVip) ? 0 : Integer.parseInt(roleVip));
                    role.setPartyId(role_gameunion_id);
                    role.setPartyName(role_gameunion_name);

                    role.setGender(1);
                    role.setCreateTime(TextUtils.isEmpty(roleCTime) ? 0L : Long.parseLong(roleCTime));
                    role.setExt("自定义透传信息");
                    //登录进入 已有角色id
                    role.setEnterType(10003);


                    try {
                        JSONObject itemJsonObject = new JSONObject();
                        itemJsonObject.put("roleId", roleID);
                        itemJsonObject.put("rolename", roleName);
                        itemJsonObject.put("serverID", serverID);
                        itemJsonObject.put("serverName", serverName);
                        itemJsonObject.put("roleLevel", roleLevel);
                        // Passes this event's role JSON to the custom manager, just as the other
                        // two handlers do, before the SDK report.
                        ZenvovoCustomManagerImpl.getInstance().setLoginJson(itemJsonObject);

                        UnionSDK.getInstance().trackRole(activity, role, null);
                    } catch (Exception e) {

                    }

                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Reports a newly created role with enter type 10002, using the same field reads, defaults and
     * call order as the other two handlers.
     */
    private void createRoleEvent(final Activity activity, ParamsContainer data) {
        Log.e(TAG, "进入日志上报-创建角色createRoleEvent");

        try {
            String serverno = data.getString("serverno");
            Log.i(TAG, "serverno " + serverno);
            final String serverID = serverno;

            String server_name = data.getString("server_name");
            Log.i(TAG, "server_name " + server_name);
            final String serverName = server_name;

            String role_id = data.getString("role_id");
            Log.i(TAG, "role_id " + role_id);
            final String roleID = role_id;

            String role_level = data.getString("role_level");
            Log.i(TAG, "role_level " + role_level);
            final String roleLevel = role_level;

            String role_creat_time = data.getString("role_creat_time");
            Log.i(TAG, "role_creat_time " + role_creat_time);
            final String roleCTime = role_creat_time;

            String role_name = data.getString("role_name");
            Log.i(TAG, "role_name " + role_name);
            final String roleName = role_name;

            String role_upgrade_time = data.getString("role_upgrade_time");
            Log.i(TAG, "role_upgrade_time " + role_upgrade_time);
            String role_vip_level = data.getString("role_vip_level");
            Log.i(TAG, "role_vip_level " + role_vip_level);
            final String roleVip = role_vip_level;

            final String role_gameunion_name = data.getString("role_gameunion_name");
            Log.i(TAG, "role_gameunion_name " + role_gameunion_name);
            String role_gamegold_balance = data.getString("role_gamegold_balance");
            Log.i(TAG, "role_gamegold_balance " + role_gamegold_balance);

            String role_power = data.getString("role_power");
            Log.i(TAG, "role_power " + role_power);
            final String role_gameunion_id = data.getString("role_gameunion_id");
            Log.i(TAG, "role_gameunion_id " + role_gameunion_id);
            String role_gameunion_leder = data.getString("role_gameunion_leder");
            Log.i(TAG, "role_gameunion_leder " + role_gameunion_leder);
            String role_gameunion_level = data.getString("role_gameunion_level");
            Log.i(TAG, "role_gameunion_level " + role_gameunion_level);

            final String roleGamegoldBalance = data.getString("role_gamegold_balance");
            Log.i(TAG, "role_gamegold_balance " + roleGamegoldBalance);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnionRole role = new UnionRole();
                    role.setServerId(serverID);
                    role.setServerName(serverName);
                    role.setRoleId(roleID);
                    role.setRoleName(roleName);
                    // Even a freshly created role needs role_level to be numeric or empty; empty
                    // text maps to level 0.
                    role.setRoleLevel(TextUtils.isEmpty(roleLevel) ? 0 : Integer.parseInt(roleLevel));

                    role.setBalance(roleGamegoldBalance);
                    role.setVipLevel(TextUtils.isEmpty(roleVip) ? 0 : Integer.parseInt(roleVip));
                    role.setPartyId(role_gameunion_id);
                    role.setPartyName(role_gameunion_name);

                    role.setGender(1);
                    role.setCreateTime(TextUtils.isEmpty(roleCTime) ? 0L : Long.parseLong(roleCTime));
                    role.setExt("自定义透传信息");
                    // 接口调用点为创建角色成功
                    role.setEnterType(10002);
                    try {
                        JSONObject itemJsonObject = new JSONObject();
                        itemJsonObject.put("roleId", roleID);
                        itemJsonObject.put("rolename", roleName);
                        itemJsonObject.put("serverID", serverID);
                        itemJsonObject.put("serverName", serverName);
                        itemJsonObject.put("roleLevel", roleLevel);
                        ZenvovoCustomManagerImpl.getInstance().setLoginJson(itemJsonObject);

                        UnionSDK.getInstance().trackRole(activity, role, null);
                    } catch (Exception e) {

                    }

                }
            });
        } catch (Exception e) {
            // Logs the message of an exception from the field reads or from an inline run of the
            // Runnable. Failures in a posted Runnable never reach this catch.
            Log.e(TAG, e.getMessage());
        }
    }
}
