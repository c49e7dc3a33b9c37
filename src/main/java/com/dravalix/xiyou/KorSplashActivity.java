/*
 * Splash screen variant that checks storage write permission on API 23 and up before moving on to
 * the main activity. GetAuthority posts its work to the UI thread. When the permission is missing
 * and the inherited bisSDKLogin flag is set, it first asks the SDK proxy to run a function and
 * requests the permission only if that call succeeds; otherwise it requests it directly.
 */
package com.dravalix.xiyou;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.zenvovo.platform.android.ZenvovoGameSdkProxy;
import com.zenvovo.platform.android.game.proxy.IZenvovoCallBack;

import org.json.JSONObject;

public class KorSplashActivity extends SplashActivity
{
	/**
	 * Static so the Runnable in GetAuthority can hand this activity to the SDK proxy; it is
	 * assigned before super.onCreate, so code reached from there already sees this instance.
	 */
	static private Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	mActivity = this;
    	super.onCreate(savedInstanceState);
    }

	@Override
	public void GetAuthority()
	{
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run() 
			{
				if (Build.VERSION.SDK_INT >= 23)
				{
					if (lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						if(bisSDKLogin)
						{
							try
							{
								JSONObject json = new JSONObject();
								json.put("serverno", "");
								json.put("role_id", "");
								ZenvovoGameSdkProxy.getInstance().callFunction(mActivity, "efunOpenWebPage", json, new IZenvovoCallBack<JSONObject>(){
									@Override
									public void onSuccess(JSONObject responseValue) 
									{
										// Casting Math.random() * 10000 gives a request code from
										// 0 to 9999 (e.g. 0.12345 gives 1234), kept in the
										// inherited mRequestCode.
										mRequestCode = (int) (Math.random() * 10000);
						            	requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, mRequestCode);
									}
									
									@Override
									public void onOther(JSONObject responseValue) 
									{}
									
									@Override
									public void onError(JSONObject responseValue) 
									{
										// An SDK error skips the permission request and goes
										// straight on; onOther does nothing, so the flow stays
										// here.
										StartMainActivity();
									}
								});
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
						else
						{
							mRequestCode = (int) (Math.random() * 10000);
			            	requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, mRequestCode);
						}
					} else 
					{
						StartMainActivity();
					}
				}else
				{
					StartMainActivity();
				}
			}
		});
	}
}
