package com.syritor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Chat bubble: a frame whose background is a rounded rectangle with a small triangular arrow on its
 * left edge. The message adapters set the shape per row: the corner radii (top and bottom corners
 * apart), the arrow width (0 hides the arrow and its room) and the arrow position, the distance in
 * pixels of the arrow from the top edge (clamped so the arrow stays on the bubble). Every setter
 * redraws the bubble; the arrow width also moves the children clear of the arrow.
 */
public class BubbleLayoutUi extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    /** Left padding given by the layout; the arrow's room is added to it. */
    private final int basePaddingLeft;
    private float arrowWidth;
    private float arrowPosition;
    private float cornerRadiusTop;
    private float cornerRadiusBottom;

    public BubbleLayoutUi(Context context) {
        this(context, null);
    }

    public BubbleLayoutUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaddingLeft = getPaddingLeft();
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        // The arrow takes room on the left, the children move right by the same amount.
        setPadding(basePaddingLeft + (int) arrowWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    public void setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
    }

    /**
     * MessageAdapter2's name for the arrow position.
     */
    public void setBubbleOffset(float bubbleOffset) {
        setArrowPosition(bubbleOffset);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadiusTop = cornerRadius;
        this.cornerRadiusBottom = cornerRadius;
        invalidate();
    }

    public void setCornerRadiusTop(float cornerRadiusTop) {
        this.cornerRadiusTop = cornerRadiusTop;
        invalidate();
    }

    public void setCornerRadiusBottom(float cornerRadiusBottom) {
        this.cornerRadiusBottom = cornerRadiusBottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float top = Math.min(cornerRadiusTop, height / 2);
        float bottom = Math.min(cornerRadiusBottom, height / 2);
        rect.set(arrowWidth, 0, width, height);
        float[] radii = {top, top, top, top, bottom, bottom, bottom, bottom};
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        if (arrowWidth > 0) {
            float arrowTop = Math.max(0, Math.min(arrowPosition, height - arrowWidth));
            path.moveTo(arrowWidth, arrowTop);
            path.lineTo(0, arrowTop + arrowWidth / 2);
            path.lineTo(arrowWidth, arrowTop + arrowWidth);
            path.close();
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
