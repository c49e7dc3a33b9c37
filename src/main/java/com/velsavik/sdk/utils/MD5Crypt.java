package com.velsavik.sdk.utils;

import com.velsavik.sdk.common.utils.Crypts;

/**
 * The MD5 the web pages are signed with.
 */
public class MD5Crypt {
    public static String crypt(String text) {
        return Crypts.md5(text);
    }
}
