package com.zenvovo.platform.android.game.proxy.data;

import java.util.HashMap;

/**
 * Named string values handed to the channel. getString answers null for a name never put.
 */
public class ParamsContainer {
    private final HashMap<String, String> mParams = new HashMap<String, String>();

    public void putString(String key, String value) {
        mParams.put(key, value);
    }

    public String getString(String key) {
        return mParams.get(key);
    }
}
