package com.syritor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the regular text style used inside chat bubbles (sender names); the default
 * typeface is kept.
 */
public class CustomTextViewRegularChats extends TextView {

    public CustomTextViewRegularChats(Context context) {
        super(context);
    }

    public CustomTextViewRegularChats(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
