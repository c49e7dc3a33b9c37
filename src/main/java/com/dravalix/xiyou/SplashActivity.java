package com.dravalix.xiyou;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The launcher's base: it asks for what the game needs (GetAuthority) and then starts the game's
 * MainActivity.
 */
public class SplashActivity extends Activity
{
	/** This build signs in through the SDK; the same switch as MainActivity's. */
	protected boolean bisSDKLogin = MainActivity.bisSDKLogin;
	/** The code of the permission request in flight. */
	protected int mRequestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GetAuthority();
	}

	public void GetAuthority()
	{
		StartMainActivity();
	}

	protected boolean lacksPermission(String permission)
	{
		return checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
	}

	/** The game starts whether or not the permission was granted. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == mRequestCode)
		{
			StartMainActivity();
		}
	}

	protected void StartMainActivity()
	{
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
