package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.chat.adapter.MessageAdapter;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.util.AppSettings;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group chat screen and another member of its room: the member's typing shows in the header,
 * a message of the member's is copied, starred, forwarded and deleted from the selection bar, and
 * translated; the member's live location is watched and the user's own is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActionsTest {

    private final List<String> bobReads = new CopyOnWriteArrayList<>();
    private AbstractXMPPConnection bob;
    private MultiUserChat bobsRoom;
    private GroupChatActivity activity;
    private MessageAdapter adapter;
    private Application app;

    @Before
    public void openGroupWithBob() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bob = GroupUsers.member();
        String me = GroupUsers.appUser();
        GroupUsers.contact(bob, "Bob Stone");
        String gid = "tkngroup" + System.currentTimeMillis();
        ChatDBUser group = GroupChatActivityTest.group(gid, "Hikers", "group", bob);
        bobsRoom = GroupChatActivityTest.join(bob, gid);
        bobsRoom.addMessageListener(m -> bobReads.add(m.getBody() == null ? "" : GroupChatActivityTest.text(m)));
        activity = GroupChatActivityTest.open(group);
        GroupChatAttachmentsTest.awaitScreenInRoom(bobsRoom, me);
        adapter = (MessageAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
    }

    @After
    public void disconnect() {
        GroupUsers.disconnectAll();
    }

    /** GR3: while Bob types in the room, the header says so; when he pauses, it is gone. */
    @Test
    public void membersTypingShowsInTheHeader() throws Exception {
        TextView header = activity.findViewById(R.id.action_bar_sub_title);
        bobsState(ChatState.composing);
        await(() -> ("Bob " + activity.getString(R.string.typing)).contentEquals(header.getText()));
        bobsState(ChatState.paused);
        await(() -> header.getVisibility() == View.GONE);
    }

    /** GR10: Bob's message is copied, starred, forwarded to Bob's own chat, and deleted. */
    @Test
    public void selectedMessageIsCopiedStarredForwardedAndDeleted() throws Exception {
        List<String> bobsInbox = new CopyOnWriteArrayList<>();
        ChatManager.getInstanceFor(bob).addIncomingListener((from, m, chat) -> bobsInbox.add(GroupChatActivityTest.text(m)));
        Message said = bobSays("bring water");

        select(said);
        activity.findViewById(R.id.lp_copy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("bring water", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        select(said);
        activity.findViewById(R.id.lp_star).performClick();
        assertEquals("message_stared", stored(said).getStared());

        select(said);
        activity.findViewById(R.id.lp_forward).performClick();
        Intent forward = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Android parcels the intent as the screen starts, so the forward screen holds the
        // selection as it was; Robolectric hands on the chat's own list, emptied after the tap.
        forward.putExtra("selectedMsg", new ArrayList<>(Collections.singletonList(said)));
        ForwardContactActivity contacts = Robolectric.buildActivity(ForwardContactActivity.class, forward).setup().get();
        RecyclerView list = contacts.findViewById(R.id.recyclerView);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.start_friend_chat).performClick();
        contacts.findViewById(R.id.fab).performClick();
        shadowOf(activity).receiveResult(forward, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        await(() -> {
            GroupUsers.runStarted(ChatHelperService.class);
            return bobsInbox.contains("bring water");
        });

        select(said);
        activity.findViewById(R.id.lp_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
        await(() -> stored(said) == null && !GroupChatActivityTest.shown(adapter).contains("bring water"));
    }

    /** GR11: Bob's message translated to English, as the translation service answers it. */
    @Test
    public void selectedMessageIsTranslated() throws Exception {
        select(bobSays("Wasser mitbringen"));
        activity.findViewById(R.id.lp_privacy).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_dialog_privacy).performClick();
        TextView translated = dialog.findViewById(R.id.tvTranslatedResponse);
        await(() -> "Wasser mitbringen".contentEquals(translated.getText()));
        assertEquals("Translated", ((TextView) dialog.findViewById(R.id.dialog_bar_title)).getText().toString());
    }

    /**
     * GR9: the app's user watches Bob's live location on the map as Bob's app publishes it, then
     * stops its own live location: Bob's app hears the stop on the topic and in the room.
     */
    @Test
    public void liveLocationIsWatchedAndStopped() throws Exception {
        StandIns.mosquitto();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        MqttClient bobsBroker = new MqttClient(AppSettings.get(AppSettings.KEY_MQTT_BROKER, ""),
                "bob-" + System.nanoTime(), new MemoryPersistence());
        bobsBroker.connect();
        String gid = bobsRoom.getRoom().getLocalpart().toString();
        bobsBroker.subscribe(gid + "/#", (t, m) -> heard.add(t + " " + new String(m.getPayload())));

        // Bob shares his live location for 15 minutes, as his app sends it.
        String bobsTopic = gid + "/77/" + System.currentTimeMillis();
        JSONObject live = new JSONObject().put("type", "location").put("location_url", "http://maps.example/static")
                .put("message", "").put("lat", "46.5").put("long", "11.3").put("time", "15")
                .put("isStartLiveLocation", true).put("mqttId", bobsTopic);
        Message bobsShare = bobSays(live.toString());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        layout(list);
        list.findViewHolderForAdapterPosition(adapter.getMessages().indexOf(bobsShare)).itemView
                .findViewById(R.id.msg_view_live_location).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(bobsTopic, view.getStringExtra("KEY_INTENT_TOPIC"));
        ViewLiveLocationActivity watcher = Robolectric.buildActivity(ViewLiveLocationActivity.class, view).setup().get();
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) watcher.getSupportFragmentManager().findFragmentById(R.id.view_live_location)).getMapAsync(map::set);
        await(() -> {
            try {
                bobsBroker.publish(bobsTopic, new MqttMessage(("{\"lati\":\"46.51\",\"long\":\"11.31\",\"topicName\":\""
                        + bobsTopic + "\",\"isStop\":\"No\"}").getBytes()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return map.get() != null && !map.get().getMarkers().isEmpty();
        });
        assertEquals(46.51, map.get().getMarkers().get(0).getPosition().latitude, 1e-9);

        // The app's user shares a live location, then stops it from its bubble.
        GroupChatActivityTest.shareLiveLocation(activity, locations);
        await(() -> {
            GroupUsers.runStarted(ChatHelperService.class);
            return bobReads.stream().anyMatch(m -> m.contains("\"isStartLiveLocation\":true"));
        });
        await(() -> adapter.getMessages().stream().anyMatch(m -> m.getViewType() == 5));
        Message mine = adapter.getMessages().stream().filter(m -> m.getViewType() == 5).findFirst().get();
        String myTopic = new JSONObject(mine.getMsg()).getString("mqttId");
        heard.clear();
        layout(list);
        list.findViewHolderForAdapterPosition(adapter.getMessages().indexOf(mine)).itemView
                .findViewById(R.id.msg_stop_live_location).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> {
            GroupUsers.runStarted(ChatHelperService.class);
            return bobReads.stream().anyMatch(m -> m.contains("\"isStartLiveLocation\":false"));
        });
        String stop = heard.poll(10, TimeUnit.SECONDS);
        bobsBroker.disconnect();
        bobsBroker.close();
        assertEquals(myTopic, stop.split(" ", 2)[0]);
        assertEquals("Yes", new JSONObject(stop.split(" ", 2)[1]).getString("isStop"));
    }

    private void bobsState(ChatState state) throws Exception {
        org.jivesoftware.smack.packet.Message message = bobsRoom.createMessage();
        message.addExtension(new ChatStateExtension(state));
        bobsRoom.sendMessage(message);
    }

    /** Bob's text as his app sends it to the room; returns it once the screen shows it. */
    private Message bobSays(String text) throws Exception {
        GroupChatActivityTest.post(bobsRoom, text);
        await(() -> GroupChatActivityTest.shown(adapter).contains(text));
        for (Message shown : adapter.getMessages()) {
            if (text.equals(shown.getMsg())) {
                return shown;
            }
        }
        throw new AssertionError(text);
    }

    /** A long press on the message's bubble, which starts the selection bar. */
    private void select(Message message) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        layout(list);
        int position = adapter.getMessages().indexOf(message);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ow).performLongClick();
        assertFalse(adapter.selectedMessages.isEmpty());
    }

    private MessageCursor stored(Message message) {
        MessageQuery query = new MessageQuery();
        query.whereIdIn(message.get_id());
        MessageCursor cursor = query.query(app.getContentResolver());
        return cursor.moveToFirst() ? cursor : null;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
