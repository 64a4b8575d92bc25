/*
 * Runs a countdown for a secret message and removes it when the time runs out. The static starters
 * put the duration in seconds and the message id into an intent. onHandleIntent stores them in
 * fields and startCountdown copies them onto a new thread, so one countdown keeps its own values
 * while the next intent overwrites the fields. Each second the remaining time is written to the
 * row and observers get timer#<id>; at zero deleteMessageAndNotify sends delete#<id>.
 */
package com.syritor.services.chathelper;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.syritor.BaseApp;
import com.syritor.database.message.Messages;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.StringUtility;

public class ChatSendSecretMessage extends IntentService {
    private long durationSec;
    private MessageQuery messageQuery;
    private long msgId = 0;
    private MessageUpdate message;
    private static String timeExtra = "time_sec";
    private static String msgIdExtra = "msg_id";
    private static String defaultDuration = "10";
    public static boolean running = false;

    public ChatSendSecretMessage() {
        super("ChatSendSecretMessage");
    }

    /**
     * A duration that fails StringUtility.validateString is replaced by "10" seconds.
     */
    public static void startTimer(Context context, String duration, long messageId) {
        Intent timerForm = new Intent(context, ChatSendSecretMessage.class);
        timerForm.putExtra(timeExtra, !StringUtility.validateString(duration) ? defaultDuration : duration);
        timerForm.putExtra(msgIdExtra, messageId);
        context.startService(timerForm);
    }

    /**
     * The timer value is whatever text follows the marker string in message; messageId must parse
     * as a long or this throws.
     */
    public static void startTimerFromMessage(Context context, String message, String messageId) {
        Intent timerForm = new Intent(context, ChatSendSecretMessage.class);
        int prefixLength = "\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d".length();
        int prefixStart = message.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d");
        String timerString = message.substring(prefixStart + prefixLength);
        timerForm.putExtra(timeExtra, !StringUtility.validateString(timerString) ? defaultDuration : timerString);
        timerForm.putExtra(msgIdExtra, Long.parseLong(messageId));
        context.startService(timerForm);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            msgId = intent.getLongExtra(msgIdExtra, -1);
            // The duration must be a whole number after trimming, or Long.parseLong throws.
            durationSec = Long.parseLong(intent.getStringExtra(timeExtra).trim());

            messageQuery = new MessageQuery();
            messageQuery.whereIdIn(msgId);
            message = new MessageUpdate();
            startCountdown();
        }
    }

    /**
     * With duration 3 it writes 3, 2 and 1, deletes right after writing 1, then sleeps once more.
     * A duration of 0 or less runs no step and deletes nothing.
     */
    private void runCountdown(long id, long duration, MessageQuery query, MessageUpdate update) {
        try {
            running = true;
            int remaining = (int) duration;

            for (int i = 0; i < duration; i++) {
                update.setSecretTime(remaining + "");
                update.setAction(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase());
                if (query != null)
                    update.update(this.getContentResolver(), query);
                // Observers are told on every tick, even when query is null and no row was
                // written.
                ChatSendSecretMessage.this.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "timer#" + id), null);
                if (--remaining <= 0) {
                    deleteMessageAndNotify(id, query);
                }
                SystemClock.sleep(1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteMessageAndNotify(long id, MessageQuery query) {
        Activity currentActivity = BaseApp.currentActivity;
        // The row is deleted here only when BaseApp.currentActivity is neither ChatActivity nor
        // GroupChatActivity. The delete#<id> notification is sent in both cases.
        if (!(currentActivity instanceof ChatActivity) && !(currentActivity instanceof GroupChatActivity)) {
            MessageCursor cursor = query.query(this.getContentResolver());
            if (cursor.moveToFirst()) {
                ChatUtility.messageDeletewithCursor(cursor, this);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        this.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "delete#" + id), null);
    }

    private void startCountdown() {
        final long id = msgId;
        final long duration = durationSec;
        final MessageQuery query = messageQuery;
        final MessageUpdate update = message;
        // Runs on its own thread so the service's worker returns at once, which lets several
        // countdowns run side by side.
        new Thread(() -> runCountdown(id, duration, query, update)).start();
    }
}
