/*
 * Stores per-device channel thumbnails and per-device login credentials in a local SQLite database
 * with two tables, device_list and device_info. Callers get one shared instance from getInstance,
 * which opens a writable database through the nested helper; every query then runs on that handle
 * until close clears it. Thumbnails are scaled and PNG-encoded before a
 * check-then-insert-or-update keyed on device id and channel number, and credentials follow the
 * same check-then-write pattern keyed on device id. Passwords are written encrypted with a crypto
 * flag set to the AES ordinal. Reads decrypt flagged rows and encrypt in place any rows left
 * unflagged by the older schema.
 */
package com.priveria.wisenetlife.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.priveria.lib.cipher.CipherHelper;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.libs.hbird.util.StringUtil;
import com.priveria.wisenetlife.android.common.CRYPTO;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Lazily created singleton that owns the open helper and the writable handle. The public methods
 * return false, null or an empty list after logging a failure, so callers never see an
 * SQLException.
 */
public class DBManager {

    private static final Object DBMANAGER_LOCK = new Object();
    /**
     * Shared instance, created by getInstance and reset to null by close, so the next getInstance
     * builds a fresh helper and handle.
     */
    private static DBManager dbManager = null;

    /**
     * Every stored thumbnail is scaled to exactly 320 by 240, whatever the source aspect ratio.
     */
    private final int THUMNAIL_WIDTH = 320;
    private final int THUMNAIL_HEIGHT = 240;

    /**
     * Writable handle assigned once in the constructor and used by every query method, so those
     * methods are only valid between getInstance and close.
     */
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;

    private static final String DATABASE_NAME = "wisenetlife";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a lower stored version
     * leads to onUpgrade, a higher one to onDowngrade.
     */
    private static final int DATABASE_VERSION = 201801172;

    // table name
    private static final String DEVICESLIST_TABLE_NAME = "device_list";
    private static final String DEVICESINFO_TABLE_NAME = "device_info";

    /**
     * table primary key
     */
    public static final String KEY_DEVICES_PRIMARYKEY = "_id";


    /**
     * device_list table
     */
    public static final String KEY_DEVICES_ID = "device_id";
    public static final String KEY_DEVICES_CHANNEL_NUMBER = "channel_num";
    public static final String KEY_DEVICES_CHANNEL_THUMBNAIL = "thumbnail";

    /**
     * device_info table
     */
    public static final String KEY_DEVICES_USER_ID = "user_id";
    /**
     * Holds ciphertext when the crypto column is the AES ordinal; rows written before the crypto
     * column existed keep whatever value was stored then, until they are migrated.
     */
    public static final String KEY_DEVICES_USER_PASSWORD = "user_password";
    /**
     * setDeviceInfo stores 1 for auto-login on and 2 for off.
     */
    public static final String KEY_DEVICES_AUTO_LOGIN = "device_autologin";
    /**
     * Stores a CRYPTO ordinal that CRYPTO.getCrypto maps back to the enum.
     */
    public static final String KEY_DEVICES_CRYPTO = "crypto";

    /**
     * Database creation sql Statement
     */
    private static final String DEVICESLIST_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + DEVICESLIST_TABLE_NAME
                    + " ("
                    + KEY_DEVICES_PRIMARYKEY + " integer primary key autoincrement, "
                    + KEY_DEVICES_ID + " text, "
                    + KEY_DEVICES_CHANNEL_NUMBER + " integer, "
                    + KEY_DEVICES_CHANNEL_THUMBNAIL + " blob"
                    + ");";

    /**
     * Positional reads rely on this column order: _id 0, device_id 1, user_id 2, user_password 3,
     * device_autologin 4, crypto 5.
     */
    private static final String DEVICESINFO_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + DEVICESINFO_TABLE_NAME
                    + " ("
                    + KEY_DEVICES_PRIMARYKEY + " integer primary key autoincrement, "
                    + KEY_DEVICES_ID + " text, "
                    + KEY_DEVICES_USER_ID + " text, "
                    + KEY_DEVICES_USER_PASSWORD + " text, "
                    + KEY_DEVICES_AUTO_LOGIN + " integer, "
                    + KEY_DEVICES_CRYPTO + " integer "
                    + ");";

    /**
     * query sql statement
     */
    private static final String DEVICESINFO_SELECT_ALL = "SELECT * FROM " + DEVICESINFO_TABLE_NAME;

    private static final String DEVICESINFO_SELECT
            = DEVICESINFO_SELECT_ALL
            + " WHERE " + KEY_DEVICES_ID + " = ?";

    /**
     * Sorts the highest channel number first.
     */
    private static final String DEVICESLIST_SELECT_ALL = "SELECT * FROM " + DEVICESLIST_TABLE_NAME
            + " WHERE " + KEY_DEVICES_ID + " = ? " +
            " ORDER BY " + KEY_DEVICES_CHANNEL_NUMBER + " DESC";

    /**
     * Matches one device and one channel. The existence check, the thumbnail read and the
     * thumbnail update all use this pair as the key.
     */
    private static final String DEVICESLIST_SELECT
            = "SELECT * FROM " + DEVICESLIST_TABLE_NAME
            + " WHERE " + KEY_DEVICES_ID + " = ?"
            + " AND " + KEY_DEVICES_CHANNEL_NUMBER + " = ?";

    /**
     * insert sql statement
     */
    private static final String DEVICESLIST_INSERT
            = "INSERT INTO " + DEVICESLIST_TABLE_NAME
            + " (" + KEY_DEVICES_ID + ", "
            + KEY_DEVICES_CHANNEL_NUMBER + ", "
            + KEY_DEVICES_CHANNEL_THUMBNAIL + ") VALUES(?, ?, ?);";

    private static final String DEVICESINFO_INSERT
            = "INSERT INTO " + DEVICESINFO_TABLE_NAME
            + " (" + KEY_DEVICES_ID + ", "
            + KEY_DEVICES_USER_ID + ", "
            + KEY_DEVICES_USER_PASSWORD + ", "
            + KEY_DEVICES_AUTO_LOGIN + ", "
            + KEY_DEVICES_CRYPTO + ") VALUES(?, ?, ?, ?, ?);";

    /**
     * Existing rows receive 0 in the new column. SQLite rejects the statement when the column
     * already exists, and migration_201801171 catches that error.
     */
    private static final String DEVICESINFO_MIGRATION_ADD_COLUMN
            = "ALTER TABLE " + DEVICESINFO_TABLE_NAME + " ADD COLUMN " + KEY_DEVICES_CRYPTO + " INTEGER DEFAULT 0;";


    /**
     * Opening here makes getWritableDatabase run onCreate or onUpgrade on the first getInstance
     * call, before any query.
     */
    private DBManager(Context context) {
        mDbHelper = new DatabaseHelper(
                context, DATABASE_NAME, null, DATABASE_VERSION);
        open();
    }

    private SQLiteDatabase open() throws SQLException {
        mDb = mDbHelper.getWritableDatabase();
        return mDb;
    }

    /**
     * The context is used only on the first call, or the first call after close. Later calls
     * return the existing instance.
     */
    public static DBManager getInstance(Context context) {
        if (null == dbManager) {
            dbManager = new DBManager(context);
        }

        return dbManager;
    }

    /**
     * Writes version 1 into the file before closing. The next open therefore sees 1 below
     * DATABASE_VERSION, and SQLiteOpenHelper calls onUpgrade(1, 201801172), which only logs
     * because 1 is not 201801171. Tables and rows are kept.
     */
    public void close() {
        mDbHelper.getWritableDatabase().setVersion(1);
        mDbHelper.getWritableDatabase().close();
        if (null != mDbHelper) {
            mDbHelper.close();
        }
        mDbHelper = null;
        dbManager = null;
    }

    /**
     * Inserts without checking for an existing row. setDevicesChannelThumbnail does that check, so
     * one device and channel pair keeps a single row.
     */
    private void insertDevicesChannelThumbnail(String devicesID, int channel, byte[] blob) {
        Object[] args = new Object[]{devicesID, channel, blob};
        mDb.execSQL(DEVICESLIST_INSERT, args);
    }

    /**
     * Returns true when at least one row changed. It returns false when no row matches the device
     * and channel, or when an SQLException is logged.
     */
    private boolean updateDevicesThumbnail(String devicesID, int channel, byte[] blob) {
        boolean result = false;
        try {
            ContentValues args = new ContentValues();
            args.put(DBManager.KEY_DEVICES_CHANNEL_THUMBNAIL, blob);

            String query = KEY_DEVICES_ID + " = ? AND " + KEY_DEVICES_CHANNEL_NUMBER + " = ?";
            String[] whereArgs = new String[]{String.valueOf(devicesID), String.valueOf(channel)};

            if (mDb.update(DEVICESLIST_TABLE_NAME, args, query, whereArgs) > 0) {
                result = true;
            }
        } catch (SQLException e) {
            LOG.e("[getDevicesThumbnail] SQLException : " + e);
        }

        return result;
    }

    /**
     * A 1920x1080 frame, for example, becomes a 320x240 PNG byte array before the write. The
     * quality argument does not change lossless PNG output. Any exception, including a null
     * bitmap, is printed and nothing is written.
     */
    public void setDevicesChannelThumbnail(String devicesID, int channel, Bitmap thumbnail) {
        try {
            Bitmap bitmap = Bitmap.createScaledBitmap(thumbnail, THUMNAIL_WIDTH, THUMNAIL_HEIGHT, true);

            byte[] blob = null;

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            blob = stream.toByteArray();

            // Updates when the device and channel already have a row and inserts otherwise. The
            // check and the write are two separate statements.
            if (isExistsDevicesThumbnail(devicesID, channel)) {
                updateDevicesThumbnail(devicesID, channel, blob);
            } else {
                insertDevicesChannelThumbnail(devicesID, channel, blob);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one device_list row matches the device and channel. It is also false when
     * the query throws an SQLException, which is logged.
     */
    public boolean isExistsDevicesThumbnail(String devicesID, int channel) {
        boolean result = false;

        try {
            Cursor cursor = null;
            String[] selectionArgs = new String[]{String.valueOf(devicesID), String.valueOf(channel)};

            cursor = mDb.rawQuery(DEVICESLIST_SELECT, selectionArgs);

            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            LOG.e("[isExistsDevicesThumbnail] SQLException : " + e);
        }

        return result;
    }

    /**
     * Index 3 is the thumbnail column because of the table's column order under SELECT *. Returns
     * null when no row matches or the query fails, and returns the first row's blob if several
     * rows match.
     */
    public byte[] getDeviceChannelThumbnail(String devicesID, int channel) {
        byte[] blob = null;

        try {
            String[] selectionArgs = new String[]{String.valueOf(devicesID), String.valueOf(channel)};

            Cursor cursor = mDb.rawQuery(DEVICESLIST_SELECT, selectionArgs);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                blob = cursor.getBlob(3);
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            LOG.e("[getDeviceChannelThumbnail] SQLException : " + e);
        }

        return blob;
    }

    /**
     * Returns the blobs in descending channel order: channels 0, 1 and 2 come back as the blobs
     * for 2, 1 and 0. The list is empty when the device has no rows.
     */
    public ArrayList<byte[]> getDevicesThumbnail(String devicesID) {
        ArrayList<byte[]> listBlob = new ArrayList<byte[]>();

        try {
            String[] selectionArgs = new String[]{String.valueOf(devicesID)};

            Cursor cursor = mDb.rawQuery(DEVICESLIST_SELECT_ALL, selectionArgs);

            while (cursor.moveToNext()) {
                listBlob.add(cursor.getBlob(3));
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            LOG.e("[getDevicesThumbnail] SQLException : " + e);
        }

        return listBlob;
    }

    /**
     * Removes the thumbnails of every channel of the device at once. Returns true only when at
     * least one row was deleted.
     */
    public boolean deleteDevicesThumbnail(String devicesID) {
        boolean result = false;
        try {
            String query = KEY_DEVICES_ID + " = ?";

            if (mDb.delete(DEVICESLIST_TABLE_NAME, query, new String[]{String.valueOf(devicesID)}) > 0) {
                result = true;
            }

        } catch (SQLException e) {
            LOG.e("[getDevicesThumbnail] SQLException : " + e);
        }

        return result;
    }

    /**
     * An empty password is stored unencrypted but still flagged as AES. getDeviceInfo sends that
     * row to its non-decrypt branch, where updatePasswordCrypto returns at once for empty
     * passwords. Encryption or SQL errors propagate to setDeviceInfo.
     */
    private void insertDevicesInfo(String deviceId, String userId, String userPassword, int autoLogin) throws Exception {
        // stored passwords are flagged as AES, so they have to be encrypted like in updateDevicesInfo
        String storedPassword = StringUtil.isEmpty(userPassword) ? userPassword : CipherHelper.encrypt(userPassword);
        Object[] args = new Object[]{deviceId, userId, storedPassword, autoLogin, CRYPTO.AES.ordinal()};
        mDb.execSQL(DEVICESINFO_INSERT, args);
    }

    /**
     * Encrypts whatever password is passed and sets the AES flag on every row with this device id.
     * An encryption failure is printed and leaves the rows unchanged, returning false.
     */
    private boolean updateDevicesInfo(String deviceId, String userId, String userPassword, int autoLogin) {
        boolean result = false;
        try {
            ContentValues args = new ContentValues();

            args.put(DBManager.KEY_DEVICES_USER_ID, userId);
            args.put(DBManager.KEY_DEVICES_USER_PASSWORD, CipherHelper.encrypt(userPassword));
            args.put(DBManager.KEY_DEVICES_AUTO_LOGIN, autoLogin);
            args.put(DBManager.KEY_DEVICES_CRYPTO, CRYPTO.AES.ordinal());

            String query = KEY_DEVICES_ID + " = ?";

            if (mDb.update(DEVICESINFO_TABLE_NAME, args, query, new String[]{String.valueOf(deviceId)}) > 0) {
                result = true;
            }
        } catch (SQLException e) {
            LOG.e("[getDevicesThumbnail] SQLException : " + e);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Maps true to 1 and false to 2, so rows written here never hold 0 for auto-login. Updates
     * when a row for the device exists and inserts otherwise.
     */
    public void setDeviceInfo(String deviceId, String userId, String userPassword, boolean autoLogin) {
        int login = 1;

        if (autoLogin) {
            login = 1;
        } else {
            login = 2;
        }
        try {
            if (isExistsDevicesInfo(deviceId)) {
                updateDevicesInfo(deviceId, userId, userPassword, login);
            } else {
                insertDevicesInfo(deviceId, userId, userPassword, login);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isExistsDevicesInfo(String deviceId) {
        boolean result = false;

        try {
            Cursor cursor = null;
            String[] selectionArgs = new String[]{String.valueOf(deviceId)};

            cursor = mDb.rawQuery(DEVICESINFO_SELECT, selectionArgs);

            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            LOG.e("[isExistsDevicesThumbnail] SQLException : " + e);
        }

        return result;
    }

    /**
     * Column 4 is device_autologin by the table's column order. Returns true only for the stored
     * value 1; the value 2, a missing row or a logged SQLException all give false.
     */
    public boolean isAutoLoginDevicesInfo(String deviceId) {
        boolean result = false;

        try {
            Cursor cursor = null;
            String[] selectionArgs = new String[]{String.valueOf(deviceId)};

            cursor = mDb.rawQuery(DEVICESINFO_SELECT, selectionArgs);

            int autoLogin = 0;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                autoLogin = cursor.getInt(4);

                if (1 == autoLogin) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            LOG.e("[isExistsDevicesThumbnail] SQLException : " + e);
        }

        return result;
    }

    /**
     * Expects a cursor positioned on a row. Returns false only when the crypto column is present
     * and maps to AES. A cursor without the column, as from a pre-migration table, or any other
     * flag value gives true.
     */
    public boolean needCrypto(Cursor cursor) {
        int idx = cursor.getColumnIndex(KEY_DEVICES_CRYPTO);
        if (idx >= 0) {
            if (CRYPTO.getCrypto(cursor.getInt(idx)) == CRYPTO.AES) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when the device has no row or the query fails. Otherwise it returns three
     * strings: the user id, the password, and "true" or "false" for auto-login.
     */
    public String[] getDeviceInfo(String deviceId) {
        String[] ret = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(deviceId)};
            Cursor cursor = mDb.rawQuery(DEVICESINFO_SELECT, selectionArgs);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ret = new String[3];

                int userIdIdx = cursor.getColumnIndex(DBManager.KEY_DEVICES_USER_ID);
                int passwordIdx = cursor.getColumnIndex(DBManager.KEY_DEVICES_USER_PASSWORD);
                int autoLoginIdx = cursor.getColumnIndex(DBManager.KEY_DEVICES_AUTO_LOGIN);
                int cryptoIdx = cursor.getColumnIndex(KEY_DEVICES_CRYPTO);

                ret[0] = cursor.getString(userIdIdx);
                String password = cursor.getString(passwordIdx);

                // A missing crypto column means the table predates the migration, so the whole
                // table is migrated first. ret[1] is then read again from this cursor, which was
                // opened before the migration, and is not decrypted.
                if(cryptoIdx < 0) {
                    mDbHelper.migration_201801171(mDb);
                    password = cursor.getString(passwordIdx);
                    ret[1] = password;
                } else {
                    CRYPTO crypto = CRYPTO.getCrypto(cursor.getInt(cryptoIdx));
                    // Only non-empty, AES-flagged passwords are decrypted. If decryption throws,
                    // the error is printed and ret[1] stays null.
                    if(!StringUtil.isEmpty(password) && crypto == CRYPTO.AES) {
                        try {
                            ret[1] = CipherHelper.descrypt(cursor.getString(passwordIdx));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Handles empty passwords and non-AES flags. The helper encrypts the
                        // stored row, and does nothing for empty or AES rows. ret[1] is taken from
                        // this cursor without decryption, so an empty AES-flagged row from
                        // insertDevicesInfo comes back as the empty string.
                        mDbHelper.updatePasswordCrypto(mDb, cursor);
                        password = cursor.getString(passwordIdx);
                        ret[1] = password;
                    }
                }

                // Gives "true" only when the stored value is 1.
                ret[2] = "" + (cursor.getInt(autoLoginIdx) == 1);
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            LOG.e("[getDeviceChannelThumbnail] SQLException : " + e);
        }

        return ret;
    }

    /**
     * Removes the credentials of every row sharing the device id. Returns true only when at least
     * one row was deleted.
     */
    public boolean deleteDevicesInfo(String devicesID) {
        boolean result = false;
        try {
            String query = KEY_DEVICES_ID + " = ?";

            if (mDb.delete(DEVICESINFO_TABLE_NAME, query, new String[]{String.valueOf(devicesID)}) > 0) {
                result = true;
            }

        } catch (SQLException e) {
            LOG.e("[deleteDevicesInfo] SQLException : " + e);
        }

        return result;
    }

    /**
     * sqlite database helper
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public DatabaseHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
        }

        /**
         * Runs only when the database file has no tables yet. Both tables are created with the
         * crypto column, so fresh databases skip the migration.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            LOG.d("[onCreate] version : " + DATABASE_VERSION);
            db.execSQL(DEVICESLIST_CREATE_TABLE);
            db.execSQL(DEVICESINFO_CREATE_TABLE);
        }

        /**
         * Overrides the default downgrade, which throws. Here it logs and leaves the tables
         * unchanged.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.setVersion(oldVersion);
            LOG.d("[onDowngrade] from version " + oldVersion + " to " + newVersion);
        }

        /**
         * Only a stored version of exactly 201801171 is migrated. Any other older version, such as
         * the 1 written by close, only logs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LOG.d("[onUpgrade] from version " + oldVersion + " to " + newVersion);

            if (oldVersion == 201801171) {
                migration_201801171(db);
            }

        }

        /**
         * 201801171 → 201801172 : crypto 업데이트
         * <p>
         * 암호화되지 않은 user_password 를 AES 로 암호화하여 저장
         */
        public void updatePasswordCrypto(SQLiteDatabase db, Cursor cursor) {
            // Expects a cursor positioned on a device_info row. The update is keyed on device_id,
            // so every row sharing that id receives this row's encrypted password and the AES
            // flag. Encryption or update errors are printed and leave the rows unchanged.
            String password = null;
            int columnIndex = cursor.getColumnIndex(KEY_DEVICES_USER_PASSWORD);
            int cryptoIndex = cursor.getColumnIndex(KEY_DEVICES_CRYPTO);

            if(columnIndex >= 0) {
                password = cursor.getString(columnIndex);
            }

            // A cursor without the crypto column is treated as holding 0, the default that the
            // migration gives existing rows.
            int cryptoValue = cryptoIndex >= 0 ? cursor.getInt(cryptoIndex) : 0;

            if(StringUtil.isEmpty(password) || CRYPTO.getCrypto(cryptoValue) == CRYPTO.AES) {
                return;
            }

            try {
                String encryptPassword = CipherHelper.encrypt(password);

                ContentValues args = new ContentValues();
                args.put(KEY_DEVICES_USER_PASSWORD, encryptPassword);
                args.put(KEY_DEVICES_CRYPTO, CRYPTO.AES.ordinal());
                String where = KEY_DEVICES_ID + " = ?";
                String[] whereArgs = new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex(KEY_DEVICES_ID)))};

                db.update(DEVICESINFO_TABLE_NAME, args, where, whereArgs);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * crypto 컬럼 추가 후 기존 user_password 를 암호화
         */
        public void migration_201801171(SQLiteDatabase db) {

            /**
             * add column for crypto
             */
            try {
                // Failure here, for example because the column already exists, is printed and
                // swallowed so that the encryption pass below still runs.
                db.execSQL(DEVICESINFO_MIGRATION_ADD_COLUMN);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // All row updates commit together. updatePasswordCrypto catches its own errors, so
            // only a failure of the query or the cursor loop skips setTransactionSuccessful and
            // makes endTransaction roll back.
            try {
                /**
                 * update crypto from none(default) to aes and encypting user_password
                 */
                db.beginTransaction();
                Cursor cursor = db.rawQuery("SELECT * FROM device_info", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        updatePasswordCrypto(db, cursor);
                    }
                    cursor.close();
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }
}
