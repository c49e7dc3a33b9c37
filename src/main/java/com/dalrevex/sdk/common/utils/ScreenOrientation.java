/*
 * Watches the device's physical tilt and tells one registered listener when the device has turned
 * into one of four quarter positions and the display has rotated to match. init stores the
 * callback, builds an OrientationEventListener around it and enables it, while register and
 * unRegister switch that sensor listener on and off. The static currentType holds the last angle
 * reported, so one position is reported once until a different one is reached. The instance itself
 * comes from a lazily created singleton.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class ScreenOrientation {
    /**
     * The four angle values passed to onChange; the same numbers are also compared directly
     * against currentType below.
     */
    public static int ORIENTATION_TYPE_0 = 0;
    public static int ORIENTATION_TYPE_90 = 90;
    public static int ORIENTATION_TYPE_180 = 180;
    public static int ORIENTATION_TYPE_270 = 270;
    /**
     * Starts at 0, so an upright reading right after startup reports nothing; being static, it
     * survives repeated init calls.
     */
    public static int currentType = 0;
    private OrientationEventListener orientationEventListener;
    private ScreenOrientationChangeListener screenOrientationChangeListener;
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance
     * to another thread.
     */
    private static volatile ScreenOrientation INSTANCE;

    public static ScreenOrientation getInstance() {
        if (INSTANCE == null) {
            synchronized (ScreenOrientation.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ScreenOrientation();
                }
            }
        }
        return INSTANCE;
    }

    private ScreenOrientation() {

    }

    /**
     * Receives exactly one of 0, 90, 180 or 270.
     */
    public interface  ScreenOrientationChangeListener {
        void onChange(int type);
    }

    /**
     * Each call disables the previous call's sensor listener, then builds and enables a new one.
     * register and unRegister act on the one from the latest call.
     */
    public void init(Context context, ScreenOrientationChangeListener screenOrientationChangeListener) {
        unRegister();
        this.screenOrientationChangeListener = screenOrientationChangeListener;
        orientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Readings that arrive while no callback is set are dropped.
                if(ScreenOrientation.this.screenOrientationChangeListener == null) {
                    return;
                }

                // Anything outside 20..340 (including ORIENTATION_UNKNOWN) counts as upright
                if ((rotation < 20) || (rotation > 340)) {
                    // Already reported upright, so the repeated sensor readings in this band are
                    // ignored.
                    if (currentType == 0) return;
                    // Reports only once the display has actually rotated; a tilt the display did
                    // not follow leaves currentType unchanged, so a later reading can still report
                    // it.
                    if (getScreenRotation(context) == Surface.ROTATION_0) {
                        if(ScreenOrientation.this.screenOrientationChangeListener!=null) {
                            ScreenOrientation.this.screenOrientationChangeListener.onChange(ORIENTATION_TYPE_0);
                            currentType = ORIENTATION_TYPE_0;
                        }
                    }
                } else if ((rotation >= 71) && (rotation < 110)) {
                    if (currentType == 90) return;
                    if (getScreenRotation(context) == Surface.ROTATION_270) {
                        if(ScreenOrientation.this.screenOrientationChangeListener!=null) {
                            ScreenOrientation.this.screenOrientationChangeListener.onChange(ORIENTATION_TYPE_90);
                            currentType = ORIENTATION_TYPE_90;
                        }
                    }
                } else if ((rotation >= 161) && (rotation < 200)) {
                    if (currentType == 180) return;
                    if (getScreenRotation(context) == Surface.ROTATION_180) {
                        if(ScreenOrientation.this.screenOrientationChangeListener!=null) {
                            ScreenOrientation.this.screenOrientationChangeListener.onChange(ORIENTATION_TYPE_180);
                            currentType = ORIENTATION_TYPE_180;
                        }
                    }
                } else if ((rotation >= 251) && (rotation < 290)) {
                    if (currentType == 270) return;
                    if (getScreenRotation(context) == Surface.ROTATION_90) {
                        if(ScreenOrientation.this.screenOrientationChangeListener!=null) {
                            ScreenOrientation.this.screenOrientationChangeListener.onChange(ORIENTATION_TYPE_270);
                            currentType = ORIENTATION_TYPE_270;
                        }
                    }
                }
            }
        };
        // The new listener starts receiving sensor readings as soon as init returns.
        register();
    }

    /**
     * Falls back to ROTATION_0 when there is no default display, which only the upright band
     * matches.
     */
    private int getScreenRotation(Context context) {
        WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowService.getDefaultDisplay() != null) {
            return windowService.getDefaultDisplay().getRotation();
        } else {
            return Surface.ROTATION_0;
        }

    }
    public void register() {
        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }
    }

    public void unRegister() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }
}
