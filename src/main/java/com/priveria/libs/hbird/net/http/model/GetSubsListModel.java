/*
 * Subscription list response: data holds an array of subscriptions, each with plan details, usage
 * figures and serviceInfo entries that pair a device ID with an int array of subdevice IDs.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetSubsListModel extends BaseModel {

    public Data data;

    public class Data {
        public Subscriptions[] subscriptions;

        public class Subscriptions {

            public String deviceId;
            public String planName;
            public int simpliSearch;
            public String creationDate;
            public String expirationDate;
            public String subscriptionId;
            public int subdeviceSizeLimit;
            public ServiceInfo[] serviceInfo;
            /**
             * Storage limit and usage are longs, so values above the int range fit.
             */
            public long storageSizeLimit;
            public long storageSizeUsed;
            public int planType;
            public int remainingDates;
            public int isupdated;
            public String planId;
            public int historyPeriod;

            public class ServiceInfo {
                public String deviceId;
                /**
                 * Subdevice IDs are ints here but Strings in the event and search models.
                 */
                public int[] subdeviceId;
            }
        }
    }

    public Links links;

    public class Links {
        String self;
    }

}
