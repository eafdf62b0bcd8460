package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

/**
 * Declares nested types only and has no fields, so Gson fills nothing at this level.
 */
public class GetSubDeviceModel extends BaseModel {

    public class Data{
        SubscriptionInfo[] subscriptionInfo;
    }


    public class SubscriptionInfo{
        String deviceId;
        String subscriptionId;
        String expirationDate;
        int subdeviceId;
        String status;
    }

    public class Links {
        String self;
    }

}
