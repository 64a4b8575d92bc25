/*
 * Runs a chat connection action off the main thread, taking its params as action, username and
 * password. It returns a flag that its caller passes on as a retry request.
 */
package com.syritor.services.chathelper;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.syritor.util.ChatUtils.ChatConnectionHelper;

class ChatActionTask extends AsyncTask<String, Void, Boolean> {
    @Override
    protected Boolean doInBackground(String... params) {
        // Stays false on every path except a connect with a username while the shared chat helper
        // is still null, which asks for a retry. Exceptions are logged and also give false.
        Boolean res = false;
        String action = params[0];
        if ("com.action.connect".equals(action)) {
            String username = params[1];
            String password = params[2];
            try {
                if (!TextUtils.isEmpty(username)) {
                    ChatConnectionHelper chatHelper = ChatService.chatHelper;
                    if(chatHelper != null)
                        chatHelper.login(username, password);
                    else
                        res = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("com.action.disconnect".equals(action)) {
            try {
                ChatService.chatHelper.logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if ("com.action.NetworkLost".equals(action)) {
            ChatConnectionHelper chatHelper = ChatService.chatHelper;
            if(chatHelper != null) {
                chatHelper.onNetworkLost();
            }
        }
        return res;
    }
}
