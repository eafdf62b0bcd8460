/*
 * Wraps one Paho MqttAndroidClient that connects to serverURI with the current user's id and
 * access token, then runs in one of two modes chosen by isUser. In user mode it publishes a
 * retained announcement carrying this install's uuid and subscribes to the same user topic, so
 * that a different or missing uuid is reported to listeners as a duplicated login. In device mode
 * it subscribes to a connection topic for each entry in deviceIds and, on the main thread, copies
 * the reported online state of the device and its channels into DeviceManager. The send methods
 * follow one pattern: start a 10 second RequestTimer, subscribe a one-shot reply listener on the
 * commands topic, then publish the request, so exactly one of the reply or the timeout reaches the
 * caller. userId is re-read from UserAgent before topics are built, and connection events are
 * fanned out to every registered OnMqttClientListener.
 */
package com.priveria.libs.hbird.net.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.priveria.libs.hbird.BaseApplication;
import com.priveria.libs.hbird.BaseInfo;
import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.auth.UserInfo;
import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.DeviceStateResponse;
import com.priveria.libs.hbird.device.StateChannel;
import com.priveria.libs.hbird.device.StateDevice;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.net.BaseCommandModel;
import com.priveria.libs.hbird.net.ErrorHandler;
import com.priveria.libs.hbird.net.mqtt.model.CommandReq;
import com.priveria.libs.hbird.net.mqtt.model.ConnectionModel;
import com.priveria.libs.hbird.net.mqtt.model.DeviceLoginModel;
import com.priveria.libs.hbird.net.mqtt.model.DeviceLoginReq;
import com.priveria.libs.hbird.net.mqtt.model.PlaybackModel;
import com.priveria.libs.hbird.net.mqtt.model.PlaybackReq;
import com.priveria.libs.hbird.net.mqtt.model.UserConnectionReq;
import com.priveria.libs.hbird.net.mqtt.sunapi.RequestSunapi;
import com.priveria.libs.hbird.net.mqtt.sunapi.SUNAPI_ERROR;
import com.priveria.libs.hbird.util.AppUtil;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.libs.hbird.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The same object serves as the client's connection callback, as the action listener for
 * connect(), and as a message listener, so onSuccess, onFailure, connectComplete and
 * messageArrived all arrive here.
 */
public class MqttClient implements MqttCallbackExtended, IMqttActionListener, IMqttMessageListener {

    /**
     * Client id is userId, the type letter and a generated TID joined by hyphens; with userId "u1"
     * it is "u1-a-" followed by the TID, and the short constructors give "-a-" followed by the
     * TID.
     */
    final String FORMAT_ID = "%s-%s-%s";
    final String FORMAT_TYPE = "a";
    /**
     * Retry budget used by retryConnection; each failure takes one, and connectComplete refills
     * it.
     */
    final int MAX_CONNECTION = 30;
    int retainConnection = MAX_CONNECTION;

    /**
     * QoS 2 (exactly once) is used for every subscription and for every message published by this
     * class.
     */
    final int QOS = 2;

    private Context context;
    public String serverURI;
    private boolean isUser = false;

    /**
     * Keyed by device id; each value records the connection topic subscribed for that device,
     * which is used later to map an incoming topic back to its device and to unsubscribe it.
     */
    private HashMap<String, MqttDevice> deviceIds = new HashMap<>();
    /**
     * Every connection event and every unrouted message is forwarded to each entry in this list,
     * in registration order.
     */
    ArrayList<OnMqttClientListener> callbacks = new ArrayList<>();

    MqttAndroidClient mqttAndroidClient = null;

    public String userId;
    public String userConnectionTopic = null;
    public String userConnectionTopicPublic = null;

    /**
     * Holds the reconnect flag from the most recent connectComplete.
     */
    boolean isReconnect = false;

    final Object obj = new Object();

    /**
     * Read by getOptions; the keep-alive is in seconds, and with clean session on, the broker
     * drops subscriptions on every reconnect, so connectComplete has to subscribe again.
     */
    class ConnectionOptions {
        public static final boolean AUTOMATIC_RECONNECT = true;
        public static final boolean CLEAR_SESSION = true;
        public static final int KEEP_ALIVE = 60;
        public static final int MAX_INFLIGHT = 50;
    }

    /**
     * Applied in onSuccess; up to 1024 messages published while disconnected are buffered, and
     * because the oldest are not deleted, a full buffer refuses new publishes instead of evicting
     * old ones.
     */
    class DisconnectionOptions {
        public static final boolean BUFFER_ENABLE = true;
        public static final int BUFFER_SIZE = 1024;
        public static final boolean PERSIST_BUFFER = true;
        public static final boolean DELETE_OLDEST_MESSAGES = false;
    }

    interface OnTimeout {
        void onTimeout();
    }

    /**
     * Counts down once per run; starting from 1, the first run leaves 0 and the second leaves -1,
     * which fires onTimeout once and cancels the task.
     */
    class RequestTimerTask extends TimerTask {

        int timePriod = 1;

        OnTimeout onTimeout;

        public RequestTimerTask(OnTimeout onTimeout) {
            this.onTimeout = onTimeout;
        }

        @Override
        public void run() {
            timePriod--;
            if (timePriod < 0 && onTimeout != null) {
                onTimeout.onTimeout();
                cancel();
            }
        }

    }

    /**
     * Device-mode client with no initial device.
     */
    public MqttClient(Context context, String serverURI, String accountId) {
        this(context, serverURI, accountId, null);
    }

    /**
     * Device-mode client; passes an empty userId, so the client id begins with "-a-".
     */
    public MqttClient(Context context, String serverURI, String accountId, String deivceId) {
        this(context, serverURI, accountId, deivceId, "", "", false);
    }

    public MqttClient(Context context, String serverURI, String accountId, String devideId, String domainMqttName, String userId, boolean isUser) {

        // The TID suffix gives each constructed client a different id, so two instances for the
        // same user do not take over each other's broker session.
        String id = String.format(FORMAT_ID, userId, FORMAT_TYPE, AppUtil.generatorTID10());

        LOG.e("MqttClient constructor", "id", serverURI, id, userId);

        // Copied before any connection so that requestUserConnection and the duplicate-login check
        // in bindUserConnection compare against the same uuid.
        MqttInfo.uuid = BaseInfo.uuid;

        this.context = context;
        this.serverURI = serverURI;

        deviceIds.clear();
        this.userId = userId;

        this.isUser = isUser;

        // The device is only recorded here; its topic is subscribed once the connection succeeds,
        // in onSuccess or connectComplete.
        if (!StringUtil.isEmpty(devideId)) {
            addDevice(devideId);
        }

        try {
            if (mqttAndroidClient != null) {
                if (mqttAndroidClient.isConnected()) {
                    mqttAndroidClient.unregisterResources();
                    mqttAndroidClient.disconnect();
                    mqttAndroidClient.close();
                    mqttAndroidClient = null;
                }
            }

            if (mqttAndroidClient == null) {
                // MemoryPersistence keeps in-flight QoS state only in memory, so it does not
                // survive a process restart.
                mqttAndroidClient = new MqttAndroidClient(context, serverURI, id, new MemoryPersistence());
            }

            // connect is asynchronous; its outcome comes back through onSuccess or onFailure.
            // getOptions throws when no user is logged in, and the catch below then leaves the
            // client created but never connected.
            mqttAndroidClient.connect(getOptions(), null, this);
            mqttAndroidClient.registerResources(context);

            LOG.e("serverURI", this.serverURI, id, isUser);

            // Registers the MqttCallbackExtended callbacks: connectComplete, connectionLost,
            // messageArrived and deliveryComplete.
            mqttAndroidClient.setCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Null ids and ids already present are ignored; adding a device does not subscribe anything,
     * since requeestConnection does that.
     */
    public void addDevice(String deviceId) {
        if (deviceId != null) {
            if (!deviceIds.containsKey(deviceId)) {
                MqttDevice device = new MqttDevice();
                device.deviceId = deviceId;
                deviceIds.put(deviceId, device);

                LOG.e(deviceIds.toString());

            }
        }
    }

    /**
     * Unsubscribes the device's connection topic if one was recorded, then drops the entry; an
     * unknown id only refreshes userId and leaves the map unchanged.
     */
    public void removeDevice(String deviceId) {

        LOG.e(deviceId, deviceIds == null ? "null" : deviceIds.keySet().toString());

        userId = UserAgent.getInstance().getUserId();

        MqttDevice device = deviceIds.get(deviceId);

        LOG.e(device, deviceId);

        if (device != null) {
            if (!StringUtil.isEmpty(device.topicCommand)) {
                removeTopic(device.topicCommand);
            }
        }
        deviceIds.remove(deviceId);
    }

    /**
     * False before a client exists or after release has nulled it.
     */
    public boolean isConnected() {
        if (mqttAndroidClient == null)
            return false;
        return mqttAndroidClient.isConnected();
    }

    /**
     * Returns true only when the listener was newly added; a second registration of the same
     * listener returns false and adds nothing.
     */
    public boolean reqisterListener(OnMqttClientListener callback) {
        if (!callbacks.contains(callback))
            return callbacks.add(callback);
        return false;
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean unregisterListener(OnMqttClientListener callback) {
        if (callbacks.contains(callback))
            return callbacks.remove(callback);
        return false;
    }

    /**
     * Errors are only printed, and the call does nothing once the client has been released.
     */
    public void unsubscribe(String topic) {

        try {
            if (mqttAndroidClient != null)
                mqttAndroidClient.unsubscribe(topic);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void unregisterAllListener() {
        callbacks.clear();
    }

    /**
     * Tears down in order: device subscriptions, the device map and listeners, then the user
     * topic, the connection and the service resources. The two try blocks mean a failure in the
     * first stage still lets the client be disconnected and closed. Afterwards the client is null,
     * so isConnected returns false and the addTopic wrappers return null.
     */
    public void release() {

        LOG.i("MQTT RELEASE");
        isUser = false;

        try {
            if (deviceIds != null) {
                for (MqttDevice device : deviceIds.values()) {

                    if (mqttAndroidClient != null)
                        mqttAndroidClient.unsubscribe(device.topicCommand);

                }
                deviceIds.clear();
            }
            unregisterAllListener();
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(e.getMessage());
        }
        try {

            if (mqttAndroidClient != null) {
                if (userConnectionTopic != null)
                    mqttAndroidClient.unsubscribe(userConnectionTopic);

                if (mqttAndroidClient.isConnected())
                    mqttAndroidClient.disconnect();

                mqttAndroidClient.unregisterResources();
                mqttAndroidClient.close();
                mqttAndroidClient = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(e.getMessage());
        }

    }

    /**
     * Records the device and, only in device mode with a live connection, subscribes its
     * connection topic at once; otherwise the subscription waits for connectComplete or onSuccess.
     * Uses the same monitor as addTopic.
     */
    synchronized public boolean start(boolean isReconnect, String deviceId) {
        if (deviceId != null)
            addDevice(deviceId);

        if (!isUser && isConnected()) {
            LOG.e("start", "requeestConnection", deviceId, deviceIds.keySet().toString());
            requeestConnection(deviceId);
        }

        return isConnected();
    }

    /**
     * Username is the user id and password is the access token; with no logged-in user this throws
     * REASON_CODE_FAILED_AUTHENTICATION, so connect is never attempted.
     */
    private MqttConnectOptions getOptions() throws MqttException {
        UserInfo user = UserAgent.getInstance().getUserInfo();
        if (user == null)
            throw new MqttException(MqttException.REASON_CODE_FAILED_AUTHENTICATION);

        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(ConnectionOptions.AUTOMATIC_RECONNECT);
        options.setCleanSession(ConnectionOptions.CLEAR_SESSION);
        options.setKeepAliveInterval(ConnectionOptions.KEEP_ALIVE);
        options.setMaxInflight(ConnectionOptions.MAX_INFLIGHT);
        options.setUserName(user.getId());
        options.setPassword(user.getAccessToken().toCharArray());
        options.setSSLProperties(new Properties());
        return options;
    }

    /**
     * Starting from 30, the 31st failure without a successful connect takes the budget to -1,
     * which is the first call to notify the application; every later failure notifies it again
     * until connectComplete resets the count.
     */
    public void retryConnection() {
        retainConnection--;
        if (retainConnection < 0) {
            ((BaseApplication) context.getApplicationContext()).onFailMqttConnection();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        LOG.e(serverURI);
        for (OnMqttClientListener cb : callbacks) cb.connectionLost(cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        LOG.el("messageArrived!!!", topic, message.toString());
        for (OnMqttClientListener cb : callbacks) cb.messageArrived(topic, message);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

        try {
            String msg = token.getMessage().toString();
            if (msg.contains("userConnection")) {
                bindUserConnection();
            }
        } catch (MqttException e) {
            LOG.e("deliveryComplete Exception", e.getMessage());
        }

        try {
            for (OnMqttClientListener cb : callbacks) cb.deliveryComplete(token);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Subscribes the connection topic again for every known device; requeestConnection does
     * nothing while the client is disconnected.
     */
    private void reconnectionAll() {
        for (MqttDevice d : deviceIds.values()) {
            requeestConnection(d.deviceId);
        }
    }

    /**
     * Because the session is clean, every subscription is lost on reconnect. In user mode the
     * first connect publishes the retained announcement through requestUserConnection, while a
     * reconnect only subscribes again through bindUserConnection. In device mode both cases
     * subscribe all devices again. The retry budget is reset first.
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {

        retainConnection = MAX_CONNECTION;

        isReconnect = reconnect;

        LOG.e(isReconnect, serverURI);

        for (OnMqttClientListener cb : callbacks)
            cb.connectComplete(isReconnect, serverURI);

        if (reconnect) {
            if (isUser) {
                bindUserConnection();
            } else
                reconnectionAll();

        } else {
            if (isUser)
                requestUserConnection();
            else
                reconnectionAll();

        }
    }

    /**
     * Success of the initial connect action. In device mode connectComplete also subscribes every
     * device, so a topic may be subscribed twice; topicCommand then just receives the same name
     * again.
     */
    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        LOG.e("On Success");

        Set<String> ids = deviceIds.keySet();
        for (String id : ids) {
            requeestConnection(id);
        }

        // The disconnected buffer is set after the first successful connect, and it governs
        // publishes made while the connection is later down.
        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
        disconnectedBufferOptions.setBufferEnabled(DisconnectionOptions.BUFFER_ENABLE);
        disconnectedBufferOptions.setBufferSize(DisconnectionOptions.BUFFER_SIZE);
        disconnectedBufferOptions.setPersistBuffer(DisconnectionOptions.PERSIST_BUFFER);
        disconnectedBufferOptions.setDeleteOldestMessages(DisconnectionOptions.DELETE_OLDEST_MESSAGES);
        mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
    }

    /**
     * Subscribes to the user connection topic for userId and keeps the topic name so that release
     * can unsubscribe it.
     */
    public void bindUserConnection() {

        userConnectionTopic = addTopicSub(MqttTypes.USERCONNECTION, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {

                // a login from another client is detected when the published uuid is missing or differs from ours
                boolean isMqttLogin = false;

                // An empty payload, a JSON payload that fails to parse, a missing uuid and a uuid
                // different from MqttInfo.uuid all count as a login from elsewhere; only a payload
                // carrying our own uuid does not.
                if (!StringUtil.isEmpty(message.toString())) {

                    LOG.e("requestUserConnection messageArrived", topic, message.toString(), MqttInfo.uuid);

                    try {
                        UserConnectionReq req = StringUtil.getGson().fromJson(message.toString(), UserConnectionReq.class);

                        if (StringUtil.isEmpty(req.message.uuid)) {
                            isMqttLogin = true;
                        } else {
                            if (!MqttInfo.uuid.equals(req.message.uuid)) {
                                isMqttLogin = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isMqttLogin = true;
                    }


                } else {
                    isMqttLogin = true;
                }

                // A report goes out only when the topic equals the user topic built from the
                // current userId. After a user switch, a message on the old user's topic is
                // therefore ignored.
                userId = UserAgent.getInstance().getUserId();

                boolean count = false;
                if (userId != null) {
                    if (topic.equals(String.format(MqttTypes.USERCONNECTION.getUrlSub(), userId)))
                        count = isMqttLogin;
                }

                if (count) {
                    LOG.e("requestUserConnection", topic, message.toString(), MqttInfo.uuid, "duplicated user login");
                    for (OnMqttClientListener cb : callbacks) cb.duplicatedLogin(topic, message);
                }
            }
        }, userId);
    }

    /**
     * Publishes a retained QoS 2 message with client = userId and our uuid; because it is
     * retained, the broker replays it to any later subscriber of the topic, including another
     * client of the same user.
     */
    public void requestUserConnection() {

        if (!isConnected()) {
            LOG.e("requestUserConnection fail");
            return;
        }

        userId = UserAgent.getInstance().getUserId();

        UserConnectionReq req = new UserConnectionReq();
        req.message.client = userId;
        req.message.uuid = MqttInfo.uuid;

        MqttMessage msg = new MqttMessage();
        msg.setRetained(true);
        msg.setQos(QOS);
        msg.setPayload(StringUtil.getGson().toJson(req).toString().getBytes());

        if (isConnected())
            userConnectionTopicPublic = addTopicPub(MqttTypes.USERCONNECTION, msg, userId);
    }

    /**
     * Subscribes the device's CONNECTION topic and stores the returned topic name in topicCommand;
     * the listener relies on that name to find the device. An id missing from deviceIds only logs.
     */
    public void requeestConnection(String devideId) {

        if (!isConnected()) {
            LOG.e("fail mqtt add");
            return;
        }

        userId = UserAgent.getInstance().getUserId();

        MqttDevice device = deviceIds.get(devideId);

        LOG.e(device, devideId);

        if (device != null) {
            try {

                LOG.e("----", "GREATE");

                device.topicCommand = addTopicSub(MqttTypes.CONNECTION, new IMqttMessageListener() {
                    @Override
                    public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                        // Paho calls this on its own thread. The state is applied on the main thread,
                        // where the device lists are read and sorted in place and topicCommand is set.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                applyConnectionState(topic, message);
                            }
                        });
                    }

                    private void applyConnectionState(String topic, MqttMessage message) {

                        LOG.e("MQTT requestConnection 1", "topic : "+topic, message.toString());

                        // The device is found again by matching the topic against topicCommand
                        // rather than by using the id given to the enclosing call; a topic that
                        // matches no device is ignored.
                        String devideId = null;
                        for(MqttDevice device : deviceIds.values()){
                            if(topic.equals(device.topicCommand)){
                                devideId = device.deviceId;
                                break;
                            }
                        }

                        if (!StringUtil.isEmpty(devideId)) {

                            String connection = message.toString();

                            try {
                                // Malformed JSON and missing fields, such as a null device or
                                // subdevices value, throw here and are caught and logged below, so
                                // no state changes.
                                ConnectionModel model = StringUtil.getGson().fromJson(connection, ConnectionModel.class);

                                // device
                                for (DeviceInfo info : DeviceManager.getInstance().getDeviceList()) {
                                    LOG.e("MQTT requeestConnection", "step-1", devideId);
                                    if (info.id.equals(devideId)) {

                                        // ON only when the device field equals "ONLINE" ignoring
                                        // case, so "online" gives ON and any other text gives OFF.
                                        StateDevice deviceState = model.message.device.equalsIgnoreCase(StateDevice.ONLINE.name()) ? StateDevice.ON : StateDevice.OFF;
                                        DeviceStateResponse deviceStateResponse = new DeviceStateResponse(info.id, deviceState);

                                        LOG.e("MQTT requeestConnection", "step-2", info.id);

                                        // camera.
                                        for (CameraInfo camera : info.cameraList) {
                                            // Each camera takes its state from the first subdevice
                                            // with the same channel; for example, camera channel 2
                                            // with subdevice {channel 2, status "Online"} becomes
                                            // ON. A camera with no matching subdevice gets no
                                            // channel state set.
                                            for (ConnectionModel.Message.SubDevice subDevice : model.message.subdevices) {
                                                if (camera.channelNum == subDevice.channel) {
                                                    StateChannel channelState = subDevice.status.equalsIgnoreCase(StateDevice.ONLINE.name()) ? StateChannel.ON : StateChannel.OFF;
                                                    deviceStateResponse.setChannelState(camera.channelNum, channelState);
                                                    break;
                                                }
                                            }
                                        }

                                        // Only the first DeviceInfo whose id matches is updated;
                                        // the return stops the scan.
                                        DeviceManager.getInstance().changeDeviceState(deviceStateResponse);

                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LOG.e(e.getMessage());
                            }
                        }
                    }
                }, devideId);


            } catch (Exception e) {
                e.printStackTrace();
                LOG.e(e.getMessage());
            }
        }

        LOG.e("start", "requeestConnection", devideId, device != null ? device.topicCommand : "null", userId);
    }


    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        retryConnection();
        if (asyncActionToken.getException() != null)
            asyncActionToken.getException().printStackTrace();
        LOG.e("On Failure", serverURI, exception != null ? exception.toString() : "UNKNOWN");
        for (OnMqttClientListener cb : callbacks) cb.connectFail(serverURI);
    }

    /**
     * Exceptions are swallowed and give null, for example when the client has been released, so
     * callers that store the result may store null.
     */
    public String addTopicSub(MqttTypes type, IMqttMessageListener listener, String... params) {

        String tag = null;

        try {
            tag = addTopic(MqttTopics.SUB, type, listener, null, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tag;
    }

    public String addTopicPub(MqttTypes type, MqttMessage msg, String... params) {

        String tag = null;

        try {
            tag = addTopic(MqttTopics.PUB, type, null, msg, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tag;

    }

    /**
     * For PUB, addTopic does not hand the listener to Paho; the listener appears only in the log
     * line.
     */
    public String addTopicPub(MqttTypes type, MqttMessage msg, IMqttMessageListener listener, String... params) {

        String tag = null;

        try {
            tag = addTopic(MqttTopics.PUB, type, listener, msg, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tag;

    }

    /**
     * The type's template is filled with params in order, then publish or subscribe is started.
     * The topic name is returned without waiting for the Paho token, so a returned name does not
     * mean the broker acknowledged the request. Paho exceptions propagate to the wrapper methods.
     */
    public String addTopic(MqttTopics topic, MqttTypes type, IMqttMessageListener listener, MqttMessage msg, String... params) throws Exception {

        synchronized (this) {

            String topicName = "";

            switch (topic) {
                case PUB:
                    // The cast makes each element of params a separate format argument instead of
                    // passing the whole array as a single argument.
                    topicName = String.format(type.getUrlPub(), (Object[]) params);
                    break;
                case SUB:
                    topicName = String.format(type.getUrlSub(), (Object[]) params);
                    break;
            }

            IMqttToken token = null;

            switch (topic) {
                case PUB:
                    token = mqttAndroidClient.publish(topicName, msg);
                    break;
                case SUB:
                    // A subscription with a listener routes its messages to that listener instead
                    // of to messageArrived on this class.
                    token = listener == null ? mqttAndroidClient.subscribe(topicName, QOS)
                            : mqttAndroidClient.subscribe(topicName, QOS, listener);
                    break;

            }
            LOG.e("topicName", serverURI, topicName, isUser, topic.name(), mqttAndroidClient.isConnected(), listener, token);

            return topicName;
        }
    }

    public void removeTopic(String topic) {
        try {
            mqttAndroidClient.unsubscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
            LOG.e(e.getMessage());
        }
    }

    /**
     * Unsubscribes several topics in one call; failures are only logged.
     */
    public void removeTopic(String[] topics) {
        try {
            mqttAndroidClient.unsubscribe(topics);
        } catch (MqttException e) {
            LOG.e(e.getMessage());
        }
    }

    /**
     * Starts the timeout, builds a CommandReq with a fresh tid and the given uri, subscribes the
     * reply topic built from device id, camera mqttId and userId, then publishes to the matching
     * PUB topic. Subscribing first means the reply cannot arrive before its listener exists.
     */
    public void sendSunapi(RequestSunapi requestSunapi, final DeviceInfo info, CameraInfo cameraInfo, String uri, final OnMqttManagerListener requestListener) {

        RequestTimer timer = new RequestTimer("sendSunapi", requestListener);

        userId = UserAgent.getInstance().getUserId();

        LOG.e();

        CommandReq req = new CommandReq();
        req.tid = AppUtil.generatorTID();
        req.message.uri = uri;

        MqttMessage msg = new MqttMessage();
        msg.setQos(QOS);
        msg.setPayload(StringUtil.getGson().toJson(req).getBytes());

        LOG.e(StringUtil.getGson().toJson(req), msg.toString());

        addTopicSub(MqttTypes.COMMANDS, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {

                // Unsubscribing first makes the listener one-shot. The reply is not matched
                // against req.tid, so the first message on the topic completes the request.
                removeTopic(topic);

                // isSendFail also cancels the pending timeout; when it returns true the timeout
                // has already been reported, and the reply is dropped so the caller is not
                // answered twice.
                if(timer.isSendFail()) return;

                LOG.e(topic, message.toString());

                MqttResult result = new MqttResult();

                try {
                    // The reply is parsed into the model class supplied by requestSunapi; a parse
                    // error, or a model that is not a BaseCommandModel, ends in the catch as NG.
                    BaseCommandModel m = (BaseCommandModel) StringUtil.getGson().fromJson(message.toString(), requestSunapi.getModel());

                    if (m.getCode() == SUNAPI_ERROR.OK.getCode()) {

                        LOG.e(topic, message.toString());

                        result.isSuccess = true;
                        result.parseResult = m;
                        result.message = message.toString();
                        result.code = ErrorHandler.HttpErrorCode.SUCCESS;

                    } else {

                        result.isSuccess = false;
                        result.parseResult = m;
                        result.message = message.toString();
                        result.code = ErrorHandler.HttpErrorCode.NG;

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    result.isSuccess = false;
                    result.message = message.toString();
                    result.code = ErrorHandler.HttpErrorCode.NG;

                }

                try {
                    requestListener.onRequestResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LOG.e(MqttTypes.COMMANDS.name(), result.isSuccess, message.toString(), requestListener);
            }
        }, info.id, cameraInfo.mqttId, userId);

        addTopicPub(MqttTypes.COMMANDS, msg, info.id, cameraInfo.mqttId, userId);
    }

    /**
     * Same subscribe-then-publish flow as sendSunapi, but replies whose type is "stop" are ignored
     * and leave the subscription in place. Only the first other reply unsubscribes and is
     * reported. result.code is never set here.
     */
    public void sendPlayback(PlaybackReq req, final DeviceInfo info, CameraInfo cc, final OnMqttManagerListener requestListener) {

        RequestTimer timer = new RequestTimer("sendPlayback " + StringUtil.getGson().toJson(req).toString(), requestListener);

        userId = UserAgent.getInstance().getUserId();

        req.tid = AppUtil.generatorTID();

        MqttMessage msg = new MqttMessage();
        msg.setQos(QOS);
        msg.setPayload(StringUtil.getGson().toJson(req).getBytes());

        LOG.e(StringUtil.getGson().toJson(req), msg.toString());

        addTopicSub(MqttTypes.COMMANDS, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {

                LOG.e(topic, message.toString());

                MqttResult result = new MqttResult();

                try {
                    PlaybackModel m = StringUtil.getGson().fromJson(message.toString(), PlaybackModel.class);

                    // A reply with no type throws here, and the catch only logs it, so the caller
                    // hears nothing and the timer eventually reports a timeout.
                    if (!m.type.equals("stop")) {
                        removeTopic(topic);

                        if(timer.isSendFail()) return;

                        // Success means responseCode equals the OK code of MQTT_ERROR; any other
                        // value is reported as a failure that still carries the parsed model.
                        if (m.message.responseCode == MQTT_ERROR.OK.getCode()) {
                            result.isSuccess = true;

                        } else {

                            result.isSuccess = false;
                        }

                        result.parseResult = m;
                        result.message = message.toString();

                        try{
                            requestListener.onRequestResult(result);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LOG.e(MqttTypes.COMMANDS.name(), result.isSuccess, message.toString(), requestListener);
            }
        }, info.id, cc.mqttId, userId);

        addTopicPub(MqttTypes.COMMANDS, msg, info.id, cc.mqttId, userId);
    }

    /**
     * With accessTimer false there is no timer and nothing is published; the method only waits for
     * the next "stop" reply on the commands topic, with no time limit. With accessTimer true it
     * behaves like sendLiveStop: it starts the timer, subscribes and publishes req with a fresh
     * tid.
     */
    public void sendPlaybabckStop(final boolean accessTimer, PlaybackReq req, final DeviceInfo info, CameraInfo cc, final OnMqttManagerListener requestListener) {

        userId = UserAgent.getInstance().getUserId();

        if (accessTimer == false) {

            addTopicSub(MqttTypes.COMMANDS, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {

                    LOG.e(topic, message.toString());

                    MqttResult result = new MqttResult();

                    try {
                        PlaybackModel m = StringUtil.getGson().fromJson(message.toString(), PlaybackModel.class);

                        if (m.type.equals("stop")) {

                            removeTopic(topic);

                            if (m.message.responseCode == MQTT_ERROR.OK.getCode()) {
                                result.isSuccess = true;

                            } else {

                                result.isSuccess = false;
                            }

                            result.parseResult = m;
                            result.message = message.toString();

                            try{
                                requestListener.onRequestResult(result);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, info.id, cc.mqttId, userId);

        } else {

            RequestTimer timer = new RequestTimer("sendPlaybabckStop " + accessTimer, requestListener);

            addTopicSub(MqttTypes.COMMANDS, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {

                    // After a timeout, the first message of any type removes the subscription and
                    // is dropped.
                    if(timer.isSendFail()){
                        removeTopic(topic);
                        return;
                    }

                    LOG.e(topic, message.toString());

                    MqttResult result = new MqttResult();

                    try {
                        PlaybackModel m = StringUtil.getGson().fromJson(message.toString(), PlaybackModel.class);

                        // Replies that are not "stop" are ignored and keep the subscription open,
                        // but in the timed branch the isSendFail call above has already cancelled
                        // the timeout, so a later "stop" reply is still reported.
                        if (m.type.equals("stop")) {

                            removeTopic(topic);

                            if (m.message.responseCode == MQTT_ERROR.OK.getCode()) {
                                result.isSuccess = true;

                            } else {

                                result.isSuccess = false;
                            }

                            result.parseResult = m;
                            result.message = message.toString();

                            try{
                                requestListener.onRequestResult(result);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, info.id, cc.mqttId, userId);

            // The tid is assigned only in this branch, because the untimed branch publishes
            // nothing.
            req.tid = AppUtil.generatorTID();

            MqttMessage msg = new MqttMessage();
            msg.setQos(QOS);
            msg.setPayload(StringUtil.getGson().toJson(req).getBytes());

            addTopicPub(MqttTypes.COMMANDS, msg, info.id, cc.mqttId, userId);
            LOG.e(StringUtil.getGson().toJson(req), msg.toString());
        }
    }

    /**
     * Subscribes for the "stop" reply under the timeout, then publishes req with a fresh tid;
     * other reply types are ignored until a "stop" arrives.
     */
    public void sendLiveStop(PlaybackReq req, final DeviceInfo info, CameraInfo cc, final OnMqttManagerListener requestListener) {

        RequestTimer timer = new RequestTimer("sendLiveStop", requestListener);

        userId = UserAgent.getInstance().getUserId();

        req.tid = AppUtil.generatorTID();

        MqttMessage msg = new MqttMessage();
        msg.setQos(QOS);
        msg.setPayload(StringUtil.getGson().toJson(req).getBytes());

        addTopicSub(MqttTypes.COMMANDS, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {

                if(timer.isSendFail()){
                    removeTopic(topic);
                    return;
                }

                LOG.e(topic, message.toString());

                MqttResult result = new MqttResult();

                try {
                    PlaybackModel m = StringUtil.getGson().fromJson(message.toString(), PlaybackModel.class);

                    if (m.type.equals("stop")) {

                        removeTopic(topic);

                        if (m.message.responseCode == MQTT_ERROR.OK.getCode()) {
                            result.isSuccess = true;

                        } else {

                            result.isSuccess = false;
                        }

                        result.parseResult = m;
                        result.message = message.toString();

                        try{
                            requestListener.onRequestResult(result);
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, info.id, cc.mqttId, userId);

        addTopicPub(MqttTypes.COMMANDS, msg, info.id, cc.mqttId, userId);
    }

    /**
     * Uses the literal "deviceLogin" in place of a camera mqttId in both topics. Success is
     * decided by getCode against the OK code of MQTT_ERROR; on failure, responseCode 401 maps to
     * DeviceLoginUnauthorized, 423 to DeviceLoginAccountLock, and anything else to NG.
     */
    public void sendDeviceLogin(final DeviceInfo info, String loginId, String loginPassword, final OnMqttManagerListener requestListener){

        RequestTimer timer = new RequestTimer("sendDeviceLogin", requestListener);

        userId = UserAgent.getInstance().getUserId();

        DeviceLoginReq req = new DeviceLoginReq(loginId, loginPassword);
        req.tid = AppUtil.generatorTID();

        MqttMessage msg = new MqttMessage();
        msg.setQos(QOS);
        msg.setPayload(StringUtil.getGson().toJson(req).getBytes());

        try{
            addTopicSub(MqttTypes.COMMANDS, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {

                    removeTopic(topic);

                    if(timer.isSendFail()) return;

                    LOG.e(topic, message.toString());

                    MqttResult result = new MqttResult();

                    try {
                        DeviceLoginModel m = StringUtil.getGson().fromJson(message.toString(), DeviceLoginModel.class);

                        if (m.getCode() == MQTT_ERROR.OK.getCode()) {

                            LOG.e(topic, message.toString());

                            result.isSuccess = true;
                            result.parseResult = m;
                            result.message = message.toString();
                            result.code = ErrorHandler.HttpErrorCode.SUCCESS;

                        } else {

                            result.isSuccess = false;
                            result.parseResult = m;
                            result.message = message.toString();

                            if(m.message.responseCode == 401){
                                result.code = ErrorHandler.HttpErrorCode.DeviceLoginUnauthorized;
                            }else if(m.message.responseCode == 423){
                                result.code = ErrorHandler.HttpErrorCode.DeviceLoginAccountLock;
                            }else{
                                result.code = ErrorHandler.HttpErrorCode.NG;
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        result.isSuccess = false;
                        result.message = message.toString();
                        result.code = ErrorHandler.HttpErrorCode.NG;

                    }

                    try{
                        requestListener.onRequestResult(result);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    LOG.e(MqttTypes.COMMANDS.name(), result.isSuccess, message.toString(), requestListener);
                }
            }, info.id, "deviceLogin", userId);
            addTopicPub(MqttTypes.COMMANDS, msg, info.id, "deviceLogin", userId);
        }catch (Exception e){

            // When setup throws, the failure is reported straight to the caller with the exception
            // message as the text.
            MqttResult result = new MqttResult();
            result.isSuccess = false;
            result.message = e.getMessage().toString();
            result.code = ErrorHandler.HttpErrorCode.NG;

            requestListener.onRequestResult(result);

            e.printStackTrace();
        }

    }

    /**
     * Posts a timeout on the main looper when constructed; the reply listener calls isSendFail,
     * which either cancels the timeout or reveals that it has already fired, so exactly one of the
     * reply or the timeout is reported.
     */
    class RequestTimer {

        /**
         * Timeout in milliseconds, passed to postDelayed: 10 seconds.
         */
        final int TIME_OUT = 10000;
        OnMqttManagerListener listener;
        Runnable runnable;
        Handler handler;
        boolean isSendFail = false;
        boolean isOut = false;
        String name = "NONE";


        public RequestTimer(final String name, OnMqttManagerListener listener) {
            this.runnable = new Runnable() {
                @Override
                public void run() {

                    LOG.e("STEP-1", isOut, name);

                    // isOut means a reply has already been handled, so no timeout is reported even
                    // if removeCallbacks ran too late to stop this runnable.
                    if (isOut == true)
                        return;

                    LOG.e("STEP-2", isOut, name);

                    MqttResult result = new MqttResult();
                    result.isSuccess = false;
                    result.message = "timeout";
                    result.code = ErrorHandler.HttpErrorCode.TIMEOUT;

                    // Set before the listener is called so that a reply arriving later sees the
                    // timeout and is dropped.
                    isSendFail = true;

                    try {
                        if (RequestTimer.this.listener != null) {
                            RequestTimer.this.listener.onRequestResult(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            this.listener = listener;
            this.name = name;

            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(runnable, TIME_OUT);
        }

        /**
         * This is not a plain getter: it marks the reply as received and cancels the timeout, so
         * it should be called only when a reply has actually arrived.
         */
        public boolean isSendFail() {
            this.isOut = true;
            LOG.e("STEP-3", isOut, name, isSendFail);

            if (isSendFail == false) {
                try {
                    handler.removeCallbacks(runnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return isSendFail;
        }
    }

    /**
     * May return null before a successful construction and after release.
     */
    public MqttAndroidClient getMqttAndroidClient() {
        return mqttAndroidClient;
    }


    /**
     * deviceId is the key used in deviceIds, and topicCommand is the connection topic subscribed
     * for it, set by requeestConnection and used for the reverse lookup and for unsubscribing.
     */
    public class MqttDevice {
        public String deviceId;
        public String topicCommand;
        public String liveTopic;
    }
}
