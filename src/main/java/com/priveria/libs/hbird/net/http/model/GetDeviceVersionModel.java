/*
 * Version response nested two levels deep: data.data holds the device's current version and the
 * latest version, both as strings.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetDeviceVersionModel extends BaseModel {

    public Data data;

    public class Data {
        public VersionData data;

        public class VersionData {
            public String deviceVersion;
            public String latestVersion;

        }
    }

    public Links links;

    public class Links {
        String self;
    }
}
