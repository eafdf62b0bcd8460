/*
 * Single-device timelapse response: data.Summary holds an isAuthorized string and a total count;
 * the field is Summary while its type is lower-case summary.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetTimelapseEnableModel extends BaseModel {

    public Data data;
    public class Data {

        public summary Summary;

        public class summary {
            public String isAuthorized;
            public int totalCount;
        }
    }

    public Links links;
    public class Links {
        public String self;
    }
}
