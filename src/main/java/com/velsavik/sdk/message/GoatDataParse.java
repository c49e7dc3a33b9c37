/*
 * Interprets the key/value data map of a received push message. It checks that the map carries
 * both a type entry and a content entry, picks a reminder style from the optional show entry, and
 * then either broadcasts the message inside the app's own package or logs its content by type.
 * GoatMessageParse drives it: validData decides which path applies, getRemindType chooses among
 * the three send methods, and showMessageByType handles the data when notices are not allowed.
 * Each send method emits the same package-scoped broadcast carrying the title, the body and the
 * full map, and the reminder style is not added as a separate extra.
 */
package com.velsavik.sdk.message;

import android.content.Context;
import android.content.Intent;

import com.velsavik.sdk.utils.LogUtils;

import java.util.HashMap;

/**
 * data中的详细属性
 */

public class GoatDataParse {
    /**
     * Keys looked up in the data map. validData requires the type and content keys, while the show
     * key is optional.
     */
    private final String GOAT_MSG_TYPE      = "FirebaseType";
    private final String GOAT_MSG_CONTENT   = "FirebaseMsg";
    private final String GOAT_MSG_SHOW      = "FirebaseShow";
    private final String GOAT_TYPE_WEB      = "url";
    private final String GOAT_TYPE_DIALOG   = "dialog";

    /**
     * Reminder styles returned by getRemindType. The none value is also the fallback when the show
     * entry is missing or not recognized.
     */
    public static final String GOAT_REMIND_DIALOG    = "dialog";
    public static final String GOAT_REMIND_NOTICE    = "notice";
    public static final String GOAT_REMIND_NONE      = "none";


    /**
     * 是否合法参数
     *
     * @param data map对象
     * @return true or false
     */
    public boolean validData(HashMap<String, String> data) {
        // An empty map fails even when it is non-null. Both keys must be present, although their
        // values may still be null or blank.
        if (data != null && data.size() > 0) {
            if (data.containsKey(GOAT_MSG_TYPE) && data.containsKey(GOAT_MSG_CONTENT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取提醒的方式
     * @param data map对象
     * @return String
     */
    public String getRemindType(HashMap<String, String> data) {
        // Example: FirebaseShow=notice returns notice, while FirebaseShow=popup or a missing key
        // returns none. A null map throws, so consumerData only calls this after validData passes.
        if (data.containsKey(GOAT_MSG_SHOW)) {
            String value = data.get(GOAT_MSG_SHOW);
            if (GOAT_REMIND_DIALOG.equals(value) || GOAT_REMIND_NOTICE.equals(value)) {
                return value;
            }
        }
        return GOAT_REMIND_NONE;
    }


    void sendRemindNotice(Context context, String title, String body, HashMap<String, String> data) {
        Intent intent = new Intent("com.goat.firebase.push.received");
        // Limiting the broadcast to this app's own package keeps it away from receivers in other
        // apps.
        intent.setPackage(context.getPackageName());
        intent.putExtra("goat_firebase_message_body", body);
        intent.putExtra("goat_firebase_message_title", title);
        intent.putExtra("goat_firebase_message_data", data);
        context.sendBroadcast(intent);
    }



    /**
     * Builds the same broadcast as sendRemindNotice. The dialog style can only be recognized from
     * the data map sent along with it.
     */
    void sendRemindDialog(Context context, String title, String body, HashMap<String, String> data) {
        Intent intent = new Intent("com.goat.firebase.push.received");
        intent.setPackage(context.getPackageName());
        intent.putExtra("goat_firebase_message_body", body);
        intent.putExtra("goat_firebase_message_title", title);
        intent.putExtra("goat_firebase_message_data", data);
        context.sendBroadcast(intent);
    }

    /**
     * Also the same broadcast. It is used when the data map has no recognized show value.
     */
    void sendNoneNotice(Context context, String title, String body, HashMap<String, String> data) {
        Intent intent = new Intent("com.goat.firebase.push.received");
        intent.setPackage(context.getPackageName());
        intent.putExtra("goat_firebase_message_body", body);
        intent.putExtra("goat_firebase_message_title", title);
        intent.putExtra("goat_firebase_message_data", data);
        context.sendBroadcast(intent);
    }


    /**
     * Dispatches on the type entry: url goes to showTypeWeb and dialog goes to showTypeDialog. Any
     * other value, including a missing one, is ignored.
     */
    public void showMessageByType(Context context, HashMap<String, String> data) {
        final String type    = data.get(GOAT_MSG_TYPE);
        if (GOAT_TYPE_WEB.equals(type)) {
            showTypeWeb(context, data);
        } else if (GOAT_TYPE_DIALOG.equals(type)) {
            showTypeDialog(context, data);
        }
    }

    private void showTypeDialog(Context context, HashMap<String, String> data) {
        final String msgObj    = data.get(GOAT_MSG_CONTENT);
        LogUtils.i("弹框消息体:"+msgObj);
    }
    private void showTypeWeb(Context context, HashMap<String, String> data) {
        final String msgObj    = data.get(GOAT_MSG_CONTENT);
        LogUtils.i("网页消息体:"+msgObj);
    }

}
