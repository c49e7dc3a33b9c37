/*
 * Background service that posts local reminder notifications at times of day stored in the shared
 * "PUSH" preferences. onCreate prepares the notification manager, channel and tap intent, then
 * starts a MessageThread. That thread wakes every 30 seconds, reads the stored timestamps for
 * indices 8 to 10, and calls doNotification when a stored hour and minute equal the current ones.
 * doNotification stays silent while the flag under "1_B" is false or the app's process is in the
 * foreground. onDestroy stops the thread, and START_STICKY asks the system to recreate the service
 * after it is killed.
 */
package com.dravalix.xiyou;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;
import java.util.List;

public class NotificationService extends Service {
	
    final static public short JJC = 9;
    final static public short XOROOM = 8;
    final static public short YANMO = 10;
    final static private String CHANNEL_ID = "push";
    
    /**
     * Only hour and minute are compared, so a stored timestamp fires once a day at that time of
     * day, read in the device's local time zone.
     */
    class MessageThread extends Thread {
    	public boolean isRunning = true;
    	@Override
    	public void run() 
    	{
        	do
        	{
        		try
        		{
        			Thread.sleep(30000);
                    long timeNow = System.currentTimeMillis();
        			Log.d("pushService", "pushserver run time=" + timeNow);

    				Date dateTmp = new Date(timeNow);
    				// Checks indices 8, 9 and 10, read as preference keys "8", "9" and "10"; a
    				// value of 0 means no time is stored for that index.
    				for(short idx = XOROOM; idx <= YANMO; ++idx)
    				{
    					long timeNext = getPushTime(idx);
    					if(timeNext != 0)
    					{
    						Date dateNext = new Date(timeNext);
    						if(dateNext.getHours() == dateTmp.getHours() && dateNext.getMinutes() == dateTmp.getMinutes())
    						{
    							doNotification(idx);
    							// Together with the 30-second sleep at the top of the loop, the
    							// next check comes over 60 seconds later, so one minute cannot
    							// match twice; a match at 10:15:05 is followed by a check near
    							// 10:16:05.
    							Thread.sleep(30001);
    						}
    					}
    				}
                }
        		catch (InterruptedException e) 
                {
        			// The interrupt sent by onDestroy lands here; the do-while condition then sees
        			// isRunning false and the thread ends.
        			e.printStackTrace();
        		} 
        	}
        	while(isRunning);
    	}
    }

		@Override
		public void onCreate() {
			super.onCreate();
			Log.d("pushService", "onCreate");
		
			this.messageNotification = new Notification();
			this.messageNotification.icon = RUtils.drawable(getApplicationContext(), "app_icon");
			this.messageNotification.tickerText = "新消息";
			this.messageNotification.defaults = Notification.DEFAULT_SOUND;
			this.messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
	
			this.messageNotificatioManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			this.messageIntent = new Intent(this, MainActivity.class);
			// Tapping a notification opens MainActivity; FLAG_IMMUTABLE is required for
			// PendingIntents on recent Android versions.
			this.messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, PendingIntent.FLAG_IMMUTABLE);
			if (Build.VERSION.SDK_INT >= 26)
			{
				// Channels exist only from API 26; doNotification attaches the same CHANNEL_ID on
				// those versions.
				messageNotificatioManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "新消息", NotificationManager.IMPORTANCE_DEFAULT));
			}
	
			this.messageThread = new MessageThread();
			this.messageThread.isRunning = true;
			this.messageThread.start();
		}
	
		
	    @Override
	    public void onStart(Intent intent, int startId)
	    {
	    	Log.d("pushService", "pushonStart");
	    	super.onStart(intent, startId);
	    }

	    private void doNotification(short nFlag, long timeAlarm, long timeNow)
	    {
    		if(timeAlarm == 0)
    		{
    			return;
    		}
			//闹铃时间和当前时间近乎一致,且当前时间 > 闹铃时间
	    	if(timeAlarm - timeNow >= -30000 && timeNow > timeAlarm)
	    	{
	    		doNotification(nFlag);
	    	}
	    }

	    private void doNotification(short nFlag)
		{
			Log.d("pushService", "doNotification");
		    	
    		int resString = 0;
    		// The flag under "1_B" defaults to true when it was never written, so reminders are on
    		// unless false has been stored.
    		if(!getPushFlag((short)1)  || isTopActivity() == true)
    		{
				return;
			}
    		
    		Log.d("pushService", "开始通知");
			// The resource name is built from the index, e.g. nFlag 9 gives "pushText9", and its
			// text becomes the notification body.
			resString = RUtils.string(this, "pushText" + nFlag);
    		String tickerText = getResources().getString(resString);
			
			Notification.Builder builder = new Notification.Builder(this);
			if (Build.VERSION.SDK_INT >= 26)
			{
				builder.setChannelId(CHANNEL_ID);
			}
			this.messageNotification = builder
					.setSmallIcon(RUtils.drawable(this, "app_icon"))
					.setAutoCancel(true)
					.setContentTitle("新消息")
					.setContentText(tickerText)
					.setContentIntent(messagePendingIntent)
					.build();
	
			// Each post uses a fresh id counting up from 1000, so earlier notifications stay
			// visible instead of being replaced.
			messageNotificatioManager.notify(messageNotificationID,
					messageNotification);
			System.out.println("pushService=" + messageNotificationID);
			messageNotificationID++;
		}
	    
	    @Override
	    public void onDestroy() 
	    {
			System.out.println("onDestroy");
		    messageThread.isRunning = false;
		    messageThread.interrupt();
			super.onDestroy();
	    }

	    public long getPushTime(int idx)
	    {
	    	return getPushTime("" + idx);
	    }
	    
	    public long getPushTime(String idx)
	    {
		    // MODE_MULTI_PROCESS makes the preferences be re-read, so values written by another
		    // process are seen here.
		    SharedPreferences preferences=getSharedPreferences("PUSH", MODE_MULTI_PROCESS);    
		    return preferences.getLong(idx, 0);
	    }
	    
	    public int getRoleLevel()
	    {
		    SharedPreferences preferences=getSharedPreferences("PUSH", MODE_MULTI_PROCESS);    
		    return preferences.getInt("roleLevel", 0);
	    }
	    

	    public void setPushFlag(int idx, boolean val)
	    {
    	    SharedPreferences preferences = getSharedPreferences("PUSH", Context.MODE_MULTI_PROCESS);
    	    SharedPreferences.Editor editor = preferences.edit();
    	    // Flags are stored under the index plus "_B", e.g. 1 gives "1_B", the key that
    	    // getPushFlag reads.
    	    editor.putBoolean(idx + "_B", val);
    	    editor.commit();
	    }
	    
	    public boolean getPushFlag(short idx)
	    {
		    SharedPreferences preferences=getSharedPreferences("PUSH", MODE_MULTI_PROCESS);    
		    return preferences.getBoolean(idx + "_B", true);
	    }

	    /**
	     * Reports true when a running process named like this package has foreground importance;
	     * doNotification then posts nothing, since the app is already in front.
	     */
	    private boolean isTopActivity()
	    {
	        String packageName = getPackageName();
	        ActivityManager activityManager = (ActivityManager)(this.getApplicationContext().getSystemService(ACTIVITY_SERVICE));
	        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	        if (appProcesses.size() == 0) 
	        {
	            return false;
	        }
	        for (RunningAppProcessInfo appProcess : appProcesses) 
	        {
	            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
	                    && appProcess.processName.equals(packageName)) 
	            {
	                return true;
	            }
	        }
	        return false;
	    }
	    
	    private MessageThread messageThread = null;
	    private Intent messageIntent = null;
	    private PendingIntent messagePendingIntent = null;
	    private int messageNotificationID = 1000;
	    private Notification messageNotification = null;
	    private NotificationManager messageNotificatioManager = null;
	    
	    @Override
	    public IBinder onBind(Intent intent) 
	    {
	        return null;
	    }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

}
