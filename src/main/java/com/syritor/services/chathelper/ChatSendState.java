/*
 * Sends a chat state, such as typing, to a user or group through ChatService.chatHelper.
 */
package com.syritor.services.chathelper;

import android.app.IntentService;
import android.content.Intent;

import org.jivesoftware.smackx.chatstates.ChatState;

public class ChatSendState extends IntentService {
    public ChatSendState() {
        super("ChatSendState");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.action.send.chat.state".equals(action)) {
                String to = intent.getStringExtra("to_user");
                ChatState status = (ChatState) intent.getSerializableExtra("param_chat_state");
                boolean mIsGroup = intent.getBooleanExtra("is_group", false);
                try {
                    // Any failure here, including chatHelper being null, is swallowed, so a
                    // dropped state is never reported.
                    ChatService.chatHelper.sendChatState(to, status, mIsGroup);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }
}
