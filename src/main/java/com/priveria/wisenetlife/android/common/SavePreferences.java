/*
 * Persists app settings and login credentials as key-value pairs in one private SharedPreferences
 * file. Each key has a static setter and a getter that falls back to a fixed default when the key
 * is absent. Every pair goes through the private typed helpers at the bottom, which open the file
 * from the application context on each call and write with apply(). When USE_CRYPTO is set, the
 * password pair also runs through CipherHelper and records the scheme of the stored value under a
 * separate marker key. Reading a password while that marker is not AES first re-saves the stored
 * value encrypted.
 */
package com.priveria.wisenetlife.android.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.priveria.lib.cipher.CipherHelper;
import com.priveria.wisenetlife.android.WisenetLifeApplication;

import java.util.Set;

public class SavePreferences {
	/**
	 * Package-visible and not final, so it can be switched at runtime. When false, passwords are
	 * stored and returned exactly as given, and the marker key is neither read nor written.
	 */
	static boolean USE_CRYPTO = true;
	
	private static final String TAG = "SavePreferences";
	/**
	 * True whenever the marker is anything but AES, including a fresh install where the key was
	 * never written and getPasswordCrypto falls back to NONE.
	 */
	public static boolean needMigration() 
	{
		return (getPasswordCrypto() != CRYPTO.AES);
	}
	
    private static final String KEY_PASSWORD_CRYPTO = "password_crypto";    
    /**
     * Stores the enum ordinal, not its name, so reordering the CRYPTO constants would change how
     * values already saved are read back.
     */
    public static void setPasswordCrypto(CRYPTO crypto)
    {
        setInt(DEFAULT_PREFERENCE_NAME, KEY_PASSWORD_CRYPTO, crypto.ordinal());
    }
    public static CRYPTO getPasswordCrypto()
    {
        return CRYPTO.getCrypto(getInt(DEFAULT_PREFERENCE_NAME, KEY_PASSWORD_CRYPTO, CRYPTO.NONE.ordinal()));
    }
    
	/**
	 * Every key in this class lives in this single preference file, so key strings must stay
	 * unique across all pairs.
	 */
	private static final String DEFAULT_PREFERENCE_NAME = "aio";
	
	private static final String KEY_PUSH_NOTIFICATION = "push_notification";
	public static void setPushNotification(boolean enable) {
		setBoolean(DEFAULT_PREFERENCE_NAME, KEY_PUSH_NOTIFICATION, enable);
	}
	/**
	 * Defaults to true, so notifications count as enabled until something stores false.
	 */
	public static boolean getPushNotification() {
		return getBoolean(DEFAULT_PREFERENCE_NAME, KEY_PUSH_NOTIFICATION,
				true);
	}

	private static final String KEY_NOTICE_POPUP = "notice_popup";
	public static void setNoticePopupNotShow(int version) {
		setInt(DEFAULT_PREFERENCE_NAME, KEY_NOTICE_POPUP, version);
	}
	/**
	 * Returns -1 until a value has been saved, and getCloudEventWarning below does the same.
	 */
	public static int getNoticePopupNotShow() {
		return getInt(DEFAULT_PREFERENCE_NAME, KEY_NOTICE_POPUP, -1);
	}

	private static final String KEY_CLOUD_EVENT_WARNING = "cloud_event_warning";
	public static void setCloudEventWarning(int serial) {
		setInt(DEFAULT_PREFERENCE_NAME, KEY_CLOUD_EVENT_WARNING, serial);
	}
	public static int getCloudEventWarning() {
		return getInt(DEFAULT_PREFERENCE_NAME, KEY_CLOUD_EVENT_WARNING, -1);
	}

	private static final String KEY_FIRST_INSTALLATION = "first_installation";
	public static void setFirstInstallation(boolean enable) {
		setBoolean(DEFAULT_PREFERENCE_NAME, KEY_FIRST_INSTALLATION, enable);
	}
	/**
	 * Reads true until something stores false, so a device with no saved value counts as a first
	 * installation.
	 */
	public static boolean getFirstInstallation() {
		return getBoolean(DEFAULT_PREFERENCE_NAME, KEY_FIRST_INSTALLATION,
				true);
	}

	private static final String KEY_WELCOME_SKIP = "welcome_skip";
	public static void setWelcomeSkip(boolean enable) {
		setBoolean(DEFAULT_PREFERENCE_NAME, KEY_WELCOME_SKIP, enable);
	}
	public static boolean getWelcomeSkip() {
		return getBoolean(DEFAULT_PREFERENCE_NAME, KEY_WELCOME_SKIP,
				false);
	}

	private static final String KEY_USER_ID = "user_id";
	public static void setUserId(String id) {
		setString(DEFAULT_PREFERENCE_NAME, KEY_USER_ID, id);
	}
	/**
	 * Returns an empty string rather than null when no id was saved.
	 */
	public static String getUserId() {
		return getString(DEFAULT_PREFERENCE_NAME, KEY_USER_ID, "");
	}

	private static final String KEY_USER_PASSWORD = "user_password";
	/**
	 * The marker is switched to AES once encryption has succeeded, so later reads treat the stored
	 * value as ciphertext. If encryption throws, the trace is printed and the previously stored
	 * value and marker stay as they were.
	 */
	public static void setUserPassword(String password) {
		if (USE_CRYPTO) {
			try {
				String encrypted = CipherHelper.encrypt(password);
				// Only the first successful encrypted save writes the marker; once it reads AES,
				// later saves skip this write.
				if (needMigration())
					setPasswordCrypto(CRYPTO.AES);
				setString(DEFAULT_PREFERENCE_NAME, KEY_USER_PASSWORD, encrypted);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			setString(DEFAULT_PREFERENCE_NAME, KEY_USER_PASSWORD, password);
		}
	}
	/**
	 * Returns the plain password, or an empty string when none is stored. With crypto on, a legacy
	 * value "abc" under marker NONE is first re-saved encrypted, which flips the marker to AES;
	 * the ciphertext is then re-read and decrypted back to "abc". If decryption throws, the caller
	 * gets an empty string and the stored value is replaced through setUserPassword("").
	 */
	public static String getUserPassword() {
		String password = getString(DEFAULT_PREFERENCE_NAME, KEY_USER_PASSWORD, "");
		if (USE_CRYPTO) {
			if (needMigration()) {
				setUserPassword(password);
				// Re-read because setUserPassword stored ciphertext under the same key. apply()
				// updates the in-memory preferences at once, so this read sees the new value
				// before the disk write finishes.
				password = getString(DEFAULT_PREFERENCE_NAME, KEY_USER_PASSWORD, "");
			}
			try {
				password = CipherHelper.descrypt(password);
			} catch (Exception e) {
				e.printStackTrace();
				password = "";
				setUserPassword(password);
			}
		}
		
		return password;
	}

	private static final String KEY_AUTO_LOGIN = "auto_login";
	public static void setAutoLogin(boolean enable) {
		setBoolean(DEFAULT_PREFERENCE_NAME, KEY_AUTO_LOGIN, enable);
	}
	public static boolean getAutoLogin() {
		// Defaults to true, as does getDeviceAutoLogin.
		return getBoolean(DEFAULT_PREFERENCE_NAME, KEY_AUTO_LOGIN, true);
	}

	private static final String KEY_DEVICE_AUTO_LOGIN = "device_auto_login";
	public static void setDeviceAutoLogin(boolean enable) {
		setBoolean(DEFAULT_PREFERENCE_NAME, KEY_DEVICE_AUTO_LOGIN, enable);
	}
	public static boolean getDeviceAutoLogin() {
		return getBoolean(DEFAULT_PREFERENCE_NAME, KEY_DEVICE_AUTO_LOGIN, true);
	}
	
	private static final String KEY_WIFI_CHECK = "wifi_check";
	public static void setWifiCheck(boolean enable) {
		setBoolean(DEFAULT_PREFERENCE_NAME, KEY_WIFI_CHECK, enable);
	}
	public static boolean getWifiCheck() {
		return getBoolean(DEFAULT_PREFERENCE_NAME, KEY_WIFI_CHECK, false);
	}
	
	private static final String KEY_LIST_MODE = "list_mode";
	public static void setListMode(boolean enable) {
		setBoolean(DEFAULT_PREFERENCE_NAME, KEY_LIST_MODE, enable);
	}
	public static boolean getListMode() {
		return getBoolean(DEFAULT_PREFERENCE_NAME, KEY_LIST_MODE, false);
	}
	
	
	

	/**
	 * Every helper looks up the named file through WisenetLifeApplication.getContext(), so that
	 * context must be available before any getter or setter here runs.
	 */
	private static String getString(String name, String key, String defaultValue) {
		SharedPreferences pref = WisenetLifeApplication.getContext()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		return pref.getString(key, defaultValue);
	}

	/**
	 * apply() writes to disk in the background and reports no failure, so setters return before
	 * the value is persisted.
	 */
	private static void setString(String name, String key, String value) {
		SharedPreferences pref = WisenetLifeApplication.getContext()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.apply();
	}

	private static long getLong(String name, String key, long defaultValue) {
		SharedPreferences pref = WisenetLifeApplication.getContext()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		return pref.getLong(key, defaultValue);
	}

	private static void setLong(String name, String key, long value) {
		SharedPreferences pref = WisenetLifeApplication.getContext()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	/**
	 * If the key holds a value of another type, SharedPreferences.getInt throws ClassCastException
	 * instead of returning the default.
	 */
	private static int getInt(String name, String key, int defaultValue) {
		SharedPreferences pref = WisenetLifeApplication.getContext()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		return pref.getInt(key, defaultValue);
	}

	private static void setInt(String name, String key, int value) {
		SharedPreferences pref = WisenetLifeApplication.getContext()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	private static boolean getBoolean(String name, String key,
			boolean defaultValue) {
		SharedPreferences pref = WisenetLifeApplication.getContext()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}
	
	private static void setBoolean(String name, String key, boolean value) {
		SharedPreferences pref = WisenetLifeApplication.getContext()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	private static void setStringSet(String name, String key,
			Set<String> values) {
		SharedPreferences pref = WisenetLifeApplication.getContext()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putStringSet(key, values);
		editor.apply();
	}

	private static Set<String> getStringSet(String name, String key,
                                           Set<String> defaultValues) {
		SharedPreferences pref = WisenetLifeApplication.getContext()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		return pref.getStringSet(key, defaultValues);
	}
}
