/*
 * Shows the level-welfare list, where each row is a level with a left reward (the diamond) and a
 * right reward (the gift) that can be claimed once the account level reaches the row's level.
 * initView sets up the RecyclerView and its adapter, and in landscape also a divider and a custom
 * scroll bar that follows the list. initData writes the level header, gives the level to the
 * adapter and fetches the list. A tap passes through itemAction, which checks the level and claim
 * status, then showRewardDialog, which asks for confirmation the first time for each role, then
 * reward, which posts the claim and updates the row when it succeeds.
 */
package com.velsavik.sdk.ucenter.ui.fgts.profile;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.bean.ItemData;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.Screen;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.functions.BiConsumer;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.WelfareRewardRequest;
import com.velsavik.sdk.ucenter.bean.LevelWelfare;
import com.velsavik.sdk.ucenter.bean.WelfareGift;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;
import com.velsavik.sdk.ucenter.widget.CustomLinearLayoutManager;
import com.velsavik.sdk.ucenter.widget.DividerLinearDecoration;
import com.velsavik.sdk.ucenter.widget.GoatRewardConfirmDialog;
import com.velsavik.sdk.ucenter.widget.adapter.RechargeWelfareAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class WelfareFragment extends BaseFgt {

    private TextView tvGoatLevel;
    private RecyclerView rvContent;
    private RechargeWelfareAdapter adapter;
    private ConstraintLayout clyLineContainer;
    private View vScrollBar;
    /**
     * Created on the first alphaIcon call and reused by later calls.
     */
    private ValueAnimator valueAnimator;
    /**
     * Replaced with a new dialog each time a confirmation is shown.
     */
    private GoatRewardConfirmDialog dialog;


    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_fgt_welfare;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        tvGoatLevel = findViewById(R.id.tv_goat_level, TextView.class);
        rvContent = findViewById(R.id.rv_content, RecyclerView.class);
        clyLineContainer = findViewById(R.id.cly_line_container, ConstraintLayout.class);
        vScrollBar = findViewById(R.id.v_scroll_bar, View.class);
        rvContent.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        // The divider and the custom scroll-bar tracking are added only in landscape; in portrait
        // the list has neither.
        if (Screen.isScreenLandscape(activity)) {
            DividerLinearDecoration decoration = new DividerLinearDecoration(getContext());
            decoration.setShowTop(false);
            decoration.setShowBottom(false);
            decoration.setColor(R.color.goat_dividing_line);
            // The divider is one density-independent pixel thick, truncated to whole pixels: a
            // density of 2.75 gives 2 px and a density of 1.0 gives 1 px.
            decoration.setHeight((int) Resources.getSystem().getDisplayMetrics().density);
            rvContent.addItemDecoration(decoration);
            rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int computeVerticalScrollRange = recyclerView.computeVerticalScrollRange();
                    int computeVerticalScrollExtent = recyclerView.computeVerticalScrollExtent();
                    int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                    // map the list scroll offset onto the custom scroll bar track
                    float trackRange = clyLineContainer.getHeight() - vScrollBar.getHeight();
                    // Maps the scrollable distance onto the track; for example a 400 px container
                    // with a 100 px bar gives a 300 px track, and a range of 2000 with an extent
                    // of 500 leaves 1500, so the ratio is 0.2 and an offset of 750 puts the bar at
                    // 150, halfway. When the content fits (range not above extent), the ratio is
                    // 0, the bar stays at the top and no division by zero occurs.
                    float ratio = (computeVerticalScrollRange - computeVerticalScrollExtent) > 0 ? 1.0f * trackRange / (computeVerticalScrollRange - computeVerticalScrollExtent) : 0f;
                    vScrollBar.setY(ratio * computeVerticalScrollOffset);
                }
            });
        }
        // Rows report taps to the action built by itemAction, which receives the tapped view and
        // the row's data and position.
        adapter = new RechargeWelfareAdapter(getContext(), itemAction());
        rvContent.setAdapter(adapter);
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        GoatUserInfo goatUserInfo = AuthManager.currentLoginUserInfo();
        if (goatUserInfo != null) {
            // Same rule as the profile header: the formatted level for a non-empty level other
            // than "0", otherwise the fixed text "GOAT GOLD".
            if (!TextUtils.isEmpty(goatUserInfo.level) && !TextUtils.equals(goatUserInfo.level, "0")) {
                tvGoatLevel.setText(Html.fromHtml(getString(R.string.goat_level, goatUserInfo.level)));
            } else {
                tvGoatLevel.setText("GOAT GOLD");
            }
            // The adapter keeps this level for the check in itemAction and for the first-load
            // scroll in getListData; without a logged-in user it is never set.
            adapter.setGoatLevel(goatUserInfo.level);
        }
        // The list is requested whether or not a user is logged in.
        getListData();
    }


    private BiConsumer<View, ItemData<WelfareGift>> itemAction() {
        return new BiConsumer<View, ItemData<WelfareGift>>() {
            @Override
            public void accept(View view, ItemData<WelfareGift> itemData) throws Throwable {
                Log.e("TAG", "accept: " + itemData);
                // Rows above the user's level only show a toast. At or below that level, the
                // diamond claims type 1 and the gift claims type 2, each only while that side's
                // status is 0.
                if (itemData.data.getLevel() <= adapter.getGoatLevel()) {
                    if (view.getId() == R.id.iv_diamond) {
                        //left status 0: not rewarded yet
                        if (itemData.data.getLeftStatus() == 0) {
                            showRewardDialog(itemData.data.getLevel(), 1, itemData.position);
                        }
                    } else if (view.getId() == R.id.iv_gift) {
                        //right status 0: not rewarded yet
                        if (itemData.data.getRightStatus() == 0) {
                            showRewardDialog(itemData.data.getLevel(), 2, itemData.position);
                        }
                    }
                } else {
                    Toaster.show(getActivity(), getResources().getString(R.string.goat_required_level_not_met));
                }
            }
        };
    }


    private void getListData() {
        GoatHttpApi.getWelfareLevelList(activity, new GoatIDispatcherSuccess<LevelWelfare>() {
            @Override
            public void onSuccess(String msg, LevelWelfare data) {
                // A missing response or a missing level list leaves the adapter untouched.
                if (data == null || data.getLevelList() == null) return;
                // The size is read before setData so that only the first successful load, when the
                // adapter was still empty, refreshes the list and scrolls; later loads skip that
                // block.
                int size = adapter.size();
                adapter.setIcon(data.getIcon());
                adapter.setData(data.getLevelList());
                if (size == 0) {

                    adapter.notifyDataSetChanged();
                    // The list scrolls to the row of the user's level. For example, level 3 with
                    // 10 rows goes to position 2, and level 12 with 10 rows goes to the last row,
                    // position 9.
                    if (adapter.getGoatLevel() < adapter.size()) {
                        rvContent.scrollToPosition(adapter.getGoatLevel() - 1);
                    } else {
                        rvContent.scrollToPosition(adapter.size() - 1);
                    }
                }
            }
        }, new TypeToken<Resp<LevelWelfare>>() {
        });
    }

    private void showRewardDialog(int level, int type, int position) {
        // The dialog is skipped when there is no current role or when the flag cached under that
        // role's id plus "_is_reward_dialog" is already true, so each role confirms only once.
        boolean reward = AuthManager.currentLoginRole() == null
                || Cache.getInstance().getFileCache(getContext()).readBoolean(AuthManager.currentLoginRole().getGoatRoleId() + "_is_reward_dialog", false);
        if (!reward) {
            // built per click so the confirm rewards the item that was tapped
            dialog = new GoatRewardConfirmDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reward(level, type, position);
                    // The flag is written once the user confirms, so later claims by this role go
                    // straight to reward.
                    Cache.getInstance().getFileCache(getContext()).writeBoolean(AuthManager.currentLoginRole().getGoatRoleId() + "_is_reward_dialog", true);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            reward(level, type, position);
        }
    }

    private void reward(int level, int type, int position) {
        // The request carries the row's level, the side (1 left, 2 right) and the user-center
        // role's id and server id.
        WelfareRewardRequest request =
                new WelfareRewardRequest(level, type, AuthManager.getUserCenterRole().getGoatRoleId(), AuthManager.getUserCenterRole().getGoatServerId());
        GoatHttpApi.postRewardWelfare(activity, request, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<String>() {
            @Override
            public void onSuccess(String msg, String data) {
                // Updates the tapped row by its adapter position and claimed side.
                if (adapter != null) adapter.notifyReward(position, type);
                Toaster.show(getActivity(), getResources().getString(R.string.goat_gift_has_been_sent));
                HashMap<String, Object> paramMap = new HashMap<String, Object>();
                paramMap.put("gid_version", "v1.1");
                // Tracking falls back to an empty string for the level and email when there is no
                // user info, and type picks the left or right event name.
                paramMap.put("level", AuthManager.currentLoginUserInfo() != null ? AuthManager.currentLoginUserInfo().level : "");
                paramMap.put("gift_level", level);
                paramMap.put("goat_id", AuthManager.currentLoginUserInfo() != null ? AuthManager.currentLoginUserInfo().email : "");
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), (type == 1) ? "gid_gift_1_left" : "gid_gift_2_right", paramMap);
            }
        }), new TypeToken<Resp<String>>() {
        });
    }


    /**
     * 渐隐渐现动画
     *
     * @param alpha    目标alpha值
     * @param duration 动画时长
     */
    void alphaIcon(float alpha, long duration) {
        if (valueAnimator == null) {
            // The animator is built once; its start and end values are set again on each call.
            valueAnimator = ValueAnimator.ofFloat(clyLineContainer.getAlpha(), alpha);
        }
        // end() first jumps any running fade to its target, which the update listener applies, so
        // the new fade starts from a settled alpha.
        valueAnimator.end();
        valueAnimator.setFloatValues(clyLineContainer.getAlpha(), alpha);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        // Listeners are cleared before one is added, so each call leaves exactly one listener
        // writing the alpha of clyLineContainer.
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                clyLineContainer.setAlpha(value);
            }
        });
        valueAnimator.start();
    }


}
