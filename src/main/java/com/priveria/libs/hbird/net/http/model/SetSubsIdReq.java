/*
 * Request carrying one subscription ID as transient PATH value 0; unlike the other PATH-annotated
 * requests, it extends BaseModel.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BaseModel;

public class SetSubsIdReq extends BaseModel {


    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String subscriptionId = null;


    public SetSubsIdReq(String subscriptionId) {


        this.subscriptionId = subscriptionId;
    }
}
