package com.syritor.ui.activities.chatmodule;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.syritor.R;
import com.syritor.chat.adapter.ChatListAdapter2;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.presenter.ViewRecorder;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat settings screen and what it opens: chat preferences (CS1), starred messages (SA1) and
 * archived chats (SA2).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private ChatSettingsActivity settings;

    @Before
    public void openSettings() {
        ChatUtility.deleteAllChatData(app);
        AppPref.setPreferences(app, "user_xampname", "alice");
        // The host's part: Android creates the providers of the manifest at start.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syritor.com.squareup.picasso");
        settings = Robolectric.buildActivity(ChatSettingsActivity.class).setup().get();
    }

    @Test
    public void preferencesAreKept() {
        boolean enter = AppPref.isentersend(), media = AppPref.isShowMedia();
        ((CheckBox) settings.findViewById(R.id.cb_enterissend)).performClick();
        ((CheckBox) settings.findViewById(R.id.cb_showmedia)).performClick();
        assertEquals(!enter, AppPref.isentersend());
        assertEquals(!media, AppPref.isShowMedia());
    }

    @Test
    public void starredMessageIsUnstarred() {
        ChatActivityTest.storeMessage(resolver, "bob", "bob", "alice", "keep this", 1, 1_000L);
        ChatActivityTest.storeMessage(resolver, "bob", "bob", "alice", "not this", 1, 2_000L);
        MessageQuery kept = new MessageQuery();
        kept.whereTextLike("keep this");
        new MessageUpdate().setStared("message_stared").update(resolver, kept);

        settings.findViewById(R.id.tv_starred).performClick();
        StaredActivity starred = Robolectric.buildActivity(StaredActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView list = laidOut(starred.findViewById(R.id.stared_messges));
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.stared_root).performLongClick();
        starred.findViewById(R.id.lp_star).performClick();

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, starred.findViewById(R.id.tv_no_data).getVisibility());
        MessageCursor row = kept.query(resolver);
        row.moveToFirst();
        assertEquals("message_unstared", row.getStared());
        row.close();
    }

    @Test
    public void archivedChatIsUnarchived() throws Exception {
        UserValues bob = archived("bob", "Bob", RecordType.USER);
        bob.setIsAppuser(1);
        bob.insert(resolver);

        ArchiveChatActivity archive = openArchive();
        RecyclerView list = archive.findViewById(R.id.recyclerview);
        ChatListAdapter2 chats = (ChatListAdapter2) list.getAdapter();
        laidOut(list).getChildAt(0).findViewById(R.id.upper_layout).performLongClick();
        archive.findViewById(R.id.lp_archived).performClick();
        // The screen reloads the list 300 ms after the change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewRecorder.idleUntil(() -> chats.users.isEmpty());

        assertTrue(chats.users.isEmpty());
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn("bob");
        UserCursor row = query.query(resolver);
        row.moveToFirst();
        assertFalse("yes".equals(row.getIsArchieved()));
        row.close();
    }

    @Test
    public void archivedGroupOpensItsChat() throws Exception {
        UserValues group = archived("climbers", "Climbers", RecordType.GROUP);
        group.setIsVerifyed("1");
        group.insert(resolver);

        ArchiveChatActivity archive = openArchive();
        laidOut(archive.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.upper_layout).performClick();
        Intent open = shadowOf(archive).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("climbers", open.<ChatDBUser>getParcelableExtra("chatDBUser").getJabberUserName());
    }

    /** A chat row as the app stores it, archived, with a last message. */
    private static UserValues archived(String jid, String name, RecordType type) {
        UserValues row = new UserValues();
        row.setEjabberUsername(jid);
        row.setUsername(jid);
        row.setDisplayName(name);
        row.setGender("UNBLOCK");
        row.setIsPinned("no");
        row.setIsArchieved("yes");
        row.setLastMessage(1);
        row.setLastMessageTxt("see you");
        row.setStatus("offline");
        row.setType("" + type.ordinal());
        return row;
    }

    /** Opens the archived chats from the settings screen, once they list their one chat. */
    private ArchiveChatActivity openArchive() throws Exception {
        settings.findViewById(R.id.tv_archivechat).performClick();
        ArchiveChatActivity archive = Robolectric.buildActivity(ArchiveChatActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ChatListAdapter2 chats = (ChatListAdapter2) ((RecyclerView) archive.findViewById(R.id.recyclerview)).getAdapter();
        ViewRecorder.idleUntil(() -> chats.users.size() == 1);
        assertEquals(1, chats.users.size());
        return archive;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }
}
