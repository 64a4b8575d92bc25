package com.syritor.ui.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.syritor.R;
import com.syritor.adapters.ChatAdapter;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserValues;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.presenter.ViewRecorder;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.ChatActivityTest;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Global search (SA3): chats by name and messages by text, a tap opening the chat; a text with no
 * match says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void findsChatsAndMessagesOrNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ChatUtility.deleteAllChatData(app);
        AppPref.setPreferences(app, "user_xampname", "alice");
        // The host's part: Android creates the providers of the manifest at start.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syritor.com.squareup.picasso");
        storeUser(resolver, "bob", "Bob Lake");
        ChatActivityTest.storeMessage(resolver, "bob", "bob", "alice", "meet at the lake", 1, 1_000L);
        ChatActivityTest.storeMessage(resolver, "alice", "alice", "bob", "lunch first?", 0, 2_000L);

        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView search = screen.findViewById(R.id.searchViewSearchActivity);
        ChatAdapter results = (ChatAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerViewSearchActivityResults)).getAdapter();

        search.setQuery("lake", false);
        ViewRecorder.idleUntil(() -> results.getItemCount() == 4);
        assertEquals(Arrays.asList(SearchActivity.chatAndGroupsTitle, "bob", SearchActivity.messagesTitle, "meet at the lake"),
                Arrays.asList(results.items.get(0), ((ChatDBUser) results.items.get(1)).getJabberUserName(),
                        results.items.get(2), ((Message) results.items.get(3)).getMsg()));
        screen.onDbResult(results.items.get(3));
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        search.setQuery("zebra", false);
        ViewRecorder.idleUntil(() -> results.getItemCount() == 1);
        assertEquals(Arrays.asList((Object) R.string.no_result_found), results.items);
    }

    /** A chat partner who uses the app, as the contact sync stores it. */
    public static void storeUser(ContentResolver resolver, String jid, String name) {
        UserValues user = new UserValues();
        user.setEjabberUsername(jid);
        user.setUsername(jid);
        user.setDisplayName(name);
        user.setGender("UNBLOCK");
        user.setIsAppuser(1);
        user.setIsAppuser(1);
        user.setIsArchieved("no");
        user.setLastMessage(1);
        user.setType("" + RecordType.USER.ordinal());
        user.insert(resolver);
    }
}
