/*
 * Stand-in for the Adjust OAID plugin (com.adjust.sdk:adjust-android-oaid), which no registry here serves.
 * The OAID comes from Chinese handset makers' id services, which this machine has none of: readOaid only
 * records that the app asked for it.
 */
package com.adjust.sdk.oaid;

public class AdjustOaid {
    static boolean isOaidToBeRead;

    public static void readOaid() {
        isOaidToBeRead = true;
    }
}
