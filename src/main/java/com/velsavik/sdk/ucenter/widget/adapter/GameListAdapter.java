/*
 * Recycler adapter that shows Game items, each with a name, a rounded icon, a linked state and a
 * start button, and reports taps to one listener. The adapter itself is the click listener for
 * every row and every start button. onBindViewHolder stores the position in both views' tags.
 * onClick reads that tag back and tells the listener which item was tapped and whether it was the
 * row or the button. The holder looks up its child views in initItemView and fills them in
 * onBindViewData.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.base.BaseRecyclerViewAdapter;
import com.velsavik.sdk.ucenter.base.BaseRecyclerViewHolder;
import com.velsavik.sdk.ucenter.bean.Game;
import com.velsavik.sdk.ucenter.utils.UiUtils;

public class GameListAdapter extends BaseRecyclerViewAdapter<Game, GameListAdapter.ViewHolder> implements View.OnClickListener {
    private OnItemClickListener mOnItemClickListener;

    @Override
    protected ViewHolder onCreateRvh(View view, ViewGroup parent, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    protected int getAdapterLayoutId() {
        return R.layout.goat_item_game;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBindViewData(getDataSources().get(position));
        // Tags are reset on every bind because recycled views still carry the position they had
        // before.
        holder.itemView.setTag(position);
        holder.mBtnStart.setTag(position);
    }

    @Override
    public void onClick(View v) {
        // The position comes from the last bind, so it can be stale if the list changed and was
        // not rebound.
        int position = (int) v.getTag();

        // With no listener set, taps do nothing, and the start button does not animate either.
        if (mOnItemClickListener != null) {
            // Only the start button plays the scale animation. A tap anywhere else on the row
            // reports ITEM.
            if (v.getId() == R.id.btn_user_center_account_game_item_start) {
                UiUtils.scaleAnimator(v).start();
                mOnItemClickListener.onItemClick(v, ViewName.BUTTON, position);
            } else {
                mOnItemClickListener.onItemClick(v, ViewName.ITEM, position);
            }
        }
    }

    public class ViewHolder extends BaseRecyclerViewHolder<Game> {
        private TextView mTvName;
        private ImageView mIvIcon;
        private TextView mBtnStart;
        private ImageView mIvState;
        private TextView mTvState;

        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBindViewData(Game dataSource) {

            mTvName.setText(dataSource.getName());


            boolean bind = dataSource.isBind();//是否关联账号
            // Linked games hide the start button, show the state icon and enable the state text.
            // Unlinked games show the button, hide the icon and disable the text.
            mTvState.setText(getItemView().getContext().getString(bind ? R.string.goat_game_linked_state : R.string.goat_user_center_my_game_item_unlinked_state));
            mBtnStart.setVisibility(bind ? View.GONE : View.VISIBLE);
            mIvState.setVisibility(bind ? View.VISIBLE : View.GONE);
            mTvState.setEnabled(bind);
            // Glide.with(view) ties the load to that view's host. The icon gets 15-pixel rounded
            // corners.
            Glide.with(getItemView())
                    .load(dataSource.getIcon())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                    .into(mIvIcon);
        }

        @Override
        public void initItemView(View itemView) {
            mTvName = itemView.findViewById(R.id.tv_user_center_account_game_item_name);
            mIvIcon = itemView.findViewById(R.id.iv_user_center_game_item_icon);
            mBtnStart = itemView.findViewById(R.id.btn_user_center_account_game_item_start);
            mIvState = itemView.findViewById(R.id.iv_user_center_account_game_item_state);
            mTvState = itemView.findViewById(R.id.tv_user_center_account_game_item_state);

            // Both clicks go to the adapter, not the holder, so onClick tells them apart by view
            // id.
            getItemView().setOnClickListener(GameListAdapter.this);
            mBtnStart.setOnClickListener(GameListAdapter.this);


        }
    }


    /**
     * position is the tag set at bind time. viewName says whether the row or its start button was
     * tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, ViewName viewName, int position);
    }

    public void setOnItemClickListener(GameListAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public enum ViewName {
        ITEM,
        BUTTON
    }
}
