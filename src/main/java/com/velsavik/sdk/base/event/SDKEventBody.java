package com.velsavik.sdk.base.event;

import java.util.HashMap;

/**
 * The asset velsavik_events.json: per analytics tool, the SDK's event names mapped to the tool's own.
 */
public class SDKEventBody {
    public HashMap<String, String> adjust;
    public HashMap<String, String> facebook;
    public HashMap<String, String> firebase;
    public HashMap<String, String> appsflyer;
}
