package com.priveria.wisenetlife.android.jobs;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.LiveActivity;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.activity.live.MultiLiveActivity;
import com.priveria.wisenetlife.android.activity.setup.SetupActivity;
import com.priveria.wisenetlife.android.host.Account;
import com.priveria.wisenetlife.android.host.AppHost;
import com.priveria.wisenetlife.android.host.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiLiveJobsTest {

    @Test
    public void cameraGridPlaysEachLayoutAndPage() {
        AppHost host = LiveJobsTest.newHost();
        // a 4-channel recorder without a mobile profile: layouts 1X1 (2 tiles a page) and 2X2
        String id = Devices.newId("NVRNOMOB");
        DeviceListActivity list = Account.toDeviceList(host);
        Devices.register(host, id, "Recorder");
        deviceRow(host, list).performClick();
        MultiLiveActivity grid = host.waitFor(MultiLiveActivity.class, 10000);

        // 2X2: four tiles, each with its own session on the recorder
        host.waitUntil("four tiles playing", 20000, () -> sessions(id, "ch01/", "ch02/", "ch03/", "ch04/"));
        host.waitUntil("no tile loading", 15000, () -> {
            for (int i = 0; i < 4; i++) {
                if (tile(grid, i).findViewById(R.id.vProgress).isShown()) {
                    return false;
                }
            }
            return grid.findViewById(R.id.ibCapture).isEnabled();
        });
        // the first press only asks for storage (this screen does not repeat it after the grant): the user presses again
        host.click(R.id.ibCapture);
        host.click(R.id.ibCapture);
        host.waitUntil("capture saved", 10000, () -> grid.getString(R.string.capture_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, LiveJobsTest.files(".png").size());

        // 1X1: two pages of two tiles, a dot for each; the second page plays the other two cameras
        host.click(R.id.ibMode1x1);
        ViewPager pager = grid.findViewById(R.id.vpLive);
        host.waitUntil("two pages", 5000, () -> pager.getAdapter().getCount() == 2);
        assertEquals(2, ((ViewGroup) grid.findViewById(R.id.caLive)).getChildCount());
        // as a user does: the first page plays, a moment passes, then the swipe to the second
        host.waitUntil("first page playing", 20000, () -> grid.findViewById(R.id.ibCapture).isEnabled());
        host.run(500);
        pager.setCurrentItem(1);
        host.waitUntil("second page playing", 20000, () -> sessions(id, "ch03/", "ch04/") && !sessions(id, "ch01/"));
        ViewGroup dots = grid.findViewById(R.id.caLive);
        assertEquals(R.drawable.indicator_live_default, dot(dots, 0));
        assertEquals(R.drawable.indicator_live_selected, dot(dots, 1));

        // a tile whose camera stops answering offers its reconnect button, which connects it again
        Account.stub("POST", "/stub/silent?device=" + id + "&on=true");
        host.click(R.id.ibMode2x2);
        host.run(1000);
        host.advance(21000);
        View first = tile(grid, 0);
        host.waitUntil("reconnect button", 5000, () -> first.findViewById(R.id.btnReconnect).isShown());
        Account.stub("POST", "/stub/silent?device=" + id + "&on=false");
        first.findViewById(R.id.btnReconnect).performClick();
        host.waitUntil("tile playing again", 15000, () -> sessions(id, "ch01/") && !first.findViewById(R.id.btnReconnect).isShown());

        // a long press on a tile opens that camera alone
        longPress(host, first.findViewById(R.id.layRenderer));
        LiveActivity live = host.waitFor(LiveActivity.class, 10000);
        host.waitUntil("single view playing", 15000, () -> live.findViewById(R.id.ibLiveCapture).isEnabled());
        host.click(R.id.ibLiveBack);
        host.waitFor(MultiLiveActivity.class, 10000);

        host.click(R.id.ibMultiLiveSetup);
        host.waitFor(SetupActivity.class, 10000).onBackPressed();
        host.waitFor(MultiLiveActivity.class, 10000);
        host.click(R.id.ibMultiLiveBack);
        host.waitFor(DeviceListActivity.class, 10000);
        host.waitUntil("sessions ended", 10000, () -> !sessions(id, "ch"));
    }

    @Test
    public void mobileProfileLayoutsShowEveryCamera() {
        AppHost host = LiveJobsTest.newHost();
        String id = Devices.newId("NVR");
        DeviceListActivity list = Account.toDeviceList(host);
        Devices.register(host, id, "Recorder");
        deviceRow(host, list).performClick();
        MultiLiveActivity grid = host.waitFor(MultiLiveActivity.class, 10000);
        assertTrue(grid.findViewById(R.id.ibMode2x4).isShown());
        for (int mode : new int[] {R.id.ibMode2x4, R.id.ibMode1x7, R.id.ibMode3x3}) {
            host.click(mode);
            host.waitUntil("four tiles playing", 20000, () -> sessions(id, "ch01/", "ch02/", "ch03/", "ch04/"));
            ViewPager pager = grid.findViewById(R.id.vpLive);
            assertEquals(1, pager.getAdapter().getCount());
            host.run(300);
            assertEightTilesOnScreen(grid);
        }
        // 2X4 turned to landscape: the two lines of four side by side
        host.click(R.id.ibMode2x4);
        host.waitUntil("four tiles playing", 20000, () -> sessions(id, "ch01/", "ch02/", "ch03/", "ch04/"));
        host.turn("land");
        host.run(300);
        assertEightTilesOnScreen(grid);
    }

    /** All eight tiles of the grid take their place on screen, the last four empty. */
    static void assertEightTilesOnScreen(MultiLiveActivity grid) {
        View page = tile(grid, 0).getRootView();
        for (int i = 0; i < 8; i++) {
            View t = tile(grid, i);
            int[] at = new int[2];
            t.getLocationOnScreen(at);
            assertTrue("tile " + (i + 1) + " on screen", t.isShown() && t.getWidth() > 0 && t.getHeight() > 0
                    && at[0] >= 0 && at[1] >= 0 && at[0] + t.getWidth() <= page.getWidth() && at[1] + t.getHeight() <= page.getHeight());
        }
    }

    // ------------------------------------------------------------------ steps

    /** The device's own row (its name), once its cameras show online. */
    static View deviceRow(AppHost host, DeviceListActivity list) {
        LiveJobsTest.cameraRow(host, list);
        return LiveJobsTest.find(list.getWindow().getDecorView(), R.id.deviceNameView);
    }

    /** The tile in slot i of the current page. */
    static View tile(MultiLiveActivity grid, int i) {
        ViewPager pager = grid.findViewById(R.id.vpLive);
        int[] ids = {R.id.layRenderer01, R.id.layRenderer02, R.id.layRenderer03, R.id.layRenderer04,
                R.id.layRenderer05, R.id.layRenderer06, R.id.layRenderer07, R.id.layRenderer08};
        for (int c = 0; c < pager.getChildCount(); c++) {
            View page = pager.getChildAt(c);
            if (Integer.valueOf(pager.getCurrentItem()).equals(page.getTag())) {
                return page.findViewById(ids[i]);
            }
        }
        throw new AssertionError("no current page");
    }

    static int dot(ViewGroup dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    /** True when each of the parts names an open session of the camera. */
    static boolean sessions(String deviceId, String... parts) {
        String open = LiveJobsTest.sessions(deviceId);
        for (String part : parts) {
            if (!open.contains(part)) {
                return false;
            }
        }
        return true;
    }

    static void longPress(AppHost host, View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        host.run(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        host.run(0);
    }
}
