/*
 * Fills a popup from a UnionPopupContent and writes a show record to the file cache as soon as its
 * data is set, before the player taps anything. Close only dismisses. Confirm dismisses and then
 * opens the popup's url through WebViewDialogManager on the host activity.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionPopupContent;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.views.dialog.BaseDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;

/**
 * An activities popup the server has for the role (image, title, text, and a page to open). Once
 * shown it is recorded per user, role and popup, so FeatureLaunch leaves it out for seven days.
 */
public class ActivitiesDialog extends BaseDialog {

    private final UnionPopupContent content;
    private final UnionRole role;
    private ImageButton ibClose;
    private ImageView ivImage;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnConfirm;

    public ActivitiesDialog(Activity activity, UnionPopupContent content, UnionRole role) {
        super(activity);
        this.content = content;
        this.role = role;
    }

    @Override
    protected void beforeInitView() {
        setContentLayout("union_dialog_activities");
    }

    @Override
    protected void initView() {
        ibClose = findViewById(Resource.getId(context, "ib_close"));
        ivImage = findViewById(Resource.getId(context, "iv_image"));
        tvTitle = findViewById(Resource.getId(context, "tv_title"));
        tvContent = findViewById(Resource.getId(context, "tv_content"));
        btnConfirm = findViewById(Resource.getId(context, "btn_confirm"));
    }

    @Override
    protected void initListener() {
        setCanceledOnTouchOutside(false);
        ibClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog is dismissed before the page opens, and the page opens on the
                // activity held by activityWeak rather than on the closing dialog.
                dismiss();
                WebViewDialogManager.getInstance().openUrl(activityWeak.get(), content.url);
            }
        });
    }

    @Override
    protected void initData() {
        tvTitle.setText(content.title);
        tvContent.setText(content.content);
        // An empty or null image hides the picture view and skips Glide, so no empty request is
        // made.
        ivImage.setVisibility(TextUtils.isEmpty(content.image) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(content.image)) {
            Glide.with(context).load(content.image).into(ivImage);
        }
        // Without a url there is nothing to open, so the confirm button is hidden and the popup
        // can only be closed.
        btnConfirm.setVisibility(TextUtils.isEmpty(content.url) ? View.GONE : View.VISIBLE);
        // The key joins the cache prefix, the user id, the role id and the popup id with no
        // separator, and the value is the show time in milliseconds. The record is written even if
        // the player closes the popup without confirming.
        Cache.getInstance().getFileCache(context).writeLong(UnionConstants.CACHE_KEY_ACTIVITIES
                + AuthManager.currentLoginUser(context).getUserId() + role.getRoleId() + content.id, System.currentTimeMillis());
    }
}
