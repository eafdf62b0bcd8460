package com.priveria.libs.hbird.auth;

/**
 * maxChannel stays 2 unless a caller overwrites it.
 */
public class SubscriptionInfo {
	public int maxChannel = 2;
	public Info[] subscriptions;

	public class Info {
		public String subscriptionId; // Subscription Id
		public String pSubscriptionId ; // Partner's subscription Id
		public int deviceSizeLimit; // Limit of devices to be covered
		public int subdeviceSizeLimit; // Limit of channels to be covered
		public int historyPeriod; // Limit of days to be kept/saved
		public int storageSizeLimit; // Limit of GBs to be kept/saved
		public String expirationDate;
		public Channel[] channels; // Array of channels to be covered as below.
		public String planName;
		public String type;
		public String itemName;
		public String price;

		/**
		 * These fields are package-private, so only code in this package can read them.
		 */
		public class Channel {
			String deviceId; // Camera-Id
			String subdeviceId; // Camera channel-Id
		}
	}
}
