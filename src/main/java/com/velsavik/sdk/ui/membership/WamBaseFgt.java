/*
 * Common base for the membership pages. It binds the shared title text, makes the back button pop
 * the current page through PageUtils, and sizes the title bar from the screen width. Subclasses
 * call super.initView first, because they use tvTitle right after it.
 */
package com.velsavik.sdk.ui.membership;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.common.interfaces.IDispatcher;
import com.velsavik.sdk.common.utils.Screen;
import com.velsavik.sdk.ui.core.BaseFgt;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.velsavik.sdk.ui.core.PageUtils;

abstract class WamBaseFgt extends BaseFgt {
    protected TextView tvTitle;

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        tvTitle = findViewById(R.id.tv_global_login_title, TextView.class);

        findViewById(R.id.ic_global_login_back, RelativeLayout.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageUtils.popFgt(activity);
            }
        });


        // Casting its layout params to FrameLayout.LayoutParams assumes this view's parent is a
        // FrameLayout; any other parent type would throw ClassCastException.
        ConstraintLayout titleFrameLayout = findViewById(R.id.layout_global_login_title_content, ConstraintLayout.class);
        //按屏幕宽度设置标题栏高度
        FrameLayout.LayoutParams ivBgTitleParams = (FrameLayout.LayoutParams) titleFrameLayout.getLayoutParams();
        DisplayMetrics dm = Screen.getDisplayMetrics(activity);
        // Height is 4.8% of the screen width in pixels, truncated by the int cast: a
        // 1080-pixel-wide screen gives 51.84, so 51.
        ivBgTitleParams.height = (int) (dm.widthPixels * 0.048);
    }

    /**
     * Unchecked cast, so the caller's declared type picks V. Key 1 must hold a MembershipApi and
     * key 2 a GoatIDispatcher, or the caller's assignment throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <V extends IDispatcher> V findCallbackByKey(int key) {
        return (V) MembershipManager.uiCallbacks.get(key);
    }
}
