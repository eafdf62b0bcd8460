/*
 * Holds groupby, since and until strings; the no-argument constructor leaves all three null.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetEventListModel extends BaseModel {

    public String groupby = null;
    public String since = null;
    public String until = null;


    public GetEventListModel() {


    }
}
