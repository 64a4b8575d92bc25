package com.syritor.chat.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syritor.ui.widget.chatwidget.TouchImageView;

/**
 * The type Image target.
 */
class ImageTarget extends SimpleTarget<Bitmap> {

    /**
     * The View.
     */
    final TouchImageView view;
    /**
     * The Thumb url.
     */
    final String thumbUrl;

    /**
     * Instantiates a new Image target.
     *
     * @param holder   the holder
     * @param view     the view
     * @param thumbUrl the thumb url
     */
    ImageTarget(SliderAdapter holder, TouchImageView view, String thumbUrl) {
        this.view = view;
        this.thumbUrl = thumbUrl;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // The full image is shown first, then a second load starts for thumbUrl. That thumbnail
        // replaces the full image in the same view when it arrives.
        view.setImageBitmap(resource);
        RequestBuilder<Bitmap> requestBuilder = Glide
                .with(view.getContext())
                .asBitmap();
        requestBuilder
                .load(thumbUrl);
        // ThumbnailTarget reaches the view through this target.
        requestBuilder.into(new ThumbnailTarget(this));
    }


}
