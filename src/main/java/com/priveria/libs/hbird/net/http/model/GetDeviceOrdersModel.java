/*
 * Response listing, for each device ID, the order of its subdevices as an int array, plus a self
 * link.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetDeviceOrdersModel extends BaseModel {

    public Data data;

    public class Data {
        public DeviceOrder[] deviceOrder;

        public class DeviceOrder {
            public String deviceId;
            public int[] subdeviceOrder;
        }

    }

    public Links links;

    public class Links {
        String self;
    }
}
