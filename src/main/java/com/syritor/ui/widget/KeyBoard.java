package com.syritor.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syritor.R;

/**
 * In-app numeric keypad of the PIN, OTP and paper-key screens (layout view_keyboard: keys
 * kb_key_0 to kb_key_9 and kb_key_delete). It writes into the field given to {@link #setView}: a
 * digit key sets the text with its digit added, so the field's text watchers see the whole entry
 * as the change (onTextChanged count is the new length: the PIN screens act on count 6); the
 * delete key removes the last character. A full field (android:maxLength) takes no more digits;
 * {@link #setMaxInputLenght} caps the length on top of it.
 */
public class KeyBoard extends LinearLayout {

    private static final int[] DIGIT_KEYS = {
            R.id.kb_key_0, R.id.kb_key_1, R.id.kb_key_2, R.id.kb_key_3, R.id.kb_key_4,
            R.id.kb_key_5, R.id.kb_key_6, R.id.kb_key_7, R.id.kb_key_8, R.id.kb_key_9
    };

    private EditText inputView;
    private int maxInputLength = Integer.MAX_VALUE;

    public KeyBoard(Context context) {
        this(context, null);
    }

    public KeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_keyboard, this);
        for (int digit = 0; digit < DIGIT_KEYS.length; digit++) {
            final char key = (char) ('0' + digit);
            findViewById(DIGIT_KEYS[digit]).setOnClickListener(v -> onDigit(key));
        }
        findViewById(R.id.kb_key_delete).setOnClickListener(this::onDelete);
    }

    /**
     * Binds the keypad to the field it types into. The system keyboard is not opened for that field.
     */
    public void setView(EditText view) {
        this.inputView = view;
        view.setShowSoftInputOnFocus(false);
    }

    /**
     * Largest number of characters the keypad enters (the name is the callers').
     */
    public void setMaxInputLenght(int maxInputLength) {
        this.maxInputLength = maxInputLength;
    }

    private void onDigit(char digit) {
        if (inputView == null) {
            return;
        }
        Editable text = inputView.getText();
        if (text != null && text.length() < Math.min(maxInputLength, fieldMaxLength())) {
            inputView.setText(text.toString() + digit);
            // A watcher may have replaced the text meanwhile, so the length is read afresh.
            inputView.setSelection(inputView.length());
        }
    }

    /** The field's android:maxLength, or no limit. */
    private int fieldMaxLength() {
        for (InputFilter filter : inputView.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return Integer.MAX_VALUE;
    }

    private void onDelete(View key) {
        if (inputView == null) {
            return;
        }
        Editable text = inputView.getText();
        if (text != null && text.length() > 0) {
            text.delete(text.length() - 1, text.length());
            inputView.setSelection(inputView.length());
        }
    }
}
