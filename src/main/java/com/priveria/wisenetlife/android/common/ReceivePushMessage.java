/*
 * Serializable push payload carried between activities in the REC_CLASS intent extra.
 */
package com.priveria.wisenetlife.android.common;

import java.io.Serializable;
import java.util.HashMap;

public class ReceivePushMessage implements Serializable {
    public String deviceId;
    public String timeStamp;
    public HashMap<String, Boolean> systemEvent;
    public HashMap<Integer, HashMap<String, Boolean>> channelEvent;
}
