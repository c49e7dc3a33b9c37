/*
 * Reads a channel string through ChannelReaderUtil, splits it into &-separated key=value pairs,
 * and keeps three known values in a static map keyed by int constants. init fills the map and get
 * reads it, so get returns null until init has stored that key. Calling init again overwrites keys
 * it finds again and keeps the others.
 */
package com.velsavik.sdk.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.leon.channel.helper.ChannelReaderUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class ChannelClient {

    private static final HashMap<Integer, String> INFO = new HashMap<>();

    public static void init(Context context) {
        String channel = ChannelReaderUtil.getChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            Log.d("ChannelInfo", channel);
            try {
                String[] channelArry = channel.split("&");
                for (String item : channelArry) {
                    // The -1 limit keeps a trailing empty value, so "GOAT_AID=" stores "". An item
                    // with no "=" is skipped.
                    String[] pair = item.split("=", -1);
                    if (pair.length < 2) {
                        continue;
                    }
                    String channelValue = pair[1];
                    // Matching tests the whole item with contains, and the first branch that
                    // matches wins.
                    if (item.contains("GOAT_AID")) {
                        INFO.put(Info.GOAT_AID,channelValue);
                    } else if (item.contains("GOAT_OID")) {
                        INFO.put(Info.GOAT_OID,channelValue);
                    } else if (item.contains("GOAT_CID")) {
                        INFO.put(Info.GOAT_CID,channelValue);
                    }
                }
            } catch (Exception e) {
                Log.d("ChannelInfo", "ChannelInfo error");
                e.printStackTrace();
            }
        } else {
            Log.d("ChannelInfo", "ChannelInfo cannot be null");
        }
    }

    /**
     * A valid key that init never stored returns null. Any other int throws
     * IllegalArgumentException.
     */
    public static String get(@Info int key) {
        switch (key) {
            case Info.GOAT_AID:
            case Info.GOAT_OID:
            case Info.GOAT_CID:
                return INFO.get(key);
            default:
                break;
        }
        throw new IllegalArgumentException("Info Key invalid");
    }

    /**
     * Source-only retention: the annotation marks which int constants get accepts and is not
     * present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Info {
        int GOAT_AID = 20001;
        int GOAT_OID = 20002;
        int GOAT_CID = 20003;
    }
}
