package com.syritor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.database.user.RecordType;
import com.syritor.interfaces.chatinterface.ChatDbUserListener;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are header strings (view type 200) or chat rows (type 100) that bind either a Message or a
 * ChatDBUser.
 */
public class ChatAdapter extends RecyclerView.Adapter implements Filterable {

    private static int HEADER_VIEW_TYPE = 200;
    private Context context;
    private LayoutInflater inflater;
    public ArrayList<Object> items;
    private ChatDbUserListener listener;
    /**
     * Matches are highlighted in the message text of Message rows and in the name of ChatDBUser
     * rows.
     */
    public String searchText = "";

    public ChatAdapter(Context context, ArrayList<Object> chatItems, ChatDbUserListener l) {
        this.context = context;
        this.items = chatItems;
        this.inflater = LayoutInflater.from(context);
        this.listener = l;
    }

    private void onRowClicked(int pos, View v) {
        listener.onDbResult(items.get(pos));
    }


    /**
     * Shows the file name after the last "/": "a/b/report.pdf" shows "report.pdf". Names starting
     * with "tknexportchat#" show the export-chat string formatted with "...". Null or empty input
     * changes nothing.
     */
    private void bindDocumentRow(String socketMsg, ChatViewHolder chatViewHolder) {

        String docName = "";
        if (socketMsg != null && !socketMsg.isEmpty()) {
            if (socketMsg.contains("/")) {
                docName = socketMsg.substring(socketMsg.lastIndexOf("/") + 1);
            } else {
                docName = socketMsg;
            }
            chatViewHolder.messageText.setText(docName.startsWith("tknexportchat#") ? String.format(context.getString(R.string.exportchatdocname), "...") : docName);
            // bind media icon with document
            ImageView mediaIcon = chatViewHolder.mediaIcon;

            // Layouts without a media icon get only the name text.
            if (mediaIcon == null)
                return;

            mediaIcon.setVisibility(View.VISIBLE);
            // The tint is cleared even when no extension below matches, and the previous icon
            // image then stays.
            mediaIcon.setImageTintList(null);


            // Uses contains, not endsWith, and the first match wins. "x.docx" gets the doc icon,
            // and "a.pdf.txt" gets the pdf icon.
            if (socketMsg.contains(".pdf")) {
                mediaIcon.setImageResource(R.drawable.ic_pdf_copy);
            } else if (socketMsg.contains(".doc")) {
                mediaIcon.setImageResource(R.drawable.ic_doc_copy);
            } else if (socketMsg.contains(".xls")) {
                mediaIcon.setImageResource(R.drawable.ic_xls_copy);
            } else if (socketMsg.contains(".ppt")) {
                mediaIcon.setImageResource(R.drawable.ic_ppt);
            } else if (socketMsg.contains(".txt")) {
                mediaIcon.setImageResource(R.drawable.ic_doc_copy);
            }
        }
    }

    /**
     * Binds either a plain-text message or a JSON payload. The icon is hidden first, so each
     * branch must show it again itself.
     */
    private void bindMessageRow(final ChatViewHolder chatViewHolder,
                                String socketMsg) {


        ImageView mediaIcon = chatViewHolder.mediaIcon;

        if (mediaIcon != null)
            mediaIcon.setVisibility(View.GONE);
        // If Message is not JSON, the message could be Plain Text
        // or some notification as an indicator for the Last message
        if (!BasicUtils.isValidJson(socketMsg)) {
            // Message is plain text
            if (socketMsg != null && socketMsg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                // Any text containing the secret-message marker shows the secret string with a
                // tinted icon instead of its content.
                chatViewHolder.messageText.setText(context.getResources().getString(R.string.secret_msg));
                if (mediaIcon != null) {
                    mediaIcon.setImageResource(R.drawable.ic_secret_message_icon);
                    mediaIcon.setVisibility(View.VISIBLE);
                    mediaIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.secret_icon_color)));
                }
            } else if (socketMsg != null) {
                // Only the exact word "crypto", in any case, maps to the crypto string. Text set
                // here may be overwritten by the sender parsing below.
                chatViewHolder.messageText.setText(Utils.capitalized(socketMsg.equalsIgnoreCase("crypto") ? context.getString(R.string.crypto) : ChatUtility.getCorrespondingText(context, socketMsg)));
            }
            // The group separator becomes ": " first, so both forms split the same way. "Ann: hi"
            // gives sender "Ann" and msg "hi". With "Ann: a: b", msg is only "a".
            if (socketMsg != null && (socketMsg.contains("#groupmessagea#!@%()&&&cbghjkl~!!") || socketMsg.contains(": "))) {
                socketMsg = socketMsg.replace("#groupmessagea#!@%()&&&cbghjkl~!!", ": ");
                String sender = socketMsg.split(": ")[0];
                String msg = socketMsg.split(": ").length > 1 ? socketMsg.split(": ")[1].trim() : "";

                // Removes every "sender: " occurrence, so the rest can be tested as a JSON payload
                // sent inside a group line.
                socketMsg = socketMsg.replace(sender + ": ", "");
                String msgText;
                if (BasicUtils.isValidJson(socketMsg.trim())) {

                    try {
                        JSONObject jsonObj = new JSONObject(socketMsg.trim());
                        // A missing "type" throws, is caught below, and leaves the text set above.
                        String msgType = jsonObj.getString("type");
                        if (msgType.contains("link")) {
                            msgText = jsonObj.getString("message");
                            chatViewHolder.messageText.setText(Utils.capitalized(msgText));
                            bindMediaIcon(msgType, chatViewHolder);
                        } else {
                            if (msgType.contains("doc")) {
                                // Document rows take their name from "amazone_image_key", not
                                // "message".
                                msgText = jsonObj.getString("amazone_image_key");
                                bindDocumentRow(msgText, chatViewHolder);
                            } else {
                                msgText = jsonObj.optString("message");
                                if (msgType.equalsIgnoreCase("group_notification")) {
                                    msgText = ChatUtility.setGroupNotification(context, jsonObj, msgType);
                                }
                                chatViewHolder.messageText.setText(Utils.capitalized(ChatUtility.getCorrespondingText(context, msgText)));
                                bindMediaIcon(msgType, chatViewHolder);
                                // A reply with an empty message falls back to "replay_msg".
                                if (msgType.equalsIgnoreCase("reply")) {
                                    if (msgText == null || msgText.isEmpty()) {
                                        msgText = jsonObj.optString("replay_msg");
                                        chatViewHolder.messageText.setText(msgText);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Only the first segment after the sender is checked for the secret marker.
                    if (msg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                        chatViewHolder.messageText.setText(context.getResources().getString(R.string.secret_msg));
                        if (mediaIcon != null) {
                            mediaIcon.setImageResource(R.drawable.ic_secret_message_icon);
                            mediaIcon.setVisibility(View.VISIBLE);
                            mediaIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.secret_icon_color)));
                        }
                    } else {
                        chatViewHolder.messageText.setText(Utils.capitalized(ChatUtility.getCorrespondingText(context, msg)));
                        bindMediaIcon(msg, chatViewHolder);
                    }
                }

                if (chatViewHolder.nameLabel != null) {
                    chatViewHolder.nameLabel.setVisibility(View.VISIBLE);
                    // nameColon is assumed to exist whenever nameLabel does.
                    chatViewHolder.nameColon.setVisibility(View.VISIBLE);
                    chatViewHolder.nameLabel.setText(sender);
                }
            } else {
                // With no sender, the whole text goes to bindMediaIcon. A bare "image" gets an
                // icon there, and document-marked text becomes a document row.
                bindMediaIcon(socketMsg, chatViewHolder);

                if (chatViewHolder.nameLabel != null) {
                    chatViewHolder.nameLabel.setVisibility(View.GONE);
                    chatViewHolder.nameColon.setVisibility(View.GONE);
                }
            }
        }
        // Message is JSON
        else {
            try {

                // Any JSON error in this branch is caught, and the row keeps whatever text it
                // already had.
                JSONObject jsonObj = new JSONObject(socketMsg);

                String incomingMsgType = jsonObj.getString("type");

                // Get Notification in case of Group Notification
                if (incomingMsgType.equalsIgnoreCase("group_notification")) {

                    if (chatViewHolder.nameLabel != null) {
                        chatViewHolder.nameLabel.setVisibility(View.GONE);
                        chatViewHolder.nameColon.setVisibility(View.GONE);
                    }
                    if (mediaIcon != null)
                        mediaIcon.setVisibility(View.GONE);

                    socketMsg = ChatUtility.setGroupNotification(context, jsonObj, incomingMsgType);

                    chatViewHolder.messageText.setText(socketMsg);
                } else {
                    String msgText = jsonObj.optString("message");
                    // incoming message is a secret message
                    if (socketMsg != null && socketMsg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d") || (msgText != null && msgText.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d"))) {
                        chatViewHolder.messageText.setText(context.getResources().getString(R.string.secret_msg));
                        if (mediaIcon != null) {
                            mediaIcon.setImageResource(R.drawable.ic_secret_message_icon);
                            mediaIcon.setVisibility(View.VISIBLE);
                            mediaIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.secret_icon_color)));
                        }
                    }
                    // incoming message is a link
                    else if (incomingMsgType.contains("link")) {
                        msgText = jsonObj.getString("message");
                        chatViewHolder.messageText.setText(Utils.capitalized(msgText));
                        bindMediaIcon(incomingMsgType, chatViewHolder);
                        if (chatViewHolder.nameLabel != null) {
                            chatViewHolder.nameLabel.setVisibility(View.GONE);
                            chatViewHolder.nameColon.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (incomingMsgType.contains("doc")) {
                            msgText = jsonObj.getString("amazone_image_key");
                            bindDocumentRow(msgText, chatViewHolder);
                            if (chatViewHolder.nameLabel != null) {
                                chatViewHolder.nameLabel.setVisibility(View.GONE);
                                chatViewHolder.nameColon.setVisibility(View.GONE);
                            }
                        } else {
                            // Other types show their mapped text with underscores turned into
                            // spaces.
                            chatViewHolder.messageText.setText(ChatUtility.getCorrespondingText(context, incomingMsgType).replace("_", " "));

                            bindMediaIcon(incomingMsgType, chatViewHolder);

                            if (chatViewHolder.nameLabel != null) {
                                chatViewHolder.nameLabel.setVisibility(View.GONE);
                                chatViewHolder.nameColon.setVisibility(View.GONE);
                            }
                            if (incomingMsgType.equalsIgnoreCase("reply")) {
                                if (msgText == null || msgText.isEmpty()) {
                                    msgText = jsonObj.optString("replay_msg");
                                    chatViewHolder.messageText.setText(msgText);
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches exact, case-sensitive type names. Unknown values leave the icon unchanged, except
     * that text carrying the document marker has it removed and is shown as a document name.
     */
    private void bindMediaIcon(String msg, ChatViewHolder holder) {
        if (msg == null || holder.mediaIcon == null)
            return;

        switch (msg) {
            case "audio":
                holder.mediaIcon.setImageResource(R.drawable.ic_audio_chat_icon);
                holder.mediaIcon.setVisibility(View.VISIBLE);
                break;
            case "image":
                holder.mediaIcon.setImageResource(R.drawable.ic_camera_chat_icon);
                holder.mediaIcon.setVisibility(View.VISIBLE);
                break;
            case "contact":
                holder.mediaIcon.setImageResource(R.drawable.ic_contact_chat_icon);
                holder.mediaIcon.setVisibility(View.VISIBLE);
                break;
            case "video":
                holder.mediaIcon.setImageResource(R.drawable.ic_video_chat_icon);
                holder.mediaIcon.setVisibility(View.VISIBLE);
                break;
            case "location":
                holder.mediaIcon.setImageResource(R.drawable.ic_location_chat_icon);
                holder.mediaIcon.setVisibility(View.VISIBLE);
                break;
            case "link":
                holder.mediaIcon.setImageResource(R.drawable.ic_link_chat_icon);
                holder.mediaIcon.setVisibility(View.VISIBLE);
                break;
            case "doc":
                holder.mediaIcon.setImageResource(R.drawable.ic_document_chat_icon);
                holder.mediaIcon.setVisibility(View.VISIBLE);
                break;
            case "crypto":
                holder.mediaIcon.setImageResource(R.mipmap.ic_launcher);
                holder.mediaIcon.setVisibility(View.VISIBLE);
                break;
            default:
                if (msg.contains("#doca#!@%()&&&cbghjkl~!!")) {
                    msg = msg.replace("#doca#!@%()&&&cbghjkl~!!", "");
                    bindDocumentRow(msg, holder);
                }
                break;
        }
    }

    /**
     * Message rows hide the avatar and name the other party: toUser when isIncoming is 0, fromUser
     * otherwise.
     */
    private void bindChatRow(ChatViewHolder viewHolder, Object obj) {
        String nameText;
        if (obj instanceof Message) {
            Message msg = (Message) obj;
            viewHolder.profilePicLayout.setVisibility(View.GONE);
            viewHolder.messageText.setVisibility(View.VISIBLE);
            if (msg.getIsIncoming() == 0) {
                nameText = ChatUtility.getUserName(msg.getToUser(), context);
            } else {
                nameText = ChatUtility.getUserName(msg.getFromUser(), context);
            }
            viewHolder.nameText.setText(nameText);
            String msgText = msg.getMsg();
            bindMessageRow(viewHolder, msgText);

            Utils.highlightText(viewHolder.messageText, searchText);

        } else if (obj instanceof ChatDBUser) {

            ChatDBUser item = (ChatDBUser) obj;
            viewHolder.messageText.setVisibility(View.VISIBLE);
            viewHolder.profilePicLayout.setVisibility(View.VISIBLE);
            String url = "https://profiles.example/Stage//" + (item.getProfile_pic());
            RequestCreator requestCreator = Picasso.get().load(url);
            requestCreator.placeholder(R.drawable.ic_group_icon);
            requestCreator.into(viewHolder.avatarImage);
            nameText = item.getUsername();

            String lastMsgText;
            // The subtitle falls back in order: last message, then status message, then the
            // default status for users, then the group member list.
            if (StringUtility.validateString(item.getLastMessage()))
                lastMsgText = item.getLastMessage();
            else if (StringUtility.validateString(item.getStatusMesage()))
                lastMsgText = item.getStatusMesage();
            else if (item.getUserType() == RecordType.USER.ordinal())
                lastMsgText = context.getString(R.string.defaultstatusmessage);
            else
                lastMsgText = item.getGroupusers();

            // This tint may be replaced by the secret tint or cleared by a document row in
            // bindMessageRow.
            viewHolder.mediaIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.media_type_color)));

            bindMessageRow(viewHolder, lastMsgText);
            viewHolder.nameText.setText(Utils.capitalized(nameText));

            viewHolder.nameText.setText(Utils.capitalized(nameText));

            Utils.highlightText(viewHolder.nameText, searchText);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                results.values = items;
                return results;
            }

            @Override
            protected void publishResults(CharSequence separateViewChatCharholderSequence, FilterResults filterResults) {
                items = (ArrayList<Object>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Any String item is a header, and every other item is a chat row.
        if (items.get(position) instanceof String) {
            return HEADER_VIEW_TYPE;
        }

        return 100;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == HEADER_VIEW_TYPE) {
            HeaderViewHolder header = ((HeaderViewHolder) holder);
            header.titleText.setText(items.get(position).toString());

        } else {

            ChatViewHolder viewHolder = ((ChatViewHolder) holder);
            bindChatRow(viewHolder, items.get(position));

            // The click uses the position captured at bind time.
            viewHolder.itemView.setOnClickListener(v -> onRowClicked(position, v));

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        if (viewType == HEADER_VIEW_TYPE) {

            viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.row_item_recycler_header, parent, false));

        } else {

            viewHolder = new ChatViewHolder(inflater.inflate(R.layout.fragment_chat_item, parent, false));
        }

        return viewHolder;
    }


    class ChatViewHolder extends RecyclerView.ViewHolder {

        CircularImageView avatarImage;
        AppCompatTextView nameText;
        AppCompatTextView messageText;
        RelativeLayout profilePicLayout;
        ImageView mediaIcon;
        AppCompatTextView nameLabel;
        AppCompatTextView nameColon;

        ChatViewHolder(View v) {
            super(v);
            avatarImage = v.findViewById(R.id.user_imgview);
            nameText = v.findViewById(R.id.username_tv);
            messageText = v.findViewById(R.id.lastmsg_tv);
            profilePicLayout = v.findViewById(R.id.rl_chat_item_profile_pic);
            mediaIcon = v.findViewById(R.id.iv_chat_media_icon_history);
            nameLabel = v.findViewById(R.id.name_tv);
            nameColon = v.findViewById(R.id.name_tv_colon);
        }

    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView titleText;

        HeaderViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.tvHeaderTitle);

        }
    }

}
