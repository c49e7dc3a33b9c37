/*
 * Shares through Facebook's ShareDialog and reports the outcome to a ShareCallback. A non-empty
 * shareLinkUrl gives link content; otherwise the picture's bitmap becomes a one-photo post. The
 * dialog's result comes back through the shared CallbackManager only when the host forwards
 * onActivityResult.
 */
package com.velsavik.sdk.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velsavik.sdk.share.ShareCallback;
import com.velsavik.sdk.share.SharePicture;

/**
 * Facebook's share dialog for the Facebook plugin: a link when the picture has one, else the picture.
 */
public class FacebookShare {
    private static volatile FacebookShare INSTANCE;
    /**
     * One CallbackManager serves every share; each share call registers its new dialog's listener
     * on it.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private FacebookShare() {
    }

    public static FacebookShare getInstance() {
        if (INSTANCE == null) {
            synchronized (FacebookShare.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FacebookShare();
                }
            }
        }
        return INSTANCE;
    }

    public void share(Activity activity, SharePicture picture, final ShareCallback callback) {
        ShareContent<?, ?> content;
        // The link wins even when a bitmap is also set.
        if (!TextUtils.isEmpty(picture.shareLinkUrl)) {
            content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(picture.shareLinkUrl)).build();
        } else {
            content = new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder().setBitmap(picture.bitmap).build()).build();
        }
        ShareDialog dialog = new ShareDialog(activity);
        // When the dialog cannot show this content, the caller gets a failure and nothing is
        // shown.
        if (!dialog.canShow(content)) {
            callback.onFailure("can not share");
            return;
        }
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The post id can be null; then fixed text is reported instead.
                callback.onSuccess(result.getPostId() == null ? "facebook share onSuccess" : result.getPostId());
            }

            @Override
            public void onCancel() {
                callback.onFailure("share cancel");
            }

            @Override
            public void onError(FacebookException error) {
                // The exception's message is passed on as it is, which may be null.
                callback.onFailure(error.getMessage());
            }
        });
        dialog.show(content);
    }

    /**
     * Must be called from the host activity's result, or the share listener is never told.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
