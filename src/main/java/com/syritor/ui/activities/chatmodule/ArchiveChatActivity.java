/*
 * Shows the signed-in account's archived chats in a paged, searchable list and lets the user
 * select rows to pin, mute, delete or unarchive. Rows arrive either through a loader (reloadChats,
 * then onCreateLoader) or through a direct query when the user swipes (loadMoreChats, then
 * queryArchivedChats). Both paths end in addUsersFromCursor, which dedupes rows into archivedUsers
 * and posts updateListUi to push them into the adapter. Two content observers, registered in
 * onResume and removed in onPause, patch visible rows when user or group member records change.
 * Selection actions write to the database first, then reload after a 300 ms delay and switch the
 * header from the selection toolbar back to the search bar.
 */
package com.syritor.ui.activities.chatmodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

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
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.api_requestmodel.DeleteBroadCastRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.chat.presenter.ChatGroupPresenter;
import com.syritor.ui.activities.MainActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConstants;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.CustomLinearLayoutManager;
import com.syritor.util.DisplayDialog;
import com.syritor.util.Utils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import retrofit2.Response;

/**
 * Serves as the list's loader callback, receives opened rows through onDbResult, and is handed to
 * the broadcast delete presenter as its view in initViews.
 */
public class ArchiveChatActivity extends ChatBaseActivity implements LoaderManager.LoaderCallbacks<UserCursor>, ChatDbUserListener, ChatRefreshCallback {
    public RecyclerView recyclerView;
    private AppCompatImageButton searchButton;
    private LinearLayout searchLayout;
    private SearchView searchView;
    private ImageView backButton;
    private ImageView deleteButton;
    private ImageView pinButton;
    private ImageView unarchiveButton;
    private ImageView muteButton;
    public TextView counterText;
    private ImageView selectAllButton;
    private LinearLayout noDataLayout;
    /**
     * Null whenever the observer is not registered; onPause sets it back to null so the next
     * onResume registers a fresh one.
     */
    private ChatChangeObserver chatObserver;


    public ChatListAdapter2 adapter;
    public CustomLinearLayoutManager layoutManager;
    private View longPressWrapper;
    private ImageView searchClearButton;
    private ChatGroupPresenter deletePresenter;
    /**
     * Rows gathered since the last reload, across every page loaded so far; reloadChats clears it,
     * each page appends to it, and the whole list goes to the adapter.
     */
    private ArrayList<ChatDBUser> archivedUsers = new ArrayList();
    private SwipyRefreshLayout swipeRefreshLayout;
    private LoaderManager loaderManager;
    /**
     * Created with the activity, so posted list refreshes run on the thread that built the
     * activity.
     */
    private Handler handler = new Handler();
    /**
     * Row offset for the next query page; reloadChats resets it to 0.
     */
    private int pageOffset = 0;
    /**
     * Jabber names already added since the last reload, which keeps overlapping pages from adding
     * the same chat twice.
     */
    private HashSet<String> loadedUserNames = new HashSet();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_chat);
        ((AppCompatTextView) findViewById(R.id.action_bar_title)).setText(getResources().getString(R.string.archievedchats));
        initViews();
        initSearch();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Nulling after unregistering lets onResume's null check register exactly one new
        // observer.
        if (chatObserver != null) {
            getContentResolver().unregisterContentObserver(chatObserver);
            chatObserver = null;
        }
        // The field is set once and never reassigned, so this removal pairs with the registration
        // in each onResume.
        if (typingObserver != null) {
            getContentResolver().unregisterContentObserver(typingObserver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page zero on every resume, which also drops any extra pages loaded by
        // swiping.
        reloadChats();
        if (chatObserver == null) {
            chatObserver = new ChatChangeObserver(new Handler());
            // Descendant notifications are on, so URIs below the user table URI, such as ones
            // ending in a row id or a tagged name, reach the observer.
            getContentResolver().registerContentObserver(UserContract.CONTENT_URI, true, chatObserver);
        }

        if (typingObserver != null) {
            getContentResolver().registerContentObserver(GroupMembers.CONTENT_URI, true, typingObserver);

        }

    }

    /**
     * Watches group member changes and shows which members of a group are typing in that group's
     * row. The URI's last segment is read as "group_members#<flag>#<groupId>".
     */
    private ContentObserver typingObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @SuppressLint("StaticFieldLeak")
        public void onChange(boolean selfChange, Uri uri) {


            // The one-argument onChange forwards here with a null URI, so those notifications are
            // ignored.
            if (uri == null) return;

            String lastPathSegment = uri.getLastPathSegment();

            if (!ChatUtility.validateString(lastPathSegment)) {
                return;
            }
            // The segment needs at least three '#'-separated parts, since indexes 1 and 2 are
            // read. Example: "group_members#0#g7" passes with group id "g7"; "group_members#1#g7"
            // is skipped because its flag is "1".
            if (lastPathSegment.startsWith("group_members#") && !lastPathSegment.split("#")[1].equals("1")) {

                // The lookups run off the main thread on the serial executor, so work for
                // successive changes runs one at a time, in arrival order.
                new AsyncTask<String, Void, String>() {

                    @Override
                    protected String doInBackground(String... objects) {
                        // Stays null when no member of the group is typing or a query throws;
                        // onPostExecute still passes that null on.
                        String typingText = null;
                        try {
                            GroupMemberQuery groupMemberQuery = new GroupMemberQuery();
                            // Selects members of this group whose typing status is 1.
                            groupMemberQuery.whereGroupIdIn(lastPathSegment.split("#")[2]);
                            groupMemberQuery.and();
                            groupMemberQuery.whereTypingStatusIn(1);
                            GroupMemberCursor cursor = groupMemberQuery.query(getContentResolver());

                            if (cursor != null && cursor.moveToFirst()) {

                                StringBuilder names = new StringBuilder();
                                do {
                                    String name;
                                    UserQuery userQuery = new UserQuery();
                                    // Each typing member's user row is found by matching its
                                    // ejabberd id against the username column.
                                    userQuery.whereEjabberUsernameIn(cursor.getEjabberdId());
                                    UserCursor userCursor = userQuery.query(getContentResolver());

                                    if (userCursor != null && userCursor.moveToFirst()) {
                                        if (names.length() > 0) {
                                            names.append(",");
                                        }
                                        // Uses the first word of the display name, or the username
                                        // when the display name is null or empty. Example: "Sam
                                        // Lee" gives "Sam".
                                        name = userCursor.getDisplayName() != null && !userCursor.getDisplayName().isEmpty() ? userCursor.getDisplayName().split(" ")[0] : userCursor.getEjabberUsername();


                                        names.append(name);
                                    }
                                    if (userCursor != null && !userCursor.isClosed())
                                        userCursor.close();
                                } while (cursor.moveToNext());
                                // Example: typing members Sam and Ana give "Sam,Ana" followed by a
                                // space and the localized typing string.
                                typingText = names.toString() + " " + getString(R.string.typing);
                            }

                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return typingText;
                    }

                    @Override
                    protected void onPostExecute(String typingText1) {
                        super.onPostExecute(typingText1);
                        // Hands the adapter the group id and the text, which is null when no one
                        // is typing.
                        adapter.updateVisibleLastMessage(lastPathSegment.split("#")[2], typingText1);
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
            }

        }
    };

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Gives the adapter the full archivedUsers list, stops the swipe spinner, then shows either
     * the list or the empty view.
     */
    private void updateListUi() {
        adapter.setUsers(archivedUsers);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateEmptyView();
            }
        });
    }

    private void togglePinnedChats() {
        // Flips each selected row's pin flag and writes the new value to the database by jabber
        // name.
        for (int index = 0; index < adapter.selectedUsers.size(); index++) {
            ChatDBUser user = adapter.selectedUsers.get(index);
            user.setPinned(!user.isPinned());
            ChatUtility.updatePinnedinDB(user.getJabberUserName(), user.isPinned(), this);
            adapter.selectedUsers.get(index).setPinned(user.isPinned());
        }
        // The selection is emptied after writing, so the next long press starts with nothing
        // selected.
        adapter.selectedUsers.clear();
        adapter.notifyDataSetChanged();
    }

    private void onCancelSelectionClick(View view) {
        showNormalToolbar();
        adapter.selectedUsers.clear();
        adapter.notifyDataSetChanged();
    }

    private void onDeleteClick(View view) {
        showDeleteDialog();
    }

    private void onPinClick(View view) {
        handlePinClick();
    }

    private void onMuteClick(View view) {
        muteSelectedChats();
    }

    private void onUnarchiveClick(View view) {
        onUnarchiveSelected();
    }

    private void onSelectAllClick(View view) {
        // The tag holds the select-all state; a missing tag counts as off, so the first click
        // turns it on.
        if (selectAllButton.getTag() != null) {
            selectAllButton.setTag(!(boolean) selectAllButton.getTag());
        } else selectAllButton.setTag(true);
        if ((boolean) selectAllButton.getTag()) {
            selectAll();
            setSelectAllActive();
        } else {
            clearSelection();
            showNormalToolbar();
        }
    }

    private void initSearch() {
        // ChatUtility wires the search button, layout and view, and returns the clear button,
        // whose visibility then follows whether the query is empty.
        searchClearButton = ChatUtility.setSearchView(this, searchView, searchButton, searchLayout, R.drawable.toolbargradient, R.color.colorAccent);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                searchClearButton.setVisibility(newText.isEmpty() ? View.GONE : View.VISIBLE);
                // Filters on every keystroke; returning false leaves SearchView's default handling
                // in place.
                filterChats(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterChats(query);
                return false;
            }
        });
    }

    private void muteSelectedChats() {
        muteSelectedInDb();
        showNormalToolbar();
    }

    /**
     * Shared end of the loader and swipe paths. The cursor must not be null, because moveToFirst
     * is called on it.
     */
    private void addUsersFromCursor(UserCursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                ChatDBUser user = ChatUtility.getUser(cursor);
                // Rows with no jabber name, or whose name was already seen since the last reload,
                // are skipped.
                if (user.getJabberUserName() != null && !loadedUserNames.contains(user.getJabberUserName())) {
                    // Rows that fail the list check are skipped before their name is recorded.
                    if (!ChatUtility.isValidUserForList(user, cursor.getIsVerifyed())) {
                        continue;
                    }
                    // indexOf compares by ChatDBUser equality against rows already in the adapter.
                    // The name is recorded even when the row is not added.
                    if (adapter.users.indexOf(user) < 0) {
                        archivedUsers.add(user);
                    }
                    loadedUserNames.add(user.getJabberUserName());
                }
            } while (cursor.moveToNext());
        }
        // The refresh is posted, so it runs after this call returns and after the cursor is
        // closed. That works because each row has already been copied into a ChatDBUser.
        handler.post(() -> updateListUi());
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    private void reloadChats() {
        // Clearing the name set and offset makes the loader's first page start from scratch.
        archivedUsers.clear();
        pageOffset = 0;
        loadedUserNames = new HashSet<>();
        // The first call creates loader 1; later calls restart it, so onCreateLoader runs again
        // with pageOffset at 0.
        if (loaderManager == null) {
            loaderManager = getSupportLoaderManager();
            loaderManager.initLoader(1, null, this);
        } else {
            loaderManager.restartLoader(1, null, this);
        }
    }

    private void queryArchivedChats() {
        UserQuery userQuery = new UserQuery();
        // Restricts rows to the stored account name and the given domain, and to rows marked
        // archived "yes".
        userQuery.whereEjabberUsernameIs(AppPref.getPreferences(this, "user_xampname"), "chat.example");
        userQuery.and();
        userQuery.whereIsArchievedIn("yes");
        userQuery.and();
        // archived rows that are groups, or app users matching the last message filter
        userQuery.openParen();

        // Groups are matched by RecordType.GROUP's ordinal passed as text; other rows must be app
        // users whose last message field is 0.
        userQuery.whereTypeIn(String.valueOf(RecordType.GROUP.ordinal()));
        userQuery.or();
        userQuery.openParen();

        userQuery.whereIsAppuserIn(1);
        userQuery.and();
        userQuery.whereLastMessageIs(0);
        userQuery.closeParen();
        userQuery.closeParen();

        // The limit is "offset,count". Example: after one swipe pageOffset is 15, giving "15,"
        // followed by ChatConstants.TOTALRECORDS.
        userQuery.limit(pageOffset + "," + ChatConstants.TOTALRECORDS);

        // Newest last message first, then handed straight to the shared append path on the calling
        // thread.
        UserCursor userCursor = userQuery.query(getContentResolver(), UserContract.PROJECTION, "last_message_timestamp DESC");
        addUsersFromCursor(userCursor);
    }

    /**
     * Copies the current status from the cursor into the adapter row at index and redraws only
     * that row.
     */
    private void updateStatusAt(UserCursor userCursor, int index) {
        adapter.getUsers().get(index).setStatus(userCursor.getCurrentUserStatus());
        adapter.notifyItemChanged(index);
    }


    private void handlePinClick() {
        pinSelectedChats();
    }

    private void updateTypingAt(UserCursor userCursor, int index) {
        // A null typing status is stored as 0.
        adapter.getUsers().get(index).setIsTyping(userCursor.getCurrentTypingStatus() == null ? 0 : userCursor.getCurrentTypingStatus());
        adapter.notifyItemChanged(index);
    }

    /**
     * Finds the changed row in the adapter by equality. Only the first difference found is acted
     * on, checked in this order: last message id, typing state, then status.
     */
    private void handleUserChange(UserCursor cursor) {
        ChatDBUser dbUser = ChatUtility.getUser(cursor);
        ArrayList<ChatDBUser> updates = adapter.getUsers();
        int index = updates.indexOf(dbUser);
        if (index >= 0) {
            ChatDBUser user = updates.get(index);
            // A new last message leaves this screen: MainActivity is started with CLEAR_TOP, then
            // onBackPressed runs, which, as overridden here, may only close the selection toolbar
            // or the search view.
            if (!user.getLastMessageId().equalsIgnoreCase(dbUser.getLastMessageId())) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                onBackPressed();
            } else if (user.getIsTyping() != dbUser.getIsTyping()) {
                updateTypingAt(cursor, index);
            } else if (dbUser.getUserType() != RecordType.GROUP.ordinal() && !dbUser.getStatus().equalsIgnoreCase(user.getStatus())) {
                updateStatusAt(cursor, index);
            }
        }
    }

    private void onUnarchiveSelected() {
        unarchiveSelectedChats();
        showNormalToolbar();
    }

    /**
     * Checks adapter.users rather than archivedUsers, so an empty search result also shows the
     * empty view.
     */
    private void updateEmptyView() {
        if (adapter.users.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the jabber names of the deleted broadcast rows to the presenter as group UIDs.
     */
    private void deleteBroadcasts(ArrayList<String> uids) {
        DeleteBroadCastRequest request = new DeleteBroadCastRequest();
        request.setGroupUId(uids);
        deletePresenter.deleteBroadcast(request);
    }

    /**
     * Builds a confirmation dialog with empty input hints, OK and cancel labels, and the
     * ACTION_DELETE action tag.
     */
    private void showDeleteDialog() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("DAILOGTITLE", getResources().getString(R.string.delete));
        map.put("DAILOGMESSAGE", getString(R.string.sure_want_chat_delete));
        map.put("DAILOGINPT1HINT", "");
        map.put("DAILOGINPT2HINT", "");
        map.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.ok));
        map.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));
        map.put("DAILOGACTION", "ACTION_DELETE");
        new DisplayDialog(this).show(map);
    }

    private void initViews() {
        searchButton = findViewById(R.id.iv_search);
        searchView = findViewById(R.id.svsearchview);
        searchLayout = findViewById(R.id.ll_search);
        noDataLayout = findViewById(R.id.tv_no_data);
        deleteButton = findViewById(R.id.lp_delete);
        muteButton = findViewById(R.id.lp_mute);
        selectAllButton = findViewById(R.id.lp_selectall);
        pinButton = findViewById(R.id.lp_pinchat);
        unarchiveButton = findViewById(R.id.lp_archived);
        // The header's archive button is shown here with the unarchive icon and acts as unarchive.
        unarchiveButton.setVisibility(View.VISIBLE);
        unarchiveButton.setImageResource(R.drawable.ic_unarchive_btn);
        counterText = findViewById(R.id.tv_counter);

        backButton = findViewById(R.id.options_header_back);
        longPressWrapper = findViewById(R.id.longpress_wrapper);

        backButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        counterText.setTextColor(getResources().getColor(R.color.colorAccent));
        findViewById(R.id.viewHeader);
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatListAdapter2(this);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipyrefreshlayout);

        // Each swipe loads the next page through loadMoreChats.
        swipeRefreshLayout.setOnRefreshListener(direction -> loadMoreChats(direction));
        ((ImageView) findViewById(R.id.toolbar_back)).setOnClickListener(this::onBackButtonClick);

        // The presenter gets this activity as its view before any broadcast delete request is
        // sent.
        deletePresenter = new ChatGroupPresenter();
        deletePresenter.setView(this);
    }

    /**
     * Reloads the list and clears the selection after the mute values have been written.
     */
    private void applyMuteToAdapter() {
        reloadChats();
        adapter.selectedUsers.clear();
        for (int index = 0; index < adapter.selectedUsers.size(); index++) {
            adapter.selectedUsers.get(index).setIsMute(adapter.anyUnmuted);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads and clears the selection, then sends a broadcast delete request only when at least
     * one broadcast row was deleted.
     */
    private void removeDeletedChats(ArrayList list) {
        reloadChats();
        adapter.selectedUsers.clear();
        adapter.notifyDataSetChanged();

        if (list.size() > 0) {
            deleteBroadcasts(list);
        }
    }

    private void loadMoreChats(SwipyRefreshLayoutDirection direction) {
        // Pre-increments, then adds 14, so each swipe moves ahead 15 rows. Example: 0 becomes 15,
        // then 31, then 47.
        pageOffset = ++pageOffset + 14;
        queryArchivedChats();
    }

    @NonNull
    @Override
    public Loader<UserCursor> onCreateLoader(int id, @Nullable Bundle args) {
        // pageOffset is 0 whenever this runs after reloadChats; forceLoad starts the load
        // immediately.
        Loader<UserCursor> loader = new UserListLoader(this, true, pageOffset, true, false);
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<UserCursor> loader, UserCursor data) {
        addUsersFromCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<UserCursor> loader) {

    }

    public void filterChats(String searchText) {
        if (!TextUtils.isEmpty(searchText)) {
            // Non-empty text swaps the adapter's rows for search results (mode 2); archivedUsers
            // is left as it was.
            adapter.syncUsers(ChatSearch.searchContacts(this, searchText, 2));
        } else {
            // Clearing the query brings the list back by reloading from the first page.
            reloadChats();
        }
    }

    public void pinSelectedChats() {
        // Counts every row flagged pinned, not only archived rows.
        UserQuery query = new UserQuery();
        query.whereIsPinnedIn("yes");
        UserCursor cursor = query.query(getContentResolver());
        // Is -1 when the query returns no cursor, which passes the "!= 3" test below.
        int pinnedCount = cursor != null ? cursor.getCount() : -1;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Allowed if exactly one row is selected, or up to three are selected and the pinned count
        // is not 3. Example: 2 selected with 1 pinned toggles; 2 selected with 3 pinned shows the
        // limit message.
        if (adapter.selectedUsers.size() == 1 || (adapter.selectedUsers.size() <= 3 && pinnedCount != 3)) {
            showNormalToolbar();
            // The toolbar switches first, and the toggle runs 300 ms later.
            new Handler().postDelayed(() -> {
                togglePinnedChats();
            }, 300);
        } else {
            Utils.showMessage(getString(R.string.pinned3chats));
        }
    }

    public void selectAll() {
        // Replaces the selection with every row now in the adapter, including rows from a search.
        adapter.selectedUsers.clear();
        adapter.selectedUsers.addAll(adapter.users);
        adapter.notifyDataSetChanged();
    }

    public void clearMuteIcon() {
        // Resets the select-all button to gray with its tag false, so the next select-all click
        // turns selection on.
        selectAllButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
        selectAllButton.setTag(false);
    }

    public void setSelectAllActive() {
        selectAllButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        selectAllButton.setTag(true);
    }

    /**
     * Enters selection mode, hiding search and rebinding every action button each time. In this
     * mode, back cancels the selection.
     */
    public void showLongPressToolbar() {
        searchLayout.setVisibility(View.GONE);
        longPressWrapper.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(view -> onCancelSelectionClick(view));
        deleteButton.setOnClickListener(view -> onDeleteClick(view));
        pinButton.setOnClickListener(view -> onPinClick(view));
        muteButton.setOnClickListener(view -> onMuteClick(view));
        unarchiveButton.setOnClickListener(view -> onUnarchiveClick(view));
        selectAllButton.setOnClickListener(view -> onSelectAllClick(view));

    }

    /**
     * The muted icon is shown when isMute is true; otherwise the loud icon is shown.
     */
    public void setMuteIcon(boolean isMute) {
        if (isMute)
            muteButton.setImageResource(R.drawable.ic_toolbar_mute);
        else muteButton.setImageResource(R.drawable.ic_loud);
    }

    public void setPinIcon(boolean isPinned) {
        if (isPinned)
            pinButton.setImageResource(R.drawable.pinchat_icon);
        else pinButton.setImageResource(R.drawable.ic_unpinchat_icon);
    }


    public void unarchiveSelectedChats() {
        // Writes archive false for each selected row, clears the selection at once, then reloads
        // after 300 ms.
        if (adapter.selectedUsers.size() > 0) {
            for ( ChatDBUser user : adapter.selectedUsers ) {
                ChatUtility.updateArchiveStatusinDB(user.getJabberUserName(), false, this);
                Utils.showMessage(getString(R.string.unarchieved));

            }
            adapter.selectedUsers.clear();
            new Handler().postDelayed(() -> {
                reloadChats();
            }, 300);
        }
    }

    public void muteSelectedInDb() {
        if (adapter.selectedUsers.size() > 0) {
            for ( ChatDBUser user : adapter.selectedUsers ) {
                // adapter.anyUnmuted decides the direction for the whole selection: when true,
                // every selected row is muted; otherwise every one is unmuted.
                if (adapter.anyUnmuted) {
                    ChatUtility.updateMuteStatusinDB(user.getJabberUserName(), true, this);
                } else {
                    ChatUtility.updateMuteStatusinDB(user.getJabberUserName(), false, this);
                }
            }
            // Refreshes the list 300 ms after the writes.
            new Handler().postDelayed(() -> {
                applyMuteToAdapter();
            }, 300);
        }
    }

    public void deleteSelectedChats() {
        if (adapter.selectedUsers.size() > 0) {
            ArrayList<String> list = new ArrayList<>();
            for ( ChatDBUser user : adapter.selectedUsers ) {
                // Broadcast rows (isBroadcast "yes") are removed from the user table and their
                // names collected. Every selected row's chat is then deleted through
                // deleteuserChat.
                if (user.getIsBroadcast().equalsIgnoreCase("yes")) {
                    list.add(user.getJabberUserName());
                    UserQuery userQuery = new UserQuery();
                    userQuery.whereEjabberUsernameIn(user.getJabberUserName());
                    userQuery.delete(getContentResolver());

                }
                ChatUtility.deleteuserChat(user, this);
            }
            // The reload and the server request happen 300 ms after the local deletes.
            new Handler().postDelayed(() -> {
                removeDeletedChats(list);

            }, 300);
        } else
            updateEmptyView();
    }

    @Override
    public void onDbResult(Object result) {
        ChatDBUser user = (ChatDBUser) result;
        // Groups open GroupChatActivity and app users open ChatActivity, both with request code 1.
        // Any other row opens nothing.
        if (user.getUserType() == RecordType.GROUP.ordinal())
            startActivityForResult(GroupChatActivity.newIntent(this, user, false), 1);
        else if (user.isAppUser() == 1)
            startActivityForResult(ChatActivity.newIntent(this, user, false), 1);
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onBackPressed() {
        // While the selection toolbar shows, back fires the back button's listener, which cancels
        // the selection. Otherwise the activity closes only when ChatUtility.onBackSearchView
        // returns true.
        if (longPressWrapper.getVisibility() == View.VISIBLE)
            backButton.performClick();

        else if (ChatUtility.onBackSearchView(searchView, searchButton, searchLayout))
            super.onBackPressed();

    }


    @Override
    public void onLoading(boolean show) {

    }

    /**
     * Returns this activity as the Activity its callers receive.
     */
    @Override
    public Activity getContext() {
        return this;
    }

    public void onDeleteSelected() {
        // Deletes the selected chats, then returns the header to the search bar.
        deleteSelectedChats();
        showNormalToolbar();
    }

    @Override
    public void onDbUserLoaded(ChatDBUser user) {

    }

    public void clearSelection() {
        // Empties the selection and redraws every row without changing the toolbar.
        adapter.selectedUsers.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the search bar, hides the selection toolbar and resets the select-all state.
     */
    public void showNormalToolbar() {
        searchLayout.setVisibility(View.VISIBLE);
        longPressWrapper.setVisibility(View.GONE);
        clearMuteIcon();
    }

    /**
     * Reacts to changes under the user table URI by reading the last path segment, which is a
     * numeric row id, "chatDBUser#<name>@<domain>" or "profilePic#<name>@<domain>".
     */
    private class ChatChangeObserver extends ContentObserver {
        ChatChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

            // The one-argument onChange forwards with a null URI, so those notifications are
            // ignored.
            if (uri == null) return;

            final String lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment != null) {

                try {

                    // A segment made only of digits is taken as a row id.
                    if (lastPathSegment.matches("\\d+")) {
                        UserQuery userQuery = new UserQuery();
                        userQuery.whereIdIn(Integer.valueOf(lastPathSegment).intValue());
                        UserCursor userCursor = userQuery.query(getContentResolver());
                        if (userCursor.moveToFirst()) {
                            ArchiveChatActivity.this.handleUserChange(userCursor);
                        }
                        if (!userCursor.isClosed()) {
                            userCursor.close();
                        }
                    } else if (lastPathSegment.startsWith("chatDBUser#")) {
                        // Keeps the part between the tag and '@'. Example: "chatDBUser#user1@host"
                        // gives "user1".
                        String userName = lastPathSegment.split("chatDBUser#")[1].split("@")[0];
                        UserQuery userQuery = new UserQuery();
                        userQuery.whereEjabberUsernameIn(userName);
                        UserCursor userCursor = userQuery.query(getContentResolver());
                        if (userCursor.moveToFirst()) {
                            ArchiveChatActivity.this.handleUserChange(userCursor);
                        }
                        if (!userCursor.isClosed()) {
                            userCursor.close();
                        }
                    } else if (lastPathSegment.startsWith("profilePic#")) {
                        // Only the profile picture of the matching visible row is replaced and
                        // redrawn.
                        String userName2 = lastPathSegment.split("profilePic#")[1].split("@")[0];
                        UserQuery userQuery = new UserQuery();
                        userQuery.whereEjabberUsernameIn(userName2);
                        UserCursor userCursor = userQuery.query(getContentResolver());
                        if (userCursor.moveToFirst()) {
                            ChatDBUser chatDBUser = ChatUtility.getUser(userCursor);
                            int i = adapter.getUsers().indexOf(chatDBUser);
                            if (i >= 0) {
                                adapter.getUsers().get(i).setProfile_pic(chatDBUser.getProfile_pic());
                                adapter.notifyItemChanged(i);
                            }
                        }
                        // The return only skips closing a cursor that is already closed.
                        if (userCursor.isClosed()) {
                            return;
                        }
                        userCursor.close();
                    }
                } catch (Exception e) {
                    // Any failure during the lookup is printed, and that notification is dropped.
                    e.printStackTrace();
                }
            }
        }
    }

}
