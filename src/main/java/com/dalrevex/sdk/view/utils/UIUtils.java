/*
 * Static helpers for the login dialogs: reading a trimmed input, and turning the configured
 * privacy sentence into text with two clickable labels.
 */
package com.dalrevex.sdk.view.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.view.widget.RichTextClickable;

/**
 * Small helpers of the login dialogs.
 */
public class UIUtils {

    /**
     * The text of an input without surrounding blanks.
     */
    public static String trim(EditText editText) {
        // trim() strips leading and trailing characters up to U+0020, so an input of only spaces
        // gives an empty string.
        return editText.getText().toString().trim();
    }

    /**
     * Shows the server's privacy sentence with its privacy-agreement and terms-of-service labels
     * as links to the given listeners. A label missing from the sentence stays plain text.
     */
    public static void setPrivacyService(TextView textView, View.OnClickListener privacyListener, View.OnClickListener teamOfServiceListener) {
        // Without a loaded config or with an empty sentence, the view keeps its current text.
        if (UIDataStorage.getCfg() == null || TextUtils.isEmpty(UIDataStorage.getCfg().content.unionUIPrivacyPolicy)) {
            return;
        }
        String text = UIDataStorage.getCfg().content.unionUIPrivacyPolicy;
        // Looks up the theme colour resource by name and then its value; both links use it.
        int color = ResourcesCompat.getColor(textView.getResources(), Resource.getColor(textView.getContext(), "union_theme_red_enable"), null);
        SpannableString spannableString = new SpannableString(text);
        setLink(spannableString, text, UIDataStorage.getCfg().content.unionUIPrivacyAgreement, privacyListener, color);
        setLink(spannableString, text, UIDataStorage.getCfg().content.unionUITeamOfService, teamOfServiceListener, color);
        // The movement method lets the spans receive taps; the transparent highlight hides the tap
        // flash.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(spannableString);
    }

    private static void setLink(SpannableString spannableString, String text, String label, View.OnClickListener listener, int color) {
        // Only the first occurrence becomes a link. For example, label "Terms" in "Read the Terms"
        // starts at 9, so the span covers 9 to 14.
        int start = TextUtils.isEmpty(label) ? -1 : text.indexOf(label);
        if (start < 0) {
            return;
        }
        spannableString.setSpan(new RichTextClickable(listener).setTextColor(color), start, start + label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
