package com.syritor.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.google.gson.Gson;
import com.syritor.database.groupmember.GroupMemberCursor;
import com.syritor.database.groupmember.GroupMemberQuery;
import com.syritor.database.groupmember.GroupMemberUpdate;
import com.syritor.database.message.ChatMessageLoader;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageLoader;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.model.chatmodel.api_responsemodel.ContactListResponseModel;
import com.syritor.ui.activities.chatmodule.ChatContactSyncInitialize;
import com.syritor.util.ChatUtils.ChatConnectionHelper.Type;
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
import static org.junit.Assert.assertTrue;

/**
 * The chat tables behind ChatProvider, written and read the way the chat code does: the values
 * builders, the query chains, the loaders and ChatUtility.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatProviderTest {

    private static final String ME = "9000";
    private static final String ALICE = "9001";
    private static final String GROUP = "g1hiking";

    private Context context;
    private ContentResolver resolver;

    @Before
    public void emptyTables() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // ChatDatabaseHelper is process-wide, so each test starts from empty tables.
        ChatUtility.deleteAllChatData(context);
    }

    @Test
    public void chatMessagesPagedNewestFirstMarkedReadAndDeleted() {
        Uri alice = new UserValues().setEjabberUsername(ALICE).setDisplayName("Alice").setIsAppuser(1)
                .setType("0").insert(resolver);
        UserCursor user = new UserQuery().whereEjabberUsernameIn(ALICE).query(resolver);
        assertTrue(user.moveToFirst());
        assertEquals(Long.parseLong(alice.getLastPathSegment()), user.getRowId());
        assertEquals("Alice", user.getDisplayName());
        user.close();
        long in = message(ALICE, ME, "hello there", Type.TEXT_USER.name().toLowerCase(), 1000, "0", "no", 0);
        long out = message(ME, ALICE, "hello back", Type.TEXT_ME.name(), 2000, "0", "no", 1);
        message("9002", ME, "hello photo", Type.IMAGE_USER.name().toLowerCase(), 1500, "0", "no", 0);
        long group = message(GROUP, ME, "hello group", Type.TEXT_USER.name().toLowerCase(), 3000, "1", "no", 0);
        message(ME, "9003", "hello all", Type.TEXT_ME.name(), 2500, "0", "yes", 1);

        // The chat screen's page: the chat's messages, newest first, "offset,count".
        assertEquals(Arrays.asList(out, in), ids(new MessageLoader(context, ALICE, "0,15", 0).loadInBackground()));
        assertEquals(Arrays.asList(in), ids(new MessageLoader(context, ALICE, "1,15", 0).loadInBackground()));
        // Search: text matches, no broadcast copy, text and reply types only.
        assertEquals(Arrays.asList(group, out, in), ids(new ChatMessageLoader(context, "hello").loadInBackground()));

        MessageQuery unread = new MessageQuery().whereFromUserIn(ALICE).and().whereIsReadIn(0);
        assertEquals(1, new MessageUpdate().setIsRead(1).update(resolver, unread));
        assertEquals(0, ids(unread.query(resolver)).size());

        assertEquals(2, new MessageQuery().whereFromUserIn(ALICE).or().whereToUserIn(ALICE).delete(resolver));
        assertEquals(3, ids(new MessageQuery().query(resolver)).size());
    }

    @Test
    public void groupMembersStoredUpdatedAndDeletedWithTheGroup() {
        new UserValues().setEjabberUsername(GROUP).setDisplayName("Hiking").setType("1").setIsVerifyed("1").insert(resolver);
        member(GROUP, ALICE);
        member(GROUP, "9002");
        member("g2family", ALICE);
        message(GROUP, ME, "hi all", Type.TEXT_USER.name().toLowerCase(), 1000, "1", "no", 0);

        assertEquals(Arrays.asList(ALICE, "9002"), ChatUtility.getGroupMembersFromDB(GROUP, context));

        // A member's typing state, as the chat helper updates one member of one group.
        GroupMemberQuery one = new GroupMemberQuery().whereEjabberdIdIn(ALICE).and().whereGroupIdIn(GROUP);
        assertEquals(1, new GroupMemberUpdate().setCurrentTypingStatus(1).update(resolver, one));
        assertEquals(Arrays.asList(ALICE), jids(new GroupMemberQuery().whereTypingStatusIn(1).query(resolver)));

        ChatUtility.deleteGroupFromDB(GROUP, context);
        assertEquals(0, new UserQuery().whereEjabberUsernameIn(GROUP).count(resolver));
        assertEquals(0, ids(new MessageQuery().query(resolver)).size());
        assertEquals(Arrays.asList(ALICE), jids(new GroupMemberQuery().query(resolver)));
    }

    @Test
    public void contactSyncTurnsThePhoneContactIntoAnAppUserAndTellsTheObservers() {
        List<String> userChanges = observe(UserContract.CONTENT_URI);
        List<String> syncChanges = observe(Uri.withAppendedPath(ChatContactSyncInitialize.contactInitializeUri,
                "contact_initialize#"));
        assertTrue(ChatUtility.insertContactToDB(context, "Zoe", "5550123"));

        ChatUtility.insertDatafromresponse(new Gson().fromJson("{\"status\":true,\"result\":[{\"userName\":\"9010\","
                + "\"userId\":10,\"phoneNo\":\"5550123\",\"countryCode\":\"+1\"}]}", ContactListResponseModel.class), context);

        UserCursor user = new UserQuery().wherePhoneIn("5550123").query(resolver);
        assertEquals(1, user.getCount());
        user.moveToFirst();
        assertEquals("9010", user.getEjabberUsername());
        assertEquals("Zoe", user.getDisplayName());
        assertEquals(Integer.valueOf(1), user.getIsAppuser());
        user.close();
        assertTrue(userChanges.toString(), userChanges.contains("chatDBUser#9010"));
        assertEquals(Arrays.asList("contact_initialize#"), syncChanges);
    }

    private long message(String from, String to, String text, String type, long utc, String isGroup,
                         String broadcast, int read) {
        MessageUpdate values = new MessageUpdate().setUser(from).setFromUser(from).setToUser(to).setText(text)
                .setMsgType(type).setUtcTimestamp("" + utc).setIsGroup(isGroup).setIsBroadcast(broadcast).setIsRead(read)
                .setIncoming(from.equals(ME) ? 0 : 1).setStanzaId(from + utc);
        return Long.parseLong(values.insert(resolver).getLastPathSegment());
    }

    private void member(String group, String jid) {
        new GroupMemberUpdate().setNickName(jid).setAffiliation("owner").setEjabberdId(jid).setRole("participant")
                .setGroupId(group).insert(resolver);
    }

    private static List<Long> ids(MessageCursor cursor) {
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getId());
        }
        cursor.close();
        return ids;
    }

    private static List<String> jids(GroupMemberCursor cursor) {
        List<String> jids = new ArrayList<>();
        while (cursor.moveToNext()) {
            jids.add(cursor.getEjabberdId());
        }
        cursor.close();
        return jids;
    }

    /** The last path segments of the changes notified at or under the URI. */
    private List<String> observe(Uri uri) {
        List<String> segments = new ArrayList<>();
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                segments.add(changed.getLastPathSegment());
            }
        });
        return segments;
    }
}
