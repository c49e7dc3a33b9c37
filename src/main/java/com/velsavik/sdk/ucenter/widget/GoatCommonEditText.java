/*
 * Single-line edit text whose getContent returns the trimmed text.
 */
package com.velsavik.sdk.ucenter.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * One-line text entry whose content is read as a trimmed string.
 */
public class GoatCommonEditText extends AppCompatEditText {
    public GoatCommonEditText(Context context) {
        this(context, null);
    }

    public GoatCommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }

    public String getContent() {
        // Returns "" rather than null when there is no text. For example, "  ab " reads as "ab".
        return getText() == null ? "" : getText().toString().trim();
    }
}
