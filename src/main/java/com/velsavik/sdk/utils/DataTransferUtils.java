/*
 * Builds query text from a map, one key=value pair per entry in the map's own iteration order.
 */
package com.velsavik.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Maps as URL query text.
 */
public class DataTransferUtils {
    /** key=value pairs joined by "&", values URL-encoded. */
    public static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The separator goes before every pair except the first, so {a=1, b="x y"} gives
            // "a=1&b=x+y".
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // Only values are encoded and keys go in as they are; a null value becomes an
                // empty one, as in "k=".
                sb.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch exists only to satisfy
                // the checked exception.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
