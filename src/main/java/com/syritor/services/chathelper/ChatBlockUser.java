/*
 * Handles "com.action.block" intents on the worker thread by passing the "to_user" id and the
 * "block" flag to the shared ChatService.chatHelper's blockFriend; null intents and other actions
 * are ignored.
 */
package com.syritor.services.chathelper;

import android.app.IntentService;
import android.content.Intent;

import org.jivesoftware.smack.SmackException;

public class ChatBlockUser extends IntentService {
    public ChatBlockUser() {
        super("ChatBlockUser");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.action.block".equals(action)) {
                String query = intent.getStringExtra("to_user");
                // A missing "block" extra reads as false.
                boolean ef=intent.getBooleanExtra("block",false);
                try {
                        // The helper is a static field that may not exist yet; without it the
                        // request is dropped, not queued.
                        if (ChatService.chatHelper != null) {
                            ChatService.chatHelper.blockFriend(query,ef,this);
                        }

                } catch (SmackException.NotConnectedException e) {
                    // A NotConnectedException is only printed, so a block requested while offline
                    // is lost.
                    e.printStackTrace();
                }
            }
        }
    }
}
