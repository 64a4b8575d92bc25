/*
 * Static helpers that start view animations: two loaded from animation resources, a slide-out-left
 * that chains into a slide-in-from-right, a staggered fade-and-rise layout animation for
 * RecyclerView items, and a swap of two views' drawn horizontal positions. These are view
 * animations, so they move only where a view is drawn, not its layout position or touch area.
 */
package com.syritor.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.BaseApp;
import com.syritor.R;

public class AnimationHelper {
    /**
     * Duration in milliseconds, used only by swapViews.
     */
    private static int ANIMATION_DURATION = 1000;

    public static void applyEnterAnimation(View v) {
        Animation anim = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.enter_animation);
        v.startAnimation(anim);
    }

    /**
     * Starts one full parent width to the right (1.0) and ends at its own place (0.0), taking 150
     * ms with a speed-up toward the end.
     */
    private static void applyInToRightAnimation(View v) {
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(150);
        anim.setInterpolator(new AccelerateInterpolator());
        v.startAnimation(anim);
    }

    /**
     * Moves the view one parent width to the left over 150 ms; when that ends, the listener starts
     * applyInToRightAnimation on the same view, so it appears to leave and come back in from the
     * other side.
     */
    public static void applyOutToLeftAnimation(final View v) {
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(150);
        anim.setInterpolator(new AccelerateInterpolator());
        v.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                applyInToRightAnimation(v);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public static void applyWobbleAnimation(View v) {
        Animation anim = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.wobble_animation);
        v.startAnimation(anim);
    }

    /**
     * Each item fades from 0 to 1 alpha while rising 1080 pixels to its place, both over 400 ms.
     * The controller's 0.2 delay is a fraction of that duration, so each child starts 80 ms after
     * the previous one. The animation runs on the RecyclerView's next layout.
     */
    public static void recyclerViewAnimation(RecyclerView recyclerView) {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        set.addAnimation(animation);
        animation = new TranslateAnimation(0, 0, 1080, 0);
        animation.setInterpolator(new DecelerateInterpolator(4.0f));
        animation.setDuration(400);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.2f);
        recyclerView.setLayoutAnimation(controller);
    }

    /**
     * Each view is translated by the gap between the two x positions, for example v1 at 100 and v2
     * at 400 gives v1 +300 and v2 −300. fillAfter keeps them drawn at the swapped spots after the
     * second-long move, though their layout positions stay unchanged. v2 is raised last, so it
     * ends on top where they overlap.
     */
    public static void swapViews(View v1, View v2) {
        final int startPointLeftView = (int) v1.getX();
        final int startPointRightView = (int) v2.getX();

        TranslateAnimation leftAnimation = new TranslateAnimation(0, startPointRightView - startPointLeftView, 0, 0);
        leftAnimation.setDuration(ANIMATION_DURATION);
        leftAnimation.setFillAfter(true);
        v1.startAnimation(leftAnimation);
        v1.bringToFront();

        TranslateAnimation translateAnimation = new TranslateAnimation(0, startPointLeftView - startPointRightView, 0, 0);
        translateAnimation.setDuration(ANIMATION_DURATION);
        translateAnimation.setFillAfter(true);
        v2.startAnimation(translateAnimation);
        v2.bringToFront();
    }
}
