/*
 * Backs a ViewPager of full-screen media for one chat partner. The constructor queries the message
 * provider once for that user's messages with one of three multimedia actions and no excluded
 * type, sorted newest first. It keeps only those whose body is valid JSON and reports the starting
 * page. instantiateItem builds each page from the message's view type: it shows a local file when
 * one exists, and otherwise loads remote URLs through Glide via ImageTarget or offers a video
 * download. The adapter registers itself on the pager, so each page selection is forwarded to the
 * PageChangeListener. The list is filled once and never changed afterwards, so getCount stays
 * fixed.
 */
package com.syritor.chat.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.Messages;
import com.syritor.interfaces.chatinterface.PositionListener;
import com.syritor.model.chatmodel.Message;
import com.syritor.services.chathelper.DownloadFileService;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.ui.activities.chatmodule.UserDetailsActivity;
import com.syritor.ui.widget.chatwidget.TouchImageView;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Slider adapter.
 */
public class SliderAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Receives the initial selection from the constructor and every later page selection from
     * onPageSelected.
     */
    private final PageChangeListener listener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Newest-first list of the query's messages whose body parsed as JSON, so a list index is not
     * a cursor row number; page positions index directly into it.
     */
    private ArrayList<Message> messages;
    /**
     * Can become -1 when the requested message id was not kept in the list.
     */
    private int currentPage;
    private String userName;

    /**
     * Instantiates a new Slider adapter.
     *
     * @param context      the context
     * @param vpPhotoView  the vp photo view
     * @param userId       the user id
     * @param id           the id
     * @param listener     the listener
     * @param pageListener the slider listner
     * @param isGroup      the is group
     */
    public SliderAdapter(Context context, ViewPager vpPhotoView, String userId, int id, PositionListener listener, PageChangeListener pageListener, int isGroup) {
        // Provisional value; it is overwritten once a non-empty list is loaded.
        this.currentPage = 0;
        // Registering here is what makes onPageSelected fire for user swipes.
        vpPhotoView.addOnPageChangeListener(this);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The query built below reads as (from user OR to user) AND (action is one of three) AND
        // isGroup matches AND, for each listed type, type is not that value. Each openParen must
        // be paired with closeParen and each condition joined with and() or or().
        MessageQuery messageQuery = new MessageQuery();
        messageQuery.openParen();
        messageQuery.whereFromUserIn(userId);
        messageQuery.or();
        messageQuery.whereToUserIn(userId);
        messageQuery.closeParen();
        messageQuery.and();
        messageQuery.openParen();
        messageQuery.whereActionIn(ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
        messageQuery.or();
        messageQuery.whereActionIn(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase());
        messageQuery.or();
        messageQuery.whereActionIn(ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
        messageQuery.closeParen();
        messageQuery.and();
        // The int is turned into its decimal string, for example 1 becomes "1", because the query
        // takes string values.
        messageQuery.whereIsGroupIn(isGroup + "");
        // Leave out the message types the slider cannot show
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.LOCATION_ME.name());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.REPLY_ME.name());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.REPLY_USER.name().toLowerCase());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.LOCATION_USER.name().toLowerCase());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.DOC_ME.name());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.DOC_USER.name().toLowerCase());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.CONTACT_ME.name());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.CONTACT_USER.name().toLowerCase());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.AUDIO_ME.name());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.CRYPTO_SENT_ME.name());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.VIEW_TYPE_CRYPTO_RECIEVE_USER.name().toLowerCase());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.AUDIO_USER.name().toLowerCase());
        // The sort on utc_timestamp DESC puts the newest message at index 0, which is what the id
        // == -1 case below relies on.
        MessageCursor messageCursor = messageQuery.queryWithArgs(this.context.getContentResolver(), Messages.COLUMNS, "utc_timestamp DESC");
        messages = new ArrayList<>();
        Message selectedMsg = null;
        if (messageCursor.moveToFirst()) {
            do {
                Message message = ChatUtility.getMessageFromCursor(messageCursor, context);
                // Messages whose body is not valid JSON are dropped. If the requested id belongs
                // to such a message, selectedMsg stays null.
                if (BasicUtils.isValidJson(message.getMsg())) {
                    if (message.get_id() == id) {
                        selectedMsg = message;
                    }
                    messages.add(message);
                }

            } while (messageCursor.moveToNext());
        }
        // The cursor is fully read into the list before it is closed, so nothing later touches it.
        if (!messageCursor.isClosed())
            messageCursor.close();

        if (context instanceof ChatActivity) {
            ChatActivity activity = (ChatActivity) context;
        } else if (context instanceof GroupChatActivity) {
            GroupChatActivity activity = (GroupChatActivity) context;
        } else if (context instanceof UserDetailsActivity) {
            UserDetailsActivity activity = (UserDetailsActivity) context;
        }
        // Keeps every page alive instead of recreating them on swipe. Memory use therefore grows
        // with the number of images.
        vpPhotoView.setOffscreenPageLimit(messages.size());
        this.listener = pageListener;
        // With an empty result no listener is called and currentPage stays 0.
        if (messages != null && messages.size() > 0) {
            // An id of -1 means no specific message, so the newest one (index 0) is chosen.
            if (id == -1)
                selectedMsg = messages.get(0);
            // When selectedMsg is null, indexOf returns -1 because the list holds no nulls. In
            // that case position -1 is reported and onItemSelected is skipped below.
            int position = messages.indexOf(selectedMsg);
            currentPage = position;
            // This is the PositionListener parameter, which shadows the field assigned above.
            listener.onPositionChanged(position);
            if (selectedMsg != null) {
                userName = selectedMsg.getUserName();
                pageListener.onItemSelected(currentPage, selectedMsg, messages.size(), userName);
            }
        }
    }

    /**
     * Open video.
     *
     * @param videoPath the video path
     * @param view      the view
     */
    private void openVideo(String videoPath, View view) {
        // The file must exist on disk; otherwise only the "file not exists" message is shown and
        // no intent is sent.
        File dlMP4 = new File(videoPath);
        if (dlMP4.exists()) {
            // setDataAndType replaces the data parsed from the path with a file Uri and forces the
            // type to video/mp4, so only apps that accept that type are offered.
            Intent objIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
            objIntent.setDataAndType(Uri.fromFile(dlMP4), "video/mp4");
            try {
                context.startActivity(objIntent);
            } catch (ActivityNotFoundException a) {

                Utils.showMessage(context.getResources().getString(R.string.no_application_found_error));

            }
        } else {

            Utils.showMessage(context.getResources().getString(R.string.file_not_exists));

        }
    }

    /**
     * Load image.
     *
     * @param view      the view
     * @param actualUrl the actual url
     * @param tumbnail  the tumbnail
     */
    // handle all images
    private void loadImage(TouchImageView view, String actualUrl, String tumbnail) {

        // Loads the full-size URL into an ImageTarget. When it arrives, ImageTarget shows it and
        // then loads the tumbnail URL, which ThumbnailTarget sets on the same view. When both
        // loads succeed, the bitmap from the tumbnail URL is the one left showing.
        RequestBuilder<Bitmap> requestBuilder = Glide
                .with(view.getContext())
                .asBitmap();

        requestBuilder
                .load(actualUrl);
        requestBuilder.into(new ImageTarget(this, view, tumbnail));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires each page's root view, as returned by instantiateItem, to be a
        // RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        // Fixed after construction because the list is never changed.
        return messages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Only view types 2, 102, 4 and 104 get a page. Any other type leaves imageLayout null, so
        // nothing is added and null is returned.
        Message message = messages.get(position);
        View imageLayout = null;
        // For type 2 a decodable local file is shown directly. A missing path, missing file or
        // failed decode falls back to the remote URLs built from amazone_image_key.
        if (message.getViewType() == 2) {

            imageLayout = inflater.inflate(R.layout.slider_item, container, false);
            TouchImageView imgDisplay = (TouchImageView) imageLayout.findViewById(R.id.touchImageView);
            // The bottom bar that holds the caption; it is shown only when a caption is present.
            final RelativeLayout mBottom = (RelativeLayout) imageLayout.findViewById(R.id.rl_bottom);

            try {
                // A body without amazone_image_key makes getString throw before the caption is
                // set. The page is still added, but without an image or caption.
                JSONObject mMsgObj = new JSONObject(message.getMsg());
                String localFileUrl = message.getLocalFileUrl();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at full 32-bit colour.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                if (!TextUtils.isEmpty(localFileUrl) && new File(localFileUrl).exists()) {
                    // decodeFile returns null when the file cannot be decoded as an image, which
                    // is the case the else branch handles.
                    Bitmap bitmap = BitmapFactory.decodeFile(localFileUrl, options);

                    if (bitmap != null) {
                        imgDisplay.setImageBitmap(bitmap);
                    } else {
                        //There is some Issue with Image object so download it from server
                        String image_key = mMsgObj.getString("amazone_image_key");
                        String tumbnail = ChatUtility.getAmazonImageURL(image_key, false);
                        loadImage(imgDisplay, ChatUtility.getAmazonImageURL(image_key, true), tumbnail);
                    }

                } else {
                    //Image is not found locally so download it from server
                    String image_key = mMsgObj.getString("amazone_image_key");
                    String tumbnail = ChatUtility.getAmazonImageURL(image_key, false);
                    loadImage(imgDisplay, ChatUtility.getAmazonImageURL(image_key, true), tumbnail);
                }

                final TextView msgTxtview = (TextView) imageLayout.findViewById(R.id.msg_status_txtview_chat);

                // A body without a caption key gives "", which fails validateString and hides the
                // bottom bar.
                String caption = mMsgObj.has("caption") ? mMsgObj.getString("caption") : "";

                msgTxtview.setText(caption);
                if (StringUtility.validateString(caption)) {
                    // Tapping the image toggles the caption text between VISIBLE and GONE while
                    // the bar itself stays visible.
                    imgDisplay.setOnClickListener(v -> msgTxtview.setVisibility(msgTxtview.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
                    mBottom.setVisibility(View.VISIBLE);
                } else {
                    mBottom.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                // On a parse failure the page keeps its empty inflated layout.
                e.printStackTrace();
            }
        } else if (message.getViewType() == 102) {

            // Type 102 builds its remote URLs and the caption first. This way the caption is set
            // even when the local file is used.
            imageLayout = inflater.inflate(R.layout.slider_item, container, false);
            final TouchImageView imgDisplay = (TouchImageView) imageLayout.findViewById(R.id.touchImageView);
            final RelativeLayout mBottom = (RelativeLayout) imageLayout.findViewById(R.id.rl_bottom);

            try {
                JSONObject mMsgObj = new JSONObject(message.getMsg());
                String image_key = mMsgObj.getString("amazone_image_key");
                String tumbnail = ChatUtility.getAmazonImageURL(image_key, false);
                // The same key gives both URLs; the boolean chooses which one, and they are passed
                // to loadImage as full and thumbnail.
                String actualImage = ChatUtility.getAmazonImageURL(image_key, true);

                final TextView msgTxtview = (TextView) imageLayout.findViewById(R.id.msg_status_txtview_chat);

                String caption = mMsgObj.has("caption") ? mMsgObj.getString("caption") : "";
                msgTxtview.setText(caption);
                if (StringUtility.validateString(caption)) {
                    mBottom.setVisibility(View.VISIBLE);
                    imgDisplay.setOnClickListener(v -> msgTxtview.setVisibility(msgTxtview.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
                } else {
                    mBottom.setVisibility(View.GONE);
                }

                String localFileUrl = message.getLocalFileUrl();
                // A null, empty or missing local path goes to the remote image. A local path is
                // used only when the file exists.
                if(localFileUrl != null) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    if (!TextUtils.isEmpty(localFileUrl) && new File(localFileUrl).exists()) {
                        // A failed decode again falls back to the remote image, rebuilding the
                        // same URLs from the key.
                        Bitmap bitmap = BitmapFactory.decodeFile(localFileUrl, options);

                        if (bitmap != null) {
                            imgDisplay.setImageBitmap(bitmap);
                        } else {
                            //There is some Issue with Image object so download it from server
                            String image_key1 = mMsgObj.getString("amazone_image_key");
                            String tumbnail1 = ChatUtility.getAmazonImageURL(image_key1, false);
                            loadImage(imgDisplay, ChatUtility.getAmazonImageURL(image_key1, true), tumbnail1);
                        }
                    } else {
                        loadImage(imgDisplay, actualImage, tumbnail);
                    }
                } else {
                    loadImage(imgDisplay, actualImage, tumbnail);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            //video case
        } else if (message.getViewType() == 4
                || message.getViewType() == 104) {

            // Video pages use their own layout; this branch sets only the caption text and
            // listeners, not the bottom bar's visibility.
            imageLayout = inflater.inflate(R.layout.slider_video_item, container, false);
            final ImageView playImage = (ImageView) imageLayout.findViewById(R.id.image_play);
            final ImageView videoThumb = (ImageView) imageLayout.findViewById(R.id.video_thumb);
            String localFileUrl = message.getLocalFileUrl();
            try {
                // If a local file exists, for either type 4 or 104, the thumbnail comes from that
                // file and play opens it. A type 4 message without a local file gets no thumbnail
                // or listeners.
                if (localFileUrl != null && new File(localFileUrl).exists()) {
                    ChatUtility.setGlidevideoImage(videoThumb, Uri.fromFile(new File(localFileUrl)));
                    JSONObject mMsgObj = new JSONObject(message.getMsg());

                    final TextView msgTxtview = (TextView) imageLayout.findViewById(R.id.msg_status_txtview_chat);

                    String caption = mMsgObj.has("caption") ? mMsgObj.getString("caption") : "";
                    msgTxtview.setText(caption);
                    if (StringUtility.validateString(caption)) {
                        videoThumb.setOnClickListener(v -> msgTxtview.setVisibility(msgTxtview.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
                    }

                    // The lambda uses localFileUrl, which is effectively final, so each page opens
                    // its own file.
                    playImage.setOnClickListener(v -> openVideo(localFileUrl, v));

                } else if (message.getViewType() == 104) {
                    // Compares lower-cased action names. A message already marked DOWNLOADINGDONE
                    // but with no local file gets neither a thumbnail nor a download option.
                    if (!ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name()
                            .toLowerCase().equals(message.getMsgAction().toLowerCase())) {
                        // The play button becomes a download button for videos that are not on the
                        // device.
                        playImage.setImageResource(R.drawable.ic_download_icon);
                        JSONObject mMsgObj = new JSONObject(message.getMsg());
                        String image_key = mMsgObj.getString("amazone_image_key");
                        // The flags only choose which remote URL is built; videoUrl is the file to
                        // download, and the other two feed the thumbnail load.
                        final String videoUrl = ChatUtility.getAmazonVideoURL(image_key, false, false);
                        final String actualImage = ChatUtility.getAmazonVideoURL(image_key, true, false);
                        final String tumbnail = ChatUtility.getAmazonVideoURL(image_key, true, true);
                        ChatUtility.setGlideImage(videoThumb, actualImage, tumbnail);

                        final TextView msgTxtview = (TextView) imageLayout.findViewById(R.id.msg_status_txtview_chat);

                        String caption = mMsgObj.has("caption") ? mMsgObj.getString("caption") : "";
                        msgTxtview.setText(caption);
                        if (StringUtility.validateString(caption)) {
                            videoThumb.setOnClickListener(v -> msgTxtview.setVisibility(msgTxtview.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
                        }

                        playImage.setOnClickListener(v -> {
                            try {
                                // The target path is built as directory + "/" + key and must
                                // resolve inside the receive directory. For example, with
                                // directory /d/v and key ../a.mp4, the canonical path is /d/a.mp4,
                                // so the click does nothing.
                                String directory = String.valueOf(BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.VIDEORECIEVE));
                                String filePath = directory + "/" + image_key;
                                if (!isInsideDirectory(new File(directory), new File(filePath))) {
                                    return;
                                }
                                // Hands the download to DownloadFileService with the message id so
                                // the result can be tied back to this message.
                                DownloadFileService.startDownload(videoThumb.getContext(),
                                        filePath, ChatConnectionHelper.Type.VIDEO_USER, message.get_id(), videoUrl, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (imageLayout != null) container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onPageSelected(int i) {
        // Keeps currentPage and userName in step with the pager before notifying the listener with
        // the new index and the fixed total.
        currentPage = i;
        Message message = messages.get(i);
        userName = message.getUserName();
        this.listener.onItemSelected(i, message, messages.size(), userName);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Both paths are made canonical first, so "..", "." and symbolic links are resolved before
     * comparing.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adding the separator stops sibling names from matching. For example, with base /d/v the
        // prefix is /d/v/, so /d/v2/x is rejected, and so is the base directory itself.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Called once from the constructor when the starting message is found, and again on every page
     * selection.
     */
    public interface PageChangeListener {
        void onItemSelected(int position, Message selectedMsg, int total, String userName);
    }

}
