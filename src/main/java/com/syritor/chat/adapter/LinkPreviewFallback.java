/*
 * Second stage after a link-preview image fails to load. Once LinkUtil delivers a preview, it
 * shows the preview image in the message row and stores the image location back into the message's
 * JSON text through the content resolver. Each value it uses is read from the
 * LinkPreviewImageListener that created it.
 */
package com.syritor.chat.adapter;

import android.database.CursorWrapper;

import com.bumptech.glide.Glide;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.interfaces.chatinterface.LinkPreviewCallback;
import com.syritor.model.LinkPreview;

import org.json.JSONObject;

class LinkPreviewFallback implements LinkPreviewCallback {

    final LinkPreviewImageListener listener;

    LinkPreviewFallback(LinkPreviewImageListener listenerVal) {
        listener = listenerVal;
    }

    @Override
    public void onLinkPreviewLoaded(final LinkPreview preview) {
        // View and database work is posted to the UI thread, whatever thread delivered the
        // preview.
        listener.holder.adapter.activity.runOnUiThread(() -> {
            // Skipped when the activity is destroyed, or when the two positions recorded in the
            // listener differ.
            if (!listener.holder.adapter.activity.isDestroyed() && listener.boundPosition == listener.expectedPosition) {
                Glide.with(listener.holder.adapter.activity).load(preview.getImageFile()).into(listener.holder.linkPreviewImage);
                MessageQuery customMessageQuery = new MessageQuery();
                customMessageQuery.whereIdIn(listener.message.get_id());
                CursorWrapper customMessageCursor = customMessageQuery.query(listener.holder.adapter.activity.getContentResolver());
                // The update runs only when the message row still exists. It re-parses the stored
                // message text as JSON and adds or replaces its image key.
                if (customMessageCursor.moveToFirst()) {
                    try {
                        JSONObject json = new JSONObject(listener.message.getMsg());
                        json.put("image", preview.getImageFile());
                        MessageUpdate customMessageUpdate = new MessageUpdate();
                        customMessageUpdate.setText(json.toString());
                        customMessageUpdate.update(listener.holder.adapter.activity.getContentResolver(), customMessageQuery);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Closed in its own try block so a failed close does not escape the UI-thread
                // task.
                try {
                    customMessageCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onLinkPreviewError(Exception e){

    }
}
