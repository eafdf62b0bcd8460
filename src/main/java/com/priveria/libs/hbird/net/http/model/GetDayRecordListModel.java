/*
 * Per-day record response: data wraps a count summary and an array of time strings paired with
 * video counts, and links holds a self reference.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetDayRecordListModel extends BaseModel {

    public Data data;

    public class Data {
        public DataSummary Summary;
        public DataData[] data;

        public class DataSummary {
            public int totalCount;
        }

        public class DataData {
            public String evideoTime;
            public int evideoCount;
        }

    }

    public Links links;

    public class Links {
        String self;
    }
}
