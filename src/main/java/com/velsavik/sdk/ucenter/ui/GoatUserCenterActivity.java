/*
 * Full-screen host activity for the user-center pages. On a fresh start it builds the page whose
 * name PageUtils.currentFgtName holds, gives it UserCenter's launch action, and adds it to the
 * placeholder container on the UI_STACK_NAME back stack. Back either closes the activity or hands
 * the pop to PageUtils.
 */
package com.velsavik.sdk.ucenter.ui;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;
import com.velsavik.sdk.ucenter.utils.PageUtils;

/**
 * Hosts the user-center pages: it opens the page that PageUtils.startIntent named, and back pops
 * one page (or closes all when backPressedFinish is set).
 */
public class GoatUserCenterActivity extends AppCompatActivity {
    /**
     * This class never writes this field. While it is true, back closes the whole activity instead
     * of popping one page.
     */
    public boolean backPressedFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.goat_layout_ui_place_holder);
        // Pages are added only on a fresh start. After a recreation the fragment manager restores
        // the pages itself, so adding again would stack a duplicate page.
        if (savedInstanceState == null) {
            BaseFgt fgt = PageUtils.createByName(PageUtils.currentFgtName, null);
            // When there is no page for that name, the activity closes rather than showing an
            // empty container.
            if (fgt == null) {
                finish();
                return;
            }
            fgt.setAction(UserCenter.getLaunchAction());
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(PageUtils.UI_STACK_NAME)
                    .add(R.id.flt_place_holder, fgt)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressedFinish) {
            finish();
        } else {
            PageUtils.popFgt(this);
        }
    }
}
