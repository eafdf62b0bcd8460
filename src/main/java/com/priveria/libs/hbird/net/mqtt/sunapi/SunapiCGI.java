/*
 * Names the CGI scripts of the device web interface. Each constant holds the script file name that
 * RequestSunapi puts at the start of a request path, such as "recording.cgi" for RECORDING.
 */
package com.priveria.libs.hbird.net.mqtt.sunapi;

public enum SunapiCGI {
    ATTRIBUTES("attributes.cgi"),
    SYSTEM("system.cgi"),
    NETWORK("network.cgi"),
    SECURITY("security.cgi"),
    VIDEO("video.cgi"),
    MEDIA("media.cgi"),
    IMAGE("image.cgi"),
    TRANSFER("transfer.cgi"),
    EVENTACTIONS("eventactions.cgi"),
    EVENTRULES("eventrules.cgi"),
    EVENTSOURCES("eventsources.cgi"),
    EVENTSTATUS("eventstatus.cgi"),
    IO("io.cgi"),
    PTZCONTOL("ptzcontol.cgi"),
    PTZCONFIG("ptzconfig.cgi"),
    RECORDING("recording.cgi"),
    OPENSDK("opensdk.cgi"),
    BYPASS("bypass.cgi");

    String path = "";
    SunapiCGI(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

}
