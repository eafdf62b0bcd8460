/*
 * Response tree for a user's configuration, with nested blocks for connection endpoints, API and
 * auth prefixes, topic names and server settings. Each block is a non-static inner class of plain
 * public fields filled from JSON.
 */
package com.priveria.libs.hbird.net.http.model;

import com.google.gson.annotations.SerializedName;
import com.priveria.libs.hbird.net.BaseModel;

public class ConfigUserModel extends BaseModel {

    public String version;
    public String[] scope;
    public int wakeupInterval;
    public MQTT mqtt;
    public Api api;
    public Auth auth;
    public Topics topics;
    public Turn turn;


    public class MQTT {
        public String wss;
        public String tls;
        public int keepaliveInterval;
    }

    public class Api {
        /**
         * Gson reads the JSON key "uri-prefix" into this field, since a hyphen cannot appear in a
         * Java field name.
         */
        @SerializedName("uri-prefix")
        public String uri_prefix;

        public int port;
    }

    public class Auth {
        /**
         * Same key mapping as in Api, so both blocks read the same JSON key name.
         */
        @SerializedName("uri-prefix")
        public String uri_prefix;

        public int port;
    }

    public class Topics {
        public Info publish;
        public Info subscribe;

        public String connect;
        public String disconnect;

        public class Info {
            public String signal;
            public String command;
            public String message;
        }
    }

    public class Turn {
        public String domain;
        public String serverType;

        public int port;
    }
}
