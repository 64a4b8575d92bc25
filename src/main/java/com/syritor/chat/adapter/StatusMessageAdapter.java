/*
 * Lists status messages for StatusMessagesActivity, which must be the context because taps and
 * long presses cast to it. Each row shows the text Utils.getIdOfString returns for the stored
 * message. A selected icon appears when that same value equals currentUserId. A tap calls
 * onStatusSelected and a long press calls showDeleteDialog on the activity.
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
import com.syritor.model.chatmodel.api_responsemodel.StatusMessageResponseModel;
import com.syritor.ui.activities.chatmodule.StatusMessagesActivity;
import com.syritor.util.Utils;

import java.util.List;

public class StatusMessageAdapter extends RecyclerView.Adapter<StatusMessageAdapter.StatusMessageViewHolder> {

    private Context context;
    private List<StatusMessageResponseModel> statusMessages;
    /**
     * Compared against each row's value to place the selected icon; package-visible and also
     * changed through setCurrentUserId.
     */
    String currentUserId;

    public StatusMessageAdapter(List<StatusMessageResponseModel> statusMessages, Context context, String currentUserId) {
        this.statusMessages = statusMessages;
        this.context = context;
        this.currentUserId=currentUserId;
    }

    @NonNull
    @Override
    public StatusMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.status_msg_item, parent, false);
        return new StatusMessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final StatusMessageViewHolder holder, int position) {
        int currentPosition = holder.getAdapterPosition();
        final StatusMessageResponseModel statusMessage = statusMessages.get(currentPosition);

        String savedId=Utils.getIdOfString(statusMessage.getMessage(),context);

        // currentUserId must be non-null here, since equals is called on it.
        if(currentUserId.equals(savedId)){
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }else holder.selectedIcon.setVisibility(View.GONE);

        // Calls getIdOfString a second time with the same arguments that produced savedId.
        holder.messageText.setText(Utils.getIdOfString(statusMessage.getMessage(),context));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((StatusMessagesActivity)context).showDeleteDialog(statusMessage);
                // Returning true consumes the long press, so the plain click handler does not also
                // run.
                return true;
            }
        });

        holder.itemView.setOnClickListener(view->showStatusMessage(statusMessage,view));
    }

    private void showStatusMessage(StatusMessageResponseModel statusMessage, View view) {
        ((StatusMessagesActivity)context).onStatusSelected(statusMessage);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return statusMessages != null ? statusMessages.size() : 0;
    }

    class StatusMessageViewHolder extends RecyclerView.ViewHolder {
        private TextView messageText;
        private ImageView selectedIcon;

        StatusMessageViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.statusmsg_tv);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the selected icon moves only when rows are bound
     * again.
     */
    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }
}
