package com.dalrevex.sdk.event;

import java.util.Map;

/**
 * Which events each analytics platform tracks (event name to its name on the platform), as the server serves it.
 */
public class SDKEventBody {
    public Map<String, Object> adjust;
    public Map<String, Object> facebook;
    public Map<String, Object> firebase;
    public Map<String, Object> appsflyer;
}
