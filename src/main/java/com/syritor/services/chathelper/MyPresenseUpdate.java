/*
 * Handles chat connect, disconnect and network-lost intents, one intent at a time, on the
 * IntentService's worker thread, using the shared chat helper.
 */
package com.syritor.services.chathelper;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;

public class MyPresenseUpdate extends IntentService {

    public MyPresenseUpdate() {
        super("MyPresenseUpdate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.action.connect".equals(action)) {
                // Credentials come from stored preferences, not from the intent. An empty or
                // missing username skips login, and any login exception is logged and dropped.
                String username = AppPref.getPreferences(this, "user_xampname");
                String password = AppPref.getPreferences(this, "user_xamppassword");
                try {
                    if(!TextUtils.isEmpty(username))
                        ChatService.chatHelper.login(username, password);
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }else if("com.action.disconnect".equals(action)){
                try {
                    ChatService.chatHelper.logout();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if("com.action.NetworkLost".equals(action)){
                // Copying the shared helper into a local keeps the null check and the call on the
                // same reference.
                ChatConnectionHelper chatHelper = ChatService.chatHelper;
                if(chatHelper != null) {
                    chatHelper.onNetworkLost();
                }
            }
        }
    }
}
