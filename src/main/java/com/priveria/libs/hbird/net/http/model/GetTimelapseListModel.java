/*
 * Timelapse list response: data holds a Summary, with a total count and a next-timestamp string,
 * and an array of timelapse records, plus a self link.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetTimelapseListModel extends BaseModel {

    public Data data;
    public class Data {

        public summary Summary;

        public class summary {
            public int totalCount;
            public String nextTimestamp;
        }

        public InnerData[] data;

        public class InnerData {
            public String deviceId;
            public String timelapseId;
            public String since;
            public String until;
            public int elapsedTime;
            public int downloadCount;
            public String subdeviceId;
            public String startTime;
            public String endTime;
            public String userId;
            /**
             * jobStatus and numberOfVideos are ints, while since, until, startTime, endTime and
             * created are all kept as unparsed strings.
             */
            public int jobStatus;
            public int numberOfVideos;
            public String created;
        }
    }

    public Links links;
    public class Links {
        public String self;
    }
}
