/*
 * Response describing one subscription plan under data, with a self link.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetSubInfoModel extends BaseModel {


    public Data data;


    public class Data {
        /**
         * Every field of Data is package-private, so only code in this package can read them.
         */
        String itemName;
        int historyPeriod;
        String price;
        String expirationDate;
        int deviceSizeLimit;
        int subdeviceSizeLimit;
        int storageSizeLimit;
        String planName;
    }

    public Links links;

    public class Links {
        String self;
    }
}
