/*
 * Holds a text search reply. Its data wraps an array of hits and a Summary with a data count and a
 * total count. Each hit names a device, subdevice, image, video time and id, three integer
 * keywords, a thumbnail location and a user.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class TextSearchModel extends BaseModel {
    public Links links;
    public Datas data;

    public class Links {
        String self;
    }

    public class Datas {
        public Data[] data;
        /**
         * The field is named Summary, the same as its type, so any name-based mapping must use
         * that capitalised key.
         */
        public Summary Summary;
    }

    public class Summary {
        public int dataCount;
        public int totalCount;
    }

    public class Data {
        public String deviceId;
        public String subdeviceId;
        public String imageId;
        public String evideoTime;
        public int evideoId;
        public int Keyword1;
        public int Keyword2;
        public int Keyword3;
        public String thumbnailLocation;
        public String userId;
    }
}
