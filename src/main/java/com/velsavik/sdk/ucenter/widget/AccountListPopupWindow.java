/*
 * Drop-down popup that lists saved accounts in a RecyclerView under an anchor view. Its adapter is
 * only created in setAdapterListener, so that method must run before setData or show. show widens
 * the popup past the anchor, shifts it left by one shadow width and then marks the row matching
 * selectText.
 */
package com.velsavik.sdk.ucenter.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.ItemData;
import com.velsavik.sdk.functions.BiConsumer;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.velsavik.sdk.ucenter.widget.adapter.LoginAccountAdapter;

import java.util.List;

public class AccountListPopupWindow  extends PopupWindow {

    private Context context;


    public static final  int MIN_SIZE = 3;
    private static final  int SHADOW_WIDTH = 8;
    private static final  int TOP_HEIGHT = 32;
    private static final  int BOTTOM_HEIGHT = 24;
    private BiConsumer<View, ItemData<AccountEntity>> action;
    private RecyclerView rvAccount;
    private LoginAccountAdapter adapter;

    public AccountListPopupWindow(@NonNull Context context) {
        super(context);
        this.context = context;
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(context).inflate(R.layout.goat_popup_account_list,null));
        initView(context);
    }

    private void initView(Context context) {
        rvAccount = getContentView().findViewById(R.id.lv_account);
        rvAccount.setLayoutManager(new CustomLinearLayoutManager(context));
    }

    public void setData(List<AccountEntity> data) {
        adapter.setData(data);
    }

    public void setAdapterListener(BiConsumer<View, ItemData<AccountEntity>> action){
        this.action  = action;
        // Each call builds a fresh adapter, which drops any data set on the previous one.
        adapter = new LoginAccountAdapter(context,action);
        rvAccount.setAdapter(adapter);
    }


    public void show(View anchor,String selectText) {
        // The width is the anchor width plus three times the 8dp shadow width. With a 300 px
        // anchor at density 2 this is 300 + 16 × 3 = 348 px, and the x offset is -16 px.
        setWidth((int) (anchor.getMeasuredWidth() + dp2px(SHADOW_WIDTH) * (MIN_SIZE) ));
        showAsDropDown(anchor, (int) - dp2px(SHADOW_WIDTH), 0);
        adapter.setSelectedText(selectText);
    }

    private float dp2px(float dp) {
        return UiUtils.dp2px(context, dp);
    }
}
