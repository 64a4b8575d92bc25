/*
 * Lists files in a RecyclerView with an icon chosen from the file name and lets the user pick one.
 * Binding sets the name and icon. A tap goes to openDocument, which returns the absolute path to
 * the hosting SelectFileActivity when the file is small enough, or shows the size message
 * otherwise. The context given to the constructor must therefore be a SelectFileActivity.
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
import com.syritor.ui.activities.chatmodule.SelectFileActivity;
import com.syritor.util.Utils;

import java.io.File;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    private List<File> files;
    private Context context;


    public DocumentAdapter(List<File> files, Context activity) {
        this.files = files;
        this.context = activity;
    }


    @Override
    public void onBindViewHolder(final DocumentViewHolder holder, final int position) {

        // All lookups use the adapter position, and the click lambda keeps that index as it was at
        // bind time.
        final int index = holder.getAdapterPosition();

        holder.nameText.setText(files.get(index).getName());
        // Matching is case-sensitive and finds the extension anywhere in the name. "a.pdf.txt"
        // gets the PDF icon, ".docx" gets the doc icon and ".PDF" matches nothing. A name that
        // matches nothing shows no icon.
        if (files.get(index).getName().contains(".pdf")) {
            holder.iconView.setImageResource(R.drawable.ic_pdf);
        } else {
            // The checks run in order, so a name holding both ".doc" and ".xls" gets the doc icon.
            // ".txt" shares the doc icon.
            if (files.get(index).getName().contains(".doc")) {
                holder.iconView.setImageResource(R.drawable.ic_doc_type);
            } else if (files.get(index).getName().contains(".xls")) {
                holder.iconView.setImageResource(R.drawable.ic_xls);
            } else if (files.get(index).getName().contains(".ppt")) {
                holder.iconView.setImageResource(R.drawable.ic_ppt);
            } else if (files.get(index).getName().contains(".txt")) {
                holder.iconView.setImageResource(R.drawable.ic_doc_type);
            } else {
                // Clearing the drawable stops a recycled row from keeping the icon of a file it
                // showed before.
                holder.iconView.setImageDrawable(null);
            }
        }
        holder.itemView.setOnClickListener(view -> openDocument(index, view));
    }


    @Override
    public int getItemCount() {
        return (files != null) ? files.size() : 0;
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_doc_item, parent, false);

        return new DocumentViewHolder(itemView);
    }

    public void setFiles(List<File> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    class DocumentViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameText, numberText, roleText;

        DocumentViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.doc_icon);
            nameText = itemView.findViewById(R.id.name_textview);
            numberText = itemView.findViewById(R.id.number_textview);
            roleText = itemView.findViewById(R.id.role_textview);

            // The row layout has number and role fields that file rows never fill, so they are
            // hidden once when the holder is built.
            numberText.setVisibility(View.GONE);
            roleText.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the path on only when File.length() is at most 20971520 bytes, which is 20 × 1024 ×
     * 1024. A file of exactly that length is accepted, and one byte more shows the size message.
     */
    private void openDocument(final int position, final View view) {

        // Files up to 20 MB can be selected
        if (files.get(position).length() <= 20971520) {
            ((SelectFileActivity) context).returnFilePath(files.get(position).getAbsolutePath());

        } else {
            Utils.showMessage(context.getResources().getString(R.string.docsizevalidation));
        }

    }
}
