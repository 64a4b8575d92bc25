/*
 * When Glide cannot load the preview image, this listener hands the holder, the field map, two
 * positions and the message to a LinkPreviewListener. Both callbacks return false, so Glide still
 * passes the result on to the target.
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

/**
 * Glide listener of {@link MessageAdapter2}'s link preview image: when the image load fails, it
 * fetches a link preview for the message text, and {@link LinkPreviewListener} shows its image.
 */
class LinkPreviewImageListener2 implements RequestListener<Drawable> {
    final MessageAdapter2.MessageViewHolder holder;
    final HashMap fields;
    /**
     * first and second are compared later by LinkPreviewListener, which applies the preview only
     * when they are equal.
     */
    final int first;
    final int second;
    final Message message;

    LinkPreviewImageListener2(MessageAdapter2.MessageViewHolder holder, HashMap hashMap, int i, int i2, Message message) {
        this.holder = holder;
        this.fields = hashMap;
        this.first = i;
        this.second = i2;
        this.message = message;
    }

    @Override
    public boolean onLoadFailed(GlideException glideException, Object obj, Target<Drawable> target, boolean z) {
        String str = "message";
        // The map must hold a "message" entry; requireNonNull throws NullPointerException when it
        // is absent.
        LinkUtil.getInstance().getLinkPreview(this.holder.adapter.activity, (String) Objects.requireNonNull(this.fields.get(str)), new LinkPreviewListener(this));
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> target, DataSource dataSource, boolean z) {
        return false;
    }
}
