/*
 * Base for the user-center pages. It inflates the subclass layout and sends every click wired
 * through setOnClickListener to onClick, via one SingleClickListener built on this fragment. Once
 * the view exists it calls initView and then initData. Loading can be lazy instead: when
 * isLazyModel returns true, onViewCreated skips initData, and the first onResume runs it either at
 * once or after delayTime milliseconds. The shared close button with id iv_close pops the current
 * page through PageUtils.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.ucenter.listener.SingleClickListener;
import com.velsavik.sdk.ucenter.utils.PageUtils;

public abstract class BaseFgt extends Fragment implements View.OnClickListener {
    /**
     * Set true in onResume and false in onPause, so it follows whether the page is resumed.
     */
    public boolean isVisibleToUser;
    /**
     * Flow tag that setAction supplies before the page shows; subclasses switch on it, and the
     * empty default matches none of their cases.
     */
    protected String action = "";
    protected FragmentActivity activity;
    protected ImageView closeBtn;
    /**
     * Set only by the lazy path in onResume; until it is true, onResume never consults
     * isNeedReloadData.
     */
    protected boolean isDataFirstLoaded;
    private SingleClickListener mSingleClickListener;

    public void setAction(String action) {
        this.action = action;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        setOnClickListener(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        // Must exist before initView runs, since initView and subclasses wire their buttons
        // through setOnClickListener.
        mSingleClickListener = new SingleClickListener(this);
        // Any throwable from initView or initData is caught and shown as a generic error toast, so
        // it does not escape onViewCreated.
        try {
            if (getActivity() != null) {
                Log.e("UserCenter", "Action : " + action);
                initView(getActivity());
                if (!isLazyModel()) {
                    initData(getActivity());
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            toastMsg(getString(R.string.goat_common_error));
        }
    }

    @Override
    public void onClick(View v) {
        // Closes only when initView found an iv_close view; subclasses hand the ids they don't
        // handle up to here.
        if (v.getId() == R.id.iv_close && closeBtn != null) {
            PageUtils.popFgt(activity);
        }
    }

    protected void initView(FragmentActivity activity) {
        // The close button is optional in a layout; when it is absent, closeBtn stays null and
        // onClick ignores the id.
        closeBtn = PageUtils.findViewById(getView(), R.id.iv_close, ImageView.class);
        if (closeBtn != null) {
            setOnClickListener(closeBtn);
        }
    }

    public abstract int getLayoutId();

    public void initData(FragmentActivity activity) {
    }

    /**
     * The class argument only fixes the generic return type; the view is not checked against it,
     * so a wrong class fails with ClassCastException at the caller's assignment.
     */
    public <V extends View> V findViewById(int id, Class<V> eClass) {
        return getView().findViewById(id);
    }

    /**
     * Null entries are skipped, so callers can pass views that a layout may lack.
     */
    public void setOnClickListener(View... viewList) {
        for (View view : viewList) {
            if (view != null) {
                view.setOnClickListener(mSingleClickListener);
            }
        }
    }

    protected void toastMsg(String msg) {
        Toaster.show(getActivity(), msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
        // After the first load, each resume fetches again only if isNeedReloadData says so; in
        // eager mode this class leaves the flag false, so resumes load nothing.
        if (isDataFirstLoaded) {
            if (isNeedReloadData()) {
                initData(getActivity());
            }
        } else {
            if (isLazyModel()) {
                // Zero or negative delays load at once; for example, a delayTime of 300 posts the
                // load 300 ms later on a Handler for the calling thread.
                if (delayTime() < 1) {
                    initData(getActivity());
                    isDataFirstLoaded = true;
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached during the delay; then the load
                            // is skipped and isDataFirstLoaded stays false, so the next onResume
                            // tries again.
                            if (BaseFgt.this.getActivity() != null) {
                                initData(getActivity());
                                isDataFirstLoaded = true;
                            } else {
                                Logger.print(new String[]{"BaseFgt - onResume postDelayed", "activity is null"});
                            }
                        }
                    }, delayTime());
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }

    /**
     * Hooks for subclasses; the defaults give an eager page that loads once, with no delay and no
     * reload.
     */
    protected boolean isNeedReloadData() {
        return false;
    }

    public boolean isLazyModel() {
        return false;
    }

    public long delayTime() {
        return 0l;
    }


}
