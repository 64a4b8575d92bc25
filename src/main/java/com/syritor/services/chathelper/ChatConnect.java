/*
 * Drives the chat connection from intents: "com.action.connect" opens a connection,
 * "com.action.Login" connects and then logs in, and "com.action.disconnect" logs out, using the
 * username and password stored in AppPref. The helper is taken from the static
 * ChatService.chatHelper when this service instance is created. If it is null and ChatService is
 * not running, the connect and disconnect paths start ChatService instead of using a helper. If
 * ChatService is running, a new helper is built and written back to the shared field.
 */
package com.syritor.services.chathelper;

import android.app.IntentService;
import android.content.Intent;

import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;

public class ChatConnect extends IntentService {
    /**
     * Read once when the instance is created, so a helper that ChatService sets later is not seen
     * by this instance.
     */
    ChatConnectionHelper connectionHelper = ChatService.chatHelper;
    public ChatConnect() {
        super("ChatConnect");
    }
    /**
     * Does nothing when there is no helper; unlike connectToServer it neither creates one nor
     * starts ChatService.
     */
    private void loginToServer() {
        String username;
        if (connectionHelper != null) {
            username = AppPref.getPreferences(getBaseContext(), "user_xampname");
            String password = AppPref.getPreferences(getBaseContext(), "user_xamppassword");
            // Only the username is checked for null; the password is passed on as read.
            if (username != null) {
                connectionHelper.setDefultConnection(username, password);
                // Login is attempted only when connect reports success.
                if (connectionHelper.connect(username, password)) {
                    connectionHelper.login(username, password);
                }
            }
        }
    }

    private void connectToServer() {
        String username;
        if (connectionHelper == null) {
                // With no running ChatService, this starts it and returns without connecting.
                if(ChatService.getInstance()==null){
                    Intent servIntent = ChatService.createStartIntent(getBaseContext());
                    this.startService(servIntent);
                    return;
                }else{
                    // The new helper goes into both this instance and the shared static field, so
                    // other services use the same object.
                    connectionHelper = ChatService.chatHelper = new ChatConnectionHelper(getBaseContext(), ChatService.getInstance());

                }
            }
            username = AppPref.getPreferences(getBaseContext(), "user_xampname");
            String password = AppPref.getPreferences(getBaseContext(), "user_xamppassword");
            if (username != null) {
                    connectionHelper.connect(username, password);
            }
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.action.connect".equals(action)) {
                connectToServer();
            } else if ("com.action.Login".equals(action)) {
                loginToServer();
            }else if("com.action.disconnect".equals(action)){
                // With no helper, a disconnect either builds one without calling logout or, if
                // ChatService is not running, starts it with its logout intent.
                if(connectionHelper==null){
                    if(ChatService.getInstance()!=null){
                        connectionHelper=ChatService.chatHelper=new ChatConnectionHelper(getBaseContext(), ChatService.getInstance());

                    }else{
                        Intent servIntent = ChatService.createLogoutIntent(getBaseContext());
                        this.startService(servIntent);
                    }
                }else{
                    connectionHelper.logout();
                }
            }
        }
    }

}
