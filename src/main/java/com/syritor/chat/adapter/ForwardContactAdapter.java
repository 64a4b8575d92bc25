/*
 * Lists contacts for forwarding and lets the user pick up to five of them by tapping their cards.
 * The selection lives in the public selectedUsers list, which the hosting activity reads. The
 * adapter shows or hides that activity's fab depending on whether anything is selected, so the
 * context passed in must be a ForwardContactActivity. Each row's highlight overlay reflects
 * membership in the selection and is resized once to match its card's height.
 */
package com.syritor.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.ui.activities.chatmodule.ForwardContactActivity;
import com.syritor.util.ChatUtils.ChatUtility;

import java.util.ArrayList;
import java.util.List;

public class ForwardContactAdapter extends RecyclerView.Adapter<ForwardContactAdapter.ForwardContactViewHolder> {
    private List<ChatDBUser> users;
    private Context context;
    /**
     * Membership is checked with contains and remove, so it follows ChatDBUser.equals. setUsers
     * does not clear it, so selections survive a list replacement.
     */
    public ArrayList<ChatDBUser> selectedUsers = new ArrayList<>();


    public ForwardContactAdapter(List<ChatDBUser> list, Context context){
        users = list;
        this.context = context;
    }



    /**
     * There are three outcomes: a selected user is removed, an unselected one is added while fewer
     * than five are chosen, and otherwise a toast shows the limit. For example, with five selected
     * a sixth tap only shows the toast and the count stays at five.
     */
    private void toggleSelection(ChatDBUser user, ForwardContactViewHolder holder, View v) {
        if (selectedUsers.contains(user)) {
            selectedUsers.remove(user);
            holder.highlightView.setVisibility(View.GONE);
        } else if(selectedUsers.size() < 5) {
            selectedUsers.add(user);
            holder.highlightView.setVisibility(View.VISIBLE);
        }  else{
            Toast.makeText(context,context.getString(R.string.sharelimit),Toast.LENGTH_LONG).show();
        }

        // Runs after every tap, including a refused sixth, so the fab matches whether the
        // selection is non-empty.
        if(selectedUsers.size()>0)
            ((ForwardContactActivity)context).fab.setVisibility(View.VISIBLE);
        else
            ((ForwardContactActivity)context).fab.setVisibility(View.GONE);


    }
    @SuppressLint("RestrictedApi")
    @Override
    public void onBindViewHolder(ForwardContactViewHolder holder, int position) {
        final ChatDBUser user = users.get(position);
        try {
            // Concatenating with an empty string turns a null name or number into the text "null"
            // instead of throwing.
            holder.nameText.setText(""+user.getUsername());
            holder.numberText.setText(""+user.getPhone_number());
            ChatUtility.setImagewithPlaceHolder(user.getProfile_pic(),holder.avatar);
            // The overlay is reset from the selection on every bind because a recycled holder may
            // still show another user's highlight.
            if (selectedUsers.contains(user))
                holder.highlightView.setVisibility(View.VISIBLE);
            else
                holder.highlightView.setVisibility(View.GONE);

            // The shared row layout has an invite button, which is hidden in this list.
            holder.inviteButton.setVisibility(View.GONE);
            holder.cardView.setOnClickListener(v->toggleSelection(user, holder, v));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public ForwardContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list,parent,false);
        return new ForwardContactAdapter.ForwardContactViewHolder(v);
    }
    public void setUsers(List<ChatDBUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public class ForwardContactViewHolder extends RecyclerView.ViewHolder{
        ImageView avatar;
        View highlightView;
        public TextView nameText;
       public TextView numberText;
        Button inviteButton;
        CardView cardView;

        public ForwardContactViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_icon_invite);
            nameText = itemView.findViewById(R.id.invite_txt_username);
            numberText = itemView.findViewById(R.id.invite_txt_number);
            inviteButton = itemView.findViewById(R.id.btn_send_invite);
            cardView = itemView.findViewById(R.id.start_friend_chat);
            highlightView = itemView.findViewById(R.id.rl_hightlight_view);
            if(highlightView!=null && cardView!=null) {

                // The card's height is known only after layout, so a global-layout listener copies
                // it to the overlay once and then unregisters itself.
                cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Remove the listener to prevent being called multiple times
                        cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Get the height of cardView and set it to highlightView
                        int cardViewHeight = cardView.getMeasuredHeight();
                        // The existing layout params object is changed in place.
                        highlightView.getLayoutParams().height = cardViewHeight;
                    }
                });
            }
        }
    }
}
