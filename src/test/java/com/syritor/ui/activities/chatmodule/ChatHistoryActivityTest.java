package com.syritor.ui.activities.chatmodule;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syritor.R;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.ui.activities.SearchActivityTest;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bulk chat history (CS3): archive every chat, clear all messages but the starred ones, then
 * delete every message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryActivityTest {

    @Test
    public void archiveClearButStarredAndDeleteAll() {
        Application app = RuntimeEnvironment.getApplication();
        ChatUtility.deleteAllChatData(app);
        AppPref.setPreferences(app, "user_xampname", "alice");
        SearchActivityTest.storeUser(app.getContentResolver(), "bob", "Bob");
        ChatActivityTest.storeMessage(app.getContentResolver(), "bob", "bob", "alice", "keep this", 1, 1_000L);
        ChatActivityTest.storeMessage(app.getContentResolver(), "bob", "bob", "alice", "drop this", 1, 2_000L);
        MessageQuery kept = new MessageQuery();
        kept.whereTextLike("keep this");
        new MessageUpdate().setStared("message_stared").update(app.getContentResolver(), kept);
        ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class).setup().get();

        history.findViewById(R.id.tv_archiveall).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        UserCursor bob = new UserQuery().whereEjabberUsernameIn("bob").query(app.getContentResolver());
        bob.moveToFirst();
        assertEquals("yes", bob.getIsArchieved());
        bob.close();
        assertEquals(history.getString(R.string.unarchiveallchat), ((TextView) history.findViewById(R.id.tv_archiveall)).getText().toString());

        history.findViewById(R.id.tv_clearall).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("keep this"), texts(app));

        history.findViewById(R.id.tv_deleteall).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(), texts(app));
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(Application app) {
        List<String> out = new ArrayList<>();
        MessageCursor c = new MessageQuery().query(app.getContentResolver());
        while (c.moveToNext()) out.add(c.getText());
        c.close();
        return out;
    }
}
