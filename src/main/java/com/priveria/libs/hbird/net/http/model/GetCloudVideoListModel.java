/*
 * Holds a single groupby string given to its constructor; the class has no no-argument
 * constructor.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetCloudVideoListModel extends BaseModel {

    public String groupby = null;


    public GetCloudVideoListModel(String groupby) {


        this.groupby = groupby;
    }
}
