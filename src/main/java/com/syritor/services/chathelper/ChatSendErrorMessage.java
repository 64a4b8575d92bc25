/*
 * Handles "com.action.sendERRORMessage" by calling chatHelper.sendErrorMsg(false) when the shared
 * helper exists; ChatHelperService.sendErrorMessages starts it.
 */
package com.syritor.services.chathelper;

import android.app.IntentService;
import android.content.Intent;

public class ChatSendErrorMessage extends IntentService{

    public ChatSendErrorMessage() {
        super("ChatSendErrorMessage");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.action.sendERRORMessage".equals(action)) {
                // With a null helper the request is dropped without any sign.
                if (ChatService.chatHelper != null) {
                    ChatService.chatHelper.sendErrorMsg(false);
                }
            }

        }
    }
}
