package com.velsavik.sdk.callback;

import java.util.List;

/**
 * Told of a friends invite: the invited ids, or the failure.
 */
public interface GoatInviteCallback {
    void onSuccess(List<String> data);

    void onFailure(int code, String message);
}
