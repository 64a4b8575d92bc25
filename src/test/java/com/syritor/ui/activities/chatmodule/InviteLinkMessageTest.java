package com.syritor.ui.activities.chatmodule;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.Host;
import com.syritor.R;
import com.syritor.api.RetrofitClient;
import com.syritor.chat.adapter.MessageAdapter2;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.model.chatmodel.api_requestmodel.CreateGroupRequest;
import com.syritor.services.chathelper.ChatService;
import com.syritor.services.chathelper.MediaPlayerService;
import com.syritor.ui.activities.MainActivity;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;
import com.syritor.util.audiorecorder.AudioRecordingService;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * OC10: another user sends a group's invite link in a one-to-one chat through prosody; tapping it
 * hands the link to the main screen, which joins the app's user to that group (room and server);
 * tapped again, the link only says the user is already in the group.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteLinkMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void disconnect() {
        GroupUsers.disconnectAll();
    }

    @Test
    public void tappedInviteLinkJoinsTheGroupOnce() throws Exception {
        Host.device();
        AbstractXMPPConnection bob = GroupUsers.member();
        String me = GroupUsers.appUser();
        String bobName = GroupUsers.contact(bob, "Bob");
        String gid = "tknlink" + System.currentTimeMillis();
        CreateGroupRequest request = new CreateGroupRequest();
        request.setGroupUId(gid);
        request.setGroupName("Climbers");
        request.setGroupType("group");
        request.setPrivate(true);
        request.setUsers(new ArrayList<>());
        GroupUsers.as(bob, () -> RetrofitClient.getApiService(ChatApiService.class).createGroup(request).execute());
        MultiUserChat bobsRoom = MultiUserChatManager.getInstanceFor(bob)
                .getMultiUserChat(JidCreate.entityBareFrom(gid + "@conference.chat.example"));
        bobsRoom.create(Resourcepart.from(bobName));
        FillableForm form = bobsRoom.getConfigurationForm().getFillableForm();
        form.setAnswer("muc#roomconfig_roomname", "Climbers");
        form.setAnswer("muc#roomconfig_persistentroom", true);
        bobsRoom.sendConfigurationForm(form);

        String link = "http://group.chatapp.example/" + SUtils.encryptUrl(gid + "/inviter/" + bobName).trim();
        org.jivesoftware.smack.packet.Message invite =
                new org.jivesoftware.smack.packet.Message(JidCreate.from(me + "@chat.example"), org.jivesoftware.smack.packet.Message.Type.chat);
        invite.setBody(SUtils.encrypt(ChatUtility.getEncodedMessage(link)).replace("\n", ""));
        bob.sendStanza(invite);

        ChatActivity chat = openChat(bobName);
        RecyclerView list = chat.findViewById(R.id.recyclerview);
        MessageAdapter2 adapter = (MessageAdapter2) list.getAdapter();
        await(() -> position(adapter, link) >= 0);
        TextView text = row(list, position(adapter, link));
        assertEquals("Join Group", tapLink(text));
        Intent main = shadowOf(chat).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getStringExtra(Constants.LINK_EXTRAS).trim());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        await(() -> bobsRoom.getOccupants().size() == 2);
        await(() -> {
            try {
                return RetrofitClient.getApiService(ChatApiService.class).getGroupInfo(gid)
                        .execute().body().object.getMyInfo() != null;
            } catch (Exception e) {
                return false;
            }
        });

        // The group's apps make each member an owner of the room; the app then stores the members.
        bobsRoom.grantOwnership(JidCreate.from(me + "@chat.example"));
        ChatService.chatHelper.syncGroupMembers(gid);
        await(() -> !ChatUtility.getGroupMembersFromDB(gid, app).isEmpty());

        // Back in the chat later, the link leads to the group the user is in.
        ChatActivity again = openChat(bobName);
        RecyclerView list2 = again.findViewById(R.id.recyclerview);
        MessageAdapter2 adapter2 = (MessageAdapter2) list2.getAdapter();
        await(() -> position(adapter2, link) >= 0);
        while (shadowOf(again).getNextStartedActivity() != null) ; // what the main screen opened meanwhile
        assertEquals("View Group", tapLink(row(list2, position(adapter2, link))));
        assertEquals("You are already in Group", ShadowToast.getTextOfLatestToast());
        Intent group = shadowOf(again).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), group.getComponent().getClassName());
    }

    /** Taps the link at the end of the message text; returns its label. */
    private static String tapLink(TextView text) {
        Spanned shown = (Spanned) text.getText();
        ClickableSpan link = shown.getSpans(0, shown.length(), ClickableSpan.class)[0];
        link.onClick(text);
        return shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)).toString();
    }

    private ChatActivity openChat(String jid) {
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(jid);
        UserCursor cursor = query.query(app.getContentResolver());
        cursor.moveToFirst();
        ChatDBUser user = ChatUtility.getUser(cursor);
        cursor.close();
        ChatActivityTest.bindable(app, MediaPlayerService.class);
        ChatActivityTest.bindable(app, AudioRecordingService.class);
        return Robolectric.buildActivity(ChatActivity.class, ChatActivity.newIntent(app, user, false)).setup().get();
    }

    private static int position(MessageAdapter2 adapter, String text) {
        for (int i = 0; i < adapter.getMessages().size(); i++) {
            Message message = adapter.getMessages().get(i);
            if (message != null && text.equals(message.getMsg())) return i;
        }
        return -1;
    }

    private static TextView row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtmessage_txtview_chat);
    }
}
