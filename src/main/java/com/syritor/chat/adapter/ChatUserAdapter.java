/*
 * Lists chat users and groups in a RecyclerView and lets the user pick several of them by tapping
 * rows. Each bind reads the ChatDBUser at the holder's adapter position and fills in the name,
 * subtitle, avatar and last-message time. It shows the tick and highlight overlay when that user
 * is in selectedUsers. A tap goes to onUserToggled, which flips the user's membership, redraws
 * every row and then tells the listener. setUsers swaps the list but leaves selectedUsers as it
 * was.
 */
package com.syritor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.database.user.RecordType;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.DateUtils;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChatUserAdapter extends RecyclerView.Adapter<ChatUserAdapter.ChatUserViewHolder> {

    private Context context;
    public List<ChatDBUser> users;
    /**
     * Membership is tested with indexOf and remove, so it depends on ChatDBUser's equals. Public
     * so the owner can read the picked users directly.
     */
    public ArrayList<ChatDBUser> selectedUsers = new ArrayList<>();
    private ChatUserSelectionListener listener;

    public ChatUserAdapter(final List<ChatDBUser> users, final Context context, final ChatUserSelectionListener listener) {
        this.users = users;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ChatUserViewHolder viewHolder, final int i) {
        // The row is looked up by the holder's adapter position, not by the i argument.
        final int index = viewHolder.getAdapterPosition();

        final ChatDBUser user = users.get(index);
        viewHolder.nameText.setText(ChatUtility.getUserName(user.getJabberUserName(), context));
        // Groups show their member list as the subtitle and other records show their status
        // message; the type is compared with the ordinal of RecordType.GROUP.
        if (user.getUserType() == RecordType.GROUP.ordinal()) {
            viewHolder.lastMessageText.setText(user.getGroupusers());
        } else {
            viewHolder.lastMessageText.setText(user.getStatusMesage());
        }

        final String lastMessageTime = user.getLastMessagetime();

        if (users.get(viewHolder.getAdapterPosition()).isProfile()) {
            Picasso.get().load(Utils.getProfileImageUrlOfSize_100x100(users.get(viewHolder.getAdapterPosition()).getProfile_pic())).placeholder(R.drawable.user_dummy).into(viewHolder.avatar);
        } else {
            viewHolder.avatar.setImageResource(R.drawable.user_dummy);
        }

        // The time appears only when both the time and the last message pass validateString. The
        // time string is parsed as a long, so a non-numeric value throws NumberFormatException.
        if (StringUtility.validateString(lastMessageTime) && StringUtility.validateString(user.getLastMessage())) {
            final String formattedTime = DateUtils.getOnlyDayWithTime(Long.parseLong(lastMessageTime));
            viewHolder.timeText.setText(formattedTime);
            viewHolder.timeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeText.setVisibility(View.GONE);
        }
        if (this.selectedUsers.indexOf(user) >= 0) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            viewHolder.highlightView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIcon.setVisibility(View.GONE);
            viewHolder.highlightView.setVisibility(View.GONE);
        }
        // With no listener, rows get no click handler, so nothing can be selected.
        if (listener != null) {
            viewHolder.itemView.setOnClickListener(view -> onUserToggled(user, view));
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public ChatUserViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_chat_item, parent, false);

        return new ChatUserViewHolder(itemView);
    }

    public void setUsers(List<ChatDBUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    class ChatUserViewHolder extends RecyclerView.ViewHolder {
        View highlightView;
        ImageView avatar;
        LinearLayout highlightLayout;
        TextView nameText, lastMessageText, timeText;
        ImageView selectedIcon;

        ChatUserViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.user_imgview);
            nameText = itemView.findViewById(R.id.username_tv);
            lastMessageText = itemView.findViewById(R.id.lastmsg_tv);
            timeText = itemView.findViewById(R.id.time_tv);
            highlightView = itemView.findViewById(R.id.rl_hightlight_view);
            selectedIcon = itemView.findViewById(R.id.iv_selected);

            highlightLayout = itemView.findViewById(R.id.ll_to_highlight);
            // Match the highlight overlay's height to the row once it is measured
            highlightLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on its first call so the height is set once per holder; a recycled
                    // holder keeps the height of the row it first measured.
                    highlightLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int height = highlightLayout.getMeasuredHeight();
                    highlightView.getLayoutParams().height = height;
                }
            });
        }
    }

    /**
     * Adds or removes the user, then calls notifyDataSetChanged so every visible row redraws its
     * tick and overlay before the listener is told. Tapping the same row twice leaves the list as
     * it was before.
     */
    private void onUserToggled(final ChatDBUser number, final View view) {
        if (selectedUsers.indexOf(number) >= 0) {
            selectedUsers.remove(number);
        } else {
            selectedUsers.add(number);
        }
        notifyDataSetChanged();
        listener.onUserSelected(number);
    }

    public interface ChatUserSelectionListener {
        public void onUserSelected(final ChatDBUser user);

    }
}
