/*
 * Extends RecyclerView's LinearLayoutManager so that predictive item animations are turned off and
 * an IndexOutOfBoundsException thrown while children are laid out is swallowed instead of
 * crashing.
 */
package com.syritor.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Returning false stops RecyclerView from running the extra pre-layout pass that predictive
     * animations need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the parent throws IndexOutOfBoundsException, the exception is dropped, so that layout
        // pass may finish with children not placed.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // inconsistent adapter data during layout is ignored
        }
    }
}
