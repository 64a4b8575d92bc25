/*
 * Posts chat message notifications, keeps the launcher badge in step with them, and builds wallet
 * transaction notifications. Incoming chat text goes through bundledNotification, which appends it
 * to a per-conversation history in the static usermessages map and sums all history sizes into a
 * badge count. It then posts one inbox-style notification per conversation, with an open-chat
 * action and an inline reply action. setNotificationCountToZero reverses this for one
 * conversation, and the instance methods use this wrapper's own context.
 */
package com.syritor.util.ChatUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.syritor.R;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.pushNotification.NotificationsMessagingService;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.util.AppPref;
import com.syritor.util.NotificationReceiver;
import com.syritor.util.StringUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationUtils extends ContextWrapper {

    public static final String TAG = NotificationUtils.class.getName();
    public static final String WALLET_TRANSACTION_GROUP = "com.syritor.WALLET_GROUP";
    public static final int WALLET_NOTIFICATION_ID = 11;
    private NotificationManager mManager;
    public static final String CHANNEL_ID = "com.syritor.chat.onetoone";
    public static final String CHANNEL_NAME = "glamsterchat";
    public static final String KEY_TEXT_REPLY = "key_text_reply";

    /**
     * Maps each conversation's JID to the message texts shown for it, in insertion order. It lives
     * as long as the process and is shared by bundledNotification and setNotificationCountToZero.
     * The sum of all list sizes is the badge count.
     */
    public static LinkedHashMap<String, List<CharSequence>> usermessages = new LinkedHashMap<>();

    public NotificationUtils(Context base) {
        super(base);
    }

    /**
     * Adds one received message to its conversation's history and reposts that conversation's
     * notification. receiver_user_id serves as both the notification id and the PendingIntent
     * request code. A null message still adds an empty line.
     */
    public static void bundledNotification(Context context, long receiver_user_id, String
            message, ChatDBUser chatDBUser){

        String jid = chatDBUser.getJabberUserName();

        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R
                .raw.chat_ringtone);
        Uri ringtoneUri2 = Uri.parse("android.resource://" + context.getPackageName() + "/" + R
                .raw.chat_ringtone);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String user_name = "";
        // The display name falls back to the Jabber user name when the username fails
        // StringUtility's check.
        if (StringUtility.validateString((chatDBUser.getUsername()))){
            user_name = chatDBUser.getUsername();
        }else {
            user_name = chatDBUser.getJabberUserName();
        }
        // When the stored authorization key equals "1", ignoring case, the method returns before
        // touching the history, badge or notification, so the message is dropped.
        if (AppPref.getAuthorizationKey().equalsIgnoreCase("1")) {
            return;
        }
        // A message that contains this fixed marker sequence is replaced whole by the localized
        // secret-message text.
        if (message != null && message.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
            message = context.getResources().getString(R.string.secret_msg_txt);
        }

        String message_body = "";
        if (message != null) {
            // Strips every occurrence of the sender prefix: for user "Ann", "Ann: hi" becomes
            // "hi".
            message_body = message.replace(user_name + ": ", "");
        }

        List<CharSequence> arrayList = new ArrayList<>();
        if (usermessages.containsKey(jid)) {
            // The history is copied, extended and put back under the same key, which keeps the
            // key's original position in the LinkedHashMap.
            arrayList = new ArrayList<>(usermessages.get(jid));
        }

        arrayList.add(message_body);

        usermessages.put(jid, arrayList);

        int total_messages = 0;
        // The count covers every stored line in all conversations: histories of 3 and 2 give 5,
        // which is also set as the notification's number.
        for (String key : usermessages.keySet()) {
            total_messages = total_messages + usermessages.get(key).size();
        }

        ShortcutBadger.applyCount(context, total_messages);


        Intent intent = null;
        if (chatDBUser.getUserType() == RecordType.USER.ordinal()) {
            intent = ChatActivity.newIntent(context, chatDBUser, true);
        } else{
            intent = GroupChatActivity.newIntent(context, chatDBUser, true);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isGroup",chatDBUser.getUserType());
        intent.putExtra("chatDBUser", chatDBUser);
        // Using the conversation id as the request code keeps each conversation's PendingIntent
        // separate, and FLAG_UPDATE_CURRENT refreshes its extras on each new message.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) receiver_user_id, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "com.syritor.chat.onetoone";
        String CHANNEL_NAME = "CHANNEL_NAME_CHAT";
        // From Android O on, the channel's importance and sound take the place of the builder's
        // setPriority and setSound. Re-creating an existing channel keeps the settings it was
        // first registered with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, importance);
            mChannel.setDescription("Message from Studio");
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.setSound(ringtoneUri2, audioAttributes);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle(user_name);

        // only the last six messages are shown
        int index = 0;
        if (arrayList.size()>6){
            index = arrayList.size()-6;
        }
        for (int i = index; i < arrayList.size(); i++) {
            inboxStyle.addLine(arrayList.get(i));
        }


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        mBuilder.setContentTitle(user_name);
        mBuilder.setContentText(message_body);

        mBuilder.setSmallIcon(NotificationsMessagingService.getNotificationIconRes());
        mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
        mBuilder.setNumber(total_messages);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(pIntent);
        // The inline reply (KEY_TEXT_REPLY) goes to NotificationReceiver, which sends it to this chat.
        Intent replyIntent = new Intent(context, NotificationReceiver.class);
        replyIntent.putExtra("chatDBUser", chatDBUser);
        // FLAG_MUTABLE lets the system write the typed reply into this broadcast intent. It shares
        // a request code with the content intent, but one is an activity and the other a
        // broadcast, so neither replaces the other.
        PendingIntent replyPIntent = PendingIntent.getBroadcast(context, (int) receiver_user_id, replyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        mBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_send, context.getString(R.string.reply), replyPIntent)
                .addRemoteInput(new RemoteInput.Builder(KEY_TEXT_REPLY).setLabel(context.getString(R.string.reply)).build()).build());

        // One notification per conversation, under the id that opening the chat cancels.
        notificationManager.notify((int) receiver_user_id, mBuilder.build());
    }

    /**
     * Lists every activity that answers MAIN/LAUNCHER and returns the name of the first one whose
     * package matches this app's package, ignoring case, or null when none does.
     */
    public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * Fetches the NotificationManager from this wrapper's context once and reuses it on later
     * calls.
     */
    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * Sends the count as a BADGE_COUNT_UPDATE broadcast that names this package and its launcher
     * class. It does nothing when no launcher activity is found.
     */
    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);

    }

    /**
     * Clears one conversation's unread state, and does nothing for a null user. Matching user rows
     * get zextra1 set to "0", the notification under the user's _id is cancelled, and the history
     * becomes an empty list rather than being removed.
     */
    public static void setNotificationCountToZero(Context context, ChatDBUser chatDBUser) {

        if (chatDBUser != null) {
            String jid = chatDBUser.getJabberUserName();
            UserQuery userQuery = new UserQuery();
            userQuery.whereEjabberUsernameIn(jid);
            UserValues userValues = new UserValues();
            userValues.setZextra1("0");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                    .NOTIFICATION_SERVICE);
            notificationManager.cancel((int) chatDBUser.get_id());
            userValues.update(context.getContentResolver(), userQuery);

            // The key stays with zero entries, so it adds nothing to the recount: with histories
            // of 3 and 2, clearing the first sets the badge to 2.
            usermessages.put(jid, new ArrayList<CharSequence>());
            int total_messages = 0;
            for (String key : usermessages.keySet()) {
                total_messages = total_messages + usermessages.get(key).size();
            }

            ShortcutBadger.applyCount(context, total_messages);
        }
    }


    /**
     * Registers a default-importance private channel and then a high-importance public one, both
     * under CHANNEL_ID and CHANNEL_NAME, through this wrapper's manager.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannels() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            getManager().createNotificationChannel(notificationChannel);

            NotificationChannel notificationChannel1 = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel1.enableLights(true);
            notificationChannel1.enableVibration(true);
            notificationChannel1.setLightColor(Color.GRAY);
            notificationChannel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            getManager().createNotificationChannel(notificationChannel1);
        }
    }

    /**
     * Builds a wallet notification on CHANNEL_ID whose tap opens the given activity, but does not
     * post it. The message must be non-null, and the caller must call notify itself.
     */
    public NotificationCompat.Builder getWalletNotification(Class pendingIntentActivity, String title, String message) {
        Intent intent = new Intent(this, pendingIntentActivity);
        intent.putExtra("transaction", "transaction");
        // The first currency found, checked in the order ETH, BTC, GLAM, becomes the extra: "BTC
        // to ETH" yields ETH, and a message with none of them adds no extra.
        if (message.contains("ETH")) {
            intent.putExtra("walletIntentExtra", "ETH");
        } else if (message.contains("BTC")) {
            intent.putExtra("walletIntentExtra", "BTC");
        } else if (message.contains("GLAM")) {
            intent.putExtra("walletIntentExtra", "GLAM");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT means this PendingIntent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Bitmap picture = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder
                noBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        noBuilder.setContentTitle(title);
        noBuilder.setContentText(message);
        noBuilder.setSound(defaultSoundUri);
        noBuilder.setLargeIcon(picture);
        noBuilder.setSmallIcon(R.mipmap.ic_launcher);
        noBuilder.setAutoCancel(true);
        noBuilder.setContentIntent(pendingIntent);
        return noBuilder;
    }
}
