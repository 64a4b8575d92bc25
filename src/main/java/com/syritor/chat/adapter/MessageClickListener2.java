package com.syritor.chat.adapter;

import android.view.View;

import com.syritor.model.chatmodel.Message;

/**
 * Forwards the message data captured at construction to onSecretImageClick, so it passes that message
 * even if the holder is later rebound.
 */
public final class MessageClickListener2 implements View.OnClickListener {
    public final MessageAdapter2 chat;
    public final MessageAdapter2.MessageViewHolder viewHolder;
    public final Message message;
    public final String tag;
    public final String sender;
    public final String fileName;
    public final String fileType;

    public MessageClickListener2(MessageAdapter2 chat, MessageAdapter2.MessageViewHolder viewHolder, Message message, String tag, String username, String fileName, String text) {
        this.chat = chat;
        this.viewHolder = viewHolder;
        this.message = message;
        this.tag = tag;
        this.sender = username;
        this.fileName = fileName;
        // The last constructor argument is kept as the file type.
        this.fileType = text;
    }

    @Override
    public final void onClick(View view) {
        chat.onSecretImageClick(viewHolder, message, tag, sender, fileName, fileType, view);
    }
}
