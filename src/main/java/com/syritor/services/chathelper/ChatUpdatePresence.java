package com.syritor.services.chathelper;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.util.ChatUtils.ChatConstants;
import com.syritor.util.DateUtils;

import org.joda.time.DateTime;

/**
 * Refreshes what the chat screens show about another user, one request at a time on the
 * IntentService worker thread. Started by ChatHelperService.sendPresence ("com.action.presence":
 * the user's online state from the roster) and ChatHelperService.sendLastSeen
 * ("com.action.lastSEENUser": the user's last activity, asked from the server). The user's jid
 * comes in "to_user".
 */
public class ChatUpdatePresence extends IntentService {

    public ChatUpdatePresence() {
        super("ChatUpdatePresence");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String toUser = intent.getStringExtra("to_user");
        if (TextUtils.isEmpty(toUser)) {
            return;
        }
        try {
            switch (intent.getAction()) {
                case "com.action.presence":
                    if (ChatService.chatHelper != null) {
                        ChatService.chatHelper.updatePresenceForUser(toUser);
                    }
                    break;
                case "com.action.lastSEENUser":
                    updateLastSeen(toUser);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server how many seconds ago the user was last active and stores that moment as the
     * user's last seen time, in the format the presence updates use. Nothing is stored while the
     * server gives no answer.
     */
    private void updateLastSeen(String toUser) {
        String user = toUser.contains("@") ? toUser.split("@")[0] : toUser;
        long seconds = Long.parseLong(DateUtils.getLastSeen(user + "@chat.example"));
        if (seconds < 0) {
            return;
        }
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(user);
        UserValues values = new UserValues();
        values.setServerTimestamp(DateTime.now().minusSeconds((int) seconds).toString("yyyy-MM-dd HH:mm:ss"));
        values.update(getContentResolver(), query);
        getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, ChatConstants.CHATUSERPRESENCEHASH + user), null);
        getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, ChatConstants.LASTSEENHASH + user), null);
    }
}
