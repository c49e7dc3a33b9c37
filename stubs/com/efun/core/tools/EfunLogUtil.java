/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): its log switches.
 */
package com.efun.core.tools;

public class EfunLogUtil {
    static boolean debug;
    static boolean info;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void enableInfo(boolean enable) {
        info = enable;
    }
}
