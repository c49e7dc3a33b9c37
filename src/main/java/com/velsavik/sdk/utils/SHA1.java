package com.velsavik.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of the remembered passwords (an encoding, not a digest, whatever the name says).
 */
public class SHA1 {
    public static String base64encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String base64decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
