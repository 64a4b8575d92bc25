/*
 * Renders the chat list: each row shows a ChatDBUser's display name from ChatUtility.getUserName,
 * its last message, a formatted time and a profile image. Taps are reported to the
 * ChatItemClickListener given at construction. The list is held by reference and swapped wholesale
 * by updateChatUsers, which redraws every row.
 */
package com.syritor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.DateUtils;
import com.syritor.util.StringUtility;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatListViewHolder> {

    private Context context;
    public List<ChatDBUser> chatUsers;
    private ChatItemClickListener listener;

    public ChatListAdapter(List<ChatDBUser> chatUsers, Context context, ChatItemClickListener listener) {
        this.chatUsers = chatUsers;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ChatListViewHolder holder, int position) {

        String bindLog = "K on bind image : "+chatUsers.get(position).getProfile_pic();
        // Reads by holder.getAdapterPosition(), which matches position during a normal bind.
        final ChatDBUser currentChat = chatUsers.get(holder.getAdapterPosition());
        holder.nameText.setText(ChatUtility.getUserName(currentChat.getJabberUserName(), context));

        if (currentChat.getLastMessage() != null) {
            // A fixed marker string is removed from the preview when the message contains it;
            // other messages show as stored.
            String lastMsg = currentChat.getLastMessage().contains("#doca#!@%()&&&cbghjkl~!!") ? currentChat.getLastMessage().replace("#doca#!@%()&&&cbghjkl~!!", "") : currentChat.getLastMessage();
            holder.lastMessageText.setText(lastMsg);
        } else {
            holder.lastMessageText.setText("");
        }

        String lastMessagetime = currentChat.getLastMessagetime();
        // The time shows only when both the stored time and the last message pass
        // StringUtility.validateString. The stored time must parse as a decimal long, since
        // Long.parseLong throws NumberFormatException otherwise.
        if (StringUtility.validateString(lastMessagetime) && StringUtility.validateString(currentChat.getLastMessage())) {
            lastMessagetime = DateUtils.getOnlyDayWithTime(Long.parseLong(lastMessagetime));
            holder.timeText.setText(lastMessagetime);
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the row lays out without the time slot; a recycled
            // row needs this reset.
            holder.timeText.setVisibility(View.GONE);
        }

        // With a null listener no click handler is attached to the row.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChatClicked(currentChat);
                }
            });
        }

        // Without a profile picture an empty path is passed, leaving the placeholder to
        // ChatUtility.setImagewithPlaceHolder.
        if (currentChat.isProfile()) {
            ChatUtility.setImagewithPlaceHolder(currentChat.getProfile_pic(), holder.profileImage, currentChat);
        } else {
            ChatUtility.setImagewithPlaceHolder("", holder.profileImage, currentChat);
        }
    }

    @NonNull
    @Override
    public ChatListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_chat_item, parent, false);

        return new ChatListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return chatUsers.size();
    }

    /**
     * Replaces the list reference rather than copying it, so later changes the caller makes to
     * users show on the next bind.
     */
    public void updateChatUsers(List<ChatDBUser> users) {
        chatUsers = users;
        notifyDataSetChanged();
    }

    class ChatListViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage;
        TextView nameText;
        TextView lastMessageText;
        TextView timeText;

        ChatListViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.user_imgview);
            nameText = itemView.findViewById(R.id.username_tv);
            lastMessageText = itemView.findViewById(R.id.lastmsg_tv);
            timeText = itemView.findViewById(R.id.time_tv);
        }
    }

    public interface ChatItemClickListener {
        void onChatClicked(ChatDBUser chatUser);
    }
}
