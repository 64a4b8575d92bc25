/*
 * Announces the current user's own profile picture to each contact marked as an app user in the
 * local user table. A new thread queries users with whereIsAppuserIn(1), sorted by display_name
 * descending. For each one other than the current user, it sends a message whose body is
 * "profilePic#" plus the stored "user_xampprofile" preference, encoded and encrypted. Unlike the
 * group version, it sets no message type or extensions. The cursor is closed after the loop.
 */
package com.syritor.services.chathelper;

import android.app.IntentService;
import android.content.Intent;

import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.SUtils;

import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.impl.JidCreate;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.stringprep.XmppStringprepException;

public class ChatSendImageMessages extends IntentService{

    public ChatSendImageMessages() {
        super("ChatSendImageMessages");
    }
    /**
     * Same lookup as in the group service: null when there is no connection or the JID fails
     * stringprep.
     */
    private Chat createChat3(String query) {
        AbstractXMPPConnection connection = ChatConnectionHelper.connection;
        if (connection != null) {
            try {
                return ChatManager.getInstanceFor(connection).createChat((EntityJid) JidCreate.from(query));

            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserQuery query = new UserQuery();
                query.whereIsAppuserIn(1);
                UserCursor cursor = query.query(getContentResolver(), UserContract.PROJECTION, "display_name DESC");
                // An empty result skips the loop and goes straight to closing the cursor.
                if (cursor.moveToFirst()) {
                    do {
                        // A case-insensitive match against the logged-in username keeps messages
                        // from going to oneself.
                        if(!cursor.getEjabberUsername().equalsIgnoreCase(AppPref.getPreferences(ChatSendImageMessages.this,"user_xampname"))){
                            Chat chat = createChat3(cursor.getEjabberUsername() + "@chat.example");
                            if(chat!=null) {
                                try {
                                   Message msg = new Message();
                                    // The profile value is read for each contact, not once before
                                    // the loop.
                                    String pic="profilePic#"+AppPref.getPreferences(ChatSendImageMessages.this, "user_xampprofile");

                                    // The encrypted text has its newlines removed, as in the group
                                    // service.
                                    msg.setBody(SUtils.encrypt(ChatUtility.getEncodedMessage(pic)).replace("\n", ""));
                                    chat.sendMessage(msg);



                                } catch (SmackException.NotConnectedException | InterruptedException e) {
                                    // A failed send is printed and the remaining contacts are
                                    // still tried.
                                    e.printStackTrace();
                                }
                            }

                        }
                    } while (cursor.moveToNext());
                }
                // The cursor is closed whether or not any rows were found.
                if (!cursor.isClosed()){
                    cursor.close();
                }
            }
        }).start();
    }
}
