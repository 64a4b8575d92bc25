package com.devlomi.record_view;

/**
 * Stand-in for record-view's {@code com.devlomi.record_view.OnBasketAnimationEnd}: told when the
 * bin animation that follows a cancelled recording ends and when it starts.
 */
public interface OnBasketAnimationEnd {

    /** The bin animation has ended. */
    void onAnimationEnd();

    /** The bin animation starts. */
    void onAnimationStart();
}
