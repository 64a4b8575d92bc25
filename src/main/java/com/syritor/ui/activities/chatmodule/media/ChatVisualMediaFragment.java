/*
 * Shows one chat's messages with a finished media transfer, newest first, in a vertical list that
 * can be narrowed by a search string. Its query shares the user, action and group conditions of
 * the sibling media fragments and differs only in which message types it excludes. loadMessages
 * keeps the full result in messages. filterMessages swaps the adapter's contents between that list
 * and a ChatSearch subset of it without querying again. Tapping an item opens it in ImageSlider.
 */
package com.syritor.ui.activities.chatmodule.media;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.chat.adapter.ChatMediaAdapter;
import com.syritor.filter.ChatSearch;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.Messages;
import com.syritor.model.chatmodel.Message;
import com.syritor.ui.activities.chatmodule.ImageSlider;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;

import java.util.ArrayList;
import java.util.List;

public class ChatVisualMediaFragment extends Fragment implements ChatMediaAdapter.OnMediaClickListener{


  private RecyclerView recyclerView;
  private FrameLayout emptyLayout;
  private List<Message> messages = new ArrayList<>();
  private ChatMediaAdapter adapter;
  private String userId;
  private int userType;

  /**
   * Requires userId, userType, recyclerView and emptyLayout to be set, which onCreateView does
   * first. The two parenthesised groups make the filter (from or to = userId) and (one of three
   * done actions), then the group and type conditions. Without the parentheses, and would bind
   * tighter than or, and any message from the user would match.
   */
  private void loadMessages() {

    // messages of this chat with a finished media transfer, minus the excluded types
    MessageQuery msgQuery = new MessageQuery();
    msgQuery.openParen();
    msgQuery.whereFromUserIn(userId);
    msgQuery.or();
    msgQuery.whereToUserIn(userId);
    msgQuery.closeParen();
    msgQuery.and();
    msgQuery.openParen();
    msgQuery.whereActionIn(ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
    msgQuery.or();
    msgQuery.whereActionIn(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase());
    msgQuery.or();
    msgQuery.whereActionIn(ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
    msgQuery.closeParen();
    msgQuery.and();
    // Compared as text: the intent's user_type, 0 by default, becomes "0".
    msgQuery.whereIsGroupIn(String.valueOf(userType));
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.LOCATION_ME.name());
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.REPLY_ME.name());
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.REPLY_USER.name().toLowerCase());
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.LOCATION_USER.name().toLowerCase());
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.IMAGE_ME.name());
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.IMAGE_USER.name().toLowerCase());
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.VIDEO_ME.name());
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.VIDEO_USER.name().toLowerCase());
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.CONTACT_ME.name());
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.CONTACT_USER.name().toLowerCase());
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.CRYPTO_SENT_ME.name());
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.VIEW_TYPE_CRYPTO_RECIEVE_USER.name().toLowerCase());
    msgQuery.and();
    // This list also leaves out the audio types, and it does not exclude the document types.
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.AUDIO_ME.name());
    msgQuery.and();
    msgQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.AUDIO_USER.name().toLowerCase());




    // Newest first, by descending utc_timestamp.
    MessageCursor msgCursor = msgQuery.queryWithArgs(getActivity().getContentResolver(),
        Messages.COLUMNS, "utc_timestamp DESC");

    // The list is reused across loads, so it is emptied before refilling.
    messages.clear();
    if (msgCursor.moveToFirst()) {
      do {
        Message message = ChatUtility.getMessageFromCursor(msgCursor, getActivity());
        // A row is kept only if its body parses as JSON; others never reach the adapter or the
        // search.
        if (BasicUtils.isValidJson(message.getMsg())) {
          messages.add(message);
        }
      } while (msgCursor.moveToNext());
    }

    if (!msgCursor.isClosed()) {
      msgCursor.close();
    }

    // The adapter is built over the same list that filterMessages later searches.
    adapter = new ChatMediaAdapter(messages, getActivity(), this, 1);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    // disable item change animation
    recyclerView.getItemAnimator().setChangeDuration(0);
    recyclerView.setAdapter(adapter);

    // The empty layout is shown for an empty load but is not hidden again, even when filtering
    // changes the contents.
    if (messages.size() == 0) {
      emptyLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Must be called only after onCreateView, because adapter is created in loadMessages. A null or
   * empty query restores the full loaded list; any other text shows ChatSearch's subset of
   * messages.
   */
  public void filterMessages(String query) {
    if (!TextUtils.isEmpty(query)) {
      adapter.setMessages(ChatSearch.filterMessages(query, messages));
    } else {
      adapter.setMessages(messages);
    }
  }

  @Override
  public void onMediaSelected(Message message) {
    // Opens ImageSlider for this chat's userId and userType at the tapped message's _id.
    startActivity(ImageSlider.createIntent(getActivity(), userId, message.get_id(), userType));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_media, container, false);

    recyclerView = view.findViewById(R.id.recycler_view);
    emptyLayout = view.findViewById(R.id.empty_layout);
    // Both values must be read before loadMessages builds the query from them.
    userId = getActivity().getIntent().getStringExtra("user_id");
    userType = getActivity().getIntent().getIntExtra("user_type", 0);
    loadMessages();
    return view;
  }
}
