/*
 * Nickname response: data holds an array of device records, each with its nickname and nested
 * subdevice nicknames, plus a self link.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class SetDeviceNicknameModel extends BaseModel {

    public Data data;

    public class Data {

        /**
         * This has the same shape as GetDeviceListModel's Nickname, but it is a separate class, so
         * values cannot be assigned from one to the other.
         */
        public Nickname[] nickNames;

        public class Nickname {
            public String deviceId;
            public String deviceNickname;
            public SubNickname[] subdeviceNicknames;

            public class SubNickname {

                public String subdeviceId;
                public String subdeviceNickname;
            }
        }
    }

    public Links links;

    public class Links {
        String self;
    }

}
