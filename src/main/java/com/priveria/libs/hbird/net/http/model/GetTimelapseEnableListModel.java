/*
 * Response listing, for each entry in an array, a device ID, timelapse time, count and an
 * isAuthorized string, plus a self link.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetTimelapseEnableListModel extends BaseModel {

    public Data data;
    public class Data {
        public InnerData[] data;

        public class InnerData {
            public String deviceId;
            public String timelapseTime;
            public int timelapseCount;
            /**
             * isAuthorized is text, not a boolean.
             */
            public String isAuthorized;
        }
    }

    public Links links;
    public class Links {
        public String self;
    }
}
