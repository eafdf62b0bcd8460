package com.priveria.wisenetlife.android.jobs;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.activity.setup.SetupActivity;
import com.priveria.wisenetlife.android.activity.setup.SetupNameListActivity;
import com.priveria.wisenetlife.android.common.SavePreferences;
import com.priveria.wisenetlife.android.db.DBManager;
import com.priveria.wisenetlife.android.host.Account;
import com.priveria.wisenetlife.android.host.AppHost;
import com.priveria.wisenetlife.android.host.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    @Test
    public void registeredCameraAppearsInList() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        String id = Devices.newId("CAM");
        DeviceListActivity list = Devices.register(host, id, "Front door");
        host.click(R.id.ibtn3);
        assertTrue(SavePreferences.getListMode());
        waitForRows(host, list, "Front door", "  cam01 on");
        String[] saved = DBManager.getInstance(list).getDeviceInfo(id);
        assertEquals(Devices.PASSWORD, saved[1]);
        assertFalse(Devices.PASSWORD.equals(storedPassword(list, id)));
    }

    /** The password column as the app's database keeps it. */
    private static String storedPassword(Activity activity, String deviceId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("wisenetlife").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT user_password FROM device_info WHERE device_id = ?", new String[]{deviceId})) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private static void waitForRows(AppHost host, DeviceListActivity list, String... expected) {
        host.waitUntil("rows " + Arrays.toString(expected), 15000, () -> rows(list).equals(Arrays.asList(expected)));
    }

    /** What the list shows from the top: device names, then "  <camera name> on|off" (names in list mode only). */
    private static List<String> rows(DeviceListActivity list) {
        List<String> rows = new ArrayList<>();
        for (View row : shownRows(list)) {
            TextView device = row.findViewById(R.id.tvDeviceName);
            if (device != null) {
                rows.add(device.getText().toString());
            } else {
                TextView camera = row.findViewById(R.id.tvCameraName);
                boolean off = row.findViewById(R.id.layCameraOff).getVisibility() == View.VISIBLE;
                rows.add("  " + (camera != null ? camera.getText() : "") + (off ? " off" : " on"));
            }
        }
        return rows;
    }

    private static List<View> shownRows(DeviceListActivity list) {
        RecyclerView rv = list.findViewById(R.id.rvDeviceList);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && row.getHeight() > 0) {
                views.add(row);
            }
        }
        views.sort(Comparator.comparingInt(View::getTop).thenComparingInt(View::getLeft));
        return views;
    }

    private static View row(DeviceListActivity list, String text) {
        List<String> rows = rows(list);
        return shownRows(list).get(rows.indexOf(text));
    }

    /** Touches the view down and up where it is, as a finger does. */
    private static void tap(AppHost host, View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(50);
    }

    /** Presses the handle and moves the finger over the list to the middle of the target row, then lifts it. */
    private static void drag(AppHost host, DeviceListActivity list, View handle, View target) {
        RecyclerView rv = list.findViewById(R.id.rvDeviceList);
        int[] rvAt = new int[2];
        int[] at = new int[2];
        rv.getLocationInWindow(rvAt);
        handle.getLocationInWindow(at);
        float x = at[0] - rvAt[0] + handle.getWidth() / 2f;
        float y = at[1] - rvAt[1] + handle.getHeight() / 2f;
        target.getLocationInWindow(at);
        float toY = at[1] - rvAt[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        host.run(50);
        for (int i = 1; i <= 10; i++) {
            float y1 = y + (toY - y) * i / 10;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y1, 0));
            host.run(60);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        host.run(300);
    }
}
