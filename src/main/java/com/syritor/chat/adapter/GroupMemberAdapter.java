/*
 * Shows a group's members with a name, user name, avatar and role badge, and turns taps and long
 * presses into calls on an ItemChangeListener. The canManage flag decides whether the badge offers
 * to promote ordinary members and whether a long press can remove someone. The hideRole flag hides
 * the badge entirely. The owner then calls removeMember or updateMember with the result, keeping
 * the shown list in step with the group.
 */
package com.syritor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.interfaces.chatinterface.ItemChangeListener;
import com.syritor.model.chatmodel.api_responsemodel.GroupMemberListResponse;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.MemberViewHolder> {
    /**
     * Held per instance and set through setMemberListener. It
     * must be set before the first click or long press.
     */
    private ItemChangeListener memberListener;
    private Context context;
    private List<GroupMemberListResponse.Members> members;
    /**
     * When true, the viewer is offered the make-admin badge and long-press removal.
     */
    private boolean canManage;
    /**
     * Overrides the badge logic: when true, the badge is invisible whatever the member's role.
     */
    private boolean hideRole;

    public GroupMemberAdapter(List<GroupMemberListResponse.Members> selectedItems, Context context, boolean canManage, boolean hideRole) {
        this.canManage = canManage;
        this.members = selectedItems;
        this.context = context;
        this.hideRole = hideRole;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void addMembers(List<GroupMemberListResponse.Members> lists) {
        // Appends to the list given to the constructor, which the caller shares by reference.
        members.addAll(lists);
        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        // The adapter position replaces the parameter, so the row reads the holder's current place
        // in the list.
        position = holder.getAdapterPosition();
        // The display name comes from ChatUtility by user id, and the raw user name fills the
        // second line.
        holder.nameText.setText(ChatUtility.getUserName(members.get(position).getUserId(), context));
        holder.numberText.setText(members.get(position).getUserName());
        // Made visible first because a recycled holder may still carry INVISIBLE from an earlier
        // row.
        holder.roleText.setVisibility(View.VISIBLE);
        // Badge order: leader wins over admin, then a make-admin prompt if the viewer can manage,
        // else no badge. A member flagged as both leader and admin shows the group-admin label.
        if (members.get(position).isLeader()) {
            holder.roleText.setText(context.getResources().getString(R.string.grp_admin_txt));
            holder.roleText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.roleText.setBackground(context.getResources().getDrawable(R.drawable.roundedrectangle_admin));
        } else if (members.get(position).isAdmin()) {
            holder.roleText.setText(context.getResources().getString(R.string.admin_txt));
            holder.roleText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.roleText.setBackground(context.getResources().getDrawable(R.drawable.roundedrectangle_admin));
        } else if (canManage) {
            holder.roleText.setText(context.getResources().getString(R.string.grp_make_admin_txt));
            holder.roleText.setTextColor(context.getResources().getColor(R.color.white));
            holder.roleText.setBackground(context.getResources().getDrawable(R.drawable.roundedrectangle_makeadmin));
        } else {
            holder.roleText.setVisibility(View.INVISIBLE);
        }

        // Applied after the branches so it also hides a leader or admin badge.
        if (hideRole)
            holder.roleText.setVisibility(View.INVISIBLE);


        // A missing or empty picture path shows the placeholder without a network load; otherwise
        // Picasso loads the 100x100 URL and shows the placeholder while it runs.
        if (members.get(position).getProfilePic() != null && !members.get(position).getProfilePic().isEmpty()) {
            if (members.get(holder.getAdapterPosition()).getProfilePic() != null) {
                RequestCreator requestCreator = Picasso.get()
                        .load(Utils.getProfileImageUrlOfSize_100x100(members.get(holder.getAdapterPosition()).getProfilePic()));
                requestCreator.placeholder(R.drawable.user_dummy);
                requestCreator.into(holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.user_dummy);
            }

        } else {
            holder.avatar.setImageResource(R.drawable.user_dummy);
        }


        //long press should remove user from group
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View item) {
                // Removal needs more than two members. With exactly two, a manager sees a
                // validation message instead, and a non-manager gets nothing.
                if (members.size() > 2 && canManage) {
                    memberListener.onItemUpdated(holder.getAdapterPosition(), members.get(holder.getAdapterPosition()));
                } else if (canManage)
                    Utils.showMessage(context.getString(R.string.remove_member_validation));
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        //make admin click event
        holder.roleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping an ordinary member's badge reports onItemChanged whatever canManage is.
                // Tapping an admin's badge reports it only when the viewer can manage, and tapping
                // a leader's badge reports nothing.
                if (!members.get(holder.getAdapterPosition()).isLeader() && !members.get(holder.getAdapterPosition()).isAdmin()) {
                    memberListener.onItemChanged(holder.getAdapterPosition(), members.get(holder.getAdapterPosition()));

                }


                // remove admin click event
                if (canManage && members.get(holder.getAdapterPosition()).isAdmin()) {
                    memberListener.onItemChanged(holder.getAdapterPosition(), members.get(holder.getAdapterPosition()));

                }


            }
        });

    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new MemberViewHolder(v);
    }

    public void removeMember(int position) {
        // Only this row is animated out; the rows after it shift up.
        members.remove(position);
        notifyItemRemoved(position);
    }

    public void setMemberListener(ItemChangeListener listener) {
        memberListener = listener;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView avatar;
        private TextView nameText;
        private TextView numberText, roleText;

        MemberViewHolder(View itemView) {
            super(itemView);
            avatar = (CircularImageView) itemView.findViewById(R.id.user_icon);
            nameText = (TextView) itemView.findViewById(R.id.name_textview);
            numberText = (TextView) itemView.findViewById(R.id.number_textview);
            roleText = (TextView) itemView.findViewById(R.id.role_textview);
        }
    }

    public void updateMember(GroupMemberListResponse.Members member) {
        // Linear scan by user id. The first match is replaced and the scan stops; if no member
        // matches, nothing changes and no refresh happens.
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getUserId().equals(member.getUserId())) {
                members.set(i, member);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
