/*
 * Shows a short message using the SDK's stored context, or ViewManager's dialog where a system
 * toast may not appear. Nothing is shown when that context is null.
 */
package com.velsavik.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.view.ViewManager;

public class ToastUtils {

	public static void toast(String msg){
		Context context = GoatInternal.instance().getContext();
		if(context != null){
			// On API level 25 the dialog is always used. Above 25 the dialog is used only when the
			// app's notifications are disabled. Below 25 a plain Toast is shown.
			if(Build.VERSION.SDK_INT == 25){  //android7.1的兼容代码
				ViewManager.showToastDialog(msg);
			}else if(Build.VERSION.SDK_INT >= 25){
				NotificationManagerCompat notification = NotificationManagerCompat.from(context);
				boolean isEnabled = notification.areNotificationsEnabled(); //判断是否开启通知
				if(isEnabled){
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}else {
					ViewManager.showToastDialog(msg);
				}
			}else {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

		}
	}
}
