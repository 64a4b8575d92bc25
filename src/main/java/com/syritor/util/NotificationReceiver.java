/*
 * Handles the two actions posted from chat notifications. A dismissal cancels the chat user's
 * notification. An inline reply is stored, sent as a chat message and shown again in a rebuilt
 * notification. Both paths read the ChatDBUser parcelable from the intent and use its id, narrowed
 * to int, as the notification id, so a dismissal cancels the same notification a reply reposts.
 * Replies are kept per jabber user name in the static replyMessage map, so each new reply is shown
 * together with earlier ones.
 */
package com.syritor.util;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.syritor.R;
import com.syritor.database.user.RecordType;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.pushNotification.NotificationsMessagingService;
import com.syritor.services.chathelper.ChatHelperService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";
    /**
     * Ordered map from jabber user name to the replies typed for that chat; this class only adds
     * to it, so history grows for the life of the process.
     */
    public static LinkedHashMap<String, List<CharSequence>> replyMessage = new LinkedHashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The isDismiss extra decides the path; intents without it are treated as replies, and a
        // reply intent with no RemoteInput results is ignored.
        boolean isDismiss = intent.getBooleanExtra("isDismiss", false);
        if (isDismiss) {
            dismissNotification(context,intent);

        } else {
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            if (remoteInput != null) {
                CharSequence message = remoteInput.getCharSequence("key_text_reply");
                String msg = message.toString();
                processReply(msg, intent, context);
            }
        }
    }

    private void dismissNotification(Context context, Intent intent) {
        ChatDBUser chatDBUser = intent.getParcelableExtra("chatDBUser");
        if (chatDBUser!=null){
            NotificationManager notif = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notif.cancel((int) chatDBUser.get_id());
        }
    }

    private void processReply(String message, Intent intent, Context context) {
        ChatDBUser chatDBUser = intent.getParcelableExtra("chatDBUser");
        if (chatDBUser!=null) {
            String nickname;
            if (StringUtility.validateString(chatDBUser.getUsername())){
                nickname = chatDBUser.getUsername();
            }else {
                nickname =chatDBUser.getJabberUserName();
            }
            String jabberUserName = chatDBUser.getJabberUserName();
            // A fresh list is built from the stored one and then put back, so the map entry is
            // replaced rather than changed in place.
            List<CharSequence> messages = null;
            if(replyMessage.containsKey(jabberUserName)){
                messages = new ArrayList<>(replyMessage.get(jabberUserName));
            }else {
                messages = new ArrayList<>();
            }
            messages.add(message);
            replyMessage.put(jabberUserName,messages);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"com.syritor.chat.onetoone");
            builder.setContentTitle(nickname);
            builder.setContentText(message);
            builder.setSmallIcon(NotificationsMessagingService.getNotificationIconRes());
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            builder.setGroupSummary(true);
            builder.setPriority(1);
            long[] pattern = {0, 500, 1000};
            builder.setVibrate(pattern);
            builder.setGroup(jabberUserName);
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style.setBigContentTitle(nickname);
            // only the last six replies are shown
            int start = 0;
            // With 8 stored replies start becomes 2, so indices 2 to 7 become inbox lines, while
            // the full list still goes to setRemoteInputHistory below.
            if (messages.size() > 6) {
                start = (messages.size() - 6);
            }
            for (int i = start; i < messages.size(); i++) {

                style.addLine(messages.get(i));
            }
            if (!messages.isEmpty()){
                builder.setRemoteInputHistory(messages.toArray(new CharSequence[messages.size()]));
            }
            builder.setStyle(style);
            builder.setVibrate(new long[]{0, 500, 1000});
            // The chat counts as a group only when its user type equals the ordinal of
            // RecordType.GROUP; the result is passed to sendChatMessage.
            boolean isGroup = chatDBUser.getUserType() == RecordType.GROUP.ordinal() ? true : false;
            String replyMessage = setSecretMessagewithMessageText(chatDBUser,message);


            // Sending happens before the notification is posted under the chat user's id, which
            // replaces the notification the reply came from.
            ChatHelperService.sendChatMessage(context,-1L,chatDBUser.getJabberUserName(),replyMessage,isGroup);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify((int) chatDBUser.get_id(), builder.build());
        }

    }

    /**
     * For chats AppPref marks as secret, a fixed marker string and the user's SIP extension are
     * appended to the outgoing text; other chats send it unchanged. The notification still shows
     * the plain reply.
     */
    private String setSecretMessagewithMessageText(ChatDBUser chatDBUser,String message){
        boolean isSecretChat = AppPref.getDescreat(chatDBUser.getJabberUserName());
        String secretMessage = message;
        if (isSecretChat){
            secretMessage = message + "\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d" + chatDBUser.getSipExtension();
        }
        return secretMessage;
    }
}
