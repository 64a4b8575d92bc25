package com.syritor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit text of the regular text style; the default typeface is kept. The three constructors are
 * those that util.EditTextExtendedListener calls.
 */
public class CustomInputEditTextRegular extends EditText {

    public CustomInputEditTextRegular(Context context) {
        super(context);
    }

    public CustomInputEditTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomInputEditTextRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
