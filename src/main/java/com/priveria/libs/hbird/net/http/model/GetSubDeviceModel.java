/*
 * Subscription response holding an array of per-subdevice subscription records and a self link.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetSubDeviceModel extends BaseModel {

    public Data data;

    public class Data{
        /**
         * These fields and those of SubscriptionInfo are package-private, readable only within
         * this package.
         */
        SubscriptionInfo[] subscriptionInfo;
    }


    public class SubscriptionInfo{
        String deviceId;
        String subscriptionId;
        String expirationDate;
        int subdeviceId;
        String status;
    }

    public Links links;

    public class Links {
        String self;
    }

}
