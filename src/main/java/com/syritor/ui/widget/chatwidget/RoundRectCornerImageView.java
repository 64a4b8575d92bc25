/*
 * Clips the image to a rounded rectangle the size of the view before the normal image drawing
 * runs, so every corner is cut with an 18-pixel radius.
 */
package com.syritor.ui.widget.chatwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundRectCornerImageView extends ImageView {

    private Path path;
    private RectF bounds;
    private float cornerRadius = 18;

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPath();
    }

    private void initPath() {
        this.path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip rectangle is rebuilt from the current width and height on every draw, so the
        // rounding follows size changes; reset() drops the previous frame's outline before the new
        // one is added.
        bounds = new RectF(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
