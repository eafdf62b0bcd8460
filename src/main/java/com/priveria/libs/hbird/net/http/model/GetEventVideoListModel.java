/*
 * Event video list response: data holds a summary, with a total count and a next-timestamp string,
 * and an array of per-clip records, alongside a self link.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetEventVideoListModel extends BaseModel {

    public Data data;

    public class Data {
        public DataSummary Summary;
        public DataData[] data;

        public class DataSummary {
            public int totalCount;
            public String nextTimestamp;
        }

        public class DataData {
            /**
             * Clip IDs are ints here, while GetTextSearchModel holds evideoId as a long.
             */
            public int evideoId;
            public String evideoTime;
            public String subdeviceId;
            public String eventType;
            public int duration;
            public String fileName;
            public String deviceId;
            public String userId;
            public String thumbnailLocation;
        }
    }

    public Links links;

    public class Links {
        String self;
    }

}
