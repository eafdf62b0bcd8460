/*
 * Holds a storage token reply. It has a links block and a data block with the expiry, the type,
 * the storage and file locations, and the file name.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class StorageTokenModel extends BaseModel {
    public Links links;
    public Data data;

    public class Links {
        String self;
    }

    public class Data {
        public int expires_in;
        public String type;
        public String storageLocation;
        public String fileLocation;
        public String fileName;
    }
}
