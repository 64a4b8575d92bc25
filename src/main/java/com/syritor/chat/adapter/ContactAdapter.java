/*
 * Shows contacts in a RecyclerView and records which ones the user taps. Each row shows the
 * resolved display name, the raw jabber user name below it, an avatar, and a tick when the name is
 * in selectedNames. A tap on an unselected contact appends its name to selectedNames and its
 * record to selectedUsers, then calls onContactAdded. A tap on a selected contact only calls
 * onContactRemoved. The getters hand out the adapter's own lists.
 */
package com.syritor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.util.ChatUtils.ChatUtility;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    private Context context;
    private ArrayList<ChatDBUser> users = new ArrayList<>();
    /**
     * selectedNames and selectedUsers are appended together, so entry n of one matches entry n of
     * the other. The name list decides which rows show the tick.
     */
    public ArrayList<String> selectedNames = new ArrayList<>();
    public ArrayList<ChatDBUser> selectedUsers = new ArrayList<>();
    private ContactSelectionListener listener;

    public ContactAdapter(final ArrayList<ChatDBUser> users, final Context context, final ContactSelectionListener listener) {
        this.users = users;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.show_contact_item, parent, false);

        return new ContactViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (users == null) {
            return 0;
        }
        return users.size();
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int pos) {
        // user is read at the adapter position and number at the bound pos.
        final int index = holder.getAdapterPosition();

        final ChatDBUser user = users.get(index);
        final String number = users.get(pos).getJabberUserName();

        holder.nameText.setText(ChatUtility.getUserName(number, context));
        // The second text line shows the unresolved jabber user name, while the first shows the
        // name returned by getUserName.
        holder.adminText.setText(user.getJabberUserName());

        if (users.get(pos).isProfile()) {
            ChatUtility.setImageviewUrl(users.get(holder.getAdapterPosition()).getProfile_pic(), holder.imageView);

        } else {
            holder.imageView.setImageResource(R.drawable.user_dummy);
        }

        if (selectedNames.contains(number)) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // The lambda captures this row's number and user, so taps act on them until the row is
        // bound again.
        holder.itemView.setOnClickListener(v -> onContactClicked(number, user, v));
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView imageView;
        public AppCompatTextView nameText;
        AppCompatTextView adminText;
        ImageView selectedIcon;

        ContactViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image);
            nameText = itemView.findViewById(R.id.text);
            adminText = itemView.findViewById(R.id.adminText);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
        }
    }

    /**
     * No notifyDataSetChanged is called here, so the tick changes only when the row is next bound.
     * A second tap leaves both lists unchanged; only the listener hears of the removal.
     */
    private void onContactClicked(final String number, final ChatDBUser user, final View view) {
        if (!selectedNames.contains(number)) {
            selectedNames.add(number);
            selectedUsers.add(user);
            listener.onContactAdded(user);
        } else {
            listener.onContactRemoved(user);
        }
    }

    public ArrayList<String> getSelectedNames() {
        return selectedNames;
    }

    public ArrayList<ChatDBUser> getSelectedUsers() {
        return selectedUsers;
    }

    public ArrayList<ChatDBUser> getUsers() {
        return users;
    }


    public void setUsers(ArrayList<ChatDBUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public interface ContactSelectionListener {
        void onContactAdded(final ChatDBUser user);

        void onContactRemoved(final ChatDBUser user);
    }
}
