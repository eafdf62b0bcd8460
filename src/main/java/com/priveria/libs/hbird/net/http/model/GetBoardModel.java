/*
 * Board listing response: a summary holding a total count, plus an array of article entries, all
 * plain fields filled from JSON.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetBoardModel extends BaseModel {

    public Summary summary;
    public Data[] data;

    public class Summary {
        public int totalCount;
    }

    public class Data {
        public int articleId;
        public String title;
        public String body;
        public String contentType;
        public String created;
        public String popupFlag;
    }

}
