/*
 * Runs the user-center profile screen: a header with avatar, nickname and level badge sits above a
 * three-page ViewPager2 (welfare, games, account) that a bottom tab bar drives. initView binds the
 * views and creates the empty pager adapter, and initData fills that adapter and subscribes to
 * user-info changes. onResume reloads the logged-in user and either sends the user to
 * SetUserInfoFgt when the nickname is empty or refreshes the header. Tab clicks and page swipes
 * both end in tabSwitch, and currentPosition is shared by the page callback and the click handler
 * so that tapping the tab already shown does nothing. The customer-service icon opens a web dialog
 * only after the config, URL and login checks pass.
 */
package com.velsavik.sdk.ucenter.ui.fgts.profile;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.listener.UserInfoChangedListener;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;
import com.velsavik.sdk.ucenter.ui.fgts.SetUserInfoFgt;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.widget.GoatCircleView;
import com.velsavik.sdk.ucenter.widget.adapter.ScreenSlidePagerAdapter;
import com.velsavik.sdk.webview.WebViewDialogManager;

import java.util.Arrays;
import java.util.List;

public class ProfileFgt extends BaseFgt {


    private ImageView ivAccountIcon;
    private ImageView ivGameIcon;
    private ImageView ivMenuWelfare;
    private TextView tvGameText;
    private TextView tvAccountText;
    private ConstraintLayout clyGameView;
    private ConstraintLayout clyAccountView;
    private ConstraintLayout clyTabWelfare;
    private TextView tvMenuWelfare;
    private TextView tvGoatLevel;
    private GoatCircleView avatarView;
    private TextView nickView;
    private ViewPager2 mVpPage;
    private ScreenSlidePagerAdapter mScreenSlidePagerAdapter;

    /**
     * Index of the page the pager shows: 0 welfare, 1 games, 2 account, matching the order of the
     * list built in initData; written by onPageSelected and read by onClick.
     */
    private int currentPosition;

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_profile;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        avatarView = findViewById(R.id.iv_user_center_account_avatar, GoatCircleView.class);
        nickView = findViewById(R.id.tv_user_center_account_nick, TextView.class);
        // Both the avatar and the nickname open ChangeInfoFgt, see onClick.
        setOnClickListener(avatarView, nickView);
        mVpPage = findViewById(R.id.vp_user_center_main_end, ViewPager2.class);

        //底部UI控件
        clyGameView = findViewById(R.id.cly_tab_games, ConstraintLayout.class);
        clyAccountView = findViewById(R.id.cly_tab_account, ConstraintLayout.class);
        clyTabWelfare = findViewById(R.id.cly_tab_welfare, ConstraintLayout.class);
        ivAccountIcon = findViewById(R.id.iv_menu_account, ImageView.class);
        ivGameIcon = findViewById(R.id.iv_menu_games, ImageView.class);
        ivMenuWelfare = findViewById(R.id.iv_menu_welfare, ImageView.class);
        tvGoatLevel = findViewById(R.id.tv_goat_level, TextView.class);
        tvMenuWelfare = findViewById(R.id.tv_menu_welfare, TextView.class);
        tvAccountText = findViewById(R.id.tv_menu_account, TextView.class);
        tvGameText = findViewById(R.id.tv_menu_games, TextView.class);
        setOnClickListener(clyGameView, clyAccountView, clyTabWelfare);


        // The adapter is created here without fragments; initData supplies them, so initData
        // depends on this field being set by initView first.
        mScreenSlidePagerAdapter = new ScreenSlidePagerAdapter(this);
        mVpPage.setAdapter(mScreenSlidePagerAdapter);
        // Swipes change the page too, so this callback, and not only the tab clicks, keeps
        // currentPosition and the tab highlight in step with the pager.
        ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                tabSwitch(currentPosition);
                super.onPageSelected(position);
            }
        };
        mVpPage.registerOnPageChangeCallback(onPageChangeCallback);
        setOnClickListener(findViewById(R.id.tv_cs, ImageView.class));

    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);

        //设置当前界面Fgt数据
        List<BaseFgt> fgts = Arrays.asList(
                new WelfareFragment(),
                new GameTabPageFgt(),
                new AccountTabPageFgt());
        // The list order fixes the page indexes that tabSwitch and onClick use: welfare at 0,
        // games at 1, account at 2.
        mScreenSlidePagerAdapter.updateFgtList(fgts);
        mScreenSlidePagerAdapter.notifyDataSetChanged();

        //设置用户信息变化监听器
        UserCenter.addUserInfoChangedListener(
                ProfileFgt.class.getSimpleName(), new UserInfoChangedListener() {
                    @Override
                    public void changed(GoatUserInfo userInfo) {
                        // Each user-info change pushes the new values into the header through
                        // updateUi.
                        updateUi(userInfo);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initData under the same key, the class's simple name, so
        // later changes no longer call updateUi on this fragment's views.
        UserCenter.removeUserInfoChangedListener(ProfileFgt.class.getSimpleName());
    }

    /**
     * Refreshes the header from one user-info object: nickname text, level badge and avatar image.
     */
    private void updateUi(GoatUserInfo goatUserInfo) {
        nickView.setText(goatUserInfo.nickname);
        if (tvGoatLevel != null) {
            // The badge shows only for a non-empty level other than "0"; for example "5" makes it
            // visible with the text 5, while "" or "0" sets GONE so it takes no space.
            if (!TextUtils.isEmpty(goatUserInfo.level) &&
                    !TextUtils.equals(goatUserInfo.level, "0")) {
                tvGoatLevel.setVisibility(View.VISIBLE);
                tvGoatLevel.setText(goatUserInfo.level);
            } else {
                tvGoatLevel.setVisibility(View.GONE);
            }
        }
        showCircleAvatar(goatUserInfo.avatar);
    }


    private void showCircleAvatar(String url) {
        // An empty or null URL loads nothing and leaves the avatar as it was.
        if (!TextUtils.isEmpty(url)) {
            // A CustomTarget receives the loaded drawable so it can be passed to
            // GoatCircleView.setImgContent instead of being set on a plain ImageView.
            CustomTarget<Drawable> customTarget = new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    avatarView.setImgContent(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            };

            // Glide.with(this) ties the request to this fragment's lifecycle.
            Glide.with(this).load(url).into(customTarget);
        }
    }

    @Override
    public void onClick(View v) {
        // The click is tracked before any check, so the event is logged even when the dialog does
        // not open.
        if (v.getId() == R.id.tv_cs) {
            String trackLog = "gid_click_profile_cs";
            SDKTrackManager.getInstance().userCenterTrackLog(activity, trackLog);
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Checks run in order: a config must be loaded, it must hold a customer-service URL,
            // and there must be a logged-in user with an access token; each failure shows its own
            // toast instead of opening the dialog.
            if (ConfigStorage.getCfg() != null) {
                if (TextUtils.isEmpty(ConfigStorage.getCfg().getCsUrl())) {
                    Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
                } else {
                    if (AuthManager.currentLoginUser(activity) == null
                            || !AuthManager.accessTokenIsExist(activity)) {
                        Toaster.show(activity, "Sorry, please login again");
                    } else {
                        WebViewDialogManager.getInstance().openCs(activity);
                    }
                }
            } else {
                Toaster.show(activity, "Sorry, please close the game and open it again");
            }
        } else if (v.getId() == R.id.cly_tab_welfare) {
            // A tap on the tab already shown is ignored; otherwise the tab is highlighted at once
            // and the pager moves, after which onPageSelected sets currentPosition and calls
            // tabSwitch again with the same index.
            if (currentPosition == 0) return;
            tabSwitch(0);
            mVpPage.setCurrentItem(0);
        } else if (v.getId() == R.id.cly_tab_games) {
            if (currentPosition == 1) return;
            tabSwitch(1);
            mVpPage.setCurrentItem(1);
        } else if (v.getId() == R.id.cly_tab_account) {
            if (currentPosition == 2) return;
            tabSwitch(2);
            mVpPage.setCurrentItem(2);
        } else if (v.getId() == R.id.iv_user_center_account_avatar || v.getId() == R.id.tv_user_center_account_nick) {
            // Tapping the avatar or nickname opens ChangeInfoFgt to edit them.
            PageUtils.startFgt(activity, ChangeInfoFgt.class, "profile_2_avatar");
        } else if (v.getId() == R.id.iv_close) {
            PageUtils.finishActivity(activity);
        } else
            super.onClick(v);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so changes made in ChangeInfoFgt or SetUserInfoFgt appear when the
        // user comes back to this screen.
        GoatUserInfo goatUserInfo = AuthManager.currentLoginUserInfo();
        Log.e("TAG", "onResume: " + goatUserInfo);
        // A user without a nickname is sent to SetUserInfoFgt instead of having the header filled.
        if (TextUtils.isEmpty(goatUserInfo.nickname)) {
            PageUtils.startFgt(activity, SetUserInfoFgt.class, "profile_2_avatar");
        } else
            updateUi(goatUserInfo);
    }


    /**
     * Highlights one of the three bottom tabs by setting the selected state of its container, icon
     * and text and clearing the other two; an index outside 0 to 2 changes nothing.
     */
    private void tabSwitch(int position) {
        if (position == 0) {
            welfareTabSelect(true);
            accountTabSelect(false);
            gameTabSelect(false);
        } else if (position == 1) {
            welfareTabSelect(false);
            accountTabSelect(false);
            gameTabSelect(true);
        } else if (position == 2) {
            welfareTabSelect(false);
            accountTabSelect(true);
            gameTabSelect(false);
        }
    }

    //福利
    private void welfareTabSelect(boolean selected) {
        // Each tab helper null-checks its views, so a layout that lacks one of them still works.
        if (clyTabWelfare != null) {
            clyTabWelfare.setSelected(selected);
        }
        if (ivMenuWelfare != null) {
            ivMenuWelfare.setSelected(selected);
        }
        if (tvMenuWelfare != null) {
            tvMenuWelfare.setSelected(selected);
        }
    }

    //帐号
    private void accountTabSelect(boolean selected) {
        if (clyAccountView != null) {
            clyAccountView.setSelected(selected);
        }
        if (ivAccountIcon != null) {
            ivAccountIcon.setSelected(selected);
        }
        if (tvAccountText != null) {
            tvAccountText.setSelected(selected);
        }
    }

    //游戏
    private void gameTabSelect(boolean selected) {
        if (clyGameView != null) {
            clyGameView.setSelected(selected);
        }
        if (ivGameIcon != null) {
            ivGameIcon.setSelected(selected);
        }
        if (tvGameText != null) {
            tvGameText.setSelected(selected);
        }
    }
}
