/*
 * Static entry points that pack chat operations into intents and start the matching IntentService:
 * ChatConnect, MyPresenseUpdate, ChatSendMediaMessage, ChatSendState, the error-message services,
 * ChatSendReadReceipt, ChatUpdatePresence, or this class itself. Extras use shared keys such as
 * "to_user", "msg", "msg_id" and "is_group", which the receivers read back. This class's own
 * onHandleIntent runs text sends, group info updates, group member syncs and a typing-status reset
 * against the static ChatService.chatHelper, and skips the helper calls when the helper is null.
 * Two media helpers call chatHelper.sendMultimedia on the caller's thread and pass the returned
 * local id on to the upload service.
 */
package com.syritor.services.chathelper;

import android.app.IntentService;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.MessageUtills;
import com.syritor.util.StringUtility;

import java.io.File;

import org.jivesoftware.smackx.chatstates.ChatState;

public class ChatHelperService extends IntentService {
    public ChatHelperService() {
        super("ChatService");
    }
    /**
     * Starts a connect through ChatConnect only when the shared helper is missing; an existing
     * helper is not checked for being connected.
     */
    public static void startConnectionIfNeeded(Context context) {
        if (ChatService.chatHelper == null) {
            logDebug(context, "chatConnectionHelper is   null");
            ChatHelperService.startConnect(context);
        }
    }
    /**
     * Sends the connect action to MyPresenseUpdate rather than to ChatConnect; any exception from
     * startService is printed and ignored.
     */
    public static void startPresenceConnect(Context context) {
        try {
            Intent servIntent = new Intent(context, MyPresenseUpdate.class);
            servIntent.setAction("com.action.connect");
            context.startService(servIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike startPresenceConnect, exceptions from startService reach the caller.
     */
    public static void startConnect(Context context) {
        Intent servIntent = new Intent(context, ChatConnect.class);
        servIntent.setAction("com.action.connect");
        context.startService(servIntent);

    }
    /**
     * The disconnect goes to MyPresenseUpdate, not to ChatConnect's disconnect handler.
     */
    public static void startDisconnect(Context context) {
        Intent servIntent = new Intent(context, MyPresenseUpdate.class);
        servIntent.setAction("com.action.disconnect");
        context.startService(servIntent);

    }
    /**
     * Uses -1 as the local message id, the same default onHandleIntent reads when "msg_id" is
     * absent; only the "msg" string is taken from the bundle.
     */
    public static void sendMessageFromBundle(Context context, String jid, Bundle bundle, boolean isGroup) {
        sendChatMessage(context, -1, jid, bundle.getString("msg"), isGroup);
    }
    public static void startLogin(Context context) {
        Intent servIntent = new Intent(context, ChatConnect.class);
        servIntent.setAction("com.action.Login");
        context.startService(servIntent);
    }
    /**
     * Queues an upload with ChatSendMediaMessage using the caller's local message id; the "msg"
     * extra carries messageId.
     */
    public static void sendMediaFileMessage(Context context, String localFileURL,
                                            ChatConnectionHelper.Type type, String receiverJid, String messageId, long localMessageID, int mediaDuration, boolean isGroup)
    {
        Intent sendMediaMessageService = new Intent(context, ChatSendMediaMessage.class);
        sendMediaMessageService.setAction("com.action.sendmultimedi.message");
        sendMediaMessageService.putExtra("to_user", receiverJid);
        sendMediaMessageService.putExtra("msg", messageId);
        sendMediaMessageService.putExtra("msg_id", localMessageID);
        sendMediaMessageService.putExtra("msg_type", type);
        sendMediaMessageService.putExtra("file_path", localFileURL);
        sendMediaMessageService.putExtra("msg_duration", mediaDuration);
        sendMediaMessageService.putExtra("is_group", isGroup);
        context.startService(sendMediaMessageService);

    }
    /**
     * Like sendMediaFileMessage, but with a caption in place of a duration; a caption that fails
     * StringUtility.validateString is replaced with an empty string.
     */
    public static void sendMediaCaptionMessage(Context context, String localFileURL,
                                               ChatConnectionHelper.Type type, String receiverJid, String messageId, long localMessageID, String mediaCaption,boolean isGroup )
    {
        Intent sendMediaMessageService = new Intent(context, ChatSendMediaMessage.class);
        sendMediaMessageService.setAction("com.action.sendmultimedi.message");
        sendMediaMessageService.putExtra("to_user", receiverJid);
        sendMediaMessageService.putExtra("msg", messageId);
        sendMediaMessageService.putExtra("msg_id", localMessageID);
        sendMediaMessageService.putExtra("msg_type", type);
        sendMediaMessageService.putExtra("file_path", localFileURL);
        sendMediaMessageService.putExtra("media_caption", StringUtility.validateString(mediaCaption) ? mediaCaption : "" );
        sendMediaMessageService.putExtra("is_group", isGroup);
        context.startService(sendMediaMessageService);

    }
    public static void sendChatState(Context context, String to_user, ChatState chatState, boolean isGroup)
    {
        // ChatSendState receives the peer, the ChatState value and the group flag under the keys
        // below.
        Intent sendChatStateService = new Intent(context, ChatSendState.class);
        sendChatStateService.setAction("com.action.send.chat.state");
        sendChatStateService.putExtra("to_user", to_user);
        sendChatStateService.putExtra("param_chat_state", chatState);
        sendChatStateService.putExtra("is_group", isGroup);
        context.startService(sendChatStateService);
    }

    /**
     * Takes no recipient; ChatSendErrorMessage then calls chatHelper.sendErrorMsg(false).
     */
    public static void sendErrorMessages(Context context) {
        Intent servIntent = new Intent(context, ChatSendErrorMessage.class);
        servIntent.setAction("com.action.sendERRORMessage");
        context.startService(servIntent);
    }
    /**
     * Uses the same action string as sendErrorMessages but targets ChatSendGroupErrorMessage with
     * the group name; any exception from starting it is swallowed without being printed.
     */
    public static void sendGroupErrorMessages(Context context,String groupname) {
        try {
            Intent servIntent = new Intent(context, ChatSendGroupErrorMessage.class);
            servIntent.setAction("com.action.sendERRORMessage");
            servIntent.putExtra("groupname", groupname);
            context.startService(servIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Targets this class; the "com.action.sendMessage" case in onHandleIntent reads these four
     * extras back, with defaults of -1 and false.
     */
    public static void sendChatMessage(Context context, long localMessageId,  String jid, String message, boolean isGroup)
    {
        Intent servIntent = new Intent(context, ChatHelperService.class);
        servIntent.setAction("com.action.sendMessage");
        servIntent.putExtra("msg_id", localMessageId);
        servIntent.putExtra("to_user", jid);
        servIntent.putExtra("is_group", isGroup);
        servIntent.putExtra("msg", message);
        context.startService(servIntent);

    }
    /**
     * Builds the JSON payload for the media type, gets a local message id from
     * chatHelper.sendMultimedia, then starts ChatSendMediaMessage with that id. It runs on the
     * caller's thread and needs ChatService.chatHelper to be set; any exception, including one
     * from a null helper, is printed and no upload is started.
     */
    public static void sendMultimediaWithJson(Context context, String localFileURL,
                                              ChatConnectionHelper.Type type, String receiverJid, String messageId, int mediaDuration,boolean isGroup) {
        Intent sendMediaMessageService = new Intent(context, ChatSendMediaMessage.class);
        sendMediaMessageService.setAction("com.action.sendmultimedi.message");
        sendMediaMessageService.putExtra("to_user", receiverJid);
        sendMediaMessageService.putExtra("msg",messageId);
        sendMediaMessageService.putExtra("msg_type", type);
        sendMediaMessageService.putExtra("file_path", localFileURL);
        sendMediaMessageService.putExtra("is_group", isGroup);
        sendMediaMessageService.putExtra("msg_duration", mediaDuration);
        try {
            // A type not matched below leaves json empty, and the empty string still goes to
            // sendMultimedia.
            String json = "";

            if (type == ChatConnectionHelper.Type.AUDIO_ME) {
                json    = MessageUtills.getAudioJson(localFileURL, mediaDuration, messageId);
            }
            else if (type == ChatConnectionHelper.Type.VIDEO_ME) {
                // Video and image get an empty caption here; sendImageOrVideoMessage passes the
                // caller's caption.
                json    = MessageUtills.getVideoJson(localFileURL, messageId, "");
            }
            else if (type == ChatConnectionHelper.Type.LOCATION_ME) {
                json    = MessageUtills.getLocationJson(localFileURL, messageId);
            }
            else if (type == ChatConnectionHelper.Type.CONTACT_ME) {
                // For contact, document and crypto payloads messageId comes first and localFileURL
                // second.
                json    = MessageUtills.getContactJson(messageId,localFileURL);
            }
            else if (type == ChatConnectionHelper.Type.DOC_ME) {
                // The name is the last path segment, e.g. "/sdcard/a/b.pdf" gives "b.pdf".
                json    = MessageUtills.getDocumentJson(messageId, localFileURL, new File(localFileURL).getName());
            }
            else if (type == ChatConnectionHelper.Type.IMAGE_ME) {
                json    = MessageUtills.getImageJson(localFileURL, messageId, "");
            }else if (type == ChatConnectionHelper.Type.CRYPTO_SENT_ME) {
                json = MessageUtills.getCryptoSentJson(messageId, localFileURL);
            }
            // The upload service receives the id returned by sendMultimedia as "msg_id", not an id
            // supplied by the caller.
            long msg_id=ChatService.chatHelper.sendMultimedia(localFileURL, receiverJid, json, type,isGroup);
            sendMediaMessageService.putExtra("msg_id", msg_id);
            context.startService(sendMediaMessageService);

        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Caption variant for images and videos: the raw caption goes into the JSON and the validated
     * one into the "media_caption" extra. The other types are listed without action, so their json
     * stays empty.
     */
    public static void sendImageOrVideoMessage(Context context, String localFileURL,
                                               ChatConnectionHelper.Type type, String receiverJid, String messageId, String mediaCaption,boolean isGroup) {
        Intent sendMediaMessageService = new Intent(context, ChatSendMediaMessage.class);
        sendMediaMessageService.setAction("com.action.sendmultimedi.message");
        sendMediaMessageService.putExtra("to_user", receiverJid);
        sendMediaMessageService.putExtra("msg",messageId);
        sendMediaMessageService.putExtra("msg_type", type);
        sendMediaMessageService.putExtra("file_path", localFileURL);
        sendMediaMessageService.putExtra("is_group", isGroup);
        sendMediaMessageService.putExtra("media_caption", StringUtility.validateString(mediaCaption) ? mediaCaption : "" );
        try {
            String json = "";
            switch (type) {
                case IMAGE_ME:
                    json    = MessageUtills.getImageJson(localFileURL, messageId, mediaCaption);
                    break;
                case VIDEO_ME:
                    json    = MessageUtills.getVideoJson(localFileURL, messageId, mediaCaption);
                    break;
                case AUDIO_ME:
                case LOCATION_ME:
                case CONTACT_ME:
                case DOC_ME:
                case CRYPTO_SENT_ME:
                    break;
            }
            long msg_id= ChatService.chatHelper.sendMultimedia(localFileURL, receiverJid, json, type,isGroup);
            sendMediaMessageService.putExtra("msg_id", msg_id);
            context.startService(sendMediaMessageService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hands the peer to ChatSendReadReceipt without the empty check that sendLastSeen and
     * sendPresence apply.
     */
    public static void sendReadReceipt(Context context,String to_user) {

        Intent servIntent = new Intent(context, ChatSendReadReceipt.class);
        servIntent.setAction("com.action.readrecipt");
        servIntent.putExtra("to_user",to_user);
        context.startService(servIntent);


    }


    // Intentionally does nothing.
    private static void logDebug(Context context, String message) {
    }

    /**
     * Handled below by the "com.action.groupImage" case, which passes the jid and name to
     * updateGroupInfo.
     */
    public static void sendGroupImage(Context context,String jid,String groupName) {
        Intent servIntent = new Intent(context, ChatHelperService.class);
        servIntent.putExtra("group_name",groupName);
        servIntent.putExtra("group_jid",jid);
        servIntent.setAction("com.action.groupImage");
        context.startService(servIntent);
    }

    public static void sendLastSeen(Context context,String from_jid) {
        // Null or empty jids are dropped before any intent is built.
        if(TextUtils.isEmpty(from_jid))
            return;
        Intent servIntent = new Intent(context,ChatUpdatePresence.class);
        servIntent.setAction("com.action.lastSEENUser");
        servIntent.putExtra("to_user",from_jid);
        context.startService(servIntent);
    }
    public static void sendPresence(Context context,String from_jid) {
        // Same guard as sendLastSeen; only the action string differs.
        if(TextUtils.isEmpty(from_jid))
            return;
        Intent servIntent = new Intent(context, ChatUpdatePresence.class);
        servIntent.setAction("com.action.presence");
        servIntent.putExtra("to_user",from_jid);
        context.startService(servIntent);

    }

    // On API 23+ the network-lost handling runs as a delayed job, otherwise as a service.
    public static void scheduleNetworkLost(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            ComponentName serviceName = new ComponentName(context, MyPresenceJob.class);
            // Job id 0 is fixed, so scheduling again replaces any pending job with that id instead
            // of adding a second one.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
            // The job waits at least 5 s and must run within 10 s (5000 and 10000 ms).
            builder.setMinimumLatency(5000L);
            builder.setOverrideDeadline(10000L);
            PersistableBundle extras = new PersistableBundle();
            // A job gets its extras from a PersistableBundle rather than an Intent action, so the
            // action is stored under the key "com.action".
            extras.putString("com.action", "com.action.NetworkLost");
            builder.setExtras(extras);
            // Context.getSystemService(Class) exists from API 23, which matches the guard above.
            context.getSystemService(JobScheduler.class).schedule(builder.build());
        } else {
            Intent servIntent = new Intent(context, MyPresenseUpdate.class);
            servIntent.setAction("com.action.NetworkLost");
            context.startService(servIntent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and intents without an action are ignored; a switch on a null String would
        // throw.
        if (intent != null && intent.getAction() != null) {
            final String action = intent.getAction();
            switch (action) {
                case "com.action.sendMessage":

                    {
                        // An id of -1 means the caller had no local record, e.g. a send from
                        // sendMessageFromBundle.
                        long msg_id = intent.getLongExtra("msg_id", -1);
                        String toUser = intent.getStringExtra("to_user");
                        String message = intent.getStringExtra("msg");
                        boolean isGroup = intent.getBooleanExtra("is_group", false);
                        try {
                            // Without a helper the message is dropped, not retried; exceptions
                            // from sending are printed and swallowed.
                            if (ChatService.chatHelper != null) {
                                logDebug(this, "chatConnectionHelper is not  null");
                                ChatService.chatHelper.sendMessage(msg_id, toUser, message, isGroup);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                // Sends chatHelper's default message to "to_user"; no starter in this class builds
                // this action.
                case "com.action.sendDefault":
                    if (ChatService.chatHelper != null) {
                        ChatService.chatHelper.sendDefaultMessage(intent.getStringExtra("to_user"));
                    }
                    break;


                case "com.action.groupImage":
                    if (ChatService.chatHelper != null) {
                        ChatService.chatHelper.updateGroupInfo(intent.getStringExtra("group_jid"), intent.getStringExtra("group_name"));
                    }
                    break;
                case "com.action.statusupdateconnecting":

                    // Sets the current typing status to 0 through the content resolver; no
                    // condition is added to the UserQuery before the update.
                    UserValues values = new UserValues();
                    values.setCurrentTypingStatus(0);
                    UserQuery queryStatus = new UserQuery();
                    values.update(getContentResolver(),queryStatus);
                    break;
                // Syncs members of the group in "group_jid"; no starter in this class builds this
                // action either.
                case "com.action.sync_group_members":
                    if (ChatService.chatHelper != null) {
                        ChatService.chatHelper.syncGroupMembers(intent.getStringExtra("group_jid"));
                    }
                    break;
            }
        }
    }

}
