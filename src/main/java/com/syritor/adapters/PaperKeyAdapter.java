package com.syritor.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.ui.widget.CustomInputEditTextRegular;
import com.syritor.ui.widget.CustomTextViewRegular;

/**
 * Always shows 12 rows, one per slot of keyWords. A slot stays null until its row is bound or
 * typed into.
 */
public class PaperKeyAdapter extends RecyclerView.Adapter{

    private String[] keyWords = new String[12];
    private Context context;

    public PaperKeyAdapter(Context context){
        this.context = context;
    }

    /**
     * Returns the live array, not a copy, so callers see each edit as it is typed.
     */
    public String[] getKeyWords() {
        return keyWords;
    }

    @Override
    public int getItemCount() {
        return keyWords.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        KeyWordViewHolder keyViewHolder = (KeyWordViewHolder) holder;
        keyViewHolder.keyCountText.setText(String.valueOf(position+1));

        if (keyViewHolder.keyWordWatcher != null) {
            keyViewHolder.keyWordInput.removeTextChangedListener(keyViewHolder.keyWordWatcher);
        }
        keyViewHolder.keyWordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every change stores the whole current text in this row's slot.
                keyWords[position] = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        keyViewHolder.keyWordInput.addTextChangedListener(keyViewHolder.keyWordWatcher);
        // The listener is added before setText, so restoring a slot writes it back. A null slot
        // displays as empty and is stored as "".
        keyViewHolder.keyWordInput.setText(keyWords[position]);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_verify_paperkey,null);
        return new KeyWordViewHolder(view);
    }

    class KeyWordViewHolder extends RecyclerView.ViewHolder{

        CustomTextViewRegular keyCountText;
        CustomInputEditTextRegular keyWordInput;
        TextWatcher keyWordWatcher;

        public KeyWordViewHolder(View itemView) {
            super(itemView);

            keyWordInput = itemView.findViewById(R.id.rvpk_edKeyWord);
            keyCountText = itemView.findViewById(R.id.rvpk_tvKeyCount);

        }
    }
}
