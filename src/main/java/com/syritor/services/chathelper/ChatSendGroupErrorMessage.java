/*
 * Group counterpart of ChatSendErrorMessage: the same action makes the shared helper call
 * sendErrorMsg with the "groupname" extra that ChatHelperService.sendGroupErrorMessages puts in.
 */
package com.syritor.services.chathelper;

import android.app.IntentService;
import android.content.Intent;

public class ChatSendGroupErrorMessage extends IntentService{
 public ChatSendGroupErrorMessage() {
        super("ChatSendErrorMessage");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.action.sendERRORMessage".equals(action)) {
                if(ChatService.chatHelper!=null){
                    // getExtras() is null for an intent with no extras, so this depends on the
                    // group name having been added.
                    ChatService.chatHelper.sendErrorMsg(intent.getExtras().getString("groupname"));
                }
            }

        }
    }
}
