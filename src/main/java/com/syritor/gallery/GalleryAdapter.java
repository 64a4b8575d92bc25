/*
 * Shows media file paths in a RecyclerView as thumbnails with a type badge and a selection tick,
 * and turns taps into selection events. Glide loads each path and takes the first frame for
 * videos. In single-select mode a tap hands the path straight to the CameraGalleryActivity
 * context. In multi-select mode, taps and long presses toggle the path in selectedPaths, capped at
 * Constants.FILE_LIMIT_TO_SHARE, then redraw every row and report either the lone chosen path or
 * the current count through the ResultListener. clearSelection and getSelectedPaths let the host
 * reset and read that selection.
 */
package com.syritor.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.syritor.R;
import com.syritor.callbacks.ResultListener;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.util.Constants;
import com.syritor.util.camera.MediaFileUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryItemHolder> {

    private List<String> mediaPaths;
    private Context context;
    private ResultListener selectionListener;
    /**
     * Paths currently ticked, matched with equals, so equal paths that appear twice in mediaPaths
     * share one selection state.
     */
    private ArrayList<String> selectedPaths;

    /**
     * lastDeselected records whether the latest toggle removed a path, and onItemClick uses it to
     * choose which listener callback to fire.
     */
    private boolean multiSelect, lastDeselected;
    /**
     * One RequestOptions object reused for every Glide request this adapter makes.
     */
    private RequestOptions requestOptions;

    public GalleryAdapter(List<String> mediaPaths, Context context, ResultListener selectionListener, boolean selectedMulti) {
        this.mediaPaths = mediaPaths;
        this.context = context;
        this.multiSelect = selectedMulti;
        requestOptions = new RequestOptions();
        this.selectionListener = selectionListener;
        this.selectedPaths = new ArrayList<>();
    }

    @NonNull
    @Override
    public GalleryItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.horizontal_gallery_item, viewGroup, false);
        return new GalleryItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return mediaPaths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryItemHolder galleryItemHolder, int i) {
        // Both click lambdas capture this position, so taps act on the path bound at this time.
        final int position = galleryItemHolder.getAdapterPosition();
        // GIFs are tested first and get no badge, videos get the camcorder badge, and anything
        // else gets none; resource 0 clears the image.
        if (MediaFileUtils.isGifFile(mediaPaths.get(position))) {
            galleryItemHolder.typeIcon.setImageResource(0);
        } else if (MediaFileUtils.isVideoFile(mediaPaths.get(position))) {
            galleryItemHolder.typeIcon.setImageResource(R.drawable.ic_outline_videocam_24px);
        } else {
            galleryItemHolder.typeIcon.setImageResource(0);
        }
        // For videos, frame(0) asks Glide for the frame at time 0 as the thumbnail; both branches
        // show the placeholder while loading.
        if (MediaFileUtils.isVideoFile(mediaPaths.get(position))) {
            RequestBuilder<Drawable> request = Glide.with(context).load(mediaPaths.get(position));
            request.apply(requestOptions.frame(0).placeholder(R.drawable.image_placeholder_icon));
            request.into(galleryItemHolder.imageView);
        } else {
            RequestBuilder<Drawable> request = Glide.with(context).load(mediaPaths.get(position));
            request.apply(requestOptions.placeholder(R.drawable.image_placeholder_icon));
            request.into(galleryItemHolder.imageView);
        }
        // Redrawn on every bind so a recycled row does not keep another path's tick. Selected rows
        // get the tick and the selected_bg background, and other rows have both cleared.
        if (selectedPaths != null && selectedPaths.contains(mediaPaths.get(position))) {
            galleryItemHolder.tickIcon.setImageResource(R.drawable.ic_outline_done_24px);
            galleryItemHolder.tickIcon.setBackgroundColor(context.getResources().getColor(R.color.selected_bg));
        } else {
            galleryItemHolder.tickIcon.setImageResource(0);
            galleryItemHolder.tickIcon.setBackgroundColor(0);
        }
        galleryItemHolder.itemView.setOnLongClickListener((view) -> onItemLongClick(position, view));
        galleryItemHolder.itemView.setOnClickListener((view) -> onItemClick(position, view));
    }

    /**
     * Acts only in multi-select mode with a CameraGalleryActivity context. It removes a selected
     * path; otherwise it adds the path, unless the selection already holds exactly
     * FILE_LIMIT_TO_SHARE paths, in which case a toast is shown. A caught exception is printed,
     * and the redraw and count report still run. Returning true consumes the long press in every
     * case.
     */
    private boolean onItemLongClick(int position, View view) {
        if (context instanceof CameraGalleryActivity && multiSelect) {
            try {
                if (selectedPaths.contains(mediaPaths.get(position)) && selectedPaths.size() > 0) {
                    selectedPaths.remove(mediaPaths.get(position));
                    lastDeselected = true;
                } else {
                    if (selectedPaths.size() == Constants.FILE_LIMIT_TO_SHARE) {
                        Toast.makeText(context, "Can't share more than " + Constants.FILE_LIMIT_TO_SHARE + " media files", Toast.LENGTH_LONG).show();
                    } else {
                        selectedPaths.add(mediaPaths.get(position));
                    }
                    lastDeselected = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
            selectionListener.onCodeChanged(selectedPaths.size());
        }
        return true;
    }

    /**
     * Single-select mode casts the context to CameraGalleryActivity and passes the path on, so
     * this mode needs that activity as its context. Multi-select mode toggles the path as
     * onItemLongClick does.
     */
    private void onItemClick(int position, View view) {
        if (!multiSelect) {
            ((CameraGalleryActivity) context).onMediaSelected(mediaPaths.get(position));
        } else {
            if (context instanceof CameraGalleryActivity) {
                if (selectedPaths.contains(mediaPaths.get(position)) && selectedPaths.size() > 0) {
                    selectedPaths.remove(mediaPaths.get(position));
                    lastDeselected = true;
                } else {
                    lastDeselected = false;
                    if (selectedPaths.size() == Constants.FILE_LIMIT_TO_SHARE) {
                        Toast.makeText(context, "Can't share more than " + Constants.FILE_LIMIT_TO_SHARE + " media files", Toast.LENGTH_LONG).show();
                    } else {
                        selectedPaths.add(mediaPaths.get(position));
                    }
                }
                // A single newly added item is handled like a plain selection
                if (selectedPaths.size() <= 1) {
                    // Trace: picking a first path (size 0 to 1, not deselected) sends
                    // onTextChanged with that path. Picking a second sends onCodeChanged(2).
                    // Deselecting one of two leaves size 1 with lastDeselected set, so
                    // onCodeChanged(1) is sent, and deselecting the last sends onCodeChanged(0).
                    if (lastDeselected) {
                        selectionListener.onCodeChanged(selectedPaths.size());
                    } else {
                        selectionListener.onTextChanged(mediaPaths.get(position));
                    }
                } else if (selectedPaths.size() > 1) {
                    selectionListener.onCodeChanged(selectedPaths.size());
                } else {
                    selectionListener.onTextChanged(mediaPaths.get(position));
                }
            } else {
                // A context other than CameraGalleryActivity skips selection tracking and reports
                // the tapped path alone.
                selectionListener.onTextChanged(mediaPaths.get(position));
            }
        }
        // Runs in every branch so all tick overlays match the new selection.
        notifyDataSetChanged();
    }

    /**
     * Caches the preview, type badge and tick image views of horizontal_gallery_item.
     */
    class GalleryItemHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageView, typeIcon, tickIcon;

        GalleryItemHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imagePreview);
            typeIcon = itemView.findViewById(R.id.mediaType);
            tickIcon = itemView.findViewById(R.id.tick);
        }
    }

    /**
     * Empties the selection and redraws; no listener callback fires, so the host must reset any
     * count it shows.
     */
    public void clearSelection() {
        selectedPaths.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller alter what the adapter draws.
     */
    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

}
