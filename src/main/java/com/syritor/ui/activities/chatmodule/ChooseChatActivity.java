/*
 * Lists chats the user can pick and exports the chosen chat's history as a text note, sent through
 * the system share chooser. On create, the adapter is built over the shared users list, and
 * loadGroupUsers feeds a user query into addUsersFromCursor, which adds each user name once and
 * posts a refresh. Tapping a chat opens a dialog that calls exportWithMedia or exportWithoutMedia.
 * Each builds the history text, writes it as a note, copies it under a name from
 * ChatUtility.setDocName and shares the copy; the media path also shares the image and video files
 * gathered in attachedFiles. The search view swaps the adapter's list for search results, and back
 * to users when the query is empty.
 */
package com.syritor.ui.activities.chatmodule;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.chat.adapter.ChatListAdapter;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.Messages;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.filter.ChatSearch;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.DateUtils;
import com.syritor.util.StringUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseChatActivity extends ProgressActivity implements View.OnClickListener, ChatListAdapter.ChatItemClickListener {

    /**
     * Created with the activity on the main thread, so posted refreshes run on the UI thread after
     * the current work finishes.
     */
    private Handler handler = new Handler();
    /**
     * Jabber user names already handled by addUsersFromCursor; keeps a user from being listed
     * twice when several rows share a name.
     */
    private HashSet<String> seenUserNames = new HashSet<>();
    private ChatListAdapter chatAdapter;
    /**
     * Backing list for the adapter. Search results replace it in the adapter only, and an empty
     * query restores it.
     */
    private ArrayList<ChatDBUser> users = new ArrayList<>();
    private ImageButton searchButton;
    private SearchView searchView;
    private LinearLayout searchLayout;
    private ImageView clearSearchButton;
    /**
     * Reassigned by buildHistoryWithMedia on each export, so it only holds files from the most
     * recent media history build.
     */
    private ArrayList<File> attachedFiles;

    /**
     * Pushes the current users list into the adapter and redraws all rows. It runs through the
     * handler once a user query has been read.
     */
    private void refreshList() {
        this.chatAdapter.updateChatUsers(users);
        this.chatAdapter.notifyDataSetChanged();
    }

    /**
     * The buildHistoryWithMedia argument is evaluated first, which fills attachedFiles before the
     * note copy is appended to it. The shared set is the media files plus the note.
     */
    private void exportWithMedia(ChatDBUser user, DialogInterface dialog, int which) {
        // generateNoteOnSD writes the text and returns a bare file name, so it is joined to the
        // DOCUMENTSENT directory to get a full path.
        String filename1 = ChatUtility.generateNoteOnSD(this, buildHistoryWithMedia(true, user));
        File file1 = new File(BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.DOCUMENTSENT) + "/" + filename1);
        // The note is copied rather than renamed, so after a successful copy both the generated
        // file and the named copy stay on disk.
        String filename = ChatUtility.setDocName(this, filename1, null, ChatUtility.getUserName(user.getJabberUserName(), this));
        File file2 = new File(BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.DOCUMENTSENT) + "/" + filename);
        try {
            FileUtils.copyFile(file1, file2);
            // Added last, so the history note comes after the media files in the shared list.
            attachedFiles.add(new File(file2.getPath()));
            shareChatFiles(attachedFiles, user);
        } catch (IOException e) {
            e.printStackTrace();
            // fall back to sharing the note under its generated name
            shareChatFile(file1.getPath(), user);
        }
        // Runs right after the chooser is started, so the screen closes behind it, with the search
        // open or not.
        finish();
    }

    /**
     * Same write, copy and share steps as exportWithMedia, but with text and reply messages only.
     * A single file goes through shareChatFile instead of a multi-file share.
     */
    private void exportWithoutMedia(ChatDBUser user, DialogInterface dialog, int which) {
        String filename1 = ChatUtility.generateNoteOnSD(this, buildTextHistory(true, user));
        File file1 = new File(BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.DOCUMENTSENT) + "/" + filename1);
        String filename = ChatUtility.setDocName(this, filename1, null, ChatUtility.getUserName(user.getJabberUserName(), this));
        File file2 = new File(BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.DOCUMENTSENT) + "/" + filename);
        try {
            FileUtils.copyFile(file1, file2);
            shareChatFile(file2.getPath(), user);
        } catch (IOException e) {
            e.printStackTrace();
            shareChatFile(file1.getPath(), user);
        }
        finish();
    }

    /**
     * The flag gates the whole query, so false yields an empty string. Rows are ordered by
     * utc_timestamp ascending, oldest first, one line per message in the form "time - text".
     */
    private String buildTextHistory(boolean exportmedia, ChatDBUser user) {
        StringBuilder sbdAll = new StringBuilder();
        if (exportmedia) {
            // messages exchanged with this user, limited to text and reply types
            MessageQuery messageQuery = new MessageQuery();
            messageQuery.openParen();
            messageQuery.whereFromUserIn(user.getJabberUserName());
            messageQuery.or();
            messageQuery.whereToUserIn(user.getJabberUserName());
            messageQuery.closeParen();
            messageQuery.and();
            // A group chat is matched with is_group "1" and any other user type with "0", so a
            // user's one-to-one history never mixes with a group of the same name.
            messageQuery.whereIsGroupIn(user.getUserType() == RecordType.GROUP.ordinal() ? "1" : "0");
            messageQuery.and();
            messageQuery.openParen();
            // _ME types are passed by their enum name as written and _USER types lower-cased; the
            // same casing pattern is used in buildHistoryWithMedia.
            messageQuery.whereMsgTypeIn(ChatConnectionHelper.Type.TEXT_ME.name());
            messageQuery.or();
            messageQuery.whereMsgTypeIn(ChatConnectionHelper.Type.TEXT_USER.name().toLowerCase());
            messageQuery.or();
            messageQuery.whereMsgTypeIn(ChatConnectionHelper.Type.REPLY_ME.name());
            messageQuery.or();
            messageQuery.whereMsgTypeIn(ChatConnectionHelper.Type.REPLY_USER.name().toLowerCase());
            messageQuery.closeParen();
            MessageCursor messagemCursor = messageQuery.queryWithArgs(getContentResolver(), Messages.COLUMNS, "utc_timestamp ASC");
            if (messagemCursor.moveToFirst()) {
                do {
                    String timestamp = messagemCursor.getUtcTimestamp();
                    // Rows whose timestamp fails StringUtility.validateString are left out of the
                    // export. The rest are parsed as a decimal Long before formatting.
                    if (StringUtility.validateString(timestamp)) {
                        Long unixTime = Long.valueOf((timestamp == null) ? "0" : timestamp);
                        String timestring = DateUtils.getfulldatewithtime(unixTime);
                        String text = replyText(messagemCursor.getText());
                        sbdAll.append(timestring);
                        sbdAll.append(" - ");
                        sbdAll.append(text);
                        sbdAll.append("\n");
                    }
                } while (messagemCursor.moveToNext());
            }
            if (!messagemCursor.isClosed()) {
                messagemCursor.close();
            }
        }
        return sbdAll.toString();
    }

    /**
     * Reply messages may be stored as JSON. A valid JSON body is reduced to its "replay_msg"
     * field, e.g. {"replay_msg":"ok"} gives "ok". A missing field gives "" from optString, and a
     * parse error returns the text unchanged.
     */
    private static String replyText(String text) {
        if (BasicUtils.isValidJson(text)) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                text = jsonObject.optString("replay_msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Unlike buildTextHistory, this also matches rows whose action is download-done or
     * upload-complete, so media messages are included. It orders them by utc_timestamp descending,
     * newest first.
     */
    private String buildHistoryWithMedia(boolean exportmedia, ChatDBUser user) {
        StringBuilder sbdAll = new StringBuilder();
        // collects the media files referenced in the history for sharing
        attachedFiles = new ArrayList<>();
        if (exportmedia) {
            MessageQuery messageQuery = new MessageQuery();
            messageQuery.openParen();
            messageQuery.whereFromUserIn(user.getJabberUserName());
            messageQuery.or();
            messageQuery.whereToUserIn(user.getJabberUserName());
            messageQuery.closeParen();
            messageQuery.and();
            messageQuery.openParen();
            messageQuery.whereActionIn(ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
            messageQuery.or();
            messageQuery.whereActionIn(ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
            messageQuery.or();
            messageQuery.whereMsgTypeIn(ChatConnectionHelper.Type.TEXT_ME.name());
            messageQuery.or();
            messageQuery.whereMsgTypeIn(ChatConnectionHelper.Type.TEXT_USER.name().toLowerCase());
            messageQuery.or();
            messageQuery.whereMsgTypeIn(ChatConnectionHelper.Type.REPLY_ME.name());
            messageQuery.or();
            messageQuery.whereMsgTypeIn(ChatConnectionHelper.Type.REPLY_USER.name().toLowerCase());
            messageQuery.closeParen();
            messageQuery.and();
            messageQuery.whereIsGroupIn(user.getUserType() == RecordType.GROUP.ordinal() ? "1" : "0");

            // The group condition is ANDed last here, but it applies the same way as in
            // buildTextHistory.
            MessageCursor messagemCursor = messageQuery.queryWithArgs(getContentResolver(), Messages.COLUMNS, "utc_timestamp DESC");
            if (messagemCursor.moveToFirst()) {
                do {
                    String timestamp = messagemCursor.getUtcTimestamp();
                    if (StringUtility.validateString(timestamp)) {
                        Long unixTime = Long.valueOf((timestamp == null) ? "0" : timestamp);
                        String timestring = DateUtils.getfulldatewithtime(unixTime);
                        String type = messagemCursor.getMsgType();
                        // Type checks ignore case, so both the upper-case _ME and lower-case _USER
                        // stored forms match. A null type throws from requireNonNull. Rows matched
                        // only by action whose type is none of the listed kinds add no line.
                        if (Objects.requireNonNull(type).equalsIgnoreCase(ChatConnectionHelper.Type.TEXT_USER.name()) ||
                                messagemCursor.getMsgType().equalsIgnoreCase(ChatConnectionHelper.Type.TEXT_ME.name())) {
                            // Plain text goes in unchanged; only reply rows go through replyText.
                            sbdAll.append(timestring);
                            sbdAll.append(" - ");
                            sbdAll.append(messagemCursor.getText());
                            sbdAll.append("\n");
                        } else if (messagemCursor.getMsgType().equalsIgnoreCase(ChatConnectionHelper.Type.REPLY_USER.name()) ||
                                messagemCursor.getMsgType().equalsIgnoreCase(ChatConnectionHelper.Type.REPLY_ME.name())) {
                            // Reply rows are unwrapped from their JSON body before being written.
                            sbdAll.append(timestring);
                            sbdAll.append(" - ");
                            sbdAll.append(replyText(messagemCursor.getText()));
                            sbdAll.append("\n");
                        } else if (messagemCursor.getMsgType().equalsIgnoreCase(ChatConnectionHelper.Type.IMAGE_USER.name()) ||
                                messagemCursor.getMsgType().equalsIgnoreCase(ChatConnectionHelper.Type.IMAGE_ME.name()) ||
                                messagemCursor.getMsgType().equalsIgnoreCase(ChatConnectionHelper.Type.VIDEO_USER.name()) ||
                                messagemCursor.getMsgType().equalsIgnoreCase(ChatConnectionHelper.Type.VIDEO_ME.name())) {
                            // The line shows only the last path segment. For "/media/x/pic.jpg",
                            // lastIndexOf gives the last slash and the name is "pic.jpg"; a path
                            // with no slash keeps its whole text, since the index is -1.
                            String filePath = messagemCursor.getResource();
                            String fileName;
                            if (filePath != null) {
                                int index = filePath.lastIndexOf("/");
                                fileName = filePath.substring(index + 1);
                            } else {
                                // With no resource path, the line uses the literal "image" and no
                                // file is attached.
                                fileName = "image";
                            }
                            sbdAll.append(timestring);
                            sbdAll.append(" - ");
                            sbdAll.append(String.format(getString(R.string.fileattached), fileName));
                            sbdAll.append("\n");
                            // Only rows with a path add a file, and the file is not checked for
                            // existence before being shared.
                            if (filePath != null) {
                                attachedFiles.add(new File(filePath));
                            }
                        } else if (messagemCursor.getMsgType().equalsIgnoreCase(ChatConnectionHelper.Type.CONTACT_USER.name()) ||
                                messagemCursor.getMsgType().equalsIgnoreCase(ChatConnectionHelper.Type.CONTACT_ME.name())) {
                            sbdAll.append(timestring);
                            sbdAll.append(" - ");
                            // The contact string is formatted with an empty argument, so no
                            // contact details appear in the export.
                            sbdAll.append(String.format(getString(R.string.contactshared), ""));
                            sbdAll.append("\n");
                        }
                    }
                } while (messagemCursor.moveToNext());
            }
            if (!messagemCursor.isClosed()) {
                messagemCursor.close();
            }
        }
        return sbdAll.toString();
    }

    /**
     * The user must have a jabber name not yet seen and pass ChatUtility.isValidUserForList to be
     * marked seen. It is added to users only if the adapter's list does not already contain an
     * equal user.
     */
    private void addUsersFromCursor(UserCursor c) {
        if (c.moveToFirst()) {
            do {
                ChatDBUser chatuser = ChatUtility.getUser(c);
                if (chatuser.getJabberUserName() != null && !seenUserNames.contains(chatuser.getJabberUserName())) {
                    if (ChatUtility.isValidUserForList(chatuser, c.getIsVerifyed())) {
                        // indexOf compares with equals on ChatDBUser, so this guards against equal
                        // objects and not just the same name.
                        if (chatAdapter.chatUsers.indexOf(chatuser) < 0)
                            users.add(chatuser);
                        seenUserNames.add(chatuser.getJabberUserName());
                    }
                }
            } while (c.moveToNext());
        }
        // Posted rather than called directly, so the adapter updates after the caller returns. The
        // cursor is closed right after; the refresh reads only the users list, not the cursor.
        handler.post(this::refreshList);
        if (!c.isClosed()) {
            c.close();
        }
    }

    /**
     * Selects rows tied to the account name saved under "user_xampname" that are either groups, or
     * app users whose last_message is 0. They come most recently messaged first.
     */
    private void loadGroupUsers() {
        UserQuery q = new UserQuery();
        q.whereEjabberUsernameIs(AppPref.getPreferences(this, "user_xampname"), "chat.example");
        q.and();
        q.openParen();
        q.whereTypeIn(String.valueOf(RecordType.GROUP.ordinal()));
        q.or();
        q.openParen();
        q.whereIsAppuserIn(1);
        q.and();
        q.whereLastMessageIs(0);
        q.closeParen();
        q.closeParen();
        // Must run after chatAdapter is assigned, because addUsersFromCursor reads
        // chatAdapter.chatUsers.
        addUsersFromCursor(q.query(getContentResolver(), UserContract.PROJECTION, "last_message_timestamp DESC"));
    }

    /**
     * Shares one file with the chat partner's display name filled into the subject and body
     * templates.
     */
    private void shareChatFile(String path, ChatDBUser user) {
        File shareFile = new File(path);
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/*");
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + shareFile.getAbsolutePath()));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getString(R.string.exportchatdocname), ChatUtility.getUserName(user.getJabberUserName(), this)));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.chathistoryattached), ChatUtility.getUserName(user.getJabberUserName(), this)));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.sendchatvia)));
    }

    /**
     * The positive button exports with media and the negative without. Either choice also finishes
     * the activity after starting the chooser.
     */
    private void showExportDialog(ChatDBUser user) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme1);
        alertDialog.setMessage(getString(R.string.includingmediaincrease));
        alertDialog.setPositiveButton(getString(R.string.includemedia),
                (dialog, which) -> exportWithMedia(user, dialog, which));
        alertDialog.setNegativeButton(getString(R.string.withoutmedia),
                (dialog, which) -> exportWithoutMedia(user, dialog, which));
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Uses ACTION_SEND_MULTIPLE with a wildcard type because the list mixes images, videos and the
     * text note. Unlike shareChatFile, it sets no EXTRA_TEXT body.
     */
    public void shareChatFiles(List<File> files, ChatDBUser user) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            Uri uri = Uri.fromFile(file);
            uris.add(uri);
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getString(R.string.exportchatdocname), ChatUtility.getUserName(user.getJabberUserName(), this)));

        startActivity(Intent.createChooser(intent, getString(R.string.sendchatvia)));
    }

    /**
     * Row taps from ChatListAdapter only open the export dialog; nothing is exported until a
     * button is chosen.
     */
    @Override
    public void onChatClicked(ChatDBUser user) {
        showExportDialog(user);
    }

    /**
     * The activity leaves only when ChatUtility.onBackSearchView returns true. Otherwise super is
     * not called and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        if (ChatUtility.onBackSearchView(searchView, searchButton, searchLayout))
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The toolbar back button goes through onBackPressed, so it gets the same search-view
        // handling as the system back key.
        if (id == R.id.toolbar_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_chat);
        RecyclerView gvchatarchive = findViewById(R.id.recyclerview);
        ImageButton backButton = findViewById(R.id.toolbar_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        TextView t_actionbartitle = findViewById(R.id.action_bar_title);
        t_actionbartitle.setText(getString(R.string.choosechat));
        searchButton = findViewById(R.id.iv_search);
        searchView = findViewById(R.id.svsearchview);
        searchLayout = findViewById(R.id.ll_search);
        // setSearchView returns the clear button, which must be stored before the query listener
        // below can toggle its visibility.
        clearSearchButton = ChatUtility.setSearchView(this, searchView, searchButton,
                searchLayout, com.syritor.R.drawable.toolbargradient, R.color.colorAccent);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A non-empty query shows ChatSearch results in place of users. Clearing the query
                // restores the users list.
                if (!TextUtils.isEmpty(query)) {
                    chatAdapter.updateChatUsers(ChatSearch.searchNonBroadcastUsers(ChooseChatActivity.this, query, 2));
                } else {
                    chatAdapter.updateChatUsers(users);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The clear button is shown only while the query has text.
                clearSearchButton.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(query)) {
                    chatAdapter.updateChatUsers(ChatSearch.searchNonBroadcastUsers(ChooseChatActivity.this, query, 2));
                } else {
                    chatAdapter.updateChatUsers(users);
                }
                return false;
            }
        });
        // Created after the search listener is set, which is fine because the listener only reads
        // chatAdapter when a query event fires.
        chatAdapter = new ChatListAdapter(users, ChooseChatActivity.this, ChooseChatActivity.this);
        gvchatarchive.setLayoutManager(new LinearLayoutManager(this));
        gvchatarchive.setAdapter(chatAdapter);
        // Runs last, so the adapter exists when the first batch of users is added and the refresh
        // is posted.
        loadGroupUsers();
    }
}
