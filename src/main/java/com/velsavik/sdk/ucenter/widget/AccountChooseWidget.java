/*
 * A tappable row shows the current account next to an arrow that opens a drop-down list of other
 * accounts. Tapping the row rotates the arrow to 180 degrees, shows the popup and detaches the
 * row's click listener. The popup's dismiss listener rotates the arrow back and reattaches that
 * listener, so the popup cannot be opened twice. Item picks are forwarded to the caller's listener
 * and close the popup. Deletions resize the popup by closing and reopening it, and mReshowing
 * keeps the dismiss listener from undoing the open state in between.
 */
package com.velsavik.sdk.ucenter.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.functions.BiConsumer;

import java.util.List;

public class AccountChooseWidget extends FrameLayout {


    private TextView mTvCurrentAccount;
    private ImageView mIvMore;
    private AccountMorePopWindow mAccountMorePopWindow;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private View mInflate;
    /**
     * True only while a delete-driven dismiss is followed by an immediate reshow; onDismiss then
     * leaves the arrow and the click listener untouched.
     */
    private boolean mReshowing;

    public AccountChooseWidget(@NonNull Context context) {
        this(context, null);
    }

    public AccountChooseWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountChooseWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mInflate = LayoutInflater.from(context).inflate(R.layout.goat_widget_account_choose, this);
        mTvCurrentAccount = findViewById(R.id.tv_acw_current);
        mIvMore = findViewById(R.id.iv_acw_more);
        mTvCurrentAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text hides the arrow; non-empty text does not show it again, only setData
                // does.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    mIvMore.setVisibility(GONE);
                }
            }
        });

        mAccountMorePopWindow = new AccountMorePopWindow(context);
        mAccountMorePopWindow.setAnimationStyle(R.style.goat_sty_anim_popup);
        mAccountMorePopWindow.setOutsideTouchable(true);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UcSdk", "onClick");
                if (!mAccountMorePopWindow.isShowing()) {
                    toggleIconAnimation(true);
                    mAccountMorePopWindow.show(mInflate);
                    // Removing the listener while the popup is open stops a second tap from
                    // restarting the arrow animation; onDismiss restores it.
                    mInflate.setOnClickListener(null);
                }
            }
        };
        mInflate.setOnClickListener(clickListener);

        PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d("UcSdk", "onDismiss");
                // Skipped during a reshow, so the arrow stays rotated and the row stays without a
                // click listener while the popup is reopened.
                if (mReshowing) {
                    return;
                }
                toggleIconAnimation(false);
                mInflate.setOnClickListener(clickListener);
            }
        };
        mAccountMorePopWindow.setOnDismissListener(dismissListener);

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
                mAccountMorePopWindow.dismiss();
            }
        };
        mAccountMorePopWindow.setItemClickListener(itemClickListener);

    }

    private void toggleIconAnimation(boolean forward) {

        // Rotates about the arrow's centre, from 0 to 180 degrees when opening and from 180 back
        // to 0 when closing.
        RotateAnimation animation = new RotateAnimation(forward ? 0 : 180, forward ? 180 : 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The row ignores taps for the 400 ms of the rotation.
                mInflate.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mInflate.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(400);
        // Holds the arrow at its end angle after the animation instead of letting it snap back.
        animation.setFillAfter(true);
        mIvMore.startAnimation(animation);
    }


    public void setCurrentAccountText(@Nullable String text) {
        getTvCurrentAccount().setText(text);
    }

    public TextView getTvCurrentAccount() {
        return mTvCurrentAccount;
    }

    public ImageView getIvMore() {
        return mIvMore;
    }

    public void setData(List<String> data) {

        // A null or empty list hides the arrow; the list is passed on to the popup either way.
        if (data ==null || data.isEmpty()){
            mIvMore.setVisibility(GONE);
        }else {
            mIvMore.setVisibility(VISIBLE);
        }
        mAccountMorePopWindow.setData(data);
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemDeleteListener(AccountMorePopWindow.OnItemDeleteListener onItemDeleteListener) {
        mAccountMorePopWindow.setItemDeleteListener(new BiConsumer<Integer, Integer>() {
            @Override
            public void accept(Integer position, Integer count) throws Throwable {


                // The popup shows at most MIN_SIZE rows, so it only needs resizing when fewer
                // remain. For example, deleting down to 2 accounts closes the popup and reopens it
                // two rows tall, while deleting from 5 to 4 leaves it as it is.
                if (count < AccountMorePopWindow.MIN_SIZE){
                    // While the popup is shown again, the arrow and click state stay as they are.
                    mReshowing = count > 0;
                    mAccountMorePopWindow.dismiss();
                    mReshowing = false;
                    mAccountMorePopWindow.show(mInflate);
                }

                if (onItemDeleteListener != null){
                    onItemDeleteListener.onDeleteItem(position,count);
                }
                // Once the last account is gone, the shown text is cleared, which also hides the
                // arrow through the text watcher, and the arrow is rotated back to 0.
                if (count == 0){
                    mTvCurrentAccount.setText("");
                    mAccountMorePopWindow.dismiss();
                    toggleIconAnimation(false);
                }
            }
        });

    }

    public String getContent() {
        return getTvCurrentAccount() == null ? "" : getTvCurrentAccount().getText().toString();
    }
}
