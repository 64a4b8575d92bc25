/*
 * Item decoration that pads every RecyclerView item by the given horizontal and vertical spaces,
 * adding extra top space to every item except the first.
 */
package com.syritor.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewMargin extends RecyclerView.ItemDecoration {
    private int spaceVer = 5;
    private int spaceHor = 5;

    public RecyclerViewMargin(int spaceVer, int spaceHor) {
        this.spaceHor = spaceHor;
        this.spaceVer = spaceVer;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        parent.getChildLayoutPosition(view);
        outRect.right = spaceHor;
        outRect.bottom = spaceVer;
        outRect.left = spaceHor;
        // Adapter position 0 gets spaceVer on top and the others get 5 more; for example, spaceVer
        // 10 gives 10, then 15.
        outRect.top = (parent.getChildAdapterPosition(view) == 0) ? spaceVer : spaceVer + 5;
    }

}
