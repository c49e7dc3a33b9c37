/*
 * Lists the games the user plays, fetched through GoatHttpApi.getPlayingGameList, and on a tap
 * either launches the game's package or calls AppUtils.rateNow with its app id. When the layout
 * has an icon strip, both lists receive the same game list, so positions match. Tapping an icon
 * scrolls the game list to that position, and scrolling the game list selects the icon of its
 * topmost visible game. The page runs in lazy mode with a 50 ms delay, and its view tracking event
 * fires only before the first data load.
 */
package com.velsavik.sdk.ucenter.ui.fgts.profile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.ItemData;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.functions.BiConsumer;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.ucenter.bean.Game;
import com.velsavik.sdk.ucenter.bean.GameList;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;
import com.velsavik.sdk.ucenter.utils.AppUtils;
import com.velsavik.sdk.ucenter.widget.CustomLinearLayoutManager;
import com.velsavik.sdk.ucenter.widget.adapter.GameIconAdapter;
import com.velsavik.sdk.ucenter.widget.adapter.MyGameAdapter;
import com.google.gson.reflect.TypeToken;

public class GameTabPageFgt extends BaseFgt {
    private RecyclerView rvGames, rvGameIcon;
    private MyGameAdapter adapter;
    private GameIconAdapter iconAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_fgt_tab_games;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        rvGames = findViewById(R.id.rcv_game_list, RecyclerView.class);
        rvGames.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        adapter = new MyGameAdapter(getContext(), new BiConsumer<View, ItemData<Game>>() {
            @Override
            public void accept(View view, ItemData<Game> gameItemData) throws Throwable {
                respondStart(view, gameItemData.data);
            }
        });
        rvGames.setAdapter(adapter);


        rvGameIcon = findViewById(R.id.rcv_game_icon, RecyclerView.class);
        // Only layouts with the icon strip reach this block. Without it, iconAdapter stays null,
        // and the scroll sync and icon data updates are skipped.
        if(rvGameIcon != null) {
            rvGameIcon.setLayoutManager(new CustomLinearLayoutManager(getContext()));
            // Removing the item animator stops selection changes on the strip from running change
            // animations.
            rvGameIcon.setItemAnimator(null);
            iconAdapter = new GameIconAdapter(getContext(), new BiConsumer<View, ItemData<Game>>() {
                @Override
                public void accept(View view, ItemData<Game> gameItemData) throws Throwable {
                    // The game list scrolls only when a different icon from the selected one is
                    // tapped.
                    if(iconAdapter.getSelectedPosition() != gameItemData.position) {
                        rvGames.smoothScrollToPosition(gameItemData.position);
                    }
                }
            });
            rvGameIcon.setAdapter(iconAdapter);
            rvGames.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    if(layoutManager != null) {
                        // If no item is fully visible, for example when one tall row fills the
                        // screen, the partly visible first row is selected instead. When both
                        // lookups return -1, the selection stays unchanged.
                        if(layoutManager.findFirstCompletelyVisibleItemPosition() >= 0) {
                            //最上面完整显示的一项
                            iconAdapter.setSelectedPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                        } else if(layoutManager.findFirstVisibleItemPosition() >= 0) {
                            //第一个显示不完整的一项
                            iconAdapter.setSelectedPosition(layoutManager.findFirstVisibleItemPosition());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        if(!this.isDataFirstLoaded) {
            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_ui_mygames");
        }

        GoatHttpApi.getPlayingGameList(activity, new GoatIDispatcherSuccess<GameList>() {
            @Override
            public void onSuccess(String tag, GameList data) {
                // If the response has no game list, both adapters keep their current data.
                if(data == null || data.games == null) {
                    return;
                }

                adapter.setData(data.games);
                adapter.notifyDataSetChanged();

                if(iconAdapter != null) {
                    iconAdapter.setData(data.games);
                    iconAdapter.notifyDataSetChanged();
                }
            }
        }, new TypeToken<Resp<GameList>>() {

        });
    }

    private void respondStart(View view, Game data) {
        String appId = data.getAppId();
        Context ctx = view.getContext();
        // Rows without an app id do nothing on tap.
        if(TextUtils.isEmpty(appId)) {
            return;
        }

        // If checkPackInfo passes for this app id, the game is launched, unless the id is the host
        // app's own package. Otherwise the click is tracked and rateNow is called with the id.
        if (AppUtils.checkPackInfo(ctx, appId)) {
            if(!TextUtils.equals(appId, ctx.getPackageName())) {
                Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(appId);
                // A package with no launcher activity yields a null intent, and the tap then does
                // nothing. NEW_TASK lets the start work from any context and opens the game in its
                // own task.
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }
            }
        } else {
            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_link_game", "gid_game_id", appId);
            AppUtils.rateNow(ctx, appId);
        }
    }


    @Override
    public long delayTime() {
        return 50;
    }

    @Override
    public boolean isLazyModel() {
        return true;
    }
}
