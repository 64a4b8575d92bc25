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
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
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
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.ui.activities.chatmodule.ImageSlider;
import com.syritor.ui.activities.chatmodule.ViewLiveLocationActivity;
import com.syritor.ui.widget.BubbleLayoutUi;
import com.syritor.ui.widget.CustomTextViewRegularChats;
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
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> implements MediaPlayerService.PlaybackListener {

    private final String logTag = MessageAdapter.class.getSimpleName();
    /**
     * Row indices whose message has a non-empty msgDate. onBindViewHolder reports these rows to
     * positionListener when they are bound. rebuildHeaderPositions, appendMessages and setMessages
     * only ever add entries to this set.
     */
    private final HashSet<Integer> headerPositions = new HashSet<>();
    /**
     * Maps a message _id to the holder that last bound it, so that addOrUpdateMessage can refill a
     * visible row directly. Each bind puts an entry here, and removeMessage drops the entry for a
     * removed message.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, MessageViewHolder> holdersById = new HashMap<>();
    /**
     * Messages picked in long-press selection mode. setupBubbleListeners shows a row's highlight
     * only when its message is in this list, and hideMessageMenus empties it.
     */
    public ArrayList<Message> selectedMessages = new ArrayList<>();
    /**
     * Keyed by message _id. startLocationCountdown adds a message here when it starts that
     * message's timer, so each id gets at most one countdown for the adapter's lifetime.
     */
    HashMap<Integer, Message> liveLocationMessages = new HashMap<>();
    final Activity activity;
    /**
     * Filled by onServiceConnected and cleared on disconnect or in release. Binding is
     * asynchronous, so most uses check it for null first.
     */
    private MediaPlayerService mediaService;
    private ServiceConnection serviceConnection;
    /**
     * The holder whose play button and seek bar currently follow the playing track. It is replaced
     * when another track starts, and cleared when onProgress reports that playback has stopped.
     */
    private MessageViewHolder playingHolder;
    private PositionListener positionListener;
    /**
     * Kept in ascending timestamp order by addOrUpdateMessage. An index in this list is the
     * adapter position. appendMessages and setMessages may adopt the caller's list object itself
     * when this list is empty.
     */
    private ArrayList<Message> messages = new ArrayList<>(0);
    private final LocationListener locationListener;
    /**
     * The highest position that has already played the fade-in. Only rows bound past it animate,
     * so scrolling back up does not replay the animation.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Shared by every live-location countdown. Setting it makes each running timer cancel on its
     * next tick, and a timer's onFinish resets it to false.
     */
    private boolean locationStopped = false;
    /**
     * The adapter position that shows the unread header, or -1 for no header. It is set by
     * setUnreadPosition and cleared by clearUnreadPosition.
     */
    private int unreadPosition = -1;
    /**
     * The number printed in the unread header. setUnreadCount sets it, and addOrUpdateMessage
     * raises it by one for each message it newly inserts.
     */
    private int unreadCount = 0;

    /**
     * Needs the chat activity, which later casts assume is a GroupChatActivity, and a
     * LocationListener that is told when a live location stops. The player service is bound at
     * once, so release must be called to unbind it.
     */
    public MessageAdapter(final Activity activity, LocationListener locationListener) {
        super();
        this.activity = activity;
        this.locationListener = locationListener;
        // Only starts the binding. mediaService stays null until onServiceConnected runs later on
        // the main thread, so play taps made before then find no service.
        bindMediaService();

    }

    /**
     * Opens the live-location screen when the message JSON carried a time value, and a static map
     * otherwise. While selection mode is on, the tap toggles this row's selection instead.
     */
    private void onLocationBubbleClick(final MessageViewHolder holder, final String mTime, final int locationFlag, final String mqttId, final boolean isStartLocation, final Message message, View v) {
        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            // performClick reaches the root's click listener, onMessageTap, which toggles
            // selection through toggleSelection.
            holder.rootView.performClick();
        } else if (!mTime.isEmpty()) {
            openLiveLocation(activity, locationFlag, mqttId, isStartLocation);
        } else {
            openMapLocation(message);
        }
    }

    /**
     * Shows a plain text message in the text view, dropping everything from the marker sequence
     * onward. The reply layout is hidden because recycled holders may still show it from a reply
     * row.
     */
    private void showTextMessage(MessageViewHolder holder, Message message) {
        String text = message.getMsg();
        // Text without the marker is shown whole. Text with it shows only the part before it, so
        // "hi" followed by the marker and more text shows "hi".
        if (!text.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
            setMessageText(holder.messageText, text, true, "sender");
        } else {
            // contains has just passed, so indexOf is at least 0 and substring cannot throw. A
            // marker at index 0 leaves an empty string.
            int index = text.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d");
            String sub = text.substring(0, index);
            setMessageText(holder.messageText, sub, true, "sender");
        }
        holder.replayLayout.setVisibility(View.GONE);
    }

    /**
     * Decides whether this row shows a date header by comparing its msgDate with the row just
     * above it.
     */
    private void showDateHeader(MessageViewHolder holder, Message message, int position) {
        // Turns the row's position into the index of the previous message. Position 0 becomes -1,
        // which means there is no older row.
        position = position - 1;
        // Hidden first because holders are reused. Without this, a recycled row would keep the
        // header of the message it showed before.
        holder.dateHeaderText.setVisibility(View.GONE);
        // The first row always shows its date. Later rows show it only when the date text differs
        // from the previous row's, ignoring case. For rows dated A, A, B, headers appear at
        // positions 0 and 2.
        if (position < 0) {
            holder.dateHeaderText.setVisibility(View.VISIBLE);
            holder.dateHeaderText.setText(message.getMsgDate());
        } else {
            Message older = messages.get(position);
            if (!message.getMsgDate().equalsIgnoreCase(older.getMsgDate())) {
                holder.dateHeaderText.setVisibility(View.VISIBLE);
                holder.dateHeaderText.setText(message.getMsgDate());
            }
        }
    }

    private void showUnreadHeader(MessageViewHolder holder) {
        // Compares against the holder's current adapter position. Only the row at unreadPosition
        // shows the header, and every other row hides it so that recycled holders lose it.
        if (unreadPosition == holder.getAdapterPosition()) {
            holder.unreadHeaderText.setVisibility(View.VISIBLE);

            if (unreadCount > 1) {
                holder.unreadHeaderText.setText(unreadCount + " UNREAD MESSAGES");
            } else {
                holder.unreadHeaderText.setText(unreadCount + " UNREAD MESSAGES");

            }
        } else {
            holder.unreadHeaderText.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler for a contact row's forward button. It hands the message to the activity's
     * forwardMessage, unless selection mode is on, in which case it toggles selection.
     */
    private void onContactActionClick(final MessageViewHolder holder, final Message message, View v) {

        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            ((GroupChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Fills a reply bubble from the message JSON keys replay_msg, replay_to_username,
     * replay_to_msg and reply_to_imageID. getString throws on any missing key, and the empty catch
     * then ends the method with whatever views were already set.
     */
    private void showReplyMessage(MessageViewHolder holder, Message message) {
        try {
            // The message body must be a JSON object here. Plain text throws at once, before
            // anything becomes visible.
            JSONObject object = new JSONObject(message.getMsg());
            String type = object.getString("type");
            String repeatedType = object.getString("type");
            String parseMessage = object.getString("replay_msg");
            String toUsername = object.getString("replay_to_username");
            String replyMessage = object.getString("replay_to_msg");
            // The reply strip is made visible before the texts are set, so a later missing key
            // still leaves it shown.
            holder.replayLayout.setVisibility(View.VISIBLE);
            setMessageText(holder.messageText, object.getString("replay_msg"), true, "sender");
            holder.replyUsername.setText(object.getString("replay_to_username"));
            holder.replyMessage.setText(object.getString("replay_to_msg"));
            // The image id is read last. A message without it still shows the reply text and
            // quoted text, and only the image stays unchanged.
            String fetchStringId = object.getString("reply_to_imageID");
            String setTagHashCode = "outcoming" + fetchStringId;
            if (fetchStringId != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Tries the id as a local file path first, as ARGB_8888. decodeFile returns null
                // when there is no readable image at that path.
                Bitmap bitmap = BitmapFactory.decodeFile(object.getString("reply_to_imageID"), options);
                holder.replyImage.setImageBitmap(bitmap);
                // When local decoding failed, Glide loads the same string instead, with the
                // application context so the load is not tied to the activity.
                if (bitmap == null) {
                    Glide.with(BaseApp.getAppContext()).load(fetchStringId).into(holder.replyImage);
                }
                String setImage = "setOutGoingReplay: " + bitmap;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Trimmed, case-insensitive comparison with the text on screen. The reveal handlers use it so
     * that a tap on already revealed text does not write to the database again.
     */
    private boolean isSameText(MessageViewHolder holder, String finalSub) {
        return holder.messageText.getText().toString().trim().equalsIgnoreCase(finalSub);
    }

    /**
     * Binds a sent link message. The link metadata is parsed from the whole text, or from the part
     * before the marker, and the preview is bound at the position the message stored during this
     * bind.
     */
    private void showLinkMessage(final MessageViewHolder holder, final Message message) {
        String msg = message.getMsg();
        // getMetaAsHash turns the message into a map, and its "url" entry becomes the preview
        // title fallback and the target of a tap.
        if (!msg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
            HashMap<String, String> meta = MessageUtills.getMetaAsHash(msg);
            // bindLinkPreview returns without drawing when the holder's position no longer matches
            // the position stored on the message.
            holder.bindLinkPreview(meta, message.getAdapterPosition(), meta.get("url"), message);
        } else {
            int index = msg.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d");
            String sub = msg.substring(0, index);
            HashMap<String, String> meta = MessageUtills.getMetaAsHash(sub);

            holder.bindLinkPreview(meta, message.getAdapterPosition(), meta.get("url"), message);
        }

        holder.replayLayout.setVisibility(View.GONE);
        // A tap on the status icon resends the raw message text only while isError is 1. In other
        // states it does nothing.
        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.isError() == 1) {
                    ChatHelperService.sendChatMessage(activity, message.get_id(), message.getToUser(), message.getMsg(), true);
                }
            }
        });
    }

    /**
     * Binds a received document once it is not, or no longer, hidden as secret. Depending on
     * msgAction, it starts or shows the download, or enables opening the downloaded file. finalSub
     * is the JSON "message" field, used for secret detection.
     */
    private void showDocumentMessage(final MessageViewHolder holder, final Message message, String finalSub) {
        try {
            JSONObject json = new JSONObject(message.getMsg());
            // Builds the remote document URL from the message's image key. The second argument
            // false is passed as given, the same way image rows pass it for the full image.
            String docUrl = ChatUtility.getAmazonImageURL(json.getString("amazone_image_key"), false);

            // optString gives "" when fname is missing, so the name falls back to the URL's file
            // name below.
            String fname = json.optString("fname");

            // The name line and type icon are set only for a valid URL. Otherwise the icon stays
            // as the layout or an earlier bind left it.
            if (StringUtility.validateString(docUrl)) {
                String filename = docUrl.substring(docUrl.lastIndexOf("/") + 1);
                ChatUtility.setDocName(activity, fname, holder.docReplyMessage, ChatUtility.getUserName(message.getUserName(), activity));
                // The icon comes from the first extension substring found in the URL, tested in
                // this order. For example ".../a.docx" matches ".doc" and gets the doc icon.
                if (docUrl.contains(".pdf")) {
                    holder.docTypeIcon.setImageResource(R.drawable.ic_pdf_copy);
                } else if (docUrl.contains(".doc")) {
                    holder.docTypeIcon.setImageResource(R.drawable.ic_doc_copy);
                } else if (docUrl.contains(".xls")) {
                    holder.docTypeIcon.setImageResource(R.drawable.ic_xls_copy);
                } else if (docUrl.contains(".ppt")) {
                    holder.docTypeIcon.setImageResource(R.drawable.ic_ppt);
                } else if (docUrl.contains(".txt")) {
                    holder.docTypeIcon.setImageResource(R.drawable.ic_doc_copy);
                }
            }
            // A null action means no download has been started yet. An action that starts with the
            // progressdownloading name, compared in lower case, means a download is running.
            if (message.getMsgAction() == null || message.getMsgAction().toLowerCase().startsWith(ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING.name().toLowerCase())) {
                // The local target is the document-receive directory plus a bare file name, taken
                // from fname when valid and otherwise from the URL. fname "x/report.pdf" gives
                // "<dir>/report.pdf".
                String fileUrl = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.DOCUMENTRECIEVE) + "/" +
                        ((!StringUtility.validateString(fname)) ? FilenameUtils.getName(docUrl) : FilenameUtils.getName(fname));
                message.setLocalFileUrl(fileUrl);

                // Only a null action starts the download. Rows already in progress just show the
                // progress layout, so rebinding during a download does not start another one.
                if (message.getMsgAction() == null) {
                    ChatUtility.updateMessageAction(activity, message.get_id());
                    DownloadFileService.startDownload(holder.docReplyMessage.getContext(), fileUrl, ChatConnectionHelper.Type.DOC_USER, message.get_id(), docUrl, false);
                }
                // While downloading, the progress frame replaces the type icon.
                holder.docProgressLayout.setVisibility(View.VISIBLE);
                holder.docTypeIcon.setVisibility(View.GONE);
                // Progress travels in the action after '#'. An action ending in "#45" shows 45.
                if (message.getMsgAction() != null && message.getMsgAction().contains("#")) {
                    holder.progressText.setText(message.getMsgAction().split("#")[1]);
                }

            } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase().equals(message.getMsgAction().toLowerCase()) ||
                    message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {

                // Reached for the done and secret-timer actions. getMsgAction is non-null here
                // because the null case was handled above.
                holder.docProgressLayout.setVisibility(View.GONE);
                holder.docTypeIcon.setVisibility(View.VISIBLE);
                // Opening a downloaded secret document reports it once and marks it expired. See
                // sendSecretIfNeeded.
                sendSecretIfNeeded(finalSub, message);
                // A long press on the name line is passed to the row root, so it starts selection
                // like a long press on the bubble.
                holder.docReplyMessage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        holder.rootView.performLongClick();
                        return true;
                    }
                });

                String filename = fname;
                // The download icon opens the local copy. The path is rebuilt from the same fname
                // and URL rule used for the download.
                holder.downloadDocIcon.setOnClickListener((v) -> openDocument(holder, filename, docUrl, v));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Tap handler on the placeholder of a secret contact. It shows the part of the name before the
     * marker and stores secretTime "null" for this _id. It then refreshes the row and calls
     * startTimerFromMessage with the full name text.
     */
    private void revealSecretContact(MessageViewHolder holder, String finalSub, Message message, String text, View v) {
        // Returns early when the text view already shows that name, ignoring case, so repeated
        // taps do nothing.
        if (holder.messageText.getText().toString().equalsIgnoreCase(finalSub)) {
            return;
        }
        // The revealed name goes into the contact bubble's text, and the action row becomes
        // visible.
        holder.chatMessageText.setText(finalSub);
        holder.contactActionsLayout.setVisibility(View.VISIBLE);
        MessageQuery query = new MessageQuery();
        query.whereId(message.get_id());
        CursorWrapper wrapper = query.query(activity.getContentResolver());
        // The loop runs once for each row the _id query returns. Each pass writes the same update
        // to all rows that match the query.
        if (wrapper.moveToFirst()) {
            do {
                MessageUpdate msgOld = new MessageUpdate();
                // "null" as a string marks the secret as opened. It differs from "", which the
                // bind code treats as not yet opened.
                msgOld.setSecretTime("null");
                message.setSecretTime("null");
                msgOld.update(activity.getContentResolver(), query);
                // The message is already in the list, so addOrUpdateMessage takes its update
                // branch and rebinds the cached holder when there is one.
                addOrUpdateMessage(message);
                // Receives the full name including the marker, and the message id as text.
                ChatSendSecretMessage.startTimerFromMessage(activity, text, "" + message.get_id());
            } while (wrapper.moveToNext());
        }
        // Closes the cursor whether or not any row matched.
        if (!wrapper.isClosed()) {
            wrapper.close();
        }
    }

    /**
     * Shows the secret countdown text from the message's secretTime. Only holders whose layout has
     * that text view reach this method.
     */
    private void showSecretTimer(MessageViewHolder holder, Message message) {
        // A null secretTime is stored on the message as "", so the isEmpty checks in the secret
        // bind paths later work on this message.
        if (message.getSecretTime() == null) {
            message.setSecretTime("");
        }
        // Both "" and the string "null" hide the counter. Any other value is shown as it is, so
        // "12" shows 12.
        if (message.getSecretTime().isEmpty() || message.getSecretTime().equalsIgnoreCase("null")) {
            holder.secretCountText.setVisibility(View.GONE);
        } else {
            holder.secretCountText.setVisibility(View.VISIBLE);
            holder.secretCountText.setText(message.getSecretTime());
        }
    }


    /**
     * Binds a received video. The message JSON gives the media key, an optional caption and a
     * "message" field. When that field contains the marker, the video stays behind a placeholder
     * until it is tapped.
     */
    private void showVideoMessage(final MessageViewHolder holder, final Message message) {
        try {
            JSONObject json = new JSONObject(message.getMsg());
            // Three URLs come from one key with different flags. thumbnail (false, false) is both
            // the download source and the local file name, and smallUrl and videoUrl feed the
            // Glide preview.
            String thumbnail = ChatUtility.getAmazonVideoURL(json.getString("amazone_image_key"), false, false);
            String smallUrl = ChatUtility.getAmazonVideoURL(json.getString("amazone_image_key"), true, false);
            String videoUrl = ChatUtility.getAmazonVideoURL(json.getString("amazone_image_key"), true, true);

            String caption = "";
            // A missing caption leaves "", which later hides the caption row.
            if (json.has("caption")) {
                caption = json.getString("caption");
            }
            String finalSub = json.getString("message");
            final String finalSub1 = caption;
            // Secret detection uses the JSON "message" field, not the caption.
            if (finalSub.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                // An empty secretTime means the secret has not been opened: the media card is
                // hidden and the placeholder text is shown in a fixed box.
                if (message.getSecretTime().isEmpty()) {
                    holder.mediaBubble.setVisibility(View.GONE);
                    holder.replayLayout.setVisibility(View.GONE);
                    holder.textBubble.setVisibility(View.VISIBLE);
                    setMessageText(holder.messageText, activity.getResources().getString(R.string.secret_msg), false, "receiver");
                    setSecretText(holder.messageText, true);

                } else {
                    // An opened secret, with any non-empty secretTime, shows the video as normal.
                    holder.mediaBubble.setVisibility(View.VISIBLE);
                    holder.textBubble.setVisibility(View.GONE);
                    if (!message.getSecretTime().isEmpty()) {

                        showVideoBubble(holder, message, thumbnail, smallUrl, videoUrl, finalSub, finalSub1);

                    }
                }

                // The reveal tap is attached in both states. In the opened state the text bubble
                // is hidden, so the tap is not reachable there.
                holder.textBubble.setOnClickListener((View v) -> revealSecretVideo(holder, message, thumbnail, smallUrl, videoUrl, finalSub, finalSub1, v));

            } else {
                // Non-secret videos bind directly, with the caption as finalSub1.
                showVideoBubble(holder, message, thumbnail, smallUrl, videoUrl, finalSub, finalSub1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the text with the channel invite prompt and adds a centred, bold, clickable label
     * underneath. The sender sees View Channel. A receiver sees Join Channel when the local
     * database has no members for the group id, and View Channel otherwise.
     */
    private void showChannelJoinLink(TextView messageText, String finalSub, String type) {
        try {
            messageText.setText("");
            // part[0] holds the group id, which is used both for the member lookup and for the
            // user query on click.
            String[] part = ChatUtility.getGroupAndInvitor(finalSub);
            String joinOrNewMessage = "";
            // Members are read once at bind time, and the click handler uses that same list.
            final ArrayList<?> members = ChatUtility.getGroupMembersFromDB(part[0] + "", this.activity);
            // The label is first set by side ("sender" or "receiver"). Any other type leaves it
            // empty, and the label then has no text to tap.
            if (type.equalsIgnoreCase("sender")) {
                joinOrNewMessage = "View Channel";
            } else if (type.equalsIgnoreCase("receiver")) {
                if (members.size() <= 0) {
                    joinOrNewMessage = "Join Channel";
                } else {
                    joinOrNewMessage = "View Channel";
                }
            }
            // Both branches append the same channel prompt. Only the group-id check repeats the
            // label choice.
            if (part[0].contains("channel")) {
                messageText.append(this.activity.getString(R.string.group_join_text_channel));
                if (type.equalsIgnoreCase("sender")) {
                    joinOrNewMessage = "View Channel";
                } else if (type.equalsIgnoreCase("receiver")) {
                    if (members.size() <= 0) {
                        joinOrNewMessage = "Join Channel";
                    } else {
                        joinOrNewMessage = "View Channel";
                    }
                }
            } else {
                messageText.append(this.activity.getString(R.string.group_join_text_channel));
            }
            String text = joinOrNewMessage;
            // The span covers the whole label text, so the entire label is tappable.
            SpannableString span = new SpannableString(text);
            final String finalSub1 = finalSub;
            final String[] finalPart = part;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The tap acts only when the text passes isInviteChannelLink. For a member it
                    // opens a GroupChatActivity for each user row matching the group id.
                    if (ChatUtility.isInviteChannelLink(finalSub1)) {
                        // For a member, the toast is shown and one chat screen is started per
                        // matching row. If no row matches, only the toast appears.
                        if (members.size() > 0) {
                            Toast.makeText(activity, "You are already in Channel", Toast.LENGTH_SHORT).show();
                            UserQuery q = new UserQuery();
                            q.whereEjabberUsernameIn(finalPart[0]);
                            UserCursor u = q.query(activity.getContentResolver());
                            while (u.moveToNext()) {
                                ChatDBUser dbUser = ChatUtility.getUser(u);
                                Intent intent = GroupChatActivity.newIntent(activity, dbUser, false);
                                activity.startActivity(intent);
                            }
                            u.close();
                        } else {
                            // Not a member: the link goes to MainActivity under LINK_EXTRAS.
                            // CLEAR_TOP removes activities above an existing MainActivity, and
                            // EXCLUDE_FROM_RECENTS keeps this launch out of the recent-apps list.
                            Intent i = new Intent(activity, MainActivity.class);
                            i.putExtra(Constants.LINK_EXTRAS, finalSub1);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            activity.startActivity(i);
                            String log = logTag;
                        }
                    }
                }
            };
            // Two line breaks put the label on its own line, one empty line below the prompt.
            messageText.append("\n");
            messageText.append("\n");
            // The bold span uses flags 0, while the alignment and click spans are exclusive at
            // both ends. Either way, text appended later does not take on these styles.
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
            span.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageText.append(span);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            messageText.setHighlightColor(ContextCompat.getColor(activity, R.color.colorNewBgIncomingMsgUserReply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a received video according to msgAction. A null or progressdownloading action shows
     * download progress, done or secret-timer shows the play icon and opens the local file, and a
     * failed download shows retry. finalSub is the JSON "message" text, used for secret handling,
     * and finalSub1 is the caption.
     */
    private void showVideoBubble(final MessageViewHolder holder, final Message message, final String thumbnail, final String smallUrl, final String videoUrl, final String finalSub, final String finalSub1) {

        // statusText can be absent in this row layout. An empty caption hides the caption row.
        if (holder.statusText != null && finalSub1 != null) {
            holder.statusText.setText(finalSub1);
            holder.captionLayout.setVisibility(View.VISIBLE);
            if (finalSub1.isEmpty()) {
                holder.captionLayout.setVisibility(View.GONE);
            }
        }
        // Progress is shown by default, and the states below hide it where it does not apply.
        holder.progressLayout.setVisibility(View.VISIBLE);
        final int messageId = message.get_id();

        // Clears a click listener left by the previous use of this holder, so only the done state
        // below can open the video.
        holder.messageImage.setOnClickListener(null);
        // Same state rule as documents: null means no download yet, and a progressdownloading
        // prefix, compared in lower case, means a download is running.
        if (message.getMsgAction() == null || message.getMsgAction().toLowerCase().startsWith(ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING.name().toLowerCase())) {

            // The downloaded file goes to the video-receive directory under the thumbnail URL's
            // file name.
            String fileUrl = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.VIDEORECIEVE) + "/" + FilenameUtils.getName(thumbnail);

            // Only a null action starts the download. After that the row just shows progress.
            if (message.getMsgAction() == null) {
                ChatUtility.updateMessageAction(activity, message.get_id());
                DownloadFileService.startDownload(holder.messageImage.getContext(), fileUrl, ChatConnectionHelper.Type.VIDEO_USER, messageId, thumbnail, false);
            }

            // While downloading, the row shows the Glide preview from the remote small and full
            // URLs.
            ChatUtility.setGlideImage(holder.messageImage, smallUrl, videoUrl);

            holder.redPlayIcon.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            if (holder.retryLayout != null) {
                holder.retryLayout.setVisibility(View.GONE);
            }
            // The progress value after '#' is shown, e.g. "…#30" shows 30.
            if (message.getMsgAction() != null && message.getMsgAction().contains("#")) {
                holder.progressText.setText(message.getMsgAction().split("#")[1]);
            }
        } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase().equals(message.getMsgAction().toLowerCase()) ||
                message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
            // Download done or secret timer: progress and retry are hidden, the play icon and
            // forward button show, and taps open the file.
            holder.progressLayout.setVisibility(View.GONE);
            holder.redPlayIcon.setVisibility(View.VISIBLE);
            if (holder.retryLayout != null) {
                holder.retryLayout.setVisibility(View.GONE);
            }
            // Forwarding is offered only once the file is available locally.
            holder.forwardImageInGroup.setVisibility(View.VISIBLE);
            holder.forwardImageInGroup.setOnClickListener(view -> onForwardMediaClick(holder, message, view));

            // A long press on the image is passed to the row root, so selection starts the same
            // way as anywhere else on the row.
            holder.messageImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    holder.rootView.performLongClick();
                    return true;
                }
            });
            // Opening is blocked while selection mode is on, where the tap toggles selection
            // instead.
            holder.messageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if long press icons are visible then on click of view select/deselect highlight
                    if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
                        holder.rootView.performClick();
                    } else {
                        // Opening the video is what reports and expires a secret video that has
                        // been shown. See sendSecretIfNeeded.
                        sendSecretIfNeeded(finalSub, message);
                        // Read at tap time from the message, so it uses the local path recorded by
                        // the time of the tap.
                        String fileUrl = message.getLocalFileUrl();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                            intent.setDataAndType(Uri.parse(fileUrl), "video/mp4");
                            activity.startActivity(intent);

                        } catch (Exception e) {
                            Utils.showMessage(activity.getResources().getString(R.string.no_application_found_error));
                        }
                    }
                }
            });

            // The local copy is shown centre-cropped with a crossfade when the message has a local
            // path. Without one, the image already in the view is kept.
            String fileUrl = message.getLocalFileUrl();
            if (fileUrl != null) {
                RequestBuilder<Drawable> thumb = Glide.with(holder.messageImage.getContext()).load(Uri.fromFile(new File(fileUrl)));
                thumb.thumbnail(0.1f);
                thumb.transition(new DrawableTransitionOptions().crossFade());
                thumb.apply(new RequestOptions().centerCrop());
                thumb.into(holder.messageImage);
            }

        } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGFAIL.name().toLowerCase().equals(message.getMsgAction().toLowerCase())) {
            // A failed download hides progress and play and offers retry. Rows whose layout has no
            // retry view get no retry control.
            holder.progressLayout.setVisibility(View.GONE);
            holder.redPlayIcon.setVisibility(View.GONE);
            if (holder.retryLayout != null) {
                holder.retryLayout.setVisibility(View.VISIBLE);

                // Retry repeats the first download request and shows progress at once, without
                // waiting for a new bind.
                holder.retryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the retry control so it cannot be tapped twice while the new
                        // download starts.
                        v.setVisibility(View.GONE);
                        String fileUrl = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.VIDEORECIEVE) + "/" + FilenameUtils.getName(thumbnail);

                        // updateMessageAction runs before the download starts, the same order as
                        // on the first attempt.
                        ChatUtility.updateMessageAction(activity, message.get_id());
                        DownloadFileService.startDownload(holder.messageImage.getContext(), fileUrl, ChatConnectionHelper.Type.VIDEO_USER, messageId, thumbnail, false);

                        holder.redPlayIcon.setVisibility(View.GONE);
                        holder.progressLayout.setVisibility(View.VISIBLE);
                        ChatUtility.setGlideImage(holder.messageImage, smallUrl, videoUrl);
                        if (message.getMsgAction() != null && message.getMsgAction().contains("#")) {
                            holder.progressText.setText(message.getMsgAction().split("#")[1]);
                        }
                    }
                });
            }
        } else {
            // Any other action, such as an upload state, only hides the play icon and leaves the
            // rest unchanged.
            holder.redPlayIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Forward button on a received contact row. While selection mode is on, the tap toggles
     * selection instead.
     */
    private void onForwardContactClick(MessageViewHolder holder, Message message, View view) {
        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            ((GroupChatActivity) activity).forwardMessage(message);
        }

    }

    /**
     * Same construction as showChannelJoinLink, for group invites. The prompt is group_join_text
     * unless the group id contains "channel", in which case the channel prompt and View/Join
     * Channel labels are used.
     */
    private void showGroupJoinLink(TextView messageText, String finalSub1, String type) {
        try {
            messageText.setText("");
            String[] part = ChatUtility.getGroupAndInvitor(finalSub1);
            String joinOrNewMessage = "";
            // Read once at bind time. The click handler below uses this list, so a join made later
            // is not seen until the row is bound again.
            ArrayList<?> members = ChatUtility.getGroupMembersFromDB(part[0] + "", this.activity);
            if (type.equalsIgnoreCase("sender")) {
                joinOrNewMessage = "View Group";
            } else if (type.equalsIgnoreCase("receiver")) {
                if (members.size() <= 0) {
                    joinOrNewMessage = "Join Group";
                } else {
                    joinOrNewMessage = "View Group";
                }
            }
            // The id check overrides the label chosen above. A sender with a channel id sees View
            // Channel, not View Group.
            if (part[0].contains("channel")) {
                messageText.append(activity.getString(R.string.group_join_text_channel));
                if (type.equalsIgnoreCase("sender")) {
                    joinOrNewMessage = "View Channel";
                } else if (type.equalsIgnoreCase("receiver")) {
                    if (members.size() <= 0) {
                        joinOrNewMessage = "Join Channel";
                    } else {
                        joinOrNewMessage = "View Channel";
                    }
                }
            } else {
                messageText.append(activity.getString(R.string.group_join_text));
            }
            String text = joinOrNewMessage;
            SpannableString span = new SpannableString(text);
            final String finalSub = finalSub1;
            // Unlike the channel version, the tap requires isInviteLink to accept the text.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The member and non-member paths match the channel version: open the matching
                    // chats, or hand the link to MainActivity.
                    if (ChatUtility.isInviteLink(finalSub)) {
                        if (members.size() > 0) {
                            Toast.makeText(activity, "You are already in Group", Toast.LENGTH_SHORT).show();
                            UserQuery q = new UserQuery();
                            q.whereEjabberUsernameIn(part[0]);
                            UserCursor u = q.query(activity.getContentResolver());
                            while (u.moveToNext()) {
                                ChatDBUser dbUser = ChatUtility.getUser(u);
                                Intent intent = GroupChatActivity.newIntent(activity, dbUser, false);
                                activity.startActivity(intent);
                            }
                            u.close();
                        } else {
                            Intent i = new Intent(activity, MainActivity.class);
                            i.putExtra(Constants.LINK_EXTRAS, finalSub);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            activity.startActivity(i);
                            String log = logTag;
                        }
                    }
                }
            };
            messageText.append("\n");
            messageText.append("\n");
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
            span.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageText.append(span);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            messageText.setHighlightColor(ContextCompat.getColor(activity, R.color.colorNewBgIncomingMsgUserReply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the star icon inside the given container, so rows without one are skipped. It shows
     * the icon, tinted with the primary colour, only when getStared equals "message_stared",
     * ignoring case.
     */
    private void showStarred(View v, Message message) {
        AppCompatImageView img_star = v.findViewById(R.id.isstared);
        if (img_star != null) {
            // Any other value, such as "" or an unstarred marker, hides the star so recycled rows
            // do not keep it.
            if (message.getStared().equalsIgnoreCase("message_stared")) {
                img_star.setVisibility(View.VISIBLE);
                img_star.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            } else {
                img_star.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Releases the player and rebinds every row, so play buttons and seek bars return to idle.
     * Nothing happens while the service is not connected.
     */
    public void stopPlayback() {
        if (mediaService != null) {
            mediaService.release();
            notifyDataSetChanged();
        }
    }

    /**
     * Binds MediaPlayerService and makes this adapter its playback listener once connected. It is
     * called from the constructor and again from play taps while mediaService is null.
     */
    private void bindMediaService() {
        // The stored connection is unbound before a new one replaces it.
        if (serviceConnection != null) {
            try {
                activity.unbindService(serviceConnection);
            } catch (Exception ignored) {
            }
        }
        // A new connection object is made on each call, and the field always holds the latest one,
        // which is the one release unbinds.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                MediaPlayerService.LocalBinder localBinder = (MediaPlayerService.LocalBinder) binder;
                mediaService = localBinder.getService();
                // From here on, onProgress, onPlaybackComplete and onPlaybackError arrive on this
                // adapter.
                mediaService.setListener(MessageAdapter.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Called when the service process is lost. Uses then fall back to the null checks,
                // and a later play tap binds again.
                mediaService = null;
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running.
        Intent i2 = new Intent(activity, MediaPlayerService.class);
        activity.bindService(i2, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Switches a text view between the fixed-size centred placeholder box used for secret messages
     * and normal wrap-content, start-aligned text. The box also forces the secret placeholder
     * string into the view.
     */
    private void setSecretText(TextView messageText, Boolean isSecretText) {
        try {
            if (isSecretText) {
                final Resources resources = messageText.getContext().getResources();
                final float scale = resources.getDisplayMetrics().density;

                // Converts 150×35 dp to pixels with +0.5 rounding. At density 2.0 this gives
                // 300×70 px, and at 1.5 it gives 225×53 px.
                int width = (int) (150 * scale + 0.5f);
                int height = (int) (35 * scale + 0.5f);


                messageText.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                messageText.setGravity(Gravity.CENTER);
                messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                messageText.setText(activity.getResources().getString(R.string.secret_msg));
            } else {
                // The false branch undoes the box. It is needed because holders are reused, and a
                // normal message bound after a placeholder would otherwise inherit the fixed size
                // and centring.
                messageText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                messageText.setGravity(Gravity.START);
                messageText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills one row by view type. It applies bubble spacing, handles header rows, shows the sender
     * name or own avatar, then runs the per-type content binder and bindMessageMeta. Finally it
     * attaches the selection listeners and fade-in. addOrUpdateMessage also calls it directly on a
     * cached holder.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(MessageViewHolder holder, final int position) {
        // -1 is RecyclerView's no-position value, which occurs for a holder that is no longer
        // attached to a position. Such holders are skipped.
        if (holder.getAdapterPosition() != -1) {
            // The message is read by the holder's current adapter position, not by the position
            // argument. A direct call from addOrUpdateMessage therefore fills the row the holder
            // currently shows.
            final Message message = messages.get(holder.getAdapterPosition());
            final int type = message.getViewType();
            // Both spacing methods run for every row, and each acts only on its own two view
            // types.
            applyOutgoingSpacing(holder, type, message);
            applyIncomingSpacing(holder, type, message);
            // Type 106 rows use message_time_header. They get only the notification text and date
            // header, then return before selection listeners, the holder cache and the fade-in are
            // set.
            if (type == 106) {
                holder.dateHeaderText.setVisibility(View.GONE);
                if (holder.groupNotificationView != null && holder.dateHeaderText != null) {
                    bindGroupNotification(message, holder);
                }
                // Runs after bindGroupNotification, so the date header visibility set here is the
                // final one.
                showDateHeader(holder, message, holder.getAdapterPosition());
                return;
            }
            //show counter timer
            if (holder.secretCountText != null) {
                // Only layouts that have the counter view show it.
                showSecretTimer(holder, message);
            }
            // Stores this position on the message. scrollToReplied, link previews and playback
            // callbacks read it later.
            message.setAdapterPosition(holder.getAdapterPosition());
            // Lets addOrUpdateMessage refill this row in place when the message changes.
            holdersById.put(message.get_id(), holder);
            // When isIncoming is 1, the sender's name is shown in the name view that matches the
            // view type. Otherwise every name view is hidden, and the avatars show the profile
            // stored under the "user_xampname" preference.
            if (message.getIsIncoming() == 1) {
                // Bind UserName as required
                bindUserName(type, holder, message);
            } else {
                setNameVisibility(holder, View.GONE);
                // A hardware layer is set before loading the avatar. It only affects rendering.
                if (holder.audioImage != null) {
                    holder.audioImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    ChatUtility.setOriginalImagewithPlaceHolder(ChatUtility.getProfileFromNumber(AppPref.getPreferences(activity, "user_xampname"), activity), holder.audioImage);
                }
                if (holder.contactImage != null) {
                    holder.contactImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    ChatUtility.setOriginalImagewithPlaceHolder(ChatUtility.getProfileFromNumber(AppPref.getPreferences(activity, "user_xampname"), activity), holder.contactImage);
                }
            }

            if (holder.replayLayout != null) {
                // Reads the holder's current position when tapped. scrollToReplied reads the
                // message at that index.
                holder.replayLayout.setOnClickListener((View v) -> scrollToReplied(holder.getAdapterPosition(), v));
            }


            // Each case selects one bubble and then its binder. Types 5 and 105 leave bubble
            // selection to bindLocationMessage, and type 111 to the document binder's own
            // visibility changes.
            switch (type) {

                // A reply, a link or plain text is decided by the JSON "type" of the message body.
                // Non-JSON text falls through to plain text.
                case 1:
                    holder.setBubbleVisibility(R.id.text_bubble);
                    // Text message User.
                    if (isReply(message)) {
                        holder.linkPreviewWrapper.setVisibility(View.GONE);
                        holder.replayLayout.setVisibility(View.VISIBLE);
                        showReplyMessage(holder, message);
                    } else if (hasType(message, "link")) {
                        holder.linkPreviewWrapper.setVisibility(View.VISIBLE);
                        holder.replayLayout.setVisibility(View.GONE);
                        showLinkMessage(holder, message);
                    } else {
                        holder.linkPreviewWrapper.setVisibility(View.GONE);
                        holder.replayLayout.setVisibility(View.GONE);
                        showTextMessage(holder, message);
                    }
                    // Time, status, star and date header are read from the text container of this
                    // layout.
                    bindMessageMeta(holder.incomingTextView, message, holder);
                    break;

                // Image rows share the media card. The play icon is hidden because the card is
                // also used for video.
                case 2:
                    holder.setBubbleVisibility(R.id.media_bubble);
                    // IMAGE MESSAGE USER...
                    bindImageEntry(holder, message);
                    holder.redPlayIcon.setVisibility(View.GONE);
                    holder.incomingLocationView.setBackground(ContextCompat.getDrawable(activity, R.drawable.dark_gradient));
                    bindMessageMeta(holder.incomingLocationView, message, holder);
                    break;

                // Audio rows bind their player state from msgAction and the local path.
                case 3:
                    holder.setBubbleVisibility(R.id.audio_bubble);
                    // Audio MESSAGE ME
                    bindAudioMessageViews(holder, holder.getAdapterPosition(), message);
                    bindMessageMeta(holder.incomingMediaView, message, holder);
                    break;

                // Video rows reuse the media card, and bindVideoMessage decides play icon, retry
                // and progress.
                case 4:
                    holder.setBubbleVisibility(R.id.media_bubble);
                    // VIDEO MESSAGE ME...
                    bindVideoMessage(holder, message);
                    holder.incomingLocationView.setBackground(ContextCompat.getDrawable(activity, R.drawable.dark_gradient));
                    bindMessageMeta(holder.incomingLocationView, message, holder);
                    break;

                // bindLocationMessage selects the media bubble itself, so this case does not call
                // setBubbleVisibility.
                case 5:
                    // LOCATION MESSAGE ME...
                    bindLocationMessage(holder, message, true);

                    bindMessageMeta(holder.incomingLocationView, message, holder);
                    break;

                // Contact rows look up the number in the user table while binding.
                case 6:
                    holder.setBubbleVisibility(R.id.contact_bubble);
                    // CONTACT MESSAGE ME...
                    bindContact(message, holder);
                    bindMessageMeta(holder.incomingContactView, message, holder);
                    break;

                // The meta line is bound before the document content here, the reverse of the
                // other cases.
                case 8:
                    holder.setBubbleVisibility(R.id.doc_bubble);
                    bindMessageMeta(holder.incomingDocView, message, holder);
                    bindDocumentMessage(holder, message);
                    break;

                // For this type a reply goes through bindSecretMessage, which handles secret and
                // normal replies alike.
                case 101:
                    holder.setBubbleVisibility(R.id.text_bubble);
                    // Text message.
                    if (isReply(message)) {
                        // Only the link preview is hidden here. The reply strip's visibility is
                        // left to bindSecretMessage.
                        holder.linkPreviewWrapper.setVisibility(View.GONE);
                        bindSecretMessage(holder, message);
                    } else if (hasType(message, "link")) {
                        holder.replayLayout.setVisibility(View.GONE);
                        bindLinkReceived(holder, message);
                    } else {
                        holder.linkPreviewWrapper.setVisibility(View.GONE);
                        holder.replayLayout.setVisibility(View.GONE);
                        bindReceivedText(holder, message);
                    }
                    bindMessageMeta(holder.incomingTextView, message, holder);
                    // Only the 100-range types call showUnreadHeader, so the unread header can
                    // only appear on one of those rows.
                    showUnreadHeader(holder);
                    break;

                // Image rows of this type read the key, caption and secret text from the JSON
                // before loading.
                case 102:
                    holder.setBubbleVisibility(R.id.media_bubble);
                    //IMAGE MESSAGE USER...
                    bindImageMessageJson(holder, message);
                    holder.redPlayIcon.setVisibility(View.GONE);
                    holder.incomingLocationView.setBackground(ContextCompat.getDrawable(activity, R.drawable.dark_gradient));
                    bindMessageMeta(holder.incomingLocationView, message, holder);
                    showUnreadHeader(holder);
                    break;

                // Audio rows of this type may need a download before playing. bindAudioMessage
                // handles that and the secret placeholder.
                case 103:
                    holder.setBubbleVisibility(R.id.audio_bubble);
                    // Audio MESSAGE USER...
                    bindAudioMessage(holder, holder.getAdapterPosition(), message);
                    bindMessageMeta(holder.incomingMediaView, message, holder);
                    showUnreadHeader(holder);

                    break;

                // Video rows of this type go through showVideoMessage, which also handles secret
                // videos.
                case 104:
                    holder.setBubbleVisibility(R.id.media_bubble);
                    // VIDEO MESSAGE USER.
                    showVideoMessage(holder, message);
                    holder.incomingLocationView.setBackground(ContextCompat.getDrawable(activity, R.drawable.dark_gradient));
                    bindMessageMeta(holder.incomingLocationView, message, holder);
                    showUnreadHeader(holder);

                    break;

                // The false flag marks this location as not the user's own. It reaches
                // onLiveLocationStopped.
                case 105:
                    // LOCATION MESSAGE USER...
                    bindLocationMessage(holder, message, false);
                    bindMessageMeta(holder.incomingLocationView, message, holder);
                    showUnreadHeader(holder);

                    break;
                // Contact rows of this type show add, invite or new-message actions depending on
                // the lookups.
                case 107:
                    holder.setBubbleVisibility(R.id.contact_bubble);
                    // CONTACT MESSAGE USER...
                    bindContactMessage(message, holder);
                    bindMessageMeta(holder.incomingContactView, message, holder);
                    showUnreadHeader(holder);
                    break;

                // Documents of this type may be secret and are downloaded on first bind.
                case 111:
                    // DOCUMENT MESSAGE USER...
                    bindIncomingDocument(holder, message);
                    bindMessageMeta(holder.incomingDocView, message, holder);
                    showUnreadHeader(holder);
                    break;

                default:
                    break;
            }

            // Selection highlight and root tap and long-press listeners are set after the content,
            // for every non-header type, including unknown types.
            setupBubbleListeners(holder, type, message, holder.getAdapterPosition());
            // Checked with the position argument, since headerPositions is filled with list
            // indices.
            if (headerPositions.contains(position)) {
                if (positionListener != null) {
                    positionListener.onPositionBound(position);
                }
            }
            // The fade-in plays only for positions beyond lastAnimatedPosition.
            if (holder.rootView != null) {
                animateEntry(holder.rootView, position);
            }
        }
    }

    /**
     * Binds an audio row of type 3. It takes the duration and local path from the message JSON,
     * then, by msgAction, shows play/pause, upload progress or a retry control. Seeking and
     * playing go through mediaService.
     */
    private void bindAudioMessageViews(final MessageViewHolder holder, int position, final Message message) {
        String fileUrl = null;
        int duration = 0;
        try {
            JSONObject json = new JSONObject(message.getMsg());
            // Prefers the path already stored on the message over the JSON.
            fileUrl = message.getLocalFileUrl();
            // With no stored path, the JSON "localurl" is used and the action is set to
            // completeuploadingdone, so the row binds as playable below.
            if (fileUrl == null) {
                fileUrl = json.optString("localurl");
                message.setMsgAction(ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
                message.setLocalFileUrl(fileUrl);
            }
            // The JSON duration is in seconds and is converted to milliseconds.
            duration = json.getInt("duration") * 1000;
            // Formats minutes within the hour and seconds within the minute. 125 s gives "02:05",
            // and since hours are dropped, 3725 s also gives "02:05".
            String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(duration)), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit
                    .MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
            holder.audioTimeText.setText(time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Secret-timer rows can be played. The toggle shows pause only when the service is playing
        // this very message.
        if (message.getMsgAction() != null && message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
            holder.audioSeekBar.setEnabled(true);
            holder.audioProgressLayout.setVisibility(View.GONE);
            // This holder takes over as playingHolder, so onProgress keeps moving its bar.
            if (mediaService != null && mediaService.currentId() == message.get_id() && mediaService.isPlaying()) {
                holder.audioSeekBar.setEnabled(true);
                holder.playToggle.setImageResource(R.drawable.ic_pause_btn);
                playingHolder = holder;
            } else {
                holder.audioSeekBar.setEnabled(false);
                holder.playToggle.setImageResource(R.drawable.icon_video_play);
            }
        } else if (message.getMsgAction() == null) {
            // A null action shows the retry control instead of the play button. The retry resends
            // the audio file.
            holder.audioSeekBar.setEnabled(false);
            holder.audioProgressLayout.setVisibility(View.GONE);
            holder.playToggle.setVisibility(View.GONE);
            holder.audioRetryLayout.setVisibility(View.VISIBLE);
            // The path travels on the view's tag, and the click reads it back with getTag.
            holder.audioRetryLayout.setTag(fileUrl);
            // Converts back to seconds for the resend. 125000 ms gives 125.
            final int durationSeconds = duration / 1000;
            holder.audioRetryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    holder.audioProgressLayout.setVisibility(View.VISIBLE);
                    // Resends as an audio message to the same recipient, reusing this message's
                    // _id.
                    ChatHelperService.sendMediaFileMessage(v.getContext(), "" + v.getTag(), ChatConnectionHelper.Type.AUDIO_ME, message.getToUser(), "", message.get_id(), durationSeconds, true);
                }
            });
        } else if (!ChatConnectionHelper.MultiMediaAction.UPLOADING.name().toLowerCase().equals(message.getMsgAction()) && !message.getMsgAction().contains("#")) {
            // Reached for any action that is neither "uploading" nor has a '#' progress suffix.
            if (ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase().equals(message.getMsgAction())) {
                holder.audioSeekBar.setEnabled(false);
                holder.audioProgressLayout.setVisibility(View.GONE);
                holder.retryLayout.setVisibility(View.GONE);
                holder.playToggle.setVisibility(View.VISIBLE);
                // Restores the bar from the last known player duration and position stored on the
                // message.
                holder.audioSeekBar.setMax(message.getMpDuration());
                holder.audioSeekBar.setProgress(message.getMpPosition());
                // Only the message the service is playing right now gets pause and an enabled bar.
                if (mediaService != null && mediaService.currentId() == message.get_id() && mediaService.isPlaying()) {
                    holder.audioSeekBar.setEnabled(true);
                    holder.playToggle.setImageResource(R.drawable.ic_pause_btn);
                    playingHolder = holder;
                } else {
                    holder.audioSeekBar.setEnabled(false);
                    holder.playToggle.setImageResource(R.drawable.ic_play_btn);
                }

                // Both listeners find the message through the tagged position, reading the list at
                // the time of the event rather than a captured message.
                holder.playToggle.setTag(position);
                holder.audioSeekBar.setTag(position);

                // Seeking acts only on user drags and only for the track the service is playing.
                // Programmatic setProgress calls from onProgress pass fromUser false and are
                // ignored.
                holder.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The bounds check keeps a stale tag from reading past the end after
                        // messages were removed.
                        if (seekBar.getTag() != null && ((int) seekBar.getTag()) < messages.size()) {
                            Message thisItem = messages.get((int) seekBar.getTag());
                            if (fromUser && thisItem.get_id() == mediaService.currentId()) {
                                mediaService.seekTo(progress);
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

                // Toggles playback for the tagged message: pause when it is the current, playing
                // track, and otherwise start it and move playingHolder here.
                holder.playToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards against a stale tag after the list has shrunk.
                        if (v.getTag() != null && ((int) v.getTag()) < messages.size()) {
                            Message item = messages.get((int) v.getTag());
                            // When unbound, binding is requested, but mediaService is still null
                            // for the rest of this tap. Playback can only start on a tap after the
                            // service connects.
                            if (mediaService == null)
                                bindMediaService();
                            if (mediaService != null) {
                                // Same id and playing pauses. Same id but paused plays again,
                                // through play(item).
                                if (item.get_id() == mediaService.currentId() && mediaService.isPlaying()) {
                                    mediaService.pausePlayback();
                                } else {
                                    //stop currently playing track
                                    mediaService.play(item);
                                    // Resets the previous holder's button and bar before this
                                    // holder becomes the playing one, so at most one row shows
                                    // pause.
                                    if (playingHolder != null) {
                                        playingHolder.audioSeekBar.setEnabled(false);
                                        playingHolder.playToggle.setImageResource(R.drawable.ic_play_btn);
                                    }
                                    playingHolder = holder;
                                }
                            }
                        }
                    }
                });
            } else if (ChatConnectionHelper.MultiMediaAction.UPLOADINGFAIL.name().toLowerCase().toLowerCase().equals(message.getMsgAction())) {
                // A failed upload offers retry with the same path and duration as the null-action
                // case.
                holder.audioSeekBar.setEnabled(false);
                holder.audioProgressLayout.setVisibility(View.GONE);
                holder.audioRetryLayout.setVisibility(View.VISIBLE);
                holder.audioRetryLayout.setTag(fileUrl);
                holder.playToggle.setVisibility(View.GONE);
                // Seconds for the resend. The value in milliseconds divided by 1000 gives back the
                // JSON duration.
                final int retrySeconds = duration / 1000;
                holder.audioRetryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                        ChatHelperService.sendMediaFileMessage(v.getContext(), "" + v.getTag(), ChatConnectionHelper.Type.AUDIO_ME, message.getToUser(), "", message.get_id(), retrySeconds, true);
                    }
                });
            }
        } else {
            // Uploading, or progress with '#': the toggle and bar are off and the progress frame
            // shows the number after '#'.
            holder.audioSeekBar.setEnabled(false);
            holder.audioProgressLayout.setVisibility(View.VISIBLE);
            // The plain "uploading" action has no '#' and leaves the progress text unchanged.
            if (message.getMsgAction().contains("#")) {
                holder.audioProgressText.setText(message.getMsgAction().split("#")[1]);
            }
            holder.playToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Each message carries its own view type. The row layout depends only on that value.
     */
    @Override
    public int getItemViewType(int position) {
        final Message chatMessage = this.messages.get(position);
        // A null entry falls back to type 1, which uses the messages_container_me layout.
        if (chatMessage != null) {
            return chatMessage.getViewType();
        }
        return 1;
    }

    /**
     * Shapes the bubble for types 1 and 3 only. The arrow is drawn, at width 20, when the next row
     * is of a listed type or type 8 and this message is not a reply. The last row gets the arrow
     * unless it is a reply.
     */
    public void applyOutgoingSpacing(MessageAdapter.MessageViewHolder holder, int type, Message message) {
        boolean is_msg = type == 1;
        boolean is_aud_msg = type == 3;

        // Non-short-circuit '|' on two booleans acts the same as '||' here.
        if (is_msg | is_aud_msg) {
            // Sets -20 px right padding on the row root for these two types.
            holder.rootView.setPadding(0, 0, -20, 0);
            // The last row has no next message and takes the else branch below.
            if (holder.getAdapterPosition() != messages.size() - 1) {
                Message nextMessage = messages.get(holder.getAdapterPosition() + 1);
                // '|' makes every test run, including isReply, which parses the next message's
                // JSON.
                boolean is_inc = nextMessage.getViewType() == 101 |
                        nextMessage.getViewType() == 103 |
                        nextMessage.getViewType() == 104 |
                        nextMessage.getViewType() == 105 |
                        nextMessage.getViewType() == 102 |
                        nextMessage.getViewType() == 107 |
                        nextMessage.getViewType() == 111 |
                        isReply(nextMessage) |
                        nextMessage.getViewType() == 2 |
                        nextMessage.getViewType() == 4;

                boolean is_type_header = nextMessage.getViewType() == 8;
                // Type 1 followed by a 101 row gets arrow width 20, and followed by another type 1
                // it gets width 0. A reply gets width 0 in either case.
                if ((is_type_header | is_inc) && !isReply(message)) {
                    if (is_aud_msg) {
                        // Audio bubbles also move the arrow to 120 along the bubble.
                        holder.audioBubbleLayout.setArrowPosition(120f);
                    }
                    holder.bubbleLayout.setCornerRadius(20f);
                    holder.bubbleLayout.setArrowWidth(20f);
                } else {
                    holder.bubbleLayout.setCornerRadius(20f);
                    holder.bubbleLayout.setArrowWidth(0f);
                }
            } else {
                // The last row: the arrow unless it is a reply, the same as when the next row
                // matches.
                if (!isReply(message)) {
                    holder.bubbleLayout.setCornerRadius(20f);
                    holder.bubbleLayout.setArrowWidth(20f);

                    if (is_aud_msg) {
                        holder.audioBubbleLayout.setArrowPosition(120f);
                    }
                } else {
                    holder.bubbleLayout.setCornerRadius(20f);
                    holder.bubbleLayout.setArrowWidth(0f);
                }
            }
        }
    }

    /**
     * Mirror of applyOutgoingSpacing for types 101 and 103, with its own list of next-row types
     * that trigger the arrow, plus type 111.
     */
    public void applyIncomingSpacing(MessageAdapter.MessageViewHolder holder, int type, Message message) {
        boolean is_msg = type == 101;
        boolean is_aud_msg = type == 103;

        if (is_msg | is_aud_msg) {
            // Pads the row root 30 px on the left and 10 px on top.
            holder.rootView.setPadding(30, 10, 0, 0);
            if (holder.getAdapterPosition() != messages.size() - 1) {
                Message nextMessage = messages.get(holder.getAdapterPosition() + 1);
                // Type 101 followed by type 1 gets the arrow. Followed by another 101 it gets
                // none, unless that row is a reply.
                boolean is_inc = nextMessage.getViewType() == 1 |
                        nextMessage.getViewType() == 3 |
                        nextMessage.getViewType() == 4 |
                        nextMessage.getViewType() == 5 |
                        nextMessage.getViewType() == 2 |
                        nextMessage.getViewType() == 6 |
                        nextMessage.getViewType() == 8 |
                        isReply(nextMessage) |
                        nextMessage.getViewType() == 102 |
                        nextMessage.getViewType() == 104;
                boolean is_type_header = nextMessage.getViewType() == 111;
                // A reply never gets the arrow, whatever row follows it.
                if ((is_type_header | is_inc) && !isReply(message)) {

                    if (is_aud_msg) {
                        holder.audioBubbleLayout.setArrowPosition(120f);
                    }
                    holder.bubbleLayout.setCornerRadius(20f);
                    holder.bubbleLayout.setArrowWidth(20f);
                }
                else
                {
                    holder.bubbleLayout.setCornerRadius(20f);
                    holder.bubbleLayout.setArrowWidth(0f);
                }
            } else {
                if (!isReply(message)) {
                    holder.bubbleLayout.setCornerRadius(20f);
                    holder.bubbleLayout.setArrowWidth(20f);

                    if (is_aud_msg) {
                        holder.audioBubbleLayout.setArrowPosition(120f);
                    }
                } else {
                    holder.bubbleLayout.setCornerRadius(20f);
                    holder.bubbleLayout.setArrowWidth(0f);
                }
            }
        }
    }

    /**
     * Called by the player when a track fails. It shows the error text and zeroes the stored
     * player position and duration for that row, so its next bind draws an empty bar.
     */
    @Override
    public void onPlaybackError(int position) {
        if (position > -1 && position < messages.size()) {
            // The message is shown only for an index inside the list.
            Utils.showMessage(activity.getResources().getString(R.string.unable_to_play_audio));
            final Message thisItem = messages.get(position);

            if (position < getItemCount()) {
                thisItem.setAdapterPosition(position);
                // Zeroes the position and duration the audio binders restore into the seek bar.
                thisItem.setMpPosition(0);
                thisItem.setMpDuration(0);
            }
        }
    }

    /**
     * Picks the layout for a view type. Types 1–8 share messages_container_me, types 101–111 share
     * messages_container_user, and 106 uses message_time_header. Which bubble is visible inside
     * the shared layouts is decided at bind time.
     */
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_container_me, parent, false);
                break;

            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 107:
            case 111:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_container_user, parent, false);
                break;


            case 106:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_time_header, parent, false);
                break;

            default:
                view = null;
                break;
        }

        return new MessageViewHolder(view);

    }


    /**
     * Called when a track ends. It rewinds that message's stored position to 0 and rebinds
     * everything, so the play button shows play again.
     */
    @Override
    public void onPlaybackComplete(int pos) {
        if (pos > -1 && pos < getItemCount()) {
            final Message message = messages.get(pos);
            message.setAdapterPosition(pos);
            message.setMpPosition(0);
        }
        // Runs even for an out-of-range index, since every row may have to reset.
        notifyDataSetChanged();
    }

    /**
     * Stops a fade-in still running on a row that leaves the screen, so a reused holder does not
     * continue it.
     */
    @Override
    public void onViewDetachedFromWindow(MessageViewHolder holder) {
        holder.clearAnimations();
    }


    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    /**
     * Returns the adapter's own list, not a copy. Callers that change it must notify the adapter
     * themselves.
     */
    public ArrayList<Message> getMessages() {
        return messages;
    }

    /**
     * The long is turned into an int by parsing its text. A value outside the int range throws
     * NumberFormatException.
     */
    public void setUnreadCount(long unreadCount) {
        this.unreadCount = Integer.parseInt(unreadCount + "");
    }

    /**
     * Sets the row that shows the unread header and returns it. A positive count is taken from the
     * end of the given list, so 3 unread in 20 messages gives position 17. Zero and negative
     * values are stored as they are.
     */
    public int setUnreadPosition(long unreadPosition, ArrayList<Message> messages) {
        int pos = Integer.parseInt(unreadPosition + "");
        if (unreadPosition > 0) {
            // Uses the size of the list passed in, which can differ from the adapter's own list.
            pos = messages.size() - pos;

        }
        this.unreadPosition = pos;
        return this.unreadPosition;

    }


    /**
     * Removes a message and returns the one now just above it, or null when there is none or the
     * message was not found.
     */
    public Message removeMessage(final Message message) {
        if (messages == null)
            messages = new ArrayList<>();
        // Found with indexOf, so Message.equals decides which entry matches.
        int index = messages.indexOf(message);
        Message older = null;
        if (index >= 0) {
            //If message to be removed is an audio message then stop the playback
            if (message.getViewType() == 3 || message.getViewType() == 103) {
                stopPlayback();
            }
            // The list entry goes first, then its cached holder, and the notification comes last
            // so RecyclerView sees the list already shortened.
            messages.remove(index);
            // The key is boxed on purpose, so HashMap.remove(Object) is called rather than a
            // remove by index.
            holdersById.remove(Integer.valueOf(message.get_id()));
            // notifyItemRemoved lets RecyclerView animate the row out and shift the rows below.
            notifyItemRemoved(index);
            // After the removal, index-1 is the message that was above the removed one. Removing
            // the first message, at index 0, returns null.
            if (--index >= 0) {
                older = messages.get(index);
            }
        }
        return older;
    }

    /**
     * Inserts a message that is not yet in the list, or replaces the existing entry and refreshes
     * its row. New messages resort the list by timestamp and raise unreadCount.
     */
    public void addOrUpdateMessage(Message o) {

        if (messages == null)
            messages = new ArrayList<>();
        // -1 means no entry is equal to this message, according to Message.equals.
        int pos = messages.indexOf(o);
        if (pos < 0) {
            // A non-empty is_start_location marks a live-location message. "true" appends it. Any
            // other value replaces each entry with the same mqtt id, ignoring case, and appends
            // nothing when none matches.
            if (o.getIs_start_location() != null && !o.getIs_start_location().isEmpty()) {
                // For example, with A (mqtt id m1) in the list, a new B with "false" and id M1
                // replaces A in place, while with "true" B would be added beside it.
                if (o.getIs_start_location().equalsIgnoreCase("true"))
                    messages.add(o);
                else {
                    for (int i = 0; i < messages.size(); i++) {
                        if (o.getMqtt_id().equalsIgnoreCase(messages.get(i).getMqtt_id())) {
                            messages.set(i, o);
                        }
                    }
                }
            } else {
                // Messages without the live-location field are always appended.
                messages.add(o);
            }
            // Runs before the sort below, so the indices it records refer to the unsorted order.
            rebuildHeaderPositions();
            notifyItemChanged(messages.indexOf(o));
            // Ascending timestamp, so the newest message is last. Collections.sort is stable,
            // which keeps equal timestamps in insertion order.
            Collections.sort(messages, new Comparator<Message>() {
                @Override
                public int compare(Message data1, Message data2) {
                    return Long.compare(data1.getMsgTimestamp(), data2.getMsgTimestamp());
                }
            });
            // Increased for every call that inserts, whatever the message type.
            unreadCount = unreadCount + 1;
            // A full refresh is needed because sorting can move the new message to any position.
            notifyDataSetChanged();
        } else {
            // The existing entry is replaced by the new object at the same index, so the row does
            // not move.
            messages.set(pos, o);
            // For the listed types a visible row is refilled directly. Others, including the
            // location types 5 and 105, take the notify path.
            switch (o.getViewType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 8:
                case 107:
                case 109:
                case 111:
                case 101:
                case 102:
                case 103:
                case 104:
                    // onBindViewHolder reads the holder's own adapter position, so the cached
                    // holder is refilled from the entry at that position.
                    final MessageViewHolder cachedHolder = holdersById.get(getMessages().get(pos).get_id());
                    if (cachedHolder != null) {
                        onBindViewHolder(cachedHolder, pos);
                    } else {
                        // No cached holder: asks RecyclerView to rebind just this row when it is
                        // laid out.
                        rebuildHeaderPositions();
                        notifyItemChanged(pos);
                    }
                    break;

                default:
                    // Location and other types are always refreshed through RecyclerView.
                    rebuildHeaderPositions();
                    notifyItemChanged(pos);
                    break;
            }
        }
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Closes the long-press options of the messages: drops the selection with its highlights and
     * hides the screen's selection header. Nothing happens while no message is selected.
     */
    public void hideMessageMenus() {
        if (selectedMessages.size() > 0) {
            selectedMessages.clear();
            ((GroupChatActivity) activity).hideSelectionMode();
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the index of each message whose msgDate is not "". A message with a null date also
     * counts, since TextUtils.equals("", null) is false.
     */
    private void rebuildHeaderPositions() {
        for (int i = 0; i < messages.size(); ++i) {
            if (!TextUtils.equals("", messages.get(i).getMsgDate())) {
                headerPositions.add(i);
            }
        }
    }

    /**
     * Adds a batch without duplicates and refreshes everything. It does not sort, so callers
     * provide messages in the order they should appear.
     */
    public void appendMessages(ArrayList<Message> newMessages) {
        if (messages == null)
            messages = new ArrayList<>();
        for (int i = 0; i < newMessages.size(); ++i) {
            if (!TextUtils.equals("", newMessages.get(i).getMsgDate())) {
                headerPositions.add(i);
            }
        }
        // With an empty list the caller's list object is adopted, so later changes to it show up
        // here too.
        if (messages.size() == 0) {
            messages = newMessages;
        } else {
            // contains uses Message.equals, so a message already present is skipped even when its
            // content differs.
            for (final Message message : newMessages) {
                if (!messages.contains(message)) {
                    messages.add(message);
                }
            }
        }
        rebuildHeaderPositions();
        // A full refresh, since rows may have been added at the end.
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list with the given messages and refreshes every row.
     */
    public void setMessages(ArrayList<Message> newMessages) {
        if (messages == null)
            messages = new ArrayList<>();
        for (int i = 0; i < newMessages.size(); ++i) {
            if (!TextUtils.equals("", newMessages.get(i).getMsgDate())) {
                headerPositions.add(i);
            }
        }
        // The same list adoption as in appendMessages when empty. Otherwise the existing list
        // object is cleared and refilled, so references to it stay valid.
        if (messages.size() == 0) {
            messages = newMessages;
        } else {
            // Clearing and refilling keeps the same list that getMessages has handed out.
            messages.clear();
            messages.addAll(newMessages);
        }
        rebuildHeaderPositions();
        notifyDataSetChanged();
    }

    /**
     * Detaches from the player and unbinds the service. Call it when the screen goes away. A later
     * play tap finds mediaService null and binds again.
     */
    public void release() {
        if (mediaService != null) {
            // Removes this adapter as listener first, so no playback callback reaches it after
            // release.
            mediaService.setListener(null);
            mediaService = null;
        }

        // The connection stays stored. Unbind errors, such as unbinding an already unbound
        // connection, are ignored.
        if (serviceConnection != null) {
            try {
                activity.unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Player tick: stores the elapsed time and total on the message, then moves the playing
     * holder's bar. When isPlaying is false, it resets that holder and drops it.
     */
    @Override
    public void onProgress(int position, int elapsed, int total, boolean isPlaying) {
        // The stored values let a later bind restore the bar, even when this row is not on screen.
        if (position > -1 && position < getItemCount()) {
            final Message message = messages.get(position);
            message.setAdapterPosition(position);
            message.setMpPosition(elapsed);
            message.setMpDuration(total);
        }

        // Without a playing holder, only the message fields are updated.
        if (playingHolder != null) {
            if (isPlaying) {
                // The first playing tick enables the bar and sets its max. With elapsed 1000 and
                // total 30000, the bar gets max 30000 and progress 1000, and later ticks only move
                // the progress.
                if (!playingHolder.audioSeekBar.isEnabled()) {
                    playingHolder.audioSeekBar.setEnabled(true);
                    playingHolder.audioSeekBar.setMax(total);
                    playingHolder.playToggle.setImageResource(R.drawable.ic_pause_btn);
                }
                // setProgress from here passes fromUser false, so the seek listener does not seek
                // back.
                playingHolder.audioSeekBar.setProgress(elapsed);
            } else {
                // A stop or pause tick returns the button to play and clears playingHolder. The
                // next tick then finds no holder until play is pressed again.
                playingHolder.audioSeekBar.setEnabled(false);
                playingHolder.playToggle.setImageResource(R.drawable.ic_play_btn);
                playingHolder = null;
            }
        }
    }

    /**
     * Ids equal positions, so an id changes when the row at that position changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }



    /**
     * Shows a download progress value on a row that is on screen, and stores it in the message's
     * action for later binds.
     */
    public void updateDownloadProgress(long id, long progress) {
        // The lookup relies on Message.equals treating this id-only instance as equal to the
        // stored message.
        Message msg = new Message(id);//View message is identical to this one
        int pos = messages.indexOf(msg);
        if (pos >= 0) {
            // Only rows the activity's layoutManager currently has laid out are found. Off-screen
            // rows return null and are not touched.
            final View v = ((GroupChatActivity) activity).layoutManager.findViewByPosition(pos);

            // Both the on-screen text and the stored action are updated only when the row is laid
            // out.
            if (v != null) {
                TextView miniProgress;

                // Type 103 rows show progress in the audio text view, and every other type in the
                // general progress text.
                if (messages.get(pos).getViewType() != 103) {
                    miniProgress = ((TextView) v.findViewById(R.id.txt_progres));
                } else {
                    miniProgress = ((TextView) v.findViewById(R.id.audio_txt_progres));

                }
                miniProgress.setVisibility(View.VISIBLE);
                miniProgress.setText(String.valueOf(progress));
                // Stored as the enum value, '#', and the progress, such as "…#45". Binders split
                // it at '#' and show 45.
                messages.get(pos).setMsgAction(ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING + "#" + progress);
            }
        }
    }

    /**
     * Opens a local video path with any app that handles video/mp4. While selection mode is on,
     * the tap toggles selection instead.
     */
    private void openVideo(MessageViewHolder holder, String fileName, View v) {
        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            // A null path does nothing. A path with no handler shows the no-app message.
            if (fileName != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileName));
                intent.setDataAndType(Uri.parse(fileName), "video/mp4");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Utils.showMessage(activity.getResources().getString(R.string.no_application_found_error));
                }
            }
        }
    }


    /**
     * Copies the action and local path from an incoming update onto the stored message, then
     * rebinds all rows so the new state shows.
     */
    public void updateMessageState(Message m) {
        int pos = messages.indexOf(m);
        if (pos >= 0) {
            messages.get(pos).setMsgAction(m.getMsgAction());
            messages.get(pos).setLocalFileUrl(m.getLocalFileUrl());
            notifyDataSetChanged();
        }
    }

    /**
     * Reads reply_to_messageID from the message at the given position. It highlights every
     * message whose stanza id matches, ignoring case, at the position that message stored at its
     * last bind.
     */
    private void scrollToReplied(int position, View v) {
        try {
            Message message = messages.get(position);
            JSONObject object = new JSONObject(message.getMsg());
            // A message without reply_to_messageID only prints the exception, and nothing is
            // highlighted.
            String stanza_id = object.getString("reply_to_messageID");
            for (int i = 0; i < messages.size(); i++) {
                if (stanza_id.equalsIgnoreCase(messages.get(i).getStanzaId())) {
                    ((GroupChatActivity) activity).highlightMessage(messages.get(i).getAdapterPosition());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 matches no adapter position, so no row shows the unread header.
     */
    public void clearUnreadPosition() {
        this.unreadPosition = -1;
    }

    /**
     * Starts one countdown for a running live location. mTime is in milliseconds and ticks come
     * every second. When it ends, the LocationListener is told that this location stopped.
     */
    private void startLocationCountdown(final Message message_running, int mTime, boolean is_running, final boolean isMyLocation) {
        String timeDown = "startLocationCountdown: " + is_running;
        // Each id starts at most one timer, since ids are never taken back out of the map.
        if (!this.liveLocationMessages.containsKey(message_running.get_id())) {
            // Locations that are not running get no timer and are not recorded.
            if (is_running) {
                this.liveLocationMessages.put(message_running.get_id(), message_running);
                // The cast to long keeps mTime from overflowing in CountDownTimer's arithmetic.
                new CountDownTimer((long) mTime, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The shared flag stops every running countdown on its next tick. A
                        // cancelled timer does not call onFinish.
                        if (locationStopped) {
                            cancel();
                        }
                        String tag = logTag;
                        String onTick = "onTick: Location is going to Stop in " + millisUntilFinished + "  IS_STOP:" + locationStopped;
                    }

                    @Override
                    public void onFinish() {
                        // Reports the end with the original message and ownership flag, then
                        // clears the shared stop flag.
                        locationListener.onLiveLocationStopped(message_running, isMyLocation);
                        locationStopped = false;
                    }
                }.start();
            }
        }
    }

    /**
     * Restores the highlight for the current selection and sets the root's tap and long-press
     * handlers. This is needed for every bind, because holders are reused.
     */
    private void setupBubbleListeners(MessageViewHolder holder, int type, Message message, int adapterPosition) {
        // No selection hides the highlight. Otherwise only selected messages, found with
        // Message.equals, show it.
        if (selectedMessages.size() == 0) {
            holder.highlightView.setVisibility(View.GONE);
        } else {
            if (selectedMessages.indexOf(message) >= 0) {
                holder.highlightView.setVisibility(View.VISIBLE);
            } else {
                holder.highlightView.setVisibility(View.GONE);
            }
        }
        if (holder.rootView != null) {
            // A long press starts selection and a tap toggles it. Child views forward their own
            // clicks to these handlers through performClick and performLongClick.
            holder.rootView.setOnLongClickListener((View view) -> onBubbleLongClick(message, holder, view));
            holder.rootView.setOnClickListener((View view) -> onMessageTap(holder, message, view));
        }
    }

    /**
     * Opens the image in ImageSlider for this conversation and message id. While selection mode is
     * on, the tap toggles selection instead.
     */
    private void onImageClick(MessageViewHolder holder, Message message, View v) {
        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            // Passes the recipient, the message _id and the GROUP record type's ordinal.
            Intent intent = ImageSlider.createIntent(activity, message.getToUser(), message.get_id(), RecordType.GROUP.ordinal());
            activity.startActivity(intent);
        }
    }


    /**
     * Puts text in the view and, for invite links, replaces it with the join prompt. type is
     * "sender" or "receiver" and selects the label wording.
     */
    private void setMessageText(TextView messageText, String finalSub, boolean showTime, String type) {

        String text_with_time = finalSub;

        // When extractUrls finds any URL, a line break is appended. "see x.com" becomes "see
        // x.com\n" before the trailing spaces.
        if (StringUtility.extractUrls(finalSub).size() > 0) {
            text_with_time = finalSub + "\n";
        } else if (showTime) {
            text_with_time = "" + finalSub;
        }
        // Two spaces are always appended, so "hi" is shown as "hi  ".
        text_with_time = text_with_time + "  ";
        if (messageText != null) {
            messageText.setText(text_with_time);

        }
        // Invite checks run on the padded text. The join builders get it without line breaks and
        // trimmed, and overwrite the text that was just set.
        if (ChatUtility.isInviteLink(text_with_time)) {
            showGroupJoinLink(messageText, text_with_time.replaceAll("\n", "").trim(), type);
        }
        // Both checks are independent. Text passing both is rebuilt twice, and the channel version
        // is applied last.
        if (ChatUtility.isInviteChannelLink(text_with_time)) {
            showChannelJoinLink(messageText, text_with_time.replaceAll("\n", "").trim(), type);
        }
    }

    /**
     * True only when the body is JSON whose "type" is exactly "reply".
     */
    private boolean isReply(Message message) {
        return (hasType(message, "reply"));
    }

    /**
     * Shared meta line for every message row: status icon, date header, star and time, read from
     * the given container view.
     */
    private void bindMessageMeta(View containerView, Message message, MessageViewHolder holder) {
        updateStatusIcon(containerView, message);
        showDateHeader(holder, message, holder.getAdapterPosition());
        showStarred(containerView, message);
        // The time view exists only in some containers. When present, it shows the stored 24-hour
        // time in 12-hour form.
        final TextView time = ((TextView) containerView.findViewById(R.id.msg_time_chat));

        if (time != null)
            time.setText(DateUtils.convert_24h_to_12h(message.getMsgTime()));
    }


    /**
     * Tests the message body's JSON "type" against the given value.
     */
    private boolean hasType(Message message, String log_type) {
        return hasJsonType(message.getMsg(), log_type);
    }

    /**
     * Tap on a secret image placeholder: shows the media card, stores secretTime "null", then
     * binds the image. When the image is ready, its download callback reports and expires the
     * secret.
     */
    private void revealSecretImage(MessageViewHolder holder, Message message, String thumbnail, String imageUrl, String finalSub, String caption, View v) {
        holder.mediaBubble.setVisibility(View.VISIBLE);
        holder.textBubble.setVisibility(View.GONE);
        // Marked as read before binding, so bindImageMessage sees secretTime "null" and
        // sendSecretIfNeeded can act.
        markSecretRead(holder, message);
        bindImageMessage(holder, message, thumbnail, imageUrl, finalSub, caption);
    }

    /**
     * Case-sensitive comparison of the JSON "type". Non-JSON text or a missing "type" throws
     * inside, is caught, and gives false.
     */
    private boolean hasJsonType(String finalSub, String type) {
        try {
            JSONObject object = new JSONObject(finalSub);
            String jsonType = object.getString("type");
            // compareTo returning 0 is the same as equals, so "Reply" does not match "reply".
            return (jsonType.compareTo(type) == 0);
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * Opens a received document from the receive directory with a MIME type chosen from its name.
     * While selection mode is on, the tap toggles selection instead.
     */
    private void openDocument(MessageViewHolder holder, String fname, String docUrl, View v) {

        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            // Same path rule as the download: fname's file name when valid, and otherwise the
            // URL's.
            String fileUrl = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.DOCUMENTRECIEVE) + "/" +
                    ((!StringUtility.validateString(fname)) ? FilenameUtils.getName(docUrl) : FilenameUtils.getName(fname));
            File file = new File(fileUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The first matching substring in this order picks the type. "a.docx" matches ".doc"
            // and opens as msword, and a name with no known extension leaves the intent without
            // data.
            if (fileUrl.contains(".doc") || fileUrl.contains(".docx")) {
                // Word document
                intent.setDataAndType(Uri.fromFile(file), "application/msword");
            } else if (fileUrl.contains(".pdf")) {
                // PDF file
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            } else if (fileUrl.contains(".ppt") || fileUrl.contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
            } else if (fileUrl.contains(".xls") || fileUrl.contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
            } else if (fileUrl.contains(".txt")) {
                // Text file
                intent.setDataAndType(Uri.fromFile(file), "text/plain");
            }

            // resolveActivity finds no app for an unknown or untyped file, and the no-app toast is
            // shown instead of throwing.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.noappavailable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onForwardImageClick(MessageViewHolder holder, Message message, View view) {
        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            ((GroupChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Fills a type 106 header row from the notification JSON. It sets a creator line and a
     * visibility based on fromJID, then bindGroupNotificationText sets the final text and
     * visibility.
     */
    private void bindGroupNotification(final Message message, final MessageViewHolder holder) {
        try {
            // An empty body hides the notification view and skips parsing.
            if (!message.getMsg().isEmpty()) {
                String json = message.getMsg();

                JSONObject obj = new JSONObject(json);
                // A missing fromJID throws and only prints the exception, leaving the view as it
                // was.
                String JId = obj.getString("fromJID");

                // Because of operator precedence, an empty userName shows just the user id.
                // Otherwise the name, a space and the created-group text are shown.
                holder.groupNotificationView.setText(
                        (message.getUserName().isEmpty()) ? message.getUserid() : message.getUserName() + " " +
                                activity.getString(R.string.created_this_group));

                // The part before '@' is resolved to a display name. When it resolves to the "you"
                // string the line is hidden.
                if (ChatUtility.validateString(JId)) {
                    String username = ChatUtility.getUserName(JId.split("@")[0], activity);
                    if (username.equalsIgnoreCase(activity.getString(R.string.you))) {
                        holder.groupNotificationView.setVisibility(View.GONE);

                    } else {
                        holder.groupNotificationView.setVisibility(View.VISIBLE);
                    }
                }
                // This sets the view's visibility and text again, so its result decides what is
                // finally shown.
                bindGroupNotificationText(holder, message);


            } else {
                holder.groupNotificationView.setVisibility(View.GONE);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a received audio message. The remote URL, duration and secret text come from the JSON,
     * and a secret audio stays behind the placeholder until tapped.
     */
    private void bindAudioMessage(final MessageViewHolder holder, final int position, final Message message) {
        try {
            final JSONObject json = new JSONObject(message.getMsg());
            // The download source. Its base name and extension also name the local file.
            String audioUrl = ChatUtility.getAmazonImageURL(json.getString("amazone_image_key"), false);//The complete url
            String finalSub = json.getString("message");
            // Seconds from the JSON, converted to milliseconds for the time label.
            int duration = json.getInt("duration") * 1000;
            int finalDuration = duration;
            // Secret detection uses the JSON "message" field.
            if (finalSub.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                // Not yet opened: the audio card is hidden and the placeholder box is shown.
                if (message.getSecretTime().isEmpty()) {
                    holder.audioBubble.setVisibility(View.GONE);
                    holder.replayLayout.setVisibility(View.GONE);
                    holder.textBubble.setVisibility(View.VISIBLE);
                    setMessageText(holder.messageText, activity.getResources().getString(R.string.secret_msg), false, "receiver");
                    setSecretText(holder.messageText, true);

                } else {
                    holder.audioBubble.setVisibility(View.VISIBLE);
                    holder.textBubble.setVisibility(View.GONE);
                    if (!message.getSecretTime().isEmpty()) {
                        bindAudioPlayback(holder, position, message, duration, audioUrl);
                    }
                }
                // The tap reveals the audio and marks the secret as read before binding playback,
                // so the player state reflects secretTime "null".
                holder.textBubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.messageText.setVisibility(View.GONE);
                        holder.audioBubble.setVisibility(View.VISIBLE);
                        markSecretRead(holder, message);
                        bindAudioPlayback(holder, position, message, finalDuration, audioUrl);
                    }
                });

            } else {
                // Non-secret audio binds playback directly.
                bindAudioPlayback(holder, position, message, duration, audioUrl);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tap on a secret video placeholder: shows the media card, stores secretTime "null", then
     * binds the video. Opening it later reports and expires the secret.
     */
    private void revealSecretVideo(MessageViewHolder holder, Message message, String thumbnail, String smallUrl, String videoUrl, String finalSub, String finalSub1, View v) {
        holder.textBubble.setVisibility(View.GONE);
        holder.mediaBubble.setVisibility(View.VISIBLE);
        markSecretRead(holder, message);
        showVideoBubble(holder, message, thumbnail, smallUrl, videoUrl, finalSub, finalSub1);
    }

    /**
     * Retry for a failed document upload. It shows progress and resends the file whose path is on
     * the tapped view's tag, reusing the message id.
     */
    private void onRetryUploadClick(final MessageViewHolder holder, Message message, View view) {
        view.setVisibility(View.GONE);
        holder.docProgressLayout.setVisibility(View.VISIBLE);
        // -1 is passed as the duration, and the message body goes as the text argument.
        ChatHelperService.sendMediaFileMessage(view.getContext(), "" + view.getTag(), ChatConnectionHelper.Type.DOC_ME, message.getToUser(), message.getMsg(), message.get_id(), -1, true);
    }

    /**
     * Binds playback state for a received audio message. A null or downloading action starts or
     * shows the download, done enables play and seeking, failed offers another download, and
     * secret-timer only enables play.
     */
    private void bindAudioPlayback(final MessageViewHolder holder, int position, final Message message, int duration, final String audioUrl) {

        // Same minutes-and-seconds format as the other audio binder. 65000 ms shows "01:05".
        String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(duration)), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit
                .MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        holder.audioTimeText.setText(time);
        // The local file keeps the URL's base name and extension, so ".../abc.m4a" becomes "<audio
        // dir>/abc.m4a".
        String audio_name = FilenameUtils.getBaseName(audioUrl);
        String audio_type = FilenameUtils.getExtension(audioUrl);

        final String audio_uri = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.AUDIORECIEVE) + "/" + audio_name + "." + audio_type;
        final int messageId = message.get_id();

        // The secret-timer state matches the playing check used elsewhere, but it sets no
        // listeners and no seek-bar values.
        if (message.getMsgAction() != null && message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
            holder.audioSeekBar.setEnabled(true);

            if (mediaService != null && mediaService.currentId() == message.get_id() && mediaService.isPlaying()) {
                holder.audioSeekBar.setEnabled(true);

                holder.playToggle.setImageResource(R.drawable.ic_pause_btn);
                playingHolder = holder;
            } else {
                holder.audioSeekBar.setEnabled(false);
                holder.playToggle.setImageResource(R.drawable.ic_play_btn);
            }

        } else if (message.getMsgAction() == null || message.getMsgAction().toLowerCase().startsWith(ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING.name().toLowerCase())) {
            // Download pending or running: the play toggle is hidden and the progress wheel and
            // frame are shown.
            holder.playToggle.setImageResource(R.drawable.ic_download_icon);
            holder.audioSeekBar.setEnabled(false);
            holder.playToggle.setVisibility(View.GONE);
            holder.audioProgressWheel.setVisibility(View.VISIBLE);
            holder.audioProgressLayout.setVisibility(View.VISIBLE);
            // Starts the download only when there is no '#' progress yet, so a rebind during an
            // active download with progress does not start another one.
            if (message.getMsgAction() == null || !message.getMsgAction().contains("#")) {
                ChatUtility.updateMessageAction(activity, message.get_id());
                DownloadFileService.startDownload(holder.playToggle.getContext(), audio_uri, ChatConnectionHelper.Type.AUDIO_USER, messageId, audioUrl, false);
                // Wobble animations of 300 ms are played on the play toggle when the download
                // starts.
                com.daimajia.androidanimations.library.Techniques technique = com.daimajia.androidanimations.library.Techniques.Wobble;
                com.daimajia.androidanimations.library.YoYo.AnimationComposer animator = com.daimajia.androidanimations.library.YoYo.with(technique);
                animator.duration(300L);
                if (animator.playOn(holder.playToggle).isRunning()) {
                    com.daimajia.androidanimations.library.YoYo.AnimationComposer animatorT = com.daimajia.androidanimations.library.YoYo.with(technique);
                    animatorT.duration(300L);
                    animatorT.playOn(holder.playToggle).stop(true);
                }
                holder.audioProgressWheel.setVisibility(View.VISIBLE);
                com.daimajia.androidanimations.library.YoYo.AnimationComposer animatorRepeat = com.daimajia.androidanimations.library.YoYo.with(technique);
                animatorRepeat.duration(300L);
                animatorRepeat.playOn(holder.playToggle);
            }
            // Shows the progress value after '#'.
            if (message.getMsgAction() != null && message.getMsgAction().contains("#")) {
                holder.audioProgressText.setText(message.getMsgAction().split("#")[1]);
            }
        } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase().equals(message.getMsgAction().toLowerCase())) {

            // Download done: the toggle becomes play or pause. The seek bar and play listeners
            // match those of the sent-audio binder.
            holder.playToggle.setImageResource(R.drawable.ic_download_icon);
            holder.audioSeekBar.setEnabled(false);
            holder.audioProgressWheel.setVisibility(View.GONE);
            holder.playToggle.setVisibility(View.VISIBLE);
            holder.audioProgressLayout.setVisibility(View.GONE);
            // Restores the last player duration and position saved on the message by onProgress or
            // the completion and error callbacks.
            holder.audioSeekBar.setMax(message.getMpDuration());
            holder.audioSeekBar.setProgress(message.getMpPosition());


            if (mediaService != null && mediaService.currentId() == message.get_id() && mediaService.isPlaying()) {
                holder.audioSeekBar.setEnabled(true);
                holder.playToggle.setImageResource(R.drawable.ic_pause_btn);
                playingHolder = holder;

            } else {
                holder.audioSeekBar.setEnabled(false);
                holder.playToggle.setImageResource(R.drawable.ic_play_btn);
            }

            // Listeners read the message from the list by this tagged position when they fire.
            holder.playToggle.setTag(position);
            holder.audioSeekBar.setTag(position);

            holder.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (seekBar.getTag() != null && ((int) seekBar.getTag()) < messages.size()) {
                        Message thisItem = messages.get((int) seekBar.getTag());
                        // Seeks only for user drags on the track the service is playing.
                        if (fromUser && thisItem.get_id() == mediaService.currentId()) {
                            mediaService.seekTo(progress);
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

            // Play or pause as in bindAudioMessageViews. The first tap after the service was lost
            // only starts binding.
            holder.playToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && ((int) v.getTag()) < messages.size()) {
                        Message item = messages.get((int) v.getTag());
                        if (mediaService == null)
                            bindMediaService();
                        if (mediaService != null) {
                            if (item.get_id() == mediaService.currentId() && mediaService.isPlaying()) {

                                mediaService.pausePlayback();
                            } else {
                                //stop currently playing track

                                mediaService.play(item);
                                if (playingHolder != null) {
                                    playingHolder.audioSeekBar.setEnabled(false);
                                    playingHolder.playToggle.setImageResource(R.drawable.ic_play_btn);
                                }
                                playingHolder = holder;


                            }
                        }
                    }
                }
            });

        } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGFAIL.name().toLowerCase().equals(message.getMsgAction().toLowerCase())) {
            // Failed download: the toggle shows the download icon, and tapping it requests the
            // file again.
            holder.audioSeekBar.setEnabled(false);
            holder.playToggle.setImageResource(R.drawable.ic_download_icon);
            holder.audioProgressWheel.setVisibility(View.GONE);
            holder.playToggle.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.GONE);

            holder.playToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests again only when no '#' progress is stored, so a tap during a
                    // running download does nothing.
                    if (message.getMsgAction() == null || !message.getMsgAction().contains("#")) {
                        ChatUtility.updateMessageAction(activity, message.get_id());
                        DownloadFileService.startDownload(holder.playToggle.getContext(), audio_uri, ChatConnectionHelper.Type.AUDIO_USER, messageId, audioUrl, false);
                        holder.audioProgressWheel.setVisibility(View.VISIBLE);
                        holder.progressLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

        }


    }

    /**
     * Binds a received contact. It shows the name and picks the button label, then wires add
     * contact, invite or open chat. A number found in the user table gets "new message" or
     * "invite", one only in the device contacts gets "invite", and any other gets the add-contact
     * link.
     */
    private void bindContactMessage(final Message message, final MessageViewHolder holder) {
        try {
            JSONObject json = new JSONObject(message.getMsg());
            String pName = json.getString("contact_name");
            String pNumber = json.getString("contact_number");
            // A doubled plus is collapsed before lookup, so "++4412" becomes "+4412".
            if (pNumber.contains("++")) {
                pNumber = pNumber.replace("++", "+");
            }
            // This lookup form is used both for the database query and for the add and invite
            // actions.
            final String contactProfilePhone = ChatUtility.getOnlyDigits(pNumber);
            UserQuery q = new UserQuery();
            q.wherePhoneIn(contactProfilePhone);
            UserCursor c = q.query(activity.getContentResolver());
            // Only the first matching user row is read.
            if (c.moveToFirst()) {
                holder.addContactText.setVisibility(View.GONE);
                holder.forwardContactInGroup.setVisibility(View.VISIBLE);

                holder.addMessageButton.setVisibility(View.VISIBLE);
                // isAppuser 1 shows "new message". A null or any other value shows "invite".
                if (c.getIsAppuser() != null && c.getIsAppuser() == 1) {
                    holder.addMessageButton.setText(activity.getString(R.string.new_message));

                } else {
                    holder.addMessageButton.setText(activity.getString(R.string.invite));

                }

            } else if (ChatUtility.contactExists(activity, contactProfilePhone)) {
                // In the device contacts but not in the user table: invite.
                holder.addContactText.setVisibility(View.GONE);
                holder.forwardContactInGroup.setVisibility(View.VISIBLE);
                holder.addMessageButton.setVisibility(View.VISIBLE);
                holder.addMessageButton.setText(activity.getString(R.string.invite));

            } else {
                // Unknown number: the add-contact link is shown and the button hidden.
                holder.addContactText.setVisibility(View.VISIBLE);
                holder.forwardContactInGroup.setVisibility(View.VISIBLE);
                holder.addMessageButton.setVisibility(View.GONE);

            }
            String finalSub = pName;
            // A secret contact hides its forward button and shows only the part of the name before
            // the marker.
            if (finalSub.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                holder.forwardContactInGroup.setVisibility(View.GONE);

                int index = finalSub.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d");
                String sub = finalSub.substring(0, index);

                // Not yet opened: the contact views are hidden and the placeholder box is shown.
                if (message.getSecretTime().isEmpty()) {
                    holder.contactActionsLayout.setVisibility(View.GONE);
                    holder.addContactLayout.setVisibility(View.GONE);
                    holder.replayLayout.setVisibility(View.GONE);
                    holder.textBubble.setVisibility(View.VISIBLE);
                    setMessageText(holder.messageText, activity.getResources().getString(R.string.secret_msg), false, "receiver");
                    setSecretText(holder.messageText, true);

                } else {

                    // An opened secret shows the name and the add row at once.
                    holder.contactActionsLayout.setVisibility(View.VISIBLE);
                    holder.chatMessageText.setText(sub);
                    holder.addContactLayout.setVisibility(View.VISIBLE);
                }
                String originalName = finalSub;
                // The reveal tap gets the visible part of the name and the full original name.
                // Only the full name includes the marker.
                holder.textBubble.setOnClickListener((View v) -> revealSecretContact(holder, sub, message, originalName, v));
                finalSub = sub;
            } else {
                holder.chatMessageText.setText(finalSub);

            }
            // Later handlers use the visible name without the marker, so add contact stores the
            // name the user saw.
            String finalSub1 = finalSub;


            // Forward is gated by selection mode like the other forward buttons.
            holder.forwardContactInGroup.setOnClickListener(view -> onForwardContactClick(holder, message, view));
            holder.addContactText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatUtility.addContact(activity, finalSub1, contactProfilePhone);
                }
            });

            holder.addMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The action follows the button's current label, which was set above. The
                    // invite label sends an SMS invite, and any other label opens a chat.
                    if (holder.addMessageButton.getText().toString().equalsIgnoreCase(activity.getString(R.string.invite))) {
                        ChatUtility.sendSMSInvite(activity, contactProfilePhone);
                    } else {
                        UserQuery query = new UserQuery();
                        query.wherePhoneIn(ChatUtility.getOnlyDigits(contactProfilePhone));
                        UserCursor cursor = query.query(activity.getContentResolver());
                        if (cursor.moveToFirst()) {
                            ChatDBUser dbUser = ChatUtility.getUser(cursor);
                            // A user with a jabber user name gets a one-to-one chat, and this
                            // activity is finished. Otherwise ImageSlider opens for this message.
                            if (dbUser.getJabberUserName() != null && !dbUser.getJabberUserName().isEmpty()) {
                                Intent intent = ChatActivity.newIntent(activity, dbUser, false);
                                activity.startActivityForResult(intent, 1);
                                activity.finish();
                            } else {
                                // This fallback is also taken when the phone lookup finds no user
                                // row.
                                Intent intent = ImageSlider.createIntent(activity, message.getToUser(), message.get_id(), RecordType.GROUP.ordinal());
                                activity.startActivity(intent);

                            }
                        } else {
                            Intent intent = ImageSlider.createIntent(activity, message.getToUser(), message.get_id(), RecordType.GROUP.ordinal());
                            activity.startActivity(intent);

                        }
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            });
            // The first lookup's cursor is closed after all listeners are set.
            if (!c.isClosed()) {
                c.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onForwardMediaClick(MessageViewHolder holder, Message message, View view) {
        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            ((GroupChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Binds a received document. A secret one shows the placeholder until its text is tapped, and
     * then the document is bound, which also starts its download.
     */
    private void bindIncomingDocument(final MessageViewHolder holder, final Message message) {
        try {
            JSONObject json = new JSONObject(message.getMsg());
            String finalSub = json.getString("message");

            // Secret detection uses the JSON "message" field, which is passed on as finalSub.
            if (finalSub.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                // Not yet opened: the document card is hidden and the placeholder text is shown in
                // the fixed box.
                if (message.getSecretTime().isEmpty()) {
                    holder.docBubble.setVisibility(View.GONE);
                    holder.replayLayout.setVisibility(View.GONE);
                    holder.textBubble.setVisibility(View.VISIBLE);
                    holder.replayLayout.setVisibility(View.GONE);
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.messageText.setText(activity.getResources().getString(R.string.secret_msg));
                    setSecretText(holder.messageText, true);

                } else {
                    // An opened secret shows the document card directly.
                    holder.docBubble.setVisibility(View.VISIBLE);
                    holder.textBubble.setVisibility(View.GONE);
                    holder.messageText.setVisibility(View.GONE);
                    if (!message.getSecretTime().isEmpty()) {
                        showDocumentMessage(holder, message, finalSub);
                    }
                }
                // The tap marks the secret as read before binding, so the download and opening see
                // secretTime "null".
                holder.messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.messageText.setVisibility(View.GONE);
                        markSecretRead(holder, message);
                        showDocumentMessage(holder, message, finalSub);

                    }
                });
            } else {
                // Non-secret documents bind right away.
                showDocumentMessage(holder, message, finalSub);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a document that is already a local path, using the same MIME choice by name as
     * openDocument. While selection mode is on, the tap toggles selection instead.
     */
    private void openDocumentFile(MessageViewHolder holder, String fileName, View view) {

        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {

            File file = new File(fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The first matching substring decides. ".doc" is tested before the others, so a name
            // with no match opens with no data and usually finds no app.
            if (fileName.contains(".doc") || fileName.contains(".docx")) {
                // Word document
                intent.setDataAndType(Uri.fromFile(file), "application/msword");
            } else if (fileName.contains(".pdf")) {
                // PDF file
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            } else if (fileName.contains(".ppt") || fileName.contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
            } else if (fileName.contains(".xls") || fileName.contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
            } else if (fileName.contains(".txt") || fileName.contains(".txt")) {
                // Text file
                intent.setDataAndType(Uri.fromFile(file), "text/plain");
            }
            // With no app found, a toast is shown instead of starting the activity.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.noappavailable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a received image by msgAction. A null or progressdownloading action loads it and marks
     * it done when ready, done or secret-timer shows the full image and enables opening, and any
     * other action disables taps.
     */
    private void bindImageMessage(final MessageViewHolder holder, final Message message, String thumbnail, String imageUrl, final String finalSub, String caption) {

        // The caption shows only when non-empty. statusText is missing from some layouts.
        if (holder.statusText != null && caption != null) {
            holder.statusText.setText(caption);
            holder.captionLayout.setVisibility(View.VISIBLE);
            if (caption.isEmpty()) {
                holder.captionLayout.setVisibility(View.GONE);
            }
        }
        // Progress is shown by default. Each branch below decides whether it stays.
        holder.progressLayout.setVisibility(View.VISIBLE);
        final int messageId = message.get_id();
        // Taken before the async load, so the ready callback can update the database without
        // holding the view.
        final ContentResolver contentResolver = holder.messageImage.getContext().getContentResolver();
        // Here progressdownloading must match exactly, ignoring case. An action with a '#' suffix
        // falls to the last branch instead.
        if (message.getMsgAction() == null || ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING.name().toLowerCase().equals(message.getMsgAction().toLowerCase())) {
            holder.progressLayout.setVisibility(View.VISIBLE);
            String fileLog = "setUserImage: " + imageUrl;
            // Loads the thumbnail and then the full image. The incoming-ready callback fires when
            // the image is available.
            ChatUtility.setGlideImage(holder.messageImage, thumbnail, imageUrl, true, new ChatUtility.onResourceReadyCallBack() {
                @Override
                public void onincomingResourceReady() {
                    // Marks the message as downloaded in the store by _id.
                    MessageUpdate values = new MessageUpdate();
                    values.setAction(ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
                    MessageQuery query = new MessageQuery();
                    query.whereId(messageId);
                    values.update(contentResolver, query);
                    //send secret message after image is done downloading so the image is preserved on receiver side
                    sendSecretIfNeeded(finalSub, message);

                    // Notifies observers of the "update#<id>" URI under the messages content URI,
                    // so the screen can reload this message.
                    contentResolver.notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "update#" + messageId), null);
                }

                @Override
                public void onOutgoingResourceready() {

                }
            });
        } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase().equals(message.getMsgAction().toLowerCase()) ||
                message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {

            // For a loaded image, only type 105 reports the secret on bind. Other types report it
            // once the load callback fires.
            if (message.getViewType() == 105) {
                sendSecretIfNeeded(finalSub, message);

            }
            holder.progressLayout.setVisibility(View.GONE);
            // Both arguments are the full image URL.
            ChatUtility.setGlideImage(holder.messageImage, imageUrl, imageUrl);
            // A long press on the image goes to the row root, which starts selection.
            holder.messageImage.setOnLongClickListener((View v) -> {
                holder.rootView.performLongClick();
                return true;
            });
            holder.messageImage.setOnClickListener((View v) -> onImageClick(holder, message, v));
        } else {
            // Other actions hide progress and leave the image without a tap action.
            holder.progressLayout.setVisibility(View.GONE);
            holder.messageImage.setOnClickListener(null);
        }
    }

    /**
     * Long press on a row. With nothing selected it tries to start selection, and once selection
     * exists it acts as a tap, toggling selection.
     */
    private boolean onBubbleLongClick(final Message message, final MessageViewHolder holder, View view) {
        // Starting selection: the message is added only when checkIfMessageisSecret returns true
        // and the activity accepts its type through configureSelectionMenu.
        if (selectedMessages.size() == 0) {
            // When either check fails, selection mode is closed and the row is not highlighted.
            if (ChatUtility.checkIfMessageisSecret(message)) {
                if (((GroupChatActivity) activity).configureSelectionMenu(message.getViewType())) {
                    holder.highlightView.setVisibility(View.VISIBLE);
                    selectedMessages.add(message);
                    ((GroupChatActivity) activity).updateSelectionUi();
                }
            } else {
                ((GroupChatActivity) activity).hideSelectionMode();
                // The highlight is cleared as well, so a stale one does not stay on this row.
                holder.highlightView.setVisibility(View.GONE);
            }

        } else {
            // With a selection already active, a long press toggles selection like a tap.
            holder.rootView.performClick();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }


    /**
     * Reads an image message's key, caption and secret text, then binds it, or shows the secret
     * placeholder until tapped. A malformed body disables the row's image actions.
     */
    private void bindImageMessageJson(final MessageViewHolder holder, final Message message) {
        try {
            JSONObject json = new JSONObject(message.getMsg());
            String imageKey = json.getString("amazone_image_key");
            // The true argument gives the thumbnail URL and false gives the full image URL, both
            // from the same key.
            String thumbnail = ChatUtility.getAmazonImageURL(imageKey, true);//The complete url
            String imageUrl = ChatUtility.getAmazonImageURL(imageKey, false);//The complete url
            // optString gives "" when "message" is missing, which is treated as not secret.
            String finalSub = json.optString("message");
            String caption = "";
            if (json.has("caption")) {
                caption = json.getString("caption");
            }
            String finalSub1 = caption;
            // Not yet opened: the media card is hidden and the placeholder box is shown.
            if (finalSub.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                if (message.getSecretTime().isEmpty()) {
                    holder.mediaBubble.setVisibility(View.GONE);
                    holder.replayLayout.setVisibility(View.GONE);
                    holder.textBubble.setVisibility(View.VISIBLE);
                    holder.replayLayout.setVisibility(View.GONE);
                    setMessageText(holder.messageText, activity.getResources().getString(R.string.secret_msg), false, "receiver");
                    setSecretText(holder.messageText, true);

                } else {
                    holder.mediaBubble.setVisibility(View.VISIBLE);
                    holder.textBubble.setVisibility(View.GONE);
                    if (!message.getSecretTime().isEmpty()) {

                        bindImageMessage(holder, message, thumbnail, imageUrl, finalSub, finalSub1);

                    }
                }
                // The reveal tap binds the image with the same URLs and caption.
                holder.textBubble.setOnClickListener((View v) -> revealSecretImage(holder, message, thumbnail, imageUrl, finalSub, finalSub1, v));

            } else {

                // Only non-secret images get the forward button.
                holder.forwardImageInGroup.setVisibility(View.VISIBLE);
                holder.forwardImageInGroup.setOnClickListener((View v) -> onForwardImageClick(holder, message, v));
                bindImageMessage(holder, message, thumbnail, imageUrl, finalSub, finalSub1);

            }
        } catch (JSONException e) {
            // Bad JSON hides progress and clears the tap, so a recycled row cannot open another
            // image.
            e.printStackTrace();
            holder.progressLayout.setVisibility(View.GONE);
            holder.messageImage.setOnClickListener(null);
        }
    }

    /**
     * Marks a secret as opened: hides the placeholder text and writes secretTime "null" to the
     * store and the model. It starts no timer itself. sendSecretIfNeeded reports the secret later,
     * when the content is loaded or opened.
     */
    private void markSecretRead(MessageViewHolder holder, Message message) {
        // Hides the placeholder before the content is bound by the caller.
        holder.messageText.setVisibility(View.GONE);
        MessageQuery query = new MessageQuery();
        query.whereId(message.get_id());
        CursorWrapper wrapper = query.query(activity.getContentResolver());
        // One pass for each row the _id query returns, each writing "null" to all matching rows.
        // The secret chain is "" (closed) → "null" (opened) → "-1" (reported).
        if (wrapper.moveToFirst()) {
            do {
                MessageUpdate msgOld = new MessageUpdate();
                msgOld.setSecretTime("null");
                message.setSecretTime("null");
                msgOld.update(activity.getContentResolver(), query);
            } while (wrapper.moveToNext());
        }
        if (!wrapper.isClosed()) {
            wrapper.close();
        }
    }

    /**
     * Root tap handler. Every tap on a row goes through the selection toggle.
     */
    private void onMessageTap(final MessageViewHolder holder, final Message message, View view) {
        toggleSelection(holder, message);
    }

    private void onForwardVideoClick(MessageViewHolder holder, Message message, View view) {
        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            ((GroupChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Opens a video through openVideo, with the same selection-mode behaviour.
     */
    private void openWithRetryVideo(MessageViewHolder holder, String fileName, View view) {
        openVideo(holder, fileName, view);
    }

    private void onForwardPhotoClick(MessageViewHolder holder, Message message, View view) {
        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            ((GroupChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Binds a sent document by its upload state. A null or failed upload offers a resend, done or
     * secret-timer allows opening the local file, and upload progress shows the progress frame.
     */
    private void bindDocumentMessage(final MessageViewHolder holder, final Message message) {
        try {
            JSONObject json = new JSONObject(message.getMsg());
            // Starts as the remote key and is replaced by the stored local path when there is one.
            String fileUrl = json.getString("amazone_image_key");
            String fileName = json.getString("fname");
            // When a local copy exists on disk, its file name replaces the JSON fname.
            if (message.getLocalFileUrl() != null) {
                fileUrl = message.getLocalFileUrl();
                if (fileUrl == null) {
                    fileUrl = json.optString("localurl");
                }
                // Only an existing file changes the name. A missing file keeps the JSON fname.
                File file = new File(fileUrl);
                if (file.exists()) {
                    fileName = "" + file.getName();
                }
            }
            // The name line uses the recipient's display name here, unlike received documents,
            // which use the sender's.
            ChatUtility.setDocName(activity, fileName, holder.docReplyMessage, ChatUtility.getUserName(message.getToUser(), activity));
            // The substring is matched without a dot, so any name containing "pdf" gets the PDF
            // icon. The order decides ties.
            if (fileName.contains("pdf")) {
                holder.docTypeIcon.setImageResource(R.drawable.ic_pdf_copy);
            } else if (fileName.contains("doc")) {
                holder.docTypeIcon.setImageResource(R.drawable.ic_doc_copy);
            } else if (fileName.contains("xls")) {
                holder.docTypeIcon.setImageResource(R.drawable.ic_xls_copy);
            } else if (fileName.contains("ppt")) {
                holder.docTypeIcon.setImageResource(R.drawable.ic_ppt);
            } else if (fileName.contains("txt")) {
                holder.docTypeIcon.setImageResource(R.drawable.ic_doc_copy);
            }
            // Not uploading and no progress suffix means a final state: failed or never started,
            // done or secret timer.
            if (!ChatConnectionHelper.MultiMediaAction.UPLOADING.name().toLowerCase().equals(message.getMsgAction())
                    && (message.getMsgAction() == null || !message.getMsgAction().contains("#"))) {
                // A null or failed upload shows retry, which resends the file at the stored local
                // path.
                if (message.getMsgAction() == null || ChatConnectionHelper.MultiMediaAction.UPLOADINGFAIL.name().toLowerCase().toLowerCase().equals(message.getMsgAction())) {
                    holder.docProgressLayout.setVisibility(View.GONE);
                    holder.retryLayout.setVisibility(View.VISIBLE);
                    // The path travels on the tag, and onRetryUploadClick reads it back.
                    holder.retryLayout.setTag(message.getLocalFileUrl());
                    holder.retryLayout.setOnClickListener(view -> onRetryUploadClick(holder, message, view));
                } else if (ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase().equals(message.getMsgAction())
                        || message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
                    // Done or secret-timer: progress and retry are hidden, and the download icon
                    // opens the local file.
                    holder.retryLayout.setVisibility(View.GONE);
                    holder.docProgressLayout.setVisibility(View.GONE);
                    holder.docTypeIcon.setVisibility(View.VISIBLE);
                    holder.docReplyMessage.setOnLongClickListener(view -> {
                        holder.rootView.performLongClick();
                        return true;
                    });
                    String filePath = fileUrl;
                    // Opens the local path resolved above, or the remote key when no local path is
                    // stored.
                    holder.downloadDocIcon.setOnClickListener(view -> openDocumentFile(holder, filePath, view));
                }
            } else {
                // This branch is reached only for "uploading" or an action with '#', so
                // getMsgAction is non-null here.
                holder.docProgressLayout.setVisibility(View.VISIBLE);
                holder.retryLayout.setVisibility(View.GONE);
                holder.docTypeIcon.setVisibility(View.GONE);
                if (message.getMsgAction().contains("#")) {
                    holder.progressText.setText(message.getMsgAction().split("#")[1]);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Binds a sent video: shows its preview and then its upload state. A null action offers retry,
     * a failed upload offers retry, completed or secret-timer makes it playable and forwardable,
     * and a '#' value shows progress or a prepare label.
     */
    private void bindVideoMessage(final MessageViewHolder holder, final Message message) {
        try {
            JSONObject json = new JSONObject(message.getMsg());
            // The local file named in the JSON "localurl" is the fallback when the message has no
            // stored path.
            String localFileUrl = message.getLocalFileUrl();
            if (localFileUrl == null) {
                localFileUrl = json.optString("localurl");
            }
            // Both URLs come from the same key. The first, with flags true and false, is loaded
            // first, and the second, with true and true, replaces it.
            String thumbnailUrl = ChatUtility.getAmazonVideoURL(json.getString("amazone_image_key"), true, false);
            // Final so the Glide listener below can use it.
            final String previewUrl = ChatUtility.getAmazonVideoURL(json.getString("amazone_image_key"), true, true);
            String caption;
            if (json.has("caption")) {
                caption = json.getString("caption");
            } else {
                caption = "";
            }
            // The forward button is also shown again after the states below.
            if (holder.statusText != null && caption != null) {
                holder.statusText.setText(caption);
                holder.captionLayout.setVisibility(View.VISIBLE);
                holder.forwardImageOutGroup.setVisibility(View.VISIBLE);
                if (caption.isEmpty()) {
                    holder.captionLayout.setVisibility(View.GONE);
                }
                holder.forwardImageOutGroup.setVisibility(View.VISIBLE);
            }
            // Without a local file, the remote thumbnail is loaded and, once ready, the preview
            // replaces it with the thumbnail as placeholder.
            if (TextUtils.isEmpty(localFileUrl)) {
                RequestBuilder<Drawable> thumb = Glide.with(holder.messageImage.getContext()).load(thumbnailUrl);
                thumb.thumbnail(0.1f);
                thumb.transition(new DrawableTransitionOptions().crossFade());
                thumb.apply(RequestOptions.centerCropTransform());
                thumb.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The thumbnail drawable is the placeholder, so there is no blank gap
                        // while the preview loads.
                        RequestBuilder<Drawable> preview = Glide.with(holder.messageImage.getContext()).load(previewUrl);
                        preview.transition(new DrawableTransitionOptions().crossFade());
                        preview.apply(RequestOptions.centerCropTransform().placeholder(drawable));
                        preview.into(holder.messageImage);
                        // Returning false lets Glide still put the thumbnail into the view.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                });
                thumb.into(holder.messageImage);
            } else {
                // A local path is used only when the file exists. Otherwise the view keeps what it
                // had.
                File file = new File(localFileUrl);
                if (file.exists()) {
                    RequestBuilder<Drawable> thumb = Glide.with(holder.messageImage.getContext()).load(Uri.fromFile(file));
                    thumb.transition(new DrawableTransitionOptions().crossFade());
                    thumb.apply(new RequestOptions().centerCrop());
                    thumb.into(holder.messageImage);
                }
            }
            // Defaults before the state branches, which override them.
            holder.redPlayIcon.setVisibility(View.GONE);
            holder.forwardImageOutGroup.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            // Opening is enabled only in the completed branch.
            holder.messageImage.setOnClickListener(null);
            // A null action offers a resend with the caption, reusing this message's _id.
            if (message.getMsgAction() == null) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.redPlayIcon.setVisibility(View.GONE);
                holder.forwardImageOutGroup.setVisibility(View.VISIBLE);
                holder.retryLayout.setVisibility(View.VISIBLE);
                // The retry reads this path back from the tag.
                holder.retryLayout.setTag(localFileUrl);
                final String videoCaption = caption;
                holder.retryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                        holder.progressLayout.setVisibility(View.VISIBLE);
                        // Resends as a video with the caption and shows progress at once.
                        ChatHelperService.sendMediaCaptionMessage(v.getContext(), "" + v.getTag(), ChatConnectionHelper.Type.VIDEO_ME, message.getToUser(), "", message.get_id(), videoCaption, true);
                    }
                });
            } else if (!ChatConnectionHelper.MultiMediaAction.UPLOADING.name().toLowerCase().equals(message.getMsgAction())
                    && !message.getMsgAction().contains("#")) {
                // Neither completed nor secret-timer: only a failed upload changes the row. Other
                // values keep the defaults, with progress visible.
                if (!ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase().equals(message.getMsgAction())
                        && !message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
                    // A failed upload shows the retry image and label, and tapping resends with
                    // the caption.
                    if (ChatConnectionHelper.MultiMediaAction.UPLOADINGFAIL.name().toLowerCase().toLowerCase().equals(message.getMsgAction())) {
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.retryLayout.setVisibility(View.VISIBLE);
                        holder.retryLayout.setTag(localFileUrl);
                        holder.redPlayIcon.setVisibility(View.GONE);
                        holder.retryImage.setVisibility(View.VISIBLE);
                        holder.retryButton.setText(activity.getString(R.string.retry));
                        final String videoCaption = caption;
                        holder.retryLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setVisibility(View.GONE);
                                ChatHelperService.sendMediaCaptionMessage(v.getContext(), "" + v.getTag(), ChatConnectionHelper.Type.VIDEO_ME, message.getToUser(), "", message.get_id(), videoCaption, true);
                                holder.progressLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    // Completed or secret-timer: progress and retry are hidden, and the play icon
                    // shows.
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.retryLayout.setVisibility(View.GONE);
                    holder.redPlayIcon.setVisibility(View.VISIBLE);
                    holder.forwardImageOutGroup.setVisibility(View.VISIBLE);
                    holder.forwardImageOutGroup.setOnClickListener(view -> onForwardVideoClick(holder, message, view));
                    holder.messageImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            holder.rootView.performLongClick();
                            return true;
                        }
                    });
                    final String videoFile = localFileUrl;
                    // Opens the local file. A null local path makes openVideo do nothing.
                    holder.messageImage.setOnClickListener(view -> openVideo(holder, videoFile, view));
                }
            } else {
                // The value after '#', or "" for plain "uploading".
                String progress = message.getMsgAction().contains("#") ? message.getMsgAction().split("#")[1] : "";
                // A value starting with "0" shows a "prepare" label with no tap action.
                // "uploading#0" shows prepare, and "uploading#45" shows the progress frame with
                // "45 %".
                if (progress.startsWith("0")) {
                    holder.redPlayIcon.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.retryLayout.setVisibility(View.VISIBLE);
                    holder.forwardImageOutGroup.setVisibility(View.VISIBLE);
                    holder.retryImage.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    holder.retryButton.setOnClickListener(null);
                    holder.retryButton.setText(activity.getString(R.string.prepare));
                } else {
                    // Progress above zero hides retry and keeps the progress frame visible.
                    holder.retryLayout.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.retryButton.setText(activity.getString(R.string.retry));
                    holder.forwardImageOutGroup.setVisibility(View.VISIBLE);
                }
                if (message.getMsgAction().contains("#")) {
                    // Adds a percent sign, so 45 shows as "45 %".
                    String percent = progress + " %";
                    holder.progressText.setText(percent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tap on a secret location placeholder: shows the media card, stores secretTime "null", then
     * binds the location. When the map image is ready, the secret is reported and expired.
     */
    private void revealLocationBubble(MessageViewHolder holder, Message message, String url, String finalSub, String mTime, String comment, String mqttId, boolean isStartLocation, boolean isMyLocation, View v) {
        holder.mediaBubble.setVisibility(View.VISIBLE);
        holder.textBubble.setVisibility(View.GONE);
        holder.messageText.setVisibility(View.GONE);
        // Marked as read before binding, so the load callback sees secretTime "null".
        markSecretRead(holder, message);
        bindLocationDetails(holder, message, url, finalSub, mTime, comment, mqttId, isStartLocation, isMyLocation);
    }

    private void onForwardLocationClick(MessageViewHolder holder, Message message, View view) {
        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            ((GroupChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Starts ViewLiveLocationActivity with the flag, topic id and start flag as extras. The flag
     * values 52 and 53 are passed as given.
     */
    private void openLiveLocation(Context context, int flag, String mqttId, boolean isStartLocation) {
        Intent intent = new Intent(context, ViewLiveLocationActivity.class);
        intent.putExtra("KEY_INTENT_FLAG", flag);
        intent.putExtra("KEY_INTENT_TOPIC", mqttId);
        intent.putExtra("KEY_INTENT_IS_START_LIVE_LOCATION", isStartLocation);
        context.startActivity(intent);
    }

    /**
     * Opens the location's coordinates from the JSON "lat" and "long" keys as a directions URI. A
     * body that is not valid JSON, or lacks a key, does nothing.
     */
    private void openMapLocation(Message message) {
        String msg = message.getMsg();
        // Checked with isValidJson first, so plain text never reaches the JSON parse.
        if (BasicUtils.isValidJson(msg)) {
            try {
                JSONObject json = new JSONObject(msg);
                String lat = json.getString("lat");
                String lng = json.getString("long");
                // Formatted with Locale.ENGLISH, so the coordinates keep the text they had in the
                // JSON.
                String mapUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%s,%s (%s)", lat, lng, "");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUri));
                // A named maps app is tried first. Without it, any app that handles the URI is
                // used, and with none, a prompt to install maps is shown.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        // The fallback intent names no class, so any viewer can handle it.
                        Intent fallback = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUri));
                        activity.startActivity(fallback);
                    } catch (ActivityNotFoundException e2) {
                        Utils.showMessage(activity.getResources().getString(R.string.please_install_maps));
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    private void onForwardIncomingLocationClick(MessageViewHolder holder, Message message, View view) {
        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            ((GroupChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Resends the raw message when isError is 1. Any other state ignores the tap.
     */
    private void onStatusIconClick(Message message, View view) {
        if (message.isError() == 1) {
            ChatHelperService.sendChatMessage(activity, message.get_id(), message.getToUser(), message.getMsg(), true);
        }
    }

    /**
     * Binds a sent image. It shows the local file when it decodes, and otherwise loads the remote
     * images. It then sets progress, retry or nothing by action and error state, and the retry
     * resends with the caption.
     */
    private void bindImageBubble(final MessageViewHolder holder, final Message message) {
        String fileUrl = null;
        String finalSub1 = "";

        try {
            JSONObject json = new JSONObject(message.getMsg());
            // Prefers the stored local path. Without one, the remote full image URL stands in for
            // display and resend.
            fileUrl = message.getLocalFileUrl();
            String imageKey = json.getString("amazone_image_key");
            String thumbnail = ChatUtility.getAmazonImageURL(imageKey, true);//The complete url
            if (fileUrl == null) {
                // With no local path, decodeFile below fails on the URL and the Glide branch loads
                // it instead.
                fileUrl = ChatUtility.getAmazonImageURL(imageKey, false);//The complete url
            }
            if (json.has("caption")) {
                finalSub1 = json.getString("caption");
            }

            if (holder.statusText != null && finalSub1 != null) {
                holder.statusText.setText(finalSub1);
                holder.captionLayout.setVisibility(View.VISIBLE);
                if (finalSub1.isEmpty()) {
                    holder.captionLayout.setVisibility(View.GONE);
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // An empty path disables taps. Any non-empty one enables forward and open.
            if (!TextUtils.isEmpty(fileUrl)) {
                // Decoding on the binding thread, as ARGB_8888. A null result means no readable
                // local file.
                Bitmap bitmap = BitmapFactory.decodeFile(fileUrl, options);
                if (bitmap != null) {
                    holder.messageImage.setImageBitmap(bitmap);
                    holder.messageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                } else {
                    // While the remote image loads, progress is shown. When the outgoing callback
                    // fires, the error flag is set to -1 and progress and retry are hidden.
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    ChatUtility.setGlideImage(holder.messageImage, thumbnail, fileUrl, false, new ChatUtility.onResourceReadyCallBack() {
                        @Override
                        public void onOutgoingResourceready() {
                            // -1 clears the error state that the retry branch below checks for
                            // value 1.
                            message.setIsError(-1);
                            holder.progressLayout.setVisibility(View.GONE);
                            holder.retryLayout.setVisibility(View.GONE);

                        }

                        @Override
                        public void onincomingResourceReady() {
                        }
                    });
                }
                // Forward and open are available whether the image came from a local file or the
                // remote URL.
                holder.forwardImageOutGroup.setVisibility(View.VISIBLE);
                holder.forwardImageOutGroup.setOnClickListener((view) -> onForwardPhotoClick(holder, message, view));
                holder.messageImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        holder.rootView.performLongClick();
                        return true;
                    }
                });
                holder.messageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // if long press icons are visible then on click of view select/deselect highlight
                        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
                            holder.rootView.performClick();
                        } else {
                            Intent intent = ImageSlider.createIntent(activity, message.getToUser(), message.get_id(), RecordType.GROUP.ordinal());
                            activity.startActivity(intent);
                        }
                    }
                });
            } else {
                holder.messageImage.setOnClickListener(null);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A null action or error flag 1 both show retry, and the state checks below are skipped.
        if (message.getMsgAction() == null || message.isError() == 1) {
            holder.progressLayout.setVisibility(View.GONE);

            holder.retryLayout.setVisibility(View.VISIBLE);
            // The path, local or remote, travels on the tag and is resent on tap.
            holder.retryLayout.setTag(fileUrl);

            String finalSub = finalSub1;
            holder.retryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    // Resends as an image with the caption, reusing this message's _id.
                    ChatHelperService.sendMediaCaptionMessage(v.getContext(), "" + v.getTag(), ChatConnectionHelper.Type.IMAGE_ME, message.getToUser(), "", message.get_id(), finalSub, true);
                }
            });
        } else if (ChatConnectionHelper.MultiMediaAction.UPLOADING.name().toLowerCase().equals(message.getMsgAction()) || message.getMsgAction().contains("#")) {
            // Uploading, or progress after '#': progress shows, and a '#' value such as "…#70"
            // shows 70.
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.retryLayout.setVisibility(View.GONE);
            if (message.getMsgAction().contains("#"))
                holder.progressText.setText(message.getMsgAction().split("#")[1]);
        } else if (ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase().equals(message.getMsgAction()) ||
                message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())) {
            // Completed or secret-timer: no progress and no retry.
            holder.progressLayout.setVisibility(View.GONE);

            holder.retryLayout.setVisibility(View.GONE);
        } else if (ChatConnectionHelper.MultiMediaAction.UPLOADINGFAIL.name().toLowerCase().toLowerCase().equals(message.getMsgAction())) {
            // A failed upload offers the same resend as the null case.
            holder.progressLayout.setVisibility(View.GONE);
            holder.retryLayout.setVisibility(View.VISIBLE);

            holder.retryLayout.setTag(fileUrl);

            String finalSub = finalSub1;
            holder.retryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    ChatHelperService.sendMediaCaptionMessage(v.getContext(), "" + v.getTag(), ChatConnectionHelper.Type.IMAGE_ME, message.getToUser(), "", message.get_id(), finalSub, true);
                }
            });
        }
    }

    /**
     * Fades the row in the first time a position beyond the last animated one is bound. Scrolling
     * back up does not animate again.
     */
    private void animateEntry(View v, int position) {
        if (position > lastAnimatedPosition) {
            v.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            lastAnimatedPosition = position;
        }
    }

    private void onForwardLiveLocationClick(MessageViewHolder holder, Message message, View view) {
        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            ((GroupChatActivity) activity).forwardMessage(message);
        }
    }

    private void onForwardIncomingLiveLocationClick(MessageViewHolder holder, Message message, View view) {
        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            holder.rootView.performClick();
        } else {
            ((GroupChatActivity) activity).forwardMessage(message);
        }
    }

    /**
     * Chooses the name view for the 100-range view types. Other types show no name.
     */
    private void bindUserName(int type, MessageViewHolder holder, Message message) {

        switch (type) {
            case 111:
                bindSenderName(holder.incomingDocName, holder, message);
                break;

            case 107:
                bindSenderName(holder.incomingContactName, holder, message);
                break;

            case 101:
                bindSenderName(holder.incomingTextName, holder, message);
                break;

            case 102:
            case 104:
            case 105:
                bindSenderName(holder.incomingMediaName, holder, message);
                break;

            case 103:
                bindSenderName(holder.incomingAudioName, holder, message);
                break;

            default:
                break;
        }

    }

    /**
     * Shows the sender's name, or the user id when the name is empty, in the view with id
     * user_displayname inside the given container. It also sets the sender's avatar from their id.
     * A container without that view is left alone.
     */
    private void bindSenderName(View view, MessageViewHolder holder, Message message) {
        CustomTextViewRegularChats username = view.findViewById(R.id.user_displayname);
        if (username != null) {
            username.setVisibility(View.VISIBLE);
            // An empty userName falls back to the user id, so the line is never blank when an id
            // exists.
            username.setText((message.getUserName().isEmpty()) ? message.getUserid() : message.getUserName());
            if (holder.audioImage != null) {
                holder.audioImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                ChatUtility.setOriginalImagewithPlaceHolder(ChatUtility.getProfileFromNumber(message.getUserid(), activity), holder.audioImage);
            }
            if (holder.contactImage != null) {
                holder.contactImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                ChatUtility.setOriginalImagewithPlaceHolder(ChatUtility.getProfileFromNumber(message.getUserid(), activity), holder.contactImage);
            }
        }
    }

    /**
     * Sets every name view that exists in this layout to the given visibility. Missing views are
     * skipped.
     */
    private void setNameVisibility(MessageViewHolder holder, int gone) {
        if (holder.incomingTextName != null) {
            holder.incomingTextName.setVisibility(gone);
        }
        if (holder.incomingAudioName != null) {
            holder.incomingAudioName.setVisibility(gone);
        }
        if (holder.incomingMediaName != null) {
            holder.incomingMediaName.setVisibility(gone);
        }
        if (holder.incomingContactName != null) {
            holder.incomingContactName.setVisibility(gone);
        }
        if (holder.incomingDocName != null) {
            holder.incomingDocName.setVisibility(gone);
        }

    }

    /**
     * Stop tap on a live location whose time has passed: sets the shared stop flag, which cancels
     * running countdowns, and tells the listener.
     */
    private void stopLiveLocation(final Message message, boolean isMyLocation, View view) {
        locationStopped = true;
        locationListener.onLiveLocationStopped(message, isMyLocation);
    }

    /**
     * Binds a reply of type 101. A non-secret reply binds normally. A secret one shows the
     * placeholder until tapped, then writes secretTime "null", refreshes the row and starts the
     * timer.
     */
    private void bindSecretMessage(final MessageViewHolder holder, final Message message) {
        Boolean notSecret = Boolean.FALSE;
        String finalSub = message.getMsg();
        // The counter is hidden first. Only an opened secret turns it back on.
        holder.secretCountText.setVisibility(View.GONE);
        // Without the marker, the reply binds normally and the placeholder box is undone.
        if (!finalSub.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
            bindReplyReceived(holder, message);
            setSecretText(holder.messageText, notSecret);

        } else {

            int index = finalSub.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d");
            String sub = finalSub.substring(0, index);
            // Not yet opened: the time is hidden and the placeholder is shown in the box.
            if (message.getSecretTime().isEmpty()) {
                holder.timeText.setVisibility(View.GONE);
                setMessageText(holder.messageText, activity.getResources().getString(R.string.secret_msg), true, "receiver");
                setSecretText(holder.messageText, true);

            } else {
                // Opened: the reply content is shown with its time and counter.
                bindReplyReceived(holder, message);
                setSecretText(holder.messageText, notSecret);

                holder.timeText.setVisibility(View.VISIBLE);
                holder.secretCountText.setVisibility(View.VISIBLE);


            }

            // The tap acts only while the secret has not been opened. After the first tap
            // secretTime is "null" and later taps do nothing.
            holder.messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty-string check is the "not yet opened" test used by every secret
                    // binder.
                    if (message.getSecretTime().isEmpty()) {
                        bindReplyReceived(holder, message);

                        holder.secretCountText.setVisibility(View.VISIBLE);
                        holder.timeText.setVisibility(View.VISIBLE);
                        MessageQuery query = new MessageQuery();
                        query.whereId(message.get_id());
                        CursorWrapper wrapper = query.query(activity.getContentResolver());
                        if (wrapper.moveToFirst()) {
                            do {
                                MessageUpdate msgOld = new MessageUpdate();
                                msgOld.setSecretTime("null");
                                message.setSecretTime("null");
                                msgOld.update(activity.getContentResolver(), query);
                                addOrUpdateMessage(message);
                                // Passes the full body with the marker, and the id as text.
                                ChatSendSecretMessage.startTimerFromMessage(activity, finalSub, "" + message.get_id());
                            } while (wrapper.moveToNext());
                        }
                        if (!wrapper.isClosed()) {
                            wrapper.close();
                        }
                    }
                }
            });


        }
    }

    /**
     * Binds received plain text of type 101. Secret text shows the placeholder until tapped, and
     * then shows the part before the marker and records that it was opened.
     */
    private void bindReceivedText(final MessageViewHolder holder, final Message message) {
        Boolean notSecret = Boolean.FALSE;
        String finalSub = message.getMsg();
        // Non-secret text resets the box layout, since this holder may have shown a placeholder
        // before.
        if (!finalSub.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
            setMessageText(holder.messageText, finalSub, true, "receiver");
            setSecretText(holder.messageText, notSecret);

        } else {
            int index = finalSub.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d");
            String sub = finalSub.substring(0, index);
            // An empty secretTime keeps the text hidden behind the placeholder.
            if (message.getSecretTime().isEmpty()) {
                setMessageText(holder.messageText, activity.getResources().getString(R.string.secret_msg), false, "receiver");

                setSecretText(holder.messageText, true);

            } else {
                // An opened secret shows the part before the marker directly.
                setMessageText(holder.messageText, sub, true, "receiver");
                setSecretText(holder.messageText, notSecret);


            }

            // Each tap is checked against the visible text.
            holder.messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Acts only while the revealed text is not yet shown, so taps on opened text
                    // do not write to the store again.
                    if (!isSameText(holder, sub)) {
                        setMessageText(holder.messageText, sub, true, "receiver");
                        MessageQuery query = new MessageQuery();
                        query.whereId(message.get_id());
                        CursorWrapper wrapper = query.query(activity.getContentResolver());
                        if (wrapper.moveToFirst()) {
                            do {
                                MessageUpdate msgOld = new MessageUpdate();
                                msgOld.setSecretTime("null");
                                message.setSecretTime("null");
                                msgOld.update(activity.getContentResolver(), query);
                                addOrUpdateMessage(message);
                                ChatSendSecretMessage.startTimerFromMessage(activity, finalSub, "" + message.get_id());
                            } while (wrapper.moveToNext());
                        }
                        if (!wrapper.isClosed()) {
                            wrapper.close();
                        }
                    }
                }
            });


        }
    }

    /**
     * Opens the live-location screen with flag 53 for the given topic.
     */
    private void onOpenLiveLocationIn(String mqttId, boolean isStartLocation, View view) {
        openLiveLocation(activity, 53, mqttId, isStartLocation);
    }

    /**
     * Sets the notification text from the JSON through setGroupNotification. notification_code
     * "-4" shows the chat-bubble layout and hides the notification line, and any other code does
     * the reverse. A body that is not JSON is shown raw.
     */
    private void bindGroupNotificationText(final MessageViewHolder holder, final Message message) {
        holder.groupNotificationView.setVisibility(View.VISIBLE);
        // Checked first, so plain text bodies are shown as they are and never parsed.
        if (ChatUtility.isValidJson(message.getMsg())) {
            try {

                JSONObject json = new JSONObject(message.getMsg());
                String actionTag = json.getString("notification_code");
                // The same formatted text goes into both views, so either layout shows it.
                holder.groupNotificationView.setText(ChatUtility.setGroupNotification(activity, json, message.getMsg()));
                holder.chatNotificationText.setText(ChatUtility.setGroupNotification(activity, json, message.getMsg()));
                // The code is compared as text, ignoring case. A numeric -4 in the JSON still
                // matches, because getString converts it to text.
                if (actionTag.equalsIgnoreCase("-4")) {
                    holder.groupNotificationView.setVisibility(View.GONE);
                    holder.chatBubbleLayout.setVisibility(View.VISIBLE);

                } else {
                    holder.groupNotificationView.setVisibility(View.VISIBLE);
                    holder.chatBubbleLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A body that is not JSON is shown as raw text.
            holder.groupNotificationView.setText(message.getMsg());
        }

    }

    /**
     * Binds a received link. A non-secret link shows its preview at once. A secret one shows the
     * placeholder until tapped, then binds the preview from the part before the marker and records
     * that it was opened.
     */
    private void bindLinkReceived(final MessageViewHolder holder, final Message message) {
        Boolean notSecret = Boolean.FALSE;
        String finalSub = message.getMsg();
        // Without the marker, the whole body is parsed as link metadata.
        if (!finalSub.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
            HashMap<String, String> meta  = MessageUtills.getMetaAsHash(finalSub);
            holder.bindLinkPreview(meta, message.getAdapterPosition(), meta.get("url"), message);
            setSecretText(holder.messageText, notSecret);
        } else {
            int index = finalSub.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d");
            String sub = finalSub.substring(0, index);
            // Not yet opened: the placeholder is shown and the time hidden.
            if (message.getSecretTime().isEmpty()) {
                setMessageText(holder.messageText, activity.getResources().getString(R.string.secret_msg), true, "receiver");
                setSecretText(holder.messageText, true);
                holder.timeText.setVisibility(View.GONE);

            } else {

                // Opened: the preview is parsed from the part before the marker.
                HashMap<String, String> meta  = MessageUtills.getMetaAsHash(sub);
                holder.bindLinkPreview(meta, message.getAdapterPosition(), meta.get("url"), message);
                setSecretText(holder.messageText, notSecret);

                holder.timeText.setVisibility(View.VISIBLE);

            }

            // The reveal tap is on the message text, which holds the placeholder at that point.
            holder.messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early when the text already equals the revealed part, so the store
                    // is not written twice.
                    if (isSameText(holder, sub)) {
                        return;
                    }
                    HashMap<String, String> meta  = MessageUtills.getMetaAsHash(sub);
                    holder.bindLinkPreview(meta, message.getAdapterPosition(), meta.get("url"), message);
                    holder.timeText.setVisibility(View.VISIBLE);
                    MessageQuery query = new MessageQuery();
                    query.whereId(message.get_id());
                    CursorWrapper wrapper = query.query(activity.getContentResolver());
                    if (wrapper.moveToFirst()) {
                        do {
                            MessageUpdate msgOld = new MessageUpdate();
                            msgOld.setSecretTime("null");
                            message.setSecretTime("null");
                            msgOld.update(activity.getContentResolver(), query);
                            addOrUpdateMessage(message);
                            ChatSendSecretMessage.startTimerFromMessage(activity, finalSub, "" + message.get_id());
                        } while (wrapper.moveToNext());
                    }
                    if (!wrapper.isClosed()) {
                        wrapper.close();
                    }
                }
            });


        }
    }

    /**
     * Stop tap on a running live location: sets the shared stop flag, which cancels every running
     * countdown on its next tick, and tells the listener.
     */
    private void stopLiveLocationFromView(final Message message, boolean isMyLocation, View view) {
        locationStopped = true;
        locationListener.onLiveLocationStopped(message, isMyLocation);

    }

    /**
     * Fills a received reply: the reply text, the quoted user and text, and the quoted image from
     * a local path or through Glide. Any missing key ends the method after printing the exception.
     */
    private void bindReplyReceived(MessageViewHolder holder, Message message) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            JSONObject json = new JSONObject(message.getMsg());
            String type = json.getString("type");
            String parseMessage = json.getString("replay_msg");
            String toUsername = json.getString("replay_to_username");
            String replyMessage = json.getString("replay_to_msg");
            holder.replayLayout.setVisibility(View.VISIBLE);
            setMessageText(holder.messageText, json.getString("replay_msg"), true, "receiver");
            holder.replyUsername.setText(json.getString("replay_to_username"));
            holder.replyMessage.setText(json.getString("replay_to_msg"));

            // A missing image id throws after the texts are set, so the texts still show.
            String imageid = json.getString("reply_to_imageID");
            String setTagHashCode = "incoming: " + imageid;
            // Decoded as ARGB_8888 only to test whether the path is a readable image.
            Bitmap bitmap = BitmapFactory.decodeFile(imageid, options);
            String imageLog = "" + bitmap;
            holder.replyImageIn.setImageBitmap(BitmapFactory.decodeFile(imageid));
            // When the path does not decode, Glide loads the same string into the quoted-image
            // view.
            if (bitmap == null) {
                String glideLog = "glide " + imageid;
                Glide.with(BaseApp.getAppContext()).load(imageid).into(holder.replyImageIn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a reported secret as spent by storing "-1", in the store and on the message, then
     * refreshes its row. Only the first matching row is updated.
     */
    private void markSecretExpired(Message message) {
        MessageQuery query = new MessageQuery();
        query.whereId(message.get_id());
        CursorWrapper wrapper = query.query(activity.getContentResolver());
        // Updates only when the id exists in the store. The refresh runs inside that check.
        if (wrapper.moveToFirst()) {
            MessageUpdate msgOld = new MessageUpdate();
            msgOld.setSecretTime("-1");
            message.setSecretTime("-1");
            msgOld.update(activity.getContentResolver(), query);
            // The entry is already in the list, so its row is refilled in place.
            addOrUpdateMessage(message);
        }
        if (!wrapper.isClosed()) {
            wrapper.close();
        }
    }

    /**
     * Acts only for text containing the marker whose secretTime is exactly "null", ignoring case.
     * A secret in state "null" is reported and becomes "-1", so later calls do nothing.
     */
    private void sendSecretIfNeeded(String finalSub, Message message) {
        // a secret message seen for the first time is reported and then marked as expired
        if (finalSub.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d") && message.getSecretTime().equalsIgnoreCase("null")) {
            // Receives the full text with the marker, and the message id as text.
            ChatSendSecretMessage.startTimerFromMessage(activity, finalSub, "" + message.get_id());
            // After this, secretTime is "-1" and the condition above no longer holds.
            markSecretExpired(message);
        }
    }

    /**
     * Opens the live-location screen with flag 53 for the given topic.
     */
    private void onOpenLiveLocationOut(String mqttId, boolean isStartLocation, View view) {
        openLiveLocation(activity, 53, mqttId, isStartLocation);
    }

    /**
     * Binds a location row of type 5 or 105. The JSON gives the map image URL, an optional
     * live-sharing time in minutes, a comment, the topic id and the start flag. Secret locations
     * show the placeholder until tapped, and the rest go to bindLocationDetails.
     */
    private void bindLocationMessage(final MessageViewHolder holder, final Message message, final boolean is_my_location) {
        final int type = message.getViewType();


        // The play icon is hidden and the media card selected before parsing, so the card shows
        // even when the JSON is bad.
        holder.redPlayIcon.setVisibility(View.GONE);
        holder.setBubbleVisibility(R.id.media_bubble);


        try {
            JSONObject json = new JSONObject(message.getMsg());
            String time = "";
            String comment = "";
            String mqttId = "";
            // Each optional key defaults to "" when missing. An empty time means a static
            // location.
            if (json.has("time")) {
                time = json.getString("time");
            }
            if (json.has("comment")) {
                comment = json.getString("comment");
            }
            if (json.has("mqttId")) {
                mqttId = json.getString("mqttId");
            }
            // A missing or false "isStartLiveLocation" counts as not started.
            boolean isStartLocation = json.has("isStartLiveLocation") && json.getBoolean("isStartLiveLocation");

            // location_url is required. Without it, the catch below disables the image.
            String sub = json.getString("location_url");
            String finalSub = json.optString("message");
            final String mTime = time;
            final String comment1 = comment;
            final String mqttId1 = mqttId;
            // Secret detection uses the JSON "message" field.
            if (finalSub.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                // Caught so that a layout without this button does not stop the bind.
                try {
                    holder.forwardImageInGroup.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Not yet opened: the card is hidden and the placeholder shown. The empty type
                // string means no invite label applies.
                if (message.getSecretTime().isEmpty()) {
                    holder.mediaBubble.setVisibility(View.GONE);
                    holder.replayLayout.setVisibility(View.GONE);
                    holder.textBubble.setVisibility(View.VISIBLE);
                    holder.messageText.setVisibility(View.VISIBLE);
                    setMessageText(holder.messageText, activity.getResources().getString(R.string.secret_msg), false, "");
                    setSecretText(holder.messageText, true);

                } else {
                    holder.mediaBubble.setVisibility(View.VISIBLE);
                    holder.textBubble.setVisibility(View.GONE);
                    if (holder.messageText != null) {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    if (!message.getSecretTime().isEmpty()) {
                        // An opened secret binds its details directly.
                        bindLocationDetails(holder, message, sub, finalSub, mTime, comment1, mqttId1, isStartLocation, is_my_location);
                    }
                }
                if (holder.messageText != null) {
                    // The listener gets this adapter and every value needed to reveal the location
                    // later.
                    holder.messageText.setOnClickListener(new MessageClickListener(this, holder, message, sub, finalSub, mTime, comment1, mqttId1, isStartLocation, is_my_location));
                }
            } else {
                // Non-secret locations bind at once.
                bindLocationDetails(holder, message, sub, finalSub, mTime, comment1, mqttId1, isStartLocation, is_my_location);
            }

        } catch (JSONException e) {
            // Bad JSON hides progress and removes the image's tap.
            e.printStackTrace();
            holder.progressLayout.setVisibility(View.GONE);
            holder.messageImage.setOnClickListener(null);
        }

        holder.redPlayIcon.setVisibility(View.GONE);


        // Forward buttons follow the view type: type 5 uses the button for the user's own rows,
        // and 105 the button for received rows.
        if (type == 5) {
            holder.forwardImageOutGroup.setOnClickListener((view) -> onForwardLocationClick(holder, message, view));
        }

        if (type == 105) {
            holder.forwardImageInGroup.setOnClickListener((view) -> onForwardIncomingLocationClick(holder, message, view));
        }
        // The status icon resends on tap while isError is 1.
        if (holder.statusIcon != null) {
            holder.statusIcon.setOnClickListener((view) -> onStatusIconClick(message, view));
        }
    }

    /**
     * Public wrapper over revealLocationBubble, with the same arguments.
     */
    public void revealLocation(MessageViewHolder holder, Message message, String url, String finalSub, String mTime, String comment, String mqttId, boolean isStartLocation, boolean isMyLocation, View v) {
        revealLocationBubble(holder, message, url, finalSub, mTime, comment, mqttId, isStartLocation, isMyLocation, v);
    }

    /**
     * Loads the map image and, when it is ready, sets up live-location controls. For a time value
     * it starts the countdown and shows a stop or view control while the time has not passed, or
     * an ended state once it has. Started locations subscribe to their MQTT topic, and the image
     * tap opens the live view or a map.
     */
    private void bindLocationDetails(final MessageViewHolder holder, final Message message, final String url, final String finalSub1, final String mTime, final String comment, final String mqttId1,
                                     final boolean isStartLocation, final boolean is_my_location) {
        final int type = message.getViewType();


        holder.progressLayout.setVisibility(View.GONE);
        final int messageId = message.get_id();
        // The application context's resolver is used for the database update in the load callback.
        final ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        // An exactly matching progressdownloading or a null action loads the image, marks it done
        // and reports a secret.
        if (message.getMsgAction() == null || ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING.name().toLowerCase().equals(message.getMsgAction().toLowerCase())) {
            holder.progressLayout.setVisibility(View.VISIBLE);
            // The same URL serves as thumbnail and full image.
            ChatUtility.setGlideImage(holder.messageImage, url, url, true, new ChatUtility.onResourceReadyCallBack() {
                @Override
                public void onincomingResourceReady() {
                    MessageUpdate values = new MessageUpdate();
                    values.setAction(ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
                    MessageQuery query = new MessageQuery();
                    query.whereId(messageId);
                    values.update(contentResolver, query);
                    sendSecretIfNeeded(finalSub1, message);

                    contentResolver.notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "update#" + messageId), null);
                }

                @Override
                public void onOutgoingResourceready() {

                }
            });
        } else if (ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase().equals(message.getMsgAction().toLowerCase()) ||
                message.getMsgAction().equalsIgnoreCase(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase())

        ) {

            // Only received rows of type 105 report the secret on bind once loaded.
            if (message.getViewType() == 105) {
                sendSecretIfNeeded(finalSub1, message);

            }
            holder.progressLayout.setVisibility(View.GONE);

            // The map image is loaded again from the same URL.
            ChatUtility.setGlideImage(holder.messageImage, url, url);
            String md = "url " + url;
            // The comment shows only when validateString accepts it. Otherwise it is hidden so
            // recycled rows lose the old comment.
            if (holder.statusText != null && StringUtility.validateString(comment)) {
                holder.statusText.setText(comment);
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (holder.statusText != null) {
                holder.statusText.setVisibility(View.GONE);
            }
            // Forwarding is offered by type before the live checks. The live states below hide the
            // forward buttons again.
            if (type == 5) {
                holder.forwardImageOutGroup.setVisibility(View.VISIBLE);
                holder.forwardImageOutGroup.setOnClickListener(view -> onForwardLiveLocationClick(holder, message, view));
            }
            if (type == 105) {
                holder.forwardImageInGroup.setVisibility(View.VISIBLE);
                holder.forwardImageInGroup.setOnClickListener(view -> onForwardIncomingLiveLocationClick(holder, message, view));
            }

            // A long press on the map image starts selection through the row root.
            holder.messageImage.setOnLongClickListener((View v) -> {
                holder.rootView.performLongClick();
                return true;
            });

            // The intent flag for the live view: 52 for type 5, 53 for type 105 and 0 for a static
            // location. The values are passed on as given.
            int openLiveLocationType;
            //set visibility for live locations
            if (!mTime.isEmpty()) {
                // The minutes value from the JSON, parsed as an int.
                int mtTime = Integer.parseInt(mTime);
                String ff = "mTime " + mtTime;
                // Minutes to milliseconds: "15" gives 900000.
                int timeoutMs = mtTime * 60000;//convert to ms
                // Starts the countdown for the full duration, not the time left. Each id gets one
                // timer in the adapter's lifetime.
                startLocationCountdown(message, timeoutMs, isStartLocation, is_my_location);
                // Counts as ended once the message time is more than the duration away from now,
                // in either direction. Sent 20 minutes ago with 15 gives ended, and sent 5 minutes
                // ago gives running.
                if (Math.abs(message.getMsgTimestamp() - System.currentTimeMillis()) > timeoutMs) {
                    if (type == 5) {
                        holder.forwardImageOutGroup.setVisibility(View.GONE);
                        holder.stopLiveLocationText.setVisibility(View.GONE);
                        if (isStartLocation) {
                            holder.liveLocationLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.liveLocationLayout.setVisibility(View.GONE);
                        }
                        holder.liveLocationEndedText.setVisibility(View.VISIBLE);
                        holder.captionLayout.setVisibility(View.VISIBLE);
                        holder.stopLiveLocationText.setOnClickListener((View v) -> stopLiveLocation(message, is_my_location, v));
                        // Type 5, ended: stop is hidden, the ended text is shown, and the live
                        // layout shows only for a started location.
                        openLiveLocationType = 52;
                    } else {
                        // Type 105 takes 0 here and gets 53 in the block below.
                        openLiveLocationType = 0;
                    }
                    if (type == 105) {
                        holder.forwardImageInGroup.setVisibility(View.GONE);
                        holder.viewLiveLocationText.setVisibility(View.GONE);
                        if (isStartLocation) {
                            holder.liveLocationLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.liveLocationLayout.setVisibility(View.GONE);
                        }
                        holder.liveLocationEndedText.setVisibility(View.VISIBLE);
                        holder.captionLayout.setVisibility(View.VISIBLE);
                        holder.viewLiveLocationText.setOnClickListener((View v) -> onOpenLiveLocationIn(mqttId1, isStartLocation, v));
                        // Stores this message id as text through setLiveLoc.
                        AppPref.setLiveLoc("" + message.get_id());
                        openLiveLocationType = 53;

                    }
                } else {
                    // Type 5, still running: a red stop control, and the ended text kept INVISIBLE
                    // so the layout does not move.
                    if (type == 5) {
                        holder.forwardImageOutGroup.setVisibility(View.GONE);
                        holder.stopLiveLocationText.setTextColor(ContextCompat.getColor(activity, R.color.red));

                        holder.stopLiveLocationText.setVisibility(View.VISIBLE);
                        holder.liveLocationEndedText.setVisibility(View.INVISIBLE);
                        holder.liveLocationLayout.setVisibility(View.GONE);
                        holder.captionLayout.setVisibility(View.VISIBLE);
                        // Stopping sets the shared flag and tells the listener.
                        holder.stopLiveLocationText.setOnClickListener((View v) -> stopLiveLocationFromView(message, is_my_location, v));
                        openLiveLocationType = 52;

                    } else {
                        openLiveLocationType = 0;
                    }
                    if (type == 105) {
                        holder.forwardImageInGroup.setVisibility(View.GONE);
                        holder.viewLiveLocationText.setTextColor(ContextCompat.getColor(activity, R.color.black));

                        holder.viewLiveLocationText.setVisibility(View.VISIBLE);
                        holder.liveLocationEndedText.setVisibility(View.INVISIBLE);
                        holder.liveLocationLayout.setVisibility(View.GONE);
                        holder.captionLayout.setVisibility(View.VISIBLE);
                        holder.viewLiveLocationText.setOnClickListener((View v) -> onOpenLiveLocationOut(mqttId1, isStartLocation, v));
                        // Type 105, still running: a view control that opens the live screen with
                        // flag 53.
                        openLiveLocationType = 53;
                    }
                }

            } else {
                openLiveLocationType = 0;
            }

            // Assigned once on each path, so the lambda below can read it.
            final int finalOpenLiveLocationType;
            // A started location subscribes to its MQTT topic on each bind.
            if (isStartLocation) {
                // true is passed as the second argument, together with the topic id.
                net.igenius.mqttservice.MQTTServiceCommand.subscribe(activity, true, mqttId1);
                finalOpenLiveLocationType = openLiveLocationType;
            } else {

                String ff1 = "not running:- isStartLocation" + isStartLocation;

                // Type 5, not started: the ended state is shown.
                if (type == 5) {
                    holder.forwardImageOutGroup.setVisibility(View.GONE);
                    holder.stopLiveLocationText.setVisibility(View.GONE);
                    holder.liveLocationLayout.setVisibility(View.VISIBLE);
                    holder.liveLocationEndedText.setVisibility(View.VISIBLE);
                    holder.liveLocationLayout.setVisibility(View.GONE);
                    holder.captionLayout.setVisibility(View.VISIBLE);
                    holder.stopLiveLocationText.setOnClickListener((View v) -> stopLiveLocationPress(message, is_my_location, v));
                    openLiveLocationType = 52;
                }
                // Type 105, not started: the ended state is shown, with flag 53.
                if (type == 105) {
                    holder.forwardImageInGroup.setVisibility(View.GONE);
                    holder.viewLiveLocationText.setVisibility(View.GONE);
                    if (isStartLocation) {
                        holder.liveLocationLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.liveLocationLayout.setVisibility(View.GONE);
                    }
                    holder.liveLocationEndedText.setVisibility(View.VISIBLE);
                    holder.captionLayout.setVisibility(View.VISIBLE);
                    holder.viewLiveLocationText.setOnClickListener((View v) -> onOpenLiveLocationAlt(mqttId1, isStartLocation, v));
                    AppPref.setLiveLoc("" + message.get_id());

                    // Overrides any flag from the time checks for type 105.
                    finalOpenLiveLocationType = 53;

                } else {
                    // Other types keep the flag chosen by the time checks.
                    finalOpenLiveLocationType = openLiveLocationType;
                }
            }

            // The tap opens the live view when a time value exists, and otherwise the coordinates
            // in a maps app.
            holder.messageImage.setOnClickListener((View v) -> onLocationBubbleClick(holder, mTime, finalOpenLiveLocationType, mqttId1, isStartLocation, message, v));
        } else {
            // Other actions hide progress and remove the image's tap.
            holder.progressLayout.setVisibility(View.GONE);
            holder.messageImage.setOnClickListener(null);
        }
    }

    /**
     * Stop tap used while the location is shown as not started: sets the shared stop flag and
     * tells the listener.
     */
    private void stopLiveLocationPress(final Message message, boolean isMyLocation, View view) {
        locationStopped = true;
        locationListener.onLiveLocationStopped(message, isMyLocation);

    }

    /**
     * Toggles a row's selection, only while the activity's long-press bar is visible. It adds an
     * unselected message when checkIfMessageisSecret allows, removes a selected one, and closes
     * selection mode when nothing remains selected.
     */
    private void toggleSelection(final MessageViewHolder holder, final Message message) {

        // if long press icons are visible then on click of view select/deselect highlight
        if (((GroupChatActivity) activity).longPressLayout.getVisibility() == View.VISIBLE) {
            // The bar is visible but nothing is selected: selection mode is closed.
            if (selectedMessages.size() == 0) {
                ((GroupChatActivity) activity).hideSelectionMode();
                holder.highlightView.setVisibility(View.GONE);

            } else {
                // Not yet selected: added only when checkIfMessageisSecret returns true. The menu
                // is refreshed for its type.
                if (selectedMessages.indexOf(message) < 0) {
                    // Messages that fail the check are only left unhighlighted.
                    if (ChatUtility.checkIfMessageisSecret(message)) {
                        holder.highlightView.setVisibility(View.VISIBLE);
                        ((GroupChatActivity) activity).configureSelectionMenu(message.getViewType());
                        selectedMessages.add(message);

                    } else {
                        holder.highlightView.setVisibility(View.GONE);
                    }

                } else {
                    // Already selected: deselected. When that empties the list, selection mode
                    // closes, and otherwise the action icons are refreshed.
                    holder.highlightView.setVisibility(View.GONE);
                    selectedMessages.remove(message);
                    // An empty list closes selection mode. Otherwise the icons are updated for the
                    // messages that remain.
                    if (selectedMessages.size() == 0) {
                        ((GroupChatActivity) activity).hideSelectionMode();
                    } else {
                        ((GroupChatActivity) activity).updateActionIcons();

                    }
                }
            }
            ((GroupChatActivity) activity).updateSelectionUi();

        }
    }

    /**
     * Sets the delivery icon in the given container: close or clock on error, sent when isSent is
     * 1, hidden otherwise. The icon is tinted with the accent colour unless it is sent.
     */
    private void updateStatusIcon(View v, Message message) {
        final AppCompatImageView status = v.findViewById(R.id.msg_status_icon_chat);


        if (status != null) {
            status.setVisibility(View.VISIBLE);
            // Shown and accent-tinted first. The sent branch changes the tint, and the last branch
            // hides the icon.
            status.setColorFilter(ContextCompat.getColor(activity, R.color.colorAccent),
                    PorterDuff.Mode.SRC_IN);
            // An error shows the close icon for types 1, 109, 5 and 6, and the clock for any other
            // type. A type 2 image with an error shows the clock.
            if (message.isError() == 1) {
                status.setImageResource(R.drawable.icon_close);

                int viewType = message.getViewType();
                if (viewType != 1 && viewType != 109 && viewType != 5 && viewType != 6) {
                    status.setImageResource(R.drawable.icon_clock);
                }
            } else {
                // isSent 1 shows the sent icon in the status colour. Any other value hides the
                // icon.
                if (message.getIsSent() == 1) {
                    status.setImageResource(R.drawable.icon_sent);
                    status.setColorFilter(ContextCompat.getColor(activity, R.color.msg_status_color),
                            PorterDuff.Mode.SRC_IN);
                } else {
                    status.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Opens the live-location screen with flag 53 for the given topic.
     */
    private void onOpenLiveLocationAlt(String mqttId, boolean isStartLocation, View view) {
        openLiveLocation(activity, 53, mqttId, isStartLocation);
    }

    /**
     * Binds a sent contact. It shows the name without the marker, then looks the number up. A user
     * row gives "new message" or "invite", device contacts give "invite", and anything else gives
     * "add contact". The button acts on its label, and the status icon resends the contact on
     * error.
     */
    private void bindContact(final Message message, final MessageViewHolder holder) {
        String name = "";
        String number = "";
        try {
            JSONObject json = new JSONObject(message.getMsg());
            name = json.getString("contact_name");
            // Cuts the name at the marker, so only the visible part is shown and saved.
            if (name.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")) {
                int index = name.indexOf("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d");
                name = name.substring(0, index);
            }
            number = json.getString("contact_number");

            holder.messageText.setText(name);
            holder.chatMessageText.setText(name);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A doubled plus is collapsed, so "++4412" becomes "+4412". A parse failure above leaves
        // number "", which then finds no user.
        if (number.contains("++")) {
            number = number.replace("++", "+");
        }

        final String contactProfilePhone = ChatUtility.getOnlyDigits(number);

        UserQuery q = new UserQuery();
        q.wherePhoneIn(ChatUtility.getOnlyDigits(contactProfilePhone));
        UserCursor c = q.query(activity.getContentResolver());
        // Only the first matching user row is read.
        if (c.moveToFirst()) {
            holder.forwardContactOutGroup.setVisibility(View.VISIBLE);
            if (c.getIsAppuser() != null && c.getIsAppuser() == 1) {
                holder.addMessageButton.setText(activity.getString(R.string.new_message));
            } else {
                holder.addMessageButton.setText(activity.getString(R.string.invite));
            }
        } else {
            // Not in the user table but in the device contacts: invite.
            if (ChatUtility.contactExists(activity, contactProfilePhone)) {
                holder.forwardContactOutGroup.setVisibility(View.VISIBLE);
                holder.addMessageButton.setVisibility(View.VISIBLE);
                holder.addMessageButton.setText(activity.getString(R.string.invite));
            } else {
                holder.forwardContactOutGroup.setVisibility(View.VISIBLE);
                holder.addMessageButton.setText(activity.getString(R.string.addcontact));
            }
        }
        final String finalName = name;
        // The click follows the current label: invite sends an SMS, add contact saves the name and
        // number, and anything else opens a chat.
        holder.addMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns right after inviting, so the chat branch below runs only for the
                // new-message label.
                if (holder.addMessageButton.getText().toString().equalsIgnoreCase(activity.getString(R.string.invite))) {
                    ChatUtility.sendSMSInvite(activity, contactProfilePhone);
                    return;
                }
                // Saves the cut name, so the marker never reaches the contact list.
                if (holder.addMessageButton.getText().toString().equalsIgnoreCase(activity.getString(R.string.addcontact))) {
                    ChatUtility.addContact(activity, finalName, contactProfilePhone);
                    return;
                }
                // For the new-message label the user row is looked up again, and a user with a
                // jabber user name gets a chat while this activity is finished.
                UserQuery query = new UserQuery();
                query.wherePhoneIn(ChatUtility.getOnlyDigits(contactProfilePhone));
                UserCursor cursor = query.query(activity.getContentResolver());
                if (cursor.moveToFirst()) {
                    ChatDBUser dbUser = ChatUtility.getUser(cursor);
                    if (dbUser.getJabberUserName() != null && !dbUser.getJabberUserName().isEmpty()) {
                        Intent intent = ChatActivity.newIntent(activity, dbUser, false);
                        activity.startActivityForResult(intent, 1);
                        activity.finish();
                    } else {
                        Intent intent = ImageSlider.createIntent(activity, message.getToUser(), message.get_id(), RecordType.GROUP.ordinal());
                        activity.startActivity(intent);

                    }
                } else {
                    Intent intent = ImageSlider.createIntent(activity, message.getToUser(), message.get_id(), RecordType.GROUP.ordinal());
                    activity.startActivity(intent);
                }
            }
        });
        // Forward is gated by selection mode like the other forward buttons.
        holder.forwardContactOutGroup.setOnClickListener((View view) -> onContactActionClick(holder, message, view));
        // With isError 1 the contact is resent as a contact message with the number and name,
        // reusing this message's _id.
        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.isError() == 1) {
                    ChatHelperService.sendMediaFileMessage(v.getContext(), "" + contactProfilePhone, ChatConnectionHelper.Type.CONTACT_ME, message.getToUser(), finalName, message.get_id(), -1, true);

                }
            }
        });
        // Closed after the listeners are set. The click handler opens its own cursor.
        if (!c.isClosed()) {
            c.close();
        }
    }

    /**
     * Copies a new secret time onto the stored message and shows it in the counter of a row that
     * is on screen.
     */
    public void updateSecretTime(Message message) {

        if (messages == null)
            messages = new ArrayList<>();
        int pos = messages.indexOf(message);
        if (pos >= 0) {
            // The stored value is updated even when the row is off screen, so the next bind shows
            // it.
            messages.get(pos).setSecretTime(message.getSecretTime());
            // Only a row the layoutManager has laid out is found. Off-screen rows return null.
            final View v = ((GroupChatActivity) activity).layoutManager.findViewByPosition(pos);
            if (v != null) {
                TextView miniProgress = ((TextView) v.findViewById(R.id.txt_count));
                if (miniProgress != null) {
                    miniProgress.setVisibility(View.VISIBLE);
                    miniProgress.setText(message.getSecretTime());
                }
            }
        }
    }

    /**
     * Sent images of type 2 go through bindImageBubble.
     */
    private void bindImageEntry(MessageViewHolder holder, final Message message) {
        bindImageBubble(holder, message);
    }

    /**
     * Told when a live location stops, through a tap or the end of its countdown.
     */
    public interface LocationListener {
        void onLiveLocationStopped(Message message, boolean isMyLocation);
    }

    /**
     * Told when a row listed in headerPositions is bound.
     */
    public interface PositionListener {
        void onPositionBound(int position);
    }

    /**
     * Holds every child view any of the three row layouts can have. findViewById returns null for
     * ids missing from the inflated layout, so which fields are set depends on the view type.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The adapter that made this holder; the link preview listeners reach its activity
         * through it.
         */
        final MessageAdapter adapter = MessageAdapter.this;


        // LL's
        private final LinearLayout replayLayout;
        /**
         * Retry row shared by image, video and document rows. Its tag carries the path the retry
         * handlers resend.
         */
        private final LinearLayout retryLayout;
        private final LinearLayout audioRetryLayout;
        private final View incomingDocView;
        private final View incomingTextView;
        private final View incomingMediaView;
        private final View incomingContactView;
        private final View incomingLocationView;
        private final View incomingDocName;
        private final View incomingContactName;
        private final View incomingMediaName;
        private final View incomingAudioName;
        private final View incomingTextName;
        private final AppCompatImageButton forwardImageInGroup;
        private final AppCompatImageButton forwardImageOutGroup;
        /**
         * The text bubble. The spacing methods change its corner radius and arrow width.
         */
        private final BubbleLayoutUi bubbleLayout;
        private final BubbleLayoutUi audioBubbleLayout;
        private final AppCompatImageButton forwardContactInGroup;
        private final AppCompatImageButton forwardContactOutGroup;
        private final FrameLayout progressLayout;
        private final FrameLayout docProgressLayout;
        private final FrameLayout audioProgressLayout;
        private final LinearLayout addContactLayout;
        private final LinearLayout contactActionsLayout;

        /**
         * Audio play, pause and download control. Its tag holds the bound adapter position.
         */
        private final ImageView playToggle;
        private final AppCompatImageView statusIcon;
        /**
         * Only one of these cards is visible at a time. setBubbleVisibility hides all of them
         * before showing one.
         */
        private final CardView textBubble, mediaBubble, audioBubble, contactBubble, docBubble;

        // Buttons

        private final TextView retryButton;
        private final Button addMessageButton;
        private final TextView groupNotificationView;
        private final TextView secretCountText;
        private final TextView timeText;
        private final TextView replyUsername;
        private final TextView replyMessage;
        private final TextView docReplyMessage;
        private final ImageView replyImage;
        private final ImageView replyImageIn;
        private final TextView messageText;
        private final TextView progressText;
        private final TextView audioProgressText;
        private final TextView audioTimeText;
        private final TextView addContactText;
        private final TextView dateHeaderText;
        private final TextView unreadHeaderText;

        // Messages:
        private final ImageView messageImage;
        private final ImageView redPlayIcon;

        // Doc message.
        private final ImageView docTypeIcon;
        // Retry icon
        private final ImageView retryImage;
        private final ImageView downloadDocIcon;
        // Audio message.
        private final ImageView audioImage;
        // Contact message.
        private final ImageView contactImage;
        /**
         * Audio progress. Its tag holds the adapter position, and onProgress moves it while this
         * holder is playingHolder.
         */
        private final SeekBar audioSeekBar;
        private final ProgressWheel audioProgressWheel;
        private final LinearLayout linkPreviewWrapper;
        final AppCompatImageView linkPreviewImage;
        private final AppCompatTextView linkPreviewTitle;
        private final AppCompatTextView linkPreviewDescription;
        private final TextView chatMessageText;

        private final RelativeLayout chatBubbleLayout;
        private final TextView chatNotificationText;
        private final CardView cardView;
        /**
         * Selection overlay. Its height is matched to the bubble after the first layout.
         */
        private final View highlightView;
        private final LinearLayout rightContainer;
        private final RelativeLayout captionLayout;
        private final RelativeLayout liveLocationLayout;
        private final TextView statusText;
        private final TextView stopLiveLocationText;
        private final TextView viewLiveLocationText;
        private final TextView liveLocationEndedText;
        /**
         * The row root, found by id. Every bubble listener hangs on it, and child views forward
         * clicks to it.
         */
        private final View rootView;

        /**
         * Looks up all views once for each holder, so binding does no view search except for the
         * star, time and status icons.
         */
        public MessageViewHolder(View itemView) {
            super(itemView);
            // A layout without this id leaves rootView null. The root listeners and animation are
            // then skipped.
            rootView = itemView.findViewById(R.id.ow);
            replayLayout = (LinearLayout) itemView.findViewById(R.id.replay_layout);

            //Retry Button Layout
            retryLayout = (LinearLayout) itemView.findViewById(R.id.layout_retry);
            audioRetryLayout = (LinearLayout) itemView.findViewById(R.id.audio_layout_retry);

            incomingDocView = itemView.findViewById(R.id.inc_doc);
            incomingTextView = itemView.findViewById(R.id.inc_message);
            incomingMediaView = itemView.findViewById(R.id.inc_media);
            incomingContactView = itemView.findViewById(R.id.inc_contact);
            incomingLocationView = itemView.findViewById(R.id.inc_loc);

            incomingDocName = itemView.findViewById(R.id.inc_name_doc);
            incomingContactName = itemView.findViewById(R.id.inc_name_contact);
            incomingMediaName = itemView.findViewById(R.id.inc_name_media);
            incomingAudioName = itemView.findViewById(R.id.inc_name_audio);
            incomingTextName = itemView.findViewById(R.id.inc_name_text);

            forwardImageInGroup = (AppCompatImageButton) itemView.findViewById(R.id.lp_forward_image_in_group);
            forwardImageOutGroup = (AppCompatImageButton) itemView.findViewById(R.id.lp_forward_image_out_group);
            bubbleLayout = (BubbleLayoutUi) itemView.findViewById(R.id.chat_bubble_layout);
            audioBubbleLayout = (BubbleLayoutUi) itemView.findViewById(R.id.chat_bubble_layout_audio);
            forwardContactInGroup = (AppCompatImageButton) itemView.findViewById(R.id.lp_forward_contact_in_group);
            forwardContactOutGroup = (AppCompatImageButton) itemView.findViewById(R.id.lp_forward_contact_out_group);

            progressLayout = (FrameLayout) itemView.findViewById(R.id.layout_progress);
            docProgressLayout = (FrameLayout) itemView.findViewById(R.id.doc_layout_progress);
            audioProgressLayout = (FrameLayout) itemView.findViewById(R.id.audio_layout_progress);
            addContactLayout = (LinearLayout) itemView.findViewById(R.id.ll_add_contact);
            contactActionsLayout = (LinearLayout) itemView.findViewById(R.id.ll_contact_actions);

            playToggle = ((ImageView) itemView.findViewById(R.id.img_toggle_download_play));
            statusIcon = ((AppCompatImageView) itemView.findViewById(R.id.msg_status_icon_chat));

            CircularImageView chatImage = ((CircularImageView) itemView.findViewById(R.id.chat_imgview));

            textBubble = ((CardView) itemView.findViewById(R.id.text_bubble));
            mediaBubble = ((CardView) itemView.findViewById(R.id.media_bubble));
            audioBubble = ((CardView) itemView.findViewById(R.id.audio_bubble));
            contactBubble = ((CardView) itemView.findViewById(R.id.contact_bubble));
            docBubble = ((CardView) itemView.findViewById(R.id.doc_bubble));

            retryButton = (TextView) itemView.findViewById(R.id.btn_retry);
            addMessageButton = (Button) itemView.findViewById(R.id.btn_add_message);

            AppCompatImageView img_star = (AppCompatImageView) itemView.findViewById(R.id.isstared);
            groupNotificationView = ((TextView) itemView.findViewById(R.id.group_notification_bubble));
            secretCountText = ((TextView) itemView.findViewById(R.id.txt_count));
            timeText = ((TextView) itemView.findViewById(R.id.msg_time_chat));
            replyUsername = ((TextView) itemView.findViewById(R.id.replay_username));
            replyMessage = ((TextView) itemView.findViewById(R.id.replay_message));
            docReplyMessage = ((TextView) itemView.findViewById(R.id.doc_replay_message));
            replyImage = ((ImageView) itemView.findViewById(R.id.replay_img));
            replyImageIn = ((ImageView) itemView.findViewById(R.id.replay_img_in));
            messageText = ((TextView) itemView.findViewById(R.id.text_text));
            progressText = ((TextView) itemView.findViewById(R.id.txt_progres));
            audioProgressText = ((TextView) itemView.findViewById(R.id.audio_txt_progres));
            audioTimeText = ((TextView) itemView.findViewById(R.id.txt_audio_time));
            addContactText = ((TextView) itemView.findViewById(R.id.txt_add_contact));
            dateHeaderText = ((TextView) itemView.findViewById(R.id.txt_header_date_between));
            unreadHeaderText = ((TextView) itemView.findViewById(R.id.txt_header_undread_between));

            messageImage = ((ImageView) itemView.findViewById(R.id.msg_img));

            redPlayIcon = ((ImageView) itemView.findViewById(R.id.image_red_play));
            docTypeIcon = ((ImageView) itemView.findViewById(R.id.doc_ivFileType));
            retryImage = ((ImageView) itemView.findViewById(R.id.retry_image));
            downloadDocIcon = ((ImageView) itemView.findViewById(R.id.download_doc));
            audioImage = ((ImageView) itemView.findViewById(R.id.audio_image));
            contactImage = ((ImageView) itemView.findViewById(R.id.contact_image));
            audioSeekBar = ((SeekBar) itemView.findViewById(R.id.progressBar2));
            audioProgressWheel = (ProgressWheel) itemView.findViewById(R.id.image_audio_progress);
            linkPreviewWrapper = (LinearLayout) itemView.findViewById(R.id.meataWrapper);
            linkPreviewImage = (AppCompatImageView) itemView.findViewById(R.id.sitedata);
            linkPreviewTitle = (AppCompatTextView) itemView.findViewById(R.id.siteTitle);
            linkPreviewDescription = (AppCompatTextView) itemView.findViewById(R.id.meatadata);

            chatMessageText = ((TextView) itemView.findViewById(R.id.txtmessage_txtview_chat));
            LinearLayout longPressLayout = ((LinearLayout) itemView.findViewById(R.id.longpress_wrapper));
            TextView lp_copy = ((TextView) itemView.findViewById(R.id.lp_copy));
            TextView lp_delete = ((TextView) itemView.findViewById(R.id.lp_delete));
            AppCompatImageButton lp_forward = ((AppCompatImageButton) itemView.findViewById(R.id.lp_forward));
            TextView lp_replay = ((TextView) itemView.findViewById(R.id.lp_replay));
            ImageView lp_star = ((ImageView) itemView.findViewById(R.id.lp_star));
            chatBubbleLayout = ((RelativeLayout) itemView.findViewById(R.id.rl_chat_bubble));
            chatNotificationText = ((TextView) itemView.findViewById(R.id.chat_notification_bubble));

            cardView = ((CardView) itemView.findViewById(R.id.cardView));
            highlightView = itemView.findViewById(R.id.rl_hightlight_view);
            rightContainer = ((LinearLayout) itemView.findViewById(R.id.ChatContainerRight));
            captionLayout = ((RelativeLayout) itemView.findViewById(R.id.rl_caption));
            liveLocationLayout = ((RelativeLayout) itemView.findViewById(R.id.rl_live_location));
            statusText = ((TextView) itemView.findViewById(R.id.msg_status_txtview_chat));
            stopLiveLocationText = ((TextView) itemView.findViewById(R.id.msg_stop_live_location));
            viewLiveLocationText = ((TextView) itemView.findViewById(R.id.msg_view_live_location));
            liveLocationEndedText = ((TextView) itemView.findViewById(R.id.tv_live_location_ended));

            // After the first layout, sizes the highlight to the container's measured height. The
            // listener removes itself at once, so it runs once per holder.
            if (rightContainer != null && highlightView != null) {
                rightContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rightContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        highlightView.getLayoutParams().height = rightContainer.getMeasuredHeight();
                    }
                });
            }
            // Same sizing from the card's height. When both views exist, both listeners set the
            // height.
            if (cardView != null && highlightView != null) {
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
         * Stops a fade-in still running on the root.
         */
        void clearAnimations() {
            if (rootView != null) {
                rootView.clearAnimation();
            }
        }

        /**
         * Opens a URL with any app that handles it. A null URL is ignored, and a missing handler
         * shows the no-app message.
         */
        private void openUrl(String url, View v) {
            if (url != null) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Utils.showMessage(activity.getResources().getString(R.string.no_application_found_error));
                }
            }
        }

        /**
         * Fills the link preview from the metadata map: the title falls back to the URL and
         * description to "", and the image is loaded with Glide. It draws nothing when the
         * activity is destroyed or the holder has moved off the position.
         */
        void bindLinkPreview(HashMap<String, String> meta, final int position, final String chatMsg, final Message message) {
            Object imageValue = meta.get("image");
            String description = "";
            String image = (imageValue == null) ? "" : meta.get("image");
            // Without a "title", the URL passed in is shown as the title.
            String title = (meta.get("title") == null) ? chatMsg : meta.get("title");
            if (meta.get("description") != null) {
                description = meta.get("description");
            }

            // The position check keeps a late call from drawing one message's preview into a
            // holder that now shows another.
            if (activity.isDestroyed() || getAdapterPosition() != position) {
                // If we are not anymore on this position.
                return;
            }
            linkPreviewWrapper.setVisibility(View.VISIBLE);
            linkPreviewTitle.setText(title);

            linkPreviewDescription.setText(description);
            // The message text comes from the map's "message" entry.
            messageText.setText(meta.get("message"));

            // The position is captured before the async image load and handed to the listener.
            final int adapterPosition = getAdapterPosition();
            RequestBuilder<Drawable> thumb = Glide.with(MessageAdapter.this.activity).load(image);
            thumb.thumbnail(0.1f);
            thumb.transition(new DrawableTransitionOptions().crossFade());
            thumb.apply(RequestOptions.centerCropTransform());

            thumb.listener(new LinkPreviewImageListener(this, meta, adapterPosition, position, message));
            thumb.into(linkPreviewImage);

            // A tap on the preview opens the URL passed in.
            linkPreviewWrapper.setOnClickListener((View v) -> openUrl(chatMsg, v));
        }

        /**
         * Hides all five bubble cards and the notification line, then shows the one with the given
         * id. Unknown ids leave everything hidden.
         */
        void setBubbleVisibility(int bubbleLayoutId) {
            textBubble.setVisibility(View.GONE);
            mediaBubble.setVisibility(View.GONE);
            audioBubble.setVisibility(View.GONE);
            contactBubble.setVisibility(View.GONE);
            docBubble.setVisibility(View.GONE);
            if (groupNotificationView != null) {
                groupNotificationView.setVisibility(View.GONE);
            }
            switch (bubbleLayoutId) {

                case R.id.audio_bubble:
                    audioBubble.setVisibility(View.VISIBLE);
                    break;

                case R.id.contact_bubble:
                    contactBubble.setVisibility(View.VISIBLE);
                    break;

                case R.id.doc_bubble:
                    docBubble.setVisibility(View.VISIBLE);
                case R.id.group_notification_bubble:
                    if (groupNotificationView != null) {
                        groupNotificationView.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.media_bubble:
                    mediaBubble.setVisibility(View.VISIBLE);
                    break;

                case R.id.text_bubble:
                    textBubble.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }

    }

}
