/*
 * Lets the user pick one or more recent chats and sends them what another app shared through the
 * launching Intent. onCreate builds a ChatUserAdapter over allUsers, then loads recent chats from
 * the user content provider through loadRecentChats and loadUsers. Selections call onUserSelected,
 * which shows the send button. onSendClicked runs handleIncomingShare, which reads the Intent
 * extras and sends a file, a list of files or plain text to each selected user. It then moves to
 * MainActivity or to the single chosen chat.
 */
package com.syritor.ui.activities.chatmodule;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.chat.adapter.ChatUserAdapter;
import com.syritor.filter.ChatSearch;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.UserSettings;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.RealPathUtils;
import com.syritor.util.StringUtility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SendToChatActivity extends ProgressActivity implements View.OnClickListener, ChatUserAdapter.ChatUserSelectionListener {

  private SearchView searchView;
  private ImageButton searchButton;
  private LinearLayout searchLayout;
  private ImageView imageview_crossSearch;

  private ChatUserAdapter adapter;
  /**
   * Created with the activity on the main thread, so the refresh that loadUsers posts runs there.
   */
  private Handler handler = new Handler();

  /**
   * Jabber names already taken from the cursor, so a contact that appears in several rows is
   * listed once.
   */
  private HashSet<String> addedJabberNames = new HashSet<>();
  /**
   * Full recent-chat list. The adapter shows it whenever the search text is empty; search results
   * replace it only inside the adapter.
   */
  private ArrayList<ChatDBUser> allUsers = new ArrayList<>();

  private FloatingActionButton forwardMsgButton;

  /**
   * Per-recipient tag for outgoing media: a fixed marker plus the stored secret-message time when
   * AppPref.getDescreat is true for that jid, otherwise an empty string.
   */
  private String buildSecretMsgTag(String jid) {

    String secretTime = "";

    //Getting user settings
    UserSettings userSettings = new DataRepository().getUserSettings();
    if (userSettings != null)
      secretTime = userSettings.getSecretMsgTime();


    return AppPref.getDescreat(jid) ? "\u0f3c " + " \u0c66" + " \u2038" + " \u0c66" + "  \u0f3d" + secretTime : "";
  }

  private void onSendClicked(View view) {

    // The button is visible only while at least one user is selected, so the else branch always
    // has an index 0. Both branches close the screen, with the search open or not.
    if (adapter.selectedUsers.size() > 1) {
      // handleIncomingShare may return early after its toast without sending anything, and the
      // navigation below still happens.
      handleIncomingShare();
      Intent intent = new Intent(getApplicationContext(), MainActivity.class);
      // CLEAR_TOP brings back an existing MainActivity and drops the activities above it.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    } else {
      handleIncomingShare();
      ChatUtility.redirectedToChat(this, adapter.selectedUsers.get(0).getJabberUserName());
      finish();
    }

  }

  private void refreshUserList() {
    adapter.setUsers(allUsers);
    adapter.notifyDataSetChanged();
  }

  /**
   * Closes the cursor itself, so callers must not reuse it. A row is kept only when it has a
   * jabber name, that name has not been seen yet, and ChatUtility.isValidUserForList accepts it
   * with the row's verified flag.
   */
  private void loadUsers(UserCursor cursor) {
    if (cursor.moveToFirst()) {
      do {
        ChatDBUser chatUser = ChatUtility.getUser(cursor);
        String jabberUserName = chatUser.getJabberUserName();
        if (jabberUserName != null &&
                !addedJabberNames.contains(jabberUserName) &&
                ChatUtility.isValidUserForList(chatUser, cursor.getIsVerifyed())) {
          // The name is recorded below even when the adapter already holds an equal user, so later
          // rows with that name are skipped either way.
          if (adapter.users.indexOf(chatUser) < 0) {
            allUsers.add(chatUser);
          }
          addedJabberNames.add(jabberUserName);
        }
      } while (cursor.moveToNext());
    }

    // The list is refreshed through the handler's queue rather than inline.
    handler.post(() -> refreshUserList());

    if (!cursor.isClosed())
      cursor.close();
  }

  private void loadRecentChats() {

    UserQuery userQuery = new UserQuery();
    // Selects the rows other than the own account's and "chat.example"'s that are (not a group OR
    // an app user with flag 1). Newest message first, which gives the list its order.
    userQuery.whereEjabberUsernameIs(AppPref.getPreferences(this, "user_xampname"), "chat.example");
    userQuery.and();
    userQuery.openParen();
    userQuery.whereTypeIs(String.valueOf(RecordType.GROUP.ordinal()));
    userQuery.or();
    userQuery.openParen();
    userQuery.whereIsAppuserIn(1);
    userQuery.closeParen();
    userQuery.closeParen();

    // The query result goes straight to loadUsers, which also closes it.
    loadUsers(userQuery.query(getContentResolver(), UserContract.PROJECTION, "last_message_timestamp DESC"));
  }

  /**
   * Picks one of three payloads in this order: EXTRA_STREAM as one Uri, any other non-null
   * EXTRA_STREAM as a list of Uris, then EXTRA_TEXT. Nothing is sent when the Intent has no
   * extras.
   */
  private void handleIncomingShare() {
    ChatConnectionHelper.Type type;
    Bundle extras = getIntent().getExtras();

    Set<String> keys = extras != null ? extras.keySet() : null;

    if (keys != null) {
      String title = "";
      Object obj = extras.get("android.intent.extra.STREAM");
      if (obj instanceof Uri) {
        String path = RealPathUtils.getPath(this, (Uri) obj);
        // A single file whose path cannot be resolved stops the whole share with a toast. In the
        // list case below, such a Uri is only skipped.
        if (path.isEmpty()) {
          Toast.makeText(this, getResources().getString(R.string.notavailable), Toast.LENGTH_LONG).show();
          return;
        }
        // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and the
        // whole path is used, which falls to DOC_ME. Example: "/sdcard/a.JPG" gives "JPG" and
        // IMAGE_ME, but "a.Jpg" gives DOC_ME because only the listed spellings match.
        String fileExtension = path.substring(path.lastIndexOf(".") + 1);
        switch (fileExtension) {
          case "JPG":
          case "PNG":
          case "jpg":
          case "png":
          case "JPEG":
          case "jpeg":
            type = ChatConnectionHelper.Type.IMAGE_ME;
            // Only images and videos carry the shared subject as a caption; for documents title
            // stays "".
            title = (String) extras.get("android.intent.extra.SUBJECT");
            break;
          case "mp4":
            type = ChatConnectionHelper.Type.VIDEO_ME;
            title = (String) extras.get("android.intent.extra.SUBJECT");
            break;
          default:
            type = ChatConnectionHelper.Type.DOC_ME;
            break;
        }
        for (ChatDBUser chatUser : adapter.selectedUsers) {

          // With a valid caption the file goes through sendImageOrVideoMessage with that title.
          // Otherwise it goes through sendMultimediaWithJson with -1 in place of a caption.
          if (StringUtility.validateString(title)) {

            ChatHelperService.sendImageOrVideoMessage(getBaseContext(), path, type, chatUser.getJabberUserName(),
                    buildSecretMsgTag(chatUser.getJabberUserName()), title, chatUser.getUserType() == RecordType.GROUP.ordinal());

          } else
            ChatHelperService.sendMultimediaWithJson(getBaseContext(), path, type, chatUser.getJabberUserName(),
                    buildSecretMsgTag(chatUser.getJabberUserName()), -1, chatUser.getUserType() == RecordType.GROUP.ordinal());

          // A recipient whose archived flag is "yes", in any letter case, is unarchived once the
          // file is sent.
          if (chatUser.getIsArchieved().equalsIgnoreCase("yes"))
            ChatUtility.unarchiveChat(chatUser.getJabberUserName(), this);
        }
      } else if (obj != null) {

        // Unchecked cast: any non-Uri stream value is taken to be the list of Uris that the
        // multiple-item share action supplies.
        for (Uri uri : (ArrayList<Uri>) obj) {

          String path = RealPathUtils.getPath(this, uri);
          if (path.isEmpty()) {
            continue;
          }
          String fileExtension = path.substring(path.lastIndexOf(".") + 1);
          switch (fileExtension) {
            case "JPG":
            case "PNG":
            case "jpg":
            case "png":
            case "JPEG":
            case "jpeg":
              type = ChatConnectionHelper.Type.IMAGE_ME;
              title = (String) extras.get("android.intent.extra.SUBJECT");
              break;
            case "mp4":
              type = ChatConnectionHelper.Type.VIDEO_ME;
              title = (String) extras.get("android.intent.extra.SUBJECT");
              break;
            default:
              type = ChatConnectionHelper.Type.DOC_ME;
              // title lives across loop iterations, so it is reset here. Without the reset, a
              // document that follows an image would be sent with the image's caption.
              title = "";
              break;
          }
          for (ChatDBUser chatUser : adapter.selectedUsers) {
            if (StringUtility.validateString(title)) {

              ChatHelperService.sendImageOrVideoMessage(getBaseContext(), path, type, chatUser.getJabberUserName(),
                      buildSecretMsgTag(chatUser.getJabberUserName()), title, chatUser.getUserType() == RecordType.GROUP.ordinal());

            } else

              ChatHelperService.sendMultimediaWithJson(getBaseContext(), path, type, chatUser.getJabberUserName(),
                      buildSecretMsgTag(chatUser.getJabberUserName()), -1, chatUser.getUserType() == RecordType.GROUP.ordinal());

            if (chatUser.getIsArchieved().equalsIgnoreCase("yes"))
              ChatUtility.unarchiveChat(chatUser.getJabberUserName(), this);
          }
        }

      } else if (extras.getString(Intent.EXTRA_TEXT) != null) {
        // The text goes once to each selected user as a plain chat message, with the group flag
        // taken from the user type.
        for (ChatDBUser chatUser : adapter.selectedUsers) {
          ChatHelperService.sendChatMessage(getBaseContext(),
                  -1L, chatUser.getJabberUserName(), extras.getString(Intent.EXTRA_TEXT), chatUser.getUserType() == RecordType.GROUP.ordinal());
        }
      }
    }
  }


  @Override
  @SuppressLint("RestrictedApi")
  public void onUserSelected(ChatDBUser chatDBUser) {
    // The passed user is not used; only the current selection count decides whether the send
    // button is shown.
    if (adapter.selectedUsers.size() > 0) {
      forwardMsgButton.setVisibility(View.VISIBLE);
    } else {
      forwardMsgButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onBackPressed() {
    if (ChatUtility.onBackSearchView(searchView, searchButton, searchLayout))
      super.onBackPressed();
  }

  @Override
  public void onClick(View v) {

    // Only the toolbar back button is registered with this listener.
    if (v.getId() == R.id.toolbar_back)
      onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choose_chat);
    RecyclerView recyclerView = findViewById(R.id.recyclerview);
    ImageButton imageViewBack = findViewById(R.id.toolbar_back);
    imageViewBack.setVisibility(View.VISIBLE);
    imageViewBack.setOnClickListener(this);
    TextView tvCenter = findViewById(R.id.action_bar_title);
    tvCenter.setText(getString(R.string.sendto));

    searchButton = findViewById(R.id.iv_search);
    searchView = findViewById(R.id.svsearchview);
    searchLayout = findViewById(R.id.ll_search);

    forwardMsgButton = findViewById(R.id.fab);
    forwardMsgButton.setOnClickListener(this::onSendClicked);

    imageview_crossSearch = ChatUtility.setSearchView(this, searchView, searchButton, searchLayout, R.drawable.toolbargradient, R.color.colorAccent);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


      @Override
      public boolean onQueryTextChange(String newText) {
        imageview_crossSearch.setVisibility(newText.isEmpty() ? View.GONE : View.VISIBLE);
        // Non-empty text queries ChatSearch afresh instead of filtering allUsers, and clearing the
        // text restores allUsers.
        if (!TextUtils.isEmpty(newText))
          adapter.setUsers(ChatSearch.searchNonBroadcastUsers(SendToChatActivity.this, newText, 2));
        else
          adapter.setUsers(allUsers);
        return false;

      }

      @Override
      public boolean onQueryTextSubmit(String newText) {
        if (!TextUtils.isEmpty(newText))
          adapter.setUsers(ChatSearch.searchNonBroadcastUsers(SendToChatActivity.this, newText, 2));
        else
          adapter.setUsers(allUsers);
        return false;
      }
    });

    // The adapter must exist before loadRecentChats, because loadUsers reads adapter.users and the
    // posted refresh calls adapter.setUsers.
    adapter = new ChatUserAdapter(allUsers, this, this);

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);

    loadRecentChats();
  }
}
