/*
 * Device list response in which data holds three arrays whose entries each carry a deviceId:
 * device records with subscription flags, MQTT endpoints and stream profiles; nickname records
 * with nested subdevice nicknames; and subdevice orderings. Nothing links the arrays directly, so
 * matching entries across them means comparing deviceId strings.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetDeviceListModel extends BaseModel {

    public Data data;

    public class Data {

        public Device[] devices;

        public class Device {

            public String deviceId;
            /**
             * Subdevice numbers are held as ints here, while the nickname records carry
             * subdeviceId as a String.
             */
            public int[] simpliSearchServiceSubdevices;
            public boolean isPaid;
            public int[] storageServiceSubdevices;
            public boolean deviceSubscribed;
            public MQTT mqtt;
            public int maxSubdevices;
            /**
             * mobilePush comes as a String, not a boolean like the flags around it.
             */
            public String mobilePush;
            public MediaStream[] mediaStream;
            public boolean isTrialSubscribe;

            public class MediaStream {
                public String type;
                public int profileNumber;
            }

            public class MQTT {
                public String wss;
                public String tls;
            }
        }

        public Nickname[] deviceNicknames;

        public class Nickname {

            public String deviceId;
            public String deviceNickname;
            public SubNickname[] subdeviceNicknames;

            public class SubNickname {

                public String subdeviceId;
                public String subdeviceNickname;
            }
        }

        public DeviceOrder[] deviceOrders;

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
