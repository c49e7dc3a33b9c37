/*
 * Binds each game card: a rounded icon, up to three rounded screenshots, the name, the bound
 * status and introduction, an action view chosen by bound state, and a strip of up to five reward
 * labels over a progress bar. The label strip is built from the game's toEarn list of levels. For
 * an unbound game, a 0 entry is put at the front, and the first label shows it as the beginner
 * string. Lists longer than five are shortened to the first two entries, an ellipsis and the last
 * two. Taps on either action view go to the callback given at construction, with errors printed
 * and swallowed.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.adapter.BaseViewHolder;
import com.velsavik.sdk.base.adapter.ListAdapter;
import com.velsavik.sdk.bean.ItemData;
import com.velsavik.sdk.functions.BiConsumer;
import com.velsavik.sdk.ucenter.bean.Game;
import com.velsavik.sdk.ucenter.widget.RoundedCornersTransformation;

import java.util.List;

public class MyGameAdapter extends ListAdapter<Game> {
    /**
     * Options for the game icon; the default logo covers loading and failure.
     */
    private final RequestOptions options = new RequestOptions()
            .placeholder(R.mipmap.goat_icon_round_goat_logo)
            .error(R.mipmap.goat_icon_round_goat_logo)
            .sizeMultiplier(1.0f)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    /**
     * Options for screenshots, with a default game photo as the placeholder and error image.
     */
    private final RequestOptions imageOptions = new RequestOptions()
            .placeholder(R.drawable.goat_icon_default_game_photo)
            .error(R.drawable.goat_icon_default_game_photo)
            .sizeMultiplier(1.0f)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    private BiConsumer<View, ItemData<Game>> action;

    public MyGameAdapter(Context context, BiConsumer<View, ItemData<Game>> action) {
        super(context);
        this.action = action;
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, Game data) {
        Glide.with(getContext())
                .load(data.getIcon())
                .apply(options.transform(new RoundedCornersTransformation(20,10)))
                .into((ImageView) holder.getView(R.id.iv_icon));

        List<String> gameImages = data.getGameImages();
        if (gameImages != null){
            // The first screenshot goes to photo one, the second to photo two, and every later one
            // to photo three. So with four images, the fourth load targets the same view as the
            // third.
            for (int i = 0;i < data.getGameImages().size();i++){
                int  id = R.id.iv_photo_three;
                if (i == 0){
                    id = R.id.iv_photo_one;
                }else if (i == 1){
                    id = R.id.iv_photo_two;
                }
                Glide.with(getContext())
                        .load(data.getGameImages().get(i))
                        .apply(imageOptions.transform(new RoundedCornersTransformation(20,0)))
                        .into((ImageView) holder.getView(id));
            }
        }

        // Unbound games show tv_opera and bound games show iv_opera; both send taps to click.
        holder.setVisible(R.id.tv_opera, !data.isBind());
        holder.setVisible(R.id.iv_opera, data.isBind());
        // The progress layer is shown here and hidden again below if the level list is null or
        // empty.
        if (!data.isBind()){
            holder.getView(R.id.layer_progress).setVisibility(View.VISIBLE);
            // Inserts level 0 at the head. The contains check means a list that already holds a 0
            // gets no second one, and a null list gets nothing.
            if (data.getToEarn() != null && !data.getToEarn().contains(0)){
                data.getToEarn().add(0,0);
            }
        }
        if (data.getToEarn() == null || data.getToEarn().size() == 0){
            holder.getView(R.id.layer_progress).setVisibility(View.GONE);
        }else {
            // Progress is 10 per level, capped at 60. For example, 3 levels give 30, 6 give 60,
            // and 9 also give 60.
            int max = data.getToEarn().size();
            holder.getView(R.id.layer_progress).setVisibility(View.VISIBLE);
            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.pb_progress);
            progressBar.setProgress(max > 6 ? 60 : max * 10);
            // With five or fewer levels, all five labels are hidden first and only the first max
            // are filled in below. Labels from a longer list bound earlier therefore do not remain
            // visible.
            if (max <= 5){
                holder.getView(R.id.tv_gift_one).setVisibility(View.INVISIBLE);
                holder.getView(R.id.tv_gift_two).setVisibility(View.INVISIBLE);
                holder.getView(R.id.tv_gift_three).setVisibility(View.INVISIBLE);
                holder.getView(R.id.tv_gift_four).setVisibility(View.INVISIBLE);
                holder.getView(R.id.tv_gift_five).setVisibility(View.INVISIBLE);
            }
            // Walks at most five slots. Slot 0 always shows the first level, as the beginner text
            // when it is 0 or as G plus the number otherwise.
            for (int i = 0;i < Math.min(max,5);i++){
                if ( i == 0){
                    holder.setVisibleAndText(R.id.tv_gift_one,data.getToEarn().get(i) == 0 ?
                                    getContext().getResources().getString(R.string.goat_beginner) :
                                    "G" + data.getToEarn().get(i));
                }else if (max > 5){
                    // Example with 8 levels L0 to L7: the slots show L0, L1, an ellipsis, L6 and
                    // L7.
                    if (i == 2){
                        //显示三个点
                        holder.setVisibleAndText(transformId(i),"...");
                    }else if (i == 3){
                        //显示第 max -1 个
                        holder.setVisibleAndText(transformId(i),"G" + data.getToEarn().get(max-2));
                    }else if (i == 4) {
                        //显示第 max 个
                        holder.setVisibleAndText(transformId(i),"G" + data.getToEarn().get(max-1));
                    }else{
                        holder.setVisibleAndText(transformId(i),"G" + data.getToEarn().get(i));
                    }
                }else {
                    holder.setVisibleAndText(transformId(i),"G" + data.getToEarn().get(i));
                }
            }
        }
        holder.setText(R.id.tv_name,data.getName());
        holder.setText(R.id.tv_bind_status,data.isBind() ?
                getContext().getString(R.string.goat_game_linked_state) :
                getContext().getResources().getString(R.string.goat_user_center_my_game_item_unlinked_state));
        holder.setText(R.id.tv_describe,data.getIntroduction());
        holder.setOnClick(R.id.tv_opera,this);
        holder.setOnClick(R.id.iv_opera,this);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.goat_item_my_game;
    }

    @Override
    protected void click(View view, ItemData<Game> data) {
        if (action != null) {
            try {
                action.accept(view, data);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Maps slots 0 to 4 to the five label views; any other value falls back to the first label.
     */
    private int transformId(int position) {
        switch (position) {
            case 0:
                return R.id.tv_gift_one;
            case 1:
                return R.id.tv_gift_two;
            case 2:
                return R.id.tv_gift_three;
            case 3:
                return R.id.tv_gift_four;
            case 4:
                return R.id.tv_gift_five;
            default:
                return R.id.tv_gift_one;
        }
    }

}
