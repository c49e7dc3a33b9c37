/*
 * Small view helpers for the user center. They colour every case-insensitive occurrence of a word
 * in a TextView, convert dp to pixels, and build a scale-pulse animator.
 */
package com.velsavik.sdk.ucenter.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.base.R;

import java.util.Locale;

public class UiUtils {

    private static final String GOAT_ID = "Goat ID";

    /**
     * Shows text with each "Goat ID" in it in the theme colour.
     */
    public static void setGoatIdHighLight(Context context, String text, TextView textView) {
        setTextHighLight(context, text, GOAT_ID, textView);
    }

    /**
     * Shows full with each occurrence of part (case-insensitive) in the theme colour; an empty
     * part shows full as it is.
     */
    public static void setTextHighLight(Context context, String full, String part, TextView textView) {
        // A missing view or text does nothing, and the view keeps its old text.
        if (textView == null || full == null) {
            return;
        }
        SpannableString spannable = new SpannableString(full);
        if (!TextUtils.isEmpty(part)) {
            int color = context.getResources().getColor(R.color.goat_theme_red_enable);
            String lowerFull = full.toLowerCase(Locale.ROOT);
            String lowerPart = part.toLowerCase(Locale.ROOT);
            // Matching runs on lower-cased copies, while spans go on the original text at the same
            // positions.
            int start = lowerFull.indexOf(lowerPart);
            while (start >= 0) {
                // Each match gets a new span object, because setting one span instance twice would
                // move it rather than repeat it.
                spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the end of each match, so matches never overlap. For
                // example, part "aa" in "aaaa" colours 0–2 and 2–4, which is two spans.
                start = lowerFull.indexOf(lowerPart, start + part.length());
            }
        }
        textView.setText(spannable);
    }

    public static float dp2px(Context context, float dp) {
        // Uses this screen's display metrics. For example, 10 dp at density 2.0 gives 20.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * A short press-like pulse of the view.
     */
    public static Animator scaleAnimator(View view) {
        // Both axes shrink to 90% and back together over 200 ms. The caller must start the
        // returned animator.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f, 1f));
        set.setDuration(200);
        return set;
    }
}
