package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.util.AppSettings;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live location through mosquitto: the live-location screen connects to the broker of the
 * settings place, its LocationPublisher publishes each fix of the device on the message's topic,
 * a subscriber of that topic receives it, and the screen, subscribed too, puts it on its map.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewLiveLocationActivityTest {

    @Test
    public void locationFixReachesSubscribersOfTheTopic() throws Exception {
        StandIns.mosquitto();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String topic = "group" + System.nanoTime() + "/42/" + System.currentTimeMillis();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        MqttClient subscriber = new MqttClient(AppSettings.get(AppSettings.KEY_MQTT_BROKER, ""),
                "test-" + System.nanoTime(), new MemoryPersistence());
        subscriber.connect();
        subscriber.subscribe(topic, (t, m) -> received.add(new String(m.getPayload())));

        Intent intent = new Intent(app, ViewLiveLocationActivity.class)
                .putExtra("KEY_INTENT_FLAG", 53)
                .putExtra("KEY_INTENT_TOPIC", topic)
                .putExtra("KEY_INTENT_IS_START_LIVE_LOCATION", true);
        FragmentActivity screen = Robolectric.buildActivity(ViewLiveLocationActivity.class, intent).setup().get();

        // A fix every 20 s, as the publisher asks for, until one gets through.
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        String payload = null;
        for (int i = 1; i <= 50 && payload == null; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.52);
            fix.setLongitude(13.405);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + TimeUnit.SECONDS.toNanos(20L * i));
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            payload = received.poll(100, TimeUnit.MILLISECONDS);
        }
        subscriber.disconnect();
        subscriber.close();
        assertNotNull("no fix reached the subscriber", payload);
        JSONObject json = new JSONObject(payload);
        assertEquals("52.52", json.getString("lati"));
        assertEquals("13.405", json.getString("long"));
        assertEquals(topic, json.getString("topicName"));
        assertEquals("No", json.getString("isStop"));

        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.view_live_location))
                .getMapAsync(map::set);
        for (int i = 0; i < 200 && (map.get() == null || map.get().getMarkers().isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, map.get().getMarkers().size());
        assertEquals(52.52, map.get().getMarkers().get(0).getPosition().latitude, 1e-9);
    }
}
