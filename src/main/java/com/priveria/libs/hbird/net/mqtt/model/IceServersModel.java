/*
 * One ICE server entry: its URLs, a username and a credential.
 */
package com.priveria.libs.hbird.net.mqtt.model;

public class IceServersModel {
    public String[] urls;
    public String username;
    public String credential;
}
