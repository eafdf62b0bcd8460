/*
 * Response with per-device subdevice orders as int arrays; its shape matches GetDeviceOrdersModel,
 * but the classes are distinct.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class SetDeviceOrderModel extends BaseModel {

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
