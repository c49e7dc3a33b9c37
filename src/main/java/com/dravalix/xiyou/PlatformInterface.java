/*
 * Connects a Unity game to a platform SDK in both directions. Unity-side code calls the static
 * methods here to log in, pay, report role data and open account, share and support features. The
 * SDK reports back through the init, session and pay listener methods this class implements, and
 * their results are forwarded to Unity as named messages through MainActivity.sendU3dMessage or
 * UnityPlayer.UnitySendMessage. The constructor stores the activity and a fresh role record in
 * static fields that most static methods read, so it must run before them. The Set... methods fill
 * the role record, and its values are copied into report, pay and account payloads. Two static
 * flags, goatLoginType and IsExitGoatID, let earlier callbacks decide how a later login, switch or
 * logout is reported.
 */
package com.dravalix.xiyou;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.zenvovo.platform.android.ZenvovoGameSdkProxy;
import com.zenvovo.platform.android.game.proxy.ZenvovoCustomManagerImpl;
import com.zenvovo.platform.android.game.proxy.IZenvovoCallBack;
import com.zenvovo.platform.android.game.proxy.data.ZenvovoDataTypes;
import com.zenvovo.platform.android.game.proxy.data.ParamsContainer;
import com.zenvovo.platform.android.game.proxy.exit.IZenvovoExitCallBack;
import com.zenvovo.platform.android.game.proxy.init.IZenvovoInitCallBack;
import com.zenvovo.platform.android.game.proxy.init.PlatformParamsType;
import com.zenvovo.platform.android.game.proxy.pay.ZenvovoPayParams;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoPayCallBack;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoPayListCallBack;
import com.zenvovo.platform.android.game.proxy.session.ZenvovoSession;
import com.zenvovo.platform.android.game.proxy.session.IZenvovoSessionCallBack;
import com.zenvovo.platform.android.plugin.ZenvovoPluginHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance receives SDK init, session and pay callbacks through the implemented interfaces.
 * Every other member is static and shares the activity and role fields that the constructor
 * assigns.
 */
public class PlatformInterface implements IZenvovoInitCallBack,IZenvovoSessionCallBack,IZenvovoPayCallBack {

    /**
     * Callers pass ordinal values of these constants to DealMessage, so the order of constants is
     * part of the contract. PDT_WEBTOTAL is 4, PDT_TOTAL_CREATEROLE is 5, PDT_TOTAL_ENTERGAME is 6
     * and PDT_LEVEL_CHANGE is 7. Inserting or reordering a constant shifts these numbers and sends
     * callers' reports down the wrong branch.
     */
    public enum PLATFORM_DEAL_TYPE {
        PDT_NULL,
        PDT_USERCENTER,
        PDT_WEBBBS,
        PDT_WEBBACKUP,

        PDT_WEBTOTAL,
        

        PDT_TOTAL_CREATEROLE,
    
        PDT_TOTAL_ENTERGAME,
        PDT_LEVEL_CHANGE,

        PDT_GAME_ACTIVE,

        PDT_WEBURL,

        PDT_MAX;
    
        private PLATFORM_DEAL_TYPE(){}
    }

    /**
     * Activity passed to every SDK and plugin call. The constructor sets it, and getClientId
     * refills it from MainActivity.mainActivity when it is still null.
     */
    public static MainActivity mainAitivity;
    

    /**
     * Replaces roleInfo with a new empty record. Constructing a second instance therefore discards
     * every role, server and guild value set so far.
     */
    public PlatformInterface(MainActivity content)
    {
        Log.d(TAG, "初始化Platforminterface");
        mainAitivity = content;
        roleInfo = new MyRoleInfo();
    }

    /**
     * Shared role record. The Set... methods write to it, and DealMessage, doSdkPay and most
     * account and event calls read from it. The login handlers compare its server id to "0" to
     * decide whether to start a new SDK login.
     */
    public static MyRoleInfo roleInfo;
    private static final String TAG = "unity";

    /**
     * Only logs. No Unity message is sent for this outcome, so the game learns about it only from
     * whatever it does itself.
     */
    public void onCancel(String content) {
        Log.d(TAG, "-------onCancel");
    }

    /**
     * Only logs. The three string arguments are not forwarded.
     */
    public void onClosePayPage(String content, String detail, String extra) {
        Log.d(TAG, "-------onClosePayPage");
    }

    public void onFail(String content) {
        Log.d(TAG, "-------onFail");
    }

    /**
     * Sends Unity a "payCallback" message whose billNo is the SDK order and whose extrasParams is
     * passed through as given. The cpOrder argument is not included. A failure while building or
     * sending the message is logged and not rethrown.
     */
    public void onSuccess(String cpOrder, String sdkOrder, String extrasParams) {
        Log.d(TAG, "-------onSuccess");
        try {
            JSONObject object = new JSONObject();
            object.put("billNo", sdkOrder);
            object.put("extrasParams",extrasParams);

            MainActivity.sendU3dMessage("payCallback", object);
        }catch(Exception ex) {
            Log.e(TAG , ex.toString());
        }
    }

    @Override
    public void onLoginCancel() {
        Log.d(TAG, "-------onLoginCancel");
        MainActivity.sendU3dMessage("LoginCancel" , new JSONObject());
    }

    /**
     * Parses the failure text as JSON and acts only on integer codes 101, 1023 and 1050. Those
     * codes add msgType GTOpenLoginType, state true and msg to the parsed object, keeping its
     * original fields including code, and send it as GoatCallBack. Any other code, unparsable text
     * or a missing code sends nothing to Unity.
     */
    @Override
    public void onLoginFailed(String content) {
        Log.d(TAG, "-------onLoginFailed："+content);
        try {
            // The inner catch handles only JSON parse or key errors. An exception from
            // sendU3dMessage passes through it to the outer catch and is logged.
            try {
                JSONObject object = new JSONObject(content);
                int code = object.getInt("code");
                switch (code)
                {
                    case 101:
                    case 1023:
                    case 1050:
                    {
                        object.put("msgType","GTOpenLoginType");
                        object.put("state",true);
                        object.put("msg","onLoginFailed");
                        MainActivity.sendU3dMessage("GoatCallBack" , object);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch(Exception ex) {
            Log.e(TAG , ex.toString());
        }
    }

    @Override
    public void onLoginSuccess(ZenvovoSession session) {
        Log.d(TAG, "-------onLoginSuccess");
        try {
            if(!goatLoginType.isEmpty())
            {
                Log.d(TAG, "-------goatLoginType=" +goatLoginType);
                if(goatLoginType.equals("goatUserCenter"))
                {
                    JSONObject object = new JSONObject();
                    object.put("msgType","GTGoatLogin");
                    // State is the string "true" here, while the other GoatCallBack senders in
                    // this class put a boolean true.
                    object.put("state","true");
                    object.put("code",session.getmUserID());
                    object.put("msg",session.getmToken());
                    MainActivity.sendU3dMessage("GoatCallBack" , object);

                    // Tells the game to drop its current session, because the user-center login
                    // replaces it.
                    MainActivity.sendU3dMessage("PlatformToGameLogout");

                    // A server id of "0" makes the handler start a fresh SDK login right away; any
                    // other id leaves the next login to the game.
                    if(roleInfo.getServerId().equals("0"))
                    {
                        doSdkLogin();
                    }
                    
                    // Cleared before the early return so the next login is reported as a plain
                    // LoginSuccess.
                    goatLoginType = "";
                    return;
                }else if(goatLoginType.equals("goatID"))
                {
                    JSONObject object = new JSONObject();
                    object.put("msgType","GTGoatLogin");
                    object.put("state","true");
                    object.put("code",session.getmUserID());
                    object.put("msg",session.getmToken());
                    MainActivity.sendU3dMessage("GoatCallBack" , object);
                }

                // Cleared for "goatID" and for any unrecognised type, so one recorded type affects
                // only one login callback.
                goatLoginType = "";
            }

            // The sessionID key carries the session's product code, not its token. The token goes
            // under "token".
            JSONObject object = new JSONObject();
            object.put("userID",session.getmUserID());
            object.put("token",session.getmToken());
            object.put("sessionID",session.getmProductCode());

            MainActivity.sendU3dMessage("LoginSuccess" , object);

            // Re-arms the logout prompt after a successful login. A GTDelete event from
            // GTUnionListener can switch it off, and this line is what turns it back on.
            IsExitGoatID = true;
        }catch(Exception ex) {
            Log.e(TAG , ex.toString());
        }
    }

    /**
     * Decides whether onLogout tells Unity to show the login screen. It starts true,
     * GTUnionListener's GTDelete event sets it false, and onLoginSuccess sets it back to true.
     * onSwitchAccount does not change it.
     */
    private static boolean IsExitGoatID = true;
    @Override
    public void onLogout() {
        if(IsExitGoatID) {
            MainActivity.sendU3dMessage("GTExitGoatIDShowLogin");
        }
    }

    /**
     * Same goatLoginType branching and messages as onLoginSuccess. The difference is that this
     * method leaves IsExitGoatID unchanged.
     */
    public void onSwitchAccount(ZenvovoSession session) {
        Log.d(TAG, "-------onSwitchAccount");
        try {
            if(!goatLoginType.isEmpty())
            {
                Log.d(TAG, "-------goatLoginType=" +goatLoginType);
                if(goatLoginType.equals("goatUserCenter"))
                {
                    JSONObject object = new JSONObject();
                    object.put("msgType","GTGoatLogin");
                    object.put("state","true");
                    object.put("code",session.getmUserID());
                    object.put("msg",session.getmToken());
                    MainActivity.sendU3dMessage("GoatCallBack" , object);

                    MainActivity.sendU3dMessage("PlatformToGameLogout");

                    if(roleInfo.getServerId().equals("0"))
                    {
                        doSdkLogin();
                    }
                    
                    goatLoginType = "";
                    return;
                }else if(goatLoginType.equals("goatID"))
                {
                    JSONObject object = new JSONObject();
                    object.put("msgType","GTGoatLogin");
                    object.put("state","true");
                    object.put("code",session.getmUserID());
                    object.put("msg",session.getmToken());
                    MainActivity.sendU3dMessage("GoatCallBack" , object);
                }

                goatLoginType = "";
            }

            JSONObject object = new JSONObject();
            object.put("userID",session.getmUserID());
            object.put("token",session.getmToken());
            object.put("sessionID",session.getmProductCode());

            MainActivity.sendU3dMessage("LoginSuccess" , object);
        }catch(Exception ex) {
            Log.e(TAG , ex.toString());
        }
        
    }

    /**
     * Hands the SDK's failure message to MainActivity.CrashReport. No Unity message is sent.
     */
    public void onInitFailure(String message) {
        Log.e(TAG, "-------onInitFailure");
        MainActivity.CrashReport(message);
    }

    /**
     * The union listener is registered only here, so GTSwitchLogin, GTBindSocial and GTDelete
     * events are received only after initialisation succeeds.
     */
    public void onInitSuccess() {
        GTUnionListener();
    }
    
    /**
     * runOnUiThread makes the SDK login run on the activity's UI thread, whichever thread Unity
     * calls this from.
     */
    public static void doSdkLogin() {
        mainAitivity.runOnUiThread(new Runnable() {
            public void run() {
                ZenvovoGameSdkProxy.getInstance().Login(mainAitivity);
            }
        });
    }

    /**
     * Runs the SDK logout on the UI thread in the same way. The resulting session callbacks then
     * reach onLogout.
     */
    public static void GameToPlatformLogout() {
        mainAitivity.runOnUiThread(new Runnable() {
            public void run() {
                ZenvovoGameSdkProxy.getInstance().Logout(mainAitivity);
            }
        });
    }

    /**
     * Builds the pay request from the arguments and the shared role record. The call runs on the
     * caller's thread, unlike doSdkLogin. itemName is used as both the name and the description,
     * and the item type is the fixed literal below.
     */
    public static void doSdkPay(String itemid ,String itemName, String type, int num , float money , String exData, String MoneyType)
    {
        ZenvovoPayParams params = new ZenvovoPayParams();
        params.setmExtrasParams(exData);
        // The float is turned into text with String.valueOf. For example, 6f becomes "6.0" and
        // 0.99f becomes "0.99".
        params.setmItemAmount(String.valueOf(money));
        params.setmItemCount(num);
        params.setmItemDescription(itemName);
        params.setmItemId(itemid);
        params.setmItemName(itemName);
        params.setmItemType("钻石");
        params.setmCurrency(MoneyType);
        // The order id reuses the item id, so two purchases of the same item send the same order
        // id.
        params.setmOrderId(itemid);
        // Role data must be set, through SetRoleInfo and SetAreaInfo, before paying, or the
        // request carries whatever the record holds at that moment.
        params.setmRoleInfo(roleInfo);

        ZenvovoGameSdkProxy.getInstance().Pay(mainAitivity, params);
    }

    /**
     * Updates only the id and name. Level, gold and the other fields keep their earlier values.
     */
    public static void SetRoleInfo(String roleName ,String roleID)
    {
        roleInfo.setRoleId(roleID);
        roleInfo.setRoleName(roleName);
    }

    /**
     * Gold and level are stored as decimal strings; for example, level 35 becomes "35". Profession
     * and creation time are written to public fields of the record directly.
     */
    public static void  SetRoleInfo(String roleName ,String roleID, String Profession, int Power, int Gold, int level, long roleCreatTime)
    {
        roleInfo.setRoleId(roleID);
        roleInfo.setRoleName(roleName);
        roleInfo.setGameGoldBalance(String.valueOf(Gold));
        roleInfo.setRoleLevel(String.valueOf(level));

        roleInfo.profession = Profession;

        roleInfo.createRoleTime = roleCreatTime;
        

    }


    /**
     * Guild name and battle value later appear in DealMessage as role_gameunion_name and
     * role_power. VIP level shares its field with setVipLevel, so the later of the two calls wins.
     */
    public static void SetOtherRoleInfo(String GuildName ,String GuildID , long BattleValue,String vipLevel)
    {
        roleInfo.gameUnion = GuildName;
        roleInfo.gameUnionID = GuildID;
        roleInfo.battleValue = BattleValue;
        roleInfo.setVipLevel(vipLevel);
    }

    /**
     * The server id set here is the one the login handlers compare to "0" and that most payloads
     * send as serverno.
     */
    public static void SetAreaInfo(String areaID ,String areaName)
    {
        roleInfo.setServerId(areaID);
        roleInfo.setServerName(areaName);
        
    }

    /**
     * Stored as-is and reported by DealMessage as role_upgrade_time.
     */
    public static void SetRoleLevelupTime(long time)
    {
        roleInfo.upgrade_time = time;
    }

    /**
     * Integer overload that stores the level as text, for example 12 becomes "12". It writes the
     * same field as SetOtherRoleInfo.
     */
    public static void setVipLevel(int level)
    {
        roleInfo.setVipLevel(String.valueOf(level));
    }


    /**
     * type is a PLATFORM_DEAL_TYPE ordinal. A container of role fields is built for every type,
     * but only ordinals 4, 5, 6 and 7 pass it to the SDK. Any other value, such as 1 for
     * PDT_USERCENTER, builds the container and sends nothing.
     */
    public static void DealMessage(int type, String msg)
    {
        if(type == PLATFORM_DEAL_TYPE.PDT_LEVEL_CHANGE.ordinal())
        {
            // Level text arrives with '#' characters, which are removed before storing. For
            // example, "#45#" becomes "45", and that new level is already in the container sent
            // below.
            String s = msg.replace("#", "");
            roleInfo.setRoleLevel(s);
        }

        // Values come straight from the shared record. role_recharge_balance repeats the game gold
        // balance, and both time fields are longs written as decimal text.
        ParamsContainer container = new ParamsContainer();
        container.putString("usermark",roleInfo.userID);
        container.putString("role_id", roleInfo.getRoleId());
        container.putString("role_level",roleInfo.getRoleLevel());
        container.putString("role_name",roleInfo.getRoleName());
        container.putString("role_gameunion_name",roleInfo.gameUnion);
        container.putString("role_vip_level",roleInfo.getVipLevel());
        container.putString("serverno",roleInfo.getServerId());
        container.putString("server_name",roleInfo.getServerName());
        container.putString("role_gamegold_balance",roleInfo.getGameGoldBalance());
        container.putString("role_creat_time",String.valueOf(roleInfo.createRoleTime));
        container.putString("role_upgrade_time",String.valueOf(roleInfo.upgrade_time));
        container.putString("role_recharge_balance",roleInfo.getGameGoldBalance());
        container.putString("role_power",String.valueOf(roleInfo.battleValue));


        // Create-role and level-up each map to their own data type. Web-total and enter-game both
        // send server role info.
        if(type == PLATFORM_DEAL_TYPE.PDT_TOTAL_CREATEROLE.ordinal())
        {
            ZenvovoGameSdkProxy.getInstance().setDatas(mainAitivity, ZenvovoDataTypes.DATA_CREATE_ROLE, container);
        } else if(type == PLATFORM_DEAL_TYPE.PDT_LEVEL_CHANGE.ordinal()){
            ZenvovoGameSdkProxy.getInstance().setDatas(mainAitivity,ZenvovoDataTypes.DATA_ROLE_LEVELUP, container);
        }else if(type == PLATFORM_DEAL_TYPE.PDT_WEBTOTAL.ordinal())
        {
            ZenvovoGameSdkProxy.getInstance().setDatas(mainAitivity, ZenvovoDataTypes.DATA_SERVER_ROLE_INFO, container);

        }else if(type == PLATFORM_DEAL_TYPE.PDT_TOTAL_ENTERGAME.ordinal())
        {
            // Enter-game sends the same role data as web-total and then triggers two more SDK
            // functions by name.
            ZenvovoGameSdkProxy.getInstance().setDatas(mainAitivity, ZenvovoDataTypes.DATA_SERVER_ROLE_INFO, container);
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"gtRewards");
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"gtUploadHBLogs");
        }

    }

    /**
     * Success and failure both forward the raw SDK string to the same Unity method,
     * getPayListCallback on SDK_Object. The Unity side must tell the two cases apart from the
     * content.
     */
    public static void GetPayList()
    {
        ZenvovoGameSdkProxy.getInstance().GetPayList(mainAitivity, true, "cash", new IZenvovoPayListCallBack() {

            @Override
            public void onSuccess(final  String paramString)
            {
                UnityPlayer.UnitySendMessage("SDK_Object", "getPayListCallback", paramString);
    
            }

            @Override
            public void onFail(final String paramString)
            {
            	 UnityPlayer.UnitySendMessage("SDK_Object", "getPayListCallback", paramString);
            }
        });
    }


   /**
    * Only this method recovers when the constructor has not yet run. It refills the shared field
    * from MainActivity.mainActivity, so later calls also see that activity.
    */
   public static String getClientId(){
        if(mainAitivity == null) {
            Log.d(TAG,"mainActivity 上下文为空");
            mainAitivity = (MainActivity)MainActivity.mainActivity;
        }

        return ZenvovoGameSdkProxy.getInstance().GetPlatformParams(mainAitivity, PlatformParamsType.ClientId);
    }

    /**
     * Integer.parseInt throws NumberFormatException if the SDK returns text that is not a decimal
     * integer. Nothing here catches it.
     */
    public static int GetPlatformID(){
       	return Integer.parseInt(ZenvovoGameSdkProxy.getInstance().GetPlatformParams(mainAitivity, PlatformParamsType.PlatformID));
    }

    /**
     * OpenCustomerSystem checks this platform name for "efun_eu" to choose its support path.
     */
    public static String getPlatformName(){
    	return ZenvovoGameSdkProxy.getInstance().GetPlatformParams(mainAitivity, PlatformParamsType.PlatformType);
    }

    public static String getEveData()
    {
        return ZenvovoGameSdkProxy.getInstance().GetEveData();
    }

    /**
     * Returns true when the game should handle exit itself, that is when no SDK login has happened
     * or the SDK reports exit UI 0. Otherwise it starts the SDK exit flow and returns false, and
     * the process ends in one of the callbacks below.
     */
    public static boolean ExitGame()
    {
        if(MainActivity.bisSDKLogin == false)
        {
            return true;
        }

        int ExitUI = ZenvovoGameSdkProxy.getInstance().GetExitUI(mainAitivity);
        if(ExitUI == 0)
        {
            return true;
        }
        ZenvovoGameSdkProxy.getInstance().Exit(mainAitivity, new IZenvovoExitCallBack()
        {
            public void onChannelExit()
            {
            	// Both exit callbacks finish the activity and then kill the process, so no game
            	// code runs after either of them.
            	mainAitivity.finish();
            	android.os.Process.killProcess(android.os.Process.myPid());
            }

            public void onGameExit()
            {
            	mainAitivity.finish();
            	android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        return false;
    }

    /**
     * URLs whose text starts with the questionnaire prefix, over http or https, go through the
     * SDK's gtOpenURL. Every other URL opens through an ACTION_VIEW intent. A null URL throws at
     * isEmpty, and that exception, like one from startActivity, is only printed.
     */
    public static void openUrl(String Url)
    {
        try
        {
            if (!Url.isEmpty()&& (Url.startsWith("http://questionnaire")||Url.startsWith("https://questionnaire")))
            {
                JSONObject openUrlObj  = new JSONObject();
                openUrlObj.put("URL", Url);

                IZenvovoCallBack callback = new IZenvovoCallBack<JSONObject>(){

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Log.d(TAG, "跳转成功");
                    }

                    @Override
                    public void onError(JSONObject jsonObject) {
                    }

                    @Override
                    public void onOther(JSONObject jsonObject) {
                    }
                };

                ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"gtOpenURL", openUrlObj, callback);
            }else
            {
                // The intent is started from MainActivity.mainActivity rather than from the shared
                // field used by the SDK calls.
                Uri uri = Uri.parse(Url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.mainActivity.startActivity(intent);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

   	/**
   	 * Calls the named function on the custom manager through the plugin helper and casts the
   	 * result. A non-String result throws ClassCastException to the caller.
   	 */
   	public static String getChildChannel()
    {
        return (String)ZenvovoPluginHelper.callFunction(mainAitivity, ZenvovoCustomManagerImpl.getInstance(), "getChildChannel");
	}


   	/**
   	 * Same helper pattern as getChildChannel, asking for the "getNextChannel" value.
   	 */
   	public static String getKaoPuNextChannel()
   	{
       return (String)ZenvovoPluginHelper.callFunction(mainAitivity, ZenvovoCustomManagerImpl.getInstance(), "getNextChannel");

   	}

   /**
    * Same helper pattern, asking for the "getOpenId" value.
    */
   public static String getKaoPuOpenId()
   {
       return (String)ZenvovoPluginHelper.callFunction(mainAitivity, ZenvovoCustomManagerImpl.getInstance(), "getOpenId");
   }

   /**
    * Same helper pattern, asking for the "getToken" value.
    */
   public static String getKaopuToken()
   {
       return (String)ZenvovoPluginHelper.callFunction(mainAitivity, ZenvovoCustomManagerImpl.getInstance(), "getToken");
   }

   /**
    * If the platform name contains "efun_eu", the SDK's own customer service is opened. Otherwise
    * server and role data are passed as JSON text in a one-element array. If building the JSON
    * fails, the call is still made with whatever keys were added.
    */
   public static void OpenCustomerSystem()
   {
       Object[] objects;

       if(getPlatformName().contains("efun_eu"))
       {
           GTCustomService();
	   }else {

           JSONObject jsonObject = new JSONObject();

           try {
               jsonObject.put("serverID", roleInfo.getServerId());
               jsonObject.put("serveName", roleInfo.getServerName());
               jsonObject.put("roleID", roleInfo.getRoleId());
               jsonObject.put("roleName", roleInfo.getRoleName());

           } catch (JSONException e) {
               e.printStackTrace();
           }
           objects = new Object[1];
           // The array holds the JSON as a String, not as a JSONObject.
           objects[0] = jsonObject.toString();
		   ZenvovoPluginHelper.callFunction(mainAitivity, ZenvovoCustomManagerImpl.getInstance(),"customerSystem", objects);
	   }
   }

   /**
    * Unlike OpenCustomerSystem, this passes a ParamsContainer object rather than JSON text, with
    * role and server fields from the shared record.
    */
   public static void BindPhone()
   {
       Object[] objects = new Object[1];
       ParamsContainer params = new ParamsContainer();
       params.putString("roleId", roleInfo.getRoleId());
       params.putString("roleName", roleInfo.getRoleName());
       params.putString("serverId", roleInfo.getServerId());
       params.putString("serverName", roleInfo.getServerName());
       objects[0] = params;

       ZenvovoPluginHelper.callFunction(mainAitivity, ZenvovoCustomManagerImpl.getInstance(),"funBindPhone", objects);
   }


   /**
    * The helper receives a two-element array: the parameters, then a callback. type is sent as
    * decimal text under shareType. The callback bodies are empty, so the share result never
    * reaches Unity.
    */
   public static void Share(String imageUrl, int type)
   {
       Object[] objects = new Object[2];
	   IZenvovoCallBack callBack = new IZenvovoCallBack<String>() {

           @Override
           public void onSuccess(String s) {
               
           }

           @Override
           public void onError(String s) {

           }

           @Override
           public void onOther(String s) {

           }
       };
       
       ParamsContainer params = new ParamsContainer();
       params.putString("imageUrl", imageUrl);
       params.putString("shareType", String.valueOf(type));
       objects[0] = params;
       objects[1] = callBack;
       ZenvovoPluginHelper.callFunction(mainAitivity, ZenvovoCustomManagerImpl.getInstance(),"funShare", objects);
   }

    /**
     * Sends the role's name, server, id and level with remark "1". Exceptions from building or
     * calling are only printed.
     */
    public static void ShowFloatIcon()
    {
        try{
            JSONObject params = new JSONObject();
            params.put("role_name", roleInfo.getRoleName());
            params.put("serverno",roleInfo.getServerId());
            params.put("role_id",roleInfo.getRoleId());
            params.put("role_level",roleInfo.getRoleLevel());
            params.put("remark","1");
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"efunShowPlatform",params);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Calls the SDK's destroy function with no parameters, and prints any exception.
     */
    public static void CloseFloatIcon()
    {
        try
        {
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"efunDestoryPlatform");
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cached bind state returned by GetEfunBindPhone. It starts true and changes only when an
     * efunQueryBind success callback arrives.
     */
    private static boolean bIsEFunBinFone = true;
    /**
     * On success the cache takes the reply's "state" boolean. A reply without a readable boolean
     * state sets it to true, and error or other outcomes leave it unchanged.
     */
    private static void EfunQueryBind()
    {
        try
        {
            JSONObject params = new JSONObject();
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "efunQueryBind", params, new IZenvovoCallBack<JSONObject>()
            {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try
                    {
                        bIsEFunBinFone = jsonObject.getBoolean("state");
                    }catch(Exception e) {
                        bIsEFunBinFone = true;
                    }
                }

                @Override
                public void onError(JSONObject jsonObject) {

                }

                @Override
                public void onOther(JSONObject jsonObject) {

                }
            });

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last cached value and starts a query that refreshes it for later calls.
     */
    public static boolean GetEfunBindPhone()
    {
       // Until the first successful reply arrives, this returns the initial value true.
       EfunQueryBind();
       return bIsEFunBinFone;
    }

    /**
     * Sends an empty request to efunBind. All callbacks are empty, so the new bind state is seen
     * only through a later GetEfunBindPhone.
     */
    public static void EfunBindPhone()
    {
        try
        {
            JSONObject params = new JSONObject();
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "efunBind", params, new IZenvovoCallBack<JSONObject>()
            {

                @Override
                public void onSuccess(JSONObject jsonObject) {

                }

                @Override
                public void onError(JSONObject jsonObject) {

                }

                @Override
                public void onOther(JSONObject jsonObject) {

                }
            });

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file into a Bitmap and passes it inside a one-element array.
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, so the array can hold
     * null. On success Unity receives EfunShareSuccess with stype 1; errors send nothing.
     */
    public static void EFunFBImageShare(String imagePath)
    {
        try
        {
            JSONObject params = new JSONObject();
            Bitmap bm = BitmapFactory.decodeFile(imagePath);
            params.put("bitmaps",new Bitmap[]{bm});
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "facebookLocalPicShare", params, new IZenvovoCallBack<JSONObject>()
            {
                @Override
                public void onError(JSONObject jsonObject) {
                }

                @Override
                public void onOther(JSONObject jsonObject) {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {

                    try {
                        JSONObject result = new JSONObject();
                        result.put("stype",1);
                        MainActivity.sendU3dMessage("EfunShareSuccess",result);
                    }catch(Exception ex)
                    {

                    }

                }

            });

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Link share with caption and description. Success sends the same EfunShareSuccess with stype
     * 1 as the image share, so Unity cannot tell the two apart by stype.
     */
    public static void EfunFBURLShare(String URL ,String ImageUrl ,String Title ,String Des)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("shareLinkUrl",URL);
            params.put("sharePictureUrl",ImageUrl);
            params.put("shareCaption",Title);
            params.put("shareDescription",Des);
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "facebookOnlineShare", params, new IZenvovoCallBack<JSONObject>()
            {
                @Override
                public void onError(JSONObject jsonObject) {
                }

                @Override
                public void onOther(JSONObject jsonObject) {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("stype",1);
                        MainActivity.sendU3dMessage("EfunShareSuccess",result);
                    }catch(Exception ex)
                    {

                    }
                }

            });

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the member center with role, server and VIP fields from the shared record. The result
     * is not forwarded.
     */
    public static void EfunOpenAccountCenter()
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("role_name", roleInfo.getRoleName());
            params.put("serverno",roleInfo.getServerId());
            params.put("server_name",roleInfo.getServerName());
            params.put("role_id",roleInfo.getRoleId());
            params.put("role_level",roleInfo.getRoleLevel());
            params.put("role_vip_level",roleInfo.getVipLevel());
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"efunMemberCenter",params);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as EfunOpenAccountCenter, sent to the finishGuide function.
     */
    public static void EfunFinishGuide()
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("role_name", roleInfo.getRoleName());
            params.put("serverno",roleInfo.getServerId());
            params.put("server_name",roleInfo.getServerName());
            params.put("role_id",roleInfo.getRoleId());
            params.put("role_level",roleInfo.getRoleLevel());
            params.put("role_vip_level",roleInfo.getVipLevel());
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"finishGuide",params);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds the event name to the role and server fields, then calls the SDK function named
     * "efunEvet".
     */
    public static void EfunEventPost(String event)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("role_name", roleInfo.getRoleName());
            params.put("serverno",roleInfo.getServerId());
            params.put("role_id",roleInfo.getRoleId());
            params.put("role_level",roleInfo.getRoleLevel());
            params.put("server_name",roleInfo.getServerName());
            params.put("eventname",event);
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"efunEvet",params);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Ratios are sent as the strings "0.9", not as numbers.
     */
    public static void EfunOpenAnnounce()
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("widthRatio", "0.9");
            params.put("heightRatio","0.9");
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"efunOpenAnnounce",params);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same size ratios as EfunOpenAnnounce, for the ads wall function.
     */
    public static void EfunOpenAdsWall()
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("widthRatio", "0.9");
            params.put("heightRatio","0.9");
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"efunOpenAdsWall",params);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most calls here, this one sends no values from the role record. The callback ignores
     * every outcome.
     */
    public static void EfunOpenAuthority()
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("serverno","");
            params.put("role_id","");

            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "efunOpenWebPage", params, new IZenvovoCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                }

                @Override
                public void onError(JSONObject jsonObject) {

                }

                @Override
                public void onOther(JSONObject jsonObject) {

                }
            });
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends pay_type PAY_THIRD_PLATFORM with the role's server, id, name and level. Product and
     * amount keys are present but hold no values. Callback outcomes are ignored.
     */
    public static void EfunTWThirdPay()
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("pay_type","PAY_THIRD_PLATFORM");
            params.put("serverno",roleInfo.getServerId());
            params.put("role_id",roleInfo.getRoleId());
            params.put("role_name",roleInfo.getRoleName());
            params.put("role_level",roleInfo.getRoleLevel());
            params.put("remark","");
            params.put("product_id","");
            params.put("pay_stone","");
            params.put("pay_money","");

           ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "efunPay", params, new IZenvovoCallBack<JSONObject>() {
               @Override
               public void onSuccess(JSONObject jsonObject) {

               }

               @Override
               public void onError(JSONObject jsonObject) {

               }

               @Override
               public void onOther(JSONObject jsonObject) {

               }
           });
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Passes the type, image URI and video path as given, together with the role id. No callback
     * is registered.
     */
    public static void EfunCafeHome(String Type , String httpImageUri ,String videlPath)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("role_id", roleInfo.getRoleId());
            jsonObject.put("cafeType", Type);
            jsonObject.put("httpImageUri", httpImageUri);
            jsonObject.put("fileVideoPath", videlPath);
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"efunCafeHome", jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success Unity receives EfunShareSuccess with stype 2, which separates this share from the
     * two image and link shares that send 1. Errors send nothing.
     */
    public  static void KakaoShare(String title, String message,String templateId)
    {
        try
        {
            JSONObject params = new JSONObject();

            params.put("title",title);
            params.put("message",message);
            params.put("templateId",templateId);
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"kakaoShare",params,new IZenvovoCallBack<JSONObject>(){
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("stype",2);
                        MainActivity.sendU3dMessage("EfunShareSuccess",result);
                    }catch(Exception ex)
                    {

                    }
                }

                @Override
                public void onError(JSONObject jsonObject) {
                }

                @Override
                public void onOther(JSONObject jsonObject) {
                }

            });

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The success result is forwarded as JSON text to SDK_Object's EfunMessageReadState and
     * logged. Error and other outcomes send nothing, so Unity gets no reply in those cases.
     */
    public  static  void EfunMessageReadState()
    {
        try
        {
            JSONObject params = new JSONObject();
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity,"efunMessageReadState",params,new IZenvovoCallBack<JSONObject>(){
                @Override
                public void onError(JSONObject jsonObject) {
                }

                @Override
                public void onSuccess(JSONObject result) {
                    UnityPlayer.UnitySendMessage("SDK_Object", "EfunMessageReadState", result.toString());
                    android.util.Log.d(TAG, "EfunMessageReadState=" +result.toString());
                }

                @Override
                public void onOther(JSONObject jsonObject) {
                }
            });

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registers a standing listener for SDK events, keyed by their "type" field. GTSwitchLogin
     * tells the game to log out. GTBindSocial is tagged and forwarded as GoatCallBack. GTDelete
     * turns off the logout prompt in onLogout. Any other type is ignored.
     */
    public static void GTUnionListener()
    {

        try
        {
            IZenvovoCallBack callback  = new IZenvovoCallBack<JSONObject>(){
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        String type =jsonObject.getString("type");
                        if(type.equals("GTSwitchLogin"))
                        {
                            MainActivity.sendU3dMessage("PlatformToGameLogout");
                        }else if(type.equals("GTBindSocial"))
                        {

                            jsonObject.put("msgType","GTBindSocial");
                            jsonObject.put("state", true);
                            MainActivity.sendU3dMessage("GoatCallBack", jsonObject);
                        }else if(type.equals("GTDelete"))
                        {
                            IsExitGoatID = false;
                        }
                    } catch (JSONException e) {
                        // A reply with no "type" becomes an unchecked exception thrown out of the
                        // callback into the SDK's calling code.
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onError(JSONObject jsonObject) {

                }
                @Override
                public void onOther(JSONObject jsonObject) {

                }
            };

            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "UnionListener", callback);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Starts a social login of the given type. On success the SDK's result is tagged as
     * GTBindSocial with code "0" and sent as GoatCallBack, so Unity receives it under the same
     * msgType as a bind.
     */
    public static void GTSocialLogin(String type)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("type",type);
            IZenvovoCallBack callback  = new IZenvovoCallBack<JSONObject>(){
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try
                    {
                        jsonObject.put("msgType","GTBindSocial");
                        jsonObject.put("state", true);
                        jsonObject.put("msg","gtSocialLogin->GTBindSocial");
                        jsonObject.put("code","0");
                        MainActivity.sendU3dMessage("GoatCallBack", jsonObject);

                    }catch(Exception e)
                    {
                        e.getStackTrace();
                    }

                }
                @Override
                public void onError(JSONObject jsonObject) {

                }
                @Override
                public void onOther(JSONObject jsonObject) {

                }
            };

            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtSocialLogin", params, callback);

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes the credentials with no callback. Any outcome must arrive through the SDK's other
     * channels, such as the session callbacks.
     */
    public static void GTAccountLogin(String userName , String password)
    {
        try {
            JSONObject params = new JSONObject();
            params.put("username",userName);
            params.put("password",password);
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtAccountLogin", params);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Calls gtRemoteLogin with an empty parameter object and no callback.
     */
    public static void GTRemoteLogin()
    {
        try {
            JSONObject params = new JSONObject();
            Log.d(TAG, "GTRemoteLogin=======================");
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtRemoteLogin", params);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the user entity synchronously and adds a "bound" flag. The flag is true when bind_list
     * is empty or holds only "goat", and becomes false at the first other entry; for example,
     * ["goat","x"] stops at index 1 with false. A null result, non-JSON text or a missing
     * bind_list returns an empty string.
     */
    public static String GTUserEntity()
    {
        try {
            JSONObject params = new JSONObject();
            Object result = ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtUserEntity",params);
            JSONObject Jsonresult = new JSONObject(result.toString());
            JSONArray bindarray =  Jsonresult.getJSONArray("bind_list");
            Boolean bResult = true;
            if(bindarray.length() > 0)
            {
                for(int i = 0; i < bindarray.length();i++)
                {
                    String item = bindarray.getString(i);
                    if(!item.equals("goat"))
                    {
                        bResult = false;
                        Log.d(TAG, "GTUserEntity()->had be bound by :"+item);
                        break;
                    }
                }
            }

            // The flag is added to the SDK's own object, so every original field is returned
            // alongside it.
            Jsonresult.put("bound",bResult);
            return Jsonresult.toString();
        }catch(Exception e)
        {
            e.printStackTrace();
            return  "";
        }
    }

    /**
     * Login type recorded by the user-center or GoatID success callbacks and consumed once by
     * onLoginSuccess or onSwitchAccount. Only "goatUserCenter" and "goatID" change how those
     * handlers report.
     */
    private static String goatLoginType = "";

    /**
     * Launches the user center through the plugin helper. On success it records the reply's type
     * for the next login callback, and then forwards the reply tagged as GTBindSocial with code
     * and msg "0" and state true.
     */
    public static void GTOpenGoatIDCenter(String serverName ,String serverId, String roleName, String roleID,String roleLevel)
    {
        IZenvovoCallBack callback = new IZenvovoCallBack<JSONObject>(){

            @Override
            public void onSuccess(JSONObject result)
            {
                try{
                    // A reply without "type" throws here, before anything is sent. goatLoginType
                    // then keeps its previous value and Unity receives nothing.
                    goatLoginType = result.getString("type");
                    result.put("msgType","GTBindSocial");
                    result.put("code","0");
                    result.put("msg","0");
                    result.put("state", true);
                    MainActivity.sendU3dMessage("GoatCallBack", result);

                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOther(JSONObject jsonObject) {

            }

            @Override
            public void onError(JSONObject jsonObject) {
            }
        };

        ZenvovoPluginHelper.callFunction(mainAitivity, ZenvovoCustomManagerImpl.getInstance(), "launchUserCenter", callback);
    }

    /**
     * Sends Unity nothing itself. It only records the reply's type, which decides how the next
     * onLoginSuccess or onSwitchAccount reports to Unity.
     */
    public static void GTLoginWithGoatID()
    {
        IZenvovoCallBack callback = new IZenvovoCallBack<JSONObject>(){
            @Override
            public void onSuccess(JSONObject result)
            {
                try{
                    goatLoginType = result.getString("type");
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void onOther(JSONObject jsonObject)
            {

            }
            @Override
            public void onError(JSONObject jsonObject) {
            }
        };

      ZenvovoPluginHelper.callFunction(mainAitivity, ZenvovoCustomManagerImpl.getInstance(), "loginByGoatID", callback);
    }


    /**
     * On success the reply is tagged GTBindSocial and sent as GoatCallBack. If tagging fails, a
     * bare GoatCallBack with no payload is sent instead. Error outcomes send nothing.
     */
    public static void GTBindSocial(String type)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("type",type);

            IZenvovoCallBack callback = new IZenvovoCallBack<JSONObject>(){

                @Override
                public void onSuccess(JSONObject result)
                {
                    try{
                        result.put("msgType","GTBindSocial");
                        MainActivity.sendU3dMessage("GoatCallBack", result);
                    }catch(Exception e)
                    {
                        MainActivity.sendU3dMessage("GoatCallBack");
                    }
                }

                @Override
                public void onOther(JSONObject jsonObject)
                {

                }
                @Override
                public void onError(JSONObject jsonObject) {
                }
            };

            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtBindingSocial", params, callback);
            return ;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same reply handling as GTBindSocial, tagged GTBindEmail. Username, password and captcha are
     * passed as given.
     */
    public  static  void GTBindEmailAccount(String userName, String password,String captcha)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("username",userName);
            params.put("password",password);
            params.put("captcha",captcha);

            IZenvovoCallBack callback = new IZenvovoCallBack<JSONObject>(){

                @Override
                public void onSuccess(JSONObject result)
                {
                    try{
                        result.put("msgType","GTBindEmail");
                        MainActivity.sendU3dMessage("GoatCallBack", result);
                    }catch(Exception e)
                    {
                        MainActivity.sendU3dMessage("GoatCallBack");
                    }
                }

                @Override
                public void onOther(JSONObject jsonObject)
                {

                }
                @Override
                public void onError(JSONObject jsonObject) {
                }
            };

            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtBindingAccount", params, callback);
            return ;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Same reply pattern, tagged GTResetPassword. A tagging failure falls back to a bare
     * GoatCallBack.
     */
    public  static void GTResetPassword(String username , String password ,String captcha)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("username",username);
            params.put("password",password);
            params.put("captcha",captcha);

            IZenvovoCallBack callback = new IZenvovoCallBack<JSONObject>(){

                @Override
                public void onSuccess(JSONObject result)
                {
                    try{
                        result.put("msgType","GTResetPassword");
                        MainActivity.sendU3dMessage("GoatCallBack", result);
                    }catch(Exception e)
                    {
                        MainActivity.sendU3dMessage("GoatCallBack");
                    }
                }

                @Override
                public void onOther(JSONObject jsonObject)
                {

                }
                @Override
                public void onError(JSONObject jsonObject) {
                }
            };

            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtResetPassword", params, callback);
            return ;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same reply pattern, tagged GTSendEmail. Only the username is sent.
     */
    public static void GTSendEmail(String username)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("username",username);
            IZenvovoCallBack callback = new IZenvovoCallBack<JSONObject>(){

                @Override
                public void onSuccess(JSONObject result)
                {
                    try{
                        result.put("msgType","GTSendEmail");
                        MainActivity.sendU3dMessage("GoatCallBack", result);
                    }catch(Exception e)
                    {
                        MainActivity.sendU3dMessage("GoatCallBack");
                    }
                }

                @Override
                public void onOther(JSONObject jsonObject)
                {

                }
                @Override
                public void onError(JSONObject jsonObject) {
                }
            };
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtSendEmail", params, callback);
            return ;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same reply pattern, tagged GTChangePassword. The new password goes under the key
     * "newpassword".
     */
    public static void GTChangePassword(String username ,String password, String newPassword)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("username",username);
            params.put("password",password);
            params.put("newpassword",newPassword);
            IZenvovoCallBack callback = new IZenvovoCallBack<JSONObject>(){

                @Override
                public void onSuccess(JSONObject result)
                {
                    try{
                        result.put("msgType","GTChangePassword");
                        MainActivity.sendU3dMessage("GoatCallBack", result);
                    }catch(Exception e)
                    {
                        MainActivity.sendU3dMessage("GoatCallBack");
                    }
                }

                @Override
                public void onOther(JSONObject jsonObject)
                {

                }
                @Override
                public void onError(JSONObject jsonObject) {
                }
            };
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtChangePassword", params, callback);

            return ;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Decodes and sends a bitmap in the same way as EFunFBImageShare. The result is reported as
     * GoatCallBack tagged GTFBImageShare rather than as EfunShareSuccess.
     */
    public static void GTFBImageShare(String imagePath)
    {
        try
        {
            JSONObject params = new JSONObject();
            Bitmap bm = BitmapFactory.decodeFile(imagePath);
            params.put("bitmaps",new Bitmap[]{bm});
            IZenvovoCallBack callback = new IZenvovoCallBack<JSONObject>(){

                @Override
                public void onSuccess(JSONObject result)
                {
                    try{
                        result.put("msgType","GTFBImageShare");
                        MainActivity.sendU3dMessage("GoatCallBack", result);
                    }catch(Exception e)
                    {
                        MainActivity.sendU3dMessage("GoatCallBack");
                    }
                }

                @Override
                public void onOther(JSONObject jsonObject)
                {

                }
                @Override
                public void onError(JSONObject jsonObject) {
                }
            };
            ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtShareImageToFb", params, callback);
            return ;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * OpenCustomerSystem reaches this on platforms whose name contains "efun_eu". There are no
     * parameters and no exception handling.
     */
    public static void GTCustomService()
    {
        ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtCustomService");
    }

    /**
     * Maps the game's language codes to the locale strings the SDK receives; for example, "TH_TH"
     * becomes "th_TH" and "EU_GE" becomes "de_DE". contentEquals is case-sensitive, so "th_th" or
     * any unlisted code is passed through unchanged.
     */
    public static void GTSetLanguage(String Language)
    {
        JSONObject openJson = new JSONObject();
        try {

            if(Language.contentEquals("ZH_CN"))
            {
                Language = "zh_CH";
            }else if(Language.contentEquals("ZH_TW"))
            {
                Language = "zh_HK";
            }else if(Language.contentEquals("EN_US"))
            {
                Language = "en_US";
            }else if(Language.contentEquals("IN_ID"))
            {
                Language = "en_ID";
            }else if(Language.contentEquals("TH_TH"))
            {
                Language = "th_TH";
            }else if(Language.contentEquals("EU_FR"))
            {
                Language = "fr_FR";
            }else if(Language.contentEquals("EU_GE"))
            {
                Language = "de_DE";
            }else if(Language.contentEquals("EU_IT"))
            {
                Language = "it_IT";
            }else if(Language.contentEquals("EU_PT"))
            {
                Language = "pt_PT";
            }else if(Language.contentEquals("EU_PL"))
            {
                Language = "pl_PL";
            }else if(Language.contentEquals("EU_RU"))
            {
                Language = "ru_RU";
            }else if(Language.contentEquals("EU_SP"))
            {
                Language = "es_ES";
            }else if(Language.contentEquals("EU_TR"))
            {
                Language = "tr_TR";
            }

            openJson.put("type",Language);

            ZenvovoPluginHelper.callFunction(mainAitivity, ZenvovoCustomManagerImpl.getInstance(), "setLanguage", openJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The local JSONObject named roleInfo hides the static record, so this payload uses only the
     * arguments. A failed put is ignored and the call is still made.
     */
    public static void GTBindRole(String roleID,String RoleName,String serverID, String ServerName)
    {
        JSONObject roleInfo = new JSONObject();

        try {
            roleInfo.put("role_id",roleID);
            roleInfo.put("role_name", RoleName);
            roleInfo.put("serverno",serverID);
            roleInfo.put("server_name",ServerName);
        }catch(Exception e)
        {

        }

        ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtBindingRole",roleInfo);

        return ;

    }
    /**
     * Skipped entirely until an SDK login has happened. The local roleInfo hides the static field,
     * which is why the static record is reached as PlatformInterface.roleInfo.
     */
    public static void GTTrackEvent(String eventName)
    {
        if(MainActivity.bisSDKLogin == false)
        {
            return;
        }

        JSONObject roleInfo = new JSONObject();
        try {

            // Channels the event is tagged for. The array itself is stored as the event_channel
            // value.
            String[] strings = {"ADJUST", "FIREBASE"};
            roleInfo.put("event_name", eventName);
            roleInfo.put("event_channel",strings);

            roleInfo.put("role_id", PlatformInterface.roleInfo.getRoleId());
            roleInfo.put("role_name", PlatformInterface.roleInfo.getRoleName());
            roleInfo.put("role_level", PlatformInterface.roleInfo.getRoleLevel());
            roleInfo.put("serverno",PlatformInterface.roleInfo.getServerId());
            roleInfo.put("server_name",PlatformInterface.roleInfo.getServerName());
            roleInfo.put("role_vip_level",PlatformInterface.roleInfo.getVipLevel());
            roleInfo.put("role_gamegold_balance",PlatformInterface.roleInfo.getGameGoldBalance());
            // Creation time is stored as a long number, while DealMessage sends the same field as
            // text.
            roleInfo.put("role_creat_time",PlatformInterface.roleInfo.createRoleTime);

        }catch (Exception ex)
        {
        }



        ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtTrackEvent",roleInfo);
    }

    /**
     * Sends the literal below under the key advertingId to the TestDevices function. The value is
     * not read from the device.
     */
    public static void GTTestDevices()
    {
        JSONObject junosJson = new JSONObject();
        try {
            junosJson.put("advertingId", "00000000-0000-0000-0000-000000000000");//广告ID
            ZenvovoPluginHelper.callFunction(mainAitivity, ZenvovoCustomManagerImpl.getInstance(),"TestDevices",junosJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a pay-shaped payload from the arguments and the role record. The amount key is
     * spelled "amout", and the float is stored as a JSON number. The callback only logs, so Unity
     * receives no result.
     */
    public static void GTPreRegReward(String itemid ,String itemName, String type, int num , float money , String exData, String MoneyType)
    {
        Log.d(TAG, "GTPreRegReward");
        JSONObject payJson = new JSONObject();
        try {
            payJson.put("role_name", roleInfo.getRoleName());
            payJson.put("serverno",roleInfo.getServerId());
            payJson.put("servername",roleInfo.getServerName());
            payJson.put("order",itemid);
            payJson.put("role_id",roleInfo.getRoleId());
            payJson.put("ext",exData);

            payJson.put("skuId", itemid);
            payJson.put("skuDesc", itemName);
            payJson.put("amout", money);
            payJson.put("currency", MoneyType);
            payJson.put("role_level",PlatformInterface.roleInfo.getRoleLevel());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        IZenvovoCallBack callback = new IZenvovoCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, "GTPreRegReward onSuccess");
            }

            @Override
            public void onOther(JSONObject jsonObject) {
            }

            @Override
            public void onError(JSONObject jsonObject) {
                Log.e(TAG, "GTPreRegReward Error");
            }

        };
        ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtPreRegReward", payJson, callback);
    }

    /**
     * Requests account deletion with an empty parameter object. On success the reply is tagged
     * GTDeleteOpenLoginType and forwarded. The logout-prompt flag is turned off only by the union
     * listener's GTDelete event, not here.
     */
    public static void GTAccountDelete()
    {
        JSONObject Json = new JSONObject();

        IZenvovoCallBack callback = new IZenvovoCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject contrl) {
                try {
                    contrl.put("msgType","GTDeleteOpenLoginType");
                    MainActivity.sendU3dMessage("GoatCallBack" , contrl);
                    Log.d(TAG, "账号注销申请成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOther(JSONObject contrl) {
            }

            @Override
            public void onError(JSONObject content) {

            }
        };

        ZenvovoGameSdkProxy.getInstance().callFunction(mainAitivity, "gtAccountDelete", Json, callback);
    }
}
