/*
 * Shows a list of starred chat messages in a RecyclerView and handles selecting them or opening
 * the chat they came from. Every row is inflated from one layout that holds separate wrappers for
 * text, contact, audio, image and document content. onBindViewHolder shows the wrapper that
 * matches the message's view type, then fills the sender header, date, time and selection
 * highlight. For group messages, the sender names come from re-reading the message row by id
 * through MessageQuery. The public selectedMessages list holds the selection, which is driven
 * together with the host activity; the click handlers cast that activity to StaredActivity, so the
 * adapter must be created with one.
 */
package com.syritor.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.model.chatmodel.Message;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.ui.activities.chatmodule.StaredActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.DateUtils;
import com.syritor.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StarredMessageAdapter extends RecyclerView.Adapter<StarredMessageAdapter.StarredViewHolder> {

    private final Activity activity;
    /**
     * Messages currently selected in long-press mode. Membership is tested with indexOf and
     * remove, so it depends on Message equality; bindSelection reads it on every bind to redraw
     * highlights.
     */
    public ArrayList<Message> selectedMessages = new ArrayList();
    /**
     * The caller's list is stored as given, not copied, so the adapter and its owner share it.
     */
    private ArrayList<Message> messages;

    public StarredMessageAdapter(Activity activity, ArrayList<Message> messages) {
        this.messages = messages;
        this.activity = activity;
    }

    @Override
    public StarredViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the XML root's layout params, so the next lines set
        // MATCH_PARENT (-1) width and WRAP_CONTENT (-2) height explicitly.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_starred_item, null, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(-1, -2);
        view.setLayoutParams(lp);
        return new StarredViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StarredViewHolder holder, int position) {
        if (holder == null) return;
        final Message starredMessage = messages.get(position);
        int viewType = starredMessage.getViewType();

        //set name
        if (!starredMessage.getIsGroupUser().equalsIgnoreCase("1")) {
            // One-to-one messages are flagged by any value other than "1". The header reads "from
            // ► to" using names resolved from the stored user identifiers, and the avatar is the
            // sender's.
            holder.fromText.setText(ChatUtility.getUserName(starredMessage.getFromUser(), activity) + " \u25ba " + ChatUtility.getUserName(starredMessage.getToUser(), activity));
            ChatUtility.setImagewithPlaceHolder(ChatUtility.getProfileFromNumber(starredMessage.getFromUser(), activity), holder.profileImage);
        }else {
            // For group messages the row is read again by id. Incoming shows user ► from with the
            // sender's avatar; outgoing shows user ► to with the recipient's avatar. If no row
            // matches, the header and avatar are not set in this bind.
            MessageQuery messageQuery = new MessageQuery();
            messageQuery.whereIdIn(starredMessage.get_id());
            MessageCursor messageCursor = messageQuery.query(activity.getContentResolver());
            if (messageCursor.moveToFirst()){
                if (starredMessage.getIsIncoming() == 1) {
                    holder.fromText.setText(ChatUtility.getUserName(messageCursor.getUser(), activity) + " \u25ba " + ChatUtility.getUserName(messageCursor.getFromUser(), activity));
                    ChatUtility.setImagewithPlaceHolder(ChatUtility.getProfileFromNumber(messageCursor.getFromUser(), activity), holder.profileImage);
                }else {
                    holder.fromText.setText(ChatUtility.getUserName(messageCursor.getUser(), activity) + " \u25ba " + ChatUtility.getUserName(messageCursor.getToUser(), activity));
                    ChatUtility.setImagewithPlaceHolder(ChatUtility.getProfileFromNumber(messageCursor.getToUser(), activity), holder.profileImage);
                }
            }
            // The cursor is closed whether or not a row was found.
            messageCursor.close();
        }
        //bind common views
        holder.dateText.setText(DateUtils.getOnlyDay(activity, starredMessage.getMsgTimestamp()));
        // Click listeners are attached again on every bind because holders are recycled for other
        // messages.
        bindSelection(holder, starredMessage);

        // View types come in pairs: 1/101 text, 6/107 contact, 3/103 audio, 2/4/5/102/104/105
        // media shown as an image, 8/111 document. Types not listed get only the header, date and
        // time.
        switch (viewType) {
            case 1:
                bindText(holder, starredMessage);
                // These per-case backgrounds are overwritten by the type check below, which sets
                // all five wrapper backgrounds.
                holder.textWrapper.setBackground(activity.getResources().getDrawable(R.drawable.outgoing_msg_background));
                bindSender(starredMessage, holder.nameLayout);
                break;
            case 101:
                bindText(holder, starredMessage);
                holder.textWrapper.setBackground(activity.getResources().getDrawable(R.drawable.incoming_msg_stared_background));
                bindSender(starredMessage, holder.nameLayout);
                break;
            case 6:
            case 107:
                holder.contactWrapper.setVisibility(View.VISIBLE);
                bindContact(starredMessage, holder);
                bindSender(starredMessage, holder.contactLayout);
                break;
            case 3:
            case 103:
                holder.audioWrapper.setVisibility(View.VISIBLE);
                bindSender(starredMessage, holder.audioLayout);
                break;
            case 2:
            case 4:
            case 5:
            case 102:
            case 104:
            case 105:
                holder.imageWrapper.setVisibility(View.VISIBLE);
                bindMedia(starredMessage, holder);
                bindSender(starredMessage, holder.imageLayout);
                break;
            case 8:
            case 111:
                holder.docCard.setVisibility(View.VISIBLE);
                bindDocument(starredMessage, holder);
                bindSender(starredMessage, holder.docLayout);
                break;
        }

        // Types 1, 2, 3, 4, 5, 6 and 8 give all five wrappers the outgoing bubble; every other
        // type, for example 104, gets the incoming starred bubble.
        if (starredMessage.getViewType() == 3 || starredMessage.getViewType() == 5 || starredMessage.getViewType() == 6 ||
                starredMessage.getViewType() == 8 || starredMessage.getViewType() == 1 || starredMessage.getViewType() == 2 || starredMessage.getViewType() == 4) {
            holder.textWrapper.setBackground(activity.getResources().getDrawable(R.drawable.outgoing_msg_background));
            holder.contactWrapper.setBackground(activity.getResources().getDrawable(R.drawable.outgoing_msg_background));
            holder.audioWrapper.setBackground(activity.getResources().getDrawable(R.drawable.outgoing_msg_background));
            holder.docCard.setBackground(activity.getResources().getDrawable(R.drawable.outgoing_msg_background));
            holder.imageWrapper.setBackground(activity.getResources().getDrawable(R.drawable.outgoing_msg_background));
        } else {
            holder.textWrapper.setBackground(activity.getResources().getDrawable(R.drawable.incoming_msg_stared_background));
            holder.contactWrapper.setBackground(activity.getResources().getDrawable(R.drawable.incoming_msg_stared_background));
            holder.audioWrapper.setBackground(activity.getResources().getDrawable(R.drawable.incoming_msg_stared_background));
            holder.docCard.setBackground(activity.getResources().getDrawable(R.drawable.incoming_msg_stared_background));
            holder.imageWrapper.setBackground(activity.getResources().getDrawable(R.drawable.incoming_msg_stared_background));
        }
        String time = "1" + " " + DateUtils.convert_24h_to_12h(starredMessage.getMsgTime());
        // The same 12-hour time string goes into all five time views, whichever wrapper is
        // visible, so the right one is filled without checking the type.
        holder.timeText.setText(DateUtils.convert_24h_to_12h(starredMessage.getMsgTime()));
        holder.imageTimeText.setText(DateUtils.convert_24h_to_12h(starredMessage.getMsgTime()));
        holder.docTimeText.setText(DateUtils.convert_24h_to_12h(starredMessage.getMsgTime()));
        holder.contactTimeText.setText(DateUtils.convert_24h_to_12h(starredMessage.getMsgTime()));
        holder.audioTimeText.setText(DateUtils.convert_24h_to_12h(starredMessage.getMsgTime()));
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is reported as type 1, the plain text type.
        final Message message = messages.get(position);
        if (message != null) {
            return message.getViewType();
        } else {
            return 1;
        }
    }

    /**
     * An empty selection hides the highlight without searching the list; otherwise the highlight
     * shows only if this message is in selectedMessages.
     */
    private void bindSelection(StarredViewHolder holder, final Message starMessage) {
        if (selectedMessages.size() == 0) {
            holder.highlightView.setVisibility(View.GONE);
        } else if (selectedMessages.indexOf(starMessage) >= 0) {
            holder.highlightView.setVisibility(View.VISIBLE);
        } else {
            holder.highlightView.setVisibility(View.GONE);
        }
        holder.rootLayout.setOnLongClickListener((view) -> onItemLongClick(starMessage, holder, view));
        holder.rootLayout.setOnClickListener((view) -> onItemClick(holder, starMessage, view));
    }

    /**
     * Returning true consumes the long press. With nothing selected, only a message that passes
     * ChatUtility.checkIfMessageisSecret starts selection mode and is added; any other message
     * makes the activity leave long-press mode. With a selection already active, the long press is
     * passed on as a click, so toggleSelection handles it.
     */
    private boolean onItemLongClick(final Message starMessage, StarredViewHolder holder, View v) {
        if (selectedMessages.size() == 0) {
            if (ChatUtility.checkIfMessageisSecret(starMessage)) {
                ((StaredActivity) activity).showLongPressMenu(starMessage.getViewType());
                holder.highlightView.setVisibility(View.VISIBLE);
                selectedMessages.add(starMessage);
            } else {
                ((StaredActivity) activity).exitLongPressMode();
                holder.highlightView.setVisibility(View.GONE);
            }
        } else {
            holder.rootLayout.performClick();
        }
        return true;
    }

    private void onItemClick(StarredViewHolder holder, Message starMessage, View view1) {
        toggleSelection(holder, starMessage);
    }

    /**
     * Contact messages store JSON with contact_name and contact_number. getString throws if either
     * key is missing; the exception is only logged, so the text views keep whatever they showed
     * before.
     */
    private void bindContact(Message starMessage, StarredViewHolder holder) {
        try {
            JSONObject contactObj = new JSONObject(starMessage.getMsg());
            holder.contactNameText.setText(contactObj.getString("contact_name"));
            holder.contactNumberText.setText(contactObj.getString("contact_number"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The document name is the key after its last slash, for example "docs/a/report.pdf" gives
     * "report.pdf". The icon is chosen by the first extension found anywhere in the key, in the
     * order pdf, doc, xls, ppt, txt, so ".docx" matches ".doc". If none matches, the previous icon
     * stays.
     */
    private void bindDocument(Message starMessage, StarredViewHolder holder) {
        try {
            JSONObject meObj = new JSONObject(starMessage.getMsg());
            String msg = meObj.optString("amazone_image_key");
            // optString gives an empty string for a missing key, and in that case nothing in the
            // document card is set.
            if (msg != null && !msg.isEmpty()) {
                String docName = msg;
                if (msg.contains("/")) {
                    docName = docName.substring(msg.lastIndexOf("/") + 1);
                }

                if (msg.contains(".pdf")) {
                    holder.docIcon.setImageResource(R.drawable.ic_pdf_copy);
                } else if (msg.contains(".doc")) {
                    holder.docIcon.setImageResource(R.drawable.ic_doc_copy);
                } else if (msg.contains(".xls")) {
                    holder.docIcon.setImageResource(R.drawable.ic_xls_copy);
                } else if (msg.contains(".ppt")) {
                    holder.docIcon.setImageResource(R.drawable.ic_ppt);
                } else if (msg.contains(".txt")) {
                    holder.docIcon.setImageResource(R.drawable.ic_doc_copy);
                }

                // Names with this prefix show the exportchatdocname format string with "..."
                // substituted, instead of the raw file name.
                if (docName.startsWith("tknexportchat#")) {
                    holder.docNameText.setText(String.format(activity.getString(R.string.exportchatdocname), "..."));
                } else {
                    holder.docNameText.setText(docName);
                }
            }
        } catch (Exception e) {
            // Any exception, including JSON parse errors, is logged and the card is left as it
            // was.
            e.printStackTrace();
        }
    }

    /**
     * The adapter treats the activity's longPressWrapper being visible as selection mode. In that
     * mode a tap adds an unselected message (if it passes the secret check) or removes a selected
     * one. When the last message is removed the mode ends; otherwise the forward button is
     * refreshed. Outside selection mode a tap opens the chat.
     */
    private void toggleSelection(StarredViewHolder holder, final Message starMessage) {
        if (((StaredActivity) activity).longPressWrapper.getVisibility() == View.VISIBLE) {//Selection mode: toggle this message
            // Selection mode with an empty list is ended rather than started by this tap.
            if (selectedMessages.size() == 0) {
                ((StaredActivity) activity).exitLongPressMode();
                holder.highlightView.setVisibility(View.GONE);
            } else if (selectedMessages.indexOf(starMessage) < 0) {
                if (ChatUtility.checkIfMessageisSecret(starMessage)) {
                    holder.highlightView.setVisibility(View.VISIBLE);
                    ((StaredActivity) activity).showLongPressMenu(starMessage.getViewType());
                    selectedMessages.add(starMessage);
                } else {
                    holder.highlightView.setVisibility(View.GONE);
                }
            } else {
                holder.highlightView.setVisibility(View.GONE);
                // remove(Object) takes out the first element equal to this message.
                selectedMessages.remove(starMessage);
                if (selectedMessages.size() == 0) {
                    ((StaredActivity) activity).exitLongPressMode();
                } else {
                    ((StaredActivity) activity).updateForwardButtonVisibility();
                }
            }
            ((StaredActivity) activity).updateSelectionCount();
        } else {//Do some action. Like go to chat window
            openChat(starMessage);
        }
    }

    /**
     * The media JSON's type decides the source. "video" loads a sized image from getAmazonVideoURL
     * for the image key; "location" passes location_url as both Glide arguments; anything else
     * passes the two URLs that getAmazonImageURL builds with its flag true and false.
     */
    private void bindMedia(Message starredMessage, StarredViewHolder holder) {
        String msg;
        String aws_media_name;
        String type;

        try {
            JSONObject meObj = new JSONObject(starredMessage.getMsg());
            type = meObj.optString("type");
            aws_media_name = meObj.optString("amazone_image_key");
            msg = meObj.optString("location_url");

            if (type.equals("video")) {
                ChatUtility.setGlideImagewithsize(holder.imageView, ChatUtility.getAmazonVideoURL(aws_media_name, true, true));
            } else if (type.equals("location")) {
                ChatUtility.setGlideImage(holder.imageView, msg, msg);
            } else {
                ChatUtility.setGlideImage(holder.imageView, ChatUtility.getAmazonImageURL(aws_media_name, true), ChatUtility.getAmazonImageURL(aws_media_name, false));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For one-to-one chats MESSAGE_TO_USER is the other party. If the sender equals the
     * user_xampname preference, it is the recipient; otherwise it is the sender. For example, a
     * message from the stored user to B opens B's chat. MESSAGE_ID lets the chat screen locate the
     * starred message.
     */
    private void openChat(Message starMessage) {
        if (!starMessage.getIsGroupUser().equalsIgnoreCase("1")) {
            Intent singleChat = ChatActivity.newIntent(activity, null, false);
            singleChat.putExtra("MESSAGE_ID", starMessage.get_id());
            if (starMessage.getFromUser().equals(AppPref.getPreferences(activity, "user_xampname"))) {
                singleChat.putExtra("MESSAGE_TO_USER", starMessage.getToUser());
            } else {
                singleChat.putExtra("MESSAGE_TO_USER", starMessage.getFromUser());
            }
            activity.startActivity(singleChat);
        } else {
            // Group chats read the message row again: incoming messages pass the row's from-user,
            // outgoing ones its to-user. If no row is found, MESSAGE_TO_USER is not added, but the
            // chat still opens.
            MessageQuery messageQuery = new MessageQuery();
            messageQuery.whereIdIn(starMessage.get_id());
            MessageCursor messageCursor = messageQuery.query(activity.getContentResolver());
            Intent groupChat = GroupChatActivity.newIntent(activity, null, false);
            groupChat.putExtra("MESSAGE_ID", starMessage.get_id());
            if (messageCursor.moveToFirst()){
                if (starMessage.getIsIncoming() == 1) {
                    groupChat.putExtra("MESSAGE_TO_USER", messageCursor.getFromUser());
                } else {
                    groupChat.putExtra("MESSAGE_TO_USER", messageCursor.getToUser());
                }
            }
            // The cursor is closed before the activity starts, so it is not left open.
            messageCursor.close();
            activity.startActivity(groupChat);
        }
    }

    /**
     * Each content type has its own starred_from label inside its sub-layout, so the label is
     * looked up in the layout passed in. The text is the same "from ► to" form as the header, but
     * with two spaces around the arrow. Group messages trigger a second query for the same id.
     */
    private void bindSender(Message starMessage, View itemView) {
        TextView userNameText = itemView.findViewById(R.id.starred_from);

        if (!starMessage.getIsGroupUser().equalsIgnoreCase("1")) {
            userNameText.setText(ChatUtility.getUserName(starMessage.getFromUser(), activity) + "  \u25ba  " +
                    ChatUtility.getUserName(starMessage.getToUser(), activity));
        }else {
            MessageQuery messageQuery = new MessageQuery();
            messageQuery.whereIdIn(starMessage.get_id());
            MessageCursor messageCursor = messageQuery.query(activity.getContentResolver());

            if (messageCursor.moveToFirst()) {
                if (starMessage.getIsIncoming() == 1) {
                    userNameText.setText(ChatUtility.getUserName(messageCursor.getUser(), activity) + "  \u25ba  " +
                            ChatUtility.getUserName(messageCursor.getFromUser(), activity));
                } else {
                    userNameText.setText(ChatUtility.getUserName(messageCursor.getUser(), activity) + "  \u25ba  " +
                            ChatUtility.getUserName(messageCursor.getToUser(), activity));
                }
            }
            messageCursor.close();
        }
    }

    /**
     * Shows the text wrapper. Reply messages show their replay_msg field and link messages their
     * message field; anything else is shown as the raw stored string, JSON or not.
     */
    private void bindText(StarredViewHolder holder, Message starMessage) {
        holder.textWrapper.setVisibility(View.VISIBLE);
        // Each check is done by Utils.jsonExist on the raw string before parsing. A missing field
        // after a match throws, and the exception is only logged.
        if (Utils.jsonExist(starMessage.getMsg(), "type", "reply")) {
            try {
                JSONObject meObj = new JSONObject(starMessage.getMsg());
                holder.messageText.setText(meObj.getString("replay_msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (Utils.jsonExist(starMessage.getMsg(), "type", "link")) {
            try {
                JSONObject meObj = new JSONObject(starMessage.getMsg());
                holder.messageText.setText(meObj.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            holder.messageText.setText(starMessage.getMsg());
        }
    }

    /**
     * Returns the shared backing list itself, so changes by the caller affect what the adapter
     * shows.
     */
    public ArrayList<Message> getMessages() {
        return messages;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return messages != null ? messages.size() : 0;
    }


    //    A ViewHolder describes an item view and metadata about its place within the RecyclerView.
    public class StarredViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView messageText;
        RelativeLayout imageWrapper;
        CardView audioWrapper;
        CardView contactWrapper;
        CircularImageView profileImage;
        TextView fromText;
        TextView dateText;
        AppCompatImageView imageView;
        TextView contactNameText;
        TextView contactNumberText;
        CardView docCard;
        ImageView docIcon;
        TextView docNameText;
        RelativeLayout textWrapper;
        TextView timeText;
        TextView imageTimeText;
        TextView docTimeText;
        TextView contactTimeText;
        TextView audioTimeText;
        /**
         * Overlay shown over a selected row; its height is set from the root layout once that
         * layout has been measured.
         */
        private View highlightView;
        private View nameLayout;
        private View imageLayout;
        private View audioLayout;
        private View contactLayout;
        private View docLayout;

        public StarredViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.stared_root);

            // get the text message
            messageText = (TextView) itemView.findViewById(R.id.stared_msg_txt);

            //get the view for media
            imageWrapper = (RelativeLayout) itemView.findViewById(R.id.stared_image_wrapper);
            audioWrapper = (CardView) itemView.findViewById(R.id.stared_audio_wrapper);
            contactWrapper = (CardView) itemView.findViewById(R.id.stared_contact_wrapper);

            profileImage = itemView.findViewById(R.id.stared_imgview);

            //Get the message sender name
            fromText = (TextView) itemView.findViewById(R.id.starred_from);
            // Per-type containers that hold each content type's own sender label; one is handed to
            // bindSender depending on the view type.
            nameLayout = itemView.findViewById(R.id.stared_msg_name);
            imageLayout = itemView.findViewById(R.id.stared_msg_image);
            audioLayout = itemView.findViewById(R.id.stared_msg_audio);
            contactLayout = itemView.findViewById(R.id.stared_msg_contact);
            docLayout = itemView.findViewById(R.id.stared_msg_doc);

            // set date view
            dateText = (TextView) itemView.findViewById(R.id.starred_date);

            //image view
            imageView = (AppCompatImageView) itemView.findViewById(R.id.stared_img);

            //contact view
            contactNameText = (TextView) itemView.findViewById(R.id.stared_contact_name);
            contactNumberText = (TextView) itemView.findViewById(R.id.stared_contact_number);

            textWrapper = (RelativeLayout) itemView.findViewById(R.id.rl_startxt);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            audioTimeText = (TextView) itemView.findViewById(R.id.txt_time_audio);
            contactTimeText = (TextView) itemView.findViewById(R.id.txt_time_contact);
            docTimeText = (TextView) itemView.findViewById(R.id.txt_time_doc);
            imageTimeText = (TextView) itemView.findViewById(R.id.txt_time_image);

            docCard = (CardView) itemView.findViewById(R.id.doc_cardView);
            docIcon = (ImageView) itemView.findViewById(R.id.doc_ivFileType);
            docNameText = (TextView) itemView.findViewById(R.id.txt_doc_name);

            highlightView = itemView.findViewById(R.id.rl_hightlight_view);

            // The listener removes itself on its first call, so the highlight height is copied
            // from the root's measured height once for each holder, after its first layout pass.
            if (highlightView != null) {
                rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        highlightView.getLayoutParams().height = rootLayout.getMeasuredHeight();
                    }
                });
            }
        }
    }

}
