/*
 * Response with download details for a timelapse file under data, such as expiry, type, file name
 * and locations, plus a self link.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetTimelapseTokenModel extends BaseModel {
    public Data data;

    public class Data {
        public int expires_in;
        public String type;
        public String fileName;
        public String fileLocation;
        public String downloadCount;
        public int elapsedTime;
        public String storageLocation;
    }

    public Links links;

    public class Links {
        public String self;
    }
}
