package com.syritor.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.YoYo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.message.Messages;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.services.chathelper.ChatSendSecretMessage;
import com.syritor.services.chathelper.DownloadFileService;
import com.syritor.services.chathelper.MediaPlayerService;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.ui.activities.chatmodule.ImageSlider;
import com.syritor.ui.activities.chatmodule.ViewLiveLocationActivity;
import com.syritor.ui.widget.BubbleLayoutUi;
import com.syritor.ui.widget.ProgressWheel;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.MessageUtills;
import com.syritor.util.Constants;
import com.syritor.util.DateUtils;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter responsible for rendering chat messages of mixed types.
 */
public class MessageAdapter2 extends RecyclerView.Adapter<MessageAdapter2.MessageViewHolder> implements MediaPlayerService.PlaybackListener, Filterable {

    /**
     * Used for resources, content queries, service binding and starting activities; most click
     * handlers also cast it to ChatActivity to reach longPressLayout, layoutManager, forwarding
     * and selection callbacks, so any other Activity makes those paths throw ClassCastException.
     */
    final Activity activity;
    /**
     * The type of the item bound most recently.
     */
    int viewType;
    /**
     * Callback invoked when live location state changes.
     */
    public interface LiveLocationListener {
        /**
         * Called by stopLiveLocation, cancelLiveLocation, endLiveLocation and by a countdown's
         * onFinish; isStartLocationLive is true for outgoing location rows (type 5) and false for
         * incoming ones (type 105), as onBindViewHolder passes it to bindLocationShare.
         */
        void onLiveLocationFinished(Message message, boolean isStartLocationLive);
    }
    /**
     * Set through setListener; onBindViewHolder calls it for each bound position that
     * indexDatePositions put into datePositions, and skips the call while it is null.
     */
    private DatePositionListener highlightListener;

    /**
     * Listener notified when a date-separator position is bound.
     */
    public interface DatePositionListener {
        /**
         * Receives the position argument given to onBindViewHolder, not the holder's own adapter
         * position.
         */
        void onDatePositionBound(int position);
    }

    /**
     * Holder whose seek bar and play icon currently show playback: a bind adopts it when the
     * service is playing that message, a play tap swaps it after resetting the old one to the play
     * icon, and onProgress clears it once playback stops.
     */
    private MessageViewHolder playingHolder;
    /**
     * Null until onServiceConnected delivers the binder, and set back to null on disconnect or in
     * releasePlayerService, so every use checks for null first. Because binding completes later, a
     * play tap that finds it null only starts a new bind and plays nothing in that tap.
     */
    private MediaPlayerService playerService;
    /**
     * Connection of the most recent bind; bindPlaybackService unbinds the previous one before
     * replacing it, and releasePlayerService unbinds this one.
     */
    private ServiceConnection playerConnection;
    /**
     * Maps a message's _id to the holder that last bound it, written on every bind and removed in
     * removeMessage; updateMessage uses it to rebind media, contact and crypto rows in place. A
     * later bind for the same id overwrites the entry.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, MessageViewHolder> holdersByMessageId = new HashMap<>();
    /**
     * Messages picked in long-press mode, in tap order; only messages for which
     * ChatUtility.checkIfMessageisSecret is true are added, and membership tests use indexOf and
     * remove, so they rely on Message.equals.
     */
    public ArrayList<Message> selectedMessages = new ArrayList<>();
    /**
     * Result of the last filter run, written on the filter's worker thread; an empty query makes
     * it the very messages list, not a copy.
     */
    public ArrayList<Message> filteredMessages = new ArrayList<>(0);
    /**
     * Within this class it is only appended to: each publishResults adds the whole filtered list
     * again, so repeated searches accumulate entries.
     */
    public ArrayList<Message> searchResults = new ArrayList<>(0);
    /**
     * When non-empty, setLinkedText highlights every case-insensitive match of it in message text;
     * the empty default turns highlighting off.
     */
    public String searchText = "";
    /**
     * Live-location messages, keyed by _id, whose countdown has been started;
     * startLocationCountdown checks it so rebinding a row does not start a second timer for the
     * same message. This class never removes entries.
     */
    HashMap<Integer,Message> countdownMessages = new HashMap<>();
    /**
     * Positions whose message has a date. The set is rebuilt by indexDatePositions.
     */
    private HashSet<Integer> datePositions = new HashSet<>();
    /**
     * Rows in display order, so a list index equals an adapter position; addMessages and
     * setMessages adopt the caller's list object itself when this one is empty.
     */
    private ArrayList<Message> messages = new ArrayList<>(0);
    /**
     * Forwarded to every ChatHelperService send call; when true, onBindViewHolder also shows the
     * status icon and the sender's name on incoming rows.
     */
    private boolean isGroup = false;
    /**
     * Highest position that animateItemEntry has faded in; rows at or below it are not animated
     * again, so scrolling back up shows them without the fade.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Compared ignoring case with "yes" on notification rows: "yes" hides the encryption icon and
     * any other value shows it.
     */
    private String chatFlag = "";
    /**
     * Placeholder image for the audio_image view of incoming rows (getIsIncoming() == 1); see
     * applyImageLayer.
     */
    private String defaultImageUrl = "";
    /**
     * Placeholder image for audio_image on every row that is not incoming.
     */
    private String fallbackImageUrl = "";
    /**
     * Unboxed in bindStatusIcon, so it must not be null; false forces every status icon to the
     * seen state.
     */
    private Boolean readReceiptsEnabled;
    /**
     * One flag shared by all countdowns: a stop or cancel tap sets it so each running
     * CountDownTimer cancels on its next tick, and only a timer's onFinish sets it back to false.
     */
    private boolean locationStopped = false;
    /**
     * Receives onLiveLocationFinished from the stop taps and from expired countdowns; it is called
     * without a null check.
     */
    private LiveLocationListener locationListener;
    /**
     * Adapter position that bindUnreadLabel decorates with the unread header; -1 means no row,
     * which is what resetUnreadPosition restores.
     */
    private int unreadPosition = -1;
    /**
     * Number shown in the unread header; setUnreadCount overwrites it and updateMessage adds one
     * for each newly inserted message.
     */
    private int unreadCount = 0;

    /**
     * Stores the display settings and listener, then starts binding MediaPlayerService at once so
     * playerService is usually ready before the first play tap; the binding lasts until
     * releasePlayerService unbinds it.
     */
    public MessageAdapter2(Activity activity, String chatFlag, String defaultImageUrl, String fallbackImageUrl, Boolean readReceiptsEnabled, LiveLocationListener locationListener) {
        super();
        this.activity = activity;
        this.chatFlag = chatFlag;
        this.defaultImageUrl = defaultImageUrl;
        this.fallbackImageUrl = fallbackImageUrl;
        this.readReceiptsEnabled = readReceiptsEnabled;
        this.locationListener = locationListener;
        bindPlaybackService();
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, so date positions already on screen are
     * reported to the new listener.
     */
    public void setListener(DatePositionListener listener) {
        this.highlightListener = listener;
        notifyDataSetChanged();
    }

    /**
     * With nothing selected the highlight is hidden; otherwise it is shown, sized to the card,
     * only for a message that is in selectedMessages. onBindViewHolder calls this for every
     * non-notification row, so a recycled holder never keeps a highlight that belongs to another
     * message.
     */
    private void bindSelection(final MessageViewHolder holder, final Message message) {
        if (selectedMessages.size() == 0) {
            holder.highlightView.setVisibility(View.GONE);
        } else {
            // indexOf relies on Message.equals, the same test toggleSelection uses when adding and
            // removing.
            if (selectedMessages.indexOf(message) >= 0) {
                setSecretHeight(holder, message);
            } else {
                holder.highlightView.setVisibility(View.GONE);
            }
        }
        if (holder.ownerView != null) {
            // A long press starts or extends selection through onMessageLongPress, which returns
            // true so the event is consumed and no click follows.
            holder.ownerView.setOnLongClickListener(view -> onMessageLongPress(message, holder, view));
            // A tap on the row goes to toggleSelection, which edits the selection in selection
            // mode or, outside it, passes a reply tap to the activity.
            holder.ownerView.setOnClickListener(view -> onSelectionTap(holder, message, view));
        }
    }

    /**
     * Opens a document file from local storage for read-only viewing.
     * <p>
     * Attempts to identify the file type by extension (PDF, Word, Excel,
     * PowerPoint, or plain text) and dispatches a {@code Intent.ACTION_VIEW}
     * with an appropriate MIME type.  If no app can handle the MIME type,
     * the intent is silently dropped via {@code resolveActivity} check.
     * <p>
     * Short-circuits when the long-press selection toolbar is open — delegates
     * to the parent item's click handler which toggles selection instead.
     *
     * @param holder    the view holder whose {@code ownerView} receives the
     *                  click when selection mode is active.
     * @param localPath absolute file system path string for the locally
     *                  stored document.
     * @param view      the clicked view (unused, satisfies listener
     *                  signature).
     */
    private void openLocalDocument(MessageViewHolder holder, String localPath, View view) {
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            File file = new File(localPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Extensions are tested as substrings in this order, so ".docx" is caught by ".doc",
            // and a path like "notes.pdf.txt" opens as application/pdf because ".pdf" is tested
            // before ".txt". A path matching none leaves the intent without data or type.
            if (localPath.contains(".doc") || localPath.contains(".docx")) {
                // Word Document
                intent.setDataAndType(Uri.fromFile(file), "application/msword");
            } else if (localPath.contains(".pdf")) {
                // PDF file
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            } else if (localPath.contains(".ppt") || localPath.contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
            } else if (localPath.contains(".xls") || localPath.contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
            } else if (localPath.contains(".txt")) {
                // Text file
                intent.setDataAndType(Uri.fromFile(file), "text/plain");
            }
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Checks whether the supplied message contains a reply type.
     *
     * @param message message payload to inspect
     * @return {@code true} when the JSON type is {@code reply}
     */
    private boolean isReplyMessage(Message message) {
        // Also false for plain-text bodies, because hasJsonType swallows the parse error.
        return hasMessageType(message, "reply");
    }

    /**
     * Onclick listener for viewing an ended live location.
     */
    private void openLiveLocationStart(String topic, boolean isStartLiveLocation, View view) {
        // Starts the viewer with flag 53, the same value bindLocationContent assigns to incoming
        // (type 105) location rows.
        launchLiveLocation(activity, 53, topic, isStartLiveLocation);
    }

    /**
     * Checks if a message has a specific type field value in its JSON.
     *
     * @param message message to inspect
     * @param type    expected type string
     * @return {@code true} when the type field matches
     */
    private boolean hasMessageType(Message message, String type) {
        // Parses the body on every call; the spacing methods call it for both the current and the
        // next row on each bind.
        return hasJsonType(message.getMsg(), type);
    }

    /**
     * Onclick listener forwarding an outgoing video.
     */
    private void openChatFromVideo(MessageViewHolder holder, Message message, View view) {
        // While longPressLayout is visible the tap is redirected to ownerView, whose click
        // listener runs toggleSelection, so forwarding never happens in selection mode; the same
        // guard opens the other forward, open and play handlers.
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            ((ChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Binds a notification (system) message to the holder.
     */
    private void bindNotificationMessage(Message message, MessageViewHolder holder) {
        // An empty body hides the whole bubble and stops; otherwise fromJID carries the text to
        // show, and notification_code "-5" also hides the encryption icon that onBindViewHolder
        // set from chatFlag just before this call.
        try {
            if (message.getMsg().isEmpty()) {
                holder.chatBubble.setVisibility(View.GONE);
                return;
            }
            JSONObject obj = new JSONObject(message.getMsg());
            String from = obj.getString("fromJID");
            String staticabc = " " + AppPref.getSelectedLanguage();
            String  code = obj.getString("notification_code");
            // Maps code "-5" to 0 and every other code to -1, so only "-5" reaches the case that
            // hides encryptIcon; other codes leave it as onBindViewHolder set it.
            int cde = "-5".equals(code) ? 0 : -1;
            switch (cde) {
                case 0:
                    holder.encryptIcon.setVisibility(View.GONE);
                    break;
            }
            try {
                // Broadcast-list texts arrive in English or German; every non-digit becomes a
                // space and the result is trimmed, so "...with 3 recipients" yields "3" for
                // R.string.broadcastinitialmsg, while a text with two numbers keeps the spaces
                // between them.
                if (from.startsWith("You created a broadcast list with") || from.startsWith("Du hast eine Broadcast-Liste mit")) {
                    String phone = from.replaceAll("[^\\d]", " ");
                    holder.notificationText.setText(String.format(activity.getString(R.string.broadcastinitialmsg), phone.trim()));

                } else if (from.contains(activity.getString(R.string.encryptionmsg))) {
                    String encryptionMsg = String.format(activity.getString(R.string.encryptionmsg));
                    holder.notificationText.setText(encryptionMsg);
                } else if (from.startsWith("You set the self-destruct timer to") || from.startsWith("Du hast den Selbstzerst\u00f6rungs-Timer eingestellt auf")) {
                    String phone = from.replaceAll("[^\\d]", " ");
                    holder.notificationText.setText(String.format(activity.getResources().getString(R.string.secretadd)) + " " + phone.trim() + " " + String.format(activity.getResources().getString(R.string.sec)));

                } else if (from.startsWith("You have removed the self-destruct timer") || from.startsWith("Du hast den Selbstzerst\u00f6rungs-Timer entfernt")) {
                    holder.notificationText.setText(String.format(activity.getResources().getString(R.string.secretremove)));

                } else {
                    holder.notificationText.setText(from);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.chatBubble.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether JSON payload has the specified type field.
     */
    private boolean hasJsonType(String msg, String expectedType) {
        // Exact, case-sensitive comparison of the "type" field; malformed JSON or a missing "type"
        // key throws JSONException inside, which is swallowed, so the answer is false.
        boolean isType = false;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.getString("type").compareTo(expectedType) == 0) {
                isType = true;
            }
        } catch (JSONException ignored) {
        }
        return isType;
    }

    /**
     * Onclick listener for finishing live location.
     */
    private void stopLiveLocation(Message message, boolean isStartLocationLive, View view) {
        // Sets the shared locationStopped flag, which makes every running countdown cancel on its
        // next tick, then reports the end to locationListener.
        locationStopped = true;
        locationListener.onLiveLocationFinished(message, isStartLocationLive);
    }

    /**
     * Reads amazone_image_key, message and duration (seconds, turned into milliseconds, so 75
     * becomes 75000) from the JSON body; a secret audio shows the placeholder text while
     * secretTime is empty and the player once it is set, and a plain audio goes straight to
     * bindAudioPlayback. A malformed body is logged and the row keeps its recycled state.
     */
    private void bindIncomingAudio(final MessageViewHolder holder, final int i, final Message message) {
        try {
            JSONObject object = new JSONObject(message.getMsg());
            String imageKey = object.getString("amazone_image_key");
            // leftArrowRightArrowBrk holds the full-size URL for the key (second argument false);
            // bindAudioPlayback derives the local file name from it and downloads from it.
            String leftArrowRightArrowBrk = ChatUtility.getAmazonImageURL(imageKey, false);
            String messageText = object.getString("message");
            int duration = object.getInt("duration") * 1000; // seconds to milliseconds

            // The marker inside the text flags a secret message, and an empty secretTime means it
            // has not been revealed yet.
            if (messageText.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                if (message.getSecretTime().isEmpty()) {
                    holder.cardView.setVisibility(View.GONE);
                    holder.secretCard.setVisibility(View.VISIBLE);
                    holder.messageText.setVisibility(View.VISIBLE);
                    setLinkedText(holder.messageText, activity.getResources().getString(R.string.secret_msg), false, "receiver");
                    applySecretLayout(holder.messageText, true);
                } else {
                    holder.cardView.setVisibility(View.VISIBLE);
                    holder.messageText.setVisibility(View.GONE);
                    holder.secretCard.setVisibility(View.GONE);
                    if (!message.getSecretTime().isEmpty()) {
                        bindAudioPlayback(holder, i, message, duration, leftArrowRightArrowBrk);
                    }
                }
                // The reveal listener is attached in both branches, so a tap on the text view
                // always routes through revealSecretAudio.
                holder.messageText.setOnClickListener(view -> revealSecretAudio(holder, message, messageText, i, duration, leftArrowRightArrowBrk, view));
            } else {
                bindAudioPlayback(holder, i, message, duration, leftArrowRightArrowBrk);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the playback UI (play/pause, seek bar, duration label) of an
     * incoming audio message.
     * <p>
     * Determines the current state from the message's action field —
     * {@code DOWNLOADINGDONE} shows a play/pause toggle, {@code DOWNLOADINGFAIL}
     * shows a download button, and a {@code null} or progress action shows
     * the progress indicator and starts the download via
     * {@link DownloadFileService} when it is not running yet.
     * <p>
     * The {@code SECRETTIMER} state only updates the seek bar and play/pause icon.
     *
     * @param holder      the view holder to bind audio-specific views onto.
     * @param i           adapter position, stored as tag on the seek bar
     *                    and play button.
     * @param message     the persisted message containing the audio metadata
     *                    and lifecycle action.
     * @param duration    audio track duration in milliseconds.
     * @param imageUrl    the remote URL of the audio file.
     */
    private void bindAudioPlayback(final MessageViewHolder holder, int i, final Message message, int duration, String imageUrl) {
        // Shows minutes and seconds within the hour: 3725000 ms gives 62 minutes minus 60 = 2 and
        // 3725 seconds minus 3720 = 5, so "02:05"; whole hours are dropped.
        String timeString = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        holder.audioTimeText.setText(timeString);
        String name = FilenameUtils.getBaseName(imageUrl);
        String ext = FilenameUtils.getExtension(imageUrl);
        // Local target in the audio receive folder built from the URL's base name and extension,
        // e.g. a URL ending in "/abc.m4a" maps to that folder plus "/abc.m4a"; the retry handler
        // downloads to the same path.
        String localPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.AUDIORECIEVE) + "/" + name + "." + ext;
        int id = message.get_id();
        // During the secret timer only the icon and seek bar reflect whether the service is
        // playing this message; no listeners are attached in this branch.
        if (message.getMsgAction() != null && message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
            holder.audioSeekBar.setEnabled(true);
            if (playerService != null && playerService.currentId() == message.get_id() && playerService.isPlaying()) {
                holder.audioSeekBar.setEnabled(true);
                holder.playToggleIcon.setImageResource(R.drawable.ic_pause_btn);
                playingHolder = holder;
            } else {
                holder.audioSeekBar.setEnabled(false);
                holder.playToggleIcon.setImageResource(R.drawable.ic_play_btn);
            }
        } else if (message.getMsgAction() != null && !message.getMsgAction().toLowerCase().startsWith(ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING.name().toLowerCase())) {
            // Reached for any non-null action that is not a progress value: done shows the player,
            // failed shows the download icon, and any other action changes nothing.
            if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase().equals(message.getMsgAction().toLowerCase())) {
                holder.audioSeekBar.setEnabled(false);
                holder.audioProgress.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.playToggleIcon.setVisibility(View.VISIBLE);
                // Restores the position and length that onProgress or the playback callbacks saved
                // on the message, so a recycled row shows where playback stood.
                holder.audioSeekBar.setMax(message.getMpDuration());
                holder.audioSeekBar.setProgress(message.getMpPosition());
                // Only the message currently loaded and playing in the service gets the pause icon
                // and becomes playingHolder, so onProgress keeps updating this row.
                if (playerService != null && playerService.currentId() == message.get_id() && playerService.isPlaying()) {
                    holder.audioSeekBar.setEnabled(true);
                    holder.playToggleIcon.setImageResource(R.drawable.ic_pause_btn);
                    playingHolder = holder;
                } else {
                    holder.audioSeekBar.setEnabled(false);
                    holder.playToggleIcon.setImageResource(R.drawable.ic_play_btn);
                }
                // The tags hold the adapter position; the listeners look the message up when they
                // fire and ignore tags at or beyond messages.size().
                holder.playToggleIcon.setTag(i);
                holder.audioSeekBar.setTag(i);
                holder.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Seeks only for user drags on the message the service has loaded;
                        // setProgress calls from onProgress arrive with fromUser false and so
                        // never loop back into seekTo.
                        if (seekBar.getTag() != null && (Integer) seekBar.getTag() < messages.size()) {
                            Message m = messages.get((Integer) seekBar.getTag());
                            if (playerService != null && fromUser && m.get_id() == playerService.currentId()) {
                                playerService.seekTo(progress);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                holder.playToggleIcon.setOnClickListener(view -> onPlayToggle(holder, view));
            } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGFAIL.name().toLowerCase().equals(message.getMsgAction().toLowerCase())) { // failed
                holder.audioSeekBar.setEnabled(false);
                holder.playToggleIcon.setImageResource(R.drawable.ic_download_icon);
                holder.playToggleIcon.setVisibility(View.VISIBLE);
                holder.audioProgress.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                // A tap retries the download to the same local path from the same remote URL, tied
                // to the message id.
                holder.playToggleIcon.setOnClickListener(view -> retryAudioDownload(message, holder, localPath, id, imageUrl, view));
            }
        } else {
            // A null action or a progress value shows the spinner and progress overlay and hides
            // the play icon.
            holder.audioSeekBar.setEnabled(false);
            holder.playToggleIcon.setImageResource(R.drawable.ic_download_icon);
            holder.audioProgress.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.playToggleIcon.setVisibility(View.GONE);
            // Starts a download only when no progress has been reported: a value with "#" means
            // DownloadFileService is already running, so rebinding mid-download does not start a
            // second one. ChatUtility.updateMessageAction runs first for this message id.
            if (message.getMsgAction() == null || !message.getMsgAction().contains("#")) {
                ChatUtility.updateMessageAction(activity, message.get_id());
                DownloadFileService.startDownload(holder.playToggleIcon.getContext(), localPath, ChatConnectionHelper.Type.AUDIO_USER, id, imageUrl, false);
                // Plays a 300 ms Wobble on the play icon; if that run reports itself running, a
                // second Wobble is started and stopped at once, and a third one then plays.
                com.daimajia.androidanimations.library.Techniques technique = com.daimajia.androidanimations.library.Techniques.Wobble;
                YoYo.AnimationComposer animationComposer = YoYo.with(technique);
                animationComposer.duration(300L);
                if (animationComposer.playOn(holder.playToggleIcon).isRunning()) {
                    YoYo.AnimationComposer stopComposer = YoYo.with(technique);
                    stopComposer.duration(300L);
                    stopComposer.playOn(holder.playToggleIcon).stop(true);
                }
                holder.audioProgress.setVisibility(View.VISIBLE);
                YoYo.AnimationComposer wobbleComposer = YoYo.with(technique);
                wobbleComposer.duration(300L);
                wobbleComposer.playOn(holder.playToggleIcon);
            }
            // Progress values look like action#progress and the text after "#" is shown, so
            // "progressdownloading#42" shows "42".
            if (message.getMsgAction() != null && message.getMsgAction().contains("#")) {
                String[] msgActionArr = message.getMsgAction().split("#");
                holder.progressText.setText(msgActionArr[1]);
            }
        }
    }

    /**
     * On click listener for viewing live location.
     */
    private void openLiveLocationView(String topic, boolean isStartLiveLocation, View view) {
        launchLiveLocation(activity, 53, topic, isStartLiveLocation);
    }

    /**
     * Binds an incoming contact message to the holder.
     */
    private void bindIncomingContact(MessageViewHolder holder, Message message) {
        try {
            String contactName, contactNumber;

            JSONObject object = new JSONObject(message.getMsg());
            contactName = object.getString("contact_name");
            contactNumber = object.getString("contact_number");
            // Collapses a doubled plus, so "++49 170" becomes "+49 170" before
            // ChatUtility.getOnlyDigits reduces it for the query.
            String getrid  = contactNumber.contains("++") ? contactNumber.replace("++", "+") : contactNumber;
            String convertedNumber = ChatUtility.getOnlyDigits(getrid);
            UserQuery userQuery = new UserQuery();
            userQuery.wherePhoneIn(convertedNumber);
            UserCursor userCur = userQuery.query(activity.getContentResolver());
            // App users (isAppuser 1) get new_message; other known users, and unknown numbers that
            // ChatUtility.contactExists finds on the device, get invite; numbers found nowhere
            // also show the add-contact text and divider.
            if (userCur.moveToFirst()) {
                // user found
                holder.addContactText.setVisibility(View.GONE);
                holder.viewLine.setVisibility(View.GONE);
                holder.addMessageButton.setVisibility(View.VISIBLE);

                if (userCur.getIsAppuser() != null && userCur.getIsAppuser() == 1)
                    holder.addMessageButton.setText(activity.getString(R.string.new_message));
                else
                    holder.addMessageButton.setText(activity.getString(R.string.invite));
            } else {
                // user not found in local db
                if (ChatUtility.contactExists(activity, convertedNumber)) {
                    holder.addContactText.setVisibility(View.GONE);
                    holder.viewLine.setVisibility(View.GONE);
                    holder.addMessageButton.setVisibility(View.VISIBLE);
                    holder.addMessageButton.setText(activity.getString(R.string.invite));
                } else {
                    holder.addContactText.setVisibility(View.VISIBLE);
                    holder.viewLine.setVisibility(View.VISIBLE);
                    holder.addMessageButton.setVisibility(View.VISIBLE);
                    holder.addMessageButton.setText(activity.getString(R.string.invite));
                }
            }
            holder.timeText.setVisibility(View.VISIBLE);

            // For a secret contact the real name is the text before the marker; contactName is
            // later replaced with it so the add-contact handler never receives the marker.
            if (contactName.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                String secretName = contactName.substring(0, contactName.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d"));
                if (message.getSecretTime().isEmpty()) {
                    holder.cardView.setVisibility(View.GONE);
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.forwardContactIn.setVisibility(View.GONE);
                    setLinkedText(holder.messageText, activity.getResources().getString(R.string.secret_msg), false, "receiver");
                    applySecretLayout(holder.messageText, true);
                } else {
                    holder.cardView.setVisibility(View.VISIBLE);
                    if (holder.messageText != null) {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    holder.contactNameText.setText(secretName);
                }
                // The placeholder text consumes long presses and replays them on ownerView, so
                // selection still works over it.
                holder.messageText.setOnLongClickListener(view -> {
                    holder.ownerView.performLongClick();
                    return true;
                });
                // The full name, marker included, is kept for revealSecretContact, which passes it
                // to ChatSendSecretMessage.startTimerFromMessage.
                String finalContactName1 = contactName;
                holder.messageText.setOnClickListener(view -> revealSecretContact(holder, secretName, message, finalContactName1, view));
                contactName = secretName;
            } else {
                holder.contactNameText.setText(contactName);
            }
            holder.forwardContactIn.setOnClickListener(view -> openChatFromIncomingContact(holder, message, view));
            String finalContactName2 = contactName;
            // Captured after the reassignment, so for a secret contact this is the name without
            // the marker.
            holder.addContactText.setOnClickListener(view -> addContactFromView(finalContactName2, convertedNumber, view));
            // Invite or open-chat action; onInviteActionTap decides by the button label set above.
            holder.addMessageButton.setOnClickListener(view -> onInviteActionTap(holder, convertedNumber, message, view));

            // All JSON reads happen before the query, so once the cursor exists no JSONException
            // can skip this close.
            if (!userCur.isClosed()) {
                userCur.close();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same selection-mode guard as the forward handlers; otherwise opens the stored copy in the
     * document receive folder, named by documentFileName, with a MIME type chosen by extension
     * substring, and toasts noappavailable when no app can view it.
     */
    private void openDocument(MessageViewHolder holder, String urlIdentifiers, String imageUrl, View view) {
        if (((ChatActivity) this.activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            String finalPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.DOCUMENTRECIEVE) + "/" + documentFileName(urlIdentifiers, imageUrl);
            File file = new File(finalPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Tested in order, so a name with ".doc" anywhere, ".docx" included, opens as
            // application/msword; a name matching nothing leaves the intent with no data.
            if (finalPath.contains(".doc") || finalPath.contains(".docx")) {
                // Word Document
                intent.setDataAndType(Uri.fromFile(file), "application/msword");
            } else if (finalPath.contains(".pdf")) {
                // PDF file
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            } else if (finalPath.contains(".ppt") || finalPath.contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
            } else if (finalPath.contains(".xls") || finalPath.contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
            } else if (finalPath.contains(".txt")) {
                // Text file
                intent.setDataAndType(Uri.fromFile(file), "text/plain");
            }
            if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                this.activity.startActivity(intent);
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.noappavailable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the device default video player for a local media file.
     * <p>
     * Short-circuits when the long-press selection toolbar is open.
     *
     * @param holder  the view holder whose {@code ownerView} receives the
     *                click when the selection toolbar is visible.
     * @param url     path of the locally stored video.
     * @param view    the clicked view (unused, satisfies the listener
     *                signature).
     */
    private void playVideoUrl(MessageViewHolder holder, String url, View view) {
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            // A null path does nothing; otherwise a video/mp4 VIEW intent is sent, and a missing
            // player shows no_application_found_error instead of crashing.
            if (url != null) {
                // setDataAndType replaces the data given to the constructor; both come from the
                // same parsed path.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setDataAndType(Uri.parse(url), "video/mp4");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Utils.showMessage(activity.getResources().getString(R.string.no_application_found_error));
                }
            }
        }
    }

    /**
     * Binds an incoming document message to the holder.
     */
    private void bindIncomingDocument(final MessageViewHolder holder, final Message message) {
        // Same secret flow as the other incoming media: while secretTime is empty the card is
        // hidden behind placeholder text, otherwise bindDocumentContent fills it; the reveal
        // listener is attached either way, and a malformed body is only logged.
        try {
            JSONObject object = new JSONObject(message.getMsg());
            String messageDoc = object.getString("message");
            if (messageDoc.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                if (message.getSecretTime().isEmpty()) {
                    holder.cardView.setVisibility(View.GONE);
                    holder.messageText.setVisibility(View.VISIBLE);
                    setLinkedText(holder.messageText, activity.getResources().getString(R.string.secret_msg), false, "receiver");
                    applySecretLayout(holder.messageText, true);

                } else {
                    holder.cardView.setVisibility(View.VISIBLE);
                    holder.messageText.setVisibility(View.GONE);
                    if (!message.getSecretTime().isEmpty()) {
                        bindDocumentContent(holder, message, messageDoc);
                    }
                }
                holder.messageText.setOnClickListener(view -> revealSecretDocument(holder, message, messageDoc, view));
            } else {
                bindDocumentContent(holder, message, messageDoc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On click listener for finishing live location when it is not shared.
     */
    private void cancelLiveLocation(Message message, boolean isStartLiveLocation, View view) {
        // Used on outgoing rows whose location is not being shared; sets the shared stop flag and
        // reports the end with the row's isStartLocationLive.
        locationStopped = true;
        locationListener.onLiveLocationFinished(message, isStartLiveLocation);
    }

    /**
     * Binds an incoming image message to the holder.
     */
    private void bindIncomingImage(MessageViewHolder holder, Message message) {
        // Builds a thumbnail URL (second argument true) and a full URL from amazone_image_key,
        // reads message with optString so a missing key gives "", and reads caption only when
        // present; bindImageContent then picks views from msgAction. A secret image stays hidden
        // behind placeholder text until the tap listener reveals it.
        try {
            JSONObject object = new JSONObject(message.getMsg());
            String imageKey = object.getString("amazone_image_key");
            String thumbUrl = ChatUtility.getAmazonImageURL(imageKey, true);
            String imageUrl = ChatUtility.getAmazonImageURL(imageKey, false);
            String messageText = object.optString("message");
            String caption = "";
            if (object.has("caption")) {
                caption = object.getString("caption");
            }
            // Set before the secret check, so forwarding is wired on secret rows too, whenever the
            // icon is visible.
            holder.forwardImageIn.setOnClickListener(view -> openChatFromIncomingImage(holder, message, view));
            if (messageText.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                if (message.getSecretTime().isEmpty()) {
                    holder.cardView.setVisibility(View.GONE);
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.forwardImageIn.setVisibility(View.GONE);
                    setLinkedText(holder.messageText, activity.getResources().getString(R.string.secret_msg), false, "receiver");
                    applySecretLayout(holder.messageText, true);
                } else {
                    holder.cardView.setVisibility(View.VISIBLE);
                    holder.messageText.setVisibility(View.GONE);
                    if (!message.getSecretTime().isEmpty()) {
                        String debugHolder = "img " + holder;
                    }
                    String debugMessage = "img " + message;
                    String debugThumb = "img " + thumbUrl;
                    String debugImage = "img " + imageUrl;
                    String debugText = "img " + messageText;
                    String debugText2 = "img  " + messageText;
                    bindImageContent(holder, message, thumbUrl, imageUrl, messageText, caption);
                }
                // Tap listener built with this adapter, the holder and all parsed values, used on
                // the secret placeholder text.
                holder.messageText.setOnClickListener(new MessageClickListener2(this, holder, message, messageText, thumbUrl, imageUrl, caption));
            } else {
                bindImageContent(holder, message, thumbUrl, imageUrl, messageText, caption);
            }
        } catch (JSONException e) {
            // A malformed body leaves no progress overlay and no tap action on the image.
            e.printStackTrace();
            holder.progressLayout.setVisibility(View.GONE);
            holder.messageImage.setOnClickListener(null);
        }
        // Only a row with getIsIncoming() == 0 refreshes its status icon here; onBindViewHolder
        // already calls bindStatusIcon for every row.
        if (message.getIsIncoming() == 0) {
            bindStatusIcon(holder, message);
        }
    }

    /**
     * Opens an already-downloaded document file in the system viewer.
     */
    private void openDownloadedDocument(String fileName, String imageUrl, View view) {
        // Attached to the whole row once an incoming document is downloaded; unlike openDocument
        // it does not check the selection toolbar, and it resolves the path through
        // documentFileName so both handlers open the same file.
        String finalPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.DOCUMENTRECIEVE) + "/" + documentFileName(fileName, imageUrl);
        File file = new File(finalPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (finalPath.contains(".doc") || finalPath.contains(".docx")) {
            // Word Document
            intent.setDataAndType(Uri.fromFile(file), "application/msword");
        } else if (finalPath.contains(".pdf")) {
            // PDF file
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        } else if (finalPath.contains(".ppt") || finalPath.contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
        } else if (finalPath.contains(".xls") || finalPath.contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        } else if (finalPath.contains(".txt")) {
            // Text file
            intent.setDataAndType(Uri.fromFile(file), "text/plain");
        }
        if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
            this.activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.noappavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the file name of a received document inside the receive folder,
     * falling back to the name in the remote URL.
     */
    private String documentFileName(String fileName, String imageUrl) {
        // File.getName drops any directory part, so "../../x.pdf" gives "x.pdf"; an empty result,
        // "." or ".." falls back to the URL's last segment, e.g. fileName "" with a URL ending
        // "/b.pdf" gives "b.pdf". A fileName that StringUtility.validateString rejects takes the
        // same fallback.
        String name = StringUtility.validateString(fileName) ? new File(fileName).getName() : "";
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return FilenameUtils.getName(imageUrl);
        }
        return name;
    }

    /**
     * Clears secret timer and restores message content.
     */
    private void clearSecretMessage(final MessageViewHolder holder, final Message message) {
        // Shows the card, then writes "null" into secretTime both in the database row and in the
        // message object, marking it revealed: bindSecretTimer hides the count for "null", and
        // sendSecretTimer starts the timer only from "null". Unlike the text and link reveals, it
        // neither calls updateMessage nor starts the timer itself.
        String debugHolder = "img " + holder;
        String debugMessage = "img " + message;
        holder.cardView.setVisibility(View.VISIBLE);
        holder.messageText.setVisibility(View.GONE);
        MessageQuery messageQuery = new MessageQuery();
        messageQuery.whereIdIn(message.get_id());
        CursorWrapper cursor = messageQuery.query(activity
                .getContentResolver());
        if (cursor.moveToFirst()) {
            do {
                MessageUpdate messageUpdate = new MessageUpdate();
                messageUpdate.setSecretTime("null");
                message.setSecretTime("null");
                // Each pass updates every row matched by the id query, so the loop writes the same
                // value once per matching row.
                messageUpdate.update(activity.getContentResolver(), messageQuery);
            } while (cursor.moveToNext());
        }
        // Any exception from closing the cursor is ignored.
        try {
            cursor.close();
        } catch (Exception exp_in1) {
        }
    }

    /**
     * On click listener for viewing a live location that is not shared.
     */
    private void openLiveLocationTrack(String topic, boolean isStartLiveLocation, View view) {
        launchLiveLocation(activity, 53, topic, isStartLiveLocation);
    }

    /**
     * Retries sending an audio message (outgoing upload not started).
     */
    private void retryAudioSend(MessageViewHolder holder, Message message, int duration, View view) {
        // The retry layout's tag holds the local audio path set in bindOutgoingAudio, and duration
        // arrives in seconds because the caller divides the stored milliseconds by 1000.
        view.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.VISIBLE);
        ChatHelperService.sendMediaFileMessage(view.getContext(), "" + view.getTag(), ChatConnectionHelper.Type.AUDIO_ME, message.getToUser(), "", message.get_id(), duration, isGroup);
    }

    /**
     * Onclick listener forwarding an incoming image.
     */
    private void openChatFromImage(MessageViewHolder holder, Message message, View view) {
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            ((ChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Plays or pauses the outgoing audio whose position is stored in the view tag.
     */
    private void toggleAudioPlayback(MessageViewHolder holder, View v) {
        // The tag is the row's adapter position from bindOutgoingAudio; the same message already
        // playing is paused, any other message starts, the previous playingHolder is reset to the
        // play icon and this holder takes its place, and onProgress then enables the seek bar and
        // pause icon.
        if (v.getTag() != null) {
            int position = (Integer) v.getTag();
            if (position < messages.size()) {
                Message m = messages.get(position);
                // bindService finishes later on the main thread, so in this same call
                // playerService stays null and the tap plays nothing; the next tap finds the
                // service.
                if (playerService == null) {
                    bindPlaybackService();
                }
                if (playerService != null) {
                    if (m.get_id() == playerService.currentId() && playerService.isPlaying()) {
                        playerService.pausePlayback();
                    } else {
                        playerService.play(m);
                        if (playingHolder != null) {
                            playingHolder.audioSeekBar.setEnabled(false);
                            playingHolder.playToggleIcon.setImageResource(R.drawable.ic_play_btn);
                        }
                        playingHolder = holder;
                    }
                }
            }
        }
    }

    /**
     * Onclick listener forwarding an outgoing location.
     */
    private void openChatFromLocation(MessageViewHolder holder, Message message, View view) {
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            ((ChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Handles countdown timer for live location and triggers stop callback.
     */
    private void startLocationCountdown(Message message, int mTime, boolean isStartLiveLocation, boolean isStartLocationLive) {
        // Starts one CountDownTimer per message id and only while sharing is on; mTime is in
        // milliseconds and ticks come every second. The timer runs the full mTime from this bind,
        // not from the message timestamp, so "15" minutes fires 900000 ms after the row is first
        // bound.
        String debugStart = "startLocationCountdown: " + isStartLiveLocation;
        if(!countdownMessages.containsKey(message.get_id()) && isStartLiveLocation)
        {
            countdownMessages.put(message.get_id(),message);
            new CountDownTimer(mTime, 1000L) {

                public void onTick(long millisUntilFinished) {
                    // A stop tap on any row sets the shared flag, so each running timer cancels
                    // itself on its next tick, and a cancelled timer never reaches onFinish.
                    if (locationStopped)
                        cancel();
                    String debugTick = "onTick: Location is going to Stop in" + millisUntilFinished;
                }
                // Reports expiry through the listener, then clears the shared flag so timers
                // started later keep running.
                public void onFinish() {
                    // when finished return the result in a callback..
                    locationListener.onLiveLocationFinished(message, isStartLocationLive);
                    locationStopped = false;
                }
            }.start();
        }
    }

    /**
     * Onclick listener to open image slider
     */
    private void openImageSlider(MessageViewHolder holder, Message message, View view) {
        // Opens ImageSlider for this conversation partner and message id with RecordType.USER's
        // ordinal, unless selection mode redirects the tap to ownerView.
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            Intent intent = ImageSlider.createIntent(activity, message.getToUser(), message.get_id(), RecordType.USER.ordinal());
            activity.startActivity(intent);
        }
    }

    /**
     * Retries sending an audio message (outgoing upload after failure).
     */
    private void retryAudioUpload(Message message, int duration, View view) {
        // Failed-upload retry: the tag holds the local path and duration is in seconds; unlike
        // retryAudioSend it hides only the retry view and does not show the progress overlay.
        view.setVisibility(View.GONE);
        ChatHelperService.sendMediaFileMessage(view.getContext(), "" + view.getTag(), ChatConnectionHelper.Type.AUDIO_ME, message.getToUser(), "", message.get_id(), duration, isGroup);
    }

    /**
     * Starts the secret timer for a revealed secret message.
     */
    private void sendSecretTimer(String messageText, Message message) {
        // Starts the countdown only for secret text whose secretTime is "null" ignoring case
        // (revealed), then clearSecretTimer stores "-1" so later binds do not start it again; ""
        // (still hidden) and "-1" (already started) both do nothing.
        if (messageText.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d") && message.getSecretTime().equalsIgnoreCase("null")) {
            ChatSendSecretMessage.startTimerFromMessage(activity, messageText, "" + message.get_id());
            clearSecretTimer(message);
        }
    }

    /**
     * Onclick listener forwarding an incoming location.
     */
    private void openChatFromLocationIn(MessageViewHolder holder, Message message, View view) {
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            ((ChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Binds an outgoing document message to the holder.
     */
    private void bindOutgoingDocument(MessageViewHolder holder, Message message) {
        // Shows the document's name and type icon, then picks views from msgAction: uploading or a
        // progress value shows the overlay, a failed upload shows a retry that resends the local
        // file, and a finished upload or running secret timer lets a tap open the local copy. Any
        // exception is swallowed, keeping whatever views were set before it.
        try {
            JSONObject object = new JSONObject(message.getMsg());
            String imageKey = object.getString("amazone_image_key");
            String urlIdentifiers = object.getString("fname");
            // With a local copy recorded, its path becomes imageKey and an existing file's name
            // replaces fname as the displayed name.
            if (message.getLocalFileUrl()!=null) {
                imageKey = message.getLocalFileUrl();
                if (imageKey == null) {
                    imageKey = object.optString("localurl");
                }
                File file = new File(imageKey);
                if (file.exists())
                    urlIdentifiers = "" + file.getName();
            }
            ChatUtility.setDocName(activity,urlIdentifiers,holder.replyMessageText, ChatUtility.getUserName(message.getToUser(), activity));
            // Icon by substring of the name in this order, so "budget.xlsx" gets the spreadsheet
            // icon but "docs.xlsx" gets the document icon because "doc" is tested first; a name
            // matching nothing keeps the recycled icon.
            if (urlIdentifiers.contains("pdf")) {
                holder.docFileTypeIcon.setImageResource(R.drawable.ic_pdf_copy);
            } else if (urlIdentifiers.contains("doc")) {
                holder.docFileTypeIcon.setImageResource(R.drawable.ic_doc_copy);
            } else if (urlIdentifiers.contains("xls")) {
                holder.docFileTypeIcon.setImageResource(R.drawable.ic_xls_copy);
            } else if (urlIdentifiers.contains("ppt")) {
                holder.docFileTypeIcon.setImageResource(R.drawable.ic_ppt);
            } else if (urlIdentifiers.contains("txt")){
                holder.docFileTypeIcon.setImageResource(R.drawable.ic_doc_copy);
            }

            // A progress value is anything containing "#", such as "uploading#30", which shows
            // "30" as progress text.
            if (ChatConnectionHelper.MultiMediaAction.UPLOADING.name().toLowerCase().equals(message.getMsgAction()) || message.getMsgAction().contains("#")) { // uploading
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.retryLayout.setVisibility(View.GONE);
                holder.docFileTypeIcon.setVisibility(View.GONE);
                holder.downloadDocIcon.setVisibility(View.GONE);
                if (message.getMsgAction().contains("#")) {
                    String[] msgActionArr = message.getMsgAction().split("#");
                    holder.progressText.setText(msgActionArr[1]);
                }
            } else if (ChatConnectionHelper.MultiMediaAction.UPLOADINGFAIL.name().toLowerCase().toLowerCase().equals(message.getMsgAction())) { // failed
                holder.progressLayout.setVisibility(View.GONE);
                holder.retryLayout.setVisibility(View.VISIBLE);
                // The tag carries the local file path that retryDocumentSend passes to
                // ChatHelperService.
                holder.retryLayout.setTag(message.getLocalFileUrl());
                holder.retryLayout.setOnClickListener(view -> retryDocumentSend(holder, message, view));
            } else if (ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase().equals(message.getMsgAction()) || message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
                holder.retryLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.docFileTypeIcon.setVisibility(View.VISIBLE);
                holder.downloadDocIcon.setVisibility(View.VISIBLE);
                holder.replyMessageText.setOnLongClickListener(view -> {
                    holder.ownerView.performLongClick();
                    return true;
                });
                final String finalImageKey = imageKey;
                // A tap opens the stored local path through openLocalDocument, which picks the
                // MIME type by extension.
                holder.replyMessageText.setOnClickListener(view -> openLocalDocument(holder, finalImageKey, view));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Retries downloading an image from remote URL.
     */
    private void downloadImageRetry(String imageUrl, Message message, MessageViewHolder holder, int id, String thumbUrl, View view) {
        // Hides the tapped retry view, marks the message through ChatUtility.updateMessageAction,
        // restarts the download into the image receive folder under the URL's file name, and shows
        // the thumbnail with the progress overlay meanwhile.
        view.setVisibility(View.GONE);
        String finalPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.IMAGERECIEVE) + "/" + FilenameUtils.getName(imageUrl);
        ChatUtility.updateMessageAction(activity,message.get_id());
        DownloadFileService.startDownload(holder.messageImage.getContext(), finalPath, ChatConnectionHelper.Type.IMAGE_USER, id, imageUrl, false);
        holder.redPlayIcon.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.VISIBLE);
        ChatUtility.setGlideImage(holder.messageImage, thumbUrl, imageUrl);
        if (message.getMsgAction() != null && message.getMsgAction().contains("#")) {
            String[] msgActionArr = message.getMsgAction().split("#");
            holder.progressText.setText(msgActionArr[1]);
        }
    }

    /**
     * Builds an index of date-separator positions for quick lookup.
     */
    private void indexDatePositions() {
        // The set is cleared, then every index whose message has a non-empty date is added.
        datePositions.clear();
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            // TextUtils.equals returns false for a null date, so a null date counts as non-empty
            // and its index is added.
            if (!TextUtils.equals("", message.getMsgDate())) {
                datePositions.add(i);
            }
        }
    }

    /**
     * Binds an outgoing video message to the holder.
     */
    private void bindOutgoingVideo(MessageViewHolder holder, Message message) {
        // Loads a preview, then sets retry, progress or play state from msgAction. Without a local
        // file path the preview comes from the remote thumbnail and then the larger preview URL;
        // with one, the local file is loaded only if it exists. Falling back to the body's
        // "localurl" also empties the caption.
        try {
            JSONObject object = new JSONObject(message.getMsg());
            String caption = "";
            if (object.has("caption")) {
                caption = object.getString("caption");
            }
            String imageKey = message.getLocalFileUrl();
            if (imageKey == null) {
                imageKey = object.optString("localurl");
                caption = "";
            }
            // Both URLs come from the same key and differ only in the third argument, which
            // selects the larger preview for the second load.
            String thumbUrl = ChatUtility.getAmazonVideoURL(object.getString("amazone_image_key"), true, false);
            String imgUrl = ChatUtility.getAmazonVideoURL(object.getString("amazone_image_key"), true, true);
            String img = "" + thumbUrl;
            String img2 = "" + imgUrl;
            if (holder.captionText != null && StringUtility.validateString(caption)) {
                setLinkedText(holder.captionText,caption, false,"sender");
                holder.captionText.setVisibility(View.VISIBLE);
            } else if (holder.captionText != null) {
                holder.captionText.setVisibility(View.GONE);
            }
            // isEmpty covers both null and "", so a body without localurl uses the remote
            // previews.
            if (TextUtils.isEmpty(imageKey)) {
                RequestBuilder<Drawable> load = Glide.with(holder.messageImage.getContext()).load(thumbUrl);
                load.thumbnail(0.1F);
                load.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade());
                load.apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());
                load.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(final Drawable arg0, Object arg1, com.bumptech.glide.request.target.Target<Drawable> arg2, DataSource arg3, boolean arg4) {
                        // post runs the larger load after this callback returns, with the
                        // thumbnail drawable as placeholder so the image does not blank out;
                        // returning false lets Glide still put the thumbnail into the view.
                        holder.messageImage.post(() -> {
                            RequestBuilder<Drawable> load1 = Glide.with(holder.messageImage.getContext()).load(imgUrl);
                            load1.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade());
                            load1.apply(com.bumptech.glide.request.RequestOptions.centerCropTransform().placeholder(arg0));
                            load1.into(holder.messageImage);
                        });
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                });
                load.into(holder.messageImage);
            } else {
                File imgFile = new File(imageKey);
                if (imgFile.exists()) {
                    RequestBuilder<Drawable> load = Glide.with(holder.messageImage.getContext()).load(Uri.fromFile(imgFile));
                    load.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade());
                    load.apply(new com.bumptech.glide.request.RequestOptions().centerCrop());
                    load.into(holder.messageImage);
                }
            }
            holder.redPlayIcon.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.forwardImageOut.setOnClickListener(view -> openChatFromVideo(holder, message, view));
            // Clears listeners left by an earlier bind of a recycled holder; only the finished
            // state attaches new ones.
            holder.messageImage.setOnClickListener(null);
            holder.messageImage.setOnLongClickListener(null);
            // A null action means the upload never started, so the retry layout resends the local
            // file with the caption as a VIDEO_ME message.
            if (message.getMsgAction() == null) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.redPlayIcon.setVisibility(View.GONE);
                holder.retryLayout.setVisibility(View.VISIBLE);
                holder.retryLayout.setTag(imageKey);
                final String finalCaption = caption;
                holder.retryLayout.setOnClickListener(view -> {
                    view.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    ChatHelperService.sendMediaCaptionMessage(view.getContext(), "" + view.getTag(), ChatConnectionHelper.Type.VIDEO_ME, message.getToUser(), "", message.get_id(), finalCaption, false);
                });
            } else if (ChatConnectionHelper.MultiMediaAction.UPLOADING.name().toLowerCase().equals(message.getMsgAction()) || message.getMsgAction().contains("#")) {
                // str0 is the text after "#", or "" for a bare uploading value; a value starting
                // with "0", such as "0", shows the prepare label with no tap action, and anything
                // else, such as "45", shows the overlay and "45 %".
                String str0 = message.getMsgAction().contains("#") ? message.getMsgAction().split("#")[1] : "";
                if(str0.startsWith("0"))
                {
                    holder.redPlayIcon.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.retryLayout.setVisibility(View.VISIBLE);
                    holder.retryImage.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    holder.retryButton.setText(activity.getString(R.string.prepare));
                    holder.retryButton.setOnClickListener(null);
                }
                else {
                    holder.retryLayout.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.retryButton.setText(activity.getString(R.string.retry));
                }
                // if upload is in progress
                if (message.getMsgAction().contains("#")) {
                    String progress = str0 + " %";
                    holder.progressText.setText(progress);
                }
            } else if (ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase().equals(message.getMsgAction()) || message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
                // Finished upload or running secret timer: the play icon shows and a tap hands the
                // local path to playVideoUrl.
                holder.progressLayout.setVisibility(View.GONE);
                holder.retryLayout.setVisibility(View.GONE);
                holder.redPlayIcon.setVisibility(View.VISIBLE);
                holder.messageImage.setOnLongClickListener(view -> {
                    holder.ownerView.performLongClick();
                    return true;
                });
                final String finalImageKey = imageKey;
                holder.messageImage.setOnClickListener(view -> playVideoUrl(holder, finalImageKey, view));
            } else if (ChatConnectionHelper.MultiMediaAction.UPLOADINGFAIL.name().toLowerCase().toLowerCase().equals(message.getMsgAction())) {
                // failed
                holder.progressLayout.setVisibility(View.GONE);
                // Failed upload: retry image and label show, and a tap resends the local file with
                // the caption and then shows the overlay.
                holder.retryLayout.setVisibility(View.VISIBLE);
                holder.retryImage.setVisibility(View.VISIBLE);
                holder.retryButton.setText(activity.getString(R.string.retry));
                holder.retryLayout.setTag(imageKey);
                holder.redPlayIcon.setVisibility(View.GONE);
                final String finalCaption = caption;
                holder.retryLayout.setOnClickListener(view -> {
                    view.setVisibility(View.GONE);
                    ChatHelperService.sendMediaCaptionMessage(view.getContext(), "" + view.getTag(), ChatConnectionHelper.Type.VIDEO_ME, message.getToUser(), "", message.get_id(), finalCaption, false);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onclick listener to launch view live location.
     */
    private void handleMediaClick(MessageViewHolder holder, String urlId, int flag, String topic, boolean isStartLiveLocation, Message message, View view) {
        // bindLocationContent passes the message's time field as urlId: a non-empty time (a timed
        // live share) opens the live-location viewer with the given flag and topic, and an empty
        // one opens an external map from the lat and long in the body.
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            if (!urlId.isEmpty()) {
                launchLiveLocation(activity, flag, topic, isStartLiveLocation);
            } else {
                openMapLocation(message);
            }
        }
    }

    /**
     * Binds an outgoing audio message to the holder.
     */
    private void bindOutgoingAudio(final MessageViewHolder holder, final int i, final Message message) {
        // Shows the length, then picks the state from msgAction: secret timer, never sent (null,
        // retry), uploading, finished (player) or failed (retry). When getLocalFileUrl is null the
        // body's "localurl" is used and the in-memory message is marked COMPLETEUPLOADINGDONE, so
        // it binds as playable; the database is not written.
        String localPath = null;
        int duration = 0;
        try {
            JSONObject object = new JSONObject(message.getMsg());
            localPath = message.getLocalFileUrl();
            if (localPath == null) {
                localPath = object.optString("localurl"); // if db url given then check for local url
                message.setMsgAction(ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
                message.setLocalFileUrl(localPath);
            }
            // Outgoing durations are stored in seconds: 9 becomes 9000 ms and shows "00:09"; a
            // failed parse leaves duration at 0 and the previous time text.
            duration = object.getInt("duration"); // seconds from outgoing
            duration *= 1000; // millisecond;
            String timeString = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
            holder.audioTimeText.setText(timeString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Secret-timer rows only reflect whether this message is playing; no tap listener is
        // attached on this branch.
        if (message.getMsgAction() != null && message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
            holder.audioSeekBar.setEnabled(true);
            holder.progressLayout.setVisibility(View.GONE);
            if (playerService != null && playerService.currentId() == message.get_id() && playerService.isPlaying()) {
                holder.audioSeekBar.setEnabled(true);
                holder.playToggleIcon.setImageResource(R.drawable.ic_pause_btn);
                playingHolder = holder;
            } else {
                holder.audioSeekBar.setEnabled(false);
                holder.playToggleIcon.setImageResource(R.drawable.ic_play_btn);
            }
        } else if (message.getMsgAction() == null) {
            holder.audioSeekBar.setEnabled(false);
            holder.progressLayout.setVisibility(View.GONE);
            holder.playToggleIcon.setVisibility(View.GONE);
            holder.retryLayout.setVisibility(View.VISIBLE);
            holder.retryLayout.setTag(localPath);
            final int finalDuration = duration;
            // Converted back to seconds, the unit ChatHelperService receives.
            holder.retryLayout.setOnClickListener(view -> retryAudioSend(holder, message, finalDuration / 1000, view));
        } else if (ChatConnectionHelper.MultiMediaAction.UPLOADING.name().toLowerCase().equals(message.getMsgAction()) || message.getMsgAction().contains("#")) { // uploading
            holder.audioSeekBar.setEnabled(false);
            holder.progressLayout.setVisibility(View.VISIBLE);
            if (message.getMsgAction().contains("#")) {
                String[] msgActionArr = message.getMsgAction().split("#");
                holder.progressText.setText(msgActionArr[1]);
            }
            holder.playToggleIcon.setVisibility(View.GONE);
        } else if (ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase().equals(message.getMsgAction())) {
            holder.audioSeekBar.setEnabled(false);
            holder.progressLayout.setVisibility(View.GONE);
            holder.retryLayout.setVisibility(View.GONE);
            holder.playToggleIcon.setVisibility(View.VISIBLE);
            holder.audioSeekBar.setMax(message.getMpDuration());
            holder.audioSeekBar.setProgress(message.getMpPosition());
            if (playerService != null && playerService.currentId() == message.get_id() && playerService.isPlaying()) {
                holder.audioSeekBar.setEnabled(true);
                holder.playToggleIcon.setImageResource(R.drawable.ic_pause_btn);
                playingHolder = holder;
            } else {
                holder.audioSeekBar.setEnabled(false);
                holder.playToggleIcon.setImageResource(R.drawable.ic_play_btn);
            }
            // Tags hold the adapter position so the seek and play listeners find the message when
            // they fire.
            holder.playToggleIcon.setTag(i);
            holder.audioSeekBar.setTag(i);
            holder.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (seekBar.getTag() != null && (Integer) seekBar.getTag() < messages.size()) {
                        Message m = messages.get((Integer) seekBar.getTag());
                        if (playerService != null && fromUser && m.get_id() == playerService.currentId()) {
                            playerService.seekTo(progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            holder.playToggleIcon.setOnClickListener(view -> toggleAudioPlayback(holder, view));
        } else if (ChatConnectionHelper.MultiMediaAction.UPLOADINGFAIL.name().toLowerCase().toLowerCase().equals(message.getMsgAction())) {
            holder.audioSeekBar.setEnabled(false);
            holder.progressLayout.setVisibility(View.GONE);
            holder.retryLayout.setVisibility(View.VISIBLE);
            holder.retryLayout.setTag(localPath);
            holder.playToggleIcon.setVisibility(View.GONE);
            final int finalDuration1 = duration;
            holder.retryLayout.setOnClickListener(view -> retryAudioUpload(message, finalDuration1 / 1000, view));
        }
    }

    /**
     * Reveals a secret incoming video and shows its content.
     */
    private void revealSecretVideo(MessageViewHolder holder, Message message, String videoUrl, String thumbUrl, String previewUrl, String msg, String finalComment, View view) {
        // Hides the placeholder, shows the card, stores "null" as secretTime through
        // clearSecretMessage, then binds the video; the countdown starts later, when the
        // downloaded video is opened through openVideoFile.
        holder.messageText.setVisibility(View.GONE);
        holder.cardView.setVisibility(View.VISIBLE);
        clearSecretMessage(holder, message);
        String debugHolder = "img " + holder;
        String debugMessage = "img " + message;
        String debugVideo = "img " + videoUrl;
        String debugThumb = "img  " + thumbUrl;
        String debugPreview = "img  " + previewUrl;
        String debugText = "img  " + msg;
        String debugComment = "img  " + finalComment;
        bindVideoContent(holder, message, videoUrl, thumbUrl, previewUrl, msg, finalComment);
    }

    /**
     * Onclick listener for contact from contact action tap.
     */
    private void onContactActionTap(MessageViewHolder holder, String convertedNumber, String contact, Message message, View view) {
        // The action is chosen by the button's current label, compared ignoring case with the
        // localized strings bindOutgoingContact set: invite sends an SMS invite, addcontact opens
        // the add-contact flow, and any other label, such as new_message, opens the chat.
        if (holder.addMessageButton.getText().toString().equalsIgnoreCase(activity.getString(R.string.invite))) {
            ChatUtility.sendSMSInvite(activity, convertedNumber);
        } else if (holder.addMessageButton.getText().toString().equalsIgnoreCase(activity.getString(R.string.addcontact))) {
            ChatUtility.addContact(activity, contact, convertedNumber);
        } else {
            UserQuery userQuery = new UserQuery();
            userQuery.wherePhoneIn(ChatUtility.getOnlyDigits(convertedNumber));
            UserCursor userCur = userQuery.query(activity.getContentResolver());
            // A user with a non-empty getJabberUserName gets a ChatActivity started for result
            // code 1 and the current activity finishes; a user without one, or no user row, opens
            // ImageSlider for this message instead.
            if (userCur.moveToFirst()) {
                ChatDBUser chatUser = ChatUtility.getUser(userCur);
                if (chatUser.getJabberUserName() != null && !chatUser.getJabberUserName().isEmpty()) {
                    Intent intent = ChatActivity.newIntent(activity, chatUser, false);
                    activity.startActivityForResult(intent, 1);
                    activity.finish();
                } else {
                    Intent intent = ImageSlider.createIntent(activity, message.getToUser(), message.get_id(), RecordType.USER.ordinal());
                    activity.startActivity(intent);
                }
            } else {
                Intent intent = ImageSlider.createIntent(activity, message.getToUser(), message.get_id(), RecordType.USER.ordinal());
                activity.startActivity(intent);
            }
            // Closed on this branch only, the one that runs a query.
            if (!userCur.isClosed()) {
                userCur.close();
            }
        }
    }

    /**
     * Onclick listener forwarding an incoming video.
     */
    private void openChatFromIncomingVideo(MessageViewHolder holder, Message message, View view) {
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            ((ChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Onclick listener forwarding an outgoing contact.
     */
    private void openChatFromOutgoingContact(MessageViewHolder holder, Message message, View view) {
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            ((ChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Navigates to the live-location viewer screen.
     *
     * @param context          activity or service context for starting the intent.
     * @param flag             request flag passed to the viewer.
     * @param topic            MQTT topic used for live-location updates.
     * @param isStartLiveLocation {@code true} when the live location is
     *                            being shared.
     */
    private void launchLiveLocation(Context context, int flag, String topic, boolean isStartLiveLocation) {
        // Passes flag, topic and sharing state as extras under string keys that
        // ViewLiveLocationActivity must read by the same names.
        Intent intent = new Intent(context, ViewLiveLocationActivity.class);
        intent.putExtra("KEY_INTENT_FLAG", flag);
        intent.putExtra("KEY_INTENT_TOPIC", topic);
        intent.putExtra("KEY_INTENT_IS_START_LIVE_LOCATION", isStartLiveLocation);
        context.startActivity(intent);
    }

    /**
     * Opens an external map app showing the location described by the
     * message's lat/long metadata.
     * <p>
     * Builds a Google Maps directions URL and targets the Google Maps app.
     * If that app isn't installed, falls back to an implicit {@code VIEW}
     * intent.  A message prompts the user to install a maps app if neither
     * resolves.
     *
     * @param message the message containing the lat/long JSON in its
     *                {@code msg} field.
     */
    private void openMapLocation(Message message) {
        // Does nothing unless BasicUtils.isValidJson accepts the body; lat and long are formatted
        // with Locale.ENGLISH and an empty label, so lat "52.5" and long "13.4" give
        // daddr=52.5,13.4 (). The explicit maps component is tried first, then any app for the
        // same URL, then the install message; missing keys or resources are ignored.
        String latLng = message.getMsg();
        if (BasicUtils.isValidJson(latLng)) {
            try {
                JSONObject jsonObject = new JSONObject(latLng);
                String latitude = jsonObject.getString("lat");
                String longitude = jsonObject.getString("long");
                String address = "";
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%s,%s (%s)", latitude, longitude, address);
                Intent intentMap = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intentMap.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                try {
                    activity.startActivity(intentMap);
                } catch (ActivityNotFoundException ex) {
                    try {
                        Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        activity.startActivity(unrestrictedIntent);
                    } catch (ActivityNotFoundException innerEx) {
                        Utils.showMessage(activity.getResources().getString(R.string.please_install_maps));
                    }
                }
            } catch (Resources.NotFoundException | JSONException ignore) {
            }
        }
    }

    /**
     * Onclick listener of an incoming video.
     */
    private void openVideoFile(MessageViewHolder holder, String imageUrl, Message message, View view) {
        // imageUrl receives the message text from bindVideoContent, which sendSecretTimer checks
        // for the marker, so opening a revealed secret video starts its countdown before the
        // player opens. Any failure to start the player, a null local path included, shows
        // no_application_found_error.
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            sendSecretTimer(imageUrl, message);
            String localPath = message.getLocalFileUrl();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(localPath));
                intent.setDataAndType(Uri.parse(localPath), "video/mp4");
                activity.startActivity(intent);
            } catch (Exception exp_in) {
                Utils.showMessage(activity.getResources().getString(R.string.no_application_found_error));
            }
        }
    }

    /**
     * Resends a failed contact message, onclick listener for status icon.
     */
    private void resendContactMessage(Message message, String phone, String contactName, View view) {
        // Only an errored message (isError 1) is resent, as a CONTACT_ME media message with the
        // number in the file argument, the contact name, and -1 as duration.
        if (message.isError() == 1) {
            ChatHelperService.sendMediaFileMessage(view.getContext(), "" + phone, ChatConnectionHelper.Type.CONTACT_ME, message.getToUser(), contactName, message.get_id(), -1, isGroup);
        }
    }

    /**
     * Retries downloading a video from remote URL.
     */
    private void downloadVideo(String videoUrl, Message message, MessageViewHolder holder, int id, String thumbUrl, String previewUrl, View view) {
        // Same retry sequence as downloadImageRetry, but into the video receive folder, as
        // VIDEO_USER, showing the preview URL meanwhile.
        view.setVisibility(View.GONE);
        String finalPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.VIDEORECIEVE) + "/" + FilenameUtils.getName(videoUrl);
        ChatUtility.updateMessageAction(activity,message.get_id());
        DownloadFileService.startDownload(holder.messageImage.getContext(), finalPath, ChatConnectionHelper.Type.VIDEO_USER, id, videoUrl, false);
        holder.redPlayIcon.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.VISIBLE);
        ChatUtility.setGlideImage(holder.messageImage, thumbUrl, previewUrl);
        if (message.getMsgAction() != null && message.getMsgAction().contains("#")) {
            String[] msgActionArr = message.getMsgAction().split("#");
            holder.progressText.setText(msgActionArr[1]);
        }
    }

    /**
     * Resends a text message after send failure.
     */
    private void resendFailedText(Message message, View view) {
        // Resends the stored body unchanged, marker included, only when isError is 1; other states
        // ignore the tap.
        if (message.isError() == 1) {
            ChatHelperService.sendChatMessage(activity, message.get_id(), message.getToUser(), message.getMsg(), isGroup);
        }
    }

    /**
     * Binds an outgoing image message to the holder.
     */
    private void bindOutgoingImage(MessageViewHolder holder, Message message) {
        // Shows the local file when it decodes, otherwise loads thumbnail and image through
        // ChatUtility.setGlideImage, whose ready callback clears the error flag in memory and
        // hides progress and retry. Tap, long-press and forward listeners are set only when there
        // is an image path. The upload state is set from msgAction after the try, so it runs even
        // when the body fails to parse.
        String urlIdentifiers = "";
        String imageKey = null;
        try {
            imageKey = message.getLocalFileUrl();
            JSONObject object = new JSONObject(message.getMsg());
            String imageKeyAws = object.getString("amazone_image_key");
            String thumbUrl = ChatUtility.getAmazonImageURL(imageKeyAws, true);
            // Without a local path the remote full-size URL stands in, so BitmapFactory below
            // returns null and the Glide path is taken.
            if (imageKey == null) {
                imageKey = ChatUtility.getAmazonImageURL(imageKeyAws, false);
            }
            String caption = "";
            if (object.has("caption")) {
                caption = object.getString("caption");
            }
            // The caption is shown and reused for retries only when the body has no "localurl"
            // key.
            if (!object.has("localurl")) { // local Url
                urlIdentifiers = caption;
            }
            if (holder.captionText != null && StringUtility.validateString(urlIdentifiers)) {
                setLinkedText(holder.captionText,urlIdentifiers, false,"sender");
                holder.captionText.setVisibility(View.VISIBLE);
            } else if (holder.captionText != null) {
                holder.captionText.setVisibility(View.GONE);
            }

            BitmapFactory.Options bfo;
            Bitmap bitmap;
            bfo = new BitmapFactory.Options();
            bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
            String temp = "sendmyImage: Furl:"+imageKey +"\n Turl:"+thumbUrl;
            if (!TextUtils.isEmpty(imageKey)) {
                // decodeFile returns null for a remote URL or a missing or undecodable file, which
                // switches to the Glide path.
                bitmap = BitmapFactory.decodeFile(imageKey, bfo);
                if (bitmap != null) {
                    holder.messageImage.setImageBitmap(bitmap);
                    holder.messageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else { holder.progressLayout.setVisibility(View.VISIBLE);
                    ChatUtility.setGlideImage(holder.messageImage, thumbUrl, imageKey, false, new ChatUtility.onResourceReadyCallBack() {
                        @Override
                        public void onOutgoingResourceready() {
                            message.setIsError(-1);
                            holder.progressLayout.setVisibility(View.GONE);
                            holder.retryLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onincomingResourceReady() {

                        }
                    });
                }
                holder.forwardImageOut.setOnClickListener(view -> openChatFromMessage(holder, message, view));
                holder.messageImage.setOnLongClickListener(view -> {
                    holder.ownerView.performLongClick();
                    return true;
                });
                holder.messageImage.setOnClickListener(view -> openImageSliderFromTap(holder, message, view));
            } else {
                holder.messageImage.setOnClickListener(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null action or an error flag of 1 both mean the upload must be retried; the tag holds
        // the path resent as IMAGE_ME with the caption.
        if (message.getMsgAction() == null || message.isError() == 1) {
            holder.progressLayout.setVisibility(View.GONE);
            holder.retryLayout.setVisibility(View.VISIBLE);
            holder.retryLayout.setTag(imageKey);
            final String finalIdentifiers = urlIdentifiers;
            holder.retryLayout.setOnClickListener(view -> {
                view.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                ChatHelperService.sendMediaCaptionMessage(view.getContext(), "" + view.getTag(), ChatConnectionHelper.Type.IMAGE_ME, message.getToUser(), "", message.get_id(), finalIdentifiers, false);
            });
        } else if (ChatConnectionHelper.MultiMediaAction.UPLOADING.name().toLowerCase().equals(message.getMsgAction()) || message.getMsgAction().contains("#")) { // uploading
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.retryLayout.setVisibility(View.GONE);
            if (message.getMsgAction().contains("#")) {
                String[] msgActionArr = message.getMsgAction().split("#");
                holder.progressText.setText(msgActionArr[1]);
            }
        } else if (ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase().equals(message.getMsgAction()) || message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
            holder.progressLayout.setVisibility(View.GONE);
            holder.retryLayout.setVisibility(View.GONE);
        } else if (ChatConnectionHelper.MultiMediaAction.UPLOADINGFAIL.name().toLowerCase().toLowerCase().equals(message.getMsgAction())) {
            holder.progressLayout.setVisibility(View.GONE);
            holder.retryLayout.setVisibility(View.VISIBLE);
            holder.retryLayout.setTag(imageKey);
            final String finalImageKey = urlIdentifiers;
            holder.retryLayout.setOnClickListener(view -> {
                view.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                ChatHelperService.sendMediaCaptionMessage(view.getContext(), "" + view.getTag(), ChatConnectionHelper.Type.IMAGE_ME, message.getToUser(), "", message.get_id(), finalImageKey, false);
            });
        }
    }

    /**
     * Fades the item in on its first render.
     */
    private void animateItemEntry(View view, int position) {
        // Fades in only rows past the furthest position already animated: binding 0 to 9 animates
        // each, scrolling back to 3 does not, and scrolling on to 10 animates it.
        if (position > lastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            lastAnimatedPosition = position;
        }
    }

    /**
     * Long press handler to open selection mode.
     */
    private boolean onMessageLongPress(Message message, MessageViewHolder holder, View view) {
        // With no selection yet, a secret message starts selection mode and becomes the first
        // selected item, while a non-secret one makes the activity leave selection mode; with a
        // selection already open the long press acts as a tap on ownerView, which toggleSelection
        // handles.
        if (selectedMessages.size() == 0) {
            if (ChatUtility.checkIfMessageisSecret(message)) {
                ((ChatActivity) activity).onMessageSelected(message.getViewType());
                selectedMessages.add(message);
                setSecretHeight(holder, message);
                ((ChatActivity) activity).updateSelectionCount();
            } else {
                ((ChatActivity) activity).exitSelectionMode();
                holder.highlightView.setVisibility(View.GONE);
            }
        } else {
            holder.ownerView.performClick();
        }
        return true;
    }

    /**
     * Resends a failed link message (if error = 1).
     */
    private void resendFailedMedia(Message message, View view) {
        // Used by outgoing link rows; like resendFailedText it resends the stored body only when
        // isError is 1.
        if (message.isError() == 1) {
            ChatHelperService.sendChatMessage(activity, message.get_id(), message.getToUser(), message.getMsg(), isGroup);
        }
    }

    /**
     * Adjusts outgoing bubble spacing based on the following message.
     */
    public void adjustOutgoingSpacing(MessageViewHolder holder, int viewType, Message message) {
        // Only outgoing text (1) and audio (3) rows are shaped. | binds tighter than &&, so the
        // test below reads (next is a document, 8, or another kind) and this row is not a reply;
        // such a row gets a fully rounded bubble, otherwise its bottom corner is squared to join
        // the next bubble. Text followed by text gives bottom 0; text followed by incoming text
        // (101) gives 20.
        if (viewType == 1 | viewType == 3) {
            // The last row has no neighbour: a non-reply gets both corners rounded, a reply keeps
            // a square bottom.
            if (holder.getAdapterPosition() != messages.size() - 1) {
                Message nextMessage = messages.get(holder.getAdapterPosition() + 1);
                // Uses the non-short-circuit |, so every comparison and both JSON parses inside
                // isReplyMessage run on each bind.
                boolean nextIsOtherKind = nextMessage.getViewType() == 101 | nextMessage.getViewType() == 103
                        | nextMessage.getViewType() == 104 | nextMessage.getViewType() == 105 | nextMessage.getViewType() == 102
                        | nextMessage.getViewType() == 107 | nextMessage.getViewType() == 111 | isReplyMessage(nextMessage)
                        | nextMessage.getViewType() == 2 | nextMessage.getViewType() == 4;
                if (nextMessage.getViewType() == 8 | nextIsOtherKind && !isReplyMessage(message)) {
                    if (viewType == 3) {
                        holder.bubbleLayout.setBubbleOffset(1200.0F);
                    }
                    holder.bubbleLayout.setCornerRadiusTop(20.0F);
                    holder.bubbleLayout.setCornerRadiusBottom(20.0F);
                } else {
                    holder.bubbleLayout.setCornerRadiusTop(20.0F);
                    holder.bubbleLayout.setCornerRadiusBottom(0.0F);
                }
            } else if (!isReplyMessage(message)) {
                // this message is the last one
                holder.bubbleLayout.setCornerRadiusTop(20.0F);
                holder.bubbleLayout.setCornerRadiusBottom(20.0F);
                if (viewType == 3) {
                    holder.bubbleLayout.setBubbleOffset(120.0F);
                }
            } else {
                holder.bubbleLayout.setCornerRadiusTop(20.0F);
                holder.bubbleLayout.setCornerRadiusBottom(0.0F);
            }
        }
    }

    /**
     * Called when the audio at the given position cannot be played.
     */
    @Override
    public void onPlaybackError(int adapterPosition) {
        // The position comes from the service; inside the range it shows unable_to_play_audio and
        // zeroes the saved position and length, so the next bind of that row shows an empty seek
        // bar.
        if (adapterPosition > -1 && adapterPosition < messages.size()) {
            Utils.showMessage(activity.getResources().getString(R.string.unable_to_play_audio));
            Message message = messages.get(adapterPosition);
            if (adapterPosition < getItemCount()) {
                message.setAdapterPosition(adapterPosition);
                message.setMpPosition(0);
                message.setMpDuration(0);
            }
        }
    }

    /**
     * Adjusts incoming bubble spacing based on the following message.
     */
    public void adjustIncomingSpacing(MessageViewHolder holder, int viewType, Message message) {
        // Mirror of adjustOutgoingSpacing for incoming text (101) and audio (103): the bubble is
        // fully rounded when the next row is an incoming document (111), an outgoing type 1 to 6
        // or 8, a reply, or an incoming image (102) or video (104), and this row is not a reply;
        // otherwise its bottom is squared.
        if (viewType == 101 | viewType == 103) {
            if (holder.getAdapterPosition() != messages.size() - 1) {
                Message nextMessage = messages.get(holder.getAdapterPosition() + 1);
                boolean nextIsOtherKind = nextMessage.getViewType() == 1 | nextMessage.getViewType() == 3 | nextMessage.getViewType() == 4
                        | nextMessage.getViewType() == 5 | nextMessage.getViewType() == 2 | nextMessage.getViewType() == 6
                        | nextMessage.getViewType() == 8 | isReplyMessage(nextMessage) | nextMessage.getViewType() == 102
                        | nextMessage.getViewType() == 104;
                if (nextMessage.getViewType() == 111 | nextIsOtherKind && !isReplyMessage(message)) {
                    if (viewType == 3) {
                        holder.bubbleLayout.setBubbleOffset(1200.0F);
                    }
                    holder.bubbleLayout.setCornerRadiusTop(20.0F);
                    holder.bubbleLayout.setCornerRadiusBottom(20.0F);
                } else {
                    holder.bubbleLayout.setCornerRadiusTop(20.0F);
                    holder.bubbleLayout.setCornerRadiusBottom(0.0F);
                }
            } else if (!isReplyMessage(message)) {
                // this message is the last one
                holder.bubbleLayout.setCornerRadiusTop(20.0F);
                holder.bubbleLayout.setCornerRadiusBottom(20.0F);
                if (viewType == 3) {
                    holder.bubbleLayout.setBubbleOffset(120.0F);
                }
            } else {
                holder.bubbleLayout.setCornerRadiusTop(20.0F);
                holder.bubbleLayout.setCornerRadiusBottom(0.0F);
            }
        }
    }

    /**
     * Called when playback of the item at the given position completes.
     */
    @Override
    public void onPlaybackComplete(int adapterPosition) {
        // Rewinds the finished message's saved position to 0 but keeps its length, then rebinds
        // every row so play icons and seek bars show the stopped state.
        if (adapterPosition > -1 && adapterPosition < getItemCount()) {
            Message message = messages.get(adapterPosition);
            message.setAdapterPosition(adapterPosition);
            message.setMpPosition(0);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Handles item tap during selection mode.
     */
    private void onSelectionTap(MessageViewHolder holder, Message message, View view) {
        toggleSelection(holder, message);
    }

    /**
     * Reveals a secret incoming audio and shows its player.
     */
    private void revealSecretAudio(MessageViewHolder holder, Message message, String messageText, int i, int duration, String leftArrowRightArrowBrk, View view) {
        // Hides the placeholder and secret card, marks the message revealed through
        // clearSecretMessage, then binds the player with the position, duration and URL the row
        // was bound with.
        holder.messageText.setVisibility(View.GONE);
        holder.secretCard.setVisibility(View.GONE);
        holder.cardView.setVisibility(View.VISIBLE);
        clearSecretMessage(holder, message);
        String debugHolder = "img " + holder;
        String debugMessage = "img " + message;
        String debugText = "img " + messageText;
        String debugPosition = "img  " + i;
        String debugDuration = "img  " + duration;
        String debugUrl = "img  " + leftArrowRightArrowBrk;
        bindAudioPlayback(holder, i, message, duration, leftArrowRightArrowBrk);
    }

    /**
     * Loads the placeholder image into the audio image view.
     */
    private void applyImageLayer(MessageViewHolder holder, boolean isIncoming) {
        // Rows whose layout lacks audio_image are skipped; others get a hardware layer and a
        // placeholder chosen by direction, defaultImageUrl when isIncoming and fallbackImageUrl
        // otherwise.
        if (holder.audioImage != null) {
            holder.audioImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            String placeHolderUrl = isIncoming ? defaultImageUrl : fallbackImageUrl;
            ChatUtility.setOriginalImagewithPlaceHolder(placeHolderUrl, holder.audioImage);
        }
    }

    /**
     * Binds a crypto transfer message.
     */
    private void bindCryptoMessage(MessageViewHolder holder, Message message, int type) {
        // The message field holds url, first separator, converted amount, second separator, main
        // amount. The offsets 26 and 37 are the separators' lengths, so "U" + first + "C" + second
        // + "M" gives url "U", converted "C" and main "M". Type 110 shows the main amount and 109
        // the converted one; any exception is swallowed and the row keeps its recycled text.
        try {
            JSONObject jsonObject = new JSONObject(message.getMsg());
            String msg = jsonObject.getString("message");
            String convertMessage = msg.substring(msg.indexOf("__CRYPT@_@UT@_SEP@AR@T@R__") + 26, msg.indexOf("__CRYPT@_@UT_@rigin@l_Amt_S3P@R@T@R__"));
            String mainCoin = msg.substring(msg.indexOf("__CRYPT@_@UT_@rigin@l_Amt_S3P@R@T@R__") + 37);
            String url = msg.substring(0, msg.indexOf("__CRYPT@_@UT@_SEP@AR@T@R__"));
            if (type == 110) {
                holder.messageText.setText(mainCoin);
            } else {
                holder.messageText.setText(convertMessage);
            }
            // The details tap carries only the url part into openTransactionAuth.
            holder.detailsText.setOnClickListener(view -> openTransactionAuth(url, view));
        } catch (Exception ignore) {
        }
    }

    /**
     * Scrolls to the original message that was replied to.
     */
    private void scrollToReplyTarget(int position, View view) {
        // Reads reply_to_messageID from the tapped row's body and compares it, ignoring case, with
        // every row's stanza id; each match asks ChatActivity to scroll to the adapter position
        // stored on that message at its last bind, so with several matches the last one wins.
        try {
            JSONObject jsonObject = new JSONObject(messages.get(position).getMsg());
            String replyTo = jsonObject.getString("reply_to_messageID");
            for (int i = 0; i < messages.size(); i++) {
                if (replyTo.equalsIgnoreCase(messages.get(i).getStanzaId())) {
                    ((ChatActivity) activity).scrollToPosition(messages.get(i).getAdapterPosition());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays or pauses the incoming audio whose position is stored in the view tag.
     */
    private void onPlayToggle(MessageViewHolder holder, View v) {
        // Same play and pause logic as toggleAudioPlayback, for incoming audio; the tag is the
        // position bindAudioPlayback stored, checked against messages.size() before the lookup.
        if (v.getTag() != null && (Integer) v.getTag() < messages.size()) {
            final Message m = messages.get((Integer) v.getTag());
            if (playerService == null) {
                bindPlaybackService();
            }
            if (playerService != null) {
                if (m.get_id() == playerService.currentId() && playerService.isPlaying()) {
                    playerService.pausePlayback();
                } else {
                    playerService.play(m);
                    if (playingHolder != null) {
                        playingHolder.audioSeekBar.setEnabled(false);
                        playingHolder.playToggleIcon.setImageResource(R.drawable.ic_play_btn);
                    }
                    playingHolder = holder;
                }
            }
        }
    }

    /**
     * Binds an incoming reply message, handling its secret form.
     */
    private void bindSecretText(final MessageViewHolder holder, final Message message) {
        // Used for incoming replies: a plain one fills the reply preview with normal layout; a
        // secret one shows placeholder text and hides the time while secretTime is empty, or the
        // reply with time and count once set, and in both secret cases a tap goes to
        // onSecretTextTap.
        String msg = message.getMsg();
        holder.secretCountText.setVisibility(View.GONE);
        if (!msg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
            bindReplyPreview(holder, message);
            applySecretLayout(holder.messageText, false);
        } else {
            String secretMsg = msg.substring(0, msg.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d"));
            if (message.getSecretTime().isEmpty()) {
                holder.timeText.setVisibility(View.GONE);
                setLinkedText(holder.messageText, activity.getResources().getString(R.string.secret_msg), false, "receiver");
                applySecretLayout(holder.messageText, true);
            } else {
                applySecretLayout(holder.messageText, false);
                bindReplyPreview(holder, message);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.secretCountText.setVisibility(View.VISIBLE);
            }
            holder.messageText.setOnClickListener(view -> onSecretTextTap(holder, secretMsg, message, msg, view));
        }
    }

    /**
     * Binds an incoming text message to the holder including group invite links.
     */
    private void bindIncomingText(final MessageViewHolder holder, final Message message) {
        // Plain text is rendered with links and a tap handler for invite links; secret text shows
        // through messageText2 in secretCard while unrevealed, or as the text before the marker
        // once secretTime is set.
        String msg = message.getMsg();
        holder.secretCountText.setVisibility(View.GONE);
        if (!msg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) { // simple text or link
            setLinkedText(holder.messageText, msg, true, "receiver");
            applySecretLayout(holder.messageText, false);
            holder.messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shown text is tested, not the raw body, so it includes the trailing
                    // spaces setLinkedText adds.
                    String finalLink = holder.messageText.getText().toString();
                    if (ChatUtility.isInviteLink(finalLink)) {
                        // Membership is checked in the local database for the group id that
                        // ChatUtility.getGroupAndInvitor returns first; any member row means the
                        // user is already in the group and only a toast shows.
                        ArrayList groupMembers = ChatUtility.getGroupMembersFromDB("" + ChatUtility.getGroupAndInvitor(finalLink)[0], activity);
                        String debugCount = "onClick: Total Members Find:" + groupMembers.size();
                        for(int j=0;j<groupMembers.size();j++)
                        {
                            String debugUser = "Found User: " + (String) groupMembers.get(j);
                        }
                        if(groupMembers.size()>0)
                        {
                            String debugFound = "User found in Group" + AppPref.getUser().getChatUser();
                            Toast.makeText(activity, "You are already in Group", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Otherwise MainActivity receives the link under
                            // Constants.LINK_EXTRAS, started with CLEAR_TOP and
                            // EXCLUDE_FROM_RECENTS.
                            Intent intent = new Intent(activity, MainActivity.class);

                            intent.putExtra(Constants.LINK_EXTRAS, finalLink);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        } else { // secret message
            String secretMsg = msg.substring(0, msg.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d"));
            if (message.getSecretTime().isEmpty()) {
                holder.cardView.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
                holder.messageText2.setVisibility(View.VISIBLE);
                holder.secretCard.setVisibility(View.VISIBLE);
                holder.secretCountText.setVisibility(View.VISIBLE);
                setLinkedText(holder.messageText2, activity.getResources().getString(R.string.secret_msg), false, "receiver");
                applySecretLayout(holder.messageText2, true);
            } else {
                applySecretLayout(holder.messageText2, false);
                setLinkedText(holder.messageText, secretMsg, true, "receiver");
                holder.cardView.setVisibility(View.VISIBLE);
                holder.secretCard.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.secretCountText.setVisibility(View.VISIBLE);
            }
            // The reveal listener sits on messageText2, the placeholder view, not on messageText.
            holder.messageText2.setOnClickListener(view -> revealSecretText(holder, secretMsg, message, msg, view));
        }
    }

    /**
     * Onclick listener forwarding an outgoing image.
     */
    private void openChatFromMessage(MessageViewHolder holder, Message message, View view) {
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            ((ChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Retries audio download.
     */
    private void retryAudioDownload(Message message, MessageViewHolder holder, String url, int i, String username, View view) {
        // url receives the local path, username the remote URL and i the message id from
        // bindAudioPlayback. A value with "#" means a download is already reporting progress, so
        // the tap is ignored; otherwise the message is marked, the download restarts and the
        // spinner replaces the icon.
        if (message.getMsgAction() == null || !message.getMsgAction().contains("#")) {
            ChatUtility.updateMessageAction(activity,message.get_id());
            DownloadFileService.startDownload(holder.playToggleIcon.getContext(), url, ChatConnectionHelper.Type.AUDIO_USER, i, username, false);
            holder.audioProgress.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.playToggleIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the selection highlight to the card height and shows it.
     */
    private void setSecretHeight(final MessageViewHolder holder, final Message message) {
        // Copies the card's current height; before the card's first layout that height is 0, and
        // the holder's one-shot layout listener sets the real height later.
        holder.highlightView.getLayoutParams().height = holder.cardView.getHeight();
        holder.highlightView.setVisibility(View.VISIBLE);
    }

    /**
     * Highlights search text matches within a text view by setting
     * yellow-background spans on each occurrence of {@code searchText}.
     * Matching ignores case.
     * <p>
     * All existing {@link BackgroundColorSpan} spans are removed first
     * to clear any stale highlights before applying new ones.
     *
     * @param textView   the text view displaying the message body.
     * @param searchText the substring to highlight.
     * @param text       the full message text to scan for matches.
     */
    public void highlightSearchText(TextView textView, String searchText, String text) {
        // Matches are found ignoring case, and the view shows the text in its original casing.
        Spannable ss = new SpannableString(text);
        BackgroundColorSpan[] spans = ss.getSpans(0, ss.length(), BackgroundColorSpan.class);
        for (BackgroundColorSpan span : spans) {
            ss.removeSpan(span);
        }
        // searchText must be non-empty: with length 0 the match branch adds 0 and the scan never
        // advances, which is why setLinkedText only calls this with text. Matches do not overlap,
        // so "aaa" with "aa" highlights 0 to 2 only, and "Hello hello" with "LL" highlights 2 to 4
        // and 8 to 10.
        int len = searchText.length();
        int indexOf = 0;
        while (indexOf + len <= text.length()) {
            if (text.regionMatches(true, indexOf, searchText, 0, len)) {
                ss.setSpan(new BackgroundColorSpan(Color.YELLOW), indexOf, indexOf + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                indexOf += len;
            } else {
                indexOf++;
            }
        }
        textView.setText(ss);
    }

    /**
     * Binds an incoming link message (with link preview) to the holder.
     */
    private void bindLinkMessage(MessageViewHolder holder, Message message) {
        // Plain links render their preview from MessageUtills.getMetaAsHash; secret ones show
        // placeholder text until revealed and then the preview parsed from the text before the
        // marker. bindLinkMetadata applies only if the holder's position equals the
        // adapterPosition onBindViewHolder stored on the message just before.
        String msg = message.getMsg();
        if (!msg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
            applySecretLayout(holder.messageText, false);
            HashMap<String, String> map = MessageUtills.getMetaAsHash(msg);
            holder.bindLinkMetadata(map, message.getAdapterPosition(), map.get("url"), message);
        } else {
            String secretMsg = msg.substring(0, msg.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d"));
            if (message.getSecretTime().isEmpty()) {
                setLinkedText(holder.messageText, activity.getResources().getString(R.string.secret_msg), false, "receiver");
                applySecretLayout(holder.messageText, true);
                holder.timeText.setVisibility(View.GONE);
            } else {
                applySecretLayout(holder.messageText, false);
                HashMap<String, String> map = MessageUtills.getMetaAsHash(secretMsg);
                holder.bindLinkMetadata(map, message.getAdapterPosition(), map.get("url"), message);
                holder.timeText.setVisibility(View.VISIBLE);
            }
            holder.messageText.setOnClickListener(view -> onSecretLinkTap(holder, secretMsg, message, msg, view));
        }
    }

    /**
     * Onclick listener for tapping an outgoing image and opening the image slider.
     */
    private void openImageSliderFromTap(MessageViewHolder holder, Message message, View view) {
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            Intent intent = ImageSlider.createIntent(activity, message.getToUser(), message.get_id(), RecordType.USER.ordinal());
            activity.startActivity(intent);
        }
    }

    /**
     * Reveals a secret contact and clears its secret timer.
     */
    private void revealSecretContact(MessageViewHolder holder, String secretMsg, Message message, String msg, View view) {
        // Replays the tap on ownerView first, so in selection mode it also toggles selection. If
        // messageText already shows the name nothing more happens; otherwise the name is shown,
        // secretTime becomes "null" in the database and the message, updateMessage rebinds the
        // row, and the countdown starts from the full name.
        holder.ownerView.performClick();
        if (holder.messageText.getText().toString().equalsIgnoreCase(secretMsg)) {
            return;
        } else {
            holder.contactNameText.setText(secretMsg);
            MessageQuery messageQuery = new MessageQuery();
            messageQuery.whereIdIn(message.get_id());
            CursorWrapper cursor = messageQuery.query(activity
                    .getContentResolver());
            if (cursor.moveToFirst()) {
                do {
                    MessageUpdate messageUpdate = new MessageUpdate();
                    messageUpdate.setSecretTime("null");
                    message.setSecretTime("null");
                    messageUpdate.update(activity.getContentResolver(),
                            messageQuery);
                    updateMessage(message);
                    ChatSendSecretMessage.startTimerFromMessage(activity, msg, "" + message.get_id());
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Fills the reply layout of an incoming reply message.
     *
     * @param holder  view holder.
     * @param message message details.
     */
    private void bindReplyPreview(final MessageViewHolder holder,
                                  final Message message) {
        // Fills the reply header from replay_msg, replay_to_username and replay_to_msg, then the
        // thumbnail: reply_to_imageID is decoded as a local file and, when that yields nothing,
        // handed to Glide as a path or URL. A missing key throws JSONException, which is logged
        // and leaves the rest of the header as recycled.
        String messageText;
        String incomingMessage;
        String chatTitle;
        String chatType;
        String imageUrl;
        BitmapFactory.Options bfo;
        Bitmap bitmap;
        bfo = new BitmapFactory.Options();
        bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            JSONObject object = new JSONObject(message.getMsg());
            chatType = object.getString("type");
            messageText = object.getString("replay_msg");
            chatTitle = object.getString("replay_to_username");
            incomingMessage = object.getString("replay_to_msg");
            holder.replayLayout.setVisibility(View.VISIBLE);
            setLinkedText(holder.messageText,object.getString("replay_msg"), true,"receiver");
            holder.replayUsernameText.setText(object.getString("replay_to_username"));
            holder.replyMessageText.setText(object.getString("replay_to_msg"));
            imageUrl = object.getString("reply_to_imageID");
            String debugImage = "incoming: " + imageUrl;
            // This decode, with ARGB_8888, only decides whether Glide is needed; the second decode
            // with default options supplies the bitmap that is shown.
            bitmap = BitmapFactory.decodeFile(imageUrl, bfo);
            String debugBitmap = "" + bitmap;
            holder.replayImageIn.setImageBitmap(BitmapFactory.decodeFile(imageUrl));
            if (bitmap == null) {
                String debugGlide = "glide " + imageUrl;
                Glide.with(BaseApp.getAppContext()).load(imageUrl)
                        .into(holder.replayImageIn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the secret timer of the message as started.
     */
    private void clearSecretTimer(Message message) {
        // Stores "-1" as secretTime in the database and in memory, once, after the timer has
        // started, so sendSecretTimer's "null" test no longer matches; updateMessage then rebinds
        // the row. Nothing changes when the id has no row.
        MessageQuery messageQuery = new MessageQuery();
        messageQuery.whereIdIn(message.get_id());
        CursorWrapper cursor = messageQuery.query(activity
                .getContentResolver());
        if (cursor.moveToFirst()) {
            MessageUpdate messageUpdate = new MessageUpdate();
            messageUpdate.setSecretTime("-1");
            message.setSecretTime("-1");
            messageUpdate.update(activity.getContentResolver(), messageQuery);
            updateMessage(message);
        }

        if (!cursor.isClosed())
            cursor.close();
    }

    /**
     * Onclick listener forwarding an incoming contact.
     */
    private void openChatFromIncomingContact(MessageViewHolder holder, Message message, View view) {
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            ((ChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Binds a location share message to the holder.
     */
    private void bindLocationShare(final MessageViewHolder holder,
                                   final Message message, final boolean isStartLocationLive) {
        // Reads time, comment, mqttId, the sharing flag and an image URL from the body, each only
        // if present; a secret location stays behind placeholder text until tapped, otherwise
        // bindLocationContent builds the row. On every path the status icon resends an errored
        // message on tap.
        holder.redPlayIcon.setVisibility(View.GONE);
        String time = "", comment = "", messageText = "", mqttId = "", imageUrl = "";
        boolean isLiveLocationShare = false;
        try {
            JSONObject object = new JSONObject(message.getMsg());
            if(object.has("time"))
                time = object.getString("time");
            if (object.has("comment")) {
                comment = object.getString("comment");
            }
            if (object.has("mqttId")) {
                mqttId = object.getString("mqttId");
            }
            // isLiveLocationShare is true only when the key exists and holds true.
            if (object.has("isStartLiveLocation") && object.getBoolean("isStartLiveLocation")) {
                isLiveLocationShare = true;
            }
            // Later keys win: with location_url, furl and turl all present the row uses turl.
            if (object.has("location_url")) {
                imageUrl = object.getString("location_url");
            }
            if (object.has("furl")) {
                imageUrl = object.getString("furl");
            }
            if (object.has("turl")) {
                imageUrl = object.getString("turl");
            }
            messageText = object.optString("message");
            if (messageText.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                if (message.getSecretTime().isEmpty()) {
                    holder.cardView.setVisibility(View.GONE);
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.forwardImageIn.setVisibility(View.GONE);
                    // side is "" here, which matches neither sender nor receiver in the
                    // invite-link helpers.
                    setLinkedText(holder.messageText,activity.getResources().getString(R.string.secret_msg), false,"");
                    applySecretLayout(holder.messageText, true);
                } else {
                    holder.cardView.setVisibility(View.VISIBLE);
                    if (holder.messageText != null)
                        holder.messageText.setVisibility(View.GONE);
                    if (!message.getSecretTime().isEmpty()) {
                        bindLocationContent(holder, message, imageUrl, messageText, time, comment, mqttId, isLiveLocationShare, isStartLocationLive);
                    }
                }
                if (holder.messageText != null) {
                    holder.messageText.setOnClickListener(new GroupMessageClickListener(this, holder, message, imageUrl, messageText,
                            time, comment, mqttId, isLiveLocationShare, isStartLocationLive));
                }
            } else {
                bindLocationContent(holder, message, imageUrl, messageText,time, comment, mqttId, isLiveLocationShare, isStartLocationLive);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            holder.progressLayout.setVisibility(View.GONE);
            holder.messageImage.setOnClickListener(null);
        }
        holder.redPlayIcon.setVisibility(View.GONE);
        if (holder.statusIcon != null) {
            holder.statusIcon.setOnClickListener(view -> resendFailedMessage(message, view));
        }
    }

    /**
     * Binds location message content: image, countdown, and live-location buttons.
     */
    private void bindLocationContent(final MessageViewHolder holder, final Message message, final String imageUrl, final String messageText,
                                     final String time, final String comment, final String mqttId, final boolean isLiveLocationShare, final boolean isStartLocationLive) {
        // Three paths by msgAction: a downloaded image or running secret timer builds the full row
        // with countdown and live buttons; null or exactly "progressdownloading" (any case) loads
        // the image and marks it downloaded once ready; any other value, a "#" progress value
        // included, hides the overlay and removes the tap action.
        holder.progressLayout.setVisibility(View.VISIBLE);
        final int id = message.get_id();
        final int viewType = message.getViewType();
        final ContentResolver cr = BaseApp.getAppContext().getContentResolver();
        if (message.getMsgAction() != null && !ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING.name().toLowerCase().equals(message.getMsgAction().toLowerCase())) {
            if (!ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase().equals(message.getMsgAction().toLowerCase()) && !message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.messageImage.setOnClickListener(null);
            } else {
                // Only incoming locations (type 105) start the secret timer here.
                if (message.getViewType() == 105) {
                    sendSecretTimer(messageText, message);
                }
                holder.progressLayout.setVisibility(View.GONE);
                ChatUtility.setGlideImage(holder.messageImage, imageUrl, imageUrl);
                if (holder.captionText != null && StringUtility.validateString(comment)) {
                    holder.captionText.setText(comment);
                    holder.captionText.setVisibility(View.VISIBLE);
                } else if (holder.captionText != null) {
                    holder.captionText.setVisibility(View.GONE);
                }
                // flag becomes 52 for outgoing rows (type 5), 53 for incoming rows (type 105) and
                // 0 otherwise, and is later passed through handleMediaClick to launchLiveLocation.
                int flag;
                if (!time.isEmpty()) {
                    // time is in minutes: "15" becomes 900000 ms for the countdown and the expiry
                    // test.
                    int mTime = Integer.parseInt(time); // minutes
                    String debugTime = "mTime " + mTime;
                    mTime *= 60000;
                    String debugActual = "Actual " + mTime;
                    startLocationCountdown(message, mTime, isLiveLocationShare, isStartLocationLive);
                    // A share counts as ended when more than mTime separates the message timestamp
                    // and now, in either direction: sent 20 minutes ago with time "15" gives
                    // 1200000 > 900000, so the ended label shows.
                    if (Math.abs(message.getMsgTimestamp() - System.currentTimeMillis()) > mTime) {
                        // This reads the local viewType, which is this message's own type.
                        if (viewType == 5) {
                            holder.forwardImageOut.setVisibility(View.GONE);
                            holder.stopLiveButton.setVisibility(View.GONE);
                            holder.liveEndedText.setVisibility(View.VISIBLE);
                            holder.stopLiveButton.setOnClickListener(view -> endLiveLocation(message, isStartLocationLive, view));
                            flag = 52;
                        } else {
                            flag = 0;
                        }
                        if (viewType == 105) {
                            holder.forwardImageIn.setVisibility(View.GONE);
                            holder.viewLiveButton.setVisibility(View.GONE);
                            holder.liveEndedText.setVisibility(View.VISIBLE);
                            holder.viewLiveButton.setOnClickListener(view -> openLiveLocationStart(mqttId, isLiveLocationShare, view));
                            flag = 53;
                        }
                    } else {
                        if (viewType == 5) {
                            holder.forwardImageOut.setVisibility(View.GONE);
                            holder.stopLiveButton.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.red));
                            holder.stopLiveButton.setVisibility(View.VISIBLE);
                            holder.liveEndedText.setVisibility(View.INVISIBLE);
                            // While the share is still running, the outgoing row's red stop button
                            // reports the end through stopLiveLocation.
                            holder.stopLiveButton.setOnClickListener(view -> stopLiveLocation(message, isStartLocationLive, view));
                            flag = 52;
                        } else {
                            flag = 0;
                        }
                        if (viewType == 105) {
                            holder.forwardImageIn.setVisibility(View.GONE);
                            holder.viewLiveButton.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.black));
                            holder.viewLiveButton.setVisibility(View.VISIBLE);
                            holder.liveEndedText.setVisibility(View.INVISIBLE);
                            holder.viewLiveButton.setOnClickListener(view -> openLiveLocationView(mqttId, isLiveLocationShare, view));
                            flag = 53;
                        }
                    }
                } else {
                    flag = 0;
                }

                // live location is being shared
                if (isLiveLocationShare) {
                    // Every bind of a sharing row calls MQTTServiceCommand.subscribe for its
                    // mqttId topic.
                    net.igenius.mqttservice.MQTTServiceCommand.subscribe(activity, true, mqttId);
                } else {
                    String debugNotRunning = "not running:- isStartLiveLocation" + isLiveLocationShare;
                    if (viewType == 5) {
                        holder.forwardImageOut.setVisibility(View.GONE);
                        holder.stopLiveButton.setVisibility(View.GONE);
                        if (isLiveLocationShare)
                            holder.liveEndedText.setVisibility(View.VISIBLE);
                        else
                            holder.liveEndedText.setVisibility(View.GONE);
                        // Not sharing: outgoing rows hide the stop button and tint the bottom tag,
                        // and the stop handler is attached to the hidden button.
                        holder.bottomTagLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, R.color.colorNewBgIncomingMsgMe));
                        holder.stopLiveButton.setOnClickListener(view -> cancelLiveLocation(message, isStartLocationLive, view));
                        flag = 52;
                    }
                    if (viewType == 105) {
                        if (isLiveLocationShare)
                            holder.liveEndedText.setVisibility(View.VISIBLE);
                        else
                            holder.liveEndedText.setVisibility(View.GONE);
                        holder.bottomTagLinear.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, R.color.colorNewBgIncomingMsgUser));
                        holder.forwardImageIn.setVisibility(View.GONE);
                        holder.viewLiveButton.setVisibility(View.GONE);
                        holder.viewLiveButton.setOnClickListener(view -> openLiveLocationTrack(mqttId, isLiveLocationShare, view));
                        flag = 53;
                    }
                }
                holder.messageImage.setOnLongClickListener(view -> {
                    holder.ownerView.performLongClick();
                    return true;
                });
                if (viewType == 5) {
                    holder.forwardImageOut.setOnClickListener(view -> openChatFromLocation(holder, message, view));
                }
                if (viewType == 105) {
                    holder.forwardImageIn.setOnClickListener(view -> openChatFromLocationIn(holder, message, view));
                }
                final int finalFlag = flag;
                // The click carries time as urlId, so handleMediaClick opens the live viewer only
                // for timed shares.
                holder.messageImage.setOnClickListener(view -> handleMediaClick(holder, time, finalFlag, mqttId, isLiveLocationShare, message, view));
            }
        } else {
            holder.progressLayout.setVisibility(View.VISIBLE);
            // Once Glide has the image, the row is marked DOWNLOADINGDONE in the database, the
            // secret timer may start, and a change notified on Messages.CONTENT_URI plus "update#"
            // and the id lets observers rebind it through the done path.
            ChatUtility.setGlideImage(holder.messageImage, imageUrl, imageUrl,true, new ChatUtility.onResourceReadyCallBack() {
                @Override
                public void onincomingResourceReady() {
                    MessageUpdate messageUpdate = new MessageUpdate();
                    messageUpdate.setAction(ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
                    MessageQuery messageQuery = new MessageQuery();
                    messageQuery.whereIdIn(id);
                    messageUpdate.update(cr, messageQuery);
                    sendSecretTimer(messageText,message);
                    cr.notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "update#" + id), null);
                }

                @Override
                public void onOutgoingResourceready() {

                }
            });
        }
    }

    /**
     * Opens the PIN check screen showing the transaction.
     */
    private void openTransactionAuth(String key, View view) {
        // Fades the tapped view in, then opens AuthActivity in PIN_CHECK mode with
        // SHOW_TRANSACTION true and key set to the url part parsed in bindCryptoMessage.
        view.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra("authIntentExtra", Constants.PIN_CHECK);
        intent.putExtra("SHOW_TRANSACTION", true);
        intent.putExtra("key", key);
        activity.startActivity(intent);
    }

    /**
     * Adds the shared contact to the address book.
     */
    private void addContactFromView(String name, String phone, View view) {
        ChatUtility.addContact(activity, name, phone);
    }

    /**
     * Toggles a message selection when tapped.
     * <p>
     * While the long-press toolbar is visible:
     * <ul>
     *   <li>with no selections the toolbar is closed;</li>
     *   <li>an unselected secret message is added to the selection,
     *       other messages are not selectable;</li>
     *   <li>a selected message is removed, closing the toolbar when the
     *       selection becomes empty.</li>
     * </ul>
     * The activity is then notified via
     * {@link ChatActivity#updateSelectionCount()}.  When the toolbar is not
     * visible, tapping a reply message is passed on to the activity.
     *
     * @param holder  the view holder for the tapped message.
     * @param message the message model at the tapped position.
     */
    private void toggleSelection(final MessageViewHolder holder, final Message message) {
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            if (selectedMessages.size() == 0) {
                ((ChatActivity) activity).exitSelectionMode();
                holder.highlightView.setVisibility(View.GONE);
            } else {
                // indexOf relies on Message.equals, the same test bindSelection uses to decide on
                // the highlight.
                if (selectedMessages.indexOf(message) < 0) {
                    // add in list
                    // but only if it is secret message
                    if (ChatUtility.checkIfMessageisSecret(message)) {
                        selectedMessages.add(message);
                        setSecretHeight(holder, message);
                        ((ChatActivity) activity).onMessageSelected(message.getViewType());
                    } else {
                        holder.highlightView.setVisibility(View.GONE);
                    }
                } else {
                    // remove from list
                    holder.highlightView.setVisibility(View.GONE);
                    selectedMessages.remove(message);
                    if (selectedMessages.size() == 0) {
                        ((ChatActivity) activity).exitSelectionMode();
                    } else {
                        ((ChatActivity) activity).updateSelectionMenu();
                    }
                }
            }
            ((ChatActivity) activity).updateSelectionCount();
        } else {
            if (isReplyMessage(message)) {
                ((ChatActivity) activity).onReplyMessageClick(message);
            }
        }
    }

    /**
     * Sets the status icon for a message's send/read/error state.
     * <p>
     * <item>1. Failed — {@code icon_close}, or {@code icon_clock} for types without retry</item>
     * <item>2. Sent — {@code icon_sent} + status tint</item>
     * <item>3. Delivered — {@code icon_seen} + status tint</item>
     * <item>4. Read — {@code ic_double_read} + red tint</item>
     * <p>
     * When {@code readReceiptsEnabled} is {@code false}, the icon is forced
     * to the {@code icon_seen} state, and the first such adapter position is
     * stored as the unread scroll position.
     *
     * @param holder  the view holder containing {@code statusIcon}.
     * @param message the message whose outgoing status should be
     *                represented.
     */
    private void bindStatusIcon(MessageViewHolder holder, Message message) {
        // Two chains run one after the other, so the second can replace the first's icon: isError
        // 1 with isSent 3 ends on ic_double_read, and with read receipts off every row ends on
        // icon_seen whatever its state.
        if (holder.statusIcon != null) {
            if (message.getIsDeleted().equalsIgnoreCase("yes"))
                holder.statusIcon.setVisibility(View.GONE);
            else
                holder.statusIcon.setVisibility(View.VISIBLE);

            holder.statusIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            if (message.isError() == 1) {

                holder.statusIcon.setImageResource(R.drawable.icon_close);
                int viewtype = message.getViewType();
                // Text (1), crypto (109), location (5) and contact (6) rows keep icon_close; every
                // other type shows icon_clock.
                switch (viewtype) {
                    case 1:
                    case 109:
                    case 5:
                    case 6:
                        break;
                    default:
                        holder.statusIcon.setImageResource(R.drawable.icon_clock);
                        break;
                }
            } else if (message.getIsSent() == 1) {
                holder.statusIcon.setImageResource(R.drawable.icon_sent);
                holder.statusIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.msg_status_color), PorterDuff.Mode.SRC_IN);
            }
            if (!readReceiptsEnabled) {
                holder.statusIcon.setImageResource(R.drawable.icon_seen);
                holder.statusIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.msg_status_color), PorterDuff.Mode.SRC_IN);
                // Constants.SCROLL_TO_UNREAD_POSITION is a static shared beyond this adapter; only
                // the first write while it is -1 counts.
                if (Constants.SCROLL_TO_UNREAD_POSITION == -1) {
                    Constants.SCROLL_TO_UNREAD_POSITION = holder.getAdapterPosition();
                }
            }
            else if (message.getIsSent() == 2) {
                holder.statusIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.msg_status_color), PorterDuff.Mode.SRC_IN);
                holder.statusIcon.setImageResource(R.drawable.icon_seen);
            } else if (message.getIsSent() == 3) {
                holder.statusIcon.setImageResource(R.drawable.ic_double_read);
                holder.statusIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.txt_color_red), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Reveals a secret incoming reply and clears its secret timer.
     *
     * @param holder    the view holder for the tapped message.
     * @param secretMsg the text before the secret marker.
     * @param message   the secret message model (its {@code secretTime} is
     *                  reset to {@code "null"} to reveal).
     * @param msg       the original message string used to start the
     *                  secret timer.
     */
    private void onSecretTextTap(MessageViewHolder holder, String secretMsg, Message message, String msg, View view) {
        // Returns early when the text already equals secretMsg, with or without a trailing
        // newline, so repeated taps on a revealed reply do not write again or restart the timer.
        if (holder.messageText.getText().toString().equalsIgnoreCase("" + secretMsg) ||
                holder.messageText.getText().toString().equalsIgnoreCase(secretMsg + "\n"))
            return; // already visible
        bindReplyPreview(holder, message);
        holder.secretCountText.setVisibility(View.VISIBLE);
        holder.timeText.setVisibility(View.VISIBLE);
        MessageQuery messageQuery = new MessageQuery();
        messageQuery.whereIdIn(message.get_id());
        CursorWrapper cursor = messageQuery.query(activity
                .getContentResolver());
        if (cursor.moveToFirst()) {
            // Each matching row gets "null", the row is rebound through updateMessage, and the
            // timer starts from the full body, marker included.
            do {
                MessageUpdate messageUpdate = new MessageUpdate();
                messageUpdate.setSecretTime("null");
                message.setSecretTime("null");
                messageUpdate.update(activity.getContentResolver(),
                        messageQuery);
                updateMessage(message);
                ChatSendSecretMessage.startTimerFromMessage(activity, msg, "" + message.get_id());
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception exp_in1) {
        }
    }

    /**
     * On click listener inviting or opening the chat of a shared contact.
     */
    private void onInviteActionTap(MessageViewHolder holder, String convertedNumber, Message message, View view) {
        // Like onContactActionTap without the add-contact case: an invite label sends the SMS
        // invite, anything else opens the chat or, failing that, ImageSlider.
        if (holder.addMessageButton.getText().toString().equalsIgnoreCase(activity.getString(R.string.invite))) {
            ChatUtility.sendSMSInvite(activity, convertedNumber);
        } else {
            UserQuery userQuery = new UserQuery();
            userQuery.wherePhoneIn(ChatUtility.getOnlyDigits(convertedNumber));
            UserCursor userCur = userQuery.query(activity.getContentResolver());
            if (userCur.moveToFirst()) {
                ChatDBUser chatUser = ChatUtility.getUser(userCur);
                if (chatUser.getJabberUserName() != null && !chatUser.getJabberUserName().isEmpty()) {
                    Intent intent = ChatActivity.newIntent(activity, chatUser, false);
                    activity.startActivityForResult(intent, 1);
                    activity.finish();
                } else {
                    Intent intent = ImageSlider.createIntent(activity, message.getToUser(), message.get_id(), RecordType.USER.ordinal());
                    activity.startActivity(intent);
                }
            } else {
                Intent intent = ImageSlider.createIntent(activity, message.getToUser(), message.get_id(), RecordType.USER.ordinal());
                activity.startActivity(intent);
            }
            if (!userCur.isClosed()) {
                userCur.close();
            }
        }
    }

    /**
     * Binds an outgoing contact message to the holder.
     */
    private void bindOutgoingContact(final MessageViewHolder holder, Message message) {
        // Shows the name without the secret marker, then picks the button from the same lookups as
        // the incoming contact: new_message for app users, invite for other known users or device
        // contacts, and addcontact otherwise. If the body does not parse, contactNumber stays ""
        // and the lookup runs with an empty number.
        String contactName = "", contactNumber = "";
        try {
            JSONObject object = new JSONObject(message.getMsg());
            contactName = object.getString("contact_name");
            if (contactName.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                contactName = contactName.substring(0, contactName.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d"));
            }
            contactNumber = object.getString("contact_number");
            setLinkedText(holder.messageText, contactName, false,"sender");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try with whatever number was read; the "++" collapse and getOnlyDigits
        // match bindIncomingContact, so both sides query the same form.
        String getrid = contactNumber.contains("++") ? contactNumber.replace("++", "+") : contactNumber;
        String convertedNumber = ChatUtility.getOnlyDigits(getrid);
        UserQuery userQuery = new UserQuery();
        userQuery.wherePhoneIn(ChatUtility.getOnlyDigits(convertedNumber));
        UserCursor userCur = userQuery.query(activity.getContentResolver());
        if (userCur.moveToFirst()) {
            // user found
            holder.addMessageButton.setVisibility(View.VISIBLE);
            if (userCur.getIsAppuser() != null && userCur.getIsAppuser() == 1)
                holder.addMessageButton.setText(activity.getString(R.string.new_message));
            else
                holder.addMessageButton.setText(activity.getString(R.string.invite));
        } else {
            // user not found in local db
            if (ChatUtility.contactExists(activity, convertedNumber)) {
                holder.addMessageButton.setVisibility(View.VISIBLE);
                holder.addMessageButton.setText(activity.getString(R.string.invite));
            } else {
                holder.addMessageButton.setText(activity.getString(R.string.addcontact));
            }
        }
        String finalContactName = contactName;
        holder.addMessageButton.setOnClickListener(view -> onContactActionTap(holder, convertedNumber, finalContactName, message, view));
        holder.forwardContactOut.setOnClickListener(view -> openChatFromOutgoingContact(holder, message, view));
        // The status icon resends the contact, but only when it is errored.
        holder.statusIcon.setOnClickListener(view -> resendContactMessage(message, convertedNumber, finalContactName, view));
        if (!userCur.isClosed()) {
            userCur.close();
        }
    }

    /**
     * Binds an outgoing image message entry point (wrapper for bindOutgoingImage).
     */
    private void bindOutgoingImageEntry(MessageViewHolder holder, Message message) {
        bindOutgoingImage(holder, message);
    }

    /**
     * Reveals a secret incoming text and clears its secret timer.
     */
    private void revealSecretText(MessageViewHolder holder, String secretMsg, Message message, String msg, View view) {
        // messageText first receives messageText2's current text, and the early-return test then
        // runs against that copy.
        String shownText = holder.messageText2.getText().toString();
        holder.messageText.setText(shownText);
        if (holder.messageText.getText().toString().equalsIgnoreCase("" + secretMsg) ||
                holder.messageText.getText().toString().equalsIgnoreCase(secretMsg + "\n"))
            return; // already visible
        setLinkedText(holder.messageText,secretMsg, true,"receiver");
        holder.secretCard.setVisibility(View.GONE);
        holder.cardView.setVisibility(View.VISIBLE);
        holder.secretCountText.setVisibility(View.VISIBLE);
        holder.timeText.setVisibility(View.VISIBLE);
        MessageQuery messageQuery = new MessageQuery();
        messageQuery.whereIdIn(message.get_id());
        CursorWrapper cursor = messageQuery.query(activity
                .getContentResolver());
        if (cursor.moveToFirst()) {
            do {
                MessageUpdate messageUpdate = new MessageUpdate();
                messageUpdate.setSecretTime("null");
                message.setSecretTime("null");
                messageUpdate.update(activity.getContentResolver(),
                        messageQuery);
                updateMessage(message);
                ChatSendSecretMessage.startTimerFromMessage(activity, msg, "" + message.get_id());
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed())
            cursor.close();
    }

    /**
     * Reveals a secret document and clears its secret timer.
     */
    private void revealSecretDocument(MessageViewHolder holder, Message message, String messageDoc, View view) {
        // Reveals, marks the message through clearSecretMessage, then fills the document card;
        // bindDocumentContent starts the timer once the file is downloaded.
        holder.messageText.setVisibility(View.GONE);
        holder.cardView.setVisibility(View.VISIBLE);
        clearSecretMessage(holder, message);
        String debugHolder = "img " + holder;
        String debugMessage = "img " + message;
        String debugDoc = "img " + messageDoc;
        bindDocumentContent(holder, message, messageDoc);
    }

    /**
     * Binds an outgoing plain text message to the holder.
     * <p>
     * Strips the secret marker before rendering, hides the reply layout and
     * attaches a resend-on-tap listener to the status icon.
     *
     * @param holder  the view holder to populate.
     * @param message the message model containing the text in {@code msg}.
     */
    private void bindOutgoingText(MessageViewHolder holder, Message message) {
        String msg = message.getMsg();
        if (msg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
            // The sender sees only the text before the marker, so a body of "hi" followed by the
            // marker shows "hi".
            String secretMsg = msg.substring(0, msg.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d"));
            setLinkedText(holder.messageText, secretMsg, true,"sender");
        } else {
            setLinkedText(holder.messageText, msg, true,"sender");
        }
        holder.replayLayout.setVisibility(View.GONE);
        holder.statusIcon.setOnClickListener(view -> resendFailedText(message, view));
    }

    /**
     * Binds date header and star icon.
     */
    private void bindDateHeader(MessageViewHolder holder,
                                Message message, int position) {
        // The header shows on the first row and wherever the date differs, ignoring case, from the
        // previous row's: dates A, A, B show headers at 0 and 2 only. The star icon shows, tinted
        // colorPrimary, when getStared is "message_stared".
        int lastIndex = position - 1;
        holder.dateHeaderText.setVisibility(View.GONE);
        int tintColor;
        if (holder.starIcon != null) {
            if (message.getStared().equalsIgnoreCase("message_stared")) {
                holder.starIcon.setVisibility(View.VISIBLE);
                tintColor = androidx.core.content.ContextCompat.getColor(activity, R.color.colorPrimary);
                holder.starIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            } else {
                holder.starIcon.setVisibility(View.GONE);
            }
        }
        if (lastIndex < 0) {
            holder.dateHeaderText.setVisibility(View.VISIBLE);
            holder.dateHeaderText.setText(message.getMsgDate());
            return;
        }
        Message lastMessage = messages.get(lastIndex);
        if (!message.getMsgDate().equalsIgnoreCase(lastMessage.getMsgDate())) {
            holder.dateHeaderText.setVisibility(View.VISIBLE);
            holder.dateHeaderText.setText(message.getMsgDate());
        }
    }

    /**
     * Displays "N UNREAD MESSAGES" label at the first unread position.
     */
    private void bindUnreadLabel(MessageViewHolder holder) {
        // Only the row at unreadPosition shows the header, worded by count: 3 gives "3 UNREAD
        // MESSAGES" and 1 gives "1 UNREAD MESSAGE"; onBindViewHolder calls this only for incoming
        // types.
        if (unreadPosition == holder.getAdapterPosition()) {
            holder.unreadHeaderText.setVisibility(View.VISIBLE);
            String debugPosition = unreadPosition + "   " + holder.getAdapterPosition();

            if(unreadCount>1){
                String debugPlural = unreadPosition + "   " + holder.getAdapterPosition();
                holder.unreadHeaderText.setText(unreadCount + " UNREAD MESSAGES");
            }
            else {
                holder.unreadHeaderText.setText(unreadCount + " UNREAD MESSAGE");
            }
        } else {
            holder.unreadHeaderText.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals a secret link message and clears its secret timer.
     *
     * @param holder    the view holder for the tapped message.
     * @param secretMsg the text before the secret marker.
     * @param message   the secret message model (its {@code secretTime} is
     *                  reset to {@code "null"} to reveal).
     * @param msg       the original message string used to start the
     *                  secret timer.
     */
    private void onSecretLinkTap(MessageViewHolder holder, String secretMsg, Message message, String msg, View view) {
        if (holder.messageText.getText().toString().equalsIgnoreCase("" + secretMsg) ||
                holder.messageText.getText().toString().equalsIgnoreCase(secretMsg + "\n"))
            return; // already visible
        // The preview is parsed from the text before the marker, so the marker never reaches the
        // preview.
        HashMap<String, String> meta = MessageUtills.getMetaAsHash(secretMsg);
        holder.bindLinkMetadata(meta, message.getAdapterPosition(), meta.get("url"), message);
        holder.timeText.setVisibility(View.VISIBLE);
        MessageQuery messageQuery = new MessageQuery();
        messageQuery.whereIdIn(message.get_id());
        CursorWrapper cursor = messageQuery.query(activity
                .getContentResolver());
        if (cursor.moveToFirst()) {
            do {
                MessageUpdate messageUpdate = new MessageUpdate();
                messageUpdate.setSecretTime("null");
                message.setSecretTime("null");
                messageUpdate.update(activity.getContentResolver(),
                        messageQuery);
                updateMessage(message);
                ChatSendSecretMessage.startTimerFromMessage(activity, msg, "" + message.get_id());
            } while (cursor.moveToNext());
        }

        try {
            cursor.close();
        } catch (Exception exp_in1) {
        }
    }

    /**
     * Onclick listener forwarding an incoming image.
     */
    private void openChatFromIncomingImage(MessageViewHolder holder, Message message, View view) {
        if (((ChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.ownerView.performClick();
        } else {
            ((ChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Fills the reply layout of an outgoing reply message.
     *
     * @param myViewHolder View holder.
     * @param message      Message details.
     */
    private void bindOutgoingReply(final MessageViewHolder myViewHolder,
                                   final Message message) {
        // Outgoing counterpart of bindReplyPreview: same keys, but the thumbnail goes into
        // replayImage and parse failures are dropped without logging.
        String messageText;
        String incomingMessage;
        String chatTitle;
        String chatType;
        BitmapFactory.Options bfo;
        Bitmap bitmap = null;
        try {
            JSONObject object = new JSONObject(message.getMsg());
            chatType = object.getString("type");
            chatType = object.getString("type");
            messageText = object.getString("replay_msg");
            chatTitle = object.getString("replay_to_username");
            incomingMessage = object.getString("replay_to_msg");
            myViewHolder.replayLayout.setVisibility(View.VISIBLE);
            setLinkedText(myViewHolder.messageText,object.getString("replay_msg"), true, "sender");
            myViewHolder.replayUsernameText.setText(object.getString("replay_to_username"));
            myViewHolder.replyMessageText.setText(object.getString("replay_to_msg"));
            String imageUrl = object.getString("reply_to_imageID");
            String debugImage = "ok" + imageUrl;
            if (imageUrl != null) {
                bfo = new BitmapFactory.Options();
                bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(object.getString("reply_to_imageID"), bfo);
                myViewHolder.replayImage.setImageBitmap(bitmap);
                if (bitmap == null) {
                    Glide.with(BaseApp.getAppContext()).load(imageUrl)
                            .into(myViewHolder.replayImage);
                }
                String debugBitmap = "setOutGoingReplay: " + bitmap;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Binds document content.
     */
    private void bindDocumentContent(final MessageViewHolder holder, final Message message, final String textMessage) {
        // Names and icons the incoming document, then sets state from msgAction: null or a
        // progress value shows the overlay, a null one also starting the download; done or secret
        // timer starts the secret countdown and makes the whole row open the file; anything else
        // shows the icons without a retry handler.
        String urlIdentifiers;
        try {
            JSONObject object = new JSONObject(message.getMsg());
            String imageUrl = ChatUtility.getAmazonImageURL(object.getString("amazone_image_key"), false);
            urlIdentifiers = object.optString("fname");
            if (!imageUrl.isEmpty()) {
                String name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                ChatUtility.setDocName(activity, urlIdentifiers, holder.replyMessageText, ChatUtility.getUserName(message.getUserName(), activity));
                // Icon by extension found in the URL, dot included, in the order pdf, doc, xls,
                // ppt, txt, so ".docx" matches ".doc".
                if (imageUrl.contains(".pdf")) {
                    holder.docFileTypeIcon.setImageResource(R.drawable.ic_pdf_copy);
                } else if (imageUrl.contains(".doc")) {
                    holder.docFileTypeIcon.setImageResource(R.drawable.ic_doc_copy);
                } else if (imageUrl.contains(".xls")) {
                    holder.docFileTypeIcon.setImageResource(R.drawable.ic_xls_copy);
                } else if (imageUrl.contains(".ppt")) {
                    holder.docFileTypeIcon.setImageResource(R.drawable.ic_ppt);
                } else if (imageUrl.contains(".txt")){
                    holder.docFileTypeIcon.setImageResource(R.drawable.ic_doc_copy);
                }
                holder.replyMessageText.setOnLongClickListener(view -> {
                    holder.ownerView.performLongClick();
                    return true;
                });
                holder.replyMessageText.setOnClickListener(view -> openDocument(holder, urlIdentifiers, imageUrl, view));
            }
            if (message.getMsgAction() == null || (message.getMsgAction().toLowerCase().startsWith(ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING.name().toLowerCase()))) {
                // The download target is recorded on the message before any download starts, so
                // later binds see the same local path.
                String finalPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.DOCUMENTRECIEVE) + "/" + documentFileName(urlIdentifiers, imageUrl);
                message.setLocalFileUrl(finalPath);
                // Only a null action starts the download; a bare progress value rebinds without
                // starting another one.
                if (message.getMsgAction() == null) {
                    ChatUtility.updateMessageAction(activity, message.get_id());
                    DownloadFileService.startDownload(holder.replyMessageText.getContext(), finalPath, ChatConnectionHelper.Type.DOC_USER, message.get_id(), imageUrl, false);
                }
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.docFileTypeIcon.setVisibility(View.GONE);
                holder.downloadDocIcon.setVisibility(View.GONE);
                if (message.getMsgAction() != null && message.getMsgAction().contains("#")) {
                    String[] msgActionArr = message.getMsgAction().split("#");
                    holder.progressText.setText(msgActionArr[1]);
                }
            } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase().equals(message.getMsgAction().toLowerCase()) || message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.docFileTypeIcon.setVisibility(View.VISIBLE);
                holder.downloadDocIcon.setVisibility(View.VISIBLE);
                sendSecretTimer(textMessage, message);
                final String finalUrlIdentifiers = urlIdentifiers;
                final String finalImageUrl = imageUrl;
                // The tap goes on the whole itemView, not just the name, and opens without the
                // selection-mode check.
                holder.itemView.setOnClickListener(view -> openDownloadedDocument(finalUrlIdentifiers, finalImageUrl, view));
            } else { // failed
                holder.progressLayout.setVisibility(View.GONE);
                holder.docFileTypeIcon.setVisibility(View.VISIBLE);
                holder.downloadDocIcon.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Binds an outgoing link message with its preview.
     */
    private void bindLinkPreview(final MessageViewHolder holder, final Message message) {
        // Outgoing links always show their preview; a secret one uses the text before the marker,
        // since the sender sees it in clear.
        String msg = message.getMsg();
        if (!msg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
            HashMap<String, String> map = MessageUtills.getMetaAsHash(msg);
            holder.bindLinkMetadata(map, message.getAdapterPosition(), map.get("url"), message);
        } else {
            String secretMsg = msg.substring(0, msg.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d"));
            HashMap<String, String> map = MessageUtills.getMetaAsHash(secretMsg);
            holder.bindLinkMetadata(map, message.getAdapterPosition(), map.get("url"), message);
        }
        holder.replayLayout.setVisibility(View.GONE);
        holder.statusIcon.setOnClickListener(view -> resendFailedMedia(message, view));
    }

    /**
     * Binds incoming image content.
     */
    private void bindImageContent(final MessageViewHolder holder, final Message message, final String thumbUrl, final String imageUrl, final String messageText, String comment) {
        // Resets overlay and listeners, then follows msgAction: null or a progress value starts or
        // continues the download and shows the thumbnail, done or secret timer loads the local
        // file and wires tap, long press and forward, failed shows retry, and any other value only
        // hides the play icon.
        holder.progressLayout.setVisibility(View.VISIBLE);
        if (holder.captionText != null && StringUtility.validateString(comment)) {
            holder.captionText.setText(comment);
            holder.captionText.setVisibility(View.VISIBLE);
        } else if (holder.captionText != null) {
            holder.captionText.setVisibility(View.GONE);
        }
        holder.progressLayout.setVisibility(View.VISIBLE);
        final int id = message.get_id();
        holder.messageImage.setOnClickListener(null);
        holder.messageImage.setOnLongClickListener(null);
        holder.progressLayout.setVisibility(View.VISIBLE);
        holder.messageImage.setOnClickListener(null);
        if (message.getMsgAction() == null || (message.getMsgAction().toLowerCase().startsWith(ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING.name().toLowerCase()))) {
            String finalPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.IMAGERECIEVE) + "/" + FilenameUtils.getName(imageUrl);
            // Only a null action starts the download; a progress value means one is already
            // running.
            if (message.getMsgAction() == null) {
                ChatUtility.updateMessageAction(activity, message.get_id());
                DownloadFileService.startDownload(holder.messageImage.getContext(), finalPath, ChatConnectionHelper.Type.IMAGE_USER, id, imageUrl, false);
            }
            ChatUtility.setGlideImage(holder.messageImage, thumbUrl, imageUrl);
            holder.redPlayIcon.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            if (holder.retryLayout != null)
                holder.retryLayout.setVisibility(View.GONE);
            if (message.getMsgAction() != null && message.getMsgAction().contains("#")) {
                String[] msgActionArr = message.getMsgAction().split("#");
                holder.progressText.setText(msgActionArr[1]);
                // A reported progress of exactly "100" hides the overlay even before the action
                // switches to done.
                if (msgActionArr[1].equals("100")) {
                    holder.progressLayout.setVisibility(View.GONE);
                } else {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase().equals(message.getMsgAction().toLowerCase()) || message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
            holder.progressLayout.setVisibility(View.GONE);
            // For type 102 rows onBindViewHolder hides this play icon again right after the call
            // returns.
            holder.redPlayIcon.setVisibility(View.VISIBLE);
            if (holder.retryLayout != null) {
                holder.retryLayout.setVisibility(View.GONE);
            }
            String imageKey = message.getLocalFileUrl();
            if (imageKey != null) {
                RequestBuilder<Drawable> load = Glide.with(holder.messageImage.getContext()).load(Uri.fromFile(new File(imageKey)));
                load.thumbnail(0.1F);
                load.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade());
                load.apply(new com.bumptech.glide.request.RequestOptions().centerCrop());
                load.into(holder.messageImage);
            }
            holder.messageImage.setOnLongClickListener(view -> {
                holder.ownerView.performLongClick();
                return true;
            });
            holder.forwardImageIn.setOnClickListener(view -> openChatFromImage(holder, message, view));
            holder.messageImage.setOnClickListener(view -> openImageSlider(holder, message, view));
        } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGFAIL.name().toLowerCase().equals(message.getMsgAction().toLowerCase())) {
            holder.progressLayout.setVisibility(View.GONE);
            holder.redPlayIcon.setVisibility(View.GONE);
            if (holder.retryLayout != null) {
                holder.retryLayout.setVisibility(View.VISIBLE);
                holder.retryLayout.setOnClickListener(view -> downloadImageRetry(imageUrl, message, holder, id, thumbUrl, view));
            }
        } else {
            holder.redPlayIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals a secret image and clears its secret timer.
     */
    private void revealSecretImage(MessageViewHolder holder, Message message, String messageText, String thumbUrl, String imageUrl, String comment, View view) {
        // Marks the image revealed with "null" in the database and message, rebinds it through
        // updateMessage and starts the timer from the message text, then fills the card through
        // bindImageContent.
        holder.messageText.setVisibility(View.GONE);
        holder.cardView.setVisibility(View.VISIBLE);
        MessageQuery messageQuery = new MessageQuery();
        messageQuery.whereIdIn(message.get_id());
        CursorWrapper cursor = messageQuery.query(activity
                .getContentResolver());
        if (cursor.moveToFirst()) {
            do {
                MessageUpdate messageUpdate = new MessageUpdate();
                messageUpdate.setSecretTime("null");
                message.setSecretTime("null");
                messageUpdate.update(activity.getContentResolver(),
                        messageQuery);
                updateMessage(message);
                ChatSendSecretMessage.startTimerFromMessage(activity, messageText, "" + message.get_id());
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed())
            cursor.close();
        String debugHolder = "img " + holder;
        String debugMessage = "img " + message;
        String debugThumb = "img " + thumbUrl;
        String debugImage = "img " + imageUrl;
        String debugText = "img " + messageText;
        String debugText2 = "img  " + messageText;
        bindImageContent(holder, message, thumbUrl, imageUrl, messageText, comment);
    }

    /**
     * Shows/hides secret countdown timer text based on message state.
     */
    private void bindSecretTimer(final MessageViewHolder holder, final Message message) {
        // A null secretTime is normalized to "" on the message itself; the count shows only for
        // values other than "" and "null", such as "-1" or a value written by updateSecretTime.
        holder.secretCountText.setVisibility(View.GONE);
        if (message.getSecretTime() == null) {
            message.setSecretTime("");
        }
        if (!message.getSecretTime().isEmpty()) {
            if (!message.getSecretTime().equalsIgnoreCase("null")) {
                holder.secretCountText.setVisibility(View.VISIBLE);
                holder.secretCountText.setText(message.getSecretTime());
            } else {
                holder.secretCountText.setVisibility(View.GONE);
            }
        } else {
            holder.secretCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Binds an incoming video message to the holder.
     */
    private void bindVideoMessage(final MessageViewHolder holder, final Message message) {
        // Derives the remote video, thumbnail and preview URLs from one amazone_image_key through
        // the two flags, reads message and an optional caption, and follows the same
        // hidden-or-shown secret logic as the other incoming media before bindVideoContent.
        try {
            JSONObject object = new JSONObject(message.getMsg());
            String videoUrl = ChatUtility.getAmazonVideoURL(object.getString("amazone_image_key"), false, false);
            String thumbUrl = ChatUtility.getAmazonVideoURL(object.getString("amazone_image_key"), true, false);
            String previewUrl = ChatUtility.getAmazonVideoURL(object.getString("amazone_image_key"), true, true);
            String messageText = object.getString("message");
            Boolean isIncoming = object.getString("type").equals("video") ? true : false;
            String debugThumb = "" + thumbUrl;
            String debugPreview = "" + previewUrl;
            String comment = "";
            if (object.has("caption")) {
                comment = object.getString("caption");
            }
            if (messageText.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                if (message.getSecretTime().isEmpty()) {
                    holder.cardView.setVisibility(View.GONE);
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.forwardImageIn.setVisibility(View.GONE);
                    setLinkedText(holder.messageText,activity.getResources().getString(R.string.secret_msg), false,"receiver");
                    applySecretLayout(holder.messageText, true);
                } else {
                    holder.cardView.setVisibility(View.VISIBLE);
                    holder.messageText.setVisibility(View.GONE);
                    if (!message.getSecretTime().isEmpty()) {
                        bindVideoContent(holder, message, videoUrl, thumbUrl, previewUrl, messageText, comment);
                    }
                }
                String finalComment = comment;
                holder.messageText.setOnClickListener(view -> revealSecretVideo(holder, message, videoUrl, thumbUrl, previewUrl, messageText, finalComment, view));
            } else {
                bindVideoContent(holder, message, videoUrl, thumbUrl, previewUrl, messageText, comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the channel invite text and a join/view link into the text view.
     */
    private void appendChannelJoinLink(final TextView textView,
                                       final String finalLink, String side) {
        // Clears the view, appends the channel invite text and two line breaks, then a bold,
        // centred, clickable label: "View Channel" for the sender, "View Channel" or "Join
        // Channel" for a receiver by local membership, and an empty label for any other side. A
        // tap opens GroupChatActivity for each user row matching the id when already a member, or
        // MainActivity with the link otherwise.
        try {
            String stringMsg = "";
            textView.setText(stringMsg);
            final String[] group_and_invitorId = ChatUtility.getGroupAndInvitor(finalLink);
            final ArrayList groupMembers = ChatUtility.getGroupMembersFromDB("" + group_and_invitorId[0], activity);
            if (side.equalsIgnoreCase("sender"))
                stringMsg = "View Channel";
            else if (side.equalsIgnoreCase("receiver")) {
                if (groupMembers.size() > 0)
                    stringMsg = "View Channel";
                else
                    stringMsg = "Join Channel";
            }
            if (group_and_invitorId[0].contains("channel")) {
                textView.append(activity.getString(R.string.group_join_text_channel));
                if (side.equalsIgnoreCase("sender"))
                    stringMsg = "View Channel";
                else if (side.equalsIgnoreCase("receiver")) {
                    if (groupMembers.size() > 0)
                        stringMsg = "View Channel";
                    else
                        stringMsg = "Join Channel";
                }
            } else {
                textView.append(activity.getString(R.string.group_join_text_channel));
            }
            SpannableString generalSpan = new SpannableString(stringMsg);
            ClickableSpan loginLinkClick = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    if (ChatUtility.isInviteChannelLink(finalLink)) {
                        if (groupMembers.size() > 0) {
                            Toast.makeText(activity, "You are already in Channel", Toast.LENGTH_SHORT).show();
                            UserQuery userQuery = new UserQuery();
                            userQuery.whereEjabberUsernameIn(group_and_invitorId[0]);
                            UserCursor userCur = userQuery.query(activity.getContentResolver());
                            while (userCur.moveToNext()) {
                                ChatDBUser user = ChatUtility.getUser(userCur);
                                Intent intent = GroupChatActivity.newIntent(activity, user, false);
                                activity.startActivity(intent);
                            }
                            userCur.close();
                        } else {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra(Constants.LINK_EXTRAS, finalLink);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            activity.startActivity(intent);
                        }
                    }
                }
            };
            textView.append("\n\n");
            generalSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, stringMsg.length(), 0); // set style
            generalSpan.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, stringMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            generalSpan.setSpan(loginLinkClick, 0, stringMsg.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(generalSpan);
            // LinkMovementMethod is what lets the ClickableSpan receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(androidx.core.content.ContextCompat.getColor(this.activity, R.color.colorNewBgIncomingMsgUserReply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds incoming video content.
     */
    private void bindVideoContent(final MessageViewHolder holder, final Message message, final String videoUrl, final String thumbUrl, final String previewUrl, final String messageText, String comment) {
        // Same state machine as bindImageContent for videos: downloads into the video receive
        // folder, shows the preview meanwhile, and once done loads a frame from the local file and
        // lets a tap open it through openVideoFile.
        if (holder.captionText != null && StringUtility.validateString(comment)) {
            holder.captionText.setText(comment);
            holder.captionText.setVisibility(View.VISIBLE);
        } else if (holder.captionText != null) {
            holder.captionText.setVisibility(View.GONE);
        }
        holder.progressLayout.setVisibility(View.VISIBLE);
        final int id = message.get_id();
        holder.messageImage.setOnClickListener(null);
        holder.messageImage.setOnLongClickListener(null);
        if (message.getMsgAction() == null || (message.getMsgAction().toLowerCase().startsWith(ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING.name().toLowerCase()))) {
            String finalPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.VIDEORECIEVE) + "/" + FilenameUtils.getName(videoUrl);
            if (message.getMsgAction() == null) {
                ChatUtility.updateMessageAction(activity, message.get_id());
                DownloadFileService.startDownload(holder.messageImage.getContext(), finalPath, ChatConnectionHelper.Type.VIDEO_USER, id, videoUrl, false);
            }
            ChatUtility.setGlideImage(holder.messageImage, thumbUrl, previewUrl);
            holder.redPlayIcon.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.retryLayout.setVisibility(View.GONE);
            if (message.getMsgAction() != null && message.getMsgAction().contains("#")) {
                String[] msgActionArr = message.getMsgAction().split("#");
                holder.progressText.setText(msgActionArr[1]);
            }
        } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase().equals(message.getMsgAction().toLowerCase()) || message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
            String imageKey;
            holder.progressLayout.setVisibility(View.GONE);
            holder.redPlayIcon.setVisibility(View.VISIBLE);
            holder.retryLayout.setVisibility(View.GONE);
            holder.forwardImageIn.setOnClickListener(view -> openChatFromIncomingVideo(holder, message, view));
            holder.messageImage.setOnLongClickListener(view -> {
                holder.ownerView.performLongClick();
                return true;
            });
            holder.messageImage.setOnClickListener(view -> openVideoFile(holder, messageText, message, view));
            imageKey = message.getLocalFileUrl();
            if (imageKey != null) {
                RequestBuilder<Drawable> load = Glide.with(holder.messageImage.getContext()).load(Uri.fromFile(new File(imageKey)));
                load.thumbnail(0.1F);
                load.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade());
                load.apply(new com.bumptech.glide.request.RequestOptions().centerCrop());
                load.into(holder.messageImage);
            }
        } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGFAIL.name().toLowerCase().equals(message.getMsgAction().toLowerCase())) {
            holder.progressLayout.setVisibility(View.GONE);
            holder.retryLayout.setVisibility(View.VISIBLE);
            holder.redPlayIcon.setVisibility(View.GONE);
            holder.retryLayout.setOnClickListener(view -> downloadVideo(videoUrl, message, holder, id, thumbUrl, previewUrl, view));
        } else {
            holder.redPlayIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Resend failed message
     * on status icon press if status icon error 1 then msg will resent.
     *
     * @param message Message details.
     */
    private void resendFailedMessage(Message message, View view) {
        // Resends the stored body only when isError is 1; bindLocationShare attaches it to the
        // status icon.
        if (message.isError() == 1) {
            ChatHelperService.sendChatMessage(activity, message.get_id(), message.getToUser(), message.getMsg(), isGroup);
        }
    }

    /**
     * retryLayout Tap to resend document message.
     */
    private void retryDocumentSend(MessageViewHolder holder, Message message, View view) {
        // The tag holds the local file path; the JSON body goes in the name argument and -1 as
        // duration.
        view.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.VISIBLE); //Uploading
        ChatHelperService.sendMediaFileMessage(view.getContext(), "" + view.getTag(), ChatConnectionHelper.Type.DOC_ME, message.getToUser(), message.getMsg(), message.get_id(), -1, isGroup);
    }

    /**
     * Writes the group invite text and a join/view link into the text view.
     */
    private void appendGroupJoinLink(final TextView textView,
                                     final String finalLink, String side) {
        // Same layout as appendChannelJoinLink but picks group or channel wording by whether the
        // id from getGroupAndInvitor contains "channel": a receiver who is not a member of a group
        // id sees group_join_text and "Join Group", while a channel id switches to the channel
        // text and labels.
        try {
            String stringMsg = "";
            textView.setText(stringMsg);
            final String[] group_and_invitorId = ChatUtility.getGroupAndInvitor(finalLink);
            final ArrayList groupMembers = ChatUtility.getGroupMembersFromDB("" + group_and_invitorId[0], activity);
            if (side.equalsIgnoreCase("sender"))
                stringMsg = "View Group";
            else if (side.equalsIgnoreCase("receiver")) {
                if (groupMembers.size() > 0)
                    stringMsg = "View Group";
                else
                    stringMsg = "Join Group";
            }
            if (group_and_invitorId[0].contains("channel")) {
                textView.append(activity.getString(R.string.group_join_text_channel));
                if (side.equalsIgnoreCase("sender"))
                    stringMsg = "View Channel";
                else if (side.equalsIgnoreCase("receiver")) {
                    if (groupMembers.size() > 0)
                        stringMsg = "View Channel";
                    else
                        stringMsg = "Join Channel";
                }
            } else {
                textView.append(activity.getString(R.string.group_join_text));
            }
            SpannableString generalSpan = new SpannableString(stringMsg);
            ClickableSpan loginLinkClick = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Only isInviteLink links react: a member gets the toast and the matching
                    // group chat, others go to MainActivity with the link.
                    if (ChatUtility.isInviteLink(finalLink)) {
                        if (groupMembers.size() > 0) {
                            Toast.makeText(activity, "You are already in Group", Toast.LENGTH_SHORT).show();
                            UserQuery userQuery = new UserQuery();
                            userQuery.whereEjabberUsernameIn(group_and_invitorId[0]);
                            UserCursor userCur = userQuery.query(activity.getContentResolver());
                            while (userCur.moveToNext()) {
                                ChatDBUser user = ChatUtility.getUser(userCur);
                                Intent intent = GroupChatActivity.newIntent(activity, user, false);
                                activity.startActivity(intent);
                            }
                            userCur.close();
                        } else {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra(Constants.LINK_EXTRAS, finalLink);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            activity.startActivity(intent);
                        }
                    }
                }
            };
            textView.append("\n\n");
            generalSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, stringMsg.length(), 0); // set style
            generalSpan.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, stringMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            generalSpan.setSpan(loginLinkClick, 0, stringMsg.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(generalSpan);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(androidx.core.content.ContextCompat.getColor(this.activity, R.color.colorNewBgIncomingMsgUserReply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies secret styling to a TextView when hiding secret content.
     */
    private void applySecretLayout(TextView textView, Boolean appBinding) {
        // For a placeholder it sizes the view to 150 by 35 dp, rounding by adding 0.5 and
        // truncating (density 2.75 gives 413 by 96 px), centres it and sets the secret_msg text;
        // otherwise it restores wrap-content, start-aligned layout. Both build LinearLayout params
        // with weight 1, so the view is expected to sit in a LinearLayout.
        try {
            if (appBinding) {
                float dens = textView.getContext().getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) ((150 * dens) + 0.5f), (int) ((35 * dens) + 0.5f), 1.0F);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                textView.setText(activity.getResources().getString(R.string.secret_msg));
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.START);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds to the media player service for playback management.
     */
    private void bindPlaybackService() {
        // Each call unbinds the stored connection before creating and storing a new one, so
        // releasePlayerService unbinds the only connection still bound.
        if (playerConnection != null) {
            try {
                activity.unbindService(playerConnection);
            } catch (Exception ignored) {
            }
        }
        playerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast assumes MediaPlayerService returns its LocalBinder, which holds only
                // when the service runs in this process.
                MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
                playerService = binder.getService();
                // From here on, the adapter receives onProgress, onPlaybackError and onPlaybackComplete from
                // the service.
                playerService.setListener(MessageAdapter2.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the reference makes the next play tap bind again.
                playerService = null;
            }
        };
        Intent playerIntent = new Intent(activity, MediaPlayerService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callbacks
        // arrive later on the main thread.
        activity.bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Onclick listener for finishing an expired live location.
     */
    private void endLiveLocation(Message message, boolean isStartLiveLocation, View view) {
        // Attached to the stop button of an expired outgoing share, which is hidden at that point;
        // it sets the shared flag and reports the end like stopLiveLocation.
        locationStopped = true;
        locationListener.onLiveLocationFinished(message, isStartLiveLocation);
    }

    /**
     * Sets the message text, highlighting search matches and adding
     * group/channel invite links.
     *
     * @param textView    view message is rendered.
     * @param message     Message text.
     * @param forceFormat whether the text is formatted without links.
     * @param side        "sender" or "receiver".
     */
    private void setLinkedText(TextView textView,
                               final String message, boolean forceFormat, String side) {
        // Adds a line break when StringUtility.extractUrls finds a URL and always two trailing
        // spaces, so "hi" becomes "hi  ". Matching search text is highlighted, and an invite link
        // then has its content replaced by the helpers' invite text and join label, the helpers
        // receiving the text without line breaks and trimmed.
        String stringMsg = message;
        List<String> linksUrl = StringUtility.extractUrls(message);
        if (linksUrl.size() > 0) {
            stringMsg = stringMsg + "\n";
        } else if (forceFormat) {
            stringMsg = "" + stringMsg;
        }
        stringMsg = stringMsg + "  ";
        if (textView != null) {
            // This test ignores case on both sides, as highlightSearchText does.
            if (searchText.length() > 0 && stringMsg.toLowerCase().contains(searchText.toLowerCase())) {
                highlightSearchText(textView, searchText, stringMsg);
            } else {
                textView.setText(stringMsg);
            }
        }
        if (ChatUtility.isInviteLink(stringMsg)) {
            appendGroupJoinLink(textView, stringMsg.replaceAll("\n", "").trim(), side);
        }
        if (ChatUtility.isInviteChannelLink(stringMsg)) {
            appendChannelJoinLink(textView, stringMsg.replaceAll("\n", "").trim(), side);
        }
    }

    /**
     * Sets the number of unread messages.
     */
    public void setUnreadCount(long unreadCount) {
        // Goes through a string to narrow the long to int; a value outside the int range makes
        // Integer.parseInt throw NumberFormatException.
        this.unreadCount = Integer.parseInt(""+unreadCount);
    }

    /**
     * Computes and stores the adapter position of the first unread message.
     */
    public int setUnreadPosition(long uPos, ArrayList<Message> msgList) {
        // A positive uPos counts back from the end of msgList: size 50 and uPos 3 give 47, the
        // first of the last three rows; zero or a negative value is stored as is, so 0 marks the
        // first row. The same int-narrowing rule as setUnreadCount applies.
        int iresult = Integer.parseInt(""+uPos);
        if(uPos>0)
           iresult =  msgList.size() - iresult ;
        unreadPosition = iresult;
        return iresult;
    }

    /**
     * Updates download progress for a message.
     */
    public void updateDownloadProgress(long id, long progress) {
        // Finds the row with indexOf on a Message built from the id, so it relies on
        // Message.equals matching by id. Only a row currently laid out gets its txt_progres view
        // set and its msgAction changed to PROGRESSDOWNLOADING#progress; an off-screen row keeps
        // its old action.
        Message msg = new Message(id);
        int position = messages.indexOf(msg);
        if (position >= 0) {
            View view = ((ChatActivity) activity).layoutManager.findViewByPosition(position);
            if (view != null) {
                TextView txtProgres = (TextView) view.findViewById(R.id.txt_progres);
                txtProgres.setVisibility(View.VISIBLE);
                txtProgres.setText(String.valueOf(progress));
                messages.get(position).setMsgAction(ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING + "#" + progress);
            }
        }
    }

    /**
     * Updates message action state.
     */
    public void updateMessageAction(Message message) {
        // Copies only the action and local path into the listed message, then rebinds everything
        // so the bind methods see the new media state.
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.get(index).setMsgAction(message.getMsgAction());
            messages.get(index).setLocalFileUrl(message.getLocalFileUrl());
            notifyDataSetChanged();
        }
    }
    /**
     * Updates message content in the adapter list.
     */
    public void updateMessageContent(Message message) {
        // Copies body and view type; after the full refresh a changed type makes RecyclerView bind
        // the row with a holder of the new layout.
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.get(index).setMsg(message.getMsg());
            messages.get(index).setViewType(message.getViewType());
            notifyDataSetChanged();
        }
    }

    /**
     * Releases the MediaPlayerService and unbinds the connection.
     */
    public void releasePlayerService() {
        // Detaches this adapter as the service's listener before dropping the reference, so no
        // more callbacks reach it, then unbinds; playerConnection stays set, and an unbind failure
        // on a second call is swallowed.
        if (playerService != null) {
            playerService.setListener(null);
            playerService = null;
        }
        if (playerConnection != null) {
            try {
                activity.unbindService(playerConnection);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onBindViewHolder(MessageViewHolder viewHolder, int i) {
        // Reads the message by the holder's own adapter position, not i, and returns at once when
        // the holder no longer has one.
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        Message message = messages.get(viewHolder.getAdapterPosition());
        String debugId = "onBindViewHolder: msg Id" + message.get_id();
        // viewType is a field holding the type of the row being bound.
        viewType = message.getViewType();
        // Both spacing methods run for every row; each acts only on its own view types.
        adjustOutgoingSpacing(viewHolder, viewType, message);
        adjustIncomingSpacing(viewHolder, viewType, message);
        String debugType = "onBindViewHolder: View type " + viewType;

        // Notification rows (106) get only the encryption icon, the notification text and the date
        // header, and stop here.
        if (viewType == 106) {
            // notification
            viewHolder.dateHeaderText.setVisibility(View.GONE);
            if (viewHolder.notificationText != null && viewHolder.dateHeaderText != null) {
                if (chatFlag.equalsIgnoreCase("yes")) {
                    viewHolder.encryptIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.encryptIcon.setVisibility(View.VISIBLE);
                }
                bindNotificationMessage(message, viewHolder);
            }
            bindDateHeader(viewHolder, message, viewHolder.getAdapterPosition());
            return;
        }
        // The stored 24-hour time is shown in 12-hour form through DateUtils.
        if(viewHolder.timeText != null)
            viewHolder.timeText.setText(DateUtils.convert_24h_to_12h(message.getMsgTime()));
        if(viewHolder.replayLayout  != null)
            viewHolder.replayLayout.setOnClickListener(view -> scrollToReplyTarget(viewHolder.getAdapterPosition(), view));
        // The broadcast icon shows when getIsbroadcast is "yes", ignoring case.
        if ((viewHolder.broadcastIcon != null) && message.getIsbroadcast().equalsIgnoreCase("yes")) {
            viewHolder.broadcastIcon.setVisibility(View.VISIBLE);
        } else if(viewHolder.broadcastIcon != null) {
            viewHolder.broadcastIcon.setVisibility(View.GONE);
        }

        // Only layouts with a count view get the secret timer bound.
        if(viewHolder.secretCountText != null) {
            bindSecretTimer(viewHolder, message);
        }
        bindStatusIcon(viewHolder, message);
        applyImageLayer(viewHolder, message.getIsIncoming() == 1);
        // Stored before the switch because bindLinkMetadata compares it with the holder's position
        // and scrollToReplyTarget scrolls to it.
        message.setAdapterPosition(viewHolder.getAdapterPosition());
        if(viewHolder.dateHeaderText != null) {
            bindDateHeader(viewHolder, message, viewHolder.getAdapterPosition());
        }
        // Registers the holder so updateMessage can rebind this message directly.
        holdersByMessageId.put(message.get_id(),viewHolder);
        bindSelection(viewHolder, message);
        // Uses i; for a position in datePositions the listener hears about every bind, rebinds
        // while scrolling included.
        if (datePositions.contains(i) && highlightListener != null) {
            highlightListener.onDatePositionBound(i);
        }
        if(viewHolder.ownerView != null) {
            animateItemEntry(viewHolder.ownerView, i);
        }
        // For group chats and incoming rows the status icon's visibility follows only the deleted
        // flag.
        if ((isGroup || message.getIsIncoming() == 1) && viewHolder.statusIcon != null) {
            if (message.getIsDeleted().equalsIgnoreCase("yes")) {
                viewHolder.statusIcon.setVisibility(View.GONE);
            } else {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
            }
        }
        // Only incoming rows in a group chat show the sender's name; other rows clear it so a
        // recycled holder does not keep a stale name.
        if (isGroup && message.getIsIncoming() == 1) {
            if(viewHolder.groupUserName != null) {
                viewHolder.groupUserName.setVisibility(View.VISIBLE);
                viewHolder.groupUserName.setText(message.getUserName());
            }
        } else if(viewHolder.groupUserName!=null) {
            viewHolder.groupUserName.setVisibility(View.GONE);
            viewHolder.groupUserName.setText("");
        }
        // Text rows branch further on the JSON type "reply" or "link", and only the incoming
        // types, those with an _in layout, bind the unread label.
        switch (viewType) {
            case 101:
                bindUnreadLabel(viewHolder);
                if(isReplyMessage(message))
                {
                    viewHolder.metaWrapper.setVisibility(View.GONE);
                    bindSecretText(viewHolder, message);
                }
                else if(hasMessageType(message, "link")) {
                    viewHolder.replayLayout.setVisibility(View.GONE);
                    bindLinkMessage(viewHolder, message);
                }
                else
                {
                    viewHolder.metaWrapper.setVisibility(View.GONE);
                    viewHolder.replayLayout.setVisibility(View.GONE);
                    bindIncomingText(viewHolder, message);
                }
                break;
            case 1:
                if(isReplyMessage(message))
                {
                    viewHolder.metaWrapper.setVisibility(View.GONE);
                    viewHolder.replayLayout.setVisibility(View.VISIBLE);
                    bindOutgoingReply(viewHolder, message);
                }  else if(hasMessageType(message, "link")) {
                    viewHolder.metaWrapper.setVisibility(View.VISIBLE);
                    viewHolder.replayLayout.setVisibility(View.GONE);
                    bindLinkPreview(viewHolder, message);
                }else {
                    viewHolder.metaWrapper.setVisibility(View.GONE);
                    viewHolder.replayLayout.setVisibility(View.GONE);
                    bindOutgoingText(viewHolder, message);
                }
                break;
            case 2:
                bindOutgoingImageEntry(viewHolder, message);
                viewHolder.redPlayIcon.setVisibility(View.GONE);
                break;
            case 102:
                bindIncomingImage(viewHolder, message);
                viewHolder.redPlayIcon.setVisibility(View.GONE);
                bindUnreadLabel(viewHolder);
                break;
            case 3:
                bindOutgoingAudio(viewHolder, viewHolder.getAdapterPosition(), message);
                break;
            case 103:
                bindIncomingAudio(viewHolder, viewHolder.getAdapterPosition(), message);
                bindUnreadLabel(viewHolder);
                break;
            case 4:
                bindOutgoingVideo(viewHolder, message);
                break;
            case 104:
                bindVideoMessage(viewHolder, message);
                bindUnreadLabel(viewHolder);
                break;
            case 8:
                bindOutgoingDocument(viewHolder, message);
                break;
            case 111:
                bindIncomingDocument(viewHolder, message);
                bindUnreadLabel(viewHolder);
                break;
            case 5:
                bindLocationShare(viewHolder, message, true);
                break;
            case 105:
                bindLocationShare(viewHolder, message, false);
                bindUnreadLabel(viewHolder);
                break;
            case 6:
                bindOutgoingContact(viewHolder, message);
                break;
            case 107:
                bindIncomingContact(viewHolder, message);
                bindUnreadLabel(viewHolder);
                break;
            case 109:
                bindCryptoMessage(viewHolder, message, 109);
                break;
            case 110:
                bindCryptoMessage(viewHolder, message,110);
                bindUnreadLabel(viewHolder);
                break;
            default:
                break;
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Picks a layout per view type; image, video and location share one outgoing (2, 4, 5) and
        // one incoming (102, 104, 105) layout, so their holders carry all of those views. A type
        // not listed leaves itemView null, which RecyclerView.ViewHolder rejects with
        // IllegalArgumentException.
        View itemView = null;
        switch (i) {
            case 1:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_text_out, viewGroup, false);
                break;
            case 2:
            case 4:
            case 5:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_image_out, viewGroup, false);
                break;
            case 3:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_audio_out, viewGroup, false);
                break;
            case 6:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_contact_out, viewGroup, false);
                break;
            case 8:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_doc_out, viewGroup, false);
                break;
            case 101:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_text_in, viewGroup, false);
                break;
            case 102:
            case 104:
            case 105:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_image_in, viewGroup, false);
                break;
            case 103:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_audio_in, viewGroup, false);
                break;
            case 106:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_time_header, viewGroup, false);
                break;
            case 107:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_contact_in, viewGroup, false);
                break;
            case 109:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_crypto_out, viewGroup, false);
                break;
            case 110:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_cryto_in, viewGroup, false);
                break;
            case 111:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_doc_in, viewGroup, false);
                break;
        }
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onViewDetachedFromWindow(MessageViewHolder holder) {
        // Clears the entry fade that animateItemEntry started when the row leaves the window.
        holder.clearHighlightAnimation();
    }

    /**
     * Removes a specific message from the adapter.
     *
     * @param message the message model to remove.
     * @return the previous message in the list (or {@code null} if none).
     */
    public Message removeMessage(Message message) {
        if (messages == null)
            messages = new ArrayList<>();
        int position = messages.indexOf(message);
        if (position >= 0) {
            // Removing any audio message releases the player, whichever audio is playing.
            if (message.getViewType() == 3 || message.getViewType() == 103) { // stop a playing audio if it gets deleted.
                this.stopPlayback();
            }
            messages.remove(position);
            holdersByMessageId.remove(message.get_id()); // delete for key by message id.
            notifyItemRemoved(position);
            // Returns the message that now sits just before the removed index: removing index 4
            // returns the new item at 3, and removing index 0 returns null.
            position = position - 1;
            if (position >= 0)
                return messages.get(position);
            else
                return null;
        }
        return null;
    }

    public void resetUnreadPosition(){
        unreadPosition = -1;
    }

    /**
     * Called by MediaPlayerService to update progress for playing item.
     *
     * @param itemId    adapter position of the playing item
     * @param position  playback position
     * @param duration  track duration
     * @param isPlaying whether playback is running
     */
    @Override
    public void onProgress(int itemId, int position, int duration, boolean isPlaying) {
        // Saves position and length on the message at itemId so rebinds restore the seek bar. The
        // playing holder is enabled and given its max only on its first update; a not-playing
        // report resets it to the play icon and forgets it, so later reports touch no row until a
        // play tap sets one.
        if (itemId > -1 && itemId < getItemCount()) {
            Message m = messages.get(itemId); // save playing state to message
            m.setAdapterPosition(itemId);
            m.setMpPosition(position);
            m.setMpDuration(duration);
        }
        if (playingHolder != null) {
            if (isPlaying) {
                if(!playingHolder.audioSeekBar.isEnabled()) {
                    playingHolder.audioSeekBar.setEnabled(true);
                    playingHolder.audioSeekBar.setMax(duration);
                    playingHolder.playToggleIcon.setImageResource(R.drawable.ic_pause_btn);
                }
                playingHolder.audioSeekBar.setProgress(position);
            } else {
                playingHolder.audioSeekBar.setEnabled(false);
                playingHolder.playToggleIcon.setImageResource(R.drawable.ic_play_btn);
                playingHolder = null;
            }
        }
    }

    @Override
    public Filter getFilter() {
        // The snapshot is taken when getFilter is called, not when filtering runs.
        // performFiltering runs on the Filter's worker thread and matches the raw body, JSON
        // included, ignoring case; an empty query returns the live messages list. publishResults
        // rebuilds the date index, refreshes and appends the matches to searchResults, and
        // messages itself is not replaced.
        final ArrayList<Message> snapshot = new ArrayList<>(messages);
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                if (charString.isEmpty()) {
                    filteredMessages = messages;
                } else {
                    ArrayList<Message> filteredList = new ArrayList<>();
                    for (Message row : snapshot) {
                        if (row.getMsg().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    filteredMessages = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredMessages;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                indexDatePositions();
                notifyDataSetChanged();
                searchResults.addAll(filteredMessages);
            }
        };

    }

    @Override
    public int getItemCount() {
        // Tolerates a null list, which the add and set methods also replace with an empty one.
        return messages != null ? messages.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The message's database id, widened from int.
        return messages.get(position).get_id();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry falls back to type 1, the outgoing text layout.
        Message message = messages.get(position);
        if (message != null)
            return message.getViewType();
        else
            return 1;
    }

    /**
     * Inserts a message into the adapter if it does not already exist,
     * or updates the existing message at the same position.
     * <p>
     * <b>Insert path</b>: adds the message, rebuilds the date indices,
     * increments the unread counter, re-sorts the list by timestamp and
     * refreshes the adapter.
     * <p>
     * <b>Update path</b>: replaces the cached message; for media, contact,
     * document and crypto types the bound view holder is re-bound
     * directly when available, otherwise the item is refreshed.
     *
     * @param message the message to insert/update.
     */
    public void updateMessage(Message message) {
        if (messages == null)
            messages = new ArrayList<>();
        int position = messages.indexOf(message);
        String debugPosition = "position " + position;
        // A new message is appended and the list then sorted by timestamp with Collections.sort,
        // which is stable: timestamps 10, 30 plus a new 20 end as 10, 20, 30. unreadCount grows
        // for every insert, incoming or outgoing.
        if (position < 0) {
            messages.add(message);
            indexDatePositions();
            notifyItemChanged(messages.indexOf(message));
            unreadCount = unreadCount+1;
            Collections.sort(messages, (o1, o2) -> Long.compare(o1.getMsgTimestamp(), o2.getMsgTimestamp()));
            notifyDataSetChanged();
        } else {
            messages.set(position, message);
            int updateView = message.getViewType();
            switch (updateView) {
                case 3:
                case 103: // audio message upload or download update
                case 2:
                case 102:
                case 8:
                case 111:
                case 4:
                case 104: // video message upload or download update
                case 109:
                case 6:
                case 107:
                    // onBindViewHolder reads the message by the holder's own adapter position, so
                    // position here only feeds its date-listener and animation checks.
                    MessageViewHolder viewHolder = holdersByMessageId.get(getMessages().get(position).get_id());
                    if (viewHolder != null)
                        onBindViewHolder(viewHolder, position);
                    else {
                        indexDatePositions();
                        notifyItemChanged(position);
                    }
                    break;
                default:
                    // normal text message update
                    indexDatePositions();
                    notifyItemChanged(position);
                    break;
            }
        }
    }

    /**
     * Adds the messages that are not in the list yet.
     *
     * @param msgList messages of current page.
     */
    public void addMessages(ArrayList<Message> msgList) {
        // When the list is empty the caller's list object is adopted and later edits through
        // either reference are shared; otherwise only messages not already contained (by
        // Message.equals) are appended, unsorted: [A, B] plus page [B, C] gives [A, B, C].
        if (messages == null) {
            messages = new ArrayList<>();
        }
        if (messages.size() == 0) {
            messages = msgList;
        } else {
            for (Message message : msgList) {
                if (!messages.contains(message))
                    messages.add(message);
            }
        }
        // indexDatePositions rebuilds datePositions from the current list.
        indexDatePositions();
        notifyDataSetChanged();
    }

    /**
     * Replaces the message list with the given messages.
     *
     * @param list messages of current page.
     */
    public void setMessages(ArrayList<Message> list) {
        // Adopts the given list when the current one is empty; otherwise copies its contents into
        // the existing list object.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        if (messages.size() == 0) {
            messages = list;
        } else {
            messages.clear();
            messages.addAll(list);
        }
        indexDatePositions();
        notifyDataSetChanged();
    }

    /**
     * Binds an updated secret timer for the message
     */
    public void updateSecretTime(Message message) {
        // Updates the listed message's secretTime and, if its row is laid out, writes the value
        // straight into txt_count without a rebind; an off-screen row shows it on its next bind
        // through bindSecretTimer.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        int position = messages.indexOf(message);
        if (position >= 0) {
            Message msg = messages.get(position);
            msg.setSecretTime(message.getSecretTime());
            View view  = ((ChatActivity)activity).layoutManager.findViewByPosition(position);
            if(view!=null){
            TextView secretCountText = (TextView) view.findViewById(R.id.txt_count);
            secretCountText.setVisibility(View.VISIBLE);
            secretCountText.setText(message.getSecretTime());}
        }
    }

    /**
     * Stops the current playback.
     */
    public void stopPlayback() {
        // Releases the service's player and rebinds all rows; without a bound service nothing
        // happens.
        if (playerService != null) {
            playerService.release();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list the adapter renders, not a copy; callers that change it must notify
     * the adapter themselves.
     */
    public ArrayList<Message> getMessages() {
        return messages;
    }

    /**
     * Handles a tap on a hidden secret location message.
     */
    public void onSecretLocationClick(MessageViewHolder holder, Message message, String imageUrl, String messageText, String time, String comment, String mqttId, boolean isLiveLocationShare, boolean isStartLocationLive,
            View view) {
        // Public entry so a listener outside this class can reveal a secret location with the
        // values parsed at bind time.
        revealSecretLocation(holder, message, imageUrl, messageText, time, comment, mqttId, isLiveLocationShare, isStartLocationLive, view);
    }

    /**
     * Handles a tap on a hidden secret image message.
     */
    public void onSecretImageClick(MessageViewHolder holder, Message message, String messageText, String thumbUrl, String imageUrl, String comment, View view) {
        revealSecretImage(holder, message, messageText, thumbUrl, imageUrl, comment, view);
    }

    /**
     * Reveals a secret location message and shows its content.
     */
    private void revealSecretLocation(MessageViewHolder holder, Message message, String imageUrl, String messageText, String time, String comment, String mqttId, boolean isLiveLocationShare, boolean isStartLocationLive,
            View view) {
        // Shows the card, marks the message revealed through clearSecretMessage, then builds the
        // location content, which may start the secret timer once the image is downloaded.
        holder.messageText.setVisibility(View.GONE);
        holder.cardView.setVisibility(View.VISIBLE);
        clearSecretMessage(holder, message);
        bindLocationContent(holder, message, imageUrl, messageText, time, comment, mqttId, isLiveLocationShare, isStartLocationLive);
        String debugHolder = "img " + holder;
        String debugMessage = "img " + message;
        String debugImage = "img " + imageUrl;
        String debugText = "img  " + messageText;
    }

    /**
     * Represents viewholder for all view types like text, image, audio.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The adapter that made this holder; the link preview listeners reach its activity
         * through it.
         */
        final MessageAdapter2 adapter = MessageAdapter2.this;

        /**
         * messageText holds the body, or the secret placeholder on most incoming types;
         * messageText2 is the separate placeholder inside secretCard for incoming secret text.
         */
        private TextView messageText, messageText2;
        private TextView detailsText;
        private AppCompatImageView starIcon;
        private TextView groupUserName;
        private TextView dateHeaderText;
        private AppCompatImageView statusIcon;
        private TextView timeText;
        private TextView notificationText;
        private RelativeLayout chatBubble;
        private ImageView redPlayIcon;
        private ImageView messageImage;
        private ImageView forwardImageOut;
        private ImageView forwardImageIn;
        private TextView unreadHeaderText;
        /**
         * Package-private so the spacing methods can set its corner radii and offset.
         */
        BubbleLayoutUi bubbleLayout;
        private ImageView  forwardContactOut;
        private ImageView  forwardContactIn;
        private FrameLayout progressLayout;
        private ImageView downloadDocIcon;
        private LinearLayout retryLayout;
        private TextView progressText;
        private SeekBar audioSeekBar;
        private ImageView playToggleIcon;
        private TextView audioTimeText;
        private ProgressWheel audioProgress;
        private TextView addContactText;
        private TextView addMessageButton;
        private ImageView userImage;
        private ImageView audioImage;
        private LinearLayout replayLayout;
        private TextView replyMessageText;
        private TextView replayUsernameText;
        private ImageView replayImage;
        private ImageView replayImageIn;
        private LinearLayout metaWrapper;
        AppCompatImageView siteImage;
        private AppCompatTextView siteTitleText;
        private AppCompatTextView metaDataText;
        private ImageView docFileTypeIcon;
        private CardView secretCard;
        private TextView secretCountText;
        private TextView retryButton;
        private CardView cardView;
        private TextView captionText;
        private TextView stopLiveButton;
        private TextView viewLiveButton;
        private TextView liveEndedText;
        private RelativeLayout bottomTagLayout;
        private LinearLayout bottomTagLinear;
        private ImageView broadcastIcon;
        private ImageView  encryptIcon;
        /**
         * Target for selection: its long-press and tap listeners run the selection logic, and many
         * child handlers call performClick or performLongClick on it.
         */
        private View ownerView;
        private View viewLine;
        /**
         * Selection highlight, sized to cardView's height by setSecretHeight and by the layout
         * listener below.
         */
        private View highlightView;
        private ImageView retryImage;
        private TextView contactNameText;

        /**
         * Looks up every view any layout might have; views absent from the inflated layout stay
         * null, which is why several bind methods test for null.
         */
        public MessageViewHolder(View arg0) {
            super(arg0);
            messageText = arg0.findViewById(R.id.txtmessage_txtview_chat);
            messageText2 = arg0.findViewById(R.id.txtmessage_txtview_chat2);
            detailsText = arg0.findViewById(R.id.txtview_details);
            starIcon = arg0.findViewById(R.id.isstared);
            groupUserName = arg0.findViewById(R.id.group_user_name);
            dateHeaderText = arg0.findViewById(R.id.txt_header_date_between);
            statusIcon = arg0.findViewById(R.id.msg_status_icon_chat);
            timeText = arg0.findViewById(R.id.msg_time_chat);
            this.notificationText = arg0.findViewById(R.id.chat_notification_bubble);
            this.chatBubble = arg0.findViewById(R.id.rl_chat_bubble);
            this.redPlayIcon = arg0.findViewById(R.id.image_red_play);
            this.messageImage = arg0.findViewById(R.id.msg_img);
            this.forwardImageOut = arg0.findViewById(R.id.lp_forward_image_out);
            this.forwardImageIn = arg0.findViewById(R.id.lp_forward_image_in);
            this.unreadHeaderText = arg0.findViewById(R.id.txt_header_undread_between);
            this.bubbleLayout = arg0.findViewById(R.id.chat_bubble_layout);
            forwardContactOut = arg0.findViewById(R.id.lp_forward_contact_out);
            forwardContactIn = arg0.findViewById(R.id.lp_forward_contact_in);
            progressLayout = arg0.findViewById(R.id.layout_progress);
            downloadDocIcon = arg0.findViewById(R.id.download_doc);
            retryLayout = arg0.findViewById(R.id.layout_retry);
            progressText = arg0.findViewById(R.id.txt_progres);
            audioSeekBar = arg0.findViewById(R.id.progressBar2);
            playToggleIcon = arg0.findViewById(R.id.img_toggle_download_play);
            audioTimeText = arg0.findViewById(R.id.txt_audio_time);
            audioProgress = arg0.findViewById(R.id.image_audio_progress);
            addContactText = arg0.findViewById(R.id.txt_add_contact);
            LinearLayout contactLayout = arg0.findViewById(R.id.ll_contact_actions);
            addMessageButton = arg0.findViewById(R.id.btn_add_message);
            userImage = arg0.findViewById(R.id.user_imgview);
            audioImage = arg0.findViewById(R.id.audio_image);
            replayLayout = arg0.findViewById(R.id.replay_layout);
            replyMessageText = arg0.findViewById(R.id.replay_message);
            replayUsernameText = arg0.findViewById(R.id.replay_username);
            replayImage = arg0.findViewById(R.id.replay_img);
            replayImageIn = arg0.findViewById(R.id.replay_img_in);
            metaWrapper = arg0.findViewById(R.id.meataWrapper);
            siteImage = arg0.findViewById(R.id.sitedata);
            siteTitleText = arg0.findViewById(R.id.siteTitle);
            metaDataText = arg0.findViewById(R.id.meatadata);
            docFileTypeIcon = arg0.findViewById(R.id.doc_ivFileType);
            /*Secret card + textview declaration*/
            this.secretCard = arg0.findViewById(R.id.secret_card);
            this.secretCountText = arg0.findViewById(R.id.txt_count);
            this.retryButton = arg0.findViewById(R.id.btn_retry);
            this.cardView = arg0.findViewById(R.id.cardView);
            this.captionText = arg0.findViewById(R.id.msg_status_txtview_chat);
            this.stopLiveButton = arg0.findViewById(R.id.msg_stop_live_location);
            this.viewLiveButton = arg0.findViewById(R.id.msg_view_live_location);
            this.liveEndedText = arg0.findViewById(R.id.tv_live_location_ended);
            bottomTagLayout = arg0.findViewById(R.id.card_bottom_tag);
            bottomTagLinear = arg0.findViewById(R.id.card_bottom_tagLinear);
            this.broadcastIcon = arg0.findViewById(R.id.iv_broadcast);
            this.encryptIcon = arg0.findViewById(R.id.iv_encryicon);
            ownerView = arg0.findViewById(R.id.ow);
            viewLine =  arg0.findViewById(R.id.view_line);
            arg0.findViewById(R.id.contactlineview);
            highlightView = arg0.findViewById(R.id.rl_hightlight_view);
            this.retryImage = arg0.findViewById(R.id.retry_image);
            contactNameText = arg0.findViewById(R.id.tv_contact_name);

            // The user image is shrunk to zero size in every layout that has one.
            if (userImage != null) {
                userImage.getLayoutParams().width = 0;
                userImage.getLayoutParams().height = 0;
            }
            if (highlightView != null && cardView != null) {
                // One-shot listener: after the card's first layout it removes itself and gives the
                // highlight the card's height.
                cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        highlightView.getLayoutParams().height = cardView.getHeight();
                    }
                });
            }

        }

        /**
         * Opens a link URL in the device browser.
         * <p>
         * Fires {@code Intent.ACTION_VIEW} with the URL.  A null URL is ignored.
         * @param url the URL string to open.
         */
        private void openUrl(final String url, View view) {
            // A URL that no installed app handles shows the no-application message.
            if (url != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Utils.showMessage(activity.getResources().getString(R.string.no_application_found_error));
                }
            }
        }

        /**
         * Clears any running animation on the owner view.
         */
        void clearHighlightAnimation() {
            View view = ownerView;
            if (view != null) {
                view.clearAnimation();
            }
        }

        /**
         * Binds link preview metadata from an already-parsed HashMap.
         * <p>
         * Only applies the metadata if the adapter position still matches
         * (guards against stale loads during rapid scrolling) and the activity
         * is not destroyed. Uses Glide to asynchronously load the thumbnail image.
         * @param meta          parsed link metadata map (image, title, description, message).
         * @param adapterPosition the item's expected adapter position.
         * @param url            the full URL string.
         * @param message        the source message model.
         */
        void bindLinkMetadata(final HashMap<String, String> meta,
                              final int adapterPosition, final String url,
                              final Message message) {
            // A missing "image" becomes "", a missing "title" falls back to url, and a missing
            // "description" to "".
            String description = "";
            String imageUrl = meta.get("image") == null ? "" : meta.get("image");
            String title = meta.get("title") == null ? url : meta.get("title");
            if (meta.get("description") != null) {
                description = meta.get("description");
            }
            final int position = getAdapterPosition();
            if (!MessageAdapter2.this.activity.isDestroyed() && getAdapterPosition() == adapterPosition) {
                metaWrapper.setVisibility(View.VISIBLE);
                siteTitleText.setText(title);
                metaDataText.setText(description);
                // The message text is replaced with the map's "message" entry plus a line break.
                String message1 = meta.get("message") + "\n";
                messageText.setText(message1);
                RequestBuilder<Drawable> load = Glide.with(MessageAdapter2.this.activity).load(imageUrl);
                load.thumbnail(0.1F);
                load.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade());
                load.apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());
                load.listener(new LinkPreviewImageListener2(this, meta, position, adapterPosition, message));
                load.into(siteImage);
                // Tapping the preview opens url through openUrl.
                metaWrapper.setOnClickListener(view -> openUrl(url, view));

            }
        }
    }
}
