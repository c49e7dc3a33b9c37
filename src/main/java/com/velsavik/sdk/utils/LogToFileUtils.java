/*
 * Appends timestamped lines to a file in the app's private files directory; write does nothing
 * until init has set the file.
 */
package com.velsavik.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Once initialised, LogUtils lines are also appended to files/goat_sdk_log.txt of the app.
 */
public class LogToFileUtils {
    private static File logFile;

    public static void init(Context context) {
        logFile = new File(context.getFilesDir(), "goat_sdk_log.txt");
    }

    static synchronized void write(String line) {
        if (logFile == null) {
            return;
        }
        // Opens a fresh writer in append mode for each line, so every call opens and closes the
        // file; synchronized keeps lines from interleaving.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + line + "\n");
        } catch (IOException e) {
            // After one failed write the file is dropped, so later lines are skipped until init
            // runs again.
            logFile = null;
        }
    }
}
