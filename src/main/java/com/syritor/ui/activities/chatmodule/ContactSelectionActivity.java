/*
 * Shows the stored contacts in a searchable list and reloads it when a contact sync reports
 * completion through a content provider URI. Loading runs on a worker thread. App users, plus six
 * placeholder rows outside secret mode, are gathered in appContacts. Non-app users are then
 * deduplicated by phone number in contactsByPhone, and each batch is appended to contacts on the
 * UI thread, where updateContactCount sets the subtitle and the empty view. A swipe or the refresh
 * button starts a sync that sets a pending flag; the matching observer then unregisters itself,
 * clears all three collections and loads again.
 */
package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.chat.adapter.ContactListAdapter;
import com.syritor.filter.ChatSearch;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.RecordType;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.services.chathelper.ContactSyncService;
import com.syritor.ui.widget.CustomTextViewMedium;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Lists the stored contacts for selection and lets the user search them.
 */

public class ContactSelectionActivity extends ChatBaseActivity implements View.OnClickListener {

    /**
     * True when the intent extra is_secret was set. It is read again at each load start, and in
     * this mode the placeholders and the non-app user pass are skipped.
     */
    public boolean secretMode = false;
    /**
     * Base URIs for the two observers. They are registered with descendants included, and each
     * reacts only when a notification's last path segment starts with contact_insert# or
     * contact_initialize#.
     */
    public static final Uri insertContactUri = Uri.parse("content://com.syritor.provider/contact_insert");
    public static final Uri initializeContactUri = Uri.parse("content://com.syritor.provider/contact_initialize");
    private LinearLayout contactListLayout;
    private RecyclerView recyclerView;
    private TextView noRecordText;
    private LinearLayout progressLayout;
    private ContactListAdapter adapter;
    private TextView titleText;
    private TextView subTitleText;
    private ImageButton searchIconButton;
    private SearchView searchView;
    private LinearLayout searchLayout;
    private ImageView clearSearch;
    /**
     * Non-app users keyed by phone number, so rows sharing a number collapse to one entry. An
     * empty map makes updateContactCount show the refresh button.
     */
    private HashMap<String, ChatDBUser> contactsByPhone;
    private SwipyRefreshLayout swipeRefreshLayout;
    /**
     * Rows given to the adapter. They are added only on the UI thread: placeholders and app users
     * first, then the phone-keyed users.
     */
    private ArrayList<ChatDBUser> contacts;
    /**
     * Worker-thread list of placeholders and app users; a sorted copy of it is appended to
     * contacts.
     */
    private ArrayList<ChatDBUser> appContacts;
    private ImageButton refreshContactsBtn;
    /**
     * Placeholders added by the current load, 6 outside secret mode and 0 in it; subtracted from
     * the shown count.
     */
    private int fakeEntryCount = 0;
    /**
     * Set in onCreate when the contact insert is not yet done. The insert observer reloads only
     * while this is true and clears it first, so one notification gives one reload.
     */
    private boolean pendingInsertSync = false;
    /**
     * Set by startContactSync so the initialize observer reloads once after the sync service
     * signals.
     */
    private boolean pendingInitializeSync = false;

    /**
     * The Handler is created while the activity is constructed, which happens on the main thread,
     * so onChange runs there and may touch views.
     */
    private ContentObserver insertObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The callback without a URI is forwarded with null, which this observer ignores.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri != null) {
                String lastSegment = uri.getLastPathSegment();
                // Unregisters itself before reloading, so further notifications are ignored until
                // onResume registers it again.
                if (lastSegment != null && lastSegment.startsWith("contact_insert#")) {
                    try {
                        if (insertObserver != null) {
                            getContentResolver().unregisterContentObserver(insertObserver);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When no insert is pending, because onCreate already loaded the list, the
                    // notification only removes the observer.
                    if (pendingInsertSync) {
                        pendingInsertSync = false;
                        reloadContacts();
                    }
                }
            }
        }

        // Asks to receive changes flagged as self changes as well.
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    };

    private ContentObserver initializeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // A bare notification arrives with a null URI and ends in the dismissal at the bottom
            // of the next method.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri != null) {
                String lastSegment = uri.getLastPathSegment();
                if (lastSegment != null && lastSegment.startsWith("contact_initialize#")) {
                    try {
                        if (initializeObserver != null) {
                            getContentResolver().unregisterContentObserver(initializeObserver);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If no sync is pending, the observer is still removed but nothing is
                    // reloaded.
                    if (pendingInitializeSync) {
                        pendingInitializeSync = false;
                        reloadContacts();
                    }
                    // Returning here skips the dismissal below; when a reload runs,
                    // updateContactCount dismisses the dialog at the end of loading.
                    return;
                }
            }
            // Any other notification, including one with no URI, only ends the loading dialog and
            // the swipe spinner, and the observer stays registered.
            dismissLoadingDialog();
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    };

    /**
     * is_secret is the only extra; startLoadingContacts reads it at each load.
     */
    public static Intent createIntent(Context context, boolean isSecret) {
        Intent intent = new Intent(context, ContactSelectionActivity.class);
        intent.putExtra("is_secret", isSecret);
        return intent;
    }

    /**
     * Runs on a worker thread started by startLoadingContacts. The lists are gathered here, and the
     * adapter's list is filled and the adapter told only through runOnUiThread.
     */
    private void loadContactsInBackground() {
        // Non-broadcast rows with the app-user flag 1, ordered by display_name descending; the
        // sort further down replaces that order.
        UserQuery userQuery = new UserQuery();
        userQuery.whereIsAppuserIn(1);
        userQuery.and();
        userQuery.whereIsBroadcastNot("yes");
        final UserCursor users = userQuery.query(getContentResolver(),
                UserContract.PROJECTION, "display_name DESC");

        // Reset before counting because a reload reuses this field.
        fakeEntryCount = 0;
        // Add placeholder entries in non-secret mode
        if (!secretMode) {
            // The placeholders differ only by their negative ids, and no username is set on them
            // here.
            ChatDBUser fakeCallMe = new ChatDBUser();
            fakeCallMe.set_id(-1234L);
            appContacts.add(fakeCallMe);
            fakeEntryCount++;

            ChatDBUser fakeCallSecret = new ChatDBUser();
            fakeCallSecret.set_id(-1235L);
            appContacts.add(fakeCallSecret);
            fakeEntryCount++;

            ChatDBUser fakeCallSeeAll = new ChatDBUser();
            fakeCallSeeAll.set_id(-1237L);
            appContacts.add(fakeCallSeeAll);
            fakeEntryCount++;

            ChatDBUser fakeCallMeBlock = new ChatDBUser();
            fakeCallMeBlock.set_id(-1236L);
            appContacts.add(fakeCallMeBlock);
            fakeEntryCount++;

            ChatDBUser fakeCallChannel = new ChatDBUser();
            fakeCallChannel.set_id(-12310L);
            appContacts.add(fakeCallChannel);
            fakeEntryCount++;

            ChatDBUser fakeCallAll = new ChatDBUser();
            fakeCallAll.set_id(-1239L);
            appContacts.add(fakeCallAll);
            fakeEntryCount++;
        }

        // A row is kept only if its username is non-empty and it is not a group record. Rows whose
        // jabber name equals the username (ignoring case), or equals the stored user_xampname
        // preference, are dropped. The rest go to appContacts when isAppUser is 1 and to
        // contactsByPhone otherwise.
        if (users.moveToFirst()) {
            do {
                ChatDBUser user = ChatUtility.getUser(users);
                if (user.getUsername() != null && !user.getUsername().isEmpty()
                        && user.getUserType() != RecordType.GROUP.ordinal()) {

                    if (user.getJabberUserName() == null || !user.getJabberUserName().equalsIgnoreCase(user.getUsername())) {
                        if (user.getJabberUserName() == null) {
                            if (user.isAppUser() == 1) {
                                new ChatUtility.AddRosterAsynTask().execute(user.getJabberUserName());
                                appContacts.add(user);
                            } else {
                                // HashMap.put means a later row with the same phone number
                                // replaces this one.
                                contactsByPhone.put(user.getPhone_number(), user);
                            }
                        } else {
                            if (!user.getJabberUserName().equalsIgnoreCase(AppPref.getPreferences(ContactSelectionActivity.this, "user_xampname"))) {
                                if (user.isAppUser() == 1) {
                                    new ChatUtility.AddRosterAsynTask().execute(user.getJabberUserName());
                                    appContacts.add(user);
                                } else {
                                    contactsByPhone.put(user.getPhone_number(), user);
                                }
                            }
                        }
                    }
                }
            } while (users.moveToNext());
        }

        if (!users.isClosed()) {
            users.close();
        }

        // Re-sorts by username ascending, whatever the query order was. Entries with a null
        // username, such as the placeholders, sort before all others and keep their order.
        Collections.sort(appContacts, (lhs, rhs) -> {
            // Example: a null-named entry against "amy" gives Boolean.compare(false, true) = -1,
            // so the null entry comes first. Named entries use the case-sensitive
            // String.compareTo, so "Zed" sorts before "amy".
            boolean lhsNull = lhs == null || lhs.getUsername() == null;
            boolean rhsNull = rhs == null || rhs.getUsername() == null;
            if (lhsNull || rhsNull) {
                return Boolean.compare(!lhsNull, !rhsNull);
            }
            String name1 = lhs.getUsername();
            String name2 = rhs.getUsername();
            return name1.compareTo(name2);
        });

        // The copy is taken before posting because loadUniqueContacts keeps adding to appContacts
        // on this thread. The UI-thread addAll therefore sees only this snapshot.
        final ArrayList<ChatDBUser> sortedAppContacts = new ArrayList<>(appContacts);
        // Both tasks are queued on the main looper in order. The rows reach contacts before the
        // adapter is notified, and before anything that loadUniqueContacts posts later.
        runOnUiThread(() -> contacts.addAll(sortedAppContacts));
        runOnUiThread(this::notifyAdapterChanged);

        // Secret mode skips the non-app user pass and goes straight to the count update.
        if (!secretMode) {
            loadUniqueContacts();
        } else {
            refreshViewOnUiThread();
        }
    }



    private void resetAndReload() {
        // Does nothing while AppPref.getsyncupdateStatus() is non-empty. Unlike reloadContacts, it
        // leaves the dialog and spinner as they are on that path.
        if (!AppPref.getsyncupdateStatus().isEmpty()) {
            return;
        }
        // Blocks the refresh button until updateContactCount enables it again at the end of the
        // load.
        refreshContactsBtn.setEnabled(false);
        // Loading only appends, so all three collections are emptied first; without this, each
        // reload would duplicate rows. The adapter is notified so it drops the cleared rows at
        // once.
        contacts.clear();
        appContacts.clear();
        contactsByPhone.clear();
        adapter.notifyDataSetChanged();
        startLoadingContacts();
    }

    private void refreshViewOnUiThread() {
        runOnUiThread(this::updateContactCount);
    }

    private void startLoadingContacts() {
        // Read on the UI thread before the worker starts, so the worker sees the value set before
        // Thread.start.
        secretMode = getIntent().getBooleanExtra("is_secret", false);
        // The dialog stays up until updateContactCount dismisses it on the UI thread.
        showLoadingDialog(false);
        new Thread(this::loadContactsInBackground).start();
        progressLayout.setVisibility(View.GONE);
    }

    private void reloadContacts() {
        // Observer callbacks reach here after a loading dialog may have been shown, so this early
        // return also ends the dialog and the spinner.
        if (!AppPref.getsyncupdateStatus().isEmpty()) {
            dismissLoadingDialog();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        refreshContactsBtn.setEnabled(false);
        contacts.clear();
        appContacts.clear();
        contactsByPhone.clear();
        adapter.notifyDataSetChanged();
        startLoadingContacts();
    }

    private void registerInsertObserver() {
        try {
            // Registration errors are swallowed; the observer then simply never fires.
            getContentResolver().registerContentObserver(insertContactUri, true, insertObserver);
        } catch (Exception ignored) {
        }
    }

    private void registerInitializeObserver() {
        try {
            getContentResolver().registerContentObserver(initializeContactUri, true, initializeObserver);
        } catch (Exception ignored) {
        }
    }

    private void setupRecyclerView() {
        // The adapter starts from contacts. A search swaps its data through updateContacts, and an
        // empty query passes contacts back.
        adapter = new ContactListAdapter(contacts, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Stays hidden until updateEmptyView finds rows.
        contactListLayout.setVisibility(View.GONE);
    }

    private void setupTitle() {
        titleText.setText(getString(R.string.selectcontacts));
        subTitleText.setVisibility(View.VISIBLE);
    }

    private void startContactSync() {
        // The flag and the observer are set before the service starts, so its completion
        // notification is not missed.
        pendingInitializeSync = true;
        AppPref.setserverSyncStatus(false);
        AppPref.setSyncingInProgress(false);
        registerInitializeObserver();

        // With few entries listed, mark the contact insert as not done
        if (adapter.getItemCount() <= 5) {
            AppPref.setContactInsertstatus(false);
        }

        String isServiceRunning = "syncContacts: IsIn Progress:" + isServiceRunning(ContactSyncService.class);

        // The service starts only when no sync start is recorded and it is not already running.
        // Otherwise the pending flag stays set, waiting for a sync already underway.
        if (!AppPref.getSyncStartStatus() && !isServiceRunning(ContactSyncService.class)) {
            startService(new Intent(this, ContactSyncService.class));
            showLoadingDialog(false);
        }
        // The spinner stops at once; a shown dialog stays until an observer callback or the end of
        // a load dismisses it.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void updateEmptyView() {
        // Either count being zero shows the text below.
        if (contacts.size() == 0 || adapter.getItemCount() == 0) {
            noRecordText.setVisibility(View.VISIBLE);
            noRecordText.setText("No Results");
            progressLayout.setVisibility(View.GONE);
        } else {
            noRecordText.setVisibility(View.INVISIBLE);
            // The first time, this reveals the list layout that setupRecyclerView hid.
            contactListLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Second pass on the worker thread, run outside secret mode after the app-user pass. It
     * queries non-broadcast rows with the app-user flag 0, with both conditions grouped in
     * parentheses.
     */
    private void loadUniqueContacts() {
        ArrayList<String> existEntries = new ArrayList<>();
        UserQuery userQuery = new UserQuery();
        userQuery.openParen();
        userQuery.whereIsAppuserIn(0);
        userQuery.and();
        userQuery.whereIsBroadcastNot("yes");
        userQuery.closeParen();

        final UserCursor users = userQuery.query(getContentResolver(),
                UserContract.PROJECTION, "display_name DESC");

        if (users.moveToFirst()) {
            do {
                ChatDBUser temp = ChatUtility.getUser(users);

                if (temp.getUsername() != null && !temp.getUsername().isEmpty()
                        && temp.getUserType() != RecordType.GROUP.ordinal()) {
                    if (temp.getJabberUserName() == null) {
                        if (temp.isAppUser() == 1) {
                            new ChatUtility.AddRosterAsynTask().execute(temp.getJabberUserName());
                            appContacts.add(temp);
                        } else {
                            // existEntries is local to this pass, so within it the first row in
                            // display_name descending order keeps a number. Example: display names
                            // Zed then Amy sharing one number leave Zed, though put still replaces
                            // any entry from the first pass.
                            if (!existEntries.contains(temp.getPhone_number())) {
                                contactsByPhone.put(temp.getPhone_number(), temp);
                            }
                            existEntries.add(temp.getPhone_number());
                        }
                    } else {
                        if (!temp.getJabberUserName().equalsIgnoreCase(AppPref.getPreferences(ContactSelectionActivity.this, "user_xampname"))) {
                            if (temp.isAppUser() == 1) {
                                new ChatUtility.AddRosterAsynTask().execute(temp.getJabberUserName());
                                appContacts.add(temp);
                            } else {
                                if (!existEntries.contains(temp.getPhone_number())) {
                                    contactsByPhone.put(temp.getPhone_number(), temp);
                                }
                                existEntries.add(temp.getPhone_number());
                            }
                        }
                    }
                }
            } while (users.moveToNext());
        }

        if (!users.isClosed()) {
            users.close();
        }

        // HashMap iteration order is not defined, so the values are copied into a list and sorted.
        ArrayList<ChatDBUser> uniquecontacts = new ArrayList<>();
        uniquecontacts.addAll(contactsByPhone.values());

        // Every entry in the map passed a non-empty username check, so compareTo decides; it is
        // case-sensitive, so "Zed" sorts before "amy".
        Collections.sort(uniquecontacts, (lhs, rhs) -> {
            if (lhs.getUsername() == null || rhs.getUsername() == null) {
                return 0;
            }
            String name1 = lhs.getUsername();
            String name2 = rhs.getUsername();
            return name1.compareTo(name2);
        });

        // Queued after the app-user rows, so these appear below them; updateContactCount is queued
        // after this add.
        runOnUiThread(() -> contacts.addAll(uniquecontacts));
        refreshViewOnUiThread();
    }

    private void bindViews() {
        progressLayout = findViewById(R.id.ll_progress);
        titleText = findViewById(R.id.action_bar_title);
        subTitleText = findViewById(R.id.action_bar_sub_title);
        subTitleText.setBackgroundColor(getResources().getColor(R.color.transparent));
        noRecordText = findViewById(R.id.tvNorecordFound);
        recyclerView = findViewById(R.id.recyclerView);
        contactListLayout = findViewById(R.id.ll_recyclerview);

        ImageButton backBtn = findViewById(R.id.toolbar_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        refreshContactsBtn = findViewById(R.id.refresh_contacts);
        refreshContactsBtn.setVisibility(View.VISIBLE);
        refreshContactsBtn.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swipyrefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);

        searchIconButton = findViewById(R.id.iv_search);
        searchView = findViewById(R.id.svsearchview);
        searchLayout = findViewById(R.id.ll_search);
        // ChatUtility.setSearchView returns the clear control, which is hidden or shown below
        // according to the query.
        clearSearch = ChatUtility.setSearchView(ContactSelectionActivity.this, searchView, searchIconButton,
                searchLayout, R.drawable.toolbargradient, R.color.colorAccent);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Queries of one or two characters are ignored and keep the last results. For
                // example, "ab" changes nothing, "abc" searches, and clearing to "" restores
                // contacts.
                if (newText.length() > 2 || newText.length() <= 0) {
                    clearSearch.setVisibility(newText.isEmpty() ? View.GONE : View.VISIBLE);
                    ArrayList<ChatDBUser> contactlist;
                    if (!TextUtils.isEmpty(newText)) {
                        // Results come from ChatSearch rather than from filtering contacts in
                        // memory.
                        contactlist = ChatSearch.searchNonBroadcastUsers(ContactSelectionActivity.this, newText, 2);
                        adapter.updateContacts(contactlist);
                    } else {
                        adapter.updateContacts(contacts);
                    }
                    if (adapter.getItemCount() == 0) {
                        noRecordText.setVisibility(View.VISIBLE);
                        noRecordText.setText(R.string.no_result_found);
                    } else {
                        noRecordText.setVisibility(View.INVISIBLE);
                    }
                }
                // Returning false leaves SearchView to its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Same length rule on submit, but the clear control and the empty text are not
                // updated.
                if (query.length() > 2 || query.length() <= 0) {
                    ArrayList<ChatDBUser> contactlist;
                    if (!TextUtils.isEmpty(query)) {
                        contactlist = ChatSearch.searchNonBroadcastUsers(ContactSelectionActivity.this, query, 2);
                        adapter.updateContacts(contactlist);
                    } else {
                        adapter.updateContacts(contacts);
                    }
                }
                return false;
            }
        });
    }

    private void onSwipeRefresh(SwipyRefreshLayoutDirection direction) {
        // The direction is ignored; a pull from either edge starts a sync.
        startContactSync();
    }

    private void updateContactCount() {
        if (contactsByPhone.size() == 0) {
            // bindViews already makes this button visible, so this only matters if something hid
            // it.
            refreshContactsBtn.setVisibility(View.VISIBLE);
        }
        swipeRefreshLayout.setRefreshing(false);
        dismissLoadingDialog();
        // Ends the disable set by a reload or by onCreate.
        refreshContactsBtn.setEnabled(true);
        // Subtract the placeholder entries
        int userCount = contacts.size() - fakeEntryCount;
        String infoMessage = userCount != 0 ? (userCount + " " + getString(R.string.contacts)) : "";
        subTitleText.setText(infoMessage);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // With RESULT_OK, the group picture is stored when a groupId extra is present, then OK
            // is returned to the caller and the screen closes.
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("groupId")) {
                        ChatUtility.onlyupdateGroupImageinDB(data.getStringExtra("groupId"), data.getStringExtra("profilePic"), this);
                    }
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
                break;
            // This code reloads after 2000 ms whatever the result code was. The Handler uses the
            // main looper because onActivityResult runs on the main thread.
            case 3445:
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        resetAndReload();
                    }
                }, 2000);


                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is called only when ChatUtility.onBackSearchView returns true; otherwise the press
        // goes no further and the activity stays open.
        if (ChatUtility.onBackSearchView(searchView, searchIconButton, searchLayout)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_contacts:
                // Same path as a swipe refresh.
                startContactSync();
                break;
            case R.id.toolbar_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        bindViews();
        CustomTextViewMedium loadingMessage = findViewById(R.id.tvContactLoading);
        setupTitle();
        // Created after bindViews and before setupRecyclerView, which passes contacts to the
        // adapter.
        contacts = new ArrayList<>();
        appContacts = new ArrayList<>();
        contactsByPhone = new HashMap<>();
        setupRecyclerView();
        // If the insert is already done, the list loads now. Otherwise the button is disabled and
        // the insert observer, registered in onResume, starts the load.
        if (AppPref.getContactInsertstatus()) {
            startLoadingContacts();
        } else {
            refreshContactsBtn.setEnabled(false);
            pendingInsertSync = true;
        }

    }

    @Override
    protected void onDestroy() {
        // Exceptions are printed so that super.onDestroy still runs.
        try {
            if (insertObserver != null) {
                getContentResolver().unregisterContentObserver(insertObserver);
            }
            if (initializeObserver != null) {
                getContentResolver().unregisterContentObserver(initializeObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observers are active only from resume to stop, so notifications sent while stopped are
        // missed, and a pending flag stays set until a later one arrives.
        registerInitializeObserver();
        registerInsertObserver();
    }

    @Override
    protected void onStop() {
        try {
            // Both are removed here and again in onDestroy; the try block keeps any exception from
            // stopping super.onStop.
            if (insertObserver != null) {
                getContentResolver().unregisterContentObserver(insertObserver);
            }
            if (initializeObserver != null) {
                getContentResolver().unregisterContentObserver(initializeObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
