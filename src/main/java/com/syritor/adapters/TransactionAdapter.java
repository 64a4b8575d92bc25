/*
 * Feeds a RecyclerView with transaction rows and an optional loading row at the end. The adapter
 * keeps its own ArrayList copy of the list given at construction. showProgress appends a blank
 * TransactionList placeholder and sets showingProgress, and getItemViewType reads that flag to
 * draw the last position as a progress row until hideProgress removes it. onBindViewHolder fills
 * each transaction row with a status icon, a formatted date, a signed amount and a counterparty
 * label. It also wires a click that hands the row's transaction to a listener held in a static
 * field. setTransactions swaps in and sorts the caller's list without notifying, so callers
 * refresh the view afterwards.
 */
package com.syritor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.callback.ItemClickListener;
import com.syritor.model.response.TransactionList;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by getItemViewType, so it must be true only while the placeholder from showProgress is
     * the last element; otherwise a real transaction at the end would be drawn as a progress row.
     */
    public boolean showingProgress = false;
    private ArrayList<TransactionList> transactions;
    private Context context;
    /**
     * Static, so every TransactionAdapter instance shares it, and the most recent setClickListener
     * call on any of them wins.
     */
    private static ItemClickListener clickListener;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_TRANSACTION = 0;
    private static final int VIEW_PROGRESS = 1;

    public TransactionAdapter(Context context, List<TransactionList> transactions) {
        this.context = context;
        // Copies into a new list so later changes to the caller's list do not reach the adapter; a
        // null argument gives an empty list.
        this.transactions = new ArrayList<>();
        if (transactions != null) {
            this.transactions.addAll(transactions);
        }
    }

    /**
     * Sets the flag before appending the empty placeholder, so the newly inserted last position is
     * already typed VIEW_PROGRESS.
     */
    public void showProgress() {
        showingProgress = true;
        addTransaction(new TransactionList());
    }

    /**
     * Call only after showProgress, because it removes the last element whatever it is; with an
     * empty list getTransaction returns null and nothing is removed.
     */
    public void hideProgress() {
        showingProgress = false;
        int index = transactions.size() - 1;
        if (getTransaction(index) != null) {
            transactions.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setClickListener(ItemClickListener itemClickCallback) {
        clickListener = itemClickCallback;
    }

    /**
     * Uses the position captured when the row was bound; a listener must have been set before any
     * row is clicked.
     */
    private void notifyItemClicked(int position, View view) {
        clickListener.onItemClick(view, transactions.get(position));
    }

    @Override
    public int getItemCount() {
        if (transactions == null) {
            return 0;
        }
        return transactions.size();
    }

    // The last row is a progress row while loading is shown
    @Override
    public int getItemViewType(int index) {
        // Example: with 5 items and showingProgress true, position 4 is VIEW_PROGRESS and
        // positions 0 to 3 are VIEW_TRANSACTION.
        return index == transactions.size() - 1 && showingProgress ? VIEW_PROGRESS : VIEW_TRANSACTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TRANSACTION:
                viewHolder = createTransactionViewHolder(parent, inflater);
                break;
            case VIEW_PROGRESS:
                View progressView = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new ProgressViewHolder(progressView);
                break;
        }
        return viewHolder;
    }

    /**
     * Returns null only for a null or empty list; on a non-empty list, an out-of-range position
     * still throws from ArrayList.get.
     */
    private TransactionList getTransaction(int position) {
        if (transactions != null && transactions.size() > 0) {
            return transactions.get(position);
        } else {
            return null;
        }
    }

    /**
     * Appends and reports the insertion at the new last index, e.g. index 3 when the list grows
     * from 3 to 4 items.
     */
    private void addTransaction(TransactionList transaction) {
        transactions.add(transaction);
        notifyItemInserted(transactions.size() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Progress rows carry no data and are skipped.
        if (getItemViewType(position) == VIEW_TRANSACTION) {
            TransactionViewHolder transactionViewHolder = (TransactionViewHolder) holder;
            // Takes the holder's adapter position rather than the parameter, and the click lambda
            // below captures it, so a click reports the transaction that sat there at bind time.
            final int index = transactionViewHolder.getAdapterPosition();
            setStatusIcon(transactions.get(index).getStatus(), transactionViewHolder.statusIcon);
            transactionViewHolder.dateText.setText(Utils.stringToDate(transactions.get(index).getCreatedAt()));
            // Debits get the send icon and a leading minus, credits the receive icon. The amount
            // string must parse with Double.parseDouble, then passes through both Utils
            // formatters, and the coin type follows after a space, giving e.g. "- <amount>
            // <coin>".
            if (transactions.get(index).isDebit()) {
                transactionViewHolder.typeIcon.setImageResource(R.drawable.ic_send);
                transactionViewHolder.amountText.setText(String.format("- %s %s", Utils.decimalFormatForBTCAndETH(Utils.getFormatedprice(Double.parseDouble(transactions.get(index).getDebitAmount()))), transactions.get(index).getCoinType()));
            } else {
                transactionViewHolder.typeIcon.setImageResource(R.drawable.ic_receive);
                transactionViewHolder.amountText.setText(String.format("%s %s", Utils.decimalFormatForBTCAndETH(Utils.getFormatedprice(Double.parseDouble(transactions.get(index).getCreditAmount()))), transactions.get(index).getCoinType()));
            }
            // Without a user name the label falls back to an address. Debits show the recipient
            // address. Credits show the recipient address only when the sender address is missing
            // and the transaction is not internal, and otherwise the sender address. With a user
            // name, ChatUtility resolves it and Utils capitalises the result.
            if (transactions.get(index).getUserName() == null || transactions.get(index).getUserName().isEmpty()) {
                if (transactions.get(index).isDebit()) {
                    transactionViewHolder.nameText.setText(transactions.get(index).getToAddress());
                } else if ((transactions.get(index).getFromAddress() == null || transactions.get(index).getFromAddress().isEmpty()) && !transactions.get(index).isInternal()) {
                    transactionViewHolder.nameText.setText(transactions.get(index).getToAddress());
                } else {
                    transactionViewHolder.nameText.setText(transactions.get(index).getFromAddress());
                }
            } else {
                transactionViewHolder.nameText.setText(Utils.capitalized(ChatUtility.getUserName(transactions.get(index).getUserName(), context)));
            }
            transactionViewHolder.itemView.setOnClickListener((view) -> notifyItemClicked(index, view));
        }
    }

    private RecyclerView.ViewHolder createTransactionViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.row_transaction, parent, false);
        return new TransactionViewHolder(v);
    }

    /**
     * Known statuses map to drawables. An unrecognised status leaves icon at 0, and
     * setImageResource(0) clears the image. A null or empty status changes nothing, so a recycled
     * holder keeps its earlier icon.
     */
    private void setStatusIcon(String status, AppCompatImageView statusIcon) {
        if (status != null && !status.isEmpty()) {
            int icon = 0;
            switch (status) {
                case "completed":
                    icon = R.drawable.ic_completed;
                    break;
                case "approved":
                    icon = R.drawable.ic_approved;
                    break;
                case "rejected":
                    icon = R.drawable.ic_rejected;
                    break;
                // These three statuses share the pending icon.
                case "pending":
                case "batched":
                case "approveAndReadyToSend":
                    icon = R.drawable.ic_pending;
                    break;
                case "networkFailed":
                    icon = R.drawable.ic_error;
                    break;
                case "initiated":
                    icon = R.drawable.ic_initiate;
                    break;
            }
            statusIcon.setImageResource(icon);
        }
    }

    /**
     * Stores the caller's list itself, not a copy, and sorts it in place into descending order of
     * the createdAt strings by String.compareTo. It makes no notify call, so the caller must
     * refresh the RecyclerView. A null list is stored as is, and getItemCount then reports 0.
     */
    public void setTransactions(ArrayList<TransactionList> transactions) {
        this.transactions = transactions;
        if (transactions != null)
            Collections.sort(transactions, (transaction, nextTransaction) -> nextTransaction.getCreatedAt().compareTo(transaction.getCreatedAt()));
    }

    /**
     * Returns the live backing list, which includes the progress placeholder while it is shown.
     */
    public ArrayList<TransactionList> getTransactions() {
        return transactions;
    }

    /**
     * Wraps the item_progress view; no data is bound to it.
     */
    protected class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Caches the row_transaction child views so that binding does not repeat findViewById.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView nameText, dateText, amountText;
        private AppCompatImageView statusIcon, typeIcon;

        TransactionViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.rt_tvAmount);
            nameText = itemView.findViewById(R.id.rt_tvName);
            dateText = itemView.findViewById(R.id.rt_tvDate);
            statusIcon = itemView.findViewById(R.id.rt_ivStatus);
            typeIcon = itemView.findViewById(R.id.rt_ivType);
        }
    }

}
