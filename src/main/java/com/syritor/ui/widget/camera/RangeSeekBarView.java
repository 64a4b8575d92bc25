package com.syritor.ui.widget.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syritor.callbacks.RangeSeekListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal bar with two thumbs (index 0 the start, index 1 the end) that choose a range, each
 * value a percentage (0 to 100) of the bar's width; the start never passes the end. Listeners are
 * told when a thumb is taken (onRangeStart), moved (onRangeMove) and let go (onRangeEnd), and when
 * the bar lays out anew and puts both thumbs back at 0 and 100 (onRangeReset).
 */
public class RangeSeekBarView extends View {

    private final float[] values = {0f, 100f};
    private final List<RangeSeekListener> listeners = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int activeThumb = -1;

    public RangeSeekBarView(Context context) {
        this(context, null);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(3 * density);
        rangePaint.setColor(Color.WHITE);
        rangePaint.setStrokeWidth(3 * density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int index = 0; index < values.length; index++) {
            values[index] = index == 0 ? 0f : 100f;
            for (RangeSeekListener listener : listeners) {
                listener.onRangeReset(this, index, values[index]);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, linePaint);
        float start = toX(values[0]);
        float end = toX(values[1]);
        canvas.drawLine(start, y, end, y, rangePaint);
        canvas.drawCircle(start, y, thumbRadius, rangePaint);
        canvas.drawCircle(end, y, thumbRadius, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float touched = toValue(event.getX());
                activeThumb = Math.abs(touched - values[0]) <= Math.abs(touched - values[1]) ? 0 : 1;
                for (RangeSeekListener listener : listeners) {
                    listener.onRangeStart(this, activeThumb, values[activeThumb]);
                }
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activeThumb < 0) {
                    return false;
                }
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeThumb < 0) {
                    return false;
                }
                moveThumb(event.getX());
                for (RangeSeekListener listener : listeners) {
                    listener.onRangeEnd(this, activeThumb, values[activeThumb]);
                }
                activeThumb = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Puts the active thumb under x, kept between 0 and 100 and on its side of the other thumb.
     */
    private void moveThumb(float x) {
        float value = toValue(x);
        value = activeThumb == 0 ? Math.min(value, values[1]) : Math.max(value, values[0]);
        values[activeThumb] = value;
        for (RangeSeekListener listener : listeners) {
            listener.onRangeMove(this, activeThumb, value);
        }
        invalidate();
    }

    private float toX(float value) {
        return thumbRadius + value / 100f * (getWidth() - 2 * thumbRadius);
    }

    private float toValue(float x) {
        float usable = getWidth() - 2 * thumbRadius;
        if (usable <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(100f, (x - thumbRadius) / usable * 100f));
    }
}
