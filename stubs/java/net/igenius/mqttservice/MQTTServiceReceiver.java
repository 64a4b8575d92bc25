package net.igenius.mqttservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Stand-in for {@code net.igenius.mqttservice.MQTTServiceReceiver} (the library is not served):
 * receives, on the main thread, what the MQTT connection run by {@link MQTTServiceCommand} reports,
 * once {@link #register(Context)} has been called.
 */
public abstract class MQTTServiceReceiver extends BroadcastReceiver {

    static final String ACTION = "net.igenius.mqttservice.BROADCAST";
    static final String EXTRA_EVENT = "event";
    static final String EXTRA_REQUEST_ID = "requestId";
    static final String EXTRA_TOPIC = "topic";
    static final String EXTRA_PAYLOAD = "payload";
    static final String EXTRA_CONNECTED = "connected";
    static final String EXTRA_EXCEPTION = "exception";

    static final String EVENT_CONNECTION_STATUS = "connectionStatus";
    static final String EVENT_CONNECTION_SUCCESSFUL = "connectionSuccessful";
    static final String EVENT_EXCEPTION = "exception";
    static final String EVENT_MESSAGE_ARRIVED = "messageArrived";
    static final String EVENT_SUBSCRIPTION_SUCCESSFUL = "subscriptionSuccessful";
    static final String EVENT_SUBSCRIPTION_ERROR = "subscriptionError";
    static final String EVENT_PUBLISH_SUCCESSFUL = "publishSuccessful";

    /** Starts receiving the reports. */
    public void register(Context context) {
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(this, new IntentFilter(ACTION));
    }

    /** Stops receiving the reports. */
    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (event == null) {
            return;
        }
        String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
        String topic = intent.getStringExtra(EXTRA_TOPIC);
        Exception exception = (Exception) intent.getSerializableExtra(EXTRA_EXCEPTION);
        switch (event) {
            case EVENT_CONNECTION_STATUS:
                onConnectionStatus(context, intent.getBooleanExtra(EXTRA_CONNECTED, false));
                break;
            case EVENT_CONNECTION_SUCCESSFUL:
                onConnectionSuccessful(context, requestId);
                break;
            case EVENT_EXCEPTION:
                onException(context, requestId, exception);
                break;
            case EVENT_MESSAGE_ARRIVED:
                onMessageArrived(context, topic, intent.getByteArrayExtra(EXTRA_PAYLOAD));
                break;
            case EVENT_SUBSCRIPTION_SUCCESSFUL:
                onSubscriptionSuccessful(context, requestId, topic);
                break;
            case EVENT_SUBSCRIPTION_ERROR:
                onSubscriptionError(context, requestId, topic, exception);
                break;
            case EVENT_PUBLISH_SUCCESSFUL:
                onPublishSuccessful(context, requestId, topic);
                break;
            default:
                break;
        }
    }

    /** The connection to the broker came up (true) or went down (false). */
    public abstract void onConnectionStatus(Context context, boolean connected);

    /** The connect request {@code requestId} succeeded. */
    public abstract void onConnectionSuccessful(Context context, String requestId);

    /** The request {@code requestId} (connect or publish) failed. */
    public abstract void onException(Context context, String requestId, Exception exception);

    /** A message arrived on a subscribed topic. */
    public abstract void onMessageArrived(Context context, String topic, byte[] payload);

    /** The subscribe request {@code requestId} for {@code topic} succeeded. */
    public abstract void onSubscriptionSuccessful(Context context, String requestId, String topic);

    /** The subscribe request {@code requestId} for {@code topic} failed. */
    public abstract void onSubscriptionError(Context context, String requestId, String topic, Exception exception);

    /** The publish request {@code requestId} on {@code topic} was delivered to the broker. */
    public abstract void onPublishSuccessful(Context context, String requestId, String topic);
}
