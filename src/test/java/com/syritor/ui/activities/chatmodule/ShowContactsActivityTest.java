package com.syritor.ui.activities.chatmodule;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.TwoUsers;
import com.syritor.chat.list.ChatListFragment;
import com.syritor.chat.list.ChatListFragmentTest;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.ui.activities.MainActivity;
import com.syritor.util.ChatUtils.AudioRecordView;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.util.ChatUtils.ChatUtility;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Broadcast lists: one made from two picked contacts, kept by the server and listed in the chats;
 * a text sent to it, its settings, and its deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowContactsActivityTest {

    @After
    public void disconnect() {
        GroupUsers.disconnectAll();
    }

    @Test
    public void createsABroadcastList() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        AbstractXMPPConnection carol = GroupUsers.member();
        GroupUsers.appUser();
        String bobName = GroupUsers.contact(bob, "Bob");
        String carolName = GroupUsers.contact(carol, "Carol");

        ChatDBUser broadcast = broadcast();
        assertTrue(broadcast.getJabberUserName().startsWith("tknbroadcast"));
        assertEquals("broadcast", RetrofitClient.getApiService(ChatApiService.class)
                .getGroupInfo(broadcast.getJabberUserName()).execute().body().object.getGroupInfo().getGroupType());
        assertEquals("[\"" + bobName + "\",\"" + carolName + "\"]", broadcast.getOwnerName());
    }

    /** BR2: a text written in the broadcast's chat reaches each member as a one-to-one message. */
    @Test
    public void messageToABroadcastReachesEachMember() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        AbstractXMPPConnection carol = GroupUsers.member();
        List<String> reads = new CopyOnWriteArrayList<>();
        for (AbstractXMPPConnection member : Arrays.asList(bob, carol)) {
            member.addAsyncStanzaListener(m -> reads.add(member.getUser().getLocalpart() + " " + TwoUsers.read((Message) m)),
                    MessageWithBodiesFilter.INSTANCE);
        }
        GroupUsers.appUser();
        String bobName = GroupUsers.contact(bob, "Bob");
        String carolName = GroupUsers.contact(carol, "Carol");
        ChatActivity chat = ChatActivityTest.openChat(broadcast());

        ((AudioRecordView) chat.findViewById(R.id.recordingView)).getMessageView().setText("dinner at six");
        chat.findViewById(R.id.record_button).performClick();
        GroupUsers.runStarted(ChatHelperService.class);
        await(() -> reads.contains(bobName + " dinner at six") && reads.contains(carolName + " dinner at six"));
    }

    /**
     * BR4: the broadcast's settings, opened from its chat's title, rename it on this phone, add a contact to its members and
     * remove one, keeping the others.
     */
    @Test
    public void broadcastIsRenamedAndItsMembersEdited() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        AbstractXMPPConnection carol = GroupUsers.member();
        AbstractXMPPConnection dave = GroupUsers.member();
        GroupUsers.appUser();
        String bobName = GroupUsers.contact(bob, "Bob");
        String carolName = GroupUsers.contact(carol, "Carol");
        ChatDBUser broadcast = broadcast();
        String gid = broadcast.getJabberUserName();
        String daveName = GroupUsers.contact(dave, "Dave");
        ChatActivity chat = ChatActivityTest.openChat(broadcast);

        chat.findViewById(R.id.action_bar_title).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(GroupSettingActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(4000, opened.requestCode);
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class, opened.intent).setup().get();
        RecyclerView members = settings.findViewById(R.id.members_list);
        await(() -> members.getChildCount() == 3);
        assertEquals("3 " + settings.getString(R.string.participant),
                ((TextView) settings.findViewById(R.id.et_group_name)).getText().toString());
        // The members already in the broadcast are not offered again: the picker offers Dave only.
        GroupSettingActivityTest.addTheOneContactOffered(settings);
        assertEquals("[\"" + bobName + "\",\"" + carolName + "\",\"" + daveName + "\"]", ChatActivityTest.storedUser(gid).getBroadcastUsers());
        await(() -> members.getChildCount() == 4);

        GroupSettingActivityTest.row(members, carolName).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
        await(() -> members.getAdapter().getItemCount() == 3);
        await(() -> ("[\"" + bobName + "\",\"" + daveName + "\"]").equals(ChatActivityTest.storedUser(gid).getBroadcastUsers()));

        settings.findViewById(R.id.et_group_name).performClick();
        ((EditText) settings.findViewById(R.id.editName)).setText("Family");
        settings.findViewById(R.id.iv_save_name).performClick();
        settings.findViewById(R.id.bt_next).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("Family", ChatActivityTest.storedUser(gid).getUsername());
    }

    /** BR3: a broadcast deleted from the chat list is gone there and on the server. */
    @Test
    public void deletedBroadcastIsGoneHereAndOnTheServer() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        AbstractXMPPConnection carol = GroupUsers.member();
        GroupUsers.appUser();
        GroupUsers.contact(bob, "Bob");
        GroupUsers.contact(carol, "Carol");
        String gid = broadcast().getJabberUserName();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatListFragment chats = main.getChatFragment();
        await(() -> ChatListFragmentTest.row(chats, gid) != null);
        ChatListFragmentTest.view(chats, gid).findViewById(R.id.upper_layout).performLongClick();
        main.findViewById(R.id.lp_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
        // The list asks the server a moment after the local delete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ChatApiService api = RetrofitClient.getApiService(ChatApiService.class);
        await(() -> {
            try {
                return api.getGroupInfo(gid).execute().code() == 404;
            } catch (Exception e) {
                return false;
            }
        });
        await(() -> ChatListFragmentTest.row(chats, gid) == null);
        assertNull(ChatActivityTest.storedUser(gid));
    }

    /** A broadcast list of all the contacts, made on the contact screen: its row. */
    private static ChatDBUser broadcast() throws Exception {
        ShowContactsActivity activity = Robolectric.buildActivity(ShowContactsActivity.class,
                ShowContactsActivity.newIntent(RuntimeEnvironment.getApplication(), true, false)).setup().get();
        RecyclerView list = activity.findViewById(R.id.contactList);
        await(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.fab).performClick();
        await(activity::isFinishing);

        ChatDBUser broadcast = null;
        UserCursor row = new UserQuery().query(activity.getContentResolver());
        while (row.moveToNext()) {
            if ("yes".equals(row.getIsBroadcast())) broadcast = ChatUtility.getUser(row);
        }
        row.close();
        return broadcast;
    }

}
