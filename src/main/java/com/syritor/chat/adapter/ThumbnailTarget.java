/*
 * Glide target for the second image load that ImageTarget starts after showing its own bitmap. It
 * writes the bitmap it receives into that ImageTarget's TouchImageView, replacing what was shown
 * before.
 */
package com.syritor.chat.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The type Thumbnail target.
 */
class ThumbnailTarget extends SimpleTarget<Bitmap> {
    /**
     * The Holder.
     */
    final ImageTarget imageTarget;

    /**
     * Instantiates a new Thumbnail target.
     *
     * @param holder the holder
     */
    ThumbnailTarget(ImageTarget holder) {
        this.imageTarget = holder;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        imageTarget.view.setImageBitmap(resource);
    }
}
