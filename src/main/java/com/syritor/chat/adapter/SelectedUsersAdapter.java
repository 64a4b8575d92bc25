/*
 * Shows the chosen users as a row of avatars captioned with the first word of each user's title.
 * It keeps the list it is given by reference and has no setter, so the owner changes that list and
 * notifies this adapter to refresh.
 */
package com.syritor.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.util.ChatUtils.ChatUtility;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class SelectedUsersAdapter extends RecyclerView.Adapter<SelectedUsersAdapter.SelectedUserViewHolder> {
   private ArrayList<ChatDBUser> selectedUsers;

    public SelectedUsersAdapter(ArrayList<ChatDBUser> selectedUsers){
        this.selectedUsers = selectedUsers;
    }
    @Override
    public void onBindViewHolder(SelectedUserViewHolder holder, int position) {
        ChatDBUser user = selectedUsers.get(position);
        // Splitting on a single space keeps only the first word, so "First Last" shows as "First".
        // A title that starts with a space yields an empty caption.
        holder.titleText.setText(user.getTitle().split(" ")[0]);
        // Users without the profile flag get the placeholder image instead of a network load.
        if (user.isProfile())
            ChatUtility.setImagewithPlaceHolder(user.getProfile_pic(),holder.avatar);
        else
            holder.avatar.setImageResource(R.drawable.user_dummy);

    }

    @Override
    public SelectedUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_selected_item,parent,false);
        return new SelectedUsersAdapter.SelectedUserViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return selectedUsers.size();
    }

    public class SelectedUserViewHolder extends RecyclerView.ViewHolder{
       private CircularImageView avatar;
       private TextView titleText;

        public SelectedUserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_imgview);
            titleText = itemView.findViewById(R.id.txt_username);
        }
    }
}
