/*
 * Lets the user pick contacts to forward something to, then hands that choice back to the calling
 * screen as a result. onCreate keeps the launch extras and wires the views and search. It then
 * fills the users list from the user content provider and only afterwards builds the adapter over
 * that list. Typing in the search box swaps the adapter's data between search results and the full
 * list. The floating button returns the selected users together with the unchanged launch extras;
 * the toolbar back button finishes with no result.
 */
package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.chat.adapter.ForwardContactAdapter;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.filter.ChatSearch;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class ForwardContactActivity extends ChatBaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ForwardContactAdapter adapter;
    private TextView titleView;
    private ArrayList<ChatDBUser> users;
    /**
     * Extras from the launching intent, passed back unchanged under "ford_details" next to the
     * selection.
     */
    private Bundle extras;
    public FloatingActionButton fab;
    private SearchView searchView;
    private LinearLayout searchLayout;
    private ImageButton searchIcon;
    private ImageView clearIcon;

    private void onFabClicked(View view) {

        sendResult();

    }


    /**
     * Any non-empty query, even a single space, replaces the adapter's data with the ChatSearch
     * results; an empty query restores the loaded users list, so the adapter shows one of these
     * two lists.
     */
    private void filterContacts(String text) {
        if (!TextUtils.isEmpty(text.toString())) {
            ArrayList<ChatDBUser> searchedList = ChatSearch.searchNonBroadcastUsers(this, text.toString(), 2);
            adapter.setUsers(searchedList);
        } else {
            adapter.setUsers(users);
        }
    }

    private void setupRecyclerView() {
        adapter = new ForwardContactAdapter(users, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void initSearchViews() {
        searchIcon = findViewById(R.id.iv_search);
        searchView = findViewById(R.id.svsearchview);
        searchLayout = findViewById(R.id.ll_search);
        // ChatUtility.setSearchView returns the clear icon, which the text listener below shows
        // only while the query has text.
        clearIcon = ChatUtility.setSearchView(this, searchView, searchIcon, searchLayout, R.drawable.toolbargradient, R.color.colorAccent);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterContacts(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                clearIcon.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
                filterContacts(query);
                return false;
            }
        });

        fab = findViewById(R.id.fab);
        // The button goes through sendResult, which reads the adapter that onCreate creates after
        // this method has run.
        fab.setOnClickListener(view -> onFabClicked(view));
    }


    private void showContactsTitle() {
        titleView.setText(getString(R.string.contacts));

    }

    public void initViews() {
        ProgressBar pBar = findViewById(R.id.txt_progress);
        titleView = findViewById(R.id.action_bar_title);
        TextView txtStatus = findViewById(R.id.tvNorecordFound);
        recyclerView = findViewById(R.id.recyclerView);

        ImageButton backButton = findViewById(R.id.toolbar_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        initSearchViews();

    }


    public void loadContacts() {

        UserQuery uQuery = new UserQuery();
        // The provider-side filter keeps group records, or app users that are not broadcasts,
        // sorted descending by display name.
        uQuery.whereTypeIn(String.valueOf(RecordType.GROUP.ordinal()));
        uQuery.or();
        uQuery.openParen();
        uQuery.whereIsAppuserIn(1);
        uQuery.and();
        uQuery.whereIsBroadcastNot("yes");
        uQuery.closeParen();
        UserCursor cursor = uQuery.query(getContentResolver(), UserContract.PROJECTION, "display_name DESC");
        if (cursor.moveToFirst()) {
            do {
                ChatDBUser user = ChatUtility.getUser(cursor);
                // The row check is stricter than the query: group rows are dropped even though the
                // query fetched them, as are rows with a missing or empty username, a missing
                // jabber name, or a jabber name equal to the stored "user_xampname" preference,
                // compared ignoring case.
                if (user.getUsername() != null &&
                        !user.getUsername().isEmpty() && user.getUserType() != RecordType.GROUP.ordinal() &&
                        user.getJabberUserName() != null && !user.getJabberUserName().equalsIgnoreCase(AppPref.getPreferences(this, "user_xampname"))
                        && user.isAppUser() == 1 && !user.getIsBroadcast().equalsIgnoreCase("yes")) {
                    users.add(user);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed once its rows are copied into users, because the list no longer
        // depends on it.
        if (!cursor.isClosed())
            cursor.close();
    }

    public void sendResult() {
        Intent returnIntent = new Intent();
        // "to_user" carries adapter.selectedUsers and "ford_details" carries the launch extras;
        // finish() then delivers RESULT_OK to the caller.
        returnIntent.putExtra("to_user", adapter.selectedUsers);
        returnIntent.putExtra("ford_details", extras);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when ChatUtility.onBackSearchView returns true; otherwise
        // this handler does nothing further with the press.
        if (ChatUtility.onBackSearchView(searchView, searchIcon, searchLayout)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_list);
        extras = getIntent().getExtras();
        initViews();
        showContactsTitle();
        // The list must exist before loadContacts appends to it, and setupRecyclerView must run
        // last so the adapter is created over the filled list.
        users = new ArrayList<>();
        loadContacts();
        setupRecyclerView();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
