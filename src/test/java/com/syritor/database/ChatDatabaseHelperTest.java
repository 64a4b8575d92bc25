package com.syritor.database;

import android.app.Application;
import android.content.Intent;

import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageLoader;
import com.syritor.model.chatmodel.Message;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.services.chathelper.ChatSendMediaMessage;
import com.syritor.services.chathelper.ChatService;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * glamsterchat.db through the SQLCipher stand-in as the chat uses it: a sent image is stored by
 * ChatConnectionHelper through ChatProvider and ChatDatabaseHelper, and the chat screen's loader
 * reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseHelperTest {

    @Test
    public void sentImageIsStoredAndReadBackForItsChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPref.setPreferences(app, "user_xampname", "15550100");
        Robolectric.buildService(ChatService.class).create();
        String peer = "bob" + System.nanoTime();

        ChatHelperService.sendImageOrVideoMessage(app, "/sdcard/beach.jpg", ChatConnectionHelper.Type.IMAGE_ME,
                peer, "m-1", "at the beach", false);

        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(ChatSendMediaMessage.class.getName(), upload.getComponent().getClassName());
        long rowId = upload.getLongExtra("msg_id", -1);
        assertTrue(rowId > 0);

        MessageCursor cursor = new MessageLoader(app, peer, null, 0).loadInBackground();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        Message message = ChatUtility.getMessageFromCursor(cursor, app);
        cursor.close();
        assertEquals(rowId, message.get_id());
        assertEquals(Message.VIEW_TYPE_ME_IMAGE, message.getViewType());
        assertEquals("15550100", message.getFromUser());
        assertEquals(peer, message.getToUser());
        assertEquals("uploading#0", message.getMsgAction());
        assertEquals("at the beach", new JSONObject(message.getMsg()).getString("caption"));
    }
}
