/*
 * Binds PstUiEntity items into rows of the union_item_pst_points layout, looking up view and
 * layout ids by name at runtime through Resource. One showRedText flag for the whole adapter
 * decides whether each row shows the item name or the quota sum text. Row clicks go to the
 * BiConsumer given to the constructor.
 */
package com.dalrevex.sdk.pst.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.pst.bean.PstUiEntity;

public class PstPointsAdapter extends ListAdapter<PstUiEntity> {

    /**
     * False by default, so rows show the name until setShowRedText(true) is called.
     */
    private boolean showRedText;
    private BiConsumer<View, ItemData<PstUiEntity>> itemAction;
    private Context context;

    public PstPointsAdapter(Context context, BiConsumer<View, ItemData<PstUiEntity>> itemAction) {
        super(context);
        this.context = context;
        this.itemAction = itemAction;
    }

    @Override
    public void onBindViewBinding(BaseViewHolder viewHolder, int viewType, PstUiEntity data) {
        // The corner radius is 8 dp, converted to pixels through Screen with the context kept from
        // the constructor.
        Glide.with(getContext()).load(data.icon).transform(new RoundedCorners(Screen.getPixelsFromDp(context, 8))).into((ImageView) viewHolder.getView(Resource.getId(getContext(), "iv_logo")));
        // When showRedText is true, tv_value gets giftDesc but the next line hides it, so only
        // tv_sum_value is seen. When it is false, tv_value shows the name and tv_sum_value is
        // hidden.
        viewHolder.setText(Resource.getId(getContext(), "tv_value"), showRedText ? data.giftDesc : data.name);
        viewHolder.setVisible(Resource.getId(getContext(), "tv_value"), !showRedText);
        viewHolder.setVisible(Resource.getId(getContext(), "tv_sum_value"), showRedText);
        // This text is set on every bind whatever the flag says. Double concatenation prints 100
        // as "100.0" before the currency, and a null currency prints as null.
        viewHolder.setText(Resource.getId(getContext(), "tv_sum_value"), data.realGiftQuota + " " + data.currency);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_pst_points");
    }

    @Override
    protected void click(View view, ItemData<PstUiEntity> itemData) {
        // With no itemAction the click is ignored. Any Throwable from the callback is caught and
        // printed, so it does not propagate out of the click handler.
        if (itemAction != null) {
            try {
                itemAction.accept(view, itemData);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This only stores the flag and triggers no rebind, so rows already shown keep their old state
     * until they are bound again.
     */
    public void setShowRedText(boolean showRedText) {
        this.showRedText = showRedText;
    }

}
