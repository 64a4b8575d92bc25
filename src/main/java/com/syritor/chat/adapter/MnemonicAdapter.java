/*
 * Shows each word of a MnemonicResponse as a button in a RecyclerView, numbered from one. The word
 * list sets the item count, and each bind reads the word at the holder's adapter position.
 */
package com.syritor.chat.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.model.response.MnemonicResponse;
import com.syritor.ui.activities.AuthActivity;

public class MnemonicAdapter extends RecyclerView.Adapter<MnemonicAdapter.MnemonicViewHolder> {

    private MnemonicResponse response;
    private Context context;


    /**
     * The context must be an AuthActivity, since the constructor casts it to one.
     */
    public MnemonicAdapter(MnemonicResponse mnemonicResponses, Context activity) {
        this.response = mnemonicResponses;
        this.context = activity;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((AuthActivity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    }


    @Override
    public void onBindViewHolder(final MnemonicViewHolder holder, final int position) {
        // The word and its number come from getAdapterPosition rather than the position argument.
        int index = holder.getAdapterPosition();

        holder.rescueButton.setText(response.getWords().get(index));
        // Adding 1 to the int before joining the empty string gives a 1-based label: index 0 shows
        // "1" and index 11 shows "12".
        holder.counterText.setText(index + 1 + "");
    }

    @Override
    public MnemonicViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mnemonic_list_item, parent, false);

        return new MnemonicViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null response gives an empty list.
        return response != null ? (response.getWords().size()) : 0;
    }


    class MnemonicViewHolder extends RecyclerView.ViewHolder {
        private AppCompatButton rescueButton;
        private TextView counterText;

        MnemonicViewHolder(View itemView) {
            super(itemView);

            rescueButton = (AppCompatButton) itemView.findViewById(R.id.frpk_btnRescue);
            itemView.findViewById(R.id.view_line);
            counterText = (TextView) itemView.findViewById(R.id.tv_counter);
        }
    }
}
