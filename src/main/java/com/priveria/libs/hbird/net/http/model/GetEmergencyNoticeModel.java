/*
 * Response with an array of notices, each holding a title, a body, time strings and an int type.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetEmergencyNoticeModel extends BaseModel {

    public Data[] data;

    public class Data {

        public String title;
        public String created;
        public String body;
        public String time;
        public int type;
    }
}
