/*
 * Builds share content from an SDK SharePicture: link content for a ShareLinkPicture, otherwise
 * photo content from the image URL. It shows the content in a ShareDialog and forwards the
 * dialog's result to the ShareCallback. The result arrives through the singleton's
 * CallbackManager. The host activity must therefore pass its onActivityResult here, or the
 * callback never fires.
 */
package com.dalrevex.sdk.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dalrevex.sdk.share.ShareCallback;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.dalrevex.sdk.share.SharePicture;

/**
 * Shares a link (ShareLinkPicture) or a picture by its address through Facebook's share dialog.
 */
public class FacebookShare {
    private static volatile FacebookShare instance;
    /**
     * One CallbackManager is shared by every dialog this class shows; it links onActivityResult to
     * the callbacks registered in share.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private FacebookShare() {
    }

    public static FacebookShare getInstance() {
        if (instance == null) {
            synchronized (FacebookShare.class) {
                if (instance == null) {
                    instance = new FacebookShare();
                }
            }
        }
        return instance;
    }

    public void share(Activity activity, SharePicture picture, final ShareCallback callback) {
        ShareContent<?, ?> content;
        if (picture instanceof ShareLinkPicture) {
            // Only shareLinkUrl is used for a link; the picture's imageUrl is not part of link
            // content.
            content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(((ShareLinkPicture) picture).shareLinkUrl)).build();
        } else {
            content = new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder().setImageUrl(Uri.parse(picture.imageUrl)).build()).build();
        }
        ShareDialog dialog = new ShareDialog(activity);
        // A new callback is registered on each call before the dialog is shown, so it is in place
        // for the result of this share.
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error.getMessage());
            }
        });
        // When the dialog cannot show this content, the caller gets onError with a fixed message
        // and no dialog appears.
        if (!dialog.canShow(content)) {
            callback.onError("Facebook cannot share this content");
            return;
        }
        dialog.show(content);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
