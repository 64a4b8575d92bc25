package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;
import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.api.RetrofitClient;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.model.chatmodel.api_requestmodel.CreateGroupRequest;
import com.syritor.model.chatmodel.api_responsemodel.GroupMemberListResponse;

import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.util.AppSettings;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.DisplayDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group settings screen: the group's members as the server lists them, and the owner renaming
 * the group on the server and in the chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest {

    @After
    public void disconnect() {
        GroupUsers.disconnectAll();
    }

    @Test
    public void showsTheMembersAndRenamesTheGroup() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        GroupChatActivityTest.group(gid, "Hikers", "group", bob);
        List<String> bobReads = new CopyOnWriteArrayList<>();
        GroupChatActivityTest.join(bob, gid).addMessageListener(
                m -> bobReads.add(m.getBody() == null ? "" : GroupChatActivityTest.text(m)));

        GroupSettingActivity activity = open(gid);
        RecyclerView members = activity.findViewById(R.id.members_list);
        await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2);
        assertEquals("Hikers", ((TextView) activity.findViewById(R.id.et_group_name)).getText().toString());

        activity.findViewById(R.id.et_group_name).performClick();
        ((EditText) activity.findViewById(R.id.editName)).setText("Summit team");
        activity.findViewById(R.id.iv_save_name).performClick();
        activity.findViewById(R.id.bt_next).performClick();
        await(activity::isFinishing);
        GroupUsers.runStarted(ChatHelperService.class);
        // The members' phones are told of the new name in the room.
        await(() -> bobReads.stream().anyMatch(m -> m.contains("Summit team")));
        assertEquals("Summit team", RetrofitClient.getApiService(ChatApiService.class).getGroupInfo(gid).execute()
                .body().object.getGroupInfo().getGroupName());
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(gid);
        UserCursor row = query.query(activity.getContentResolver());
        row.moveToFirst();
        assertEquals("Summit team", row.getDisplayName());
        row.close();
    }

    /** The owner makes one member an admin and removes another; the server and the list follow. */
    @Test
    public void ownerGrantsAdminAndRemovesAMember() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        AbstractXMPPConnection carol = GroupUsers.member();
        GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        GroupChatActivityTest.group(gid, "Hikers", "group", bob, carol);
        String bobName = bob.getUser().getLocalpart().toString();
        String carolName = carol.getUser().getLocalpart().toString();

        GroupSettingActivity activity = open(gid);
        RecyclerView members = activity.findViewById(R.id.members_list);
        await(() -> members.getChildCount() == 3);
        row(members, bobName).findViewById(R.id.role_textview).performClick();
        ChatApiService api = RetrofitClient.getApiService(ChatApiService.class);
        await(() -> member(api, gid, bobName) != null && member(api, gid, bobName).isAdmin());

        row(members, carolName).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
        await(() -> members.getAdapter().getItemCount() == 2);
        assertNull(member(api, gid, carolName));
    }

    /**
     * The leader leaving deletes the group: gone on the server and from the chat list. An exit
     * cancelled before does not make a later self-destruct toggle delete it.
     */
    @Test
    public void leaderLeavingDeletesTheGroup() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        GroupChatActivityTest.group(gid, "Hikers", "group", bob);

        GroupSettingActivity activity = open(gid);
        RecyclerView members = activity.findViewById(R.id.members_list);
        await(() -> members.getChildCount() == 2);
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(gid);
        activity.findViewById(R.id.exitGroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvCancel).performClick();
        ((SwitchButton) activity.findViewById(R.id.gs_swSelfDestruct)).setChecked(true);
        await(() -> {
            UserCursor group = query.query(activity.getContentResolver());
            boolean secret = group.moveToFirst() && "yes".equals(group.getIsSecret());
            group.close();
            return secret || activity.isFinishing();
        });
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.exitGroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
        await(activity::isFinishing);
        assertEquals(404, RetrofitClient.getApiService(ChatApiService.class).getGroupInfo(gid).execute().code());
        await(() -> {
            UserCursor left = query.query(activity.getContentResolver());
            boolean gone = left.getCount() == 0;
            left.close();
            return gone;
        });
    }

    /**
     * A plain member may not remove others (no offer, and the server refuses) but may report the
     * group and leave it.
     */
    @Test
    public void memberCannotRemoveOthersButLeaves() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        AbstractXMPPConnection carol = GroupUsers.member();
        String alice = GroupUsers.appUser();
        String carolName = carol.getUser().getLocalpart().toString();
        String gid = "tkngroup" + System.currentTimeMillis();
        CreateGroupRequest request = new CreateGroupRequest();
        request.setGroupUId(gid);
        request.setGroupName("Bob's hikers");
        request.setGroupType("group");
        request.setPrivate(true);
        request.setUsers(new ArrayList<>(Arrays.asList(alice, carolName)));
        ChatApiService api = RetrofitClient.getApiService(ChatApiService.class);
        GroupUsers.as(bob, () -> api.createGroup(request).execute());

        GroupSettingActivity activity = open(gid);
        RecyclerView members = activity.findViewById(R.id.members_list);
        await(() -> members.getChildCount() == 3);
        row(members, carolName).performLongClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DisplayDialog);
        assertEquals(403, api.removeMemberFromGroup(gid, carolName).execute().code());

        // Reporting the group with "and exit" ticked sends the report, then leaves.
        activity.findViewById(R.id.ll_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertEquals(404, api.getGroupInfo(gid).execute().code());
        assertEquals(2, GroupUsers.as(bob, () -> api.fetchGroupMembers(gid, 1, 10).execute()).body().object.getMembers().size());
    }

    /**
     * GS4: the owner picks a contact on the contact screen; the server lists the new member, whose
     * phone is invited into the room (joined again first, when the app no longer counts it as
     * joined), and the settings list it.
     */
    @Test
    public void addedMemberIsInvitedAndListed() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        AbstractXMPPConnection carol = GroupUsers.member();
        List<String> invites = new CopyOnWriteArrayList<>();
        MultiUserChatManager.getInstanceFor(carol).addInvitationListener(
                (conn, room, inviter, reason, password, message, invitation) -> invites.add(room.getRoom().toString()));
        GroupUsers.appUser();
        String carolName = GroupUsers.contact(carol, "Carol");
        String gid = "tkngroup" + System.currentTimeMillis();
        // A message sent offline fails, and the app then counts the room as not joined.
        GroupChatActivityTest.sendOffline(GroupChatActivityTest.open(GroupChatActivityTest.group(gid, "Hikers", "group", bob)), "wait for me");

        GroupSettingActivity activity = open(gid);
        RecyclerView members = activity.findViewById(R.id.members_list);
        await(() -> members.getChildCount() == 2);
        addTheOneContactOffered(activity);

        await(() -> members.getChildCount() == 3);
        await(() -> invites.contains(gid + "@conference.chat.example"));
        ChatApiService api = RetrofitClient.getApiService(ChatApiService.class);
        assertEquals("Hikers", GroupUsers.as(carol, () -> api.getGroupInfo(gid).execute()).body().object.getGroupInfo().getGroupName());
        assertNotNull(member(api, gid, carolName));
    }

    /**
     * GS9, GS10: the invite link shared names the group and the inviter; the media row opens the
     * group's media screen; the mute switch mutes the group on this phone.
     */
    @Test
    public void sharesTheLinkOpensTheMediaAndMutes() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        String alice = GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        GroupChatActivityTest.group(gid, "Hikers", "group", bob);

        GroupSettingActivity activity = open(gid);
        RecyclerView members = activity.findViewById(R.id.members_list);
        await(() -> members.getChildCount() == 2);
        activity.findViewById(R.id.ll_grouplink).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertArrayEquals(new String[]{gid, alice}, ChatUtility.getGroupAndInvitor(share.getStringExtra(Intent.EXTRA_TEXT)));

        activity.findViewById(R.id.groupMediaLink).performClick();
        Intent media = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaScreenActivity.class.getName(), media.getComponent().getClassName());
        assertFalse(ChatUtility.getIsMute(activity, gid));
        ((SwitchButton) activity.findViewById(R.id.gs_swMuteNotifications)).setChecked(true);
        await(() -> ChatUtility.getIsMute(activity, gid));
    }

    /**
     * GS3: a new group photo taken in the camera screen replaces the old one: the new picture is
     * stored in the media bucket and saved as the group's, and the old one's sizes are removed
     * from the bucket (through the S3 client, signed in with the Cognito stand-in).
     */
    @Test
    public void newGroupPhotoReplacesTheOldOne() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        String old = "group/old_" + gid + ".png";
        CreateGroupRequest request = new CreateGroupRequest();
        request.setGroupUId(gid);
        request.setGroupName("Hikers");
        request.setGroupType("group");
        request.setPrivate(true);
        request.setProfilePicUrl(old);
        request.setUsers(new ArrayList<>(Arrays.asList(bob.getUser().getLocalpart().toString())));
        ChatApiService api = RetrofitClient.getApiService(ChatApiService.class);
        api.createGroup(request).execute();
        String[] sizes = {"100x100/", "150x150/", "200x200/", "300x300/"};
        for (String size : sizes) StandIns.server().putObject(size + old, new byte[]{1});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The host's part: Android creates the manifest's providers (Picasso's among them) at start.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.syritor.com.squareup.picasso").close();

        GroupSettingActivity activity = open(gid);
        RecyclerView members = activity.findViewById(R.id.members_list);
        await(() -> members.getChildCount() == 2);
        // Robolectric keeps one queue of starts for a result for the whole app, where screens left
        // open by earlier tests may add theirs: the starts of this one are picked out.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        activity.findViewById(R.id.ps_editUserPic).performClick();
        ShadowActivity.IntentForResult pick;
        do pick = shadowOf(activity).getNextStartedActivityForResult();
        while (pick.intent.getComponent() == null || !CameraGalleryActivity.class.getName().equals(pick.intent.getComponent().getClassName()));
        CameraGalleryActivity camera = Robolectric.buildActivity(CameraGalleryActivity.class, pick.intent).setup().get();
        Intent capture;
        do capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        await(() -> activity.findViewById(R.id.ps_pictureProgress).getVisibility() == View.GONE);

        activity.findViewById(R.id.bt_next).performClick();
        await(activity::isFinishing);
        String key = api.getGroupInfo(gid).execute().body().object.getGroupInfo().getProfilePicUrl();
        assertTrue(key, key.startsWith("group/") && !key.equals(old));
        assertEquals(200, status(AppSettings.get(AppSettings.KEY_MEDIA_URL, "") + key));
        for (String size : sizes) assertFalse(size, StandIns.server().hasObject(size + old));
    }

    private static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    static GroupSettingActivity open(String gid) {
        return Robolectric.buildActivity(GroupSettingActivity.class,
                GroupSettingActivity.buildAddMemberIntent(RuntimeEnvironment.getApplication(), 102, gid, false)).setup().get();
    }

    static View row(RecyclerView members, String name) {
        for (int i = 0; i < members.getChildCount(); i++) {
            View row = members.getChildAt(i);
            if (((TextView) row.findViewById(R.id.number_textview)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    static GroupMemberListResponse.Members member(ChatApiService api, String gid, String name) {
        try {
            for (GroupMemberListResponse.Members m : api.fetchGroupMembers(gid, 1, 10).execute().body().object.getMembers()) {
                if (m.getUserName().equals(name)) return m;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /**
     * The settings' add-member row opens the contact picker, which offers one contact: it is
     * picked, and the picker's result goes back to the settings screen.
     */
    static void addTheOneContactOffered(GroupSettingActivity settings) throws Exception {
        settings.findViewById(R.id.ll_addmemeber).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        ShowContactsActivity contacts = Robolectric.buildActivity(ShowContactsActivity.class, pick.intent).setup().get();
        RecyclerView list = contacts.findViewById(R.id.contactList);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        contacts.findViewById(R.id.fab).performClick();
        await(contacts::isFinishing);
        shadowOf(settings).receiveResult(pick.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
    }
}
