/*
 * Numeric single-line field capped at CODE_LENGTH characters. After every change, a text watcher
 * tells the listener whether the code is complete.
 */
package com.velsavik.sdk.ucenter.widget.captcha;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry of the e-mailed verification code (CODE_LENGTH digits). The listener hears when the code
 * is complete and when it is being typed again.
 */
public class CaptchaView extends AppCompatEditText {
    public static final int CODE_LENGTH = 6;

    public interface InputStateListener {
        void inputComplete(String text);

        void inputting();
    }

    private InputStateListener inputStateListener;

    public CaptchaView(Context context) {
        this(context, null);
    }

    public CaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter cuts off typed or pasted characters beyond six, so the text never
        // grows longer than six.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.5f);
        setSingleLine();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while no listener is set are not reported, and setting a listener
                // later does not replay the current text.
                if (inputStateListener == null) {
                    return;
                }
                // Exactly six characters fires inputComplete with the text. Any other length,
                // including deleting back from six, fires inputting, so a listener hears about
                // each edit.
                if (s.length() == CODE_LENGTH) {
                    inputStateListener.inputComplete(s.toString());
                } else {
                    inputStateListener.inputting();
                }
            }
        });
    }

    public void setInputStateListener(InputStateListener listener) {
        this.inputStateListener = listener;
    }

    public String getInputContent() {
        // Returns the raw, untrimmed text, or "" when there is none.
        return getText() == null ? "" : getText().toString();
    }
}
