/*
 * Keeps one MQTT client for each device id, plus one user-level client under the fixed key "user",
 * all in a single map reached through getInstance. init must run first, because every new client
 * is built with the stored Context. bind either creates and starts a client for an unknown device,
 * or registers the listener on the existing client and starts it again. unbind asks a client to
 * drop its device but leaves the entry in the map; release and releaseAll release clients and
 * clear entries. The request methods find the device's client by deviceInfo.id and pass the call
 * on, doing nothing when no client is bound.
 */
package com.priveria.libs.hbird.net.mqtt;

import android.content.Context;
import android.os.SystemClock;

import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.net.BaseModel;
import com.priveria.libs.hbird.net.mqtt.sunapi.RequestSunapi;
import com.priveria.libs.hbird.util.LOG;

import java.util.HashMap;

public class MqttManager {
    /**
     * Sentinel meaning "no port"; with it, getKey leaves the port out of the URI.
     */
    private final int NONE_PORT = -1;
    private final String PRE_HOST = "ssl://%s";
    private final String PRE_HOST_PORT = "ssl://%s:%d";
    private Context context;
    /**
     * Keyed by device id, and by "user" for the client that bindUser creates.
     */
    HashMap<String, MqttClient> mqttCollector = new HashMap<>();
    /**
     * host and port record the arguments of the most recent bind call.
     */
    private String host = "";
    private int port = NONE_PORT;

    /**
     * Private, so Singleton.instance is the only instance.
     */
    private MqttManager(){}

    /**
     * Must run before any bind, because this context is passed to every new MqttClient.
     */
    public void init(Context context)
    {
        this.context = context;
    }

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * and class initialisation guarantees it happens once.
     */
    private static class Singleton
    {
        private static final MqttManager instance = new MqttManager();
    }

    public static MqttManager getInstance(){
        return Singleton.instance;
    }

    /**
     * Builds a new user-level client on every call and stores it under "user", releasing and
     * replacing the previous one.
     */
    public void bindUser(String host, OnMqttClientListener listener)
    {
        String key = getKey(host,NONE_PORT);
        MqttClient previous = mqttCollector.get("user");
        // Releasing the old client first means repeated calls keep at most one user client alive.
        if (previous != null) {
            previous.release();
        }
        // The third argument lands in MqttClient's accountId, which it does not use: the id it
        // connects with comes from AppUtil.generatorTID10, unique per client.
        MqttClient client = new MqttClient(context, key,"clientId"+ SystemClock.currentThreadTimeMillis(),
                null,null, UserAgent.getInstance().getUserId(),true);
        client.reqisterListener(listener);
        mqttCollector.put("user",client);
        client.start(true,null);
    }

    /**
     * Synchronized, so two concurrent binds cannot both pass the containsKey check and create two
     * clients for one device.
     */
    public synchronized void bind(String host, int port, String deviceId, OnMqttClientListener listener) {
        LOG.e(host,port,deviceId);
        this.host = host;
        this.port = port;
        String key = getKey(host,port);
        // The map is keyed only by device id, so an existing entry is reused even when the host or
        // port differ from the first bind.
        if (!mqttCollector.containsKey(deviceId)) {
            MqttClient client = new MqttClient(context, key, "clientId" + SystemClock.currentThreadTimeMillis(),
                    deviceId, "",UserAgent.getInstance().getUserId(),false);
            client.reqisterListener(listener);
            mqttCollector.put(deviceId, client);
            client.start(true,deviceId);
        } else {
            // On reuse, the new listener is registered on the existing client before it is started
            // again with false instead of true.
            mqttCollector.get(deviceId).reqisterListener(listener);
            mqttCollector.get(deviceId).start(false,deviceId);
        }
    }

    /**
     * With NONE_PORT the key carries no port.
     */
    public void bind(String host, String deviceId, OnMqttClientListener listener)
    {
        LOG.e("bind   ",host,deviceId);
        bind(host,NONE_PORT,deviceId,listener);
    }

    public void unbind(String deviceId)
    {
        // Unknown ids are ignored. The entry stays in the map, so a later bind for this id reuses
        // the same client.
        if(mqttCollector.containsKey(deviceId))
        {
            MqttClient client = mqttCollector.get(deviceId);
            client.removeDevice(deviceId);
        }
    }

    public String getKey(String host,int port)
    {
        return port == NONE_PORT?String.format(PRE_HOST,host):String.format(PRE_HOST_PORT,host,port);
    }

    /**
     * Returns null for an unbound device id; each request method below checks for that.
     */
    public MqttClient getMqttClient(String deviceId) {
        if(mqttCollector.containsKey(deviceId))
        {
            MqttClient client = mqttCollector.get(deviceId);
            return client;
        }else{
            return null;
        }
    }


    /**
     * Releases every stored client, the user client included, and then empties the map.
     */
    public void releaseAll() {
        for (MqttClient client : mqttCollector.values()) {
            if (client != null) {
                client.release();
            }
            mqttCollector.remove(client);
        }

        if(mqttCollector != null)
        {
            mqttCollector.clear();
        }
    }

    /**
     * Releases one device's client and removes its entry, so a later bind builds a new client.
     * Unknown ids are ignored.
     */
    public void release(String deviceId) {
        if(mqttCollector.containsKey(deviceId))
        {
            MqttClient client = mqttCollector.get(deviceId);
            if (client != null) {
                client.release();
            }
            mqttCollector.remove(deviceId);
        }
    }

    /**
     * Builds the request URI from the model through sunapiKey.getPath, then hands it to the
     * device's client. When no client is bound, the listener is never called.
     */
    public void requestSunapi(RequestSunapi sunapiKey, DeviceInfo deviceInfo, CameraInfo cameraInfo, BaseModel model, OnMqttManagerListener listener)
    {
        LOG.e();
        String host = deviceInfo.wssUrl;
        String uri = sunapiKey.getPath(model);
        MqttClient mqttClient = getMqttClient(deviceInfo.id);
        if(mqttClient != null)
        {
            mqttClient.sendSunapi(sunapiKey,deviceInfo,cameraInfo,uri,listener);
        }
    }

    /**
     * Forwards to the device's client in the same way; nothing is sent and the listener is not
     * called when the device is unbound.
     */
    public void requestPlayback(com.priveria.libs.hbird.net.mqtt.model.PlaybackReq playbackModel, DeviceInfo deviceInfo, CameraInfo cameraInfo, OnMqttManagerListener listener)
    {
        LOG.e();
        String host = deviceInfo.wssUrl;
        MqttClient mqttClient = getMqttClient(deviceInfo.id);
        if(mqttClient != null)
        {
            mqttClient.sendPlayback(playbackModel,deviceInfo,cameraInfo,listener);
        }
    }

    public void requestPlaybackStop(boolean isPlayback, com.priveria.libs.hbird.net.mqtt.model.PlaybackReq playbackModel, DeviceInfo deviceInfo, CameraInfo cameraInfo, OnMqttManagerListener listener)
    {
        LOG.e();
        String host = deviceInfo.wssUrl;
        MqttClient mqttClient = getMqttClient(deviceInfo.id);
        if(mqttClient != null)
        {
            mqttClient.sendPlaybabckStop(isPlayback,playbackModel,deviceInfo,cameraInfo,listener);
        }
    }

    public void requestLiveStop(com.priveria.libs.hbird.net.mqtt.model.PlaybackReq playbackModel, DeviceInfo deviceInfo, CameraInfo cameraInfo, OnMqttManagerListener listener)
    {
        LOG.e();
        String host = deviceInfo.wssUrl;
        MqttClient mqttClient = getMqttClient(deviceInfo.id);
        if(mqttClient != null)
        {
            mqttClient.sendLiveStop(playbackModel,deviceInfo,cameraInfo,listener);
        }
    }

    /**
     * The id and password are passed unchanged to the client's login request.
     */
    public void requestDeviceLogin(DeviceInfo deviceInfo, String id, String password, OnMqttManagerListener listener)
    {
        LOG.e();
        String host = deviceInfo.wssUrl;
        MqttClient mqttClient = getMqttClient(deviceInfo.id);
        if(mqttClient != null)
        {
            mqttClient.sendDeviceLogin(deviceInfo,id,password,listener);
        }
    }
}
