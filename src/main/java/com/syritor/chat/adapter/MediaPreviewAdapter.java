/*
 * Shows one kind of chat media in the previews on the user details and group settings screens: a
 * grid of image and video thumbnails, a list of documents, or a list of voice recordings. The
 * mediaType given to the constructor decides which layout is inflated, which views the ViewHolder
 * looks up and which bind branch runs. A null message in the gallery list is drawn as an arrow
 * tile. For recordings, the adapter binds MediaPlayerService, becomes its PlaybackListener once
 * connected, and keeps the one row being played in playingHolder, which togglePlayback sets and
 * the progress callbacks update.
 */
package com.syritor.chat.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.model.chatmodel.Message;
import com.syritor.services.chathelper.MediaPlayerService;
import com.syritor.ui.activities.chatmodule.GroupSettingActivity;
import com.syritor.ui.activities.chatmodule.UserDetailsActivity;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.DateUtils;
import com.syritor.util.StringUtility;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom adapter for the media previews on the user details and group settings screens
 */

public class MediaPreviewAdapter extends RecyclerView.Adapter<MediaPreviewAdapter.ViewHolder>
		implements MediaPlayerService.PlaybackListener {

	/**
	 * Backs every row; entries may be null in gallery mode, and the service's position arguments
	 * index into this list.
	 */
	private List<Message> messages;

	private Context context;

	/**
	 * Display width in pixels; gallery cells and thumbnails are a quarter of it on each side.
	 */
	private int screenWidth;

	private OnMediaClickListener listener;

	/**
	 * Null until onServiceConnected runs and after a disconnect; while it is null, taps cannot
	 * start playback.
	 */
	private MediaPlayerService mediaService;

	/**
	 * The single recording row whose seek bar and play button follow the service's progress.
	 */
	private ViewHolder playingHolder;
	
	/**
	 * Non-null once a bind has been requested; togglePlayback checks it so that it does not bind
	 * twice.
	 */
	private ServiceConnection serviceConnection;
	
	/**
	 * Fixed for the adapter's life; with a value outside 0 to 2, onCreateViewHolder inflates no
	 * view.
	 */
	private int mediaType; // 0--gallery 1--documents 2--recordings 

	public MediaPreviewAdapter(List<Message> messages, Context context, OnMediaClickListener listener, int type) {
		this.messages = messages;
		this.context = context;
		DisplayMetrics metrics = new DisplayMetrics();
		// Any context that is not a UserDetailsActivity is cast to GroupSettingActivity, so any
		// other activity throws ClassCastException here.
		if(context instanceof UserDetailsActivity) {
		((UserDetailsActivity) context).getWindowManager()
									   .getDefaultDisplay()
									   .getMetrics(metrics);
		} else {
			((GroupSettingActivity) context).getWindowManager()
										   .getDefaultDisplay()
										   .getMetrics(metrics);
		}
		screenWidth = metrics.widthPixels;
		this.listener = listener;
		this.mediaType = type;

		// Only the recordings mode binds the player service.
		if (mediaType == 2)
			bindMediaService();
		
	}

	private void bindMediaService() {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				// The cast needs a MediaPlayerService.LocalBinder, which a bound service returns
				// only to clients in its own process.
				MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
				mediaService = binder.getService();
				// The service now reports progress, completion and errors through this adapter's
				// PlaybackListener methods.
				mediaService.setListener(MediaPreviewAdapter.this);
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				mediaService = null;
			}
		};
		
		Intent intent = new Intent(context, MediaPlayerService.class);
		// The bind completes later, so mediaService stays null until onServiceConnected runs.
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public MediaPreviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		switch (mediaType) {
			case 0:
				view = LayoutInflater.from(parent.getContext())
									 .inflate(R.layout.media_gallary_item, parent, false);
				break;
			case 1:
				view = LayoutInflater.from(parent.getContext())
									 .inflate(R.layout.media_documents_items, parent, false);
				break;
			case 2:
				view = LayoutInflater.from(parent.getContext())
									 .inflate(R.layout.media_recording_items, parent, false);
				break;
		}

		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final Message message = messages.get(position);
		// The message may be null in gallery mode; the index is stored only when there is one.
		if (message != null) {
			message.setAdapterPosition(position);
		}

		if (mediaType == 0) {
			if (message != null) {
				holder.typeIcon.setVisibility(View.VISIBLE);
				String url = message.getLocalFileUrl();
				// Without a valid local path, the URL is built from the JSON image key; if parsing
				// fails, url keeps its old value.
				if (!StringUtility.validateString(url)) {
					try {
						JSONObject json = new JSONObject(message.getMsg());
						String key = json.getString("amazone_image_key");
						url = ChatUtility.getAmazonImageURL(key, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);
				RequestOptions options = new RequestOptions();
				// Decodes at a quarter of the screen width, centre-cropped; a 1080 px wide screen
				// gives 270 by 270 px thumbnails.
				requestBuilder.apply(options.override(screenWidth / 4, screenWidth / 4).centerCrop());

				requestBuilder.into(holder.imageView);
				// View types 2 and 102 get the camera icon; every other type gets the video icon.
				if (message.getViewType() == 2 ||
						message.getViewType() == 102)
					holder.typeIcon.setImageResource(R.drawable.ic_camera_alt_white_24dp);
				else
					holder.typeIcon.setImageResource(R.drawable.ic_video_camera);
			} else {
				// A null entry is drawn as an arrow tile with no type icon; the icon is made
				// visible again above when the recycled cell next shows a real message.
				holder.typeIcon.setVisibility(View.GONE);
				holder.imageView.setImageResource(R.drawable.ic_arrow_right);
			}
		} else if (mediaType == 1) {

			try {
				// Unlike the gallery branch, a null message here throws, and the catch below
				// swallows it, leaving the recycled row's old content.
				JSONObject json = new JSONObject(message.getMsg());
				String amazonUrl = json.getString("amazone_image_key");
				String fname = json.optString("fname");
				if (amazonUrl != null && !amazonUrl.isEmpty()) {
					String amazoneUrl = amazonUrl.substring(amazonUrl.lastIndexOf("/") + 1, amazonUrl.length());

					ChatUtility.setDocName(context, fname, holder.docNameText,
							ChatUtility.getUserName(message.getUserName(), context));
					// The substrings are tested in order and the first match wins; when none
					// matches, the previous icon stays.
					if (amazonUrl.contains(".pdf")) {
						holder.docIcon.setImageResource(R.drawable.ic_pdf_copy);
					} else if (amazonUrl.contains(".doc")) {
						holder.docIcon.setImageResource(R.drawable.ic_doc_copy);
					} else if (amazonUrl.contains(".xls")) {
						holder.docIcon.setImageResource(R.drawable.ic_xls_copy);
					} else if (amazonUrl.contains(".ppt")) {
						holder.docIcon.setImageResource(R.drawable.ic_ppt);
					} else if (amazonUrl.contains(".txt")) {
						holder.docIcon.setImageResource(R.drawable.ic_doc_copy);
					}
					holder.docTimeText.setText(DateUtils.convert_24h_to_12h(message.getMsgTime()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mediaType == 2) {
			holder.timeText.setText(DateUtils.convert_24h_to_12h(message.getMsgTime()));
			// Only the seek bar is disabled on bind; the play icon and playingHolder are left as
			// they were, so a recycled row can keep a pause icon or stay attached to the playing
			// track.
			holder.progressBar.setEnabled(false);

			holder.playButton.setOnClickListener(v ->
					togglePlayback(message, holder, v)
			);

			try {
				JSONObject json = new JSONObject(message.getMsg());
				int duration = json.getInt("duration");
				// The duration is in seconds and is shown as minutes and seconds with the hours
				// dropped: 125 gives "02:05", as does 3725.
				long millisec = duration * 1000;
				String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisec) -
								TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisec)),
						TimeUnit.MILLISECONDS.toSeconds(millisec) -
								TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisec)));

				holder.durationText.setText(hms);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		public ImageView imageView;

		public ImageButton playButton;

		public ImageView typeIcon;

		public ImageView docIcon;

		public TextView docNameText;

		public TextView docTimeText;

		public SeekBar progressBar;

		public TextView durationText;

		public TextView timeText;

		public ViewHolder(View itemView) {
			super(itemView);

			switch (mediaType) {
				case 0:
					imageView = itemView.findViewById(R.id.image);
					typeIcon = itemView.findViewById(R.id.iv_small_icon);

					// Makes every gallery cell a square a quarter of the screen wide, the same
					// size Glide decodes.
					itemView.getLayoutParams().width = screenWidth / 4;
					itemView.getLayoutParams().height = screenWidth / 4;

					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								// Passes the tapped message, which may be the null entry behind
								// the arrow tile, to the listener.
								listener.onMediaSelected(messages.get(getPosition()));
							}
						}
					});
					break;
				case 1:
					docIcon = itemView.findViewById(R.id.user_imgview);
					docNameText = itemView.findViewById(R.id.username_tv);
					TextView docTypeTv = itemView.findViewById(R.id.lastmsg_tv);

					docTimeText = itemView.findViewById(R.id.time_tv);

					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Message message = messages.get(getPosition());
							String filename = "";

							// no local copy: look for the document in the received documents directory
							if (message.getLocalFileUrl() == null) {
								// Builds the path from the text the row shows as the document
								// name, so it finds the file only if that text matches the name on
								// disk.
								filename = BaseApp.getInstance()
												  .getDirectoryPath(BaseApp.DirectoryType.DOCUMENTRECIEVE) + "/" + docNameText.getText()
																												.toString()
																												.replace("", "");
							} else {
								filename = message.getLocalFileUrl();
							}

							File file = new File(filename);
							Intent intent = new Intent(Intent.ACTION_VIEW);

							// Chooses the MIME type by a substring of the path; with no match, the
							// intent carries no data and type.
							if (filename.contains(".doc") || filename.contains(".docx")) {
								intent.setDataAndType(Uri.fromFile(file), "application/msword");
							} else if (filename.contains(".pdf")) {
								intent.setDataAndType(Uri.fromFile(file), "application/pdf");
							} else if (filename.contains(".ppt") || filename.contains(".pptx")) {
								intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
							} else if (filename.contains(".xls") || filename.contains(".xlsx")) {
								intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
							} else if (filename.contains(".txt") || filename.contains(".txt")) {
								intent.setDataAndType(Uri.fromFile(file), "text/plain");
							}

							// Starts a viewer only if some installed app resolves the intent;
							// otherwise a short toast reports that no app is available.
							if (intent.resolveActivity(context.getPackageManager()) != null)


								context.startActivity(intent);
							else
								Toast.makeText(context, context.getResources()
															   .getString(R.string.noappavailable), Toast
										.LENGTH_SHORT)
									 .show();
						}
					});
					break;
				case 2:
					progressBar = itemView.findViewById(R.id.seekbar_player);
					playButton = itemView.findViewById(R.id.ib_play);
					durationText = itemView.findViewById(R.id.txt_audio_time);
					timeText = itemView.findViewById(R.id.msg_time_chat);
					break;
			}
		}
	}

	/**
	 * While the service is still binding, this tap does nothing more. Playback needs a later tap
	 * once mediaService is set.
	 */
	private void togglePlayback(Message message, ViewHolder holder, View v) {
		// This adapter has no method that clears serviceConnection, so after the constructor has
		// bound, this branch is not taken.
		if (mediaService == null && serviceConnection == null) {
			bindMediaService();
		}

		if (mediaService != null) {
			// If we are already playing on same item
			if (message.get_id() == mediaService.currentId() && mediaService.isPlaying()) {
				// A tap on the row that is playing pauses it; any other tap starts this message
				// instead.
				mediaService.pausePlayback();
			} else {
				mediaService.play(message);

				// The previous row's seek bar is disabled and its icon reset before progress moves
				// to the new holder.
				if (playingHolder != null) {
					playingHolder.progressBar.setEnabled(false);
					playingHolder.playButton.setImageResource(R.drawable.ic_play_btn);
				}

				playingHolder = holder;
			}
		}
	}

	@Override
	public void onProgress(int position, int currentDuration, int totalDuration, boolean isPlaying) {
		// Progress is stored on the message even when no row shows it, so the values stay when the
		// row is off screen.
		if (position > -1 && position < getItemCount()) {
			Message message = messages.get(position);
			message.setAdapterPosition(position);

			message.setMpPosition(currentDuration);
			message.setMpDuration(totalDuration);
		}

		if (playingHolder != null) {
			if (isPlaying) {
				// The first tick of a playback enables the seek bar, sets its maximum to
				// totalDuration and shows the pause icon; later ticks only set the progress.
				if (!playingHolder.progressBar.isEnabled()) {
					playingHolder.progressBar.setEnabled(true);
					playingHolder.progressBar.setMax(totalDuration);
					playingHolder.playButton.setImageResource(R.drawable.ic_pause_btn);
				}
				playingHolder.progressBar.setProgress(currentDuration);
			} else {
				// A tick with isPlaying false puts the row back to idle and detaches it, so later
				// ticks change no row until the next tap.
				playingHolder.progressBar.setEnabled(false);
				playingHolder.playButton.setImageResource(R.drawable.ic_play_btn);
				playingHolder = null;
			}
		}
	}

	@Override
	public void onPlaybackError(int position) {
		// For a position in range, the stored play position and duration go back to zero, and no
		// row is redrawn.
		if (position < messages.size()) {
			Message message = messages.get(position);
			if (position < getItemCount()) {
				message.setAdapterPosition(position);

				message.setMpPosition(0);
				message.setMpDuration(0);
			}
		}
	}

	@Override
	public void onPlaybackComplete(int position) {
		// Only the stored position is reset, keeping the duration, and then every row is redrawn.
		if (position > -1 && position < getItemCount()) {
			Message message = messages.get(position);
			message.setAdapterPosition(position);

			message.setMpPosition(0);
		}

		notifyDataSetChanged();
	}

	public interface OnMediaClickListener {

		void onMediaSelected(Message message);
	}

}
