/*
 * Glide request listener for a message's link-preview image. When the load fails, it asks LinkUtil
 * to fetch a preview for the message text and hands the result to LinkPreviewFallback. It carries
 * the holder, extras, message and the two positions that the fallback compares.
 */
package com.syritor.chat.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syritor.model.chatmodel.Message;
import com.syritor.util.ChatUtils.LinkUtil;

import java.util.HashMap;
import java.util.Objects;

class LinkPreviewImageListener implements RequestListener<Drawable> {
    final MessageAdapter.MessageViewHolder holder;
    /**
     * Must hold the message text as a String under the key "message"; a missing value makes
     * onLoadFailed throw NullPointerException.
     */
    final HashMap extras;
    final int boundPosition;
    final int expectedPosition;
    final Message message;

    LinkPreviewImageListener(MessageAdapter.MessageViewHolder holderVal, HashMap extrasVal, int boundPositionVal, int expectedPositionVal, Message messageVal) {
        holder = holderVal;
        extras = extrasVal;
        boundPosition = boundPositionVal;
        expectedPosition = expectedPositionVal;
        message = messageVal;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        LinkUtil.getInstance().getLinkPreview(holder.adapter.activity, Objects.requireNonNull((String) extras.get("message")), new LinkPreviewFallback(this));
        // Returning false lets Glide carry on with its normal failure handling on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide set the loaded drawable on the target as usual.
        return false;
    }

}
