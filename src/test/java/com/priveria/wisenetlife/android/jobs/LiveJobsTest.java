/*
 * Robolectric tests of a camera's live view. Most tests start from newHost(), whose paused
 * Choreographer draws a frame every 16 ms. Each then signs up through Account, registers a camera
 * named "Camera" and opens its row; openCamera() returns only once the player reports PLAYING. The
 * tests then check the server session and client thread, saved captures and recordings with their
 * notifications, stretch and rotation, password prompts and the retry after silence. The test
 * server is set up and read through Account.stub calls. The static helpers are package-visible.
 */
package com.priveria.wisenetlife.android.jobs;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.priveria.libs.hbird.device.StateChannel;
import com.priveria.libs.hbird.util.AppUtil;
import com.priveria.libs.hbird.webrtc.PercentFrameLayout;
import com.priveria.libs.hbird.webrtc.RTCPlayer;
import com.priveria.libs.hbird.webrtc.RTCStatus;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.LiveActivity;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.activity.setup.SetupActivity;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.CustomEditTextDialog;
import com.priveria.wisenetlife.android.common.SharedDataInfo;
import com.priveria.wisenetlife.android.host.Account;
import com.priveria.wisenetlife.android.host.AppHost;
import com.priveria.wisenetlife.android.host.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    @Test
    public void cameraPlaysLiveAndLeavingEndsItsSession() {
        AppHost host = newHost();
        String id = Devices.newId("CAM");
        // The thread count is taken before the camera opens, so its rise and later fall are
        // measured against this baseline.
        long threads = clientThreads();
        LiveActivity live = openCamera(host, id);
        assertTrue(live.findViewById(R.id.ibLiveRecording).isEnabled());
        // The stub's session listing names the channel path ch01/ while the live view plays.
        assertTrue(sessions(id).contains("ch01/"));
        assertTrue(clientThreads() > threads);

        host.click(R.id.ibLiveBack);
        host.waitFor(DeviceListActivity.class, 10000);
        // Leaving through the back button must end both the server session and the extra client
        // thread.
        host.waitUntil("session ended", 10000, () -> !sessions(id).contains("ch01/"));
        host.waitUntil("client thread ended", 10000, () -> clientThreads() <= threads);
    }

    @Test
    public void captureAndRecordSaveFilesWithNotifications() {
        AppHost host = newHost();
        LiveActivity live = openCamera(host, Devices.newId("CAM"));

        host.click(R.id.ibLiveCapture);
        host.waitUntil("capture saved", 10000, () -> live.getString(R.string.capture_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, files(".png").size());
        host.waitUntil("PNG notification", 5000, () -> notified("PNG file saved."));

        host.click(R.id.ibLiveRecording);
        // Recording runs for 2.5 s of host time before the second click stops it.
        host.run(2500);
        host.click(R.id.ibLiveRecording);
        host.waitUntil("MP4 notification", 10000, () -> notified("MP4 file saved."));
        List<File> videos = files(".mp4");
        assertEquals(1, videos.size());
        // The recording's file name starts with the device name given by openCamera, followed by
        // the channel.
        assertTrue(videos.get(0).getName().startsWith("Camera_ch01"));
        assertTrue(videos.get(0).length() > 0);
    }

    @Test
    public void stretchRotateControlsAndGuide() {
        AppHost host = newHost();
        LiveActivity live = openCamera(host, Devices.newId("CAM"));

        host.click(R.id.ibScreenSize);
        assertTrue(live.findViewById(R.id.ibScreenSize).isSelected());
        assertTrue(((PercentFrameLayout) live.findViewById(R.id.layRenderer)).isStretchMode());

        // rotate: the screen asks for landscape, the phone turns, the view is rebuilt with the video still playing and stretched
        View portraitButton = live.findViewById(R.id.ibScreenSize);
        host.click(R.id.ibScreenMode);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, live.getRequestedOrientation());
        // The requested orientation only asks for landscape; host.turn applies the configuration
        // change that rebuilds the activity.
        host.turn("land");
        assertNotSame(portraitButton, live.findViewById(R.id.ibScreenSize));
        assertTrue(live.findViewById(R.id.ibScreenSize).isSelected());
        assertTrue(((PercentFrameLayout) live.findViewById(R.id.layRenderer)).isStretchMode());
        assertTrue(live.findViewById(R.id.ibLiveCapture).isEnabled());
        host.click(R.id.ibScreenSize);
        assertFalse(((PercentFrameLayout) live.findViewById(R.id.layRenderer)).isStretchMode());

        View title = live.findViewById(R.id.layLiveTitle);
        // The first tap on the video flips the title bar's visibility, and a second tap must leave
        // it shown.
        boolean shown = title.isShown();
        tap(host, live.findViewById(R.id.layRenderer));
        assertEquals(!shown, live.findViewById(R.id.layLiveTitle).isShown());
        tap(host, live.findViewById(R.id.layRenderer));
        assertTrue(live.findViewById(R.id.layLiveTitle).isShown());

        host.click(R.id.ibPlayerInfo);
        assertTrue(live.findViewById(R.id.layLiveGuide).isShown());
        // The guide overlay closes when it is itself tapped.
        host.click(R.id.layLiveGuide);
        assertFalse(live.findViewById(R.id.layLiveGuide).isShown());
    }

    @Test
    public void wrongPasswordAsksAgainUntilTheCameraBlocks() {
        AppHost host = newHost();
        DeviceListActivity list = Account.toDeviceList(host);
        Devices.register(host, Devices.newId("CAM"), "Camera");
        // The camera must be online before its setup is opened; find() takes the first setup
        // button in the window.
        cameraRow(host, list);
        // the user turns the camera's auto login off in its setup
        find(list.getWindow().getDecorView(), R.id.ibSetupMove).performClick();
        SetupActivity setup = host.waitFor(SetupActivity.class, 10000);
        host.click(R.id.swDeviceAutoLogin);
        assertFalse(((CompoundButton) setup.findViewById(R.id.swDeviceAutoLogin)).isChecked());
        setup.onBackPressed();
        host.waitFor(DeviceListActivity.class, 10000);

        // With auto login off, opening the live view asks for the password.
        cameraRow(host, list).performClick();
        LiveActivity live = host.waitFor(LiveActivity.class, 10000);
        // each wrong password is cleared and asked again; the fifth in a row blocks the camera's account
        for (int i = 1; i <= 5; i++) {
            // Each prompt gets "wrong1" to "wrong5". After the first four the test waits for a new
            // dialog instance, and the fifth ends in the lock dialog instead.
            Dialog prompt = passwordPrompt(host, i);
            ((TextView) prompt.findViewById(R.id.petPassword)).setText("wrong" + i);
            host.clickInDialog(R.id.btnLeft);
            host.waitUntil("prompt closed", 5000, () -> !prompt.isShowing());
            if (i < 5) {
                host.waitUntil("asked again", 10000, () -> ShadowDialog.getLatestDialog() != prompt);
            }
        }
        host.waitUntil("block dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txContent);
        // The lock message is the string resource formatted with "30".
        assertEquals(String.format(live.getString(R.string.error_device_account_lock), "30"), message.getText().toString());
    }

    @Test
    public void noAnswerOffersRetryWhichReconnects() {
        AppHost host = newHost();
        String id = Devices.newId("CAM");
        DeviceListActivity list = Account.toDeviceList(host);
        Devices.register(host, id, "Camera");
        // The stub is told to keep this device silent, so the live view gets no answer.
        Account.stub("POST", "/stub/silent?device=" + id + "&on=true");
        cameraRow(host, list).performClick();
        LiveActivity live = host.waitFor(LiveActivity.class, 10000);
        // The clock jumps 21 s ahead so the player's wait for an answer runs out without real
        // waiting; the retry button then shows and capture stays disabled.
        host.run(1000);
        host.advance(21000);
        host.waitUntil("retry button", 5000, () -> live.findViewById(R.id.btnLiveAgain).isShown());
        assertFalse(live.findViewById(R.id.ibLiveCapture).isEnabled());

        // Silence is switched off before the retry, so the reconnect can reach PLAYING.
        Account.stub("POST", "/stub/silent?device=" + id + "&on=false");
        host.click(R.id.btnLiveAgain);
        host.waitUntil("playing", 15000, () -> live.findViewById(R.id.ibLiveCapture).isEnabled());
        assertFalse(live.findViewById(R.id.btnLiveAgain).isShown());
    }

    // ------------------------------------------------------------------ steps

    /**
     * A host whose display draws a frame every 16 ms of the clock, as a device's does: the record button blinks
     * without end, and frames drawn as soon as they are asked for would never let the clock move on.
     */
    static AppHost newHost() {
        // Frames are paused and spaced 16 ms apart, so drawing advances only with the host's
        // clock.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return new AppHost(null);
    }

    /** From the launcher: a new account with one camera, whose row opens its live view; ends when it plays. */
    static LiveActivity openCamera(AppHost host, String deviceId) {
        DeviceListActivity list = Account.toDeviceList(host);
        Devices.register(host, deviceId, "Camera");
        cameraRow(host, list).performClick();
        LiveActivity live = host.waitFor(LiveActivity.class, 10000);
        // the buttons are also enabled for a moment before the player reports CONNECTING
        host.waitUntil("playing", 15000, () -> live.findViewById(R.id.ibLiveCapture).isEnabled()
                && ((RTCPlayer) ReflectionHelpers.getField(live, "rtcPlayer")).getStatus() == RTCStatus.PLAYING);
        return live;
    }

    /** The first camera row once its channel shows online. */
    static View cameraRow(AppHost host, DeviceListActivity list) {
        host.waitUntil("camera online", 15000, () -> {
            View row = find(list.getWindow().getDecorView(), R.id.viewCamera);
            // The row's tag is a SharedDataInfo whose first item holds the channel state; the wait
            // ends when it is ON.
            return row != null && ((SharedDataInfo) row.getTag()).getObjItem1() == StateChannel.ON;
        });
        return find(list.getWindow().getDecorView(), R.id.viewCamera);
    }

    private static CustomEditTextDialog passwordPrompt(AppHost host, int count) {
        // Only an edit-text dialog that is showing counts as the password prompt.
        host.waitUntil("password prompt " + count, 10000, () -> ShadowDialog.getLatestDialog() instanceof CustomEditTextDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (CustomEditTextDialog) ShadowDialog.getLatestDialog();
    }

    /** The WebRTC clients' handler threads, which are named after their class. */
    static long clientThreads() {
        // Every live thread in the JVM is checked, and each one named PeerConnectionClient is
        // counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("PeerConnectionClient")).count();
    }

    static String sessions(String deviceId) {
        return Account.stub("GET", "/stub/sessions?device=" + deviceId);
    }

    static List<File> files(String ending) {
        List<File> out = new ArrayList<>();
        // listFiles() gives null when the folder does not exist, which is treated as no files.
        File[] all = new File(AppUtil.getRootFolder()).listFiles();
        for (File f : all == null ? new File[0] : all) {
            if (f.getName().endsWith(ending)) {
                out.add(f);
            }
        }
        return out;
    }

    static boolean notified(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a missing title into "null", so the comparison fails instead of
            // throwing.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return true;
            }
        }
        return false;
    }

    /** A finger down and up on the view's centre. */
    static void tap(AppHost host, View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(0);
    }

    /**
     * Depth-first search in child order; it returns the first view with the id, or null when none
     * matches.
     */
    static View find(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
