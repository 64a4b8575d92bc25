package com.syritor.chat.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.chat.list.ChatListFragment;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.ChatDbUserListener;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.chatmodule.ArchiveChatActivity;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.DateUtils;
import com.syritor.util.StringUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatListAdapter2 extends RecyclerView.Adapter<ChatListAdapter2.ChatViewHolder> {

    /**
     * Shared with callers through getUsers and setUsers; all adapter notifications assume changes
     * to it go through this class.
     */
    public ArrayList<ChatDBUser> users = new ArrayList<>();
    /**
     * Kept in the order chats were selected; an empty list means selection mode is off.
     */
    public ArrayList<ChatDBUser> selectedUsers = new ArrayList<>();
    public boolean anyUnmuted = false;
    public boolean anyUnpinned = false;
    private ChatDbUserListener callback;
    private Context context;
    private SparseArray<Character> letterCache = new SparseArray<>();
    private boolean selectionMode;
    private ArrayList<ChatDBUser> toggledUsers;


    /**
     * Public construction always leaves selection mode off, and toggledUsers stays null.
     */
    public ChatListAdapter2(final ChatDbUserListener callback) {
        this(callback, false);
    }

    private ChatListAdapter2(final ChatDbUserListener callback, boolean isForSelection) {
        this.callback = callback;
        this.selectionMode = isForSelection;
        if (selectionMode)
            this.toggledUsers = new ArrayList<>();
    }

    /**
     * Only an insert or move to position 0 touches the list's recycler view and forces a full
     * rebind; reorderPinnedUsers runs for every position.
     */
    private void resetTopAndRefresh(int position) {
        if (position == 0) {
            if (context instanceof MainActivity) {
                ChatListFragment mChatListFragment = ((MainActivity) context).getChatFragment();
                if (mChatListFragment != null) {
                    mChatListFragment.recyclerView.scrollToPosition(0);
                }
            } else if (context instanceof ArchiveChatActivity) {
                ((ArchiveChatActivity) context).recyclerView.scrollToPosition(0);
            }
            notifyDataSetChanged();
        }
        reorderPinnedUsers();
    }

    private void bindDocumentPreview(String imagePathValue, ChatViewHolder holder) {
        String id = "";
        holder.mediaTypeIcon.setVisibility(View.VISIBLE);
        // Clears the tint so the document icon keeps its own colours.
        holder.mediaTypeIcon.setImageTintList(null);

        // A null or empty path still leaves the icon visible but does not change the text.
        if (imagePathValue != null && !imagePathValue.isEmpty()) {
            if (imagePathValue.contains("/")) {
                // Keeps only the last path segment, so "a/b/report.pdf" shows "report.pdf".
                int beginIndex = imagePathValue.lastIndexOf("/") + 1;
                id = imagePathValue.substring(beginIndex);
            } else {
                id = imagePathValue;
            }

            // Matching uses contains, so ".docx" hits ".doc" and ".xlsx" hits ".xls", and the
            // first match in this order wins. ".txt" reuses the doc icon. An unmatched extension
            // leaves whatever image the recycled view last had.
            if (imagePathValue.contains(".pdf")) {
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_pdf_copy);
            } else if (imagePathValue.contains(".doc")) {
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_doc_copy);
            } else if (imagePathValue.contains(".xls")) {
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_xls_copy);
            } else if (imagePathValue.contains(".ppt")) {
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_ppt);
            } else if (imagePathValue.contains(".txt")) {
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_doc_copy);
            }

            // Names starting with this prefix show a formatted export name instead of the raw id.
            if (id.startsWith("tknexportchat#")) {
                String extLocal = "...";
                String nameStr = String.format(context.getString(R.string.exportchatdocname), extLocal);
                holder.lastMsgText.setText(nameStr);
            } else {
                holder.lastMsgText.setText(id);
            }
        }
    }

    private void bindLastMessage(ChatViewHolder holder, String msg) {

        if (!BasicUtils.isValidJson(msg)) {
            if (msg != null && msg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                holder.lastMsgText.setText(context.getResources().getString(R.string.secret_msg));
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_secret_message_icon);
                holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                holder.mediaTypeIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.secret_icon_color)));
            } else if (msg != null) {
                holder.lastMsgText.setText((msg.equalsIgnoreCase("crypto")) ? context.getString(R.string.crypto) : ChatUtility.getCorrespondingText(context, msg));
            }
            // A sender prefix is detected either by the group marker or by a plain ": ". The
            // marker is turned into ": " so both forms split the same way, for example "Name: hi"
            // gives name "Name" and lastmsg "hi". With several separators only the second piece is
            // kept, so "Name: a: b" gives lastmsg "a".
            if (msg != null && (msg.contains("#groupmessagea#!@%()&&&cbghjkl~!!") || msg.contains(": "))) {
                String modifiedMsg = msg.replace("#groupmessagea#!@%()&&&cbghjkl~!!", ": ");
                String split_strings[] = modifiedMsg.split(": ");
                String name = split_strings[0];
                String lastmsg = "";
                if (split_strings.length > 1) {
                    lastmsg = split_strings[1].trim();
                }
                String removeName = name + ": ";
                // Strips the sender prefix so the remainder can be tested as JSON on its own. The
                // text set above is overwritten on this path.
                modifiedMsg = modifiedMsg.replace(removeName, "");

                if (BasicUtils.isValidJson(modifiedMsg.trim())) {
                    try {
                        JSONObject jsonObject = new JSONObject(modifiedMsg.trim());
                        String messageType = jsonObject.getString("type");
                        if (messageType.contains("link")) {
                            String linktext = jsonObject.getString("message");
                            holder.lastMsgText.setText(linktext);
                            setMediaTypeIcon(messageType, holder);
                        } else if (messageType.contains("doc")) {
                            String imagePathValue = jsonObject.getString("amazone_image_key");
                            bindDocumentPreview(imagePathValue, holder);
                        } else {
                            String pref = jsonObject.optString("message");
                            if (messageType.equalsIgnoreCase("group_notification")) {
                                pref = ChatUtility.setGroupNotification(context, jsonObject, messageType);
                            }
                            holder.lastMsgText.setText(ChatUtility.getCorrespondingText(context, pref));
                            setMediaTypeIcon(messageType, holder);
                            if (messageType.equalsIgnoreCase("reply")) {
                                if (pref == null || pref.isEmpty()) {
                                    String replay_msg = jsonObject.optString("replay_msg");
                                    holder.lastMsgText.setText(replay_msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (lastmsg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                        holder.lastMsgText.setText(context.getResources().getString(R.string.secret_msg));
                        holder.mediaTypeIcon.setImageResource(R.drawable.ic_secret_message_icon);
                        holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                        holder.mediaTypeIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.secret_icon_color)));
                    } else {
                        holder.lastMsgText.setText(ChatUtility.getCorrespondingText(context, lastmsg));
                        setMediaTypeIcon(lastmsg, holder);
                    }
                }
                holder.nameText.setVisibility(View.VISIBLE);
                holder.colonText.setVisibility(View.VISIBLE);
                holder.nameText.setText(name);
            } else {
                setMediaTypeIcon(msg, holder);
                holder.nameText.setVisibility(View.GONE);
                holder.colonText.setVisibility(View.GONE);
            }
        } else {
            // Here msg is JSON. A missing "type" key throws, and the catch at the end leaves the
            // row as it was before this call.
            try {
                JSONObject jsonObject = new JSONObject(msg);
                String messageType = jsonObject.getString("type");
                if (!messageType.equalsIgnoreCase("group_notification")) {
                    String pref = jsonObject.optString("message");

                    // The secret marker may sit anywhere in the raw JSON or in its "message"
                    // field; either wins over every other type and ends the bind early.
                    if ((msg != null && msg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) || (pref != null && pref.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d"))) {
                        holder.lastMsgText.setText(context.getResources().getString(R.string.secret_msg));
                        holder.mediaTypeIcon.setImageResource(R.drawable.ic_secret_message_icon);
                        holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                        holder.mediaTypeIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.secret_icon_color)));
                        return;
                    }

                    if (messageType.contains("link")) {
                        String linktext = jsonObject.getString("message");
                        holder.lastMsgText.setText(linktext);
                        setMediaTypeIcon(messageType, holder);
                        holder.nameText.setVisibility(View.GONE);
                        holder.colonText.setVisibility(View.GONE);
                    } else if (messageType.contains("doc")) {
                        String imagePathValue = jsonObject.getString("amazone_image_key");
                        bindDocumentPreview(imagePathValue, holder);
                        holder.nameText.setVisibility(View.GONE);
                        holder.colonText.setVisibility(View.GONE);
                    } else {
                        // Underscores in the looked-up text become spaces.
                        holder.lastMsgText.setText(ChatUtility.getCorrespondingText(context, messageType).replace("_", " "));
                        setMediaTypeIcon(messageType, holder);
                        holder.nameText.setVisibility(View.GONE);
                        holder.colonText.setVisibility(View.GONE);
                        if (messageType.equalsIgnoreCase("reply")) {
                            if (pref == null || pref.isEmpty()) {
                                String replay_msg = jsonObject.optString("replay_msg");
                                holder.lastMsgText.setText(replay_msg);
                            }
                        }
                    }
                } else {
                    holder.nameText.setVisibility(View.GONE);
                    holder.mediaTypeIcon.setVisibility(View.GONE);
                    holder.colonText.setVisibility(View.GONE);
                    try {
                        String create_text = jsonObject.getString("fromJID");
                        // Only the part of fromJID before the first "@" is compared.
                        create_text = create_text.split("@")[0];
                        // The broadcast-created prefix is matched in either language. Every
                        // non-digit becomes a space and the ends are trimmed, so "You created a
                        // broadcast list with 12 and 5" yields "12     5".
                        if (create_text.startsWith("You created a broadcast list with") || create_text.startsWith("Du hast eine Broadcast-Liste mit")) {
                            String regex = "[^\\d]";

                            String name = create_text.replaceAll(regex, " ");

                            String created_msg = String.format(context.getString(R.string.broadcastinitialmsg), name.trim());
                            holder.lastMsgText.setText(created_msg);

                        } else if (create_text.contains(context.getString(R.string.encryptionmsg))) {
                            String broadcastmsg = String.format(context.getString(R.string.encryptionmsg));
                            holder.lastMsgText.setText(broadcastmsg);

                        } else {
                            String secret_msg = ChatUtility.setGroupNotification(context, jsonObject, "Secret Message");
                            holder.lastMsgText.setText(secret_msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {

                e.printStackTrace();

            }
        }

    }

    private void setMediaTypeIcon(String msg, ChatViewHolder holder) {
        if (msg == null) {
            return;
        }
        // Matches exactly and is case-sensitive. Unknown values leave the icon untouched, except
        // that a value carrying the document marker has the marker stripped and goes to the
        // document preview.
        switch (msg) {
            case "audio":
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_audio_chat_icon);
                holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                break;
            case "image":
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_camera_chat_icon);
                holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                break;
            case "video":
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_video_chat_icon);
                holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                break;
            case "link":
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_link_chat_icon);
                holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                break;
            case "contact":
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_contact_chat_icon);
                holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                break;
            case "doc":
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_document_chat_icon);
                holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                break;
            case "location":
                holder.mediaTypeIcon.setImageResource(R.drawable.ic_location_chat_icon);
                holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                break;
            case "crypto":
                holder.mediaTypeIcon.setImageResource(R.mipmap.ic_launcher);
                holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                break;
            default:
                if (msg.contains("#doca#!@%()&&&cbghjkl~!!")) {
                    String imagePathVal = msg;
                    String imagePathValue = imagePathVal.replace("#doca#!@%()&&&cbghjkl~!!", "");
                    bindDocumentPreview(imagePathValue, holder);
                }
                break;
        }
    }

    // sort user list by last message time in descending order
    private void sortByLastMessageTime() {
        // Comparing u2 to u1 gives newest first. A blank time counts as 0 and sinks to the bottom;
        // for example "1700", "" and "1650" order as 1700, 1650, blank.
        Collections.sort(users, (u1, u2) -> Long.compare(StringUtility.validateString(u2.getLastMessagetime()) ? Long.parseLong(u2.getLastMessagetime()) : 0, StringUtility.validateString(u1.getLastMessagetime()) ? Long.parseLong(u1.getLastMessagetime()) : 0));
        notifyDataSetChanged();
    }

    // keeps the first user and up to three pinned users after it on top, sorts the rest
    private void reorderPinnedUsers() {
        ChatDBUser first = users.get(0);
        users.remove(0);
        ChatDBUser second = null;
        if (users.size() > 0 && users.get(0).isPinned()) {
            second = users.get(0);
            users.remove(0);

        }
        ChatDBUser third = null;
        if (users.size() > 0 && users.get(0).isPinned()) {
            third = users.get(0);
            users.remove(0);

        }
        ChatDBUser forth = null;
        if (users.size() > 0 && users.get(0).isPinned()) {
            forth = users.get(0);
            users.remove(0);

        }
        sortByLastMessageTime();
        users.add(0, first);
        // The held rows were taken in sequence, so third is set only if second is, and forth only
        // if third is; indices 1, 2 and 3 are therefore always in range when used.
        if (second != null) {
            users.add(1, second);
        }
        if (third != null) {
            users.add(2, third);
        }
        if (forth != null) {
            users.add(3, forth);
        }
        notifyDataSetChanged();
    }


    public void setUsers(final List<ChatDBUser> users) {
        // The cast requires an ArrayList; any other List type throws ClassCastException. The
        // caller's list is kept, not copied, so later changes on either side are shared.
        this.users = (ArrayList<ChatDBUser>) users;
    }

    public void updateVisibleLastMessage(String jabberid, String lastMessage) {
        for (ChatDBUser user : getUsers()) {
            if (user.getJabberUserName().equalsIgnoreCase(jabberid)) {
                int pos = users.indexOf(user);
                if (lastMessage != null) {
                    // Patches the visible row in place without rebinding. A row that is off screen
                    // has no view and keeps its old text until its next bind.
                    View rowView = null;
                    if (context instanceof MainActivity) {

                        ChatListFragment mChatListFragment = ((MainActivity) context).getChatFragment();
                        if (mChatListFragment != null) {
                            rowView = mChatListFragment.layoutManager.findViewByPosition(pos);
                        }
                    } else {
                        rowView = ((ArchiveChatActivity) context).layoutManager.findViewByPosition(pos);

                    }
                    if (rowView != null) {
                        TextView lastmsgview = (TextView) rowView.findViewById(R.id.lastmsg_tv);
                        lastmsgview.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        lastmsgview.setVisibility(View.VISIBLE);
                        lastmsgview.setText(lastMessage);

                        TextView nameText = (TextView) rowView.findViewById(R.id.name_tv);
                        nameText.setVisibility(View.GONE);

                        ImageView lastmsglogoTv = (ImageView) rowView.findViewById(R.id.iv_chat_media_icon_history);
                        lastmsglogoTv.setVisibility(View.GONE);

                        TextView colonNameTv = (TextView) rowView.findViewById(R.id.name_tv_colon);
                        colonNameTv.setVisibility(View.GONE);

                        TextView unreadmsgTv = (TextView) rowView.findViewById(R.id.unreadmsg_count_tv);
                        unreadmsgTv.setVisibility(View.INVISIBLE);

                    }
                } else {
                    notifyDataSetChanged();
                }
                // Only the first user whose name matches is handled.
                break;
            }
        }
    }

    public void addUser(ChatDBUser user) {
        users.add(user);
        notifyDataSetChanged();
    }

    public void insertUser(int index, ChatDBUser user) {
        // Duplicates are not added, but the refresh and pinned reordering run either way.
        if (users.indexOf(user) < 0) {
            users.add(index, user);
            notifyItemInserted(index);
        }
        resetTopAndRefresh(index);
    }

    public void insertUserSafely(int index, ChatDBUser user) {
        if (users.indexOf(user) < 0) {
            // An index past the end appends only when the list has zero or one entries; otherwise
            // the user is not added.
            if (index < users.size()) {
                users.add(index, user);
                notifyItemInserted(index);
            } else {
                if (users.size() == 1 || users.size() == 0) {
                    users.add(user);
                }
            }
        }
        if (context != null) {
            scrollListToTop();
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    // removes users missing from the given list, inserts new ones, then reorders to match it
    public void syncUsers(List<ChatDBUser> finaL) {
        // Removal runs first so that the insert indices taken from the target list line up with
        // the trimmed list.
        removeMissingUsers(finaL);
        insertValidUsers(finaL);
        // Each moveUser also calls resetTopAndRefresh and so reorderPinnedUsers, so the list ends
        // in head, pinned run, then time-sorted order rather than exactly the order of the target
        // list.
        reorderToMatch(finaL);
    }

    public ArrayList<ChatDBUser> getUsers() {
        return users;
    }

    public boolean hasNonRegularUsers() {
        if (selectedUsers != null) {
            for (ChatDBUser user : selectedUsers) {
                // User type is stored as an enum ordinal, so reordering RecordType's constants
                // changes this test.
                if (user.getUserType() != RecordType.USER.ordinal()) {
                    return true;
                }
            }
        }
        return false;
    }

    //position when we move item from one position to an other position
    public void moveUser(int from, int to) {
        // The item is removed first, so the target index refers to the shortened list.
        ChatDBUser user = users.remove(from);
        if (users.indexOf(user) < 0) {
            users.add(to, user);
            notifyItemMoved(from, to);
        }

        notifyItemChanged(to);
        resetTopAndRefresh(to);
    }

    public void moveUserAndRefresh(int from, int to) {
        ChatDBUser user = users.remove(from);
        if (users.indexOf(user) < 0) {
            users.add(to, user);
            notifyItemMoved(from, to);
        }

        notifyItemChanged(to);
        if (to == 1) {
            ChatListFragment mChatListFragment = ((MainActivity) context).getChatFragment();
            if (mChatListFragment != null) {
                mChatListFragment.recyclerView.scrollToPosition(1);
            }
            notifyDataSetChanged();

        }
        reorderPinnedUsers();
    }


    @Override
    public void onBindViewHolder(final ChatViewHolder holder, int position) {
        final ChatDBUser user = users.get(position);
        holder.onlineStatusIcon.setVisibility(View.VISIBLE);
        if (selectedUsers.size() == 0) {
            holder.highlightView.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.GONE);
        } else {
            if (selectedUsers.indexOf(user) < 0) {
                // When every user is selected, the tick is shown even on rows whose object is not
                // in selectedUsers.
                if (selectedUsers.size() == users.size()) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.highlightView.setVisibility(View.GONE);
                    holder.selectedIcon.setVisibility(View.GONE);
                }

            } else {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }
        }
        if (user.isMute()) {
            holder.muteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.muteIcon.setVisibility(View.GONE);
        }
        if (user.isPinned()) {
            holder.pinnedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.pinnedIcon.setVisibility(View.GONE);
        }

        if (user.getIsBroadcast().equalsIgnoreCase("yes")) {
            holder.broadcastIcon.setVisibility(View.GONE);

        } else {
            holder.broadcastIcon.setVisibility(View.GONE);
        }

        if (StringUtility.validateString(user.getUsername())) {
            holder.usernameText.setText(StringUtility.firstLetterCaps(user.getUsername()));
        } else {
            holder.usernameText.setText(user.getJabberUserName());
        }

        long isTyping = user.getIsTyping();
        // Holders are recycled, so background, tint and icon visibility are reset on every bind
        // before any branch sets them again.
        holder.itemView.setBackgroundColor(0);
        holder.mediaTypeIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.media_type_color)));
        holder.mediaTypeIcon.setVisibility(View.GONE);
        // Only the value 1 counts as typing; any other value shows the last message.
        if (isTyping == 1) {
            holder.lastMsgText.setText(context.getResources().getString(R.string.typing));
            holder.lastMsgText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.lastMsgText.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
            holder.mediaTypeIcon.setVisibility(View.GONE);
            holder.colonText.setVisibility(View.GONE);
            holder.unreadCountText.setVisibility(View.INVISIBLE);
        } else {
            holder.lastMsgText.setTextColor(context.getResources().getColor(R.color.last_message_color));
            holder.unreadCountText.setVisibility(View.VISIBLE);
            String msg = user.getLastMessage();
            if (msg == null) {
                holder.lastMsgText.setVisibility(View.GONE);
            } else {
                holder.lastMsgText.setVisibility(View.VISIBLE);
            }
            bindLastMessage(holder, msg);
            if (user.getUnreadCount() > 0) {
                String unreadCount = "" + user.getUnreadCount();
                holder.unreadCountText.setText(unreadCount);
                holder.unreadCountText.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            } else {
                holder.unreadCountText.setVisibility(View.INVISIBLE);
                holder.unreadCountText.setText("");
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
        }

        // Both tags hold the user; onItemClick reads it back from the clicked view's tag.
        holder.rootView.setTag(user);
        holder.upperLayout.setTag(user);

        holder.upperLayout.setOnClickListener(v -> onItemClick(user, holder, v));

        holder.upperLayout.setOnLongClickListener(v -> onItemLongClick(user, holder, v));

        if (user.isProfile()) {
            ChatUtility.setImagewithPlaceHolder(user.getProfile_pic(), holder.userImage, user);
        } else {
            ChatUtility.setImagewithPlaceHolder("", holder.userImage, user);
        }
        try {
            String daytime = " " + user.getLastMessagetime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String timeValue = user.getLastMessagetime();
        if (StringUtility.validateString(timeValue) && StringUtility.validateString(user.getLastMessage())) {
            // A stored time of "0" hides the time, as does a blank time or a blank last message.
            if (timeValue.equalsIgnoreCase("0")) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                String displayTime = DateUtils.getOnlyDayWithTime(Long.parseLong(timeValue));
                holder.timeText.setText(displayTime);
                holder.timeText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.timeText.setVisibility(View.GONE);
        }

    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is first set here, so it is null until the first row is created;
        // insertUserSafely checks it for that reason.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_chat_item, parent, false);
        return new ChatViewHolder(view);
    }


    // Holds the views of one chat row.
    class ChatViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView muteIcon;
        AppCompatImageView pinnedIcon;
        AppCompatTextView usernameText;
        AppCompatTextView lastMsgText;
        AppCompatTextView timeText;
        AppCompatTextView unreadCountText;
        AppCompatTextView nameText;
        ImageView userImage;
        AppCompatTextView colonText;
        ImageView mediaTypeIcon;
        View rootView;
        RelativeLayout upperLayout;
        ImageView onlineStatusIcon;
        View highlightView;
        LinearLayout highlightLayout;
        ImageView selectedIcon;
        ImageView broadcastIcon;

        ChatViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            LinearLayout.LayoutParams tabp = new LinearLayout.LayoutParams(0, 0);
            upperLayout = (RelativeLayout) itemView.findViewById(R.id.upper_layout);
            muteIcon = (AppCompatImageView) itemView.findViewById(R.id.bubble_mute);
            pinnedIcon = (AppCompatImageView) itemView.findViewById(R.id.bubble_pinned);
            usernameText = itemView.findViewById(R.id.username_tv);
            lastMsgText = itemView.findViewById(R.id.lastmsg_tv);
            LinearLayout userimg_layout = itemView.findViewById(R.id.user_img_layoutid);
            final LinearLayout timelayout = itemView.findViewById(R.id.time_unread_layout);
            timeText = itemView.findViewById(R.id.time_tv);
            unreadCountText = itemView.findViewById(R.id.unreadmsg_count_tv);
            nameText = itemView.findViewById(R.id.name_tv);
            userImage = itemView.findViewById(R.id.user_imgview);
            colonText = itemView.findViewById(R.id.name_tv_colon);
            final ProgressBar progress_bar = itemView.findViewById(R.id.placeholderProgress);
            mediaTypeIcon = itemView.findViewById(R.id.iv_chat_media_icon_history);
            onlineStatusIcon = itemView.findViewById(R.id.iv_onlineoffline);
            highlightView = itemView.findViewById(R.id.rl_hightlight_view);
            highlightLayout = itemView.findViewById(R.id.ll_to_highlight);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            broadcastIcon = itemView.findViewById(R.id.broad_icon_img);

            // One-shot listener that copies the measured height of highlightLayout onto
            // highlightView once the first layout pass has run. It removes itself first so it does
            // not fire on every later layout.
            highlightLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    highlightLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    highlightView.getLayoutParams().height = highlightLayout.getMeasuredHeight();

                }
            });
        }
    }

    private void scrollListToTop() {
        ChatListFragment mChatListFragment = ((MainActivity) context).getChatFragment();
        if (mChatListFragment != null) {
            if (mChatListFragment.recyclerView != null) {
                mChatListFragment.recyclerView.scrollToPosition(1);
            }
        }
        notifyDataSetChanged();
    }

    private void removeAt(int position) {
        users.remove(position);
        notifyItemRemoved(position);
    }

    private void removeMissingUsers(List<ChatDBUser> finaL) {
        // Walks backwards so removing an entry does not shift the indices still to be visited.
        for (int i = users.size() - 1; i >= 0; i--) {
            ChatDBUser user = users.get(i);
            if (!finaL.contains(user)) {
                removeAt(i);
            }
        }
    }

    private void insertValidUsers(List<ChatDBUser> finaL) {
        int size = finaL.size();
        // One database query per target user. A user is inserted at its target index only if it is
        // not already listed, its record exists and it passes isValidUserForList. The cursor is
        // closed whether or not a row was found.
        for (int i = 0; i < size; i++) {
            ChatDBUser user = finaL.get(i);
            UserQuery userQuery = new UserQuery();
            userQuery.whereEjabberUsernameIn(user.getJabberUserName());
            UserCursor mcUser = userQuery.query(context.getContentResolver());
            if (mcUser.moveToFirst()) {
                boolean isValid = !users.contains(user) && ChatUtility.isValidUserForList(user, mcUser.getIsVerifyed());
                if (isValid)
                    insertUser(i, user);
            }
            if (!mcUser.isClosed()) {
                mcUser.close();
            }
        }
    }

    private void reorderToMatch(List<ChatDBUser> finaL) {
        letterCache.clear();
        // Walks from the end of the target list, and skips users already at their index or not
        // present.
        for (int i = finaL.size() - 1; i >= 0; i--) {
            ChatDBUser user = finaL.get(i);
            int indexByUser = users.indexOf(user);
            if (indexByUser >= 0 && indexByUser != i) {
                moveUser(indexByUser, i);
            }
        }
    }

    private void refreshMuteState() {
        // An empty selection leaves anyUnmuted false. Any selected chat that is not muted makes it
        // true, and the pin state is refreshed after it.
        anyUnmuted = false;
        if (selectedUsers != null) {
            for (ChatDBUser user : selectedUsers) {
                if (!user.isMute()) {
                    anyUnmuted = true;
                    break;
                }
            }
            if (context instanceof MainActivity) {
                ((MainActivity) context).setMuteIcon(anyUnmuted);
            } else {
                ((ArchiveChatActivity) context).setMuteIcon(anyUnmuted);
            }
        }
        refreshPinState();
    }

    private void refreshPinState() {
        // An empty selection leaves anyUnpinned false; any selected chat that is not pinned makes
        // it true.
        anyUnpinned = false;
        if (selectedUsers != null) {
            for (ChatDBUser user : selectedUsers) {
                if (!user.isPinned()) {
                    anyUnpinned = true;
                    break;
                }
            }
            if (context instanceof MainActivity) {
                ((MainActivity) context).setPinIcon(anyUnpinned);
            } else {
                ((ArchiveChatActivity) context).setPinIcon(anyUnpinned);
            }

        }
    }

    private void onItemClick(final ChatDBUser user, final ChatViewHolder holder, View v) {
        // Without an active selection a tap opens or toggles the chat; the user comes from the
        // view tag set in onBindViewHolder.
        if (selectedUsers.size() == 0) {
            final ChatDBUser userDB = (ChatDBUser) v.getTag();
            // toggledUsers exists only when selectionMode is true, so it is touched only on that
            // path.
            if (selectionMode) {
                if (toggledUsers.contains(userDB)) {
                    toggledUsers.remove(userDB);
                } else {
                    toggledUsers.add(userDB);
                }
                notifyDataSetChanged();
            }
            this.callback.onDbResult(userDB);
        } else {
            int position = selectedUsers.indexOf(user);
            String msg = "";
            // In selection mode a tap toggles membership. Removing the last selected chat exits
            // selection mode.
            if (position < 0) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                selectedUsers.add(user);
            } else {
                holder.muteIcon.setVisibility(user.isMute() ? View.VISIBLE : View.GONE);
                holder.selectedIcon.setVisibility(View.GONE);
                selectedUsers.remove(user);
                if (selectedUsers.size() == 0) {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).exitSelectionMode();
                    } else {
                        ((ArchiveChatActivity) context).showNormalToolbar();
                    }
                }
            }
            msg += "" + selectedUsers.size();

            if (context instanceof MainActivity) {
                ((MainActivity) context).selectedCountText.setText(msg);
            } else {
                ((ArchiveChatActivity) context).counterText.setText(msg);
            }

            // The all-selected state is judged by count, so it relies on selectedUsers holding no
            // duplicates.
            if (selectedUsers.size() == users.size()) {
                if (context instanceof MainActivity)
                    ((MainActivity) context).setSelectionTint();
                else
                    ((ArchiveChatActivity) context).setSelectAllActive();
            } else {
                if (context instanceof MainActivity)
                    ((MainActivity) context).resetSelectionTint();
                else
                    ((ArchiveChatActivity) context).clearMuteIcon();

            }
        }
        // Runs on every tap, so the mute and pin menu state tracks the selection.
        refreshMuteState();
    }

    private boolean onItemLongClick(final ChatDBUser user, final ChatViewHolder holder, View v) {
        // The first long press starts selection with this chat. With only one chat in the list
        // that is already all selected.
        if (selectedUsers.size() == 0) {
            selectedUsers.add(user);

            if (context instanceof MainActivity) {
                ((MainActivity) context).enterSelectionMode();
            } else {
                ((ArchiveChatActivity) context).showLongPressToolbar();
            }
            String msg = "";

            msg += "" + selectedUsers.size();
            if (context instanceof MainActivity) {
                ((MainActivity) context).selectedCountText.setText(msg);
            } else {
                ((ArchiveChatActivity) context).counterText.setText(msg);

            }
            if (users.size() == 1) {
                if (context instanceof MainActivity)
                    ((MainActivity) context).setSelectionTint();
                else
                    ((ArchiveChatActivity) context).setSelectAllActive();
            } else {
                if (context instanceof MainActivity)
                    ((MainActivity) context).resetSelectionTint();
                else
                    ((ArchiveChatActivity) context).clearMuteIcon();
            }

            this.callback.onDbUserLoaded(user);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            // Once a selection exists, a long press acts as a tap and toggles this chat.
            holder.upperLayout.performClick();
        }
        refreshMuteState();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
