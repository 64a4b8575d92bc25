/*
 * Shows the users already chosen as small items, each with an avatar, a first name and a remove
 * icon. It shares ContactAdapter's ContactSelectionListener. Tapping the icon only reports
 * onContactRemoved, and the adapter never changes dbusers itself. An item stays until the list it
 * was given changes and the adapter is notified.
 */
package com.syritor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.util.ChatUtils.ChatUtility;

import java.util.ArrayList;

public class SelectedUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ChatDBUser> dbusers = new ArrayList<>();
    private ContactAdapter.ContactSelectionListener listener;

    public SelectedUserAdapter(final ArrayList<ChatDBUser> users, final Context context, final ContactAdapter.ContactSelectionListener listener) {
        dbusers = users;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_selected_item, parent, false);

        return new SelectedUserViewHolder(itemView);
    }


    @Override
    public int getItemCount() {
        if (dbusers == null) {
            return 0;
        }
        return dbusers.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        final SelectedUserViewHolder viewHolder = (SelectedUserViewHolder) holder;
        final int pos2 = viewHolder.getAdapterPosition();

        // user is read at the adapter position and number at the bound pos.
        final ChatDBUser user = dbusers.get(pos2);
        // The name resolved from this jabber user name is split on single spaces and only the
        // first piece is kept, so "Ana Maria Lopez" becomes "Ana". A name starting with a space
        // shows an empty label.
        final String number = dbusers.get(pos).getJabberUserName();

        // Only the first name is shown
        viewHolder.nameText.setText(ChatUtility.getUserName(number, context).split(" ")[0]);

        if (user.isProfile()) {
            ChatUtility.setImageviewUrl(dbusers.get(viewHolder.getAdapterPosition()).getProfile_pic(), viewHolder.avatar);

        } else {
            viewHolder.avatar.setImageResource(R.drawable.user_dummy);
        }
        // The handler sits on the icon, not the whole item, so taps elsewhere on the item do
        // nothing.
        viewHolder.selectedIcon.setOnClickListener(v -> onUserRemoved(user, v));
    }

    public class SelectedUserViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nameText;
        private ImageView selectedIcon;

        SelectedUserViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.user_imgview);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            // Every item here is a chosen user, so the remove icon is made visible once when the
            // holder is built.
            selectedIcon.setVisibility(View.VISIBLE);
            nameText = itemView.findViewById(R.id.txt_username);

        }
    }

    private void onUserRemoved(final ChatDBUser number, final View view) {
        listener.onContactRemoved(number);
    }

}
