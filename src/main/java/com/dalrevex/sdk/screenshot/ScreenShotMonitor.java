/*
 * Detects screenshots taken while an activity is watched and reports them through a Dispatcher.
 * When image-read permission is granted, startListen registers content observers on the internal
 * and external image URIs and records startListenTime. Without that permission, on API 34+, it
 * registers an Activity.ScreenCaptureCallback instead. handleMediaContentChange reads the newest
 * image under a URI and accepts it only if its path names a screenshot, it was added after
 * listening began and within the last 10 s, and it fits the real screen size in either
 * orientation. Accepted shots reach handleScreenShot, which passes the path to DispatcherManager;
 * the path is null from the callback.
 */
package com.dalrevex.sdk.screenshot;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.screenshot.content.ScreenShotMediaContentObserver;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Locale;

public class ScreenShotMonitor {
    private static volatile ScreenShotMonitor INSTANCE;
    private Activity.ScreenCaptureCallback screenShotCaptureCallback;
    private Dispatcher<String> dispatcher;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ScreenShotMediaContentObserver internalObserver;
    private ScreenShotMediaContentObserver externalObserver;
    private WeakReference<Activity> activityWeakReference;
    private boolean isHasScreenShotListen;//是否是监听媒体库的截屏
    private boolean isHasScreenShotCaptureCallback;//是否是监听截屏回调的截屏
    private long startListenTime;
    /**
     * Maximum age, in milliseconds, of an image for it to count as a new screenshot.
     */
    private int MAX_COST_TIME = 10000;//10秒
    /**
     * Used on API 29+, where width and height come from the query itself. Below API 29 the
     * two-column MEDIA_PROJECTIONS is used, and dimensions are decoded from the file instead.
     */
    private String[] MEDIA_PROJECTIONS_API_16 = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT
    };
    private String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };
    /**
     * Matched as substrings of the lowercased file path; one hit is enough.
     */
    private String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };
    /**
     * Set on the first media change and never refreshed; the size test checks both orientations,
     * so rotation does not matter.
     */
    private Point screenRealSize;

    public ScreenShotMonitor() {
        // Created only on API 34+, where the callback type exists. It reports a shot with a null
        // path, since onScreenCaptured provides no file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            screenShotCaptureCallback = new Activity.ScreenCaptureCallback() {
                @Override
                public void onScreenCaptured() {
                    handleScreenShot(null);
                }
            };
        }
    }

    public static ScreenShotMonitor getInstance() {
        if (INSTANCE == null) {
            synchronized (ScreenShotMonitor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ScreenShotMonitor();
                }
            }
        }
        return INSTANCE;
    }

    public long getStartListenTime() {
        return startListenTime;
    }

    public Activity getActivity() {
        WeakReference<Activity> reference = activityWeakReference;
        return reference == null ? null : reference.get();
    }

    /**
     * 开始监听截屏操作
     */
    public void startListen(WeakReference<Activity> activityWeakReference) {
        if (activityWeakReference.get() == null) return;

        // Stored even when a listener is already registered, so getActivity follows the latest
        // activity. The flags below then stop a second registration.
        this.activityWeakReference = activityWeakReference;

        if (isHasScreenShotListen || isHasScreenShotCaptureCallback) return;

        // API 33+ uses READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE. Without the permission,
        // no media observer is registered and the capture callback is used instead.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        try {
            if (ContextCompat.checkSelfPermission(activityWeakReference.get(), permission) == PackageManager.PERMISSION_GRANTED) {
                registerObserver(activityWeakReference.get());
            } else {
                // Below API 34, registerCallback registers nothing and both flags stay false, so
                // the next startListen checks the permission again.
                registerCallback(activityWeakReference.get());
            }
        } catch (Exception e) {
            Log.e("Screenshot-", e.toString());
        }
    }

    /**
     * 停止监听截屏操作
     */
    public void stopListen(WeakReference<Activity> activityWeakReference) {
        if (activityWeakReference.get() == null) return;

        // Clearing the reference first makes handleMediaContentChange ignore any change that
        // arrives afterwards. Unregistering uses the activity passed in, not the stored one.
        this.activityWeakReference = null;
        if (isHasScreenShotListen) {
            unregisterObserver(activityWeakReference.get());
        }
        if (isHasScreenShotCaptureCallback) {
            unregisterCallback(activityWeakReference.get());
        }
    }

    private void registerObserver(Activity activity) {
        internalObserver = new ScreenShotMediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, uiHandler);
        externalObserver = new ScreenShotMediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uiHandler);
        // Images added before this moment are rejected by isFileCreationTimeLegal.
        startListenTime = System.currentTimeMillis();
        // Only above API 28 do changes to URIs beneath these roots notify the observers; otherwise
        // only changes to the exact root URI do.
        if (internalObserver != null)
            activity.getApplicationContext().getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    Build.VERSION.SDK_INT > 28,
                    internalObserver);
        if (externalObserver != null)
            activity.getApplicationContext().getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    Build.VERSION.SDK_INT > 28,
                    externalObserver);
        isHasScreenShotListen = true;
        Logger.print("ScreenShotMonitor", "registerObserver");
    }

    private void unregisterObserver(Activity activity) {
        try {
            if (internalObserver != null) activity.getContentResolver().unregisterContentObserver(internalObserver);
            if (externalObserver != null) activity.getContentResolver().unregisterContentObserver(externalObserver);
            internalObserver = null;
            externalObserver = null;
        } catch (Exception e) {
            Logger.print("ScreenShotMonitor", "unregisterObserver", e);
        }

        // The flags reset even if unregistering threw, so startListen can register again.
        isHasScreenShotListen = false;
        startListenTime = 0;
        Logger.print("ScreenShotMonitor", "unregisterObserver");

    }

    private void registerCallback(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (screenShotCaptureCallback == null) return;

            activity.registerScreenCaptureCallback(activity.getMainExecutor(), screenShotCaptureCallback);
            isHasScreenShotCaptureCallback = true;
        }
    }

    private void unregisterCallback(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (screenShotCaptureCallback == null) return;

            try {
                activity.unregisterScreenCaptureCallback(screenShotCaptureCallback);
                isHasScreenShotCaptureCallback = false;
                startListenTime = 0;
            } catch (Exception e) {
                // The flag is cleared on failure too, so a later startListen is not blocked.
                isHasScreenShotCaptureCallback = false;
                Logger.print("ScreenShotMonitor", "unregisterCallback", e);
            }
        }
    }

    public void setDispatcher(Dispatcher<String> dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * 媒体库增删改查时，判断截屏条件
     */
    public void handleMediaContentChange(Uri contentUri) {
        // A null activity means stopListen has run or the activity is gone, so the change is
        // ignored.
        if (getActivity() == null) return;

        if (screenRealSize == null)
            screenRealSize = getRealScreenSize();

        Cursor cursor = null;
        try {
            // A failed query is only logged; cursor stays null and the else branch logs false.
            cursor = getContentResolverCursor(contentUri);
        } catch (Exception e) {
            Logger.print("ScreenShot", "handleMediaContentChange exception", e);
        }

        try {
        if (cursor != null && cursor.moveToFirst()) {
            // 获取各列的索引
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int dateIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
            int widthIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
            int heightIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);

            // 获取行数据
            String data = cursor.getString(dataIndex);
            // 判断文件路径是否不合法
            if (!isFilePathLegal(data)) {
                return;
            }

            // 获取日期
            Long dateTaken = cursor.getLong(dateIndex);

            // DATE_ADDED is in seconds, so it is multiplied by 1000 for the millisecond checks;
            // the logged value is the image's age in seconds.
            Logger.print("ScreenShot", "handleMediaContentChange", System.currentTimeMillis() / 1000 - dateTaken);
            // 判断文件创建时间是否不合法
            if (!isFileCreationTimeLegal(dateTaken * 1000, getStartListenTime())) {
                return;
            }

            // 获取图片的宽和高
            int width = 0;
            int height = 0;
            // The API 29+ projection includes WIDTH and HEIGHT. Below that, getColumnIndex returns
            // -1 and the size comes from decoding only the file's bounds, without loading pixels.
            if (widthIndex >= 0 && heightIndex >= 0) {
                width = cursor.getInt(widthIndex);
                height = cursor.getInt(heightIndex);
            } else {// 未查询到宽高列时，解码图片边界获取宽高
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(data, options);
                width = options.outWidth;
                height = options.outHeight;
            }


            // Zero width or height rejects the image; otherwise it must fit the screen upright or
            // rotated. On a 1080x2400 screen a 2400x1080 image passes the swapped test, while a
            // 3000x4000 photo fails both.
            if (width != 0 && height != 0 &&
                    ((width <= screenRealSize.x && height <= screenRealSize.y) ||
                            (height <= screenRealSize.x && width <= screenRealSize.y))) {
                // 符合截屏条件，是截屏
                Logger.print("ScreenShot", "handleMediaContentChange handleScreenShot");
                handleScreenShot(data);
            }
        } else {
            Logger.print("ScreenShot", "handleMediaContentChange", cursor != null);
        }
        } finally {
            // Closes the cursor on every path, including the early returns above.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Full display size including system-bar areas: getRealSize from API 17, reflection on
     * getRawWidth and getRawHeight before that, and getWidth and getHeight if reflection fails. If
     * reaching the display throws, the Point stays 0x0, and the size test then rejects every
     * image.
     */
    private Point getRealScreenSize() {
        Point sizeReal = null;
        try {
            sizeReal = new Point();
            Display display = ((WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE)).
                    getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(sizeReal);
            } else {
                try {
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    sizeReal.set((Integer) mGetRawW.invoke(display),
                            (Integer) mGetRawH.invoke(display));
                } catch (Exception e) {
                    sizeReal.set(display.getWidth(), display.getHeight());
                }
            }
        } catch (Exception e) {
        }
        return sizeReal;
    }

    private Cursor getContentResolverCursor(Uri uri) {
        // ContentResolver执行查询
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Asks for the newest row by DATE_MODIFIED, limited to one, through query arguments.
            // Older versions put the same descending order and limit into the SQL sort string.
            Bundle queryArgs = new Bundle();
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.ImageColumns.DATE_MODIFIED});
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
            return getActivity().getContentResolver().query(uri, MEDIA_PROJECTIONS_API_16, queryArgs, null);
        }

        // 排序
        String sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc limit 1";
        return getActivity().getContentResolver().query(uri, MEDIA_PROJECTIONS, null, null, sortOrder);
    }

    /**
     * 处理获取到的截屏
     */
    public void handleScreenShot(String path) {
        // Shots found before setDispatcher is called are dropped.
        if (dispatcher != null)
            DispatcherManager.getInstance().onSuccess(dispatcher, "success", path);
    }


    /**
     * 判断文件路径是否合法
     *
     * @param filePath 数据库查出来的截获图片的临时路径
     */
    private boolean isFilePathLegal(String filePath) {
        // Lowercasing uses the default locale: "/Pictures/Screenshots/Screenshot_1.png" contains
        // "screenshot" and passes, while "/DCIM/Camera/IMG_1.jpg" matches no keyword and fails.
        if (filePath == null || TextUtils.isEmpty(filePath)) return false;

        String screenShotLower = filePath.toLowerCase(Locale.getDefault());
        for (String keyword : KEYWORDS) {
            if (screenShotLower.contains(keyword)) return true;
        }
        return false;
    }

    /**
     * 判断文件的创建时间和系统时间是否合法
     *
     * @param fileCreationTime 所监测到的文件创建的时间
     * @param listenTime       开始监听截屏操作的时间
     */
    private boolean isFileCreationTimeLegal(Long fileCreationTime, Long listenTime) {
        if (fileCreationTime == null || listenTime == null) return false;

        // Compared in whole seconds: with listening started at 100,500 ms, a file added at second
        // 100 passes, because 100 is not less than 100. If now is 108,000 ms, that file is 8,000
        // ms old and accepted; at 111,000 ms it is 11,000 ms old and fails the MAX_COST_TIME
        // check.
        if (fileCreationTime / 1000 < listenTime / 1000) return false;

        if (System.currentTimeMillis() - fileCreationTime > MAX_COST_TIME) return false;

        return true;
    }

}
