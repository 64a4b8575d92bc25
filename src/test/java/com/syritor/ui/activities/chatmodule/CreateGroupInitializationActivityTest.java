package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.api.RetrofitClient;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.api_requestmodel.CreateGroupRequest;
import com.syritor.model.chatmodel.api_responsemodel.GroupInfoResponse;
import com.syritor.model.chatmodel.api_responsemodel.GroupMemberListResponse;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a group: the MUC room on prosody with the members invited, the group on the server, and
 * the group's row in the app's chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupInitializationActivityTest {

    @After
    public void disconnect() {
        GroupUsers.disconnectAll();
    }

    @Test
    public void createsTheGroupAndInvitesTheMembers() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        AbstractXMPPConnection carol = GroupUsers.member();
        List<String> invites = new CopyOnWriteArrayList<>();
        for (AbstractXMPPConnection member : Arrays.asList(bob, carol)) {
            MultiUserChatManager.getInstanceFor(member).addInvitationListener(
                    (conn, room, inviter, reason, password, message, invitation) -> invites.add(room.getRoom().toString()));
        }
        String alice = GroupUsers.appUser();
        String bobName = bob.getUser().getLocalpart().toString();
        String carolName = carol.getUser().getLocalpart().toString();

        ArrayList<ChatDBUser> chosen = new ArrayList<>();
        for (String name : Arrays.asList(bobName, carolName)) {
            ChatDBUser user = new ChatDBUser();
            user.setJabberUserName(name);
            user.setUsername(name);
            chosen.add(user);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupInitializationActivity.class);
        intent.putStringArrayListExtra("groupchatUsers", new ArrayList<>(Arrays.asList(bobName, carolName)));
        intent.putExtra("groupchatUsersData", chosen);
        ActivityController<CreateGroupInitializationActivity> screen =
                Robolectric.buildActivity(CreateGroupInitializationActivity.class, intent).setup();
        CreateGroupInitializationActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.grp_name_edittext)).setText("Climbers");
        // Backing out of the icon picker keeps the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.group_icon_imgview).performClick();
        ShadowActivity.IntentForResult pick;
        do pick = shadowOf(activity).getNextStartedActivityForResult();
        while (pick.intent.getComponent() == null || !CameraGalleryActivity.class.getName().equals(pick.intent.getComponent().getClassName()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        // With the chat connection down no room can be made: the screen stays and says so.
        AbstractXMPPConnection connection = ChatConnectionHelper.connection;
        connection.disconnect();
        activity.findViewById(R.id.fab).performClick();
        await(() -> activity.getString(R.string.default_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        connection.connect().login(alice, AppPref.getPreferences(activity, "user_xamppassword"));
        activity.findViewById(R.id.fab).performClick();
        await(activity::isFinishing);
        String gid = shadowOf(activity).getResultIntent().getStringExtra("groupId");

        // The members' phones are invited into the room, and the server knows the group with all three.
        await(() -> invites.size() == 2);
        assertEquals(Arrays.asList(gid + "@conference.chat.example", gid + "@conference.chat.example"), invites);
        ChatApiService api = RetrofitClient.getApiService(ChatApiService.class);
        // The group is posted to the server in the background: asked again until it has arrived.
        await(() -> {
            try {
                return api.getGroupInfo(gid).execute().code() == 200;
            } catch (Exception e) {
                return false;
            }
        });
        GroupInfoResponse info = api.getGroupInfo(gid).execute().body().object;
        assertEquals("Climbers", info.getGroupInfo().getGroupName());
        assertTrue(info.getMyInfo().isLeader());
        GroupMemberListResponse members = api.fetchGroupMembers(gid, 1, 10).execute().body().object;
        assertEquals(3, members.getMembers().size());
        // The group stands in the app's chat list.
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(gid);
        UserCursor row = query.query(activity.getContentResolver());
        assertTrue(row.moveToFirst());
        ChatDBUser group = ChatUtility.getUser(row);
        row.close();
        assertEquals("Climbers", group.getUsername());
        assertEquals(RecordType.GROUP.ordinal(), group.getUserType());
    }

    /**
     * A channel, started from the contact picker's "create channel" row: its id checked live with
     * the server (a taken one refused), then the subscribers picked on the contact screen; the
     * room, the server's channel and the local row follow.
     */
    @Test
    public void createsAChannelUnderAFreeId() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        List<String> invites = new CopyOnWriteArrayList<>();
        MultiUserChatManager.getInstanceFor(bob).addInvitationListener(
                (conn, room, inviter, reason, password, message, invitation) -> invites.add(room.getRoom().toString()));
        GroupUsers.appUser();
        GroupUsers.contact(bob, "Bob");
        String taken = "climbnews" + System.currentTimeMillis();
        CreateGroupRequest other = new CreateGroupRequest();
        other.setGroupUId(taken);
        other.setGroupType("channel");
        other.setUsers(new ArrayList<>());
        RetrofitClient.getApiService(ChatApiService.class).createGroup(other).execute();

        CreateGroupInitializationActivity activity = Robolectric.buildActivity(CreateGroupInitializationActivity.class,
                ContactSelectionActivityTest.tapAction(R.string.createChannel)).setup().get();
        ((RadioButton) activity.findViewById(R.id.rbPublic)).setChecked(true);
        EditText link = activity.findViewById(R.id.edtGeneratedLink);
        TextView status = activity.findViewById(R.id.tvGeneratedLinkStatus);
        link.setText(taken);
        await(() -> status.getText().toString().equals("This is not available!"));
        String id = taken + "x";
        link.setText(id);
        await(() -> status.getText().toString().equals("This name is available!"));
        ((EditText) activity.findViewById(R.id.grp_name_edittext)).setText("Climb News");
        ((EditText) activity.findViewById(R.id.grp_description_edittext)).setText("Route updates");
        activity.findViewById(R.id.fab).performClick();

        ShowContactsActivity contacts = Robolectric.buildActivity(ShowContactsActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = contacts.findViewById(R.id.contactList);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        contacts.findViewById(R.id.fab).performClick();
        await(contacts::isFinishing);

        await(() -> invites.contains(id + "@conference.chat.example"));
        GroupInfoResponse.GroupInfo channel = RetrofitClient.getApiService(ChatApiService.class)
                .getGroupInfo(id).execute().body().object.getGroupInfo();
        assertEquals("channel", channel.getGroupType());
        assertEquals("Climb News", channel.getGroupName());
        assertFalse(channel.getIsPrivate());
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(id);
        UserCursor row = query.query(activity.getContentResolver());
        assertTrue(row.moveToFirst());
        assertEquals("channel", row.getIsBroadcast());
        row.close();
    }
}
