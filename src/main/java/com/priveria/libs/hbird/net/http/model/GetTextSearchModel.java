/*
 * Text search response: data wraps a Summary of two counts and an array of hit records, each
 * naming a device, subdevice, image ID and thumbnail location.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetTextSearchModel extends BaseModel {

    public Datas data;


    public class Datas {
        /**
         * Summary, Data and Datas are sibling inner classes of this model, not nested in one
         * another.
         */
        public Summary Summary;
        public Data[] data;
    }

    public class Summary {
        public int totalCount;
        public int dataCount;
    }

    public class Data {
        public int Keyword1;
        public String evideoTime;
        public String subdeviceId;
        public long evideoId;
        public String deviceId;
        public String userId;
        public String imageId;
        public String thumbnailLocation;
    }

    public Links links;

    public class Links {
        String self;
    }

}
