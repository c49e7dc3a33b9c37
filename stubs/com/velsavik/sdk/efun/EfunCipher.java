/*
 * Stand-in for the Efun SDK's cipher of the credentials it keeps in Efun.db (the Efun SDK is on no registry;
 * its scheme is not in the project). The Efun stand-in keeps its values as Base64 of their UTF-8 text; this
 * reads them back, and writes them (the account manager's WAM sign-in). Only the members the project's code calls.
 */
package com.velsavik.sdk.efun;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class EfunCipher {
    private EfunCipher() {
    }

    static String decryptEfunData(String data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /** The same scheme the other way: what the account manager's WAM sign-in sends for an Efun build. */
    public static String encryptEfunData(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
