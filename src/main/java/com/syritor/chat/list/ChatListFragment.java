/*
 * Shows the user's chats in a RecyclerView, loaded from the user content provider and kept current
 * by two content observers that either patch one row or restart the load when the provider reports
 * a change. Loaded rows pass through loadUsersFromCursor into chatUsers, which drops repeats by
 * jabber user name using seenJabberNames. populateChatList then hands that list to the adapter
 * and, on the first page, moves pinned chats to the top. Selection actions such as archive, mute,
 * delete and pin write to the database first and reload 300 ms later. Both reload paths reset
 * pageOffset, chatUsers and seenJabberNames together, so every full load starts from an empty
 * list.
 */
package com.syritor.chat.list;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.chat.adapter.ChatListAdapter2;
import com.syritor.filter.ChatSearch;
import com.syritor.database.groupmember.GroupMemberCursor;
import com.syritor.database.groupmember.GroupMemberQuery;
import com.syritor.database.groupmember.GroupMembers;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserListLoader;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.ChatDbUserListener;
import com.syritor.interfaces.chatinterface.ChatRefreshCallback;
import com.syritor.interfaces.chatinterface.ContactListCallback;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.api_requestmodel.DeleteBroadCastRequest;
import com.syritor.model.chatmodel.api_responsemodel.ContactListResponseModel;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.chat.presenter.ChatGroupPresenter;
import com.syritor.chat.presenter.ContactPresenter;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.ContactSelectionActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConstants;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.CustomLinearLayoutManager;
import com.syritor.util.DateUtils;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Response;

/**
 * Serves as its own loader callback and as the view for the contact, broadcast-delete and
 * token-refresh presenters, so several interface callbacks below are left empty.
 */
public class ChatListFragment extends BaseFragment implements View.OnClickListener, ChatDbUserListener,
        LoaderManager.LoaderCallbacks<UserCursor>, ContactListCallback, ChatRefreshCallback {

    public RecyclerView recyclerView;
    public CustomLinearLayoutManager layoutManager;
    public ChatListAdapter2 chatAdapter;
    private static final String LOG_TAG = ChatListFragment.class.getSimpleName();
    private View rootView;
    private ChatDbObserver chatObserver;
    private LoaderManager loaderManager;
    private ContactPresenter presenter;
    private ChatGroupPresenter deleteBroadcastPresenter;
    private SwipyRefreshLayout swipeRefreshLayout;
    private TokenRefreshPresenter archivePresenter;
    private View emptyStateLayout;
    private TextView tapOnTextView, startMessagingTextView, inviteFriendTextView;
    /**
     * Kept so that onTokenRefreshed can resend the same delete-broadcast request after a token
     * refresh.
     */
    private ArrayList<String> pendingGroupUIds;
    /**
     * Rows gathered by the loader and paging paths, handed to the adapter in populateChatList;
     * cleared on every full reload.
     */
    private ArrayList<ChatDBUser> chatUsers = new ArrayList<>();
    /**
     * Created when the fragment is constructed; loadUsersFromCursor posts populateChatList through
     * it so the adapter is updated after the cursor pass returns.
     */
    private Handler handler = new Handler();
    /**
     * Row offset of the next page query; 0 means the first page, and only then are pinned rows
     * merged in. Each swipe adds 15.
     */
    private int pageOffset = 0;
    /**
     * Jabber user names already placed in chatUsers during the current load, so a row returned
     * twice across pages or passes is listed once.
     */
    private HashSet<String> seenJabberNames = new HashSet<>();
    /**
     * Number of pinned rows counted in the last first-page pass; used as the insertion index for
     * unpinned chats so they land just below the pinned block.
     */
    private int pinnedCount = 0;
    /**
     * Registered in onResume and removed in onPause, so at most one instance watches the adapter
     * at a time.
     */
    private RecyclerView.AdapterDataObserver emptyStateObserver;

    /**
     * Must run after rootView is inflated. It binds the views, builds the adapter and presenters,
     * and starts with the empty state shown until adapter changes say otherwise.
     */
    @SuppressLint("RestrictedApi")
    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recyclerview);
        emptyStateLayout = rootView.findViewById(R.id.linearLayoutStartUp);
        tapOnTextView = rootView.findViewById(R.id.tvTextViewTapOn);
        inviteFriendTextView = rootView.findViewById(R.id.tv_invite_your_friend);
        startMessagingTextView = rootView.findViewById(R.id.tv_start_messaging);
        SpannableStringBuilder spannable = new SpannableStringBuilder(getString(R.string.chatStaringMsg));
        // Replaces a single character of the localized starting message with the add icon. The
        // character index differs per language, 7 for English, 33 for "sl" and 28 otherwise, and
        // must match that character's position in each translation.
        if (AppPref.getSelectedLanguage().equals(Locale.ENGLISH.getLanguage())) {
            spannable.setSpan(new ImageSpan(getContext(), R.drawable.ic_add_circle), 7, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (AppPref.getSelectedLanguage().equalsIgnoreCase("sl")) {
            spannable.setSpan(new ImageSpan(getContext(), R.drawable.ic_add_circle), 33, 34, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            spannable.setSpan(new ImageSpan(getContext(), R.drawable.ic_add_circle), 28, 29, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tapOnTextView.setText(spannable, TextView.BufferType.SPANNABLE);
        layoutManager = new CustomLinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatListAdapter2(this);
        recyclerView.setAdapter(chatAdapter);
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        inviteFriendTextView.setOnClickListener(this::onInviteClicked);
        startMessagingTextView.setOnClickListener(this::onStartMessagingClicked);
        fab.setOnClickListener(this::onNewChatClicked);
        presenter = new ContactPresenter(BaseApp.getApiService(), this, mainActivity);
        presenter.setView(this);
        deleteBroadcastPresenter = new ChatGroupPresenter();
        deleteBroadcastPresenter.setView(this);
        archivePresenter = new TokenRefreshPresenter();
        archivePresenter.setView(this);
        swipeRefreshLayout = rootView.findViewById(R.id.swipyrefreshlayout);
        // Shown empty at first; updateEmptyState, called from onResume and on each adapter change,
        // switches it off once rows exist.
        setEmptyStateVisible(true);
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
    }

    /**
     * Handles changes under the user content URI. The URI's last path segment tells what changed,
     * usually as a marker followed by a jabber id, and the handler either updates one adapter row
     * or reloads the whole list.
     */
    private class ChatDbObserver extends ContentObserver {
        ChatDbObserver(Handler h2) {
            super(h2);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true lets changes made through this app's own content resolver calls reach
            // onChange as well.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Routes the old-style callback into the URI version with a null URI, which triggers a
            // full reload.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

            // Without a URI there is no way to tell which row changed, so the whole list is
            // reloaded.
            if (uri == null) {
                restartChatLoader();
                return;
            }

            String lastPathSegment = uri.getLastPathSegment();

            if (lastPathSegment != null) {

                // This prefix check is not part of the if/else chain below, so the same segment is
                // still tested against the other markers afterwards.
                if (lastPathSegment.startsWith(ChatConstants.ADDNEWGROUPINDB)) {
                    // Takes the text after the marker up to the first "@". For example,
                    // "<marker>abc@host" gives "abc". The marker is used as a regular expression
                    // by split.
                    String jabberId = lastPathSegment.split(ChatConstants.ADDNEWGROUPINDB + "")[1].split("@")[0];
                    {
                        UserQuery userQuery = new UserQuery();
                        userQuery.whereEjabberUsernameIn(jabberId);
                        UserCursor userCursor = userQuery.query(mainActivity.getContentResolver());
                        if (userCursor.moveToFirst()) {
                            ChatDBUser user = ChatUtility.getUser(userCursor);
                            // Rows with an owner name are placed at the top of the adapter, and
                            // all others are appended at the end.
                            if (StringUtility.validateString(user.getOwnerName())) {
                                chatAdapter.insertUserSafely(0,user);
                            } else {
                                chatAdapter.addUser(user);
                            }

                        }

                        if(!userCursor.isClosed()){
                            userCursor.close();
                        }
                    }
                }

                try {
                    // A segment made only of digits is treated as the row id of a single user
                    // record.
                    if (lastPathSegment.matches("\\d+")) {
                        UserQuery userQuery = new UserQuery();
                        userQuery.whereId(Integer.valueOf(lastPathSegment));
                        UserCursor userCursor = userQuery.query(mainActivity.getContentResolver());
                        if (userCursor.moveToFirst()) {
                            updateUserFromCursor(userCursor);
                        } else {
                            // No row with that id remains, for example after a delete, so the list
                            // is rebuilt from scratch instead of being patched.
                            restartChatLoader();
                        }
                        if (!userCursor.isClosed()) {
                            userCursor.close();
                        }
                    } else if (lastPathSegment.startsWith("chatDBUser#")) {
                        // Same parsing as above: the jabber id is the part between the marker and
                        // the first "@".
                        String[] arrSplit = lastPathSegment.split("chatDBUser#");
                        String jabberId = arrSplit[1].split("@")[0];
                        {
                            UserQuery userQuery = new UserQuery();
                            userQuery.whereEjabberUsernameIn(jabberId);
                            UserCursor userCursor = userQuery.query(mainActivity.getContentResolver());
                            if (userCursor.moveToFirst()) {
                                updateUserFromCursor(userCursor);
                            } else {
                                restartChatLoader();
                            }
                            if (!userCursor.isClosed()) {
                                userCursor.close();
                            }
                        }
                    } else if (lastPathSegment.startsWith("delete_group#")) {
                        restartChatLoader();
                    } else if (lastPathSegment.startsWith("profilePic#")) {
                        // Only refreshes the picture of a chat already in the adapter, found
                        // through ChatDBUser equality. If the chat is not listed, nothing happens.
                        String[] arrSplit = lastPathSegment.split("profilePic#");
                        String jabberId = arrSplit[1].split("@")[0];
                        {
                            UserQuery userQuery = new UserQuery();
                            userQuery.whereEjabberUsernameIn(jabberId);
                            UserCursor userCursor = userQuery.query(mainActivity.getContentResolver());
                            if (userCursor.moveToFirst()) {
                                ChatDBUser user = ChatUtility.getUser(userCursor);
                                int visiblePos = chatAdapter.getUsers().indexOf(user);
                                if (visiblePos >= 0) {
                                    chatAdapter.getUsers().get(visiblePos).setProfile_pic(user.getProfile_pic());
                                    chatAdapter.notifyItemChanged(visiblePos);
                                    // notifyDataSetChanged also fires the adapter observer's
                                    // onChanged, which keeps the empty-state toggle up to date.
                                    chatAdapter.notifyDataSetChanged();
                                }
                            }
                            if (!userCursor.isClosed()) {
                                userCursor.close();
                            }
                        }
                    } else if (lastPathSegment.startsWith("restartLoader#")) {
                        restartChatLoader();
                    } else if (lastPathSegment.startsWith("updateUser#")) {
                        String[] arrSplit = lastPathSegment.split("updateUser#");
                        String jabberId = arrSplit[1].split("@")[0];
                        {
                            UserQuery userQuery = new UserQuery();
                            userQuery.whereEjabberUsernameIn(jabberId);
                            UserCursor userCursor = userQuery.query(mainActivity.getContentResolver());
                            if (userCursor.moveToFirst()) {
                                ChatDBUser user = ChatUtility.getUser(userCursor);
                                int visiblePos = chatAdapter.getUsers().indexOf(user);
                                if (visiblePos >= 0) {
                                    chatAdapter.getUsers().get(visiblePos).setLastMessage(user.getLastMessage());
                                    chatAdapter.notifyItemChanged(visiblePos);
                                    chatAdapter.notifyDataSetChanged();
                                }
                            }
                            if (!userCursor.isClosed()) {
                                userCursor.close();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs 300 ms after applyMuteDuration has written the mute flags. It reloads the list so the
     * rows show the stored state, and clears the selection.
     */
    private void applyMuteState() {
        reloadChats();
        chatAdapter.selectedUsers.clear();
        for (int i = 0; i < chatAdapter.selectedUsers.size(); i++) {
            chatAdapter.selectedUsers.get(i).setIsMute(chatAdapter.anyUnmuted);
        }
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Runs 300 ms after deleteSelectedChats. It contacts the server only when at least one
     * broadcast was among the deleted chats.
     */
    private void onBroadcastsDeleted(ArrayList<String> deletedBroadcasts) {
        reloadChats();
        chatAdapter.selectedUsers.clear();
        chatAdapter.notifyDataSetChanged();
        if (deletedBroadcasts.size() > 0) {
            sendDeleteBroadcast(deletedBroadcasts);
        }
    }

    /**
     * Passes an empty message text to the SMS invite helper.
     */
    private void onInviteClicked(View view1) {
        ChatUtility.sendSMSInvite(getContext(), "");
    }

    private void onStartMessagingClicked(View view1) {
        Intent intent = ContactSelectionActivity.createIntent(mainActivity, false);
        // Started through the activity with request code 8, so the result is delivered to the
        // activity, not to this fragment.
        mainActivity.startActivityForResult(intent, 8);
    }

    /**
     * Compares the fresh database row with the copy the adapter holds and applies only the first
     * difference found, in this order: last message id, then typing flag, then status for
     * non-group chats. For example, if both the message id and the typing flag changed, only the
     * last message is updated on this event.
     */
    private void updateUserFromCursor(UserCursor userCursor) {
        ChatDBUser user = ChatUtility.getUser(userCursor);
        ArrayList<ChatDBUser> users = chatAdapter.getUsers();
        int index = users.indexOf(user);
        if (index >= 0) {
            ChatDBUser dbUser = users.get(index);
            if (!dbUser.getLastMessageId().equalsIgnoreCase(user.getLastMessageId())) {
                updateLastMessage(userCursor, index);
            } else if (dbUser.getIsTyping() != user.getIsTyping()) {
                updateTypingStatus(userCursor, index);
            } else if (user.getStatus() != null) {
                // Status changes are ignored for group rows.
                if (user.getUserType() != RecordType.GROUP.ordinal()) {
                    if (!user.getStatus().equalsIgnoreCase(dbUser.getStatus())) {
                        updateUserStatus(userCursor, index);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(user.getLastMessage())) {
                // A chat not yet listed is added only if it has a last message, right below the
                // pinned rows.
                int insertIndex = pinnedCount;
                chatAdapter.insertUserSafely(insertIndex,user);
            }
        }
    }

    private void onNewChatClicked(View view) {
        Intent intent = ContactSelectionActivity.createIntent(mainActivity, false);
        mainActivity.startActivityForResult(intent, 8);
    }

    /**
     * Paging reads the next page straight from the database instead of going through the loader,
     * and the rows are added to the existing list. For example, after two swipes the query starts
     * at offset 30.
     */
    private void onSwipeRefresh(SwipyRefreshLayoutDirection refreshDirection) {
        pageOffset = pageOffset + 15;
        loadChatsFromDb();
    }

    /**
     * Positive action of the device-time dialog: opens the system date settings.
     */
    private void openDateSettings(DialogInterface dialog, int id) {
        startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
    }

    /**
     * Negative action of the device-time dialog: closes the hosting activity.
     */
    private void closeChatScreen(DialogInterface dialog, int id) {
        mainActivity.finish();
    }

    /**
     * Runs on the handler after a cursor pass. It pushes chatUsers to the adapter, stops the
     * refresh spinner and, if MainActivity's select-all icon is tagged true, selects every listed
     * row again so newly loaded chats are included.
     */
    private void populateChatList() {
        chatAdapter.setUsers(chatUsers);
        chatAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        if (((MainActivity) getActivity()).selectAllIcon != null && ((MainActivity) getActivity()).selectAllIcon.getTag() != null) {
            if ((boolean) ((MainActivity) getActivity()).selectAllIcon.getTag()) {
                chatAdapter.selectedUsers.clear();
                chatAdapter.selectedUsers.addAll(chatAdapter.getUsers());
                ((MainActivity) getActivity()).selectedCountText.setText(chatAdapter.selectedUsers.size() + "");
            }
        }
        // Pinned rows are merged only on the first page, read in ascending is_pinned_priority
        // order.
        if (pageOffset == 0) {
            pinnedCount = 0;
            UserQuery query = new UserQuery();
            query.whereIsPinnedIn("yes");
            UserCursor userCursor = query.query(mainActivity.getContentResolver(), UserContract.PROJECTION,
                    "is_pinned_priority ASC");
            if (userCursor.moveToFirst()) {
                do {
                    ChatDBUser dbUser = ChatUtility.getUser(userCursor);
                    if (dbUser.getJabberUserName() != null && !seenJabberNames.contains(dbUser.getJabberUserName())) {
                        // Inserting at pinnedCount keeps the pinned rows in query order at the top
                        // of chatUsers. A row that the content observer listed during the reload
                        // is moved there, not listed twice.
                        chatUsers.remove(dbUser);
                        chatUsers.add(pinnedCount, dbUser);
                        seenJabberNames.add(dbUser.getJabberUserName());
                    }
                    // Counts every pinned row the cursor returns, including ones skipped as
                    // already seen.
                    pinnedCount++;
                } while (userCursor.moveToNext());
            }
            if (!userCursor.isClosed()) {
                userCursor.close();
            }
        }
    }

    /**
     * Runs 300 ms after pinSelectedChats. With more than one chat selected and anyUnpinned set,
     * every selected chat is pinned; otherwise each chat's pinned flag is flipped. For example, a
     * single selected pinned chat becomes unpinned. Each result is written to the database before
     * the list is reloaded.
     */
    private void togglePinnedChats() {
        for (int i = 0; i < chatAdapter.selectedUsers.size(); i++) {
            ChatDBUser dbUser = chatAdapter.selectedUsers.get(i);
            if (chatAdapter.selectedUsers.size() != 1 && chatAdapter.anyUnpinned) {
                dbUser.setPinned(true);
            } else {
                dbUser.setPinned(!dbUser.isPinned());
            }
            ChatUtility.updatePinnedinDB(dbUser.getJabberUserName(), dbUser.isPinned(), mainActivity);
            chatAdapter.selectedUsers.get(i).setPinned(dbUser.isPinned());
        }
        chatAdapter.selectedUsers.clear();
        chatAdapter.notifyDataSetChanged();
        reloadChats();
    }

    /**
     * Shared by onLoadFinished and swipe paging. A row is added only if its user name is non-null,
     * not yet seen, not "SYRITOR", accepted by isValidUserForList and not already in the adapter.
     * Rows with an owner name go to the front and others to the end. A name counts as seen even
     * when it was already in the adapter.
     */
    private void loadUsersFromCursor(UserCursor userCursor) {
        if (!userCursor.isClosed() && userCursor.moveToFirst()) {
            do {
                ChatDBUser dbUser = ChatUtility.getUser(userCursor);
                if (dbUser.getJabberUserName() != null && !seenJabberNames.contains(dbUser.getJabberUserName())) {
                    // The "SYRITOR" row never enters the list here, whatever the query returned.
                    if (!dbUser.getJabberUserName().equalsIgnoreCase("SYRITOR")) {
                        if (ChatUtility.isValidUserForList(dbUser, userCursor.getIsVerifyed())) {
                            int index = chatAdapter.users.indexOf(dbUser);
                            if (index < 0) {
                                if (StringUtility.validateString(dbUser.getOwnerName())) {
                                    chatUsers.add(0, dbUser);
                                } else {
                                    chatUsers.add(dbUser);
                                }
                            }
                            seenJabberNames.add(dbUser.getJabberUserName());
                        }
                    }
                }
            } while (userCursor.moveToNext());
        }
        // Posting defers the adapter update until after this pass. The cursor is closed right
        // after, which works because populateChatList does not read it.
        handler.post(this::populateChatList);
        if (!userCursor.isClosed()) {
            userCursor.close();
        }
    }

    /**
     * Does nothing while the fragment is not attached. onCreateLoader reads pageOffset, so the
     * offset is reset before the loader is started on the first call or restarted on later ones.
     */
    private void reloadChats() {
        if (isAdded()) {
            chatUsers.clear();
            pageOffset = 0;
            seenJabberNames = new HashSet<>();
            if (loaderManager == null) {
                loaderManager = getLoaderManager();
                loaderManager.initLoader(1, null, this);
            } else {
                loaderManager.restartLoader(1, null, this);
            }
        }
    }

    /**
     * Builds the page query: the configured user-name condition, not archived, and either an
     * unpinned group or an unpinned app user matching the last-message condition.
     */
    private void loadChatsFromDb() {

        // Pinned chats are inserted separately in populateChatList()
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIs(AppPref.getPreferences(getContext(), "user_xampname"), "chat.example");
        query.and();
        query.whereIsArchievedIn("no");
        query.and();
        query.openParen();
        query.openParen();
        query.whereTypeIn(String.valueOf(RecordType.GROUP.ordinal()));
        query.and();
        query.whereIsPinnedIn("no");
        query.closeParen();
        query.or();
        query.openParen();
        query.whereIsAppuserIn(1);
        query.and();
        query.whereIsPinnedIn("no");
        query.and();
        query.whereLastMessageIs(0);
        query.closeParen();
        query.closeParen();
        // Builds a limit in "offset,count" form. For example, with pageOffset 15 it becomes "15,"
        // followed by TOTALRECORDS.
        query.limit(pageOffset + "," + ChatConstants.TOTALRECORDS);

        // The "SYRITOR" user-name condition is added only when ChatUtility reports messages for
        // that group.
        if (ChatUtility.isGroupContainsMessages("SYRITOR", getContext())) {
            query.and();
            query.whereEjabberUsernameIs("SYRITOR", "user_xampname");
        }

        // Newest last message first, so each page continues from where the previous one ended.
        UserCursor userCursor = query.query(getContext().getContentResolver(), UserContract.PROJECTION, "last_message_timestamp DESC");
        loadUsersFromCursor(userCursor);
    }

    /**
     * Copies the new last message, timestamp and unread count into the listed row. The last
     * message id is set to the same value as the message text. Rows with an owner name are
     * inserted again at the top; unpinned rows move to just below the pinned block; pinned rows
     * keep their position.
     */
    private void updateLastMessage(UserCursor userCursor, int index) {
        chatAdapter.getUsers().get(index).setLastMessage(userCursor.getLastMessage() + "");
        chatAdapter.getUsers().get(index).setLastMessageId(userCursor.getLastMessage() + "");
        chatAdapter.getUsers().get(index).setLastMessagetime(userCursor.getLastMessageTimestamp());
        // A null extra value counts as zero unread. A value that is not a number throws, which
        // ends the observer event in its catch block.
        chatAdapter.getUsers().get(index).setUnreadCount(userCursor.getZextra1() == null ? 0 : Long.parseLong(userCursor.getZextra1()));
        if (StringUtility.validateString(userCursor.getOwnerName())) {
            ChatDBUser user = ChatUtility.getUser(userCursor);
            chatAdapter.insertUser(0, user);
        } else {
            if (userCursor.getIsPinned().equalsIgnoreCase("no")) {
                int insertIndex = pinnedCount;
                // For example, with pinnedCount 2, an unpinned chat at index 5 that receives a new
                // message moves to index 2.
                chatAdapter.moveUserAndRefresh(index, insertIndex);
            }

        }
    }

    private void updateUserStatus(UserCursor userCursor, int index) {
        chatAdapter.getUsers().get(index).setStatus(userCursor.getStatus());
        chatAdapter.notifyItemChanged(index);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the ids before the request so that a session-expiry refresh can resend the same list.
     */
    private void sendDeleteBroadcast(ArrayList<String> deletedBroadcasts) {
        pendingGroupUIds = deletedBroadcasts;
        DeleteBroadCastRequest request = new DeleteBroadCastRequest();
        request.setGroupUId(deletedBroadcasts);
        deleteBroadcastPresenter.deleteBroadcast(request);
    }

    private void updateTypingStatus(UserCursor userCursor, int index) {
        // A null typing status is stored as 0.
        chatAdapter.getUsers().get(index).setIsTyping(userCursor.getCurrentTypingStatus() == null ? 0 : userCursor.getCurrentTypingStatus());
        chatAdapter.notifyItemChanged(index);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the paging state the same way reloadChats does, but reuses loader 1 through forceLoad
     * when it exists. It expects loaderManager to have been set by an earlier reloadChats.
     */
    private void restartChatLoader() {
        pageOffset = 0;
        chatUsers.clear();
        seenJabberNames = new HashSet<>();
        Loader<UserCursor> loader = loaderManager.getLoader(1);
        if (loader != null) {
            loader = loaderManager.getLoader(1);
            Objects.requireNonNull(loader).forceLoad();
        } else {
            loaderManager.initLoader(1, null, ChatListFragment.this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The observer reference is cleared so that onResume registers a new one.
        if (chatObserver != null) {
            // Unregister content observer.
            mainActivity.getContentResolver().unregisterContentObserver(chatObserver);
            chatObserver = null;
        }
        // This observer stays in its field after unregistering, so onResume can register it again.
        if (groupMembersObserver != null) {
            mainActivity.getContentResolver().unregisterContentObserver(groupMembersObserver);
        }
        // Removed so that onResume's new observer is the only one attached to the adapter.
        if (emptyStateObserver != null) {
            chatAdapter.unregisterAdapterDataObserver(emptyStateObserver);
            emptyStateObserver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifications for descendants of the user URI are included (notifyForDescendants is
        // true), which is what lets the path-segment markers reach ChatDbObserver.
        if (chatObserver == null) {
            chatObserver = new ChatDbObserver(new Handler());
            // Register content observer.
            mainActivity.getContentResolver().registerContentObserver(
                    UserContract.CONTENT_URI,
                    true,
                    chatObserver);
        }
        if (groupMembersObserver != null) {
            mainActivity.getContentResolver().registerContentObserver(
                    GroupMembers.CONTENT_URI,
                    true,
                    groupMembersObserver);
        }

        // Reloads on every resume, which also resets paging to the first page.
        reloadChats();

        // Adapter changes drive the empty-state toggle; updateEmptyState is also called once
        // directly so the current count applies right away.
        emptyStateObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyState();
            }
        };
        chatAdapter.registerAdapterDataObserver(emptyStateObserver);
        updateEmptyState();
    }

    /**
     * The loader is built with the current pageOffset and forced to load at once instead of
     * waiting for a content change.
     */
    @Override
    public Loader<UserCursor> onCreateLoader(int id, Bundle args) {
        Loader<UserCursor> userListLoader = new UserListLoader(getActivity(), true, pageOffset, false, false);
        userListLoader.forceLoad();
        return userListLoader;
    }

    @Override
    public void onLoaderReset(Loader<UserCursor> loader) {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Marks each selected chat archived in the database and shows one message for each chat. The
     * list reloads 300 ms later. Nothing happens when the selection is empty.
     */
    public void archiveSelectedChats() {

        if (chatAdapter.selectedUsers.size() > 0) {
            for (ChatDBUser dbUser : chatAdapter.selectedUsers) {
                if (getActivity() != null) {
                    ChatUtility.updateArchiveStatusinDB(dbUser.getJabberUserName(), true, getActivity());
                    Utils.showMessage(getString(R.string.archieved));
                }
            }
            chatAdapter.selectedUsers.clear();
            Handler handler1 = new Handler();
            handler1.postDelayed(this::reloadChats, 300);
        }
    }

    @Override
    public void onContactsLoaded(ContactListResponseModel contactListResponseModel) {

    }

    /**
     * Compares the server time in the first result with the device's current UTC value. If they
     * differ by more than 295000 in either direction, a dialog offers the date settings or closes
     * the activity. For example, a difference of -300000 shows the dialog.
     */
    @Override
    public void onContactsSynced(ContactListResponseModel contactListResponseModel) {
        ContactListResponseModel.Result syncResponseModel = contactListResponseModel.getResult().get(0);
        long l1;
        l1 = syncResponseModel.getServerTime();
        long l2 = (long) DateUtils.getCurrentUTC();
        long different = l2 - l1;
        if (different > 295000 || different < -295000) {
            AlertDialog alertDialog = new AlertDialog.Builder(mainActivity, R.style.AlertDialogTheme1)
                    .setTitle(getResources().getString(R.string.wrongdevicetime))
                    .setMessage(getResources().getString(R.string.correctdevicetime))
                    .setPositiveButton(getResources().getString(R.string.opensettings), (dialog, id) -> openDateSettings(dialog, id))
                    .setNegativeButton(android.R.string.no, (dialog, id) -> closeChatScreen(dialog, id))
                    .setIcon(R.mipmap.ic_launcher)
                    .show();

        }
    }

    @Override
    public void onLoadFinished(Loader<UserCursor> loader, UserCursor cursor) {
        // Both loader results and content-driven forced loads come through here and append to
        // chatUsers.
        loadUsersFromCursor(cursor);
    }

    @Override
    public void onContactListError(String s) {

    }

    @Override
    public void onContactListEmpty() {

    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onLoading(boolean active) {

    }

    @Override
    public void onDbUserLoaded(ChatDBUser dbUser) {

    }

    /**
     * Group rows open GroupChatActivity and app users open ChatActivity, both with request code 1.
     * Any other row opens nothing.
     */
    @Override
    public void onDbResult(Object object) {
        ChatDBUser dbUser = (ChatDBUser) object;
        if (dbUser.getUserType() == RecordType.GROUP.ordinal()) {
            startActivityForResult(GroupChatActivity.newIntent(getActivity(), dbUser, false), 1);
        } else if (dbUser.isAppUser() == 1) {
            startActivityForResult(ChatActivity.newIntent(getActivity(), dbUser, false), 1);
        }
    }

    /**
     * If anyUnmuted is set, every selected chat is muted until the current UTC value plus the
     * offset for the chosen label. Otherwise every selected chat is unmuted. The list is refreshed
     * 300 ms later through applyMuteState.
     */
    public void applyMuteDuration(String duration) {
        if (chatAdapter.selectedUsers.size() > 0) {
            for (ChatDBUser dbUser : chatAdapter.selectedUsers) {
                if (getActivity() != null) {
                    if (chatAdapter.anyUnmuted) {
                        ChatUtility.updateMuteStatusinDB(dbUser.getJabberUserName(), true, getActivity());
                        double muteTime = 0;
                        // An unrecognised label leaves muteTime at 0, which is still written
                        // together with the label.
                        switch (duration) {
                            case "1weeks":
                                muteTime = DateUtils.getCurrentUTC() + 6.048E08;
                                break;
                            case "8hours":
                                muteTime = DateUtils.getCurrentUTC() + 28800000L;
                                break;
                            case "1years":
                                muteTime = DateUtils.getCurrentUTC() + 3.16224E10;
                                break;
                        }

                        // muteTime is a double, so the stored text is its Java string form; for
                        // values of 10^7 or more this uses E notation, for example "1.5E12".
                        ChatUtility.updateMuteTime(getActivity(), dbUser.getJabberUserName(), muteTime + "", duration);
                    } else {
                        ChatUtility.updateMuteStatusinDB(dbUser.getJabberUserName(), false, getActivity());
                    }
                }
            }
            Handler handler1 = new Handler();
            handler1.postDelayed(this::applyMuteState, 300);
        }
    }

    /**
     * An adapter with no rows shows the empty state. A missing adapter hides it.
     */
    public void updateEmptyState() {
        if (chatAdapter != null) {
            if (chatAdapter.getItemCount() == 0) {
                setEmptyStateVisible(true);
            } else {
                setEmptyStateVisible(false);
            }
        } else {
            setEmptyStateVisible(false);
        }
    }

    /**
     * Every selected chat has its messages deleted through deleteuserChat. Broadcast chats are
     * also removed from the user table and collected for the server call. The reload and server
     * request run 300 ms later.
     */
    public void deleteSelectedChats() {

        if (chatAdapter != null && chatAdapter.selectedUsers.size() > 0) {
            ArrayList<String> deletedBroadcasts = new ArrayList<>();
            for (ChatDBUser dbUser : chatAdapter.selectedUsers) {
                if (dbUser.getIsBroadcast().equalsIgnoreCase("yes")) {
                    deletedBroadcasts.add(dbUser.getJabberUserName());
                    UserQuery userQuery = new UserQuery();
                    userQuery.whereEjabberUsernameIn(dbUser.getJabberUserName());
                    userQuery.delete(mainActivity.getContentResolver());
                }
                ChatUtility.deleteuserChat(dbUser, mainActivity);
            }
            Handler handler1 = new Handler();
            handler1.postDelayed(() -> onBroadcastsDeleted(deletedBroadcasts), 300);
        }
    }

    /**
     * A non-empty query replaces the adapter rows with search results (mode 2). An empty query
     * restores the normal list through a full reload.
     */
    public void searchChats(String qry) {
        if (!TextUtils.isEmpty(qry)) {
            chatAdapter.syncUsers(ChatSearch.searchContactsLite(getActivity(), qry, 2));
        } else {
            reloadChats();
        }
    }

    /**
     * Counts how many chats would be pinned: rows already pinned in the database plus the
     * selection, minus selected chats that are already pinned (names compared ignoring case). For
     * example, 2 pinned plus 2 selected, one of them already pinned, gives 3, which is allowed; 4
     * or more is refused with a message.
     */
    public void pinSelectedChats() {
        int totalPinnedChats = 0;
        UserQuery mUserQuery = new UserQuery();
        mUserQuery.whereIsPinnedIn("yes");
        UserCursor userListCursor = mUserQuery.query(mainActivity.getContentResolver());
        if (userListCursor != null) {
            totalPinnedChats = userListCursor.getCount() + chatAdapter.selectedUsers.size();
            if (userListCursor.moveToFirst()) {
                do {
                    for (ChatDBUser dbUser : chatAdapter.selectedUsers) {
                        if (dbUser.getJabberUserName().equalsIgnoreCase(userListCursor.getEjabberUsername())) {
                            // Each selected chat that is already pinned is subtracted once, so it
                            // is not counted twice.
                            totalPinnedChats = totalPinnedChats - 1;
                        }
                    }
                }
                while (userListCursor.moveToNext());
            }

            if (!userListCursor.isClosed()) {
                userListCursor.close();
            }
        }

        if (totalPinnedChats > 3) {
            Utils.showMessage(getString(R.string.pinned3chats));
        } else {
            // Selection mode is left now, and togglePinnedChats runs 300 ms later on the selected
            // chats.
            mainActivity.exitSelectionMode();
            Handler handler1 = new Handler();
            handler1.postDelayed(this::togglePinnedChats, 300);
        }
    }

    /**
     * Selects every row currently in the adapter.
     */
    public void showAllChats() {
        chatAdapter.selectedUsers.clear();
        chatAdapter.selectedUsers.addAll(chatAdapter.users);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps exactly one of the empty-state layout and the refresh layout visible. Any exception,
     * for example from views that are not bound yet, is printed and ignored.
     */
    public void setEmptyStateVisible(boolean visible) {
        try {
            if (visible) {
                emptyStateLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            } else {
                emptyStateLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> refreshTokenResponseJsonArrayResponse) {
        // The new token is stored before anything is replayed, so the resent request uses it.
        DataRepository.storeToken(refreshTokenResponseJsonArrayResponse);
        try {
            // Replays the call that failed with an expired session. Only the delete-broadcast case
            // sends anything again; the server-time case does nothing.
            switch (Constants.REFRESH_AUTHTOKEN_CALLBACK_API) {
                case "GETSERVERTIME":

                    break;

                case "DELETEBROADCASTPRESENTER":
                    sendDeleteBroadcast(pendingGroupUIds);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionExpired() {
        // A token refresh is requested; its result comes back through onTokenRefreshed.
        archivePresenter.refreshToken();
    }

    @Override
    public void onRefresh() {
    }

    public void clearSelection() {
        // Clears the selection and rebinds all rows.
        chatAdapter.selectedUsers.clear();
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Watches group-member changes. For a segment of the form "group_members#<flag>#<groupId>", it
     * builds the names of members who are typing and shows that text as the group's visible last
     * message.
     */
    private ContentObserver groupMembersObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                return;
            }
            String lastPathSegment = uri.getLastPathSegment();
            if (!ChatUtility.validateString(lastPathSegment)) {
                return;
            }

            if (lastPathSegment.startsWith("group_members#")) {

                // A flag of "1" in the second field ends handling with no update.
                if (lastPathSegment.split("#")[1].equals("1")) {
                    return;
                }

                // Builds the "<names> typing" text for the group in the background.
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... voids) {
                        try {
                            String text = null;
                            // Finds members of the group whose typing status is 1.
                            GroupMemberQuery groupMemberQuery = new GroupMemberQuery();
                            groupMemberQuery.whereGroupIdIn(lastPathSegment.split("#")[2]);
                            groupMemberQuery.and();
                            groupMemberQuery.whereTypingStatusIn(1);
                            GroupMemberCursor cursor = groupMemberQuery.query(mainActivity.getContentResolver());
                            if (cursor != null && cursor.moveToFirst()) {
                                StringBuilder finalMessage = new StringBuilder();
                                do {
                                    UserQuery userQuery = new UserQuery();
                                    userQuery.whereEjabberUsernameIn(cursor.getEjabberdId());
                                    UserCursor userCursor = userQuery.query(mainActivity.getContentResolver());
                                    if (userCursor != null && userCursor.moveToFirst()) {

                                        if (finalMessage.length() > 0)
                                            finalMessage.append(",");

                                        if (userCursor.getDisplayName() != null && !userCursor.getDisplayName().isEmpty()) {
                                            // Uses the first word of the display name, or the
                                            // jabber user name when there is none, separated by
                                            // commas. For example, members "Ana Lee" and "bob"
                                            // give "Ana,bob", followed by a space and the
                                            // localized typing string.
                                            finalMessage.append(userCursor.getDisplayName().split(" ")[0]);
                                        } else {
                                            finalMessage.append(userCursor.getEjabberUsername());
                                        }
                                    }

                                    if (userCursor != null && !userCursor.isClosed()) {
                                        userCursor.close();
                                    }
                                } while (cursor.moveToNext());
                                text = finalMessage.toString() + " " + getString(R.string.typing);
                            }
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                            // Returns null when no member is typing or when the query failed.
                            return text;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // Applies only when the segment has a group id field. The text may be
                        // null, and the adapter receives it as is.
                        if (lastPathSegment.split("#").length > 2) {
                            chatAdapter.updateVisibleLastMessage(lastPathSegment.split("#")[2], s);
                        }
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    };
}
