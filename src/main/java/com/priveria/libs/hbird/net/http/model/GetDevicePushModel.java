/*
 * Response giving one device's ID and its mobilePush value, both strings, plus a self link.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetDevicePushModel extends BaseModel {

    public Data data;

    public class Data {
        public String deviceId;
        public String mobilePush;

    }

    public Links links;

    public class Links {
        String self;
    }
}
