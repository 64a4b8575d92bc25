package com.syritor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the regular text style; the default typeface is kept.
 */
public class CustomButtonRegular extends Button {

    public CustomButtonRegular(Context context) {
        super(context);
    }

    public CustomButtonRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
