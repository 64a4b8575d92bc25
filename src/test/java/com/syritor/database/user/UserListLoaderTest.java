package com.syritor.database.user;

import android.content.ContentResolver;
import android.content.Context;

import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The conversation lists: the chat list page (ChatListFragment), the pinned block, the unread
 * badge (MainActivity), the archive and the search, over one set of stored chats.
 */
@RunWith(RobolectricTestRunner.class)
public class UserListLoaderTest {

    private Context context;

    @Before
    public void storeChats() {
        context = RuntimeEnvironment.getApplication();
        ChatUtility.deleteAllChatData(context);
        AppPref.setPreferences(context, "user_xampname", "9000");
        ContentResolver resolver = context.getContentResolver();
        // jid, name, type, app user, last message id, its time, pinned, priority, unread, archived
        chat(resolver, "9000", "Admin", "0", 1, 5, "500", "no", null, "0", "no");
        chat(resolver, "g1hiking", "Hiking", "1", 0, 3, "300", "no", null, "0", "no");
        chat(resolver, "g2family", "Family", "1", 0, 4, "400", "yes", 1, "1", "no");
        chat(resolver, "9001", "Alice", "0", 1, 7, "200", "no", null, "2", "no");
        chat(resolver, "9002", "Dave", "0", 1, 0, null, "no", null, "0", "no");
        chat(resolver, "9003", "Erina", "0", 0, 9, "50", "no", null, "0", "no");
        chat(resolver, "9004", "Frank", "0", 1, 8, "100", "no", null, "0", "yes");
        chat(resolver, "9005", "Gina", "0", 1, 10, "250", "yes", 2, "0", "no");
        new UserValues().setEjabberUsername("9006").setDisplayName("News").setType("0").setIsAppuser(1)
                .setIsBroadcast("yes").insert(resolver);
    }

    @Test
    public void chatListPinnedBlockBadgeAndArchive() {
        // groupsOnly: unpinned groups and app users with a last message, newest first, paged.
        assertEquals(Arrays.asList("g1hiking", "9001"), jids(new UserListLoader(context, true, 0, false, false)));
        assertEquals(Arrays.asList("9001"), jids(new UserListLoader(context, true, 1, false, false)));
        assertEquals(Arrays.asList("g2family", "9005"), jids(new UserListLoader(context, false, 0, false, true)));
        // The badge counts the chats with unread messages.
        assertEquals(Arrays.asList("g2family", "9001"), jids(new UserListLoader(context, false, 0, false, false)));
        assertEquals(Arrays.asList("9004"), jids(new UserListLoader(context, true, 0, true, false)));
    }

    @Test
    public void searchMatchesNamesOrUserNamesOfListedChats() {
        assertEquals(Arrays.asList("g2family", "9005", "9001", "9002"),
                jids(new UserSearchLoader(context, false, "a")));
        // By user name: people only, no broadcast, no phone contact, not oneself.
        assertEquals(Arrays.asList("9005", "9001", "9002"), jids(new UserSearchLoader(context, false, "900")));
    }

    private static void chat(ContentResolver resolver, String jid, String name, String type, int appUser,
                             int lastMessage, String time, String pinned, Integer priority, String unread,
                             String archived) {
        new UserValues().setEjabberUsername(jid).setDisplayName(name).setType(type).setIsAppuser(appUser)
                .setLastMessage(lastMessage).setLastMessageTimestamp(time).setIsPinned(pinned)
                .setIsPinnedPriority(priority).setZextra1(unread).setIsArchieved(archived).insert(resolver);
    }

    private static List<String> jids(androidx.loader.content.AsyncTaskLoader<UserCursor> loader) {
        UserCursor cursor = loader.loadInBackground();
        List<String> jids = new ArrayList<>();
        while (cursor.moveToNext()) {
            jids.add(cursor.getEjabberUsername());
        }
        cursor.close();
        return jids;
    }
}
