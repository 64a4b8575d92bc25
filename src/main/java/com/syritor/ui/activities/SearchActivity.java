/*
 * Searches local users and chat messages as the query changes and shows both in one list. Each
 * query change stores the text on the adapter and restarts the user loader (id 1). Its cursor is
 * filtered into results, then updateResults rebuilds the adapter items under a section header. For
 * a query that StringUtility.validateString accepts, updateResults also restarts the message
 * loader (id 2), whose rows are appended under a second header. results and loadedUserNames are
 * shared by both passes and replaced at the start of each. A chosen result arrives through
 * onDbResult, which opens the matching one-to-one or group chat.
 */
package com.syritor.ui.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.adapters.ChatAdapter;
import com.syritor.database.message.ChatMessageLoader;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserSearchLoader;
import com.syritor.interfaces.chatinterface.ChatDbUserListener;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.StringUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class  SearchActivity  extends AppCompatActivity implements LoaderManager.LoaderCallbacks<UserCursor>,
        ChatDbUserListener {
    /**
     * Built with the activity on the main thread, so it posts to the main looper; it defers
     * updateResults until the loader callback has returned.
     */
    private Handler handler = new Handler();

    /**
     * Section headers inserted into adapter.items as plain String entries, ahead of the user rows
     * and the message rows.
     */
    public static String chatAndGroupsTitle = "Chat & Groups";
    public static String messagesTitle = "Messages";

    private ChatAdapter adapter;
    private LoaderManager loaderManager;
    /**
     * Rows gathered by the current search pass (ChatDBUser for users, Message for messages).
     * Either search replaces it with a new list, so the message pass starts empty after the user
     * rows were copied into the adapter.
     */
    private ArrayList<Object> results;
    /**
     * Jabber user names already added in this pass, so a user that appears in several cursor rows
     * is listed once.
     */
    private HashSet<String> loadedUserNames = new HashSet<>();

    private void setupViews() {
        SearchView sv_searchView = (SearchView) findViewById(R.id.searchViewSearchActivity);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewSearchActivityResults);

        // The activity passes itself as the adapter's listener. The search text lives on
        // adapter.searchText, where both loaders read it when they are created.
        adapter = new ChatAdapter(getBaseContext(), new ArrayList<>(), this);
        // A span count of one makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(), 1));
        recyclerView.setAdapter(adapter);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);


        // search_src_text is the SearchView's inner text field; its text is turned white.
        TextView tv_searchIcon = (TextView) sv_searchView.findViewById(R.id.search_src_text);
        tv_searchIcon.setTextColor(Color.WHITE);

        sv_searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Removes the default width cap so the search view can take all the width it is given.
        sv_searchView.setMaxWidth(Integer.MAX_VALUE);

        // Submitting and every text change both rerun the whole search with the newest text.
        // Returning true tells SearchView the listener handled the event, so it skips its default
        // action.
        sv_searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.searchText = query;
                startUserSearch();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.searchText = newText;
                startUserSearch();

                return true;
            }
        });


        sv_searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        // Runs an initial search with whatever text the adapter starts with, so the list is filled
        // before any typing.
        startUserSearch();
    }

    /**
     * Rebuilds adapter.items from the user pass: first a header, then the users, then the adapter
     * filter with the current text. With no users, the no-result string resource id goes in as a
     * boxed Integer in place of the header. For example, 3 users for "an" give [Chat & Groups, u1,
     * u2, u3], and then the message pass starts.
     */
    private void updateResults() {
        adapter.items.clear();

        //add the title
        if (results.size() > 0) {
            adapter.items.add(chatAndGroupsTitle);
        } else {
            adapter.items.add(R.string.no_result_found);
        }

        //insert the results
        adapter.items.addAll(results);
        adapter.getFilter().filter(adapter.searchText);

        // Message rows are appended after the users later, by messageLoaderCallbacks, not here.
        if (StringUtility.validateString(adapter.searchText)) {
            startMessageSearch();
        }
    }

    /**
     * Starts or restarts loader id 2 with a fresh results list that collects only Message rows.
     * loaderManager is normally already set by the user search, so this usually takes the
     * restartLoader branch, which creates the loader if it does not exist yet.
     */
    private void startMessageSearch() {
        results = new ArrayList<>();
        loadedUserNames = new HashSet<>();

        if (loaderManager == null) {
            loaderManager = getSupportLoaderManager();
            loaderManager.initLoader(2, null, messageLoaderCallbacks);
        } else {
            loaderManager.restartLoader(2, null, messageLoaderCallbacks);
        }
    }

    /**
     * Callbacks for the message search, kept apart from the activity's own callbacks because this
     * loader yields MessageCursor rather than UserCursor.
     */
    private LoaderManager.LoaderCallbacks<MessageCursor> messageLoaderCallbacks = new LoaderManager.LoaderCallbacks<MessageCursor>() {
        @Override
        public Loader<MessageCursor> onCreateLoader(int id, Bundle args) {
            // Reads adapter.searchText at creation; a restart creates a new loader, so the latest
            // text is used. forceLoad starts loading at once.
            ChatMessageLoader loader = new ChatMessageLoader(getBaseContext(), adapter.searchText);
            loader.forceLoad();
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<MessageCursor> loader, MessageCursor cursor) {
            // The Messages header goes straight into adapter.items only when at least one row
            // exists. An empty cursor adds nothing but still re-runs the filter below.
            if (cursor.moveToFirst()) {
                adapter.items.add(messagesTitle);

                do {
                    Message message = ChatUtility.getMessageFromCursor(cursor, SearchActivity.this);
                    results.add(message);
                } while (cursor.moveToNext());
            }

            // Every row has already been converted to a Message, so nothing after this point reads
            // the cursor.
            if (!cursor.isClosed()) {
                cursor.close();
            }

            // Appends the messages after the user rows already in the list, then filters the
            // combined list with the current text.
            adapter.items.addAll(results);
            adapter.getFilter().filter(adapter.searchText);
        }

        @Override
        public void onLoaderReset(Loader<MessageCursor> loader) {

        }
    };

    /**
     * Starts loader id 1 the first time and restarts it on later calls, so each change drops the
     * previous load and creates a loader with the new text. Resetting results and loadedUserNames
     * keeps rows from an earlier query out of the new pass.
     */
    private void startUserSearch() {
        results = new ArrayList<>();
        loadedUserNames = new HashSet<>();

        if (loaderManager == null) {
            loaderManager = getSupportLoaderManager();
            loaderManager.initLoader(1, null, this);
        } else {
            loaderManager.restartLoader(1, null, this);
        }
    }

    /**
     * Copies matching users into results. Rows with a null jabber name or an already seen name are
     * skipped. The SYRITOR entry is listed only while its group holds no messages.
     */
    private void handleUserCursor(UserCursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                ChatDBUser user = ChatUtility.getUser(cursor);

                //filter users
                if (user.getJabberUserName() != null && !loadedUserNames.contains(user.getJabberUserName()) && ChatUtility.isValidUserForList(user, cursor.getIsVerifyed())) {
                    //Need to check if that user is syritor
                    if (user.getJabberUserName().equalsIgnoreCase("SYRITOR")) {
                        // The name test ignores case, but the group lookup always uses the
                        // upper-case name. When that group has messages the entry is skipped
                        // without being marked as loaded.
                        if (!ChatUtility.isGroupContainsMessages("SYRITOR", this)) {
                            results.add(user);
                            loadedUserNames.add(user.getJabberUserName());
                        }
                    } else {
                        results.add(user);
                        loadedUserNames.add(user.getJabberUserName());
                    }

                }
            } while (cursor.moveToNext());
        }

        // The rebuild reads only the results list, not the cursor, so the cursor can be closed
        // straight after posting it.
        handler.post(() -> updateResults());

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }


    /**
     * USER SEARCH LOADER METHODS AND PROPERTIES.
     **/

    @Override
    public Loader<UserCursor> onCreateLoader(int id, Bundle args) {
        // The query text comes from adapter.searchText at the moment the loader is created;
        // forceLoad starts the load immediately.
        UserSearchLoader loader = new UserSearchLoader(getBaseContext(), false, adapter.searchText);
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<UserCursor> loader, UserCursor cursor) {
        handleUserCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<UserCursor> loader) {

    }

    /**
     * On API 21 to 25 only, sets the locale to German when the saved language is "de" in any case,
     * and to English for any other or missing value. Other API levels pass the configuration
     * through unchanged.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("de")) {
                overrideConfiguration.setLocale(Locale.GERMAN);
            } else {
                overrideConfiguration.setLocale(Locale.ENGLISH);
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onDbUserLoaded(ChatDBUser user) {
    }

    /**
     * Opens the chat for a chosen result with request code 1. A record of type GROUP opens a group
     * chat. Otherwise only an app user (isAppUser 1) opens a one-to-one chat, and any other user
     * opens nothing.
     */
    @Override
    public void onDbResult(Object res) {
        if (res instanceof ChatDBUser) {
            ChatDBUser user = (ChatDBUser) res;

            if (user.getUserType() == RecordType.GROUP.ordinal()) {
                startActivityForResult(GroupChatActivity.newIntent(this, user, false), 1);
            } else if (user.isAppUser() == 1) {
                startActivityForResult(ChatActivity.newIntent(this, user, false), 1);
            }
        } else if (res instanceof Message) {
            Message message = (Message) res;
            ChatDBUser user = null;

            // The chat partner is looked up by jabber name: the recipient when isIncoming is 0,
            // the sender when it is 1. Any other value, or a name with no local row, leaves user
            // null and nothing opens.
            switch (message.getIsIncoming()) {
                case 0:
                    //sent messages
                    com.syritor.database.user.UserQuery query2 = new com.syritor.database.user.UserQuery();
                    query2.whereEjabberUsernameIn(message.getToUser());

                    UserCursor cursor2 = query2.query(getContentResolver());
                    // Only the first matching row is used.
                    if (cursor2.moveToFirst()) {
                        user = ChatUtility.getUser(cursor2);
                    }

                    if (!cursor2.isClosed()) {
                        cursor2.close();
                    }
                    break;

                case 1:
                    //received messages
                    com.syritor.database.user.UserQuery query1 = new com.syritor.database.user.UserQuery();
                    query1.whereEjabberUsernameIn(message.getFromUser());

                    UserCursor cursor1 = query1.query(getContentResolver());
                    if (cursor1.moveToFirst()) {
                        user = ChatUtility.getUser(cursor1);
                    }

                    if (!cursor1.isClosed()) {
                        cursor1.close();
                    }
                    break;
            }

            // Same routing as for a user result, applied to the partner found above.
            if (user != null && user.getUserType() == RecordType.GROUP.ordinal()) {
                startActivityForResult(GroupChatActivity.newIntent(this, user, false), 1);
            } else if (user != null && user.isAppUser() == 1) {
                startActivityForResult(ChatActivity.newIntent(this, user, false), 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // setupViews must run after setContentView, because it finds the search view and list by
        // id and starts the first search.
        setupViews();
    }
}
