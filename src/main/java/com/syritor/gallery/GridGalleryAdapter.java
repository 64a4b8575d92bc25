/*
 * Serves media file paths to an AdapterView as square thumbnails with a video badge and a
 * selection tick, and reports selections directly to the context, which must be a
 * CameraGalleryActivity. getView builds each cell, sizes the image and tick overlay to
 * MediaFileUtils.getWidth(), and loads the thumbnail with Glide, using the first frame for videos.
 * In single-select mode a tap passes the path to onMediaSelected. In multi-select mode, taps and
 * long presses toggle the path in selectedPaths, capped at Constants.FILE_LIMIT_TO_SHARE. They
 * then call back with the chosen path or the new count and notify, so every cell is rebuilt.
 */
package com.syritor.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.syritor.R;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.util.Constants;
import com.syritor.util.camera.MediaFileUtils;

import java.util.ArrayList;
import java.util.List;

public class GridGalleryAdapter extends BaseAdapter {

    private List<String> mediaPaths;
    private Context context;
    private ArrayList<String> selectedPaths;

    /**
     * lastRemoved records whether the latest toggle removed a path, and decides in onItemClick
     * between reporting the count and reporting the path.
     */
    private boolean multiSelect, lastRemoved;
    private RequestOptions requestOptions;

    public GridGalleryAdapter(List<String> mediaPaths, Context context, boolean selectedMulti) {
        this.mediaPaths = mediaPaths;
        this.context = context;
        this.multiSelect = selectedMulti;
        requestOptions = new RequestOptions();
        this.selectedPaths = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mediaPaths.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the path string; the id below is simply the position.
        return mediaPaths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Inflates a new cell and holder on every call instead of using the recycled view
        // argument, so no state carries over between positions.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.horizontal_gallery_item, null);
        GridItemHolder gridItem = new GridItemHolder(v);
        if (MediaFileUtils.isVideoFile(mediaPaths.get(position))) {
            gridItem.typeIcon.setImageResource(R.drawable.ic_outline_videocam_24px);
        } else {
            gridItem.typeIcon.setImageResource(0);
        }
        // Image and tick are both set to a getWidth() by getWidth() square so the tick overlay
        // matches the thumbnail's area.
        gridItem.imageView.setLayoutParams(new FrameLayout.LayoutParams(MediaFileUtils.getWidth(), MediaFileUtils.getWidth()));
        gridItem.tickIcon.setLayoutParams(new FrameLayout.LayoutParams(MediaFileUtils.getWidth(), MediaFileUtils.getWidth()));
        // Tick and selected_bg background only for selected paths, and both cleared otherwise.
        if (selectedPaths != null && selectedPaths.contains(mediaPaths.get(position))) {
            gridItem.tickIcon.setImageResource(R.drawable.ic_outline_done_24px);
            gridItem.tickIcon.setBackgroundColor(context.getResources().getColor(R.color.selected_bg));
        } else {
            gridItem.tickIcon.setImageResource(0);
            gridItem.tickIcon.setBackgroundColor(0);
        }
        // Videos load the frame at time 0; both branches show the placeholder while loading.
        if (MediaFileUtils.isVideoFile(mediaPaths.get(position))) {
            RequestBuilder<Drawable> request = Glide.with(context).load(mediaPaths.get(position));
            request.apply(requestOptions.frame(0).placeholder(R.drawable.image_placeholder_icon));
            request.into(gridItem.imageView);
        } else {
            RequestBuilder<Drawable> request = Glide.with(context).load(mediaPaths.get(position));
            request.apply(requestOptions.placeholder(R.drawable.image_placeholder_icon));
            request.into(gridItem.imageView);
        }
        // Both listeners capture the final position parameter of this call.
        v.setOnLongClickListener((view1) -> onItemLongClick(position, view1));
        v.setOnClickListener((view1) -> onItemClick(position, view1));
        return v;
    }

    /**
     * Acts only in multi-select mode. It toggles the path and refuses to add once the selection
     * holds FILE_LIMIT_TO_SHARE or more, showing a toast instead. The count is sent to the
     * activity afterwards, even after a caught exception, and then every cell is redrawn;
     * returning true consumes the long press.
     */
    private boolean onItemLongClick(int position, View view1) {
        if (multiSelect) {
            try {
                if (selectedPaths.contains(mediaPaths.get(position)) && selectedPaths.size() > 0) {
                    selectedPaths.remove(mediaPaths.get(position));
                    lastRemoved = true;
                } else {
                    lastRemoved = false;
                    if (selectedPaths.size() >= Constants.FILE_LIMIT_TO_SHARE) {
                        Toast.makeText(context, "Can't share more than " + Constants.FILE_LIMIT_TO_SHARE + " media files", Toast.LENGTH_LONG).show();
                    } else {
                        selectedPaths.add(mediaPaths.get(position));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((CameraGalleryActivity) context).onSelectionCountChanged(selectedPaths.size());
            notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Single-select mode passes the path straight to onMediaSelected. Multi-select mode toggles
     * the path, refusing an add only when the size equals the limit.
     */
    private void onItemClick(int position, View view1) {
        if (!multiSelect) {
            ((CameraGalleryActivity) context).onMediaSelected(mediaPaths.get(position));
        } else {
            if (selectedPaths.contains(mediaPaths.get(position))) {
                selectedPaths.remove(mediaPaths.get(position));
                lastRemoved = true;
            } else {
                lastRemoved = false;
                if (selectedPaths.size() == Constants.FILE_LIMIT_TO_SHARE) {
                    Toast.makeText(context, "Can't share more than " + Constants.FILE_LIMIT_TO_SHARE + " media files", Toast.LENGTH_LONG).show();
                } else {
                    selectedPaths.add(mediaPaths.get(position));
                }
            }
            // A single newly added item is handled like a plain selection
            if (selectedPaths.size() <= 1) {
                // Example: a first pick (size 1, not removed) calls onMediaSelected, a second pick
                // calls onSelectionCountChanged(2), and removing one of two calls
                // onSelectionCountChanged(1).
                if (lastRemoved) {
                    ((CameraGalleryActivity) context).onSelectionCountChanged(selectedPaths.size());
                } else {
                    ((CameraGalleryActivity) context).onMediaSelected(mediaPaths.get(position));
                }
            } else if (selectedPaths.size() > 1) {
                ((CameraGalleryActivity) context).onSelectionCountChanged(selectedPaths.size());
            } else {
                ((CameraGalleryActivity) context).onMediaSelected(mediaPaths.get(position));
            }
        }
        // Redraws every cell so tick overlays match the new selection.
        notifyDataSetChanged();
    }

    /**
     * Plain holder for the three image views; getView creates a new one on each call and does not
     * store it on the view.
     */
    class GridItemHolder {
        private AppCompatImageView imageView, typeIcon, tickIcon;

        GridItemHolder(View itemView) {
            imageView = itemView.findViewById(R.id.imagePreview);
            typeIcon = itemView.findViewById(R.id.mediaType);
            tickIcon = itemView.findViewById(R.id.tick);
        }
    }

    /**
     * Empties the selection and redraws without informing the activity.
     */
    public void clearSelection() {
        selectedPaths.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

}
