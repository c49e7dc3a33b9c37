/*
 * Turns the game's payment parameters into a UnionPay order and starts either a subscription or a
 * one-off purchase through UnionSDK, reporting only success back to the game. The single shared
 * instance also keeps the most recent ZenvovoPayParams for GetPayParams.
 */
package com.zenvovo.platform.android.game.proxy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenvovo.platform.android.game.proxy.pay.ZenvovoPayParams;
import com.zenvovo.platform.android.game.proxy.pay.ZenvovoRoleInfo;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoChargerManager;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoPayCallBack;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;

/**
 * Builds a UnionPay request from ZenvovoPayParams and hands it to UnionSDK on the UI thread.
 */
public class ZenvovoChargerImpl implements IZenvovoChargerManager {

    private static volatile ZenvovoChargerImpl instance;

    /**
     * Overwritten by every three-argument pay call, before its UI-thread task runs.
     */
    private ZenvovoPayParams zenvovoPayParams;

    private String TAG = getClass().getSimpleName().toString();


    public static ZenvovoChargerImpl getInstance() {
        if (instance == null) {
            synchronized (ZenvovoChargerImpl.class) {
                if (instance == null) {
                    instance = new ZenvovoChargerImpl();
                }
            }
        }
        return instance;
    }


    @Override
    public ZenvovoPayParams GetPayParams() {
        return zenvovoPayParams;
    }

    @Override
    public void pay(final Context context, final ZenvovoPayParams payParams) {

    }

    @Override
    public void pay(final Activity activity, final ZenvovoPayParams payParams, final IZenvovoPayCallBack payCallback) {

        this.zenvovoPayParams = payParams;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String order_string = payParams.getmBundle().getString("ORDER_STRING");
                    String pay_item_name = payParams.getmBundle().getString("PAY_ITEM_NAME");
                    String pay_item_string = payParams.getmBundle().getString("PAY_ITEM_STRING");
                    // Missing keys give defaults: getString returns null, getInt returns 0 and
                    // getFloat returns 0.0f.
                    int pay_item_num = payParams.getmBundle().getInt("PAY_ITEM_NUM");
                    Float price = payParams.getmBundle().getFloat("MONEY");


                    ZenvovoRoleInfo roleInfo = payParams.getmRoleInfo();

                    UnionPay payData = new UnionPay();
                    payData.setSkuId(pay_item_string);
                    payData.setSkuDesc(pay_item_name);
                    // Going through the float's decimal string keeps the value the game wrote:
                    // 0.99f becomes 0.99, whereas widening the float directly would give
                    // 0.9900000095367432.
                    payData.setAmount(Double.valueOf(price.toString()));
                    payData.setCurrency(payParams.getmCurrency());
                    payData.setServerId(roleInfo.getServerId());
                    payData.setServerName(roleInfo.getServerName());
                    payData.setRoleId(roleInfo.getRoleId());
                    payData.setRoleName(roleInfo.getRoleName());
                    // A null or empty level becomes 0 and "12" becomes 12; non-numeric text throws
                    // NumberFormatException, which ends the task in the catch below.
                    payData.setRoleLevel(TextUtils.isEmpty(roleInfo.getRoleLevel()) ? 0 : Integer.parseInt(roleInfo.getRoleLevel()));
                    // The same ORDER_STRING value is sent as both the client order id and the
                    // extra field.
                    payData.setCpOrderId(order_string);
                    payData.setExt(order_string);

                    Log.e(TAG,"payData:"+payData);

                    DispatcherSuccess dispatcherSuccess = new DispatcherSuccess<JsonObject>() {
                        @Override
                        public void onSuccess(String message, JsonObject object) {
                            // The game receives its own order id, the ORDER_STRING value and the
                            // extras string, not data from the SDK's JsonObject.
                            String orderString = payParams.getmOrderId();
                            String extrasParams =payParams.getmExtrasParams();
                            String order_string = payParams.getmBundle().getString("ORDER_STRING");
                            payCallback.onSuccess(orderString,order_string,extrasParams);

                        }
                    };

                   String extrasParams = payParams.getmExtrasParams();


                    // Privilege items are bought as subscriptions
                    if (extrasParams.contains("MCPrivilegeTag")) {
                        Log.d(TAG,"goat subscribe:"+extrasParams);
                        UnionSDK.getInstance().subscribe(activity,payData, dispatcherSuccess);
                    } else {

                        UnionSDK.getInstance().purchase(activity, payData, dispatcherSuccess);
                    }


                }catch (Exception e)
                {


                }

            }
        });



    }

}
