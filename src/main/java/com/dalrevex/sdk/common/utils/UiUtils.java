/*
 * Colours every match of a substring inside a TextView's text.
 */
package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Text helpers of the account screens.
 */
public class UiUtils {
    /** Shows text with each occurrence of highLight in the SDK's theme colour. */
    public static void setTextHighLight(Activity activity, String text, String highLight, TextView textView) {
        SpannableString spannable = new SpannableString(text);
        if (highLight != null && !highLight.isEmpty()) {
            // The colour is looked up by resource name, so the app must contain
            // union_theme_red_enable.
            int color = ContextCompat.getColor(activity, Resource.getColor(activity, "union_theme_red_enable"));
            // Each search starts after the previous match, so matches never overlap: in "aaa",
            // "aa" colours only positions 0 to 2.
            for (int i = text.indexOf(highLight); i >= 0; i = text.indexOf(highLight, i + highLight.length())) {
                spannable.setSpan(new ForegroundColorSpan(color), i, i + highLight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
    }
}
