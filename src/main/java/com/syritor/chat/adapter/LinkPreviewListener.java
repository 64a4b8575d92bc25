/*
 * Receives a fetched link preview and moves to the UI thread. If the activity is still alive and
 * the two captured positions match, it loads the preview image into the holder's site image. It
 * also saves that image into the stored message's JSON under "image", but only when a message row
 * with that id exists. JSON or update errors are printed and skipped, and the cursor is closed
 * either way. Errors from the preview fetch are ignored.
 */
package com.syritor.chat.adapter;

import android.app.Activity;
import android.database.CursorWrapper;

import com.bumptech.glide.Glide;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.interfaces.chatinterface.LinkPreviewCallback;
import com.syritor.model.LinkPreview;
import com.syritor.model.chatmodel.Message;

import org.json.JSONObject;

class LinkPreviewListener implements LinkPreviewCallback {
    final LinkPreviewImageListener2 imageListener;

    LinkPreviewListener(LinkPreviewImageListener2 linkPreviewImageListener) {
        this.imageListener = linkPreviewImageListener;
    }

    private void showLinkPreview(int pos1, int pos2, LinkPreview linkPreview, Message message) {
        // Glide.with refuses a destroyed activity, so that check comes first. Unequal positions
        // drop the preview entirely, with no database write.
        if (!this.imageListener.holder.adapter.activity.isDestroyed() && pos1 == pos2) {
            Glide.with(this.imageListener.holder.adapter.activity).load(linkPreview.getImageFile()).into(this.imageListener.holder.siteImage);

            MessageQuery whereIdIn = new MessageQuery();
            whereIdIn.whereIdIn(message.get_id());

            CursorWrapper query = whereIdIn.query(this.imageListener.holder.adapter.activity.getContentResolver());
            if (query.moveToFirst()) {
                try {
                    // Store the preview image in the saved message JSON
                    JSONObject jsonObject = new JSONObject(message.getMsg());
                    jsonObject.put("image", linkPreview.getImageFile());

                    MessageUpdate messageUpdate = new MessageUpdate();
                    messageUpdate.setText(jsonObject.toString());

                    messageUpdate.update(this.imageListener.holder.adapter.activity.getContentResolver(), whereIdIn);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }

            try {
                query.close();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onLinkPreviewLoaded(LinkPreview linkPreview) {
        Activity activity = this.imageListener.holder.adapter.activity;
        LinkPreviewImageListener2 linkPreviewImageListener = this.imageListener;

        int i = linkPreviewImageListener.first;
        int i2 = linkPreviewImageListener.second;
        Message message = linkPreviewImageListener.message;

        // The posted lambda uses the positions and message captured when the image listener was
        // built, not the holder's current binding.
        activity.runOnUiThread(() -> showLinkPreview(i, i2, linkPreview, message));
    }

    @Override
    public void onLinkPreviewError(Exception exc) {
    }
}
