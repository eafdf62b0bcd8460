/*
 * Enumerates the device requests this library sends over the recording CGI, pairing each one with
 * a CGI script and a model class. getPath builds the request path by appending the query string
 * that SunapiUtil.getParamsSunapi derives from a request model.
 */
package com.priveria.libs.hbird.net.mqtt.sunapi;

import com.priveria.libs.hbird.net.BaseModel;
import com.priveria.libs.hbird.net.mqtt.sunapi.model.CalendarModel;
import com.priveria.libs.hbird.net.mqtt.sunapi.model.TimelineModel;

public enum RequestSunapi {
    TIMELINE(SunapiCGI.RECORDING, TimelineModel.class),
    CALENDAR(SunapiCGI.RECORDING, CalendarModel.class);
    private String PREFIX = "%s%s";
    private SunapiCGI cgi;
    private Class cls;

    RequestSunapi(SunapiCGI cgi, Class cls) {
        this.cgi = cgi;
        this.cls = cls;
    }
    /**
     * Joins the CGI script name with the query string. TIMELINE with a null model yields just
     * "recording.cgi"; a non-null model adds "?msubmenu=...&action=..." and its set fields.
     */
    public String getPath(BaseModel model) {
        return String.format(PREFIX, cgi.getPath(), (model == null) ? "" : SunapiUtil.getParamsSunapi(model));
    }

    public Class getModel() {
        return cls;
    }
}
