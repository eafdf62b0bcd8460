/*
 * Pairs each message kind with a publish and a subscribe topic template, which are filled with
 * String.format. Kinds with a null publish template return null from getUrlPub. For example,
 * SIGNAL with device d1, subdevice 0 and user u gives the subscribe topic
 * devices/d1/subdevices/0/users/u/signal.
 */
package com.priveria.libs.hbird.net.mqtt;

public enum MqttTypes {
    CONNECTION(null,"devices/%s/connection"),
    STATUS(null,"devices/%s/subdevices/%s/status"),
    EVENTPUSH(null,"devices/%s/subdevices/%s/message"),
    SIGNAL("hummingbird/devices/%s/subdevices/%s/users/%s/signal","devices/%s/subdevices/%s/users/%s/signal"),
    COMMANDS("hummingbird/devices/%s/subdevices/%s/users/%s/command","devices/%s/subdevices/%s/users/%s/command"),
    LIVE ("hummingbird/devices/%s/subdevices/%s/users/%s/live", "devices/%s/subdevices/%s/users/%s/live"),
    PLAYBACK("hummingbird/devices/%s/subdevices/%s/users/%s/playback", "devices/%s/subdevices/%s/users/%s/playback"),
    USERCONNECTION("users/%s/connection","users/%s/connection"),
    MESSAGE(null,"devices/%s/message");

    /**
     * The number of %s slots varies by kind. CONNECTION, USERCONNECTION and MESSAGE take one,
     * STATUS and EVENTPUSH take two, and the user-scoped kinds take three.
     */
    String urlPub;
    String urlSub;
    MqttTypes(String urlPub,String urlSub)
    {
        this.urlPub = urlPub;
        this.urlSub = urlSub;
    }
    public String getUrlPub(){return urlPub;}
    public String getUrlSub(){return urlSub;}
}
