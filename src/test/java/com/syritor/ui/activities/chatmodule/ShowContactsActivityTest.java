package com.syritor.ui.activities.chatmodule;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.util.ChatUtils.ChatUtility;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A broadcast list made from two picked contacts: kept by the server, listed in the chats. */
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
        assertTrue(broadcast.getJabberUserName().startsWith("tknbroadcast"));
        assertEquals("broadcast", RetrofitClient.getApiService(ChatApiService.class)
                .getGroupInfo(broadcast.getJabberUserName()).execute().body().object.getGroupInfo().getGroupType());
        assertEquals("[\"" + bobName + "\",\"" + carolName + "\"]", broadcast.getOwnerName());
    }
}
