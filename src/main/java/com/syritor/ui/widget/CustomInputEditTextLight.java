package com.syritor.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Edit text in the light weight of the system sans-serif family. A TextInputEditText, since
 * ContactUsFragment checks its fields as such.
 */
public class CustomInputEditTextLight extends TextInputEditText {

    public CustomInputEditTextLight(Context context) {
        this(context, null);
    }

    public CustomInputEditTextLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface current = getTypeface();
        setTypeface(Typeface.create("sans-serif-light", current == null ? Typeface.NORMAL : current.getStyle()));
    }
}
