package com.priveria.libs.hbird.subs.model;

import java.util.ArrayList;

/**
 * One subscription (plan) of the user, as SubscriptionManager builds it from GetSubsList.
 */
public class SubscriptionInfo {
    public String subscriptionId;
    /**
     * yyyy-MM-dd'T'HH:mm:ss
     */
    public String creationDate;
    public String expirationDate;
    /**
     * Device the plan covers; null or empty if none.
     */
    public String deviceId;
    public String planId;
    public String planName;
    /**
     * Bytes.
     */
    public long storageSizeLimit;
    public long storageSizeUsed;
    public int remainingDates;
    /**
     * Days the recordings are kept.
     */
    public int historyPeriod;
    /**
     * Number of channels the plan covers (1 or 2).
     */
    public int subdeviceSize;
    /**
     * 1 shows "expiring in", any other value "renewal".
     */
    public int planType;
    /**
     * Index of the device in the device list, -1 if the device is not known.
     */
    public int index;
    public boolean isSimpliSearch;
    /**
     * Covered channels, 1-based, ascending.
     */
    public ArrayList<Integer> serviceChannel = new ArrayList<>();
}
