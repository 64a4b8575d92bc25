package com.syritor.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view in the medium weight of the system sans-serif family. An AppCompatTextView, since
 * MainActivity tints its compound drawables as one.
 */
public class CustomTextViewMedium extends AppCompatTextView {

    public CustomTextViewMedium(Context context) {
        this(context, null);
    }

    public CustomTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface current = getTypeface();
        setTypeface(Typeface.create("sans-serif-medium", current == null ? Typeface.NORMAL : current.getStyle()));
    }
}
