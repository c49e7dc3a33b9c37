/*
 * Stand-in for the Efun SDK's cipher of the credentials it keeps in Efun.db (the Efun SDK is on no registry;
 * its scheme is not in the project). The Efun stand-in keeps its values as Base64 of their UTF-8 text; this
 * reads them back. Only the members the project's code calls.
 */
package com.velsavik.sdk.efun;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

final class EfunCipher {
    private EfunCipher() {
    }

    static String decryptEfunData(String data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
