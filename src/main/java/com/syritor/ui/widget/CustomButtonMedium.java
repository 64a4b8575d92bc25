package com.syritor.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the medium weight of the system sans-serif family.
 */
public class CustomButtonMedium extends Button {

    public CustomButtonMedium(Context context) {
        this(context, null);
    }

    public CustomButtonMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface current = getTypeface();
        setTypeface(Typeface.create("sans-serif-medium", current == null ? Typeface.NORMAL : current.getStyle()));
    }
}
