package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.ReadOnlyProvider;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.services.chathelper.ChatSendMediaMessage;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the attach bar of a group chat sends: gallery media, a picked audio file, a document and
 * a phone contact each reach another member of the room as the message JSON its app reads, and
 * the uploaded file behind its key can be fetched from the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatAttachmentsTest {

    private final List<String> bobReads = new CopyOnWriteArrayList<>();
    private GroupChatActivity activity;
    private Application app;

    @Before
    public void openGroupWithBob() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AbstractXMPPConnection bob = GroupUsers.member();
        String me = GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        ChatDBUser group = GroupChatActivityTest.group(gid, "Hikers", "group", bob);
        MultiUserChat bobsRoom = GroupChatActivityTest.join(bob, gid);
        bobsRoom.addMessageListener(m -> bobReads.add(m.getBody() == null ? "" : GroupChatActivityTest.text(m)));
        activity = GroupChatActivityTest.open(group);
        awaitScreenInRoom(bobsRoom, me);
    }

    @After
    public void disconnect() {
        GroupUsers.disconnectAll();
    }

    /**
     * GR4: a photo and a video picked together in the gallery go up to the media store and their
     * keys to the room, the photo compressed, the video as it was.
     */
    @Test
    public void galleryPhotoAndVideoReachTheRoom() throws Exception {
        File photo = new File(app.getFilesDir(), "summit.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        File video = new File(app.getFilesDir(), "climb.mp4");
        Files.write(video.toPath(), "ftyp climb".getBytes(StandardCharsets.UTF_8));
        MediaStoreStandIn.image = photo.getPath();
        MediaStoreStandIn.video = video.getPath();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        activity.findViewById(R.id.btn_img_send).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        CameraGalleryActivity gallery = Robolectric.buildActivity(CameraGalleryActivity.class, pick).setup().get();
        GridView grid = gallery.findViewById(R.id.cg_grid);
        grid.getAdapter().getView(0, null, grid).performLongClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        gallery.findViewById(R.id.cg_btnDone).performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        JSONObject sentPhoto = received("image");
        assertTrue(fetch(ChatUtility.getAmazonImageURL(sentPhoto.getString("amazone_image_key"), false)).length > 0);
        JSONObject sentVideo = received("video");
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                fetch(ChatUtility.getAmazonVideoURL(sentVideo.getString("amazone_image_key"), false, false)));
    }

    /** GR5: an audio file picked from the device's media goes out with its length in seconds. */
    @Test
    public void pickedAudioReachesTheRoom() throws Exception {
        File song = new File(app.getFilesDir(), "song.mp3");
        Files.write(song.toPath(), "ID3 song".getBytes(StandardCharsets.UTF_8));
        MediaStoreStandIn.audio = song.getPath();
        // The picker plays the tapped file as a preview.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(125_000, 0));
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");

        activity.findViewById(R.id.btn_video_send).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChatActivityTest.bindable(app, com.syritor.services.chathelper.AudioPlayerService.class);
        AudioMediaScreenActivity picker = Robolectric.buildActivity(AudioMediaScreenActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.btn_ok).performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        JSONObject sent = received("audio");
        assertEquals(125, sent.getInt("duration"));
        assertArrayEquals(Files.readAllBytes(song.toPath()),
                fetch(ChatUtility.getAmazonImageURL(sent.getString("amazone_image_key"), false)));
    }

    /** GR6: a document chosen from the device's files goes out under its file name. */
    @Test
    public void documentReachesTheRoom() throws Exception {
        File doc = new File(Environment.getExternalStorageDirectory(), "route.pdf");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "%PDF route".getBytes(StandardCharsets.UTF_8));

        activity.findViewById(R.id.btn_picture_send).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectFileActivity files = Robolectric.buildActivity(SelectFileActivity.class, pick).setup().get();
        RecyclerView list = files.findViewById(R.id.rvListFile);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());

        JSONObject sent = received("doc");
        assertEquals("route.pdf", sent.getString("fname"));
        assertArrayEquals(Files.readAllBytes(doc.toPath()),
                fetch(ChatUtility.getAmazonImageURL(sent.getString("amazone_image_key"), false)));
    }

    /** GR7: a contact picked from the phone's contacts goes out as name and number, nothing uploaded. */
    @Test
    public void phoneContactReachesTheRoom() throws Exception {
        Robolectric.setupContentProvider(ContactsStandIn.class, "contacts");

        activity.findViewById(R.id.btn_contact_send).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/data/7")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        JSONObject sent = received("contact");
        assertEquals("Carol Climber", sent.getString("contact_name"));
        assertEquals("+4915550123", sent.getString("contact_number"));
    }

    /**
     * The opened screen joins the room again under the user's chat name and sends to it only
     * once joined: waits until the room shows that name and the app's side has the join.
     */
    static void awaitScreenInRoom(MultiUserChat othersRoom, String me) throws Exception {
        MultiUserChat mine = MultiUserChatManager.getInstanceFor(ChatConnectionHelper.connection)
                .getMultiUserChat(othersRoom.getRoom());
        await(() -> mine.isJoined() && othersRoom.getOccupants().stream()
                .anyMatch(o -> o.getResourceOrEmpty().toString().equals(me)));
    }

    /** Runs the app's send services until Bob has read a message of that type; returns its JSON. */
    private JSONObject received(String type) throws Exception {
        await(() -> {
            GroupUsers.runStarted(ChatHelperService.class, ChatSendMediaMessage.class);
            return bobReads.stream().anyMatch(m -> m.contains("\"type\":\"" + type + "\""));
        });
        for (String read : bobReads) {
            if (read.contains("\"type\":\"" + type + "\"")) {
                return new JSONObject(read);
            }
        }
        throw new AssertionError(bobReads.toString());
    }

    /** What another member's app downloads from that URL. */
    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The device's media store: one image, one video (newer), one audio file of 2:05. */
    public static class MediaStoreStandIn extends ReadOnlyProvider {
        static String image;
        static String video;
        static String audio;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().contains("/audio/")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "artist", "album", "duration",
                        "_display_name", "album_id"});
                cursor.addRow(new Object[]{1L, audio, "Band", "Album", 125_000L, "song.mp3", 9L});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED});
            if (uri.getPath().contains("/images/")) {
                cursor.addRow(new Object[]{image, 100L});
            } else if (uri.getPath().contains("/video/")) {
                cursor.addRow(new Object[]{video, 200L});
            }
            return cursor;
        }
    }

    /** The phone's contacts: each picked row is Carol's number. */
    public static class ContactsStandIn extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(Arrays.stream(projection)
                    .map(column -> column.equals("data1") ? "+4915550123" : "Carol Climber").toArray());
            return cursor;
        }
    }
}
