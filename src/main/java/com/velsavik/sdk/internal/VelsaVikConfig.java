package com.velsavik.sdk.internal;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.utils.ResUtils;

/**
 * The old API's settings, from the app's manifest meta-data: GOAT_GAME_ID, GOAT_GAME_KEY, GOAT_PLATFORM,
 * GOAT_PAY_CHANNEL and GOAT_DOMAIN_GO ("true" picks the HttpUrlGoRouter hosts); debug is what
 * GoatPlatform.gtInit was given.
 */
public class VelsaVikConfig {
    private static final VelsaVikConfig INSTANCE = new VelsaVikConfig();
    private boolean debug;

    public static VelsaVikConfig getInstance() {
        return INSTANCE;
    }

    private MetaData metaData() {
        return MetaData.getInstance(GoatInternal.instance().getContext());
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getGameId() {
        return metaData().getGameId();
    }

    public String getGameKey() {
        return metaData().getGameKey();
    }

    public String getPlatform() {
        return metaData().getValue("GOAT_PLATFORM");
    }

    public String getPayChannel() {
        return metaData().getValue("GOAT_PAY_CHANNEL");
    }

    public boolean isDomainGo() {
        return "true".equalsIgnoreCase(metaData().getValue("GOAT_DOMAIN_GO"));
    }

    /**
     * The url with its scheme and host replaced by the resource goat_base_url, when the app sets one
     * (the one base address of the legacy server calls).
     */
    public String rebase(String url) {
        String base = ResUtils.getStringValue(GoatInternal.instance().getContext(), "goat_base_url");
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+", base);
    }

    /** The device's Firebase push token, or "" before Firebase has one. */
    public String getGoatFireBaseToken() {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            return token == null ? "" : token;
        } catch (Exception e) {
            return "";
        }
    }
}
