/*
 * Application class that sets up process-wide services at startup and relays MQTT client events to
 * one listener supplied by the user. onCreate stores the instance for getContext, releases MQTT
 * state and calls preInit. preInit installs the crash handler, starts WebRTC network monitoring
 * once, loads or creates a persisted UUID, hands this object to UserAgent and BoardManager,
 * registers lifecycle callbacks and initialises MqttManager. The lifecycle callbacks track the
 * activity that was last created, started or resumed. Each MQTT callback forwards to
 * onMqttClientListenerUser once bindUserWithMqtt has set it.
 */
package com.priveria.libs.hbird;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.board.BoardManager;
import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.net.mqtt.MqttManager;
import com.priveria.libs.hbird.net.mqtt.OnMqttClientListener;
import com.priveria.libs.hbird.util.AppChecker;
import com.priveria.libs.hbird.util.CrashHandler;
import com.priveria.libs.hbird.util.LOG;

import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.webrtc.NetworkMonitor;

public class BaseApplication extends Application
        implements Application.ActivityLifecycleCallbacks, OnMqttClientListener, Handler.Callback {

    private Activity currentActivity;
    /**
     * Volatile, so a thread that calls getContext sees the instance published in onCreate. It is
     * null until then.
     */
    private static volatile BaseApplication mApplicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationContext = this;

        MqttManager.getInstance().releaseAll();
        preInit();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Context getContext() {
        return mApplicationContext;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // currentActivity is overwritten on create, start and resume but never cleared on pause or
        // destroy, so it may refer to an activity that has already finished.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

        // The root check runs on every resume, not just once, while BaseInfo.APPCHECK is true.
        if (BaseInfo.APPCHECK)
            AppChecker.rootCheck(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI goes to the background, so the log is
        // written to file each time the user leaves the app.
        if(level == TRIM_MEMORY_UI_HIDDEN){
            CrashHandler.writeLogToFile(this, false, null, null);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android calls onTerminate only in emulated processes, so this release does not run on
        // real devices.
        MqttManager.getInstance().releaseAll();
    }

    public void preInit() {

        // Installed first, so a crash during the rest of the setup is still handled.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // The isInitialized guard keeps init from running twice if preInit is called again in the
        // same process.
        if (!NetworkMonitor.isInitialized()) {
            NetworkMonitor.init(this);

            NetworkMonitor.setAutoDetectConnectivityState(true);
        }

	BaseInfo.ALREADY_PEER_GLOBAL = false;
        // The preferences file is named after the package. On the first launch a random UUID is
        // written, and every later launch reads the same value back.
        SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        BaseInfo.uuid = pref.getString("USER_UUID", null);
        if(BaseInfo.uuid == null) {
            BaseInfo.uuid = UUID.randomUUID().toString();

            edit.putString("USER_UUID", BaseInfo.uuid);
            // apply writes to disk in the background. BaseInfo.uuid is already set, so reads in
            // this process do not wait for the write.
            edit.apply();
        }
        UserAgent.getInstance().setBaseHandler(this);
        BoardManager.getInstance().setBaseApplication(this);

        // Lifecycle tracking starts only from this point, after the earlier setup steps.
        registerActivityLifecycleCallbacks(this);

        // Releasing before init discards any MQTT state left over from an earlier call in the same
        // process.
        MqttManager.getInstance().releaseAll();
        MqttManager.getInstance().init(this);
    }

    /**
     * Binds one MQTT client per known device, using the device's wssUrl and id, with this object
     * as listener. An empty device list binds nothing.
     */
    public void bindDeviceWithMqtt()
    {
        DeviceManager deviceManager = DeviceManager.getInstance();
        MqttManager mqtt = MqttManager.getInstance();

        for (DeviceInfo deviceInfo :
                deviceManager.getDeviceList()) {
            mqtt.bind(deviceInfo.wssUrl, deviceInfo.id, this);
        }
    }

    public void unbindDeviceWithMqtt(String uid)
    {
        MqttManager mqtt = MqttManager.getInstance();
        DeviceManager.getInstance();

        mqtt.unbind(uid);
    }

    /**
     * Only one user listener is kept, so a later call replaces the earlier one. MqttManager
     * receives this object, which then forwards each event to the stored listener.
     */
    public void bindUserWithMqtt(String uid, OnMqttClientListener listener)
    {
	onMqttClientListenerUser = listener;
        MqttManager mqtt = MqttManager.getInstance();

        mqtt.bindUser(uid, this);
    }

    /**
     * Null until bindUserWithMqtt runs. While it is null, every forwarding callback below does
     * nothing.
     */
    OnMqttClientListener onMqttClientListenerUser;
    @Override
    public void connectComplete(boolean b, String s) {
	if (onMqttClientListenerUser != null){
	    onMqttClientListenerUser.connectComplete(b, s);
	}
    }

    @Override
    public void connectFail(String s) {
	if (onMqttClientListenerUser != null) {

	    onMqttClientListenerUser.connectFail(s);
	}
    }

    @Override
    public void connectionLost(Throwable throwable) {
	if (onMqttClientListenerUser != null) {

	    onMqttClientListenerUser.connectionLost(throwable);
	}
    }

    @Override
    public void messageArrived(String s, MqttMessage mqttMessage) {

        // Every incoming message is logged with its topic before forwarding, even when no listener
        // is set.
        LOG.e(s, mqttMessage.toString());
	if (onMqttClientListenerUser != null) {

	    onMqttClientListenerUser.messageArrived(s, mqttMessage);
	}
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
	if (onMqttClientListenerUser != null) {

	    onMqttClientListenerUser.deliveryComplete(iMqttDeliveryToken);
	}
    }

    @Override
    public void duplicatedLogin(String s, MqttMessage mqttMessage) {
	
	if (onMqttClientListenerUser != null) {

	    onMqttClientListenerUser.duplicatedLogin(s, mqttMessage);
	}         
    }

    public void onFailMqttConnection() {

    }

    /**
     * Created while the application object is constructed, so it binds to that thread's Looper and
     * uses this object as its Handler.Callback.
     */
    BaseHandler baseHandler = new BaseHandler(this);
    public void sendMessage(int what)
    {
        if(baseHandler != null)
        {
            baseHandler.sendMessage(what);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
