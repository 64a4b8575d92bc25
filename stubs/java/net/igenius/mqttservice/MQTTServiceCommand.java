package net.igenius.mqttservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for {@code net.igenius.mqttservice.MQTTServiceCommand} (the library is not served): the
 * commands of the app's one MQTT connection, run over Eclipse Paho
 * ({@code org.eclipse.paho.client.mqttv3}). Each command returns its request id at once; its outcome
 * and every arriving message reach the registered {@link MQTTServiceReceiver}s on the main thread.
 * Topics subscribed with {@code autoResubscribe} are kept and subscribed again after every
 * successful {@link #connect}, so a subscription that failed for want of a connection takes effect
 * once one is made.
 */
public final class MQTTServiceCommand {

    private static final String TAG = "MQTTServiceCommand";
    private static final int QOS = 1;

    private static final Object LOCK = new Object();
    private static final Set<String> KEPT_TOPICS = new LinkedHashSet<>();
    private static final Set<String> PENDING_CONNECTS = new LinkedHashSet<>();
    private static MqttAsyncClient client;
    private static String brokerUri;

    private MQTTServiceCommand() {
    }

    /**
     * Connects to {@code brokerUri} (e.g. {@code tcp://host:1883}) as {@code clientId}; user name and
     * password may be null. When a connection to that broker is already up, it is kept and reported
     * as successful; while one is being made, this request is answered with its outcome.
     */
    public static String connect(Context context, String brokerUri, String clientId, String username, String password) {
        final Context app = context.getApplicationContext();
        final String requestId = UUID.randomUUID().toString();
        final MqttAsyncClient newClient;
        synchronized (LOCK) {
            if (client != null && brokerUri.equals(MQTTServiceCommand.brokerUri)) {
                if (client.isConnected()) {
                    report(app, event(MQTTServiceReceiver.EVENT_CONNECTION_SUCCESSFUL, requestId));
                    return requestId;
                }
                if (!PENDING_CONNECTS.isEmpty()) {
                    PENDING_CONNECTS.add(requestId);
                    return requestId;
                }
            }
            closeClient();
            PENDING_CONNECTS.clear();
            PENDING_CONNECTS.add(requestId);
            try {
                newClient = new MqttAsyncClient(brokerUri, clientId, new MemoryPersistence());
            } catch (MqttException | IllegalArgumentException e) {
                reportException(app, requestId, e);
                return requestId;
            }
            client = newClient;
            MQTTServiceCommand.brokerUri = brokerUri;
        }
        newClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                Log.w(TAG, "Connection lost", cause);
                report(app, event(MQTTServiceReceiver.EVENT_CONNECTION_STATUS, null)
                        .putExtra(MQTTServiceReceiver.EXTRA_CONNECTED, false));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                report(app, event(MQTTServiceReceiver.EVENT_MESSAGE_ARRIVED, null)
                        .putExtra(MQTTServiceReceiver.EXTRA_TOPIC, topic)
                        .putExtra(MQTTServiceReceiver.EXTRA_PAYLOAD, message.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        if (username != null) {
            options.setUserName(username);
        }
        if (password != null) {
            options.setPassword(password.toCharArray());
        }
        try {
            newClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    report(app, event(MQTTServiceReceiver.EVENT_CONNECTION_STATUS, null)
                            .putExtra(MQTTServiceReceiver.EXTRA_CONNECTED, true));
                    String[] requests;
                    String[] kept;
                    synchronized (LOCK) {
                        requests = takePendingConnects(newClient);
                        kept = KEPT_TOPICS.toArray(new String[0]);
                    }
                    for (String request : requests) {
                        report(app, event(MQTTServiceReceiver.EVENT_CONNECTION_SUCCESSFUL, request));
                    }
                    for (String topic : kept) {
                        subscribeNow(app, UUID.randomUUID().toString(), topic);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    String[] requests;
                    synchronized (LOCK) {
                        requests = takePendingConnects(newClient);
                    }
                    for (String request : requests) {
                        reportException(app, request, exception);
                    }
                }
            });
        } catch (MqttException e) {
            synchronized (LOCK) {
                takePendingConnects(newClient);
            }
            reportException(app, requestId, e);
        }
        return requestId;
    }

    /**
     * The connect requests waiting for {@code forClient}, now answered (called with LOCK held); none
     * when another client has replaced it.
     */
    private static String[] takePendingConnects(MqttAsyncClient forClient) {
        if (client != forClient) {
            return new String[0];
        }
        String[] requests = PENDING_CONNECTS.toArray(new String[0]);
        PENDING_CONNECTS.clear();
        return requests;
    }

    /**
     * Subscribes to {@code topics}. With {@code autoResubscribe} the topics are kept and subscribed
     * again after each successful {@link #connect}.
     */
    public static String subscribe(Context context, boolean autoResubscribe, String... topics) {
        Context app = context.getApplicationContext();
        String requestId = UUID.randomUUID().toString();
        for (String topic : topics) {
            if (autoResubscribe) {
                synchronized (LOCK) {
                    KEPT_TOPICS.add(topic);
                }
            }
            subscribeNow(app, requestId, topic);
        }
        return requestId;
    }

    /** Publishes {@code payload} on {@code topic}. */
    public static String publish(Context context, String topic, byte[] payload) {
        final Context app = context.getApplicationContext();
        final String requestId = UUID.randomUUID().toString();
        MqttAsyncClient current = connectedClient();
        if (current == null) {
            reportException(app, requestId, new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED));
            return requestId;
        }
        try {
            current.publish(topic, payload, QOS, false, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    report(app, event(MQTTServiceReceiver.EVENT_PUBLISH_SUCCESSFUL, requestId)
                            .putExtra(MQTTServiceReceiver.EXTRA_TOPIC, topic));
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    reportException(app, requestId, exception);
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            reportException(app, requestId, e);
        }
        return requestId;
    }

    private static void subscribeNow(final Context app, final String requestId, final String topic) {
        MqttAsyncClient current = connectedClient();
        if (current == null) {
            reportSubscriptionError(app, requestId, topic,
                    new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED));
            return;
        }
        try {
            current.subscribe(topic, QOS, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    int[] granted = asyncActionToken.getGrantedQos();
                    if (granted != null && granted.length > 0 && granted[0] == 0x80) {
                        reportSubscriptionError(app, requestId, topic,
                                new MqttException(MqttException.REASON_CODE_SUBSCRIBE_FAILED));
                        return;
                    }
                    report(app, event(MQTTServiceReceiver.EVENT_SUBSCRIPTION_SUCCESSFUL, requestId)
                            .putExtra(MQTTServiceReceiver.EXTRA_TOPIC, topic));
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    reportSubscriptionError(app, requestId, topic, exception);
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            reportSubscriptionError(app, requestId, topic, e);
        }
    }

    private static MqttAsyncClient connectedClient() {
        synchronized (LOCK) {
            return client != null && client.isConnected() ? client : null;
        }
    }

    /** Drops the current client, if any (called with LOCK held). */
    private static void closeClient() {
        if (client == null) {
            return;
        }
        try {
            client.disconnectForcibly(0, 1000);
        } catch (MqttException e) {
            Log.w(TAG, "Could not disconnect the previous client", e);
        }
        try {
            client.close(true);
        } catch (MqttException e) {
            Log.w(TAG, "Could not close the previous client", e);
        }
        client = null;
    }

    private static Intent event(String event, String requestId) {
        return new Intent(MQTTServiceReceiver.ACTION)
                .putExtra(MQTTServiceReceiver.EXTRA_EVENT, event)
                .putExtra(MQTTServiceReceiver.EXTRA_REQUEST_ID, requestId);
    }

    private static Exception asException(Throwable throwable) {
        return throwable instanceof Exception ? (Exception) throwable : new Exception(throwable);
    }

    private static void reportException(Context app, String requestId, Throwable throwable) {
        Log.w(TAG, "Request " + requestId + " failed", throwable);
        report(app, event(MQTTServiceReceiver.EVENT_EXCEPTION, requestId)
                .putExtra(MQTTServiceReceiver.EXTRA_EXCEPTION, asException(throwable)));
    }

    private static void reportSubscriptionError(Context app, String requestId, String topic, Throwable throwable) {
        Log.w(TAG, "Subscription to " + topic + " failed", throwable);
        report(app, event(MQTTServiceReceiver.EVENT_SUBSCRIPTION_ERROR, requestId)
                .putExtra(MQTTServiceReceiver.EXTRA_TOPIC, topic)
                .putExtra(MQTTServiceReceiver.EXTRA_EXCEPTION, asException(throwable)));
    }

    /**
     * Hands a report to the receivers registered when the main thread takes it up, after the work
     * it is doing now: a screen that gives a command in onCreate and registers its receiver in
     * onResume still hears the outcome. LocalBroadcastManager delivers it on the main thread.
     */
    private static void report(Context app, Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(app).sendBroadcast(intent));
    }
}
