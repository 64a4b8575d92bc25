package com.syritor.ui.activities.chatmodule;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.api.RetrofitClient;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.ChatApiService;

import com.syritor.services.chathelper.ChatHelperService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertEquals;

/**
 * The group settings screen: the group's members as the server lists them, and the owner renaming
 * the group on the server and in the chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest {

    @Test
    public void showsTheMembersAndRenamesTheGroup() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        GroupChatActivityTest.group(gid, "Hikers", bob, "group");
        List<String> bobReads = new CopyOnWriteArrayList<>();
        GroupChatActivityTest.join(bob, gid).addMessageListener(
                m -> bobReads.add(m.getBody() == null ? "" : GroupChatActivityTest.text(m)));

        GroupSettingActivity activity = Robolectric.buildActivity(GroupSettingActivity.class,
                GroupSettingActivity.buildAddMemberIntent(RuntimeEnvironment.getApplication(), 102, gid, false)).setup().get();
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
        query.whereJabberId(gid);
        UserCursor row = query.query(activity.getContentResolver());
        row.moveToFirst();
        assertEquals("Summit team", row.getDisplayName());
        row.close();
    }
}
