/*
 * Sends a group's profile picture change to each stored member except the current user, one chat
 * message per member over the static ChatConnectionHelper.connection. The work runs on a new
 * thread started from onHandleIntent, so the IntentService returns at once and several intents can
 * run at the same time. Each body is "profilePic#" plus the "profilePic" extra, encoded and then
 * encrypted. Each message also carries sent-time and time extensions holding the current UTC, plus
 * a group image extension built from "groupId".
 */
package com.syritor.services.chathelper;

import android.app.IntentService;
import android.content.Intent;

import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageSentTimeExtension;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageTimeExtension;
import com.syritor.util.ChatUtils.ChatExtensions.GroupImageExtension;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.DateUtils;
import com.syritor.util.SUtils;

import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.impl.JidCreate;

import java.util.ArrayList;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.stringprep.XmppStringprepException;

public class ChatSendGroupImageMessages extends IntentService{

    public ChatSendGroupImageMessages() {
        super("ChatSendImageMessages");
    }
    /**
     * Returns null when there is no connection or the JID fails stringprep; the caller then skips
     * that member.
     */
    private Chat createChat2(String query) {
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
    protected void onHandleIntent(Intent intent){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String groupId=intent.getStringExtra("groupId");
                // Members come from the local database for "groupId", not from the server.
                ArrayList<String> groupMembers=ChatUtility.getGroupMembersFromDB(groupId, ChatSendGroupImageMessages.this);
                for(String member:groupMembers) {
                    // A case-insensitive match against the stored username keeps the sender from
                    // messaging itself; the preference is read again on each pass.
                    if(!member.equalsIgnoreCase(AppPref.getPreferences(ChatSendGroupImageMessages.this,"user_xampname"))) {
                        Chat chat = createChat2(member + "@chat.example");
                        if (chat != null) {
                            try {
                                Message msg = new Message();
                                String pic="profilePic#"+intent.getStringExtra("profilePic");
                                msg.addExtension(new ChatMessageSentTimeExtension(""+ DateUtils.getCurrentUTC()));
                                msg.addExtension(new ChatMessageTimeExtension("" + DateUtils.getCurrentUTC()));

                                // Line breaks in the encrypted text are removed so the body is a
                                // single line.
                                msg.setBody(SUtils.encrypt(ChatUtility.getEncodedMessage(pic)).replace("\n", ""));

                                // Typed groupchat even though it reaches each member through a
                                // one-to-one Chat.
                                msg.setType(Message.Type.groupchat);
                                // The extension value is the group id, with "createGroup" appended
                                // when that extra is present, e.g. "g1" becomes "g1createGroup".
                                msg.addExtension(new GroupImageExtension(""+intent.getStringExtra("groupId")+(intent.hasExtra("createGroup")?"createGroup":"")));
                                chat.sendMessage(msg);

                            } catch (SmackException.NotConnectedException | InterruptedException e) {
                                // A failed send is printed and the loop moves on to the next
                                // member.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

}
