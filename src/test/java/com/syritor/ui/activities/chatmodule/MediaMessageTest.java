package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.AddressBook;
import com.syritor.Host;
import com.syritor.R;
import com.syritor.api.RetrofitClient;
import com.syritor.chat.adapter.MessageAdapter2;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.model.request.UploadRequest;
import com.syritor.services.chathelper.AudioPlayerService;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.services.chathelper.ChatSendMediaMessage;
import com.syritor.services.chathelper.DownloadFileService;
import com.syritor.services.chathelper.MediaPlayerService;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.MessageUtills;
import com.syritor.util.SUtils;
import com.syritor.util.audiorecorder.AudioRecordingService;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * OC3: a document sent in a one-to-one chat goes through the server's pre-signed upload; its
 * message reaches the other user through prosody, who downloads the same bytes. An upload that
 * failed is sent again from the message's retry. The other way, the app downloads a document
 * the other user sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<org.jivesoftware.smack.packet.Message> bobInbox = new LinkedBlockingQueue<>();
    private AbstractXMPPConnection bob;
    private String bobName;
    private String me;
    private ChatActivity chat;

    /** The app's user in a chat with bob, another user, whose app gets the messages. */
    @Before
    public void openChatWithBob() throws Exception {
        Host.device();
        bob = GroupUsers.member();
        me = GroupUsers.appUser();
        bobName = GroupUsers.contact(bob, "Bob");
        bob.addAsyncStanzaListener(s -> bobInbox.add((org.jivesoftware.smack.packet.Message) s),
                MessageWithBodiesFilter.INSTANCE);
        chat = openChat(bobName);
    }

    @After
    public void disconnect() {
        GroupUsers.disconnectAll();
    }

    @Test
    public void documentGoesBothWaysAndAFailedUploadIsRetried() throws Exception {
        // The picked file cannot be read yet: the upload fails and the message offers a retry.
        File doc = new File(app.getCacheDir(), "notes.txt");
        doc.delete();
        chat.findViewById(R.id.btn_picture_send).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(2222, picker.requestCode);
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", doc.getPath()));
        await(() -> {
            GroupUsers.runStarted(ChatSendMediaMessage.class);
            return "uploadingfail".equals(sent(bobName).getAction());
        });
        long id = sent(bobName).getId();

        byte[] bytes = "meeting notes".getBytes(StandardCharsets.UTF_8);
        Files.write(doc.toPath(), bytes);
        RecyclerView list = chat.findViewById(R.id.recyclerview);
        MessageAdapter2 adapter = (MessageAdapter2) list.getAdapter();
        await(() -> "uploadingfail".equals(adapter.getMessages().get(position(adapter, id)).getMsgAction()));
        row(list, position(adapter, id)).findViewById(R.id.layout_retry).performClick();
        JSONObject got = new JSONObject(GroupChatActivityTest.text(next()));
        assertEquals("doc", got.getString("type"));
        assertEquals("notes.txt", got.getString("fname"));
        // The other user's app fetches the document by its key.
        Request fetch = new Request.Builder().url(ChatUtility.getAmazonImageURL(got.getString("amazone_image_key"), false)).build();
        assertArrayEquals(bytes, new OkHttpClient().newCall(fetch).execute().body().bytes());

        // The other way: bob uploads a document as his app does and sends its message.
        byte[] plan = "route plan".getBytes(StandardCharsets.UTF_8);
        String key = bobName + "_1.txt";
        UploadRequest request = new UploadRequest();
        request.setType("doc");
        request.setKeys(new ArrayList<>(List.of(key)));
        String url = GroupUsers.as(bob, () -> RetrofitClient.getApiService(AuthApiService.class)
                .getPresignedURL(SUtils.generateString(request)).execute().body().list.get(0));
        new OkHttpClient().newCall(new Request.Builder().url(url).put(RequestBody.create(null, plan)).build()).execute().close();
        org.jivesoftware.smack.packet.Message share = new org.jivesoftware.smack.packet.Message(
                JidCreate.from(me + "@chat.example"), org.jivesoftware.smack.packet.Message.Type.chat);
        share.setBody(SUtils.encrypt(ChatUtility.getEncodedMessage(MessageUtills.getDocumentJson("", key, "plan.txt"))).replace("\n", ""));
        bob.sendStanza(share);
        await(() -> received(bobName) != null);
        long receivedId = received(bobName).getId();
        await(() -> position(adapter, receivedId) >= 0);
        row(list, position(adapter, receivedId)); // shown on screen, the document is fetched
        await(() -> {
            GroupUsers.runStarted(DownloadFileService.class);
            return "downloadingdone".equals(received(bobName).getAction());
        });
        assertArrayEquals(plan, Files.readAllBytes(new File(received(bobName).getResource()).toPath()));
    }

    /** A contact from the phone's contacts and the current place reach the other user's app. */
    @Test
    public void contactAndPlaceReachTheOtherUser() throws Exception {
        AddressBook.add("Carol", "+4915112345");
        chat.findViewById(R.id.btn_contact_send).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(108, picker.requestCode);
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        JSONObject contact = new JSONObject(GroupChatActivityTest.text(next()));
        assertEquals("contact", contact.getString("type"));
        assertTrue(contact.toString().contains("+4915112345"));
        assertTrue(contact.toString().contains("Carol"));

        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        chat.findViewById(R.id.btn_location_send).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, pick).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.42);
        fix.setLongitude(10.98);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        maps.findViewById(R.id.my_current_location).performClick();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(maps).getResultIntent());
        JSONObject place = new JSONObject(GroupChatActivityTest.text(next()));
        assertEquals("location", place.getString("type"));
        assertEquals("47.42", place.getString("lat"));
        assertEquals("10.98", place.getString("long"));
    }

    /** A photo and a video taken with the camera go through the pre-signed upload to the other user. */
    @Test
    public void cameraPhotoAndVideoReachTheOtherUser() throws Exception {
        chat.findViewById(R.id.capture_image_directly).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);
        CameraGalleryActivity gallery = Robolectric.buildActivity(CameraGalleryActivity.class, camera.intent).setup().get();
        Intent capture = shadowOf(gallery).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

        JSONObject image = new JSONObject(GroupChatActivityTest.text(next()));
        assertEquals("image", image.getString("type"));
        byte[] uploaded = Files.readAllBytes(new File(document(bobName, "IMAGE_ME").getResource()).toPath());
        Request fetch = new Request.Builder().url(ChatUtility.getAmazonImageURL(image.getString("amazone_image_key"), false)).build();
        assertArrayEquals(uploaded, new OkHttpClient().newCall(fetch).execute().body().bytes());

        // A long press on the camera's button records a video.
        chat.findViewById(R.id.capture_image_directly).performClick();
        camera = shadowOf(chat).getNextStartedActivityForResult();
        gallery = Robolectric.buildActivity(CameraGalleryActivity.class, camera.intent).setup().get();
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        gallery.findViewById(R.id.cg_btnCapture).performLongClick();
        capture = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        byte[] clip = "a short clip".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), clip);
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

        JSONObject video = new JSONObject(GroupChatActivityTest.text(next()));
        assertEquals("video", video.getString("type"));
        fetch = new Request.Builder().url(ChatUtility.getAmazonVideoURL(video.getString("amazone_image_key"), false, false)).build();
        assertArrayEquals(clip, new OkHttpClient().newCall(fetch).execute().body().bytes());
    }

    /** A song picked from the phone's audio goes through the pre-signed upload to the other user. */
    @Test
    public void pickedAudioReachesTheOtherUser() throws Exception {
        File song = new File(app.getCacheDir(), "song.mp3");
        byte[] bytes = "a short song".getBytes(StandardCharsets.UTF_8);
        Files.write(song.toPath(), bytes);
        AudioStore.path = song.getPath();
        // The phone's player can play it (a tap on the song plays it while selecting it).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(125_000, 0));
        Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
        chat.findViewById(R.id.btn_video_send).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(36, picker.requestCode);
        ChatActivityTest.bindable(app, AudioPlayerService.class);
        AudioMediaScreenActivity audio = Robolectric.buildActivity(AudioMediaScreenActivity.class, picker.intent).setup().get();
        RecyclerView songs = audio.findViewById(R.id.recycler_view);
        row(songs, 0).performClick();
        audio.findViewById(R.id.btn_ok).performClick();
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(audio).getResultIntent());

        JSONObject sound = new JSONObject(GroupChatActivityTest.text(next()));
        assertEquals("audio", sound.getString("type"));
        assertTrue(sound.toString().contains("125"));
        Request fetch = new Request.Builder().url(ChatUtility.getAmazonImageURL(sound.getString("amazone_image_key"), false)).build();
        assertArrayEquals(bytes, new OkHttpClient().newCall(fetch).execute().body().bytes());
    }

    /** The phone's audio files: one song of 2:05. */
    public static class AudioStore extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "artist", "album", "duration", "_display_name", "album_id"});
            if (uri.getPath().contains("/audio/")) {
                cursor.addRow(new Object[]{"1", path, "Band", "Album", 125_000L, "song.mp3", "9"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The next message the other user gets, while the app's delayed sends and services run. */
    private org.jivesoftware.smack.packet.Message next() throws InterruptedException {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            GroupUsers.runStarted(ChatSendMediaMessage.class, ChatHelperService.class);
            return !bobInbox.isEmpty();
        });
        return bobInbox.poll();
    }

    private ChatActivity openChat(String jid) {
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(jid);
        UserCursor cursor = query.query(app.getContentResolver());
        cursor.moveToFirst();
        ChatDBUser user = ChatUtility.getUser(cursor);
        cursor.close();
        ChatActivityTest.bindable(app, MediaPlayerService.class);
        ChatActivityTest.bindable(app, AudioRecordingService.class);
        return Robolectric.buildActivity(ChatActivity.class, ChatActivity.newIntent(app, user, false)).setup().get();
    }

    /** The app's document message to the user, as stored. */
    private Row sent(String jid) {
        return document(jid, "DOC_ME");
    }

    /** The user's document message to the app, as stored. */
    private Row received(String jid) {
        return document(jid, "DOC_USER");
    }

    private Row document(String jid, String type) {
        MessageQuery query = new MessageQuery();
        // Received messages are stored with their type in lower case.
        query.whereMsgTypeIn(type, type.toLowerCase());
        try (MessageCursor cursor = query.query(app.getContentResolver())) {
            while (cursor.moveToNext()) {
                if (jid.equals(cursor.getToUser()) || jid.equals(cursor.getFromUser())) {
                    return new Row(cursor.getId(), cursor.getAction(), cursor.getResource());
                }
            }
        }
        return null;
    }

    /** A stored message: its id, media action and local file. */
    private static final class Row {
        final long id;
        final String action;
        final String resource;

        Row(long id, String action, String resource) {
            this.id = id;
            this.action = action;
            this.resource = resource;
        }

        long getId() {
            return id;
        }

        String getAction() {
            return action;
        }

        String getResource() {
            return resource;
        }
    }

    private static int position(MessageAdapter2 adapter, long id) {
        for (int i = 0; i < adapter.getMessages().size(); i++) {
            Message message = adapter.getMessages().get(i);
            if (message != null && message.get_id() == id) return i;
        }
        return -1;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
