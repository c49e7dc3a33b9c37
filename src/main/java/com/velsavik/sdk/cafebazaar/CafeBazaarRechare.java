/*
 * Declares a bound-service connection class whose connect and disconnect callbacks are both empty,
 * plus a field of that type that nothing in this class assigns.
 */
package com.velsavik.sdk.cafebazaar;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class CafeBazaarRechare {

    LoginCheckServiceConnection connection;

    public class LoginCheckServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder boundService) {
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }
}
