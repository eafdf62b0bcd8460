/*
 * Holds app-wide constants and a few mutable statics: timeouts, the activity class names that
 * ResultNotification hands to Util.isOnBaseClass to see which screen is running, event type codes
 * and URL templates.
 */
package com.priveria.wisenetlife.android.common;

public class Invariable 
{
	// for Test
	public static final boolean PLAYBACK_SAMPLE_TEST = false;
	
	// for Setting
	public static final int CONNECT_TIMEOUT = 3000;

	// for Common
	public static final String DeviceId = "admin";
	
	// for Intro
	public static final long INTRO_SPLASH_DELAY = 1000;

	// for Notification info
	public static String pakageName = "com.priveria.wisenetlife.android";
	/**
	 * Compared by ResultNotification through Util.isOnBaseClass, so these must stay in step with
	 * the activity classes they name.
	 */
	public static String baseClassName = "com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity";
	public static String baseLoginClassName = "com.priveria.wisenetlife.android.activity.login.LoginActivity";
	public static String baseWelcomeClassName = "com.priveria.wisenetlife.android.activity.welcome.WelcomeActivity";
	public static String deviceActivityName = "com.priveria.wisenetlife.android";

	// for Notification event type
	public static int Event_System = 11111;
	public static int Event_Move = 22222;
	public static int Event_Cloud = 33333;

	// for Help
	public static final String urlHelpPDF = "https://www.vendor.example/manual/cloud/App_1_0_en_Android_AIO.pdf";
	/**
	 * Each %s must be filled, for example with String.format, before the URL is loaded.
	 */
	public static final String urlNoticeList = "https://www.vendor.example/appl/cloud/notice_list.do?langCd=%s";
	public static final String urlHelpList = "https://www.vendor.example/appl/cloud/help_list.do?langCd=%s";

	// for Advertising
	public static final String urlAdvertisingPopup = "https://www.vendor.example/appl/cloud/ad_pop.do?langCd=%s";

	/**
	 * Not final, unlike most fields here, so any class can change it; it starts at 0.
	 */
	public static int pushCount = 0;
}
