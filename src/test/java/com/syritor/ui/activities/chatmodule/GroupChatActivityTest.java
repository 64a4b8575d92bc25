package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.syritor.R;
import com.syritor.ui.activities.MainActivity;
import com.syritor.StandIns;
import com.syritor.util.AppPref;
import com.syritor.util.AppSettings;
import com.syritor.api.RetrofitClient;
import com.syritor.chat.adapter.MessageAdapter;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.user.UserCursor;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.model.request.UploadRequest;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.model.chatmodel.api_requestmodel.CreateGroupRequest;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.services.chathelper.DownloadFileService;
import com.syritor.services.chathelper.ChatSendGroupErrorMessage;
import com.syritor.services.chathelper.ChatSendSecretMessage;
import com.syritor.services.chathelper.ChatSendState;
import com.syritor.services.chathelper.ChatService;
import com.syritor.services.chathelper.MediaPlayerService;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageSentTimeExtension;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageTimeExtension;
import com.syritor.util.ChatUtils.AudioRecordView;
import com.syritor.util.ChatUtils.ChatConstants;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.SUtils;
import com.syritor.util.audiorecorder.AudioRecordingService;

import net.igenius.mqttservice.MQTTServiceReceiver;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.json.JSONObject;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group chat screen: opened on a group, it sends what the user types into the MUC room, shows
 * what another member says there, tells the room while the user types, and leads to the group
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    @After
    public void disconnect() {
        GroupUsers.disconnectAll();
    }

    /** A group made by the app's user (room and server), joined by the member's phone. */
    static ChatDBUser group(String gid, String name, String type, AbstractXMPPConnection... members) throws Exception {
        ArrayList<String> names = new ArrayList<>();
        for (AbstractXMPPConnection member : members) {
            names.add(member.getUser().getLocalpart().toString());
        }
        ChatService.chatHelper.createRoom(gid, name, "", new ArrayList<>(names));
        CreateGroupRequest request = new CreateGroupRequest();
        request.setGroupUId(gid);
        request.setGroupName(name);
        request.setGroupType(type);
        request.setPrivate(true);
        request.setUsers(names);
        RetrofitClient.getApiService(ChatApiService.class).createGroup(request).execute();
        return ChatActivityTest.storedUser(gid);
    }

    static MultiUserChat join(AbstractXMPPConnection member, String gid) throws Exception {
        MultiUserChat room = MultiUserChatManager.getInstanceFor(member)
                .getMultiUserChat(JidCreate.entityBareFrom(gid + "@conference.chat.example"));
        room.join(Resourcepart.from(member.getUser().getLocalpart().toString()));
        return room;
    }

    static GroupChatActivity open(ChatDBUser group) {
        return screen(group).get();
    }

    static ActivityController<GroupChatActivity> screen(ChatDBUser group) {
        Application app = RuntimeEnvironment.getApplication();
        ChatActivityTest.bindable(app, MediaPlayerService.class);
        ChatActivityTest.bindable(app, AudioRecordingService.class);
        return Robolectric.buildActivity(GroupChatActivity.class, GroupChatActivity.newIntent(app, group, false)).setup();
    }

    /** The text the app's user wrote into a room message, as another member's app reads it. */
    static String text(org.jivesoftware.smack.packet.Message message) {
        return ChatUtility.getDecodedMessage(ChatUtility.getDecodedMessage(SUtils.dcrypt(message.getBody())));
    }

    @Test
    public void sendsAndShowsRoomMessagesAndOpensTheSettings() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        ChatDBUser group = group(gid, "Hikers", "group", bob);
        MultiUserChat bobsRoom = join(bob, gid);
        List<String> bobReads = new CopyOnWriteArrayList<>();
        bobsRoom.addMessageListener(m -> bobReads.add(m.getBody() != null ? text(m)
                : m.getExtension(ChatStateExtension.NAMESPACE) instanceof ChatStateExtension
                ? ((ChatStateExtension) m.getExtension(ChatStateExtension.NAMESPACE)).getChatState().name() : ""));

        GroupChatActivity activity = open(group);
        AudioRecordView composer = activity.findViewById(R.id.recordingView);
        composer.getMessageView().setText("see you at the summit");
        GroupUsers.runStarted(ChatSendState.class);
        await(() -> bobReads.contains("composing"));
        composer.getSendView().performClick();
        GroupUsers.runStarted(ChatHelperService.class);
        await(() -> bobReads.contains("see you at the summit"));

        post(bobsRoom, "bring water");
        MessageAdapter adapter = (MessageAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        await(() -> shown(adapter).contains("bring water"));

        activity.findViewById(R.id.group_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GroupSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(gid, settings.getStringExtra("groupId"));
    }

    /**
     * A member who is not the owner: the group comes with the group list that MainActivity fetches,
     * and the member writes to the room but has no microphone.
     */
    @Test
    public void memberWhoIsNotTheOwnerWritesButHasNoMicrophone() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        String alice = GroupUsers.appUser();
        String gid = "club" + System.currentTimeMillis();
        MultiUserChat bobsRoom = GroupUsers.groupOf(bob, gid, "Bob's club", "group", true, alice);
        List<String> bobReads = new CopyOnWriteArrayList<>();
        bobsRoom.addMessageListener(m -> bobReads.add(m.getBody() != null ? text(m) : ""));
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> bobsRoom.getOccupants().size() == 2);

        GroupChatActivity activity = open(ChatActivityTest.storedUser(gid));
        AudioRecordView composer = activity.findViewById(R.id.recordingView);
        composer.getMessageView().setText("meet at eight");
        assertTrue(composer.getSendView().isShown());
        composer.getSendView().performClick();
        GroupUsers.runStarted(ChatHelperService.class);
        await(() -> bobReads.contains("meet at eight"));
        // The bar's last view is its microphone, shown for an empty field unless recording is off.
        assertFalse(composer.getChildAt(composer.getChildCount() - 1).isShown());
    }

    /**
     * A subscriber: the app's user joins another member's public channel by its invite link (as
     * MainActivity hands the link on), reads what the owner posts there, and mutes it for 8 hours.
     */
    @Test
    public void joinsAChannelByLinkReadsAndMutesIt() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        String alice = GroupUsers.appUser();
        String bobName = bob.getUser().getLocalpart().toString();
        String gid = "news" + System.currentTimeMillis();
        MultiUserChat bobsRoom = GroupUsers.groupOf(bob, gid, "Bob's news", "channel", false);

        String link = "http://channel.chatapp.example/" + SUtils.encryptUrl(gid + "/inviter/" + bobName);
        String[] parameters = ChatUtility.getGroupAndInvitor(link);
        ChatService.chatHelper.joinChannelviaLink(parameters[0], parameters[1]);
        ChatApiService api = RetrofitClient.getApiService(ChatApiService.class);
        await(() -> bobsRoom.getOccupants().size() == 2);
        GroupUsers.await(() -> {
            try {
                return api.getGroupInfo(gid).execute().body().object.getMyInfo() != null;
            } catch (Exception e) {
                return false;
            }
        });

        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(gid);
        UserCursor row = query.query(RuntimeEnvironment.getApplication().getContentResolver());
        row.moveToFirst();
        GroupChatActivity activity = open(ChatUtility.getUser(row));
        row.close();
        post(bobsRoom, "new route opened");
        post(bobsRoom, "hut closed");
        MessageAdapter adapter = (MessageAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        await(() -> shown(adapter).containsAll(List.of("new route opened", "hut closed")));

        // A subscriber has no composer, only the mute bar.
        TextView mute = activity.findViewById(R.id.tvJoinMute);
        await(() -> mute.isShown());
        mute.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
        await(() -> mute.getText().toString().equals("Unmute"));
        UserCursor muted = query.query(activity.getContentResolver());
        muted.moveToFirst();
        assertEquals("8hours", muted.getMuteTimeStart());
        muted.close();
    }

    /**
     * Live location: the place picked on the map goes to the room as a live-location message, and
     * its position to the message's MQTT topic on mosquitto, where the members' apps listen.
     */
    @Test
    public void sharesALiveLocation() throws Exception {
        StandIns.mosquitto();
        AbstractXMPPConnection bob = GroupUsers.member();
        GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        ChatDBUser group = group(gid, "Hikers", "group", bob);
        List<String> bobReads = new CopyOnWriteArrayList<>();
        join(bob, gid).addMessageListener(m -> bobReads.add(m.getBody() == null ? "" : text(m)));
        BlockingQueue<String> positions = new LinkedBlockingQueue<>();
        MqttClient bobsBroker = new MqttClient(AppSettings.get(AppSettings.KEY_MQTT_BROKER, ""),
                "bob-" + System.nanoTime(), new MemoryPersistence());
        bobsBroker.connect();
        bobsBroker.subscribe(gid + "/#", (t, m) -> positions.add(t + " " + new String(m.getPayload())));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The app connects to the broker when its first subscription finds no connection and
        // subscribes again once connected (or at once, when an earlier test left the connection
        // up): the next share, after that subscription, publishes through the connection.
        AtomicBoolean subscribed = new AtomicBoolean();
        MQTTServiceReceiver appsBroker = new MQTTServiceReceiver() {
            @Override public void onConnectionStatus(Context context, boolean connected) { }
            @Override public void onConnectionSuccessful(Context context, String requestId) { }
            @Override public void onException(Context context, String requestId, Exception e) { }
            @Override public void onMessageArrived(Context context, String topic, byte[] payload) { }
            @Override public void onPublishSuccessful(Context context, String requestId, String topic) { }
            @Override public void onSubscriptionError(Context context, String requestId, String topic, Exception e) { }
            @Override public void onSubscriptionSuccessful(Context context, String requestId, String topic) {
                subscribed.set(true);
            }
        };
        appsBroker.register(app);
        ActivityController<GroupChatActivity> screen = screen(group);
        GroupChatActivity activity = screen.get();
        shareLiveLocation(activity, locations);
        await(subscribed::get);
        positions.clear();
        shareLiveLocation(activity, locations);
        GroupUsers.runStarted(ChatHelperService.class);
        await(() -> bobReads.stream().anyMatch(m -> m.contains("\"isStartLiveLocation\":true")));
        String shared = positions.poll(5, TimeUnit.SECONDS);
        appsBroker.unregister(app);
        // Closed, so that the app's late copy of its own share reaches no screen in a later test.
        screen.pause().stop().destroy();
        bobsBroker.disconnect();
        bobsBroker.close();
        String[] topicAndPayload = shared.split(" ", 2);
        assertTrue(topicAndPayload[0].startsWith(gid + "/" + AppPref.getUser().getUserId() + "/"));
        JSONObject position = new JSONObject(topicAndPayload[1]);
        assertEquals("47.42", position.getString("lati"));
        assertEquals("10.98", position.getString("long"));
        assertEquals("No", position.getString("isStop"));
    }

    /**
     * GR15: a member's self-destructing text shows hidden; tapped, it shows and is gone from the
     * chat and the store after its seconds, also when its time runs out while the screen is
     * paused under a prompt (the countdown then deletes the row itself).
     */
    @Test
    public void secretRoomMessageIsGoneAfterItsTime() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        ChatDBUser group = group(gid, "Hikers", "group", bob);
        MultiUserChat bobsRoom = join(bob, gid);
        GroupChatActivity activity = open(group);
        MessageAdapter adapter = (MessageAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();

        for (String text : new String[] {"hush", "psst"}) {
            org.jivesoftware.smack.packet.Message secret = post(bobsRoom, text + ChatConstants.SECRETMESSAGEFORMATE + "2");
            await(() -> shown(adapter).stream().anyMatch(m -> m.startsWith(text)));
            RecyclerView list = activity.findViewById(R.id.recyclerview);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            int position = shown(adapter).size() - 1;
            TextView hidden = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_text);
            assertEquals(activity.getString(R.string.secret_msg), hidden.getText().toString());

            hidden.performClick();
            assertEquals(text, hidden.getText().toString().trim());
            if (text.equals("psst")) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            }
            GroupUsers.runStarted(ChatSendSecretMessage.class);
            await(() -> shown(adapter).stream().noneMatch(m -> m.startsWith(text)));
            MessageQuery query = new MessageQuery();
            query.whereStanzaIdIn(secret.getStanzaId());
            MessageCursor stored = query.query(activity.getContentResolver());
            assertEquals(0, stored.getCount());
            stored.close();
        }
    }

    /**
     * GR14: a text that failed to go out while offline goes to the room when the chat is opened
     * again online (the room is joined anew and its failed messages are sent).
     */
    @Test
    public void failedRoomMessageIsSentWhenTheChatOpensAgain() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        ChatDBUser group = group(gid, "Hikers", "group", bob);
        List<String> bobReads = new CopyOnWriteArrayList<>();
        join(bob, gid).addMessageListener(m -> bobReads.add(m.getBody() == null ? "" : text(m)));
        GroupChatActivity activity = open(group);
        sendOffline(activity, "wait for me");
        assertFalse(bobReads.contains("wait for me"));

        activity.finish();
        open(group);
        await(() -> {
            GroupUsers.runStarted(ChatSendGroupErrorMessage.class);
            return bobReads.contains("wait for me");
        });
    }

    /**
     * GR13: a member's voice message is fetched from the media store when it shows, and plays on a
     * tap of its play button.
     */
    @Test
    public void receivedVoiceMessageIsFetchedAndPlays() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        ChatDBUser group = group(gid, "Hikers", "group", bob);
        MultiUserChat bobsRoom = join(bob, gid);
        // Bob's phone uploads the recording to its pre-signed URL.
        byte[] voice = new byte[6000];
        voice[0] = 7;
        String key = upload(bob, bob.getUser().getLocalpart() + "_" + System.currentTimeMillis() + ".m4a", "audio", voice);

        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MediaPlayerService.class);
        MediaPlayerService player = Robolectric.buildService(MediaPlayerService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MediaPlayerService.class), player.onBind(bind));
        ChatActivityTest.bindable(app, AudioRecordingService.class);
        GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class,
                GroupChatActivity.newIntent(app, group, false)).setup().get();
        MessageAdapter adapter = (MessageAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        RecyclerView list = activity.findViewById(R.id.recyclerview);

        post(bobsRoom, new JSONObject().put("type", "audio").put("amazone_image_key", key)
                .put("message", "").put("duration", 3).toString());
        Message[] fetched = new Message[1];
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            GroupUsers.runStarted(DownloadFileService.class);
            for (Message m : adapter.getMessages()) {
                if (m.getMsg().contains(key) && "downloadingdone".equals(m.getMsgAction())) fetched[0] = m;
            }
            return fetched[0] != null;
        });
        assertArrayEquals(voice, Files.readAllBytes(new File(fetched[0].getLocalFileUrl()).toPath()));

        // The host's part: the phone's decoder reads the file as three seconds of sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fetched[0].getLocalFileUrl()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        list.findViewHolderForAdapterPosition(adapter.getMessages().indexOf(fetched[0])).itemView
                .findViewById(R.id.img_toggle_download_play).performClick();
        await(player::isPlaying);
    }

    /** GR13: a member's photo shows in the chat and opens in the media slider on a tap. */
    @Test
    public void receivedPhotoOpensInTheSlider() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        ChatDBUser group = group(gid, "Hikers", "group", bob);
        MultiUserChat bobsRoom = join(bob, gid);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String key = upload(bob, bob.getUser().getLocalpart() + "_" + System.currentTimeMillis() + ".png", "image", png.toByteArray());
        GroupChatActivity activity = open(group);
        MessageAdapter adapter = (MessageAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        RecyclerView list = activity.findViewById(R.id.recyclerview);

        post(bobsRoom, new JSONObject().put("type", "image").put("amazone_image_key", key).toString());
        Message[] shown = new Message[1];
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (Message m : adapter.getMessages()) {
                if (m.getMsg().contains(key) && "downloadingdone".equals(m.getMsgAction())) shown[0] = m;
            }
            return shown[0] != null;
        });
        list.findViewHolderForAdapterPosition(adapter.getMessages().indexOf(shown[0])).itemView
                .findViewById(R.id.msg_img).performClick();
        Intent slide = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSlider.class.getName(), slide.getComponent().getClassName());
        ImageSlider slider = Robolectric.buildActivity(ImageSlider.class, slide).setup().get();
        assertEquals(1, ((ViewPager) slider.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** A file another member's phone put into the media store through its pre-signed URL: its key. */
    static String upload(AbstractXMPPConnection member, String key, String type, byte[] bytes) throws Exception {
        UploadRequest upload = new UploadRequest();
        upload.setKeys(new ArrayList<>(List.of(key)));
        upload.setType(type);
        String url = GroupUsers.as(member, () -> RetrofitClient.getApiService(AuthApiService.class)
                .getPresignedURL(SUtils.generateString(upload)).execute()).body().list.get(0);
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(bytes);
        assertEquals(200, put.getResponseCode());
        return key;
    }

    /**
     * The app's user shares a live location for 15 minutes from the chat's location button, at
     * 47.42, 10.98 as the device's GPS gives it.
     */
    static void shareLiveLocation(GroupChatActivity activity, LocationManager locations) {
        activity.findViewById(R.id.btn_location_send).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, pick).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.42);
        fix.setLongitude(10.98);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        maps.findViewById(R.id.share_live_location).performClick();
        maps.findViewById(R.id.min_15).performClick();
        maps.findViewById(R.id.send_button).performClick();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(maps).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Sends that text with the network down, waits until it shows as failed, then brings the
     * network back.
     */
    static void sendOffline(GroupChatActivity activity, String text) throws InterruptedException {
        MessageAdapter adapter = (MessageAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        AudioRecordView composer = activity.findViewById(R.id.recordingView);
        composer.getMessageView().setText(text);
        composer.getSendView().performClick();
        GroupUsers.runStarted(ChatHelperService.class);
        await(() -> adapter.getMessages().stream().anyMatch(m -> text.equals(m.getMsg()) && m.isError() == 1));
        shadowOf(network).setActiveNetworkInfo(online);
    }

    /** The time of the last post: no two posts of a member's app carry the same millisecond. */
    private static long lastPost;

    /**
     * Says the text in the room as a member's app does; returns the message sent. Each post has a
     * time of its own: the app takes two messages of one sender with the same time for one message
     * sent twice (a resend keeps its first time under a new stanza id) and stores only the first.
     */
    static org.jivesoftware.smack.packet.Message post(MultiUserChat room, String text) throws Exception {
        org.jivesoftware.smack.packet.Message message = room.createMessage();
        message.setBody(SUtils.encrypt(ChatUtility.getEncodedMessage(text)).replace("\n", ""));
        String now = "" + (lastPost = Math.max(System.currentTimeMillis(), lastPost + 1));
        message.addExtension(new ChatMessageTimeExtension(now));
        message.addExtension(new ChatMessageSentTimeExtension(now));
        room.sendMessage(message);
        return message;
    }

    static List<String> shown(MessageAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (Message message : adapter.getMessages()) {
            out.add(message.getMsg());
        }
        return out;
    }
}
