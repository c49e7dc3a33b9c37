/*
 * Shows a dialog where the user picks one of three age brackets and sends the choice to the
 * server. initView fills the list with three fixed rows, and the adapter callback stores the
 * tapped row's type in ageType. initListener wires two containers: the cancel container flips
 * between the list and an explanation text, and the confirm container either posts ageType through
 * saveAge or, when the list is hidden, dismisses and runs cancelAction. Once the request returns,
 * whatever the outcome, the dialog closes and confirmAction runs; only success clears
 * CommonStorage.isNeedAge.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionAgeLimit;
import com.dalrevex.sdk.bean.UnionAgeRequest;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.view.adapter.AgeAdapter;
import com.dalrevex.sdk.view.widget.CustomLinearLayoutManager;
import com.dalrevex.sdk.views.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 年龄选择弹窗
 */

public class AgeSelectDialog extends BaseDialog {

    /**
     * Rows handed to the adapter; filled in initView by appending, so each further initView call
     * would add three more rows.
     */
    private List<UnionAgeLimit> data = new ArrayList<>();

    private ConstraintLayout clyCancelContainer;
        private TextView tvExplanation;
        private View vLine;
        private RecyclerView rvContent;
    private ConstraintLayout clyConfirmContainer;

    private AgeAdapter adapter;
    private Action cancelAction;
    private Action confirmAction;
    /**
     * Type of the selected bracket (1, 2 or 3, as built in initView); stays 1, the type of the
     * first row, until the adapter reports a tap.
     */
    private int ageType = 1;

    public AgeSelectDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Either action may be null; each is checked before it runs. The other constructor leaves both
     * null.
     */
    public AgeSelectDialog(@NonNull Activity context, Action cancelAction, Action confirmAction) {
        super(context);
        this.cancelAction = cancelAction;
        this.confirmAction = confirmAction;
    }

    @Override
    protected void beforeInitView() {
        // Window features have to be requested before any content is set, so this must precede
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(Resource.getLayout(context, "union_dialog_age_select"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置窗口背景透明
        // Full width with wrapped height here; initView then narrows the width through
        // setWindowsSize.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); //设置窗口大小
    }

    @Override
    protected void initView() {
            setWindowsSize();
        tvExplanation = findViewById(Resource.getId(context, "tv_explanation"));
        vLine = findViewById(Resource.getId(context, "v_line"));
        clyCancelContainer = findViewById(Resource.getId(context, "cly_cancel_container"));
        clyConfirmContainer = findViewById(Resource.getId(context, "cly_confirm_container"));

        rvContent = findViewById(Resource.getId(getContext(), "rv_content"));
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(getContext());
        rvContent.setLayoutManager(manager);

        // The adapter reports the tapped row, and only its type is kept; saveAge sends that value.
        adapter = new AgeAdapter(getContext(), new BiConsumer<View, ItemData<UnionAgeLimit>>() {
            @Override
            public void accept(View view, ItemData<UnionAgeLimit> item) throws Throwable {
                ageType = item.data.type;
            }
        });
        // Types 1 to 3 follow the display order of the rows, so the first row shown matches the
        // default ageType.
        data.add(new UnionAgeLimit(Resource.getStringValue(context, "union_age_under_16_years_old"), Resource.getStringValue(context, "union_age_limit_5000_jpy"), 1));
        data.add(new UnionAgeLimit(Resource.getStringValue(context, "union_age_between_16_and_19_years_old"), Resource.getStringValue(context, "union_age_limit_20000_jpy"), 2));
        data.add(new UnionAgeLimit(Resource.getStringValue(context, "union_age_20_years_and_above"), Resource.getStringValue(context, "union_age_no_limit"), 3));
        adapter.setData(data);
        rvContent.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // With both turned off, back presses and outside taps cannot close the dialog; it closes
        // only through the confirm container paths.
        setCanceledOnTouchOutside(false);
        setCancelable(false);


        clyCancelContainer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The visibility of rvContent doubles as the mode flag that the confirm button
                // reads: hiding the list and divider switches to the cancel description, and
                // tapping again restores the list and the original explanation.
                if (rvContent.getVisibility() == View.VISIBLE) {
                    rvContent.setVisibility(View.GONE);
                    vLine.setVisibility(View.GONE);
                    tvExplanation.setText(Resource.getStringValue(context, "union_age_cancel_describe"));
                }else {
                    rvContent.setVisibility(View.VISIBLE);
                    vLine.setVisibility(View.VISIBLE);
                    tvExplanation.setText(Resource.getStringValue(context, "union_age_explanation"));
                }
            }
        });

        clyConfirmContainer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // List visible means the user is choosing, so the choice is posted; list hidden
                // means cancel mode, so confirming closes the dialog and runs cancelAction without
                // any request.
                if (rvContent.getVisibility() == View.VISIBLE) {
                    saveAge();
                }else {
                    dismiss();
                    if (cancelAction != null) {
                        try {
                            cancelAction.run();
                        } catch (Throwable e) {
                            // Checked throwables from the action are wrapped so they can leave the
                            // click callback, which cannot declare them.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {

    }
    private void setWindowsSize() {
        // 横屏：取屏幕宽度与 981 的较小值
        // 竖屏：屏幕的宽度 乘以 981/1080
        if (Screen.isScreenLandscape(context)) {
            // Landscape example: a width of 2340 is capped to 981, while 800 stays 800.
            int screenWidth = Math.min(Screen.getScreenWidth(context), 981);
            setSize(screenWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        } else {
            // Portrait example: 1080 gives 981, and 720 gives 720 * 981 / 1080 = 654; multiplying
            // before dividing keeps integer precision.
            int screenWidth = Screen.getScreenWidth(context) * 981 / 1080;
            setSize(screenWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    private void saveAge(){

        UnionAgeRequest unionAgeRequest = new UnionAgeRequest();
        unionAgeRequest.ageType = ageType;

        // The TypeToken tells the HTTP layer to parse the body as Resp<None>. All three callbacks
        // dismiss and then run confirmAction, so the caller moves on whether or not the save
        // succeeded.
        UnionHttpApi.postSaveAge(context, unionAgeRequest, new DispatcherCallback<None>() {
            @Override
            public void onSuccess(String msg, None obj) {
                // Clearing the flag records that the age was saved; the failure and error paths
                // leave it as it was.
                CommonStorage.isNeedAge = false;
                dismiss();
                if (confirmAction != null) {
                    try {
                        confirmAction.run();
                    } catch (Throwable e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismiss();
                if (confirmAction != null) {
                    try {
                        confirmAction.run();
                    } catch (Throwable e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                dismiss();
                if (confirmAction != null) {
                    try {
                        confirmAction.run();
                    } catch (Throwable e1) {
                        throw new RuntimeException(e1);
                    }
                }
            }
        }, new TypeToken<Resp<None>>() {});
    }
}
