/*
 * Static helpers that report storage and memory sizes and format byte counts as text. Disk totals
 * and free space come from StatFs on the internal data directory or primary external storage,
 * giving 0 on any error or when external storage is not mounted. Total RAM is parsed from
 * /proc/meminfo and available RAM comes from ActivityManager. Two formatters turn a byte count
 * into text with 1024-based units.
 */
package com.dalrevex.sdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class StorageUtils {
    /**
     * Shared patterns: "#0" rounds to a whole number and "#0.#" keeps at most one decimal.
     */
    private static DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
    private static DecimalFormat fileDecimalFormat = new DecimalFormat("#0.#");

    public StorageUtils() {
    }

    public static long getStorageSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            long sdTotalSize;
            long blockSize;
            // API 18 added the long getters; older versions only have the int ones.
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                sdTotalSize = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                sdTotalSize = stat.getBlockCount();
            }

            // Total bytes are block count times block size, e.g. 1,000,000 blocks of 4096 bytes
            // gives 4,096,000,000.
            sdTotalSize *= blockSize;
            return sdTotalSize;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getAvailableSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            long sdAvailSize;
            long blockSize;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                sdAvailSize = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                sdAvailSize = stat.getAvailableBlocks();
            }

            // Counts only blocks available to the app, e.g. 250,000 free blocks of 4096 bytes
            // gives 1,024,000,000.
            sdAvailSize *= blockSize;
            return sdAvailSize;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getInternalStorageSize() {
        return getStorageSize(Environment.getDataDirectory().getPath());
    }

    public static long getAvailableInternalMemorySize() {
        return getAvailableSize(Environment.getDataDirectory().getPath());
    }

    public static boolean externalMemoryAvailable() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static String formatBytes(long bytes) {
        if (bytes <= 0L) {
            return "0 B";
        } else {
            String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // digitGroups is the whole part of log base 1024 of bytes; 1536 gives 1.058, so 1,
            // printed as "1.50 KB".
            int digitGroups = (int)(Math.log10(bytes) / Math.log10(1024.0D));
            return String.format("%.2f %s", bytes / Math.pow(1024.0D, digitGroups), units[digitGroups]);
        }
    }

    public static long getAvailableExternalMemorySize() {
        return externalMemoryAvailable() ? getAvailableSize(Environment.getExternalStorageDirectory().getPath()) : 0L;
    }

    public static long getTotalExternalMemorySize() {
        return externalMemoryAvailable() ? getStorageSize(Environment.getExternalStorageDirectory().getPath()) : 0L;
    }

    public static long getTotalMemorySize(Context context) {
        String path = "/proc/meminfo";

        String firstLine;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 2048);
            String line = br.readLine();
            // Expects the first line to be like "MemTotal:  3891456 kB"; the value is in
            // kilobytes.
            firstLine = line.substring(line.indexOf("MemTotal:"));
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            return 0L;
        }

        // Stripping every non-digit leaves just the number, e.g. 3891456, which is then multiplied
        // by 1024 to get bytes.
        int memTotalKb = Integer.parseInt(firstLine.replaceAll("\\D+", ""));
        return (long)memTotalKb * 1024L;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is already in bytes.
        return memoryInfo.availMem;
    }

    public static String formatFileSize(long fileS, boolean integer) {
        DecimalFormat df;
        if (integer) {
            df = fileIntegerFormat;
        } else {
            df = fileDecimalFormat;
        }

        String fileSizeString;
        double fileBytes;
        // Zero and negative sizes skip this branch and fall into the K branch, so 0 prints as
        // "0K".
        if (fileS < 1024L && fileS > 0L) {
            fileSizeString = df.format((double)fileS) + "B";
        } else if (fileS < 1048576L) {
            fileBytes = fileS / 1024.0D;
            fileSizeString = df.format(fileBytes) + "K";
        } else if (fileS < 1073741824L) {
            fileBytes = fileS / 1048576.0D;
            fileSizeString = df.format(fileBytes) + "M";
        } else {
            fileBytes = fileS / 1.073741824E9D;
            fileSizeString = df.format(fileBytes) + "G";
        }

        return fileSizeString;
    }
}
