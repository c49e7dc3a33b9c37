/*
 * Returns the absolute path of a named app directory, placed in app-specific external storage when
 * it is mounted and in internal files storage otherwise, creating the directory if it is absent.
 */
package com.velsavik.sdk.ucenter.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static String getFilePath(Context context,String fileDirName){
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = context.getExternalFilesDir(fileDirName).getAbsolutePath() ;
        } else {
            path = context.getFilesDir() + File.separator + fileDirName;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

}
