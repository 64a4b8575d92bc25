/*
 * Fills the contact picker hosted by ContactSelectionActivity. Rows are ChatDBUser entries: a
 * fixed set of negative ids are drawn as action rows, each with its own label, icon and handler.
 * Any other id is drawn as a contact with name, number and picture, plus either a chat tap or an
 * invite button. Most handlers cast context to ContactSelectionActivity, so the adapter must be
 * created with that activity as its context. updateContacts swaps the list and redraws every row.
 */
package com.syritor.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.ui.activities.ContactsHelpActivity;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.ContactSelectionActivity;
import com.syritor.ui.activities.chatmodule.CreateGroupInitializationActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.ui.activities.chatmodule.ShowContactsActivity;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {

    /**
     * Held by reference; updateContacts replaces it.
     */
    private List<ChatDBUser> contacts;
    private Context context;

    public ContactListAdapter(List<ChatDBUser> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_list, parent, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ContactViewHolder holder, int position) {
        final int currentPosition = holder.getAdapterPosition();
        final ChatDBUser contact = contacts.get(currentPosition);
        final long getChatUserId = contact.get_id();
        // The switch needs an int, so the long id is cast and only its low 32 bits are compared
        // against the case values.
        int id = (int) getChatUserId;
        // Only the -1239 row sets a color filter, so it is cleared first to keep a recycled holder
        // from tinting another row's icon.
        holder.actionIcon.clearColorFilter();
        // Negative ids mark the action rows; all other ids are contacts.
        switch (id) {

            // Each action row hides the number, the invite button and the contact picture and
            // shows the action icon. Because holders are recycled, every branch sets all of these
            // itself. This row starts ShowContactsActivity through openContactSelection.
            case -1234: {
                holder.usernameText.setText(context.getResources().getString(R.string.createnewgroup));
                holder.usernameText.setTextColor(context.getResources().getColor(R.color.options_color));
                holder.numberText.setVisibility(View.GONE);
                holder.inviteButton.setVisibility(View.GONE);
                holder.startChatCard.setOnClickListener(v -> openContactSelection(v));
                holder.actionIcon.setImageResource(R.drawable.ic_new_group_icon);
                holder.userIcon.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.VISIBLE);

            }
            break;

            // Leads to openSecretChat, which reopens ContactSelectionActivity with a true flag and
            // finishes the current one.
            case -1235: {
                holder.usernameText.setText(context.getResources().getString(R.string.createsecretchat));
                holder.usernameText.setTextColor(context.getResources().getColor(R.color.options_color));
                holder.numberText.setVisibility(View.GONE);
                holder.inviteButton.setVisibility(View.GONE);
                holder.startChatCard.setOnClickListener(v -> openSecretChat(v));
                holder.actionIcon.setImageResource(R.drawable.ic_selectchat_secret_icon);
                holder.userIcon.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.VISIBLE);

            }
            break;

            // Same layout as the other action rows; openBroadcastList starts ShowContactsActivity
            // for a result with a true first flag.
            case -1236: {
                holder.usernameText.setText(context.getResources().getString(R.string.createbroadcastlist));
                holder.usernameText.setTextColor(context.getResources().getColor(R.color.options_color));
                holder.numberText.setVisibility(View.GONE);
                holder.inviteButton.setVisibility(View.GONE);
                holder.startChatCard.setOnClickListener(v -> openBroadcastList(v));
                holder.actionIcon.setImageResource(R.drawable.ic_selectchat_broadcast_icon);
                holder.userIcon.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.VISIBLE);

            }
            break;

            // Uses the same icon as -1236 but opens CreateGroupInitializationActivity through
            // openCreateChannel.
            case -12310: {
                holder.usernameText.setText(context.getResources().getString(R.string.createChannel));
                holder.usernameText.setTextColor(context.getResources().getColor(R.color.options_color));
                holder.numberText.setVisibility(View.GONE);
                holder.inviteButton.setVisibility(View.GONE);
                holder.startChatCard.setOnClickListener(v -> openCreateChannel(v));
                holder.actionIcon.setImageResource(R.drawable.ic_selectchat_broadcast_icon);
                holder.userIcon.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.VISIBLE);

            }
            break;


            // addContact hands empty name and number strings to ChatUtility.addContact.
            case -1237: {
                holder.usernameText.setText(context.getResources().getString(R.string.addcontact));
                holder.usernameText.setTextColor(context.getResources().getColor(R.color.options_color));
                holder.numberText.setVisibility(View.GONE);
                holder.inviteButton.setVisibility(View.GONE);
                holder.startChatCard.setOnClickListener(v -> addContact(v));
                holder.actionIcon.setImageResource(R.drawable.ic_add_contact_icon);
                holder.userIcon.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.VISIBLE);

            }
            break;

            // The invite goes to this row's own getPhone_number, through the same call the
            // per-contact invite button uses.
            case -1238: {
                holder.usernameText.setText(context.getResources().getString(R.string.invite_member));
                holder.usernameText.setTextColor(context.getResources().getColor(R.color.options_color));
                holder.numberText.setVisibility(View.GONE);
                holder.inviteButton.setVisibility(View.GONE);
                holder.startChatCard.setOnClickListener(v -> sendInviteSms(contact, v));
                holder.actionIcon.setImageResource(R.drawable.ic_share_black_24dp_);
                holder.userIcon.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.VISIBLE);

            }
            break;

            case -1239: {
                holder.usernameText.setText(context.getResources().getString(R.string.contacts_help_title));
                holder.usernameText.setTextColor(context.getResources().getColor(R.color.options_color));
                holder.numberText.setVisibility(View.GONE);
                holder.inviteButton.setVisibility(View.GONE);
                holder.startChatCard.setOnClickListener(v -> openContactsHelp(v));
                holder.actionIcon.setImageResource(R.drawable.ic_help);
                // The only tinted row: MULTIPLY with colorPrimary recolors the help icon, and the
                // clear at the top of the bind undoes it on reuse.
                holder.actionIcon.setColorFilter(
                        ContextCompat.getColor(context, R.color.colorPrimary),
                        PorterDuff.Mode.MULTIPLY
                );
                holder.userIcon.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.VISIBLE);

            }
            break;


            // Any id not matched above is drawn as a real contact row.
            default: {
                holder.userIcon.setVisibility(View.VISIBLE);
                holder.actionIcon.setVisibility(View.GONE);
                holder.usernameText.setTextColor(context.getResources().getColor(R.color.name_color));
                try {
                    // Falls back to the phone number when the username is null or empty; the
                    // number line below shows it again.
                    if (contact.getUsername() != null && !contact.getUsername().isEmpty()) {
                        holder.usernameText.setText("" + contact.getUsername());
                    } else {
                        holder.usernameText.setText("" + contact.getPhone_number());
                    }
                    holder.numberText.setVisibility(View.VISIBLE);
                    holder.numberText.setText("" + contact.getPhone_number());

                    if (contacts.get(holder.getAdapterPosition()).isProfile()) {
                        // Loads the 100x100 variant of the profile picture, with user_dummy shown
                        // while it loads.
                        RequestCreator requestCreator =
                                Picasso.get()
                                        .load(Utils.getProfileImageUrlOfSize_100x100(contacts.get(holder.getAdapterPosition()).getProfile_pic()));
                        requestCreator.placeholder(R.drawable.user_dummy);
                        requestCreator.into(holder.userIcon);
                    } else {
                        // Cancelling first stops an earlier Picasso load for this recycled view
                        // from replacing the dummy image later.
                        Picasso.get().cancelRequest(holder.userIcon);
                        holder.userIcon.setImageResource(R.drawable.user_dummy);
                    }


                    // isAppUser() equal to 1 makes the whole card open a chat; any other value
                    // removes the card tap and shows an invite button instead.
                    if (contact.isAppUser() == 1) {
                        holder.inviteButton.setVisibility(View.GONE);
                        holder.startChatCard.setOnClickListener(view -> openChat(contact, view));
                    } else {
                        holder.inviteButton.setVisibility(View.VISIBLE);
                        // Removes a chat handler left over from the holder's previous use.
                        holder.startChatCard.setOnClickListener(null);
                        holder.inviteButton.setOnClickListener(view -> sendInviteSmsToUser(contact, view));
                    }

                } catch (Exception e) {
                    // An exception during binding is only logged, and the row stays partly filled.
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        contacts.size();
        return contacts.size();
    }

    /**
     * Full refresh; no diff is computed.
     */
    public void updateContacts(List<ChatDBUser> contactList) {
        this.contacts = contactList;
        notifyDataSetChanged();
    }

    private void sendInviteSmsToUser(ChatDBUser contact, View v) {
        ChatUtility.sendSMSInvite(context, contact.getPhone_number());
    }

    private void sendInviteSms(ChatDBUser contact, View v) {
        ChatUtility.sendSMSInvite(context, contact.getPhone_number());
    }

    private void openChat(ChatDBUser contact, View v) {
        // getIsBroadcast must be non-null here. An entry equal to channel, ignoring case, has its
        // unread count zeroed on the object passed along and opens GroupChatActivity; every other
        // entry opens ChatActivity.
        if(contact.getIsBroadcast().equalsIgnoreCase("channel")){
            contact.setUnreadCount(0L);
            Intent group_chat_intent = GroupChatActivity.newIntent(context, contact, true);
            context.startActivity(group_chat_intent);
        }else{
            Intent intent = ChatActivity.newIntent(context, contact, false);
            // is_secret copies the picker's secretMode into the chat intent, and the picker then
            // closes through onBackPressed.
            intent.putExtra("is_secret", ((ContactSelectionActivity) context).secretMode);
            context.startActivity(intent);
            ((ContactSelectionActivity) context).onBackPressed();

        }

    }

    private void openCreateChannel(View v) {
        // Starts creation with empty member lists, a total size of 0 and IS_CREATING_CHANNEL true;
        // the picker finishes after launching it.
        Intent intent_group_creation = new Intent(context, CreateGroupInitializationActivity.class);
        ArrayList<String> phoneUserList = new ArrayList<>();
        ArrayList<ChatDBUser> userList = new ArrayList<>();
        intent_group_creation.putStringArrayListExtra("groupchatUsers", phoneUserList);
        intent_group_creation.putExtra("groupchatUsersData", userList);
        intent_group_creation.putExtra("totalusersize", 0);
        intent_group_creation.putExtra("IS_CREATING_CHANNEL", true);
        context.startActivity(intent_group_creation);
        ((ContactSelectionActivity) context).finish();
    }

    private void openBroadcastList(View v) {
        try {
            // The result returns to ContactSelectionActivity with request code 8, the same code
            // openContactSelection uses, so only the first newIntent flag differs between the two
            // launches.
            Intent intent_createNew = ShowContactsActivity.newIntent(context, true, false);
            ((ContactSelectionActivity) context).startActivityForResult(intent_createNew, 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addContact(View v) {
        ChatUtility.addContact((ContactSelectionActivity) context, "", "");
    }

    private void openContactsHelp(View v) {
        context.startActivity(ContactsHelpActivity.createIntent(context));
    }

    private void openSecretChat(View v) {
        // Relaunches the picker with a true flag, then finishes the current instance.
        Intent intent = ContactSelectionActivity.createIntent(context, true);
        context.startActivity(intent);
        ((ContactSelectionActivity) context).finish();
    }

    private void openContactSelection(View v) {
        // Request code 8 is shared with openBroadcastList.
        Intent intentCreateNew = ShowContactsActivity.newIntent(context, false, false);
        ((ContactSelectionActivity) context).startActivityForResult(intentCreateNew, 8);
    }

    /**
     * Caches the row's views; userIcon and actionIcon take turns being visible depending on the
     * kind of row.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        ImageView userIcon;
        TextView usernameText;
        TextView numberText;
        Button inviteButton;
        CardView startChatCard;
        ImageView actionIcon;

        ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.user_icon_invite);
            usernameText = itemView.findViewById(R.id.invite_txt_username);
            numberText = itemView.findViewById(R.id.invite_txt_number);
            inviteButton = itemView.findViewById(R.id.btn_send_invite);
            startChatCard = itemView.findViewById(R.id.start_friend_chat);
            actionIcon = itemView.findViewById(R.id.iv_user_icon_actions);
        }
    }
}
