/*
 * Shows a list of audio items, each with a radio button, and drives playback through a bound
 * AudioPlayerService. The constructor binds the service, and once it connects the adapter
 * registers itself as the service's PlaybackListener. Taps then flow from handleItemClick into the
 * service, while progress, error and completion callbacks flow back to update the AudioItem at the
 * reported adapter position. A tap leaves only the tapped item selected, and selection is stored
 * on the items themselves. The owner calls releaseService when done, which detaches the listener
 * and unbinds; a later tap binds again.
 */
package com.syritor.chat.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.model.chatmodel.AudioItem;
import com.syritor.services.chathelper.AudioPlayerService;

import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> implements
        AudioPlayerService.PlaybackListener {

    private ArrayList<AudioItem> items;
    private Context context;
    /**
     * Last tapped item, set on every tap whether or not the service is connected yet.
     */
    public AudioItem selectedItem = null;
    /**
     * Holder of the row last started with play; onProgress drops it as soon as a callback reports
     * that playback is not running.
     */
    private AudioViewHolder selectedHolder;
    /**
     * Null until onServiceConnected runs, and null again after disconnection or releaseService, so
     * every use checks it first.
     */
    private AudioPlayerService playbackService;
    /**
     * Set from binding until releaseService; handleItemClick reads its null value as the signal to
     * bind again.
     */
    private ServiceConnection serviceConnection;

    public AudioListAdapter(Context context, ArrayList<AudioItem> items) {
        this.items = items;
        this.context = context;
        // Binding is asynchronous, so playbackService stays null for a while, and taps during that
        // time select an item but start no playback.
        bindPlaybackService();
    }

    private void bindPlaybackService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast assumes the binder handed back is the service's LocalBinder.
                AudioPlayerService.LocalBinder localBinder = (AudioPlayerService.LocalBinder) binder;
                playbackService = localBinder.getService();
                // From here on the service reports onProgress, onPlaybackError and
                // onPlaybackComplete to this adapter.
                playbackService.setListener(AudioListAdapter.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped and serviceConnection stays set, so
                // handleItemClick does not bind again; with BIND_AUTO_CREATE the system reconnects
                // through this same connection.
                playbackService = null;
            }
        };

        Intent svc = new Intent(context, AudioPlayerService.class);
        context.bindService(svc, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_files_items, parent, false);

        // Forces full width and content height on the row, replacing whatever layout params the
        // inflated root received.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AudioViewHolder holder, final int position) {
        final AudioItem item = items.get(position);
        holder.titleText.setText(item.getmTitle());
        holder.albumText.setText(item.getmAlbumName());
        holder.artistText.setText(item.getmArtist());
        holder.durationText.setText(item.getmFormattedDuration());
        if (item.isSeleced()) {
            holder.selectRadio.setChecked(true);
        } else {
            holder.selectRadio.setChecked(false);
        }
        // The lambda captures the position of this bind, and notifyDataSetChanged in
        // handleItemClick rebinds every row, which refreshes it.
        holder.itemView.setOnClickListener(v -> handleItemClick(position, item, holder, v));
        holder.selectRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding to the row's own click keeps a single path, so tapping the radio runs
                // handleItemClick just like tapping the row.
                holder.itemView.performClick();
            }
        }); // triggers itemview onClick
    }

    private void handleItemClick(int position, AudioItem item, AudioViewHolder holder, View v) {
        // Clearing before marking leaves exactly the tapped item selected, and the full refresh
        // redraws every radio button from isSeleced.
        clearSelections();
        items.get(position).setSeleced(true); // check isSelected in list
        notifyDataSetChanged(); // updates radio buttons
        selectedItem = item;

        // Both are null only after releaseService; the new binding completes later, so this tap
        // itself plays nothing.
        if (playbackService == null && serviceConnection == null) {
            bindPlaybackService();
        }

        if (playbackService != null) {

            // Tapping the item that is playing pauses it, and any other case, including the same
            // item while paused, calls play. Example: tap A plays A, tap A again pauses, and a
            // third tap on A calls play(A).
            if (item.getmId().equals(playbackService.currentId()) && playbackService.isPlaying()) {
                playbackService.pausePlayback();
            } else {
                playbackService.play(item);
                selectedHolder = holder;
            }

        }
    }

    private void clearSelections() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSeleced(false);
        }
    }

    /**
     * Modify properties in item at the adapter position
     * Modify properties in selectedHolder if playback is no longer in progress based on PlaybackListener
     */
    @Override
    public void onProgress(int adapterPosition, int position, int duration, boolean isPlaying) {
        // Positions outside the list are ignored. Playback position and duration are stored on the
        // item without any notify call.
        if (adapterPosition > -1 && adapterPosition < getItemCount()) {
            AudioItem audioItem = items.get(adapterPosition);
            audioItem.setAdapterPosition(adapterPosition);
            audioItem.setMpPosition(position);
            audioItem.setMpDuration(duration);
        }

        if (selectedHolder != null) {
            if (!isPlaying) {
                // controller knows it's paused, ui state paused
                selectedHolder = null;
            }
        }
    }

    /**
     * Reset item values at adapter position
     */
    @Override
    public void onPlaybackError(int adapterPosition) {
        // Zeroes both the playback position and the duration of the failed item; nothing is
        // redrawn.
        if (adapterPosition > -1 && adapterPosition < items.size()) {
            AudioItem audioItem = items.get(adapterPosition);
            if (adapterPosition < getItemCount()) {
                audioItem.setAdapterPosition(adapterPosition);
                audioItem.setMpPosition(0);
                audioItem.setMpDuration(0);
            }
        }
    }

    /**
     * Set item values at adapter position
     */
    @Override
    public void onPlaybackComplete(int adapterPosition) {
        // Rewinds the finished item to position 0 but keeps its duration; the refresh below runs
        // even when the position is out of range.
        if (adapterPosition > -1 && adapterPosition < getItemCount()) {
            AudioItem audioItem = items.get(adapterPosition);
            audioItem.setAdapterPosition(adapterPosition);
            audioItem.setMpPosition(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Undoes the constructor's work; the binding on context stays in place until this runs.
     */
    public void releaseService() {
        if (playbackService != null) {
            playbackService.setListener(null);
            playbackService = null;
        }

        if (serviceConnection != null) {
            // unbindService throws when the connection is not bound; the exception is ignored so
            // the connection is still cleared below.
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
            }
            // Clearing this lets the next tap in handleItemClick bind the service again.
            serviceConnection = null;
        }
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView artistText;
        TextView durationText;
        TextView albumText;
        RadioButton selectRadio;

        AudioViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_audioname);
            artistText = itemView.findViewById(R.id.tv_audio_artist);
            durationText = itemView.findViewById(R.id.time_tv);
            albumText = itemView.findViewById(R.id.tv_audio_type);
            selectRadio = itemView.findViewById(R.id.rb_select_audio);
        }
    }
}
