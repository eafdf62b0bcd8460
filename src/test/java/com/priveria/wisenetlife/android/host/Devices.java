package com.priveria.wisenetlife.android.host;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.activity.devicelist.regist.CameraRegistActivity;
import com.priveria.wisenetlife.android.activity.devicelist.regist.CameraRegistInfoActivity;

/** The device steps as a user takes them through the app's screens, for tests that start after them. */
public class Devices {
    public static final String PASSWORD = "admin1234";

    /** On the device list: registers a camera by typing its id (no QR code); ends back on the device list. */
    public static DeviceListActivity register(AppHost host, String deviceId, String nickname) {
        host.click(R.id.ibtn5);
        host.waitFor(CameraRegistActivity.class, 10000);
        host.click(R.id.btnRegistNext);
        host.waitFor(CameraRegistInfoActivity.class, 10000);
        host.type(R.id.etRegistInfoDeviceUid, deviceId);
        fillIn(host, nickname, PASSWORD);
        return host.waitFor(DeviceListActivity.class, 15000);
    }

    /** On the registration screen that opened with the scanner: the scanner view hands over a QR code holding the text. */
    public static CameraRegistInfoActivity scan(AppHost host, String text) {
        CameraRegistActivity scanner = host.waitFor(CameraRegistActivity.class, 10000);
        new Handler(Looper.getMainLooper()).post(() -> scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE)));
        return host.waitFor(CameraRegistInfoActivity.class, 10000);
    }

    /** On CameraRegistInfoActivity: types nickname and password and presses Register. */
    public static void fillIn(AppHost host, String nickname, String password) {
        host.type(R.id.etRegistInfoDeviceNickname, nickname);
        host.type(R.id.etRegistInfoDevicePassword, password);
        host.click(R.id.btnRegistInfoRegist);
    }

    /** A device id no other test uses; "CLOUD" in it gives the device a cloud plan, "NVR" at its start four channels. */
    public static String newId(String kind) {
        return kind + Long.toString(System.nanoTime(), 36).toUpperCase();
    }
}
