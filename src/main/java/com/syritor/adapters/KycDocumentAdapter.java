package com.syritor.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.model.response.KYCByUser;
import com.syritor.ui.activities.chatmodule.ProfileImageActivity;
import com.syritor.util.Utils;

import java.util.ArrayList;

/**
 * Lists KYC documents. A null list shows no rows.
 */
public class KycDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<KYCByUser.DocData> docs;

    public KycDocumentAdapter(Context context, ArrayList<KYCByUser.DocData> docs) {
        this.context = context;
        this.docs = docs;
    }


    @Override
    public int getItemCount() {
        if (docs != null) {
            return docs.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        KycViewHolder kycViewHolder = ((KycViewHolder) holder);
        // Uses the holder's adapter position, not the bound position. The click handler keeps this
        // value from bind time.
        int adapterPosition = kycViewHolder.getAdapterPosition();
        // The label is set only for "photoId" or "addressId", matched case-insensitively. A null
        // or other type leaves the text a recycled row already had.
        if (docs.get(adapterPosition).getIdType() != null && docs.get(adapterPosition).getIdType().equalsIgnoreCase("photoId")) {
            kycViewHolder.documentName.setText(context.getString(R.string.photo_Id));
        } else if (docs.get(adapterPosition).getIdType() != null && docs.get(adapterPosition).getIdType().equalsIgnoreCase("addressId")) {
            kycViewHolder.documentName.setText(context.getString(R.string.aadr_Id));
        }

        kycViewHolder.docType.setText(Utils.capitalized(docs.get(adapterPosition).getDocType()));
        kycViewHolder.docDate.setText(Utils.stringToDate(docs.get(adapterPosition).getUpdatedAt()));

        kycViewHolder.documentImage.setOnClickListener(v -> openDocument(adapterPosition, v));

    }

    /**
     * Opens the document URL in the image screen, with the "kyc" extra set to true.
     */
    private void openDocument(int pos, View v) {
        Intent intent = new Intent(context, ProfileImageActivity.class);
        intent.putExtra("profilePic", docs.get(pos).getDocUrl());
        intent.putExtra("kyc", true);
        context.startActivity(intent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_kycdetails, parent, false);
        return new KycViewHolder(view);
    }

    class KycViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView documentImage;
        AppCompatTextView documentName,docType,docDate;

        private KycViewHolder(View itemView) {
            super(itemView);
            documentName = itemView.findViewById(R.id.kyc_documentName);
            docType = itemView.findViewById(R.id.rt_tvdoc);
            docDate = itemView.findViewById(R.id.rt_tvDocDate);
            documentImage = itemView.findViewById(R.id.kyc_documentImage);
        }
    }

}
