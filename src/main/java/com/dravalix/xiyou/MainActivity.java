package com.dravalix.xiyou;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zenvovo.platform.android.ZenvovoGameSdkProxy;

import org.json.JSONObject;

/**
 * The Unity host activity. It loads a downloaded IL2CPP library before the player starts, sets up
 * PlatformInterface as the SDK's init, session and pay callbacks, starts the SDK, hands the
 * activity's lifecycle and touches to it and starts the reminder service. Answers reach the game as messages
 * to the "SDK_Object" GameObject.
 */
public class MainActivity extends UnityPlayerActivity
{
	private static final String TAG = "unity";

	public static MainActivity mainActivity;
	/** This build signs in through the SDK. */
	public static boolean bisSDKLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mainActivity = this;
		// before the player loads libil2cpp
		SoLoaderPlugin.loadNewIl2CPPLib(this);
		super.onCreate(savedInstanceState);

		PlatformInterface platformInterface = new PlatformInterface(this);
		ZenvovoGameSdkProxy.getInstance().applicationInit(this, platformInterface, platformInterface, platformInterface);
		ZenvovoGameSdkProxy.getInstance().onCreate(this, savedInstanceState);

		startService(new Intent(this, NotificationService.class));
		// the reminders it posts need this from Android 13 on
		if (Build.VERSION.SDK_INT >= 33)
		{
			requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ZenvovoGameSdkProxy.getInstance().onStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ZenvovoGameSdkProxy.getInstance().onResume(this);
	}

	@Override
	protected void onPause()
	{
		ZenvovoGameSdkProxy.getInstance().onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		ZenvovoGameSdkProxy.getInstance().onStop(this);
		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		ZenvovoGameSdkProxy.getInstance().onRestart(this);
	}

	@Override
	protected void onDestroy()
	{
		ZenvovoGameSdkProxy.getInstance().onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		ZenvovoGameSdkProxy.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ZenvovoGameSdkProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		ZenvovoGameSdkProxy.getInstance().onConfigurationChanged(this, newConfig);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		ZenvovoGameSdkProxy.getInstance().dispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		ZenvovoGameSdkProxy.getInstance().onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ZenvovoGameSdkProxy.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static void sendU3dMessage(String name, JSONObject payload)
	{
		UnityPlayer.UnitySendMessage("SDK_Object", name, payload.toString());
	}

	public static void sendU3dMessage(String name)
	{
		UnityPlayer.UnitySendMessage("SDK_Object", name, "");
	}

	/** No crash service is wired in this build: the report goes to the log. */
	public static void CrashReport(String message)
	{
		Log.e(TAG, "CrashReport: " + message);
	}

	/** The ABI this process runs under: the folder name of its libraries (arm64-v8a, armeabi-v7a, x86, x86_64). */
	public static String getCPUABI()
	{
		if (Build.VERSION.SDK_INT >= 23)
		{
			return (Process.is64Bit() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS)[0];
		}
		return Build.CPU_ABI;
	}
}
