package com.poovam.pinedittextfield;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for pinedittextfield's {@code com.poovam.pinedittextfield.PinField} (not served): a
 * digit field of a fixed number of places (the view's {@code android:maxLength}, else 4) that
 * hands the entered digits to its {@link OnTextCompleteListener} once every place is filled.
 */
public class PinField extends AppCompatEditText {

    private static final int DEFAULT_NO_OF_FIELDS = 4;
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** The number of places: the view's {@code android:maxLength}, else 4. */
    private final int noOfFields;
    private OnTextCompleteListener onTextCompleteListener;

    /**
     * Told the entered text when all places are filled; returns true to close the keyboard.
     */
    public interface OnTextCompleteListener {
        boolean onTextComplete(String enteredText);
    }

    public PinField(Context context) {
        this(context, null);
    }

    public PinField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        int maxLength = attrs == null ? -1 : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", -1);
        noOfFields = maxLength > 0 ? maxLength : DEFAULT_NO_OF_FIELDS;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(noOfFields)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextCompleteListener != null && s.length() == noOfFields
                        && onTextCompleteListener.onTextComplete(s.toString())) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    }
                }
            }
        });
    }

    public void setOnTextCompleteListener(OnTextCompleteListener onTextCompleteListener) {
        this.onTextCompleteListener = onTextCompleteListener;
    }
}
