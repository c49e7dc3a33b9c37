/*
 * Gives content Uris that other apps can open for a file path, and makes private copies of content
 * in the cache directory. getUriFromPath first tries a FileProvider whose authority is the package
 * name plus ".sdk.fileprovider", then from Android Q looks the exact path up in MediaStore images
 * and then videos, returning null if every attempt fails. createTempCopyOfUri and
 * saveBitmapToTempFile write timestamp-named .jpg files into the cache directory and also return
 * null on failure, logging the cause.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dalrevex.sdk.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 工具类，用于处理文件URI的获取和转换。
 * 兼容不同Android版本的存储策略。
 */
public class UriUtils {

    /**
     * 从本地文件路径安全地获取Uri。
     * 适用于通过FileProvider分享私有文件。
     *
     * @param context 上下文环境。
     * @param file    需要转换的文件对象。
     * @return 返回对应文件的FileProvider Uri；文件不在FileProvider配置的目录中时抛出IllegalArgumentException。
     */
    public static Uri getUriForFile(Context context, File file) {
        // Uses the application context, and the authority is built from the package name, e.g.
        // "com.example.app" gives "com.example.app.sdk.fileprovider".
        return FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".sdk.fileprovider", file);
    }

    /**
     * 统一的、健壮的方法，用于获取一个可被其他应用访问的Uri。
     * 会优先尝试使用FileProvider，如果失败，则回退到MediaStore。
     *
     * @param context  上下文环境。
     * @param filePath 文件路径。
     * @return 返回可分享的Uri，如果获取失败则返回null。
     */
    public static Uri getUriFromPath(Context context, String filePath) {
        // FileProvider is tried only for a file that exists and is readable; any other path goes
        // straight to the MediaStore lookup.
        File file = new File(filePath);
        // 尝试方法1: 使用FileProvider (适用于App私有目录)
        if (file.exists() && file.canRead()) {
            Logger.print("UriUtils", "File exists and is readable, using FileProvider directly.");
            try {
                return getUriForFile(context, file);
            } catch (IllegalArgumentException e) {
                Logger.print("UriUtils", "File path is invalid for FileProvider, falling back.", e);
            }
        }
        // 尝试方法2: 回退到 MediaStore 查找 (适用于公共目录)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Logger.print("UriUtils", "Attempting to find file in MediaStore.");
            // 先查图片，再查视频
            Uri uri = queryMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePath);
            if (uri == null) {
                uri = queryMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, filePath);
            }
            if (uri != null) {
                Logger.print("UriUtils", "Found in MediaStore: " + uri.toString());
                return uri;
            }
        }

        Logger.print("UriUtils", "Failed to get a valid URI for path: " + filePath);
        return null;
    }
    /**
     * MediaStore is an alternative for FileProvider if needed, though FileProvider is the recommended approach for sharing files directly.
     */
    private static Uri queryMedia(Context context, Uri baseUri, String filePath) {
        // Matches rows whose DATA column equals the path exactly; try-with-resources closes the
        // cursor on every path out.
        try (Cursor cursor = context.getContentResolver().query(
                baseUri,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{filePath},
                null)) {
            // A null or empty cursor means not found; when several rows match, only the first is
            // used.
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                long id = cursor.getLong(idIndex);
                // The row id is appended to the collection Uri, e.g. id 42 gives the base Uri
                // followed by "/42".
                return Uri.withAppendedPath(baseUri, String.valueOf(id));
            }
        } catch (Exception e) {
            // Any query error, such as a permission refusal, is logged and turned into a null
            // result.
            Logger.print("PluginInstagram", "queryMedia failed for " + filePath, e);
        }
        return null; // Return null if not found in MediaStore
    }


    /**
     * 将Uri指向的内容复制到应用缓存目录中的临时文件。
     *
     * @param context 上下文环境
     * @return 临时副本文件，如果失败则返回null。
     */
    public static File createTempCopyOfUri(Context context, Uri sourceUri, String prefix) {
        // 1. 获取源文件的输入流
        try (InputStream inputStream = context.getContentResolver().openInputStream(sourceUri)) {
            // openInputStream can return null instead of throwing, so that case is handled
            // separately.
            if (inputStream == null) {
                Logger.print("PluginInstagram", "Failed to open input stream for " + sourceUri);
                return null;
            }
            // 2. 在应用的缓存目录创建一个新的文件
            Logger.print("UriUtils", "createTempCopyOfUri", context.getCacheDir());
            // The name is prefix plus the current milliseconds plus ".jpg", whatever the source
            // type, e.g. prefix "img" at 123 ms gives "img123.jpg".
            File tempFile = new File(context.getCacheDir(), prefix + System.currentTimeMillis() + ".jpg");
            Logger.print("UriUtils", "createTempCopyOfUri path", tempFile.getAbsolutePath());
            // The inner try closes the output stream before the file is returned, copying 4 KB at
            // a time until read returns -1.
            try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                // 3. 将数据从源流复制到目标流
                byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
            }
            // 4. 返回临时副本文件
            return tempFile;
        } catch (Exception e) {
            Logger.print("PluginInstagram", "createTempCopyOfUri failed", e);
            return null;
        }
    }

    /**
     * 将一个Bitmap对象保存为位于应用私有缓存目录的临时文件。
     *
     * @param context 上下文环境。
     * @param bitmap  要保存的位图。
     * @param prefix  生成的临时文件的前缀，用于区分。
     * @return 新创建的临时文件，如果失败则返回null。
     */
    public static File saveBitmapToTempFile(Context context, Bitmap bitmap, String prefix) {
        try {
            // 在应用的缓存目录中创建一个文件。
            File tempFile = new File(context.getCacheDir(), prefix + "_" + System.currentTimeMillis() + ".jpg");
            // Unlike createTempCopyOfUri, the name puts "_" between prefix and timestamp; the
            // bitmap is written as JPEG at quality 90.
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                // 将位图压缩为JPEG格式并写入文件。
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            }
            return tempFile;
        } catch (Exception e) {
            Logger.print("UriUtils", "saveBitmapToTempFile failed", e);
            return null;
        }
    }
}
