package com.syritor.chat.adapter;

import android.view.View;

import com.syritor.model.chatmodel.Message;

// Holds the values bound for a group message row and forwards its clicks to the adapter.
public final class GroupMessageClickListener implements View.OnClickListener {

   public final MessageAdapter2 adapter;
   public final MessageAdapter2.MessageViewHolder holder;
   public final Message message;
   public final String text;
   public final String senderName;
   public final String timestamp;
    public final String fileUrl;
    public final String fileName;
    public final boolean isMine;
    public final boolean isSelected;

   /**
    * Every value is captured when the row is bound. A click therefore passes that state, even if
    * the message changes afterwards.
    */
   public GroupMessageClickListener(MessageAdapter2 adapter,
                             MessageAdapter2.MessageViewHolder holder,
                             Message message, String text, String senderName, String timestamp, String fileUrl, String fileName, boolean isMine, boolean isSelected) {
      this.adapter = adapter;
      this.holder = holder;
      this.message = message;
      this.text = text;
      this.senderName = senderName;
      this.timestamp = timestamp;
      this.fileUrl = fileUrl;
      this.fileName = fileName;
      this.isMine = isMine;
       this.isSelected = isSelected;
   }

   /**
    * Forwards the captured values unchanged to MessageAdapter2.onSecretLocationClick, with the
    * clicked view passed last.
    */
   @Override
   public final void onClick(View itemView) {
      adapter.onSecretLocationClick(holder, message, text, senderName, timestamp,fileUrl,fileName,isMine,isSelected, itemView);
   }
}
