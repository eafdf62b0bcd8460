/*
 * End-to-end Robolectric tests of the device list. Each test builds a fresh AppHost, reaches the
 * device list through Account, and registers devices through Devices. It then clicks views and
 * polls the screen with host.waitUntil until the expected state appears or the wait times out. The
 * helpers turn the RecyclerView into a list of strings read by screen position: a device name,
 * followed by "  <camera> on|off" lines. Assertions therefore compare plain string lists, and
 * row() maps a string back to its view so the test can press or drag it. The same edit-row handle,
 * ibSetupMove, is a drag handle in edit mode and opens setup in list mode.
 */
package com.priveria.wisenetlife.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.activity.devicelist.regist.CameraRegistInfoActivity;
import com.priveria.wisenetlife.android.activity.menu.HelpActivity;
import com.priveria.wisenetlife.android.activity.menu.InfoActivity;
import com.priveria.wisenetlife.android.activity.menu.NoticeActivity;
import com.priveria.wisenetlife.android.activity.menu.UserInfoActivity;
import com.priveria.wisenetlife.android.activity.menu.myplan.MyPlanActivity;
import com.priveria.wisenetlife.android.activity.setup.SetupActivity;
import com.priveria.wisenetlife.android.activity.setup.SetupNameListActivity;
import com.priveria.wisenetlife.android.activity.simplisearch.SimpliSearchSetActivity;
import com.priveria.wisenetlife.android.activity.timelapse.TimeLapseSetActivity;
import com.priveria.wisenetlife.android.common.SavePreferences;
import com.priveria.wisenetlife.android.db.DBManager;
import com.priveria.wisenetlife.android.host.Account;
import com.priveria.wisenetlife.android.host.AppHost;
import com.priveria.wisenetlife.android.host.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // Switching to list mode is what makes camera names appear under each device row; the
        // saved preference confirms the switch.
        host.click(R.id.ibtn3);
        assertTrue(SavePreferences.getListMode());
        // A newly registered camera shows as its device row followed by one online channel called
        // cam01.
        waitForRows(host, list, "Front door", "  cam01 on");
        // The board has a new notice: the menu button and the drawer's notice entry are lit.
        assertTrue(list.findViewById(R.id.ibTitleMenu).isSelected());
        assertTrue(list.findViewById(R.id.btnNotice).isSelected());
        // DBManager hands the password back as registered, in slot 1, but the raw column must
        // differ from it, so the table keeps the password in some other form than the plain text.
        String[] saved = DBManager.getInstance(list).getDeviceInfo(id);
        assertEquals(Devices.PASSWORD, saved[1]);
        assertFalse(Devices.PASSWORD.equals(storedPassword(list, id)));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void editModeReordersAndDeletes() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        Devices.register(host, Devices.newId("NVR"), "Hall");
        Devices.register(host, Devices.newId("CAM"), "Door");
        String spare = Devices.newId("CAM");
        DeviceListActivity list = Devices.register(host, spare, "Spare");
        host.click(R.id.ibtn3);
        // The NVR device brings four channels and each camera brings one, all online.
        waitForRows(host, list, "Hall", "  cam01 on", "  cam02 on", "  cam03 on", "  cam04 on", "Door", "  cam01 on", "Spare", "  cam01 on");

        // Edit mode shows only the device rows, collapsed.
        host.click(R.id.ibtn1);
        waitForRows(host, list, "Hall", "Door", "Spare");
        // Dragging Hall's handle just past Door swaps the two devices; expanding Hall then lets
        // its channels be reordered.
        drag(host, list, row(list, "Hall").findViewById(R.id.ibSetupMove), row(list, "Door"));
        press(host, row(list, "Hall").findViewById(R.id.ibExpand));
        waitForRows(host, list, "Door", "Hall", "  cam01 on", "  cam02 on", "  cam03 on", "  cam04 on", "Spare");
        // While only Hall is expanded, each "  camNN on" string is unique, so row() picks Hall's
        // channels.
        drag(host, list, row(list, "  cam04 on").findViewById(R.id.ibMove), row(list, "  cam01 on"));
        host.click(R.id.ibtn1);
        // Leaving edit mode shows the new device order and cam04 moved to the top of Hall.
        waitForRows(host, list, "Door", "  cam01 on", "Hall", "  cam04 on", "  cam01 on", "  cam02 on", "  cam03 on", "Spare", "  cam01 on");

        // Deleting saves the order first and reloads the list from the server.
        host.click(R.id.ibtn1);
        // The delete button exists on device rows in edit mode; the dialog's left button confirms.
        press(host, row(list, "Spare").findViewById(R.id.ibDeleteDevice));
        host.clickInDialog(R.id.btnLeft);
        host.waitUntil("delete toast", 15000, () -> "Spare has been deleted.".equals(ShadowToast.getTextOfLatestToast()));
        // The reloaded list is still in edit mode, hence collapsed; leaving it shows that the
        // reordering made before the delete survived the reload.
        waitForRows(host, list, "Door", "Hall");
        host.click(R.id.ibtn1);
        waitForRows(host, list, "Door", "  cam01 on", "Hall", "  cam04 on", "  cam01 on", "  cam02 on", "  cam03 on");

        // A deleted camera is registered again only with its own password.
        host.click(R.id.ibtn5);
        host.click(R.id.btnRegistNext);
        host.waitFor(CameraRegistInfoActivity.class, 10000);
        host.type(R.id.etRegistInfoDeviceUid, spare);
        host.background(1000);
        // Re-registering the deleted id with a different password must be refused.
        Devices.fillIn(host, "Spare", "wrong123");
        waitForDialog(host, "The device password is incorrect.");
    }

    @Test
    public void drawerAndBarsOpenTheirScreens() {
        AppHost host = new AppHost(null);
        DeviceListActivity list = Account.toDeviceList(host);
        // A new account has no devices, and both title buttons stay disabled until one is
        // registered.
        host.waitUntil("empty list", 15000, () -> list.findViewById(R.id.layCameraListNoDevice).isShown());
        assertFalse(list.findViewById(R.id.ibTitleRight1).isEnabled());
        assertFalse(list.findViewById(R.id.ibTitleRight2).isEnabled());
        // The drawer is opened once; each opens() call returns to the list before the next entry
        // is clicked.
        host.click(R.id.ibTitleMenu);
        opens(host, R.id.btnInfo, InfoActivity.class);
        opens(host, R.id.btnHelp, HelpActivity.class);
        opens(host, R.id.btnNotice, NoticeActivity.class);
        opens(host, R.id.btnMyPlan, MyPlanActivity.class);
        opens(host, R.id.tvUserId, UserInfoActivity.class);
        // Turning alarms off is checked three ways: the toast, the saved preference and the
        // button's selected state.
        host.click(R.id.ibAlarm);
        assertEquals("Notifications are off.", ShadowToast.getTextOfLatestToast());
        assertFalse(SavePreferences.getPushNotification());
        assertFalse(list.findViewById(R.id.ibAlarm).isSelected());

        Devices.register(host, Devices.newId("CLOUD"), "Garage");
        // Registering a device is what enables both title buttons.
        host.waitUntil("SimpliSearch and Timelapse enabled", 15000,
                () -> list.findViewById(R.id.ibTitleRight1).isEnabled() && list.findViewById(R.id.ibTitleRight2).isEnabled());
        opens(host, R.id.ibTitleRight1, SimpliSearchSetActivity.class);
        opens(host, R.id.ibTitleRight2, TimeLapseSetActivity.class);
    }

    @Test
    public void registerByQrCodeAndTheErrorsShown() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        String id = Devices.newId("CAM");
        host.click(R.id.ibtn5);
        // Scanning fills the device id field of the registration form with the scanned id.
        CameraRegistInfoActivity info = Devices.scan(host, id);
        assertEquals(id, ((TextView) info.findViewById(R.id.etRegistInfoDeviceUid)).getText().toString());
        Devices.fillIn(host, "Gate", Devices.PASSWORD);
        DeviceListActivity list = host.waitFor(DeviceListActivity.class, 15000);
        host.click(R.id.ibtn3);
        waitForRows(host, list, "Gate", "  cam01 on");

        // A second scan of the same id gets as far as the form and is rejected only after
        // submitting.
        host.click(R.id.ibtn5);
        Devices.scan(host, id);
        Devices.fillIn(host, "Gate", Devices.PASSWORD);
        waitForDialog(host, "This device is already registered.");
        host.clickInDialog(R.id.btnLeft);
        // Going back once from the form returns to where the next scan can start.
        host.current().onBackPressed();
        Devices.scan(host, "QR:not-a-camera");
        Devices.fillIn(host, "Gate", Devices.PASSWORD);
        waitForDialog(host, "This QR code is not a supported device.");
    }

    @Test
    public void setupChecksPasswordAndRenames() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        String id = Devices.newId("CAM");
        DeviceListActivity list = Devices.register(host, id, "Porch");
        host.click(R.id.ibtn3);
        waitForRows(host, list, "Porch", "  cam01 on");

        // In list mode the device row's ibSetupMove opens setup rather than acting as a drag
        // handle.
        press(host, row(list, "Porch").findViewById(R.id.ibSetupMove));
        SetupActivity setup = host.waitFor(SetupActivity.class, 10000);
        // The version text is filled in only after the camera answers, so it is polled rather than
        // read at once.
        waitForText(host, setup, R.id.tvCurVersion, "1.02.05");
        assertEquals("1.03.00", ((TextView) setup.findViewById(R.id.tvNewVersion)).getText().toString());
        Switch push = setup.findViewById(R.id.swProductAlarm);
        assertTrue(push.isChecked());
        // The switch gets real touch events through tap() instead of performClick().
        tap(host, push);
        host.waitUntil("push off", 10000, () -> !push.isChecked());

        host.click(R.id.ibProductName);
        SetupNameListActivity names = host.waitFor(SetupNameListActivity.class, 10000);
        // The device is renamed, and its first channel is renamed through the first entry of the
        // name list; the title's right button saves both.
        host.type(R.id.etDeviceName, "Back porch");
        ((EditText) ((ViewGroup) names.findViewById(R.id.layList)).getChildAt(0).findViewById(R.id.etContent)).setText("Steps");
        host.click(R.id.btnTitleRight);
        host.waitFor(SetupActivity.class, 10000);
        host.click(R.id.swDeviceAutoLogin);
        // Turning auto login off empties the stored id and password and stores "false" as the
        // third value.
        assertArrayEquals(new String[]{"", "", "false"}, DBManager.getInstance(setup).getDeviceInfo(id));
        setup.onBackPressed();
        host.waitFor(DeviceListActivity.class, 10000);
        // Both new names reach the list, the channel shown as "  Steps on".
        waitForRows(host, list, "Back porch", "  Steps on");

        // Without saved credentials setup asks for the password; a wrong one is asked for again.
        press(host, row(list, "Back porch").findViewById(R.id.ibSetupMove));
        setup = host.waitFor(SetupActivity.class, 10000);
        // The alarm switch turned off earlier is still off.
        assertFalse(((Switch) setup.findViewById(R.id.swProductAlarm)).isChecked());
        // Passing null accepts the first prompt; passing that prompt back makes the second call
        // wait for a fresh dialog instead of the closed one.
        Dialog asked = enterPassword(host, null, "wrong123");
        enterPassword(host, asked, Devices.PASSWORD);
        waitForText(host, setup, R.id.tvCurVersion, "1.02.05");
    }

    /** Waits for a password dialog other than the one given, types the password and presses OK. */
    private static Dialog enterPassword(AppHost host, Dialog before, String password) {
        // The latest dialog counts only if it differs from the one given, is showing and holds a
        // password field; a null `before` lets any such dialog match.
        host.waitUntil("password dialog", 15000, () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.petPassword) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enter the device password.", ((TextView) dialog.findViewById(R.id.txContent)).getText().toString());
        ((EditText) dialog.findViewById(R.id.petPassword)).setText(password);
        host.clickInDialog(R.id.btnLeft);
        return dialog;
    }

    private static void waitForText(AppHost host, Activity activity, int id, String text) {
        host.waitUntil(text, 15000, () -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    private static void waitForDialog(AppHost host, String message) {
        // A null, hidden or text-less latest dialog simply keeps the wait going until the message
        // matches or 15 s pass.
        host.waitUntil("dialog " + message, 15000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.txContent) != null
                    && message.equals(((TextView) d.findViewById(R.id.txContent)).getText().toString());
        });
    }

    /** Clicks a view of the list and opens the screen; goes back to the list. */
    private static void opens(AppHost host, int id, Class<? extends Activity> screen) {
        host.click(id);
        // Backing out and waiting for the list again means the next opens() call starts from the
        // list.
        host.waitFor(screen, 10000).onBackPressed();
        host.waitFor(DeviceListActivity.class, 10000);
    }

    private static void press(AppHost host, View view) {
        // performClick() skips touch handling, and the 50 ms run lets work the click posted take
        // place.
        view.performClick();
        host.run(50);
    }

    /** The password column as the app's database keeps it. */
    private static String storedPassword(Activity activity, String deviceId) {
        // The database is opened read-only by file name, beside DBManager, to see the column
        // exactly as stored.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("wisenetlife").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT user_password FROM device_info WHERE device_id = ?", new String[]{deviceId})) {
            // The test fails if the device has no row in the table.
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private static void waitForRows(AppHost host, DeviceListActivity list, String... expected) {
        try {
            // On timeout the comparison is repeated with assertEquals, so the failure message
            // shows both the expected and the shown lists.
            host.waitUntil("rows", 15000, () -> rows(list).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), rows(list));
        }
    }

    /** What the list shows from the top: device names, then "  <camera name> on|off" (names in list mode only). */
    private static List<String> rows(DeviceListActivity list) {
        // A row holding tvDeviceName is a device; any other row is read as a camera. A camera
        // without tvCameraName gives an empty name, for example "   on", and layCameraOff being
        // visible turns " on" into " off".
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
        // Hidden or zero-height children are skipped. Sorting by top, then left, makes the result
        // follow screen position rather than child index, with side-by-side cells read left to
        // right.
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
        // rows() and shownRows() sort the same children the same way, so the index carries over.
        // With duplicate strings the first one wins, and a missing string gives index -1, which
        // makes get() throw.
        return shownRows(list).get(rows.indexOf(text));
    }

    /** Touches the view down and up where it is, as a finger does. */
    private static void tap(AppHost host, View view) {
        // Coordinates are relative to the view, so the centre is half its size; both events share
        // the down time t, and the up comes 50 ms later.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(50);
    }

    /** Presses the row's handle and moves the finger until the row has passed the target row, then lifts it. */
    private static void drag(AppHost host, DeviceListActivity list, View handle, View target) {
        RecyclerView rv = list.findViewById(R.id.rvDeviceList);
        View row = handle;
        // The handle is climbed up to the RecyclerView's direct child, which is the row whose
        // edges decide how far to drag.
        while (row.getParent() != rv) {
            row = (View) row.getParent();
        }
        int[] rvAt = new int[2];
        int[] at = new int[2];
        rv.getLocationInWindow(rvAt);
        handle.getLocationInWindow(at);
        // The handle's centre is converted into the RecyclerView's coordinates, where its touch
        // events are dispatched.
        float x = at[0] - rvAt[0] + handle.getWidth() / 2f;
        float y = at[1] - rvAt[1] + handle.getHeight() / 2f;
        // The drag goes 2 px beyond the target's far edge. For example, with the row top at 300
        // and the target top at 100, toY = y - 202; with the row bottom at 400 and the target
        // bottom at 600, toY = y + 202.
        float toY = y + (target.getTop() < row.getTop() ? target.getTop() - row.getTop() - 2 : target.getBottom() - row.getBottom() + 2);
        long t = SystemClock.uptimeMillis();
        // The press is held for 50 ms, then the finger moves in twenty equal steps 60 ms apart, so
        // the list sees a gradual move rather than a jump. The final 300 ms lets the drop settle.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        host.run(50);
        for (int i = 1; i <= 20; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 20, 0));
            host.run(60);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        host.run(300);
    }
}
