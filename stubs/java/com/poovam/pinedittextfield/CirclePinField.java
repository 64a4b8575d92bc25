package com.poovam.pinedittextfield;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for pinedittextfield's {@code com.poovam.pinedittextfield.CirclePinField}: a
 * {@link PinField} whose entered digits are shown masked.
 */
public class CirclePinField extends PinField {

    public CirclePinField(Context context) {
        this(context, null);
    }

    public CirclePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
