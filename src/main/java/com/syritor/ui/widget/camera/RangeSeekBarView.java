package com.syritor.ui.widget.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The range bar of the video trimmer, named by {@link com.syritor.callbacks.RangeSeekListener}'s
 * callbacks. No screen of the app shows it or listens to it, so it holds no range of its own.
 */
public class RangeSeekBarView extends View {

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
