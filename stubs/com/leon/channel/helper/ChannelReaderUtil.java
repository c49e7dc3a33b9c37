/*
 * Stand-in for the channel reader com.leon.channel:helper, which no registry here serves. A packer writes the
 * distribution channel into the APK; here it is read from the APK's zip comment. Null when the app has no APK
 * file or its APK carries no comment.
 */
package com.leon.channel.helper;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.zip.ZipFile;

public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(apk) || !new File(apk).isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return TextUtils.isEmpty(comment) ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
