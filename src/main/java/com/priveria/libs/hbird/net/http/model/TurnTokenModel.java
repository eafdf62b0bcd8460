/*
 * Holds a TURN token reply. Its data lists ICE servers, each with URLs, a username and a
 * credential, for a WebRTC connection.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class TurnTokenModel extends BaseModel {

    public Links links;
    public Data data;

    public class Links {
        String self;
    }

    public class Data {
        public IceServers[] iceServers;

        public class IceServers {
            public String[] urls;
            public String username;
            public String credential;
        }
    }
}
