package com.syritor.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syritor.R;

/**
 * In-app numeric keypad of the PIN, OTP and paper-key screens (layout view_keyboard: keys
 * kb_key_0 to kb_key_9 and kb_key_delete). It writes into the field given to {@link #setView}: a
 * digit key appends its digit, the delete key removes the last character, each by setting the
 * field's whole text, so the screens read the input through the field's own text watchers (the
 * PIN screens take the PIN when a change brings in six characters at once). The field's own filters (android:maxLength) apply;
 * {@link #setMaxInputLenght} caps the length on top of them.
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
        if (text != null && text.length() < maxInputLength) {
            inputView.setText(text.toString() + digit);
            // A watcher may have replaced the text meanwhile, so the length is read afresh.
            inputView.setSelection(inputView.length());
        }
    }

    private void onDelete(View key) {
        if (inputView == null) {
            return;
        }
        Editable text = inputView.getText();
        if (text != null && text.length() > 0) {
            inputView.setText(text.subSequence(0, text.length() - 1));
            inputView.setSelection(inputView.length());
        }
    }
}
