/*
 * Rounded white drop-down popup that lists account names in a ListView under an anchor, at most
 * MIN_SIZE rows tall. Row clicks record the selected position in the adapter and are passed to a
 * single outside listener. Delete events from the adapter go to the BiConsumer set through
 * setItemDeleteListener. show sizes the popup from the anchor width and the measured height of the
 * first row, and does nothing while the adapter is empty.
 */
package com.velsavik.sdk.ucenter.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.functions.BiConsumer;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.velsavik.sdk.ucenter.widget.adapter.AccountMoreAdapter;

import java.util.List;

public class AccountMorePopWindow extends PopupWindow {


    private AccountMoreAdapter mAccountMoreAdapter;
    private ListView mLvAccountMore;

    public static final  int MIN_SIZE = 3;
    private static final  int SHADOW_WIDTH = 8;
    private static final  int TOP_HEIGHT = 32;
    private static final  int BOTTOM_HEIGHT = 24;
    private AdapterView.OnItemClickListener mItemClickListener;
    private Context context;


    public interface OnItemDeleteListener{
        void onDeleteItem(int position ,int count);
    }
    public AccountMorePopWindow(@NonNull Context context) {
        super(context);

        this.context = context;

        Resources res = context.getResources();
        Drawable background = ResourcesCompat.getDrawable(res, R.drawable.goat_shape_solid_white_corner_10, null);
        setBackgroundDrawable(background);

        setContentView(LayoutInflater.from(context).inflate(R.layout.goat_widget_account_more, null));

        initView(context);
    }

    private void initView(@NonNull Context context) {
        mLvAccountMore = getContentView().findViewById(R.id.lv_account_more);
        mAccountMoreAdapter = new AccountMoreAdapter(context);
        mLvAccountMore.setAdapter(mAccountMoreAdapter);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Without a listener a tap changes nothing, not even the selected row.
                if (mItemClickListener != null) {
                    mAccountMoreAdapter.setSelectedPosition(position);
                    mItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        };
        mLvAccountMore.setOnItemClickListener(listener);

    }


    public void setData(List<String> data) {
        mAccountMoreAdapter.setData(data);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void show(View anchor) {
        // An empty adapter leaves the popup hidden, which also keeps measureContentHeight from
        // asking for row 0 of an empty list.
        if (validData()) {
            // For example, a 300 px anchor at density 2 gives a width of 300 + 16 × 3 = 348 px,
            // and the popup is placed 16 px to the left of the anchor.
            setWidth((int) (anchor.getMeasuredWidth() + dp2px(SHADOW_WIDTH) * (MIN_SIZE)));
            setHeight(measureContentHeight(anchor));
            showAsDropDown(anchor, (int) -dp2px(SHADOW_WIDTH), 0);
        }

    }

    // Height for at most MIN_SIZE rows plus top and bottom padding
    private int measureContentHeight(View anchor) {
        // Only row 0 is measured, so every row is assumed to be as tall as the first one.
        View child = mAccountMoreAdapter.getView(0, null, mLvAccountMore);
        // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural size. For
        // example, a 40 px row with 5 items at density 2 gives 40 × 3 + 64 + 48 = 232 px.
        child.measure(0, 0);
        int height = child.getMeasuredHeight();
        return (int) (height * Math.min(mAccountMoreAdapter.getCount(), MIN_SIZE) + dp2px(TOP_HEIGHT) + dp2px(BOTTOM_HEIGHT));
    }

    public boolean validData() {
        return mAccountMoreAdapter.getCount() != 0;
    }

    private float dp2px(float dp) {
        return UiUtils.dp2px(context, dp);
    }

    public void setItemDeleteListener(BiConsumer<Integer, Integer> onItemDeleteListener) {
        this.mAccountMoreAdapter.setItemDeleteListener(onItemDeleteListener);
    }
}
