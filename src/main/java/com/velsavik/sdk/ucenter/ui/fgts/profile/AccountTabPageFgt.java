/*
 * Shows the signed-in user's profile (nickname, email, avatar) and a list of other locally saved
 * accounts, and handles logout, name change and switching to a saved account. initData binds the
 * account adapter, loads saved accounts from the local database with the current user filtered
 * out, and registers a user-info listener that onDestroy removes under the same key. updateUi
 * repaints from AuthManager's current info, and it runs on init, on every resume and on each info
 * change. Switching to a saved account either signs in with its stored token, when the entry was
 * updated within the last seven days, or opens LoginFgt with the entry's email prefilled.
 */
package com.velsavik.sdk.ucenter.ui.fgts.profile;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Util;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.bean.ItemData;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Screen;
import com.velsavik.sdk.functions.BiConsumer;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.SignInWithAccessToken;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.listener.UserInfoChangedListener;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;
import com.velsavik.sdk.ucenter.ui.fgts.LoginFgt;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.widget.CropCircleWithBorderTransformation;
import com.velsavik.sdk.ucenter.widget.CustomLinearLayoutManager;
import com.velsavik.sdk.ucenter.widget.GoatNoticeDialog;
import com.velsavik.sdk.ucenter.widget.RoundedCornersTransformation;
import com.velsavik.sdk.ucenter.widget.adapter.UserCenterAccountAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AccountTabPageFgt extends BaseFgt {

    private TextView tvEmail, tvName, tvClickSwitch, mTvNickname, mTvLoginEmail;
    private View vScrollBar;
    private ImageView ivAvatar, ivBack, ivGameDisplay, ivToGoGoat;
    private TextView mBtnLogout, mBtnChangeName;
    private GoatNoticeDialog mConfirmLogoutDialog;
    private ConstraintLayout clyBaseInfoLayout, clyAccountSwitchLayout, clyLineContainer;
    private RecyclerView rvAccount;
    private UserCenterAccountAdapter adapter;

    /**
     * Shared Glide options: the default avatar drawable is both placeholder and error image, and
     * all cache variants go to disk. showAvatar applies its crop or corner transforms on top of
     * these.
     */
    private RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.goat_icon_default_avatar)
            .error(R.drawable.goat_icon_default_avatar)
            .sizeMultiplier(1.0f)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    /**
     * Saved accounts other than the current user. The database callback replaces it only when at
     * least one entry remains after filtering.
     */
    private List<AccountEntity> accountList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_fgt_tab_account;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        initView();

        // The underline is added in portrait only; the landscape layout keeps plain button text.
        if(!Screen.isScreenLandscape(activity)) {
            mBtnChangeName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        // Clicks on these views are routed to onClick below, where any other id falls through to
        // BaseFgt.
        setOnClickListener(mBtnLogout, mBtnChangeName, tvClickSwitch, ivBack, ivToGoGoat);
    }

    @Override
    public void onClick(View v) {
        // The logout button only opens the confirmation. The dialog is the one most recently
        // rebuilt by updateUi, and logout itself runs only from that dialog's confirm listener.
        if (v.getId() == R.id.btn_user_center_account_logout) {
            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_profile_logout");
            mConfirmLogoutDialog.show();
        } else if (v.getId() == R.id.btn_user_center_account_change_name) {
            PageUtils.startFgt(activity, ChangeInfoFgt.class, "profile_2_avatar");
        } else if (v.getId() == R.id.tv_click_switch || v.getId() == R.id.iv_back) {
            toggleSwitch();
        } else if (v.getId() == R.id.iv_to_go_goat) {
            // Opens the login page with no arguments, unlike needLoginVerified, which prefills an
            // email.
            PageUtils.startFgt(activity, LoginFgt.class);
        } else {
            super.onClick(v);
        }
    }

    private void initView() {
        mTvNickname = findViewById(R.id.tv_user_center_account_name, TextView.class);
        mTvLoginEmail = findViewById(R.id.tv_user_center_account_logged_in_with, TextView.class);
        mBtnLogout = findViewById(R.id.btn_user_center_account_logout, TextView.class);
        mBtnChangeName = findViewById(R.id.btn_user_center_account_change_name, TextView.class);

        tvClickSwitch = findViewById(R.id.tv_click_switch, TextView.class);
        tvName = findViewById(R.id.tv_name, TextView.class);
        tvEmail = findViewById(R.id.tv_email, TextView.class);
        clyBaseInfoLayout = findViewById(R.id.cly_base_info_layout, ConstraintLayout.class);
        clyAccountSwitchLayout = findViewById(R.id.cly_account_switch_layout, ConstraintLayout.class);
        ivBack = findViewById(R.id.iv_back, ImageView.class);

        ivAvatar = findViewById(R.id.iv_avatar, ImageView.class);
        ivGameDisplay = findViewById(R.id.iv_game_display, ImageView.class);
        ivToGoGoat = findViewById(R.id.iv_to_go_goat, ImageView.class);

        rvAccount = findViewById(R.id.rv_account, RecyclerView.class);
        clyLineContainer = findViewById(R.id.cly_line_container, ConstraintLayout.class);
        vScrollBar = findViewById(R.id.v_scroll_bar, View.class);
        // The custom scroll thumb is wired up only in landscape, where the layout provides the
        // line container and the thumb view.
        if(Screen.isScreenLandscape(activity)) {
            rvAccount.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int range = recyclerView.computeVerticalScrollRange();
                    int extent = recyclerView.computeVerticalScrollExtent();
                    int offset = recyclerView.computeVerticalScrollOffset();

                    // moveHeight is how far the thumb can travel inside its track, and percent is
                    // the scrolled share of the list's scrollable span. Example: range 1000,
                    // extent 400 and offset 150 give percent 0.25; a 200px container with a 40px
                    // thumb gives moveHeight 160, so the thumb sits at y 40. When the content fits
                    // (range <= extent), percent is 0, which avoids dividing by zero.
                    int moveHeight = clyLineContainer.getHeight() - vScrollBar.getHeight();
                    float percent = range > extent ? 1.0f * offset / (range - extent) : 0f;
                    float moveDistance = moveHeight * percent;
                    vScrollBar.setY(moveDistance);
                }
            });
        }
    }

    private void logout() {
        // Order: the activity is finished first, then auth state is cleared, then subscribers get
        // the logout event with the tag "Successfully" and an empty None payload.
        PageUtils.finishActivity(activity);
        AuthManager.logout(activity);
        GoatIDispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeLogoutEvent(),
                                                       "Successfully",
                                                       new None());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints every time the page returns to the foreground, for example after coming back
        // from a page opened with PageUtils.startFgt.
        updateUi(activity);
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);

        // The adapter is still null at this point, so updateUi skips its notifyByUserId step on
        // this first call.
        updateUi(activity);

        rvAccount.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        adapter = new UserCenterAccountAdapter(getContext(), Screen.isScreenLandscape(getContext()), new BiConsumer<View, ItemData<AccountEntity>>() {
            @Override
            public void accept(View view, ItemData<AccountEntity> itemData) throws Throwable {
                // Deleting removes the entry from the local database. List visibility then follows
                // itemData.size as reported by the adapter: zero hides the list.
                if(view.getId() == R.id.iv_delete) {

                    UserCenter.getLocalDatabase(activity)
                              .delete(itemData.data);

                    if(itemData.size == 0) {
                        rvAccount.setVisibility(View.GONE);
                    } else {
                        rvAccount.setVisibility(View.VISIBLE);
                    }
                } else if(view.getId() == R.id.iv_switch) {

                    // Any other clicked view id in a row does nothing.
                    toSwitchAccount(itemData.data);
                }
            }
        });
        rvAccount.setAdapter(adapter);

        // The list arrives asynchronously, so the callback re-checks that the fragment is still
        // attached and a user is logged in before touching views.
        UserCenter.getLocalDatabase(activity)
                  .getList(activity, new GoatIDispatcherSuccess<List<AccountEntity>>() {
                      @Override
                      public void onSuccess(String tag, List<AccountEntity> dataList) {
                          if(getContext() == null) {
                              return;
                          }

                          GoatUser user = AuthManager.currentLoginUser(getContext());
                          // Without a logged-in user id the current account can't be filtered out,
                          // so the list and its visibility are left as they were.
                          if(user == null || TextUtils.isEmpty(user.getUserId())) {
                              return;
                          }

                          if(dataList == null || dataList.isEmpty()) {
                              rvAccount.setVisibility(View.GONE);
                              if(clyLineContainer != null) {
                                  clyLineContainer.setVisibility(View.GONE);
                              }
                          } else {
                              // Iterates backwards so that removing an index doesn't shift entries
                              // that have not been checked yet. Every entry matching the current
                              // user id is dropped, including duplicates.
                              for(int i = dataList.size() - 1; i >= 0; i--) {
                                  if(TextUtils.equals(dataList.get(i).userId, user.getUserId())) {
                                      dataList.remove(i);
                                  }
                              }

                              if(dataList.size() == 0) {
                                  rvAccount.setVisibility(View.GONE);
                                  if(clyLineContainer != null) {
                                      clyLineContainer.setVisibility(View.GONE);
                                  }
                              } else {
                                  rvAccount.setVisibility(View.VISIBLE);
                                  if(clyLineContainer != null) {
                                      clyLineContainer.setVisibility(View.VISIBLE);
                                  }

                                  // If every entry belonged to the current user, the list is
                                  // hidden and accountList keeps its previous contents.
                                  accountList = dataList;
                                  adapter.setData(accountList);
                              }
                          }
                      }
                  });

        // The listener is stored under the class's simple name, and onDestroy removes it by that
        // same key, so the two must stay identical.
        UserCenter.addUserInfoChangedListener(AccountTabPageFgt.class.getSimpleName(), new UserInfoChangedListener() {
            @Override
            public void changed(GoatUserInfo info) {
                updateUi(activity);
            }
        });

        SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_ui_profile");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserCenter.removeUserInfoChangedListener(AccountTabPageFgt.class.getSimpleName());
    }


    public void updateUi(FragmentActivity activity) {
        GoatUserInfo info = AuthManager.currentLoginUserInfo();
        Log.e("TAG", "updateUi: " + info);
        // With no user info, the method returns before touching any view, leaving the previous
        // texts, dialog and avatar in place.
        if(info == null) {
            return;
        }
        mTvNickname.setText(info.nickname);

        tvName.setText(info.nickname);
        tvEmail.setText(info.email);

        mBtnChangeName.setEnabled(true);

        // The logout dialog is rebuilt on every refresh, so it always carries the latest email,
        // and the logout button is enabled there.
        setupLogoutDialog(activity, info.email);

        showAvatar(info.avatar);

        if(adapter != null) {
            // The adapter is given the current user id together with the fresh info, so it can
            // update that user's entry.
            String userId = AuthManager.currentLoginUser(activity).getUserId();
            adapter.notifyByUserId(userId, info);
        }
    }

    private void setupLogoutDialog(FragmentActivity activity, String email) {
        String logoutDesc = getString(R.string.goat_user_center_account_log_out_desc);
        String removeDesc = getString(R.string.goat_user_center_account_remove_desc);
        mConfirmLogoutDialog = new GoatNoticeDialog(activity,
                                                    logoutDesc,
                                                    removeDesc,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_logout");

                                                            logout();
                                                            dialog.dismiss();
                                                        }
                                                    });

        mTvLoginEmail.setText(email);
        mBtnLogout.setEnabled(true);
    }

    private void showAvatar(String photoUrl) {
        //not main thread;  not attached to a context.
        if(!Util.isOnMainThread() || getContext() == null) {
            return;
        }

        // In landscape the avatar gets a circular crop with a 3px theme-red border and the game
        // logo a plain circle. In portrait both images get the same rounded-corner transform.
        if(Screen.isScreenLandscape(activity)) {
            Glide.with(this)
                    .load(photoUrl)
                    .apply(options.transform(new CropCircleWithBorderTransformation(3, getResources().getColor(R.color.goat_theme_red_enable))))
                    .into(ivAvatar);

            Glide.with(this)
                    .load(R.mipmap.goat_icon_logo_default)
                    .apply(options.circleCrop().autoClone())
                    .into(ivGameDisplay);
        } else {
            Glide.with(this)
                    .load(photoUrl)
                    .apply(options.transform(new RoundedCornersTransformation(20, 10)))
                    .into(ivAvatar);

            Glide.with(this)
                    .load(R.mipmap.goat_icon_logo_default)
                    .apply(options.transform(new RoundedCornersTransformation(20, 10)))
                    .into(ivGameDisplay);
        }
    }

    private void toggleSwitch() {
        // Each panel's visibility is inverted independently. Because they start in opposite
        // states, exactly one of the two is shown after each toggle.
        clyBaseInfoLayout.setVisibility(clyBaseInfoLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        clyAccountSwitchLayout.setVisibility(clyAccountSwitchLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void toSwitchAccount(AccountEntity accountEntity) {

        long currentTime = System.currentTimeMillis();
        // 7 * 24 * 3600 * 1000 equals 604,800,000 ms, which fits in an int. Entries last updated
        // longer ago than that skip token sign-in and go straight to login.
        if((currentTime - accountEntity.updatedAt) > (7 * 24 * 3600 * 1000)) {  //已超过7天
            needLoginVerified(accountEntity);
        } else {
            GoatHttpApi.signInWithAccessToken(activity,
                                              new SignInWithAccessToken(accountEntity.token),
                                              new GoatIDispatcherWithLoading(activity, new GoatIDispatcherCallback<GoatUser>() {
                                                  @Override
                                                  public void onSuccess(String tag, GoatUser data) {
                                                      // The returned user is saved to the local database,
                                                      // then the page closes and subscribers get the
                                                      // sign-in event with the request's tag and the user.
                                                      UserCenter.getLocalDatabase(activity)
                                                                .insertOrUpdate(data);

                                                      PageUtils.finishActivity(activity);
                                                      GoatIDispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeSignInEvent(), tag, data);
                                                  }

                                                  @Override
                                                  public void onFailure(int errorCode, String errorDesc) {
                                                      // Error code 101 is handled like an expired entry
                                                      // and sends the user to login with the email
                                                      // prefilled; other failures and any exception only
                                                      // show a toast.
                                                      if(errorCode == 101) {
                                                          needLoginVerified(accountEntity);
                                                      } else {
                                                          toastMsg(errorDesc);
                                                      }
                                                  }

                                                  @Override
                                                  public void onError(Exception e) {
                                                      toastMsg(e.getMessage());
                                                  }
                                              }), new TypeToken<Resp<GoatUser>>() {
                      });
        }
    }

    private void needLoginVerified(AccountEntity accountEntity) {
        Bundle bundle = new Bundle();
        // The saved account's email goes into the bundle under "email", and
        // "account_chose_2_login" is passed to PageUtils.startFgt together with the login
        // fragment.
        bundle.putString("email", accountEntity.email);
        PageUtils.startFgt(activity, LoginFgt.class, "account_chose_2_login", bundle);
    }

}
