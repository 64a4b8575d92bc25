/*
 * Sends read receipts for every unread, undeleted incoming message from the given user through
 * ChatService.chatHelper, one message at a time.
 */
package com.syritor.services.chathelper;

import android.app.IntentService;
import android.content.Intent;

import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;

public class ChatSendReadReceipt extends IntentService {
    public ChatSendReadReceipt() {
        super("ChatSendReadReceipt");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.action.readrecipt".equals(action)) {
                String receiverUserId = intent.getStringExtra("to_user");
                MessageQuery messageQuery = new MessageQuery();
                messageQuery.whereIncomingIn(1);
                messageQuery.whereIsNotDeleted();
                messageQuery.whereFromUserIn(receiverUserId);
                messageQuery.whereIsNotDeleted();
                messageQuery.whereIsReadIn(0);

                MessageCursor cursor = messageQuery.query(getContentResolver());
                if (cursor.moveToFirst()) {
                    do {
                        // Rows whose deleted flag is "yes" are skipped, and nothing is sent while
                        // chatHelper is null; the unread state in the table is not changed here.
                        if (ChatService.chatHelper != null && (cursor.getIsDeleted() == null || !cursor.getIsDeleted().equalsIgnoreCase("yes"))) {
                            // A message counts as a group message only when its group field is
                            // exactly "1".
                            boolean isGroup = !(cursor.getIsGroup() == null || !cursor.getIsGroup().equals("1"));
                            ChatService.chatHelper.sendReadRecipt(cursor.getId(), receiverUserId, cursor.getStanzaId(), isGroup);
                        }
                    } while (cursor.moveToNext());
                }
                // Errors while closing the cursor are ignored.
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
