/*
 * Response for a single search thumbnail: one data record of strings locating the image, plus a
 * self link.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetTextSearchThumbModel extends BaseModel {

    public Data data;

    public class Data {
        public String deviceId;
        public String evideoTime;
        public String subdeviceId;
        public String imageId;
        public String thumbnailLocation;
        public String userId;
    }

    public Links links;

    public class Links {
        String self;
    }

}
