/*
 * Lets the user pick contacts for one of several chat actions: creating a group chat, a broadcast
 * list or a channel, adding members to an existing group or broadcast, or returning a selection to
 * invite to a channel. onCreate reads the mode from the launching Intent, wires the views and
 * presenters, then starts loadContacts. That method reads app users from the user content provider
 * on a background thread and hands the filtered, sorted list to a ContactAdapter. The adapter's
 * selection drives a second, horizontal SelectedUserAdapter strip. The FAB dispatches on the mode
 * to ChatGroupPresenter, GroupMemberPresenter or CreateGroupInitializationActivity, and the
 * callbacks onRefresh, onMembersAdded and onActivityResult finish the work and close the screen
 * with RESULT_OK.
 */
package com.syritor.ui.activities.chatmodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.chat.presenter.ChatGroupPresenter;
import com.syritor.chat.presenter.GroupMemberPresenter;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.RecordType;
import com.syritor.chat.adapter.SelectedUserAdapter;
import com.syritor.chat.adapter.ContactAdapter;
import com.syritor.filter.ChatSearch;
import com.syritor.interfaces.chatinterface.DataResponseCallback;
import com.syritor.interfaces.chatinterface.ChatRefreshCallback;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.api_requestmodel.CreateGroupRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.mqtt.MqttPublishData;
import com.syritor.services.chathelper.ChatService;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

import retrofit2.Response;

/**
 * Registered as the view of all three presenters it creates, and as the selection listener of both
 * adapters, so every callback below runs on this one instance.
 */
public class ShowContactsActivity extends ProgressActivity implements TextWatcher, View.OnClickListener, DataResponseCallback,
        ContactAdapter.ContactSelectionListener, ChatRefreshCallback {



    private ImageButton searchButton;
    /**
     * Mode code read from the PICK_CONTACT_FOR extra. In this mode, contacts already in the target
     * group or broadcast are removed from the list and the FAB adds members. It is public, unlike
     * the other two mode codes.
     */
    public static int ADD_MEMBER_MODE = 111;
    /**
     * Only changes the initial title, to createnewchat; on FAB click this mode takes the same
     * group or broadcast path as the default mode 0.
     */
    private static int CREATE_CHAT_MODE = 11;
    /**
     * In this mode the FAB returns the selected names in the channelUsers extra without checking
     * how many were picked.
     */
    private static int INVITE_MEMBER_MODE = 22;
    private SearchView searchView;
    private ImageView searchClearIcon;
    private LinearLayout searchLayout;
    private RecyclerView contactList, selectedList;
    private ContactAdapter contactAdapter;
    private SelectedUserAdapter selectedAdapter;
    private FloatingActionButton fab;
    private TextView titleView, subTitleView, emptyText,noRecordText;
    private TokenRefreshPresenter contactPresenter;
    private GroupMemberPresenter addMemberPresenter;
    private ChatGroupPresenter createGroupPresenter;
    /**
     * Only assigned in createBroadcastGroup; kept so onTokenRefreshed can resend the same request.
     */
    private CreateGroupRequest createGroupRequest;
    /**
     * False only when the CHANNEL_TYPE extra equals PUBLIC ignoring case; sent as the selected
     * flag of the channel data.
     */
    public boolean isPrivate = true;


    /**
     * Contacts loaded by loadContacts, minus existing members in ADD_MEMBER_MODE. The list is put
     * back into the adapter when the search query is cleared, and its size is the total in the
     * subtitle count.
     */
    private ArrayList<ChatDBUser> allContacts = new ArrayList<>();
    /**
     * Unlike the adapter's selection, these two lists are filled by loadContacts with every
     * contact that passes its filter, not with what the user picked.
     */
    private ArrayList<String> selectedNames = new ArrayList<>();
    private ArrayList<ChatDBUser> selectedUsers = new ArrayList<>();
    /**
     * Stays 0 when the PICK_CONTACT_FOR extra is absent, which sends the FAB to the create-group
     * or broadcast path.
     */
    private int pickMode = 0;
    private RelativeLayout selectedContainer;
    /**
     * Target group or broadcast id for ADD_MEMBER_MODE, read together with the pick mode.
     */
    private String groupId;
    private boolean isBroadcast = false;
    /**
     * Comma-joined jabber names of the selected users, e.g. "a,b"; sent as the broadcast
     * description and stored with the broadcast.
     */
    private String participantNames = "";
    private boolean isCreatingChannel = false;
    private String channelName = "";
    private String channelDescription = "";
    private String channelImage = "";
    /**
     * In the channel path this default is always replaced by the KEY_CHANNEL_ID extra, because
     * onCreate reads that extra under the same isCreatingChannel flag that the FAB checks.
     */
    private String channelId = "KEY_CHANNEL_ID";
    /**
     * Id of the broadcast or channel being created. onClick sets it before the presenter call, and
     * createChannel and createBroadcast reuse it when they store the result.
     */
    private String groupUid;

    /**
     * Creates Broadcast Group
     */
    private void createBroadcastGroup() {
        createGroupRequest = new CreateGroupRequest();
        // Adds the current user's own name to the adapter's selected names if missing, so the
        // server-side group includes its creator; createBroadcast removes it again before saving
        // locally.
        if (!contactAdapter.getSelectedNames().contains(AppPref.getPreferences(this, "user_xampname")))
            contactAdapter.getSelectedNames().add(AppPref.getPreferences(this, "user_xampname"));
        createGroupRequest.setUsers(contactAdapter.getSelectedNames());
        createGroupRequest.setGroupUId(groupUid);
        createGroupRequest.setGroupName("");
        createGroupRequest.setDescription(participantNames);
        createGroupRequest.setProfilePicUrl("");
        createGroupRequest.setPrivate(true);
        createGroupRequest.setGroupType("broadcast");
        createGroupPresenter.createGroup(createGroupRequest);
    }

    /**
     * Creates Channel
     */
    private void createChannel() {
        Gson gson = new Gson();

        // Appends each selected jabber name plus a comma to participantNames, giving for example
        // "a,b,".
        for (ChatDBUser user : contactAdapter.getSelectedUsers()) {
            participantNames = participantNames + user.getJabberUserName() + ",";
        }
        // groupUid holds the channel id that the room and the server group were made under.
        contactAdapter.getSelectedNames().remove(AppPref.getPreferences(this, "user_xampname"));
        String users = gson.toJson(contactAdapter.getSelectedNames());

        // With a and b selected, users is the JSON array ["a","b"] and the member count passed is
        // 2.
        ChatService.chatHelper.addUpdateChannel(groupUid, channelName, channelImage, users, (channelDescription), contactAdapter.getSelectedNames().size());
        // Closes with RESULT_OK but no data, so the caller gets no channel id back.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Creates BroadcastNew
     */
    private void createBroadcast() {
        Gson gson = new Gson();

        // Drops the current user's name that createBroadcastGroup added, so the saved member list
        // and count cover only the picked contacts. With a, b and self selected, users becomes
        // ["a","b"] and the count 2.
        contactAdapter.getSelectedNames().remove(AppPref.getPreferences(this, "user_xampname"));
        String users = gson.toJson(contactAdapter.getSelectedNames());
        ChatService.chatHelper.addUpdateBroadcast(groupUid, "", "", users, participantNames, contactAdapter.getSelectedNames().size());
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Loads all contact from database in background asynchronously
     */
    @SuppressLint("StaticFieldLeak")
    private void loadContacts() {

        // Reads and filters the database rows off the main thread; onPostExecute then builds both
        // adapters on the main thread.
        new AsyncTask<Void, Void, ArrayList<ChatDBUser>>() {
            @Override
            @SuppressLint("WrongThread")
            protected ArrayList<ChatDBUser> doInBackground(Void... voids) {
                ArrayList<ChatDBUser> list = new ArrayList<>();
                UserQuery query = new UserQuery();
                // Keeps only rows with the app-user flag 1 that are not marked as broadcasts. The
                // provider's ordering by jabber name is replaced by the username sort below.
                query.whereIsAppuserIn(1);
                query.and();
                query.whereIsBroadcastNot("yes");
                query.orderBy("ejabber_username");
                UserCursor cursor = query.query(getContentResolver(), UserContract.PROJECTION, null);

                if (cursor.moveToFirst()) {
                    do {
                        ChatDBUser u = ChatUtility.getUser(cursor);
                        // Skips rows without a username, group records, the current user, and rows
                        // whose jabber name equals the username. Kept rows also go into the
                        // activity's own selectedNames and selectedUsers.
                        if (u.getUsername() != null && !u.getUsername().isEmpty() && u.getUserType() != RecordType.GROUP.ordinal()
                                && !u.getJabberUserName().equalsIgnoreCase(AppPref.getPreferences(ShowContactsActivity.this, "user_xampname"))
                                && !u.getJabberUserName().equalsIgnoreCase(u.getUsername())) {
                            list.add(u);
                            selectedNames.add(u.getJabberUserName());
                            selectedUsers.add(u);
                        }
                        // Runs for every row read, including rows the filter skipped, starting one
                        // roster task per contact from this background thread.
                        new ChatUtility.AddRosterAsynTask().execute(u.getJabberUserName());
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed())
                    cursor.close();
                // Sorts by display username. The zero result for null names is never reached here,
                // because the filter above already dropped rows without a username.
                Collections.sort(list, (o1, o2) -> {
                    if (o1.getUsername() != null && o2.getUsername() != null) {
                        return o1.getUsername().compareTo(o2.getUsername());
                    }
                    return 0;
                });
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<ChatDBUser> list) {
                super.onPostExecute(list);

                // Assigned before the member filter, so the removals below act on this field and
                // not on the returned list.
                allContacts = new ArrayList<>(list);

                if (pickMode == ADD_MEMBER_MODE) {
                    // This local copy shadows the field and is the list iterated below, so
                    // removing from the field inside the loop cannot throw
                    // ConcurrentModificationException.
                    ArrayList<ChatDBUser> allContacts = new ArrayList<>(list);

                    ArrayList<String> groupParticipants = new ArrayList<>();
                    // Group members come from the local database; broadcast members come from the
                    // JSONArray held by BaseApp. There each entry is cast to String, and an
                    // exception leaves the list with the entries read before it.
                    if (!isBroadcast) {
                        groupParticipants = ChatUtility.getGroupMembersFromDB(groupId, ShowContactsActivity.this);
                    } else {
                        try {
                            JSONArray participantArray = BaseApp.getInstance().getBroadcastMembers();
                            for (int i = 0; i < participantArray.length(); i++) {
                                groupParticipants.add((String) participantArray.get(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Removes every contact whose jabber name matches a member ignoring case; for
                    // example, member "ABC" removes contact "abc".
                    for (String groupContact : groupParticipants) {
                        for (ChatDBUser contact : allContacts) {
                            if (contact.getJabberUserName().equalsIgnoreCase(groupContact)) {
                                ShowContactsActivity.this.allContacts.remove(contact);
                            }
                        }
                    }
                }
                // Created here rather than in onCreate, so contactAdapter is null until the load
                // finishes, and the search and FAB handlers skip their work until then.
                contactAdapter = new ContactAdapter(allContacts, ShowContactsActivity.this, ShowContactsActivity.this);
                contactList.setLayoutManager(new LinearLayoutManager(ShowContactsActivity.this));
                contactList.setAdapter(contactAdapter);

                // The strip is built on the list returned by contactAdapter.getSelectedUsers(),
                // and the selection callbacks only notify it of changes.
                selectedAdapter = new SelectedUserAdapter(contactAdapter.getSelectedUsers(), ShowContactsActivity.this, ShowContactsActivity.this);
                selectedList.setLayoutManager(new LinearLayoutManager(ShowContactsActivity.this, RecyclerView.HORIZONTAL, false));
                selectedList.setAdapter(selectedAdapter);
                updateSelectedCount();
                updateEmptyState();

            }
        }.execute();
    }


    /**
     * Creates ShowContact Activity instance along with its required data
     *
     * @param context       caller context
     * @param isBroadCast   mode
     * @param createChannel mode
     * @return new activity Intent
     */
    public static Intent newIntent(Context context, boolean isBroadCast, boolean createChannel) {
        // Sets only the broadcast and channel flags; a caller that needs a pick mode, group id or
        // channel fields has to add those extras itself.
        Intent intent = new Intent(context, ShowContactsActivity.class);
        intent.putExtra("is_broadcast", isBroadCast);
        intent.putExtra("IS_CREATING_CHANNEL", createChannel);
        return intent;
    }

    /**
     * Updating UI components when selection changes
     */
    @SuppressLint("RestrictedApi")
    private void updateEmptyState() {
        // With nothing selected the FAB is hidden. Broadcast mode keeps the selection area visible
        // with the empty hint and resets the title to createbroadcast; other modes hide the area.
        if (contactAdapter.getSelectedUsers().size() == 0) {
            if (isBroadcast) {
                selectedContainer.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                titleView.setText(getResources().getString(R.string.createbroadcast));
                selectedList.setVisibility(View.GONE);
            } else {
                selectedContainer.setVisibility(View.GONE);
            }
            fab.setVisibility(View.GONE);
        } else {
            selectedContainer.setVisibility(View.VISIBLE);
            selectedList.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Update count of selected user
     */
    private void updateSelectedCount() {
        subTitleView.setVisibility(View.VISIBLE);
        // With 3 selected and 10 loaded, the text is 3, the outof string, 10 and the selected
        // string, joined by single spaces. In ADD_MEMBER_MODE the total excludes existing members.
        String subTitle = contactAdapter.getSelectedUsers().size() + " " + getString(R.string.outof) + " " + allContacts.size() + " " + getString(R.string.selected);
        subTitleView.setText(subTitle);
    }

    @Override
    public void onRefresh() {
        // When this callback fires, it saves a channel or broadcast locally under groupUid, and
        // both branches close with RESULT_OK.
        if (isCreatingChannel) {
            createChannel();
        } else {
            createBroadcast();
        }
    }

    @Override
    public void onSessionExpired() {
        // Only refreshes the token; onTokenRefreshed then decides which request to retry.
        contactPresenter.refreshToken();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Apply the selected language on API 21 to 25
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // Any other stored language, or none at all, falls back to English; outside API 21 to
            // 25 the configuration passes through unchanged.
            if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("de")) {
                overrideConfiguration.setLocale(Locale.GERMAN);
            } else
                overrideConfiguration.setLocale(Locale.ENGLISH);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onMessage(String msg) {
        Utils.showMessage(msg);
    }

    @Override
    public void onLoading(boolean isLoading) {
        if (isLoading) {
            showProgress(isLoading);
        } else {
            hideProgress();
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onContactRemoved(ChatDBUser contact) {
        // Stays -1 when the contact was not in the selection, which selects a full refresh of the
        // strip below.
        int position = -1;

        // Edits the adapter's public selectedNames and selectedUsers fields directly. The position
        // is read before removal so notifyItemRemoved can animate that slot.
        if (contactAdapter.getSelectedNames().contains(contact.getJabberUserName())) {
            contactAdapter.selectedNames.remove(contact.getJabberUserName());
            position = contactAdapter.selectedUsers.indexOf(contact);
            contactAdapter.selectedUsers.remove(contact);
        }

        updateEmptyState();
        if (position > -1)
            selectedAdapter.notifyItemRemoved(position);
        else
            selectedAdapter.notifyDataSetChanged();

        contactAdapter.notifyDataSetChanged();

        updateSelectedCount();

    }

    /**
     * @param data response data in intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 0x8 is the request code used in onClick when starting CreateGroupInitializationActivity
        // for a new group.
        if (requestCode == 0x8 && resultCode == Activity.RESULT_OK) {
            /*
                Group was created: pass its id and profile picture back to the caller
             */
            Intent intent = new Intent();
            intent.putExtra("profilePic", data.getStringExtra("profilePic"));
            intent.putExtra("groupId", data.getStringExtra("groupId"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        /*
            Closes Activity if SearchView is hidden
         */
        if (ChatUtility.onBackSearchView(this.searchView, this.searchButton, this.searchLayout)) {
            super.onBackPressed();
        }
    }

    /**
     * Click Event for Action Bar Back Button and FAB Button
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                // finish runs in finally, so the screen closes even if hiding the keyboard throws.
                try {
                    Utils.hideKeyBoard(this, view);
                } catch (Exception ignored) {

                } finally {
                    finish();
                }
                break;
            case R.id.fab:

                // Channel creation is checked first and takes precedence over any pick mode.
                if (isCreatingChannel) {
                    ArrayList<String> selectedNames = contactAdapter.getSelectedNames();
                    if (selectedNames == null || selectedNames.size() < 1) {
                        Utils.showMessage(getResources().getString(R.string.please_select_at_least_one_participants));
                    } else {
                        onLoading(true);

                        MqttPublishData channelData = new MqttPublishData(channelName, selectedNames);
                        channelData.setSummary(channelDescription);
                        // The setters do not match the fields by name: description carries the
                        // channel id, summary the channel description, subtitle the image and
                        // selected the private flag.
                        channelData.setDescription(channelId);
                        channelData.setSubtitle(channelImage);
                        channelData.setSelected(isPrivate);

                        // Reads the channel id back, so createChannel later stores the channel
                        // under the same id that was sent.
                        groupUid = channelData.getDescription();
                        createGroupPresenter.createChannel(channelData);
                    }
                } else {
                    // Null until loadContacts finishes, in which case a click here does nothing.
                    if (contactAdapter != null) {
                        if (pickMode == ADD_MEMBER_MODE) {
                            if (contactAdapter.getSelectedNames() != null && contactAdapter.getSelectedNames().size() > 0)
                                /*
                                    Add Member to Group
                                 */
                                addMemberPresenter.addMembers(groupId, contactAdapter.getSelectedNames());
                            else
                                Utils.showMessage(getResources().getString(R.string.please_select_at_least_one_participants));
                        } else if (pickMode == INVITE_MEMBER_MODE) {
                            /*
                             * Return the selected users to invite to the channel
                             */

                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("channelUsers", contactAdapter.getSelectedNames());
                            setResult(RESULT_OK, intent);
                            finish();

                        } else if (contactAdapter.getSelectedNames() != null && contactAdapter.getSelectedNames().size() >= 1) {
                            // Tests the activity's selectedUsers, which loadContacts fills with
                            // every listed contact, so this passes whenever at least one contact
                            // was loaded; the user's selection is checked on the line above.
                            if (selectedUsers.size() >= 1) {

                                if (!isBroadcast) {
                                    // Group creation continues in another activity, and its result
                                    // comes back through onActivityResult under request code 0x8.
                                    Intent intent_down = new Intent(this, CreateGroupInitializationActivity.class);
                                    intent_down.putStringArrayListExtra("groupchatUsers", contactAdapter.getSelectedNames());
                                    intent_down.putExtra("groupchatUsersData", contactAdapter.getSelectedUsers());
                                    intent_down.putExtra("totalusersize", contactAdapter.getUsers().size());
                                    startActivityForResult(intent_down, 0x8);
                                } else {

                                    participantNames = "";
                                    for (ChatDBUser user : contactAdapter.getSelectedUsers()) {
                                        participantNames = participantNames + user.getJabberUserName() + ",";
                                    }
                                    // Strips the trailing comma: selecting a and b gives "a,b,"
                                    // and then "a,b".
                                    participantNames = participantNames.substring(0, participantNames.lastIndexOf(","));
                                    // The millisecond clock is appended, so broadcasts created in
                                    // different milliseconds get different ids.
                                    groupUid = "tknbroadcast" + System.currentTimeMillis();
                                    createBroadcastGroup();

                                }
                            } else {
                                Utils.showMessage(getResources().getString(R.string.please_select_at_least_two_participants));

                            }
                        } else {
                            Utils.showMessage(getResources().getString(R.string.please_select_at_least_two_participants));

                        }

                    }
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_contacts);
        addMemberPresenter = new GroupMemberPresenter();
        // Replaces the lists made by the field initializers, so each creation starts empty before
        // loadContacts fills them.
        selectedNames = new ArrayList<>();
        selectedUsers = new ArrayList<>();
        contactPresenter = new TokenRefreshPresenter();
        contactPresenter.setView(this);
        addMemberPresenter.setView(this);

        createGroupPresenter = new ChatGroupPresenter();
        createGroupPresenter.setView(this);

        /*
            Pick mode and group id passed by the caller
         */
        if (getIntent() != null && getIntent().hasExtra("PICK_CONTACT_FOR")) {
            pickMode = getIntent().getIntExtra("PICK_CONTACT_FOR", 0);
            groupId = getIntent().getStringExtra("groupId");
        }
        // Read whether or not PICK_CONTACT_FOR was given; a missing flag means false.
        isBroadcast = getIntent().getBooleanExtra("is_broadcast", false);
        isCreatingChannel = getIntent().getBooleanExtra("IS_CREATING_CHANNEL", false);
        String channelType = getIntent().getStringExtra("CHANNEL_TYPE");
        if (channelType != null && channelType.equalsIgnoreCase("PUBLIC")) {
            isPrivate = false;
        } else {
            isPrivate = true;
        }
        AppCompatImageButton searchBackButton = findViewById(R.id.toolbar_back);
        searchBackButton.setOnClickListener(this);
        searchButton = findViewById(R.id.iv_search);
        searchView = findViewById(R.id.svsearchview);
        searchLayout = findViewById(R.id.ll_search);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        selectedContainer = findViewById(R.id.ll_selected);
        emptyText = findViewById(R.id.txt_empty);
        noRecordText = findViewById(R.id.tvNorecordFound);
        // The empty hint is formatted with the current user's stored name.
        emptyText.setText(String.format(getString(R.string.broadcastemptytext), AppPref.getPreferences(this, "user_xampname")));
        contactList = findViewById(R.id.contactList);
        contactList.setItemAnimator(new DefaultItemAnimator());
        selectedList = findViewById(R.id.contactselectedList);
        titleView = findViewById(R.id.action_bar_title);

        // This default title is overwritten in turn by the channel, add-member and invite titles,
        // so the last matching one wins. updateEmptyState can later replace it in broadcast mode.
        titleView.setText((pickMode == CREATE_CHAT_MODE ? getString(R.string.createnewchat) : getString(R.string.createnewgroup)));

        subTitleView = findViewById(R.id.action_bar_sub_title);

        subTitleView.setBackgroundColor(getResources().getColor(R.color.transparent));
        if (isCreatingChannel) {
            channelDescription = getIntent().getStringExtra("KEY_CHANNEL_DESCRIPTION");
            channelName = getIntent().getStringExtra("KEY_CHANNEL_NAME");
            channelImage = getIntent().getStringExtra("KEY_CHANNEL_IMAGE");
            titleView.setText(getResources().getString(R.string.createnewchannel));
            channelId = getIntent().getStringExtra("KEY_CHANNEL_ID");
        }
        if (pickMode == ADD_MEMBER_MODE) {
            titleView.setText(getString(R.string.addmemberingroup));
        }
        if (pickMode == INVITE_MEMBER_MODE) {
            titleView.setText(getString(R.string.invite_member));
        }


        // Returns the clear icon, which is shown only while the query is non-empty.
        searchClearIcon = ChatUtility.setSearchView(this, searchView, searchButton, searchLayout, R.drawable.toolbargradient, R.color.colorAccent);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {

                searchClearIcon.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
                // Typing before the contacts have loaded changes nothing but the clear icon.
                if (contactAdapter == null) {
                    return false;
                }
                if (!TextUtils.isEmpty(query)) {
                    // Non-empty queries use ChatSearch results rather than filtering allContacts.
                    // An empty query restores allContacts, including the ADD_MEMBER_MODE removals.
                    contactAdapter.setUsers(ChatSearch.searchAppUsers(ShowContactsActivity.this, query, 2));
                } else {
                    contactAdapter.setUsers(allContacts);
                }
                if (contactAdapter.getItemCount() == 0) {
                    noRecordText.setVisibility(View.VISIBLE);
                    noRecordText.setText(R.string.no_result_found);
                } else {
                    noRecordText.setVisibility(View.INVISIBLE);
                }
                // Returning false lets SearchView run its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                if (contactAdapter == null) {
                    return false;
                }
                // Unlike text changes, submit does not update the no-results text.
                if (!TextUtils.isEmpty(query)) {
                    contactAdapter.setUsers(ChatSearch.searchAppUsers(ShowContactsActivity.this, query, 2));
                } else {
                    contactAdapter.setUsers(allContacts);
                }


                return false;
            }

        });


        // Starts the background load; contactAdapter stays null until it completes.
        loadContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Trimmed first, so whitespace-only text restores the full contact list.
        String text = charSequence.toString().trim();
        if (contactAdapter != null) {
            if (!TextUtils.isEmpty(text)) {
                contactAdapter.setUsers(ChatSearch.searchAppUsers(this, text, 2));
            } else {
                contactAdapter.setUsers(allContacts);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public Activity getContext() {
        // Presenters use this as the Activity they work against.
        return this;
    }

    @Override
    public void onDataSuccess(Response<ResponseBody> response) {

    }

    /**
     * In this callback UI is updated based on add member to group or to broadcast
     *
     * @param response data
     */
    @Override
    public void onMembersAdded(Response<ResponseBody> response) {
        // profilePic comes from the Intent that launched this screen and becomes empty when
        // missing. The local group gets the selected names, and the caller gets the group id.
        if (!isBroadcast) {
            String group_profile = getIntent().getStringExtra("profilePic");
            if(group_profile==null || group_profile.isEmpty())
            {
                group_profile="";
            }
            ChatUtility.addMemberinGroup((ArrayList<String>) contactAdapter.getSelectedNames(), groupId, group_profile);
            Intent intent = new Intent();
            intent.putExtra("groupId", groupId);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            try {
                // Appends the selected names to the JSONArray held by BaseApp, writes it back and
                // updates the stored broadcast. On an exception, the trace is printed and the
                // screen stays open with no result.
                JSONArray participants = BaseApp.getInstance().getBroadcastMembers();
                for (String member : contactAdapter.getSelectedNames()) {
                    participants.put(member);
                }
                BaseApp.getInstance().setBroadcastMembers(participants);
                ChatUtility.UpdateMemberinBroadcast(this, participants.toString(), groupId);
                Intent intent = new Intent();
                intent.putExtra("groupId", groupId);
                setResult(RESULT_OK, intent);
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onContactAdded(ChatDBUser contact) {
        // Only refreshes views; the selection itself has already been changed when this runs.
        updateEmptyState();
        selectedAdapter.notifyDataSetChanged();
        contactAdapter.notifyDataSetChanged();
        // Scrolls to the last selected chip, e.g. position 3 when four users are selected.
        selectedList.scrollToPosition(selectedAdapter.getItemCount() - 1);
        updateSelectedCount();
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        // The pending call is identified by the global REFRESH_AUTHTOKEN_CALLBACK_API string.
        // ADDMEMBER replays the FAB click, re-running whichever path the current mode selects;
        // CREATEGROUP resends createGroupRequest; any other value does nothing.
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("ADDMEMBER")) {
            fab.performClick();

        } else if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("CREATEGROUP")) {
            createGroupPresenter.createGroup(createGroupRequest);

        }
    }
}
