/*
 * Robolectric tests that drive the app's recorded-playback screen end to end through an AppHost.
 * Each test signs in to the device list and registers a device whose id is made from a prefix such
 * as CAM, CLOUD, BUSYCLOUD or NVR; the tests expect different recordings and limits from each. It
 * then opens a camera's playback entry, waits for the event list, and checks list contents,
 * filters, the calendar, player controls, downloads and deletes. The static helpers at the bottom
 * find views (device-list entries, event rows, calendar cells) and poll state through
 * host.waitUntil, so every step after a click waits for the screen rather than asserting at once.
 * Expected camera clip counts come from the schedule in clipDays, so they depend on the current
 * time of day and the system time zone.
 */
package com.priveria.wisenetlife.android.jobs;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.priveria.libs.hbird.device.StateChannel;
import com.priveria.libs.hbird.util.AppUtil;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.LiveActivity;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListRecyclerViewAdapter;
import com.priveria.wisenetlife.android.activity.playback.timeline.EventListAdapter;
import com.priveria.wisenetlife.android.common.CustomCheckBoxDialog;
import com.priveria.wisenetlife.android.common.SharedDataInfo;
import com.priveria.wisenetlife.android.common.calendar.CalendarItem;
import com.priveria.wisenetlife.android.host.Account;
import com.priveria.wisenetlife.android.host.AppHost;
import com.priveria.wisenetlife.android.host.Devices;
import com.priveria.wisenetlife.timeline.EventType;
import com.priveria.wisenetlife.timeline.TimeLineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: recorded playback from the camera list, camera (SD card) and cloud recordings. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    @Test
    public void cameraDayListFilterAndCalendar() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        String id = Devices.newId("CAM");
        Instant created = Instant.now();
        Devices.register(host, id, "Porch");
        // Channel 1 selects the row of the device's first camera, and that row must show the
        // camera as online before its entry is tapped.
        LiveActivity live = openPlayback(host, id, 1);
        EventListAdapter list = waitForList(host, live);

        // the day's clips, newest first, in the list and on the timeline
        List<LocalDate> days = clipDays(created, 18, Duration.ofHours(4));
        LocalDate today = LocalDate.now();
        int todays = count(days, today);
        assertEquals(todays, list.getItemCount());
        // Each start must be strictly later than the next row's start, so two clips with the same
        // start time would fail here.
        for (int i = 1; i < list.getItemCount(); i++) {
            assertTrue(list.getTimeLine(i - 1).getStartCalendar().after(list.getTimeLine(i).getStartCalendar()));
        }
        // Reads the timeline view's private mTimeLineData list by reflection; its size must equal
        // the number of rows in the list.
        assertEquals(todays, ((List<?>) ReflectionHelpers.getField(live.findViewById(R.id.itPlaybackTimeline), "mTimeLineData")).size());
        TimeLineData newest = list.getTimeLine(0);
        // %tT prints HH:mm:ss, so a camera row reads as "start ~ end", for example "09:27:00 ~
        // 09:28:00".
        assertEquals(String.format("%1$tT ~ %2$tT", newest.getStartCalendar(), newest.getEndCalendar()), rowText(live, 0));

        // event type filter: motion only
        host.click(R.id.ibPlaybackEventType);
        // The dialog's RecyclerView gets no layout pass of its own here, and a RecyclerView
        // creates child views only when it is laid out. Measuring it and laying it out at
        // 1000x1000 makes getChildAt(0) return the first type row.
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.rvPlaybackSelectEventType);
        types.measure(0, 0);
        types.layout(0, 0, 1000, 1000);
        types.getChildAt(0).performClick();
        host.run(300);
        // The expected count assumes that motion events fill every other clip, starting with the
        // newest. Three clips today give (3 + 1) / 2 = 2 motion rows, and four clips also give 2.
        assertEquals((todays + 1) / 2, list.getItemCount());
        for (int i = 0; i < list.getItemCount(); i++) {
            assertEquals(EventType.EVENT_TYPE_MOTION, list.getTimeLine(i).getEventType());
        }

        // the month's calendar marks the days with recordings; picking yesterday loads its clips
        host.click(R.id.layPlaybabckEventDate);
        Dialog calendar = ShadowDialog.getLatestDialog();
        GridView grid = calendar.findViewById(R.id.gvCalendarView);
        // The calendar marks its recorded days after it opens, so the test polls until at least
        // one day is marked.
        host.waitUntil("record days", 10000, () -> recordDays(grid).size() > 0);
        // Only days in the current month are expected, because the grid shows this month. Near the
        // start of a month, clips from the previous month's last days are left out.
        TreeSet<Integer> expected = new TreeSet<>();
        for (LocalDate d : days) {
            if (d.getMonth() == today.getMonth()) {
                expected.add(d.getDayOfMonth());
            }
        }
        // Both sides are sorted sets of day numbers, so order and repeated days do not matter.
        assertEquals(expected, recordDays(grid));
        LocalDate yesterday = today.minusDays(1);
        clickDay(grid, yesterday.getDayOfMonth());
        // Both conditions must hold together: the calendar has closed and the list has reloaded
        // with exactly the number of yesterday's clips.
        host.waitUntil("yesterday's list", 10000, () -> !calendar.isShowing() && list.getItemCount() == count(days, yesterday));
        // The date label shows the picked day as month.day, each with two digits, for example
        // "03.07".
        assertEquals(String.format("%02d.%02d", yesterday.getMonthValue(), yesterday.getDayOfMonth()),
                ((TextView) live.findViewById(R.id.tvPlaybackEventDate)).getText().toString());
        for (int i = 0; i < list.getItemCount(); i++) {
            assertEquals(yesterday.getDayOfMonth(), list.getTimeLine(i).getStartCalendar().get(java.util.Calendar.DAY_OF_MONTH));
        }
    }

    @Test
    public void cameraPlayback() {
        AppHost host = new AppHost(null);
        // The grant comes before any capture or recording, so the first press of those buttons
        // saves a file instead of asking for permission.
        allowStorage();
        Account.toDeviceList(host);
        String id = Devices.newId("CAM");
        Devices.register(host, id, "Porch");

        // from the camera's live view, the event switch opens playback
        host.waitUntil("camera row", 20000, () -> eventEntry(host, id, 1) != null);
        ((View) eventEntry(host, id, 1).getParent()).performClick();
        LiveActivity live = host.waitFor(LiveActivity.class, 10000);
        host.waitUntil("live picture", 15000, () -> live.findViewById(R.id.ibLiveCapture).isEnabled());
        // viewLiveEvent switches this screen into playback. Pressing it again near the end of the
        // test goes back to live.
        host.click(R.id.viewLiveEvent);
        EventListAdapter list = waitForList(host, live);
        View liveText = live.findViewById(R.id.tvLiveText);
        assertTrue(liveText.isShown());

        // play the second newest clip
        row(live, 1).performClick();
        waitPlaying(host, live, 1);
        assertFalse(liveText.isShown());

        // pause and resume
        host.click(R.id.btnPlaybackControllPlay);
        // A selector_btn_play background on the play button means playback is paused.
        waitForButton(host, live, R.drawable.selector_btn_play);
        host.click(R.id.btnPlaybackControllPlay);
        waitPlaying(host, live, 1);

        // next (newer) and prev (older)
        host.click(R.id.btnPlaybackControllNext);
        // Rows are ordered newest first, so "next" moves from position 1 to position 0, and "prev"
        // moves back.
        waitPlaying(host, live, 0);
        host.click(R.id.btnPlaybackControllPrev);
        waitPlaying(host, live, 1);
        host.run(500);

        // record while playing: the button is off until the clip ends and the file is saved
        View record = live.findViewById(R.id.ibPlaybackRecording);
        // Takes a count of notifications before recording, so a notification posted for the saved
        // recording can be told apart from older ones.
        int shown = notifications();
        host.click(R.id.ibPlaybackRecording);
        // The recording button is disabled right after the press and stays so until the clip ends.
        assertFalse(record.isEnabled());

        // the camera ends the clip: replay
        host.waitUntil("replay button", 25000, () -> background(live, R.id.btnPlaybackControllPlay) == R.drawable.btn_replay_shadow_xl);
        // The test needs both a new notification and at least one non-empty .mp4 file in the app
        // folder.
        host.waitUntil("recording saved", 5000, () -> notifications() > shown && savedVideos() > 0);
        host.click(R.id.btnPlaybackControllPlay);
        waitPlaying(host, live, 1);

        // back to live
        host.click(R.id.viewLiveEvent);
        // Live mode is back when the live buttons are visible and the playback list is GONE, not
        // just hidden.
        host.waitUntil("live view", 10000, () -> live.findViewById(R.id.layLiveButton).getVisibility() == View.VISIBLE
                && live.findViewById(R.id.layPlaybackList).getVisibility() == View.GONE);
        assertEquals(live.getString(R.string.event), ((TextView) live.findViewById(R.id.tvLivePlaybackMode)).getText().toString());
    }

    @Test
    public void cloudDayListCalendarAndWarning() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        String id = Devices.newId("BUSYCLOUD");
        Devices.register(host, id, "Shop");
        LiveActivity live = openPlayback(host, id, 1);
        EventListAdapter list = waitForList(host, live);

        // 120 clips today, 5 a page: all pages are read, the cloud list shows the 60 motion events
        assertEquals(60, list.getItemCount());
        // Cloud rows show only a start time as HH:mm:ss, unlike camera rows, which show "start ~
        // end".
        assertTrue(rowText(live, 0).matches("\\d\\d:\\d\\d:\\d\\d"));

        // more than 100 events: the warning, once a day when its box is ticked
        host.waitUntil("overflow warning", 5000, () -> ShadowDialog.getLatestDialog() instanceof CustomCheckBoxDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(live.getString(R.string.playback_event_list_overflow),
                ((TextView) warning.findViewById(R.id.txContent)).getText().toString());
        ((CheckBox) warning.findViewById(R.id.notShowAgainCheckBox)).setChecked(true);
        host.clickInDialog(R.id.btnLeft);
        host.click(R.id.ibPlaybackRefresh);
        host.waitUntil("list again", 20000, () -> list.getItemCount() == 60);
        // Gives a dialog time to appear if it were going to, before the test asserts that none is
        // showing.
        host.run(500);
        assertFalse(warning.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomCheckBoxDialog && ShadowDialog.getLatestDialog().isShowing());

        // the calendar from the cloud: only today has recordings; another day is refused
        host.click(R.id.layPlaybabckEventDate);
        Dialog calendar = ShadowDialog.getLatestDialog();
        GridView grid = calendar.findViewById(R.id.gvCalendarView);
        host.waitUntil("record days", 10000, () -> recordDays(grid).size() > 0);
        LocalDate today = LocalDate.now();
        assertEquals(new TreeSet<>(List.of(today.getDayOfMonth())), recordDays(grid));
        // Picks another day in this month: yesterday, or the 2nd when today is the 1st.
        int otherDay = today.getDayOfMonth() == 1 ? 2 : today.getDayOfMonth() - 1;
        clickDay(grid, otherDay);
        host.run(200);
        // The refusal is shown as a toast with this literal text, and the calendar stays open.
        assertEquals("is Not Record", ShadowToast.getTextOfLatestToast());
        assertTrue(calendar.isShowing());
    }

    @Test
    public void cloudPlaybackDownloadAndCapture() throws IOException {
        AppHost host = new AppHost(null);
        allowStorage();
        Account.toDeviceList(host);
        String id = Devices.newId("CLOUD");
        Devices.register(host, id, "Garage");
        LiveActivity live = openPlayback(host, id, 1);
        EventListAdapter list = waitForList(host, live);

        // tap the newest event: storage token, the video plays
        row(live, 0).performClick();
        waitPlaying(host, live, 0);
        TimeLineData clip = list.getTimeLine(0);

        // download: the MP4 is saved and a notification tells so
        int shown = notifications();
        host.click(R.id.ibPlaybackRecording);
        // The download is expected in the app's root folder under the clip's own file name.
        File saved = new File(AppUtil.getRootFolder(), clip.getFileName());
        host.waitUntil("download", 15000, () -> saved.length() > 0 && notifications() > shown);
        // An MP4 file starts with a box whose type "ftyp" sits in bytes 4 to 7, after the 4-byte
        // box size. Reading 8 bytes and comparing those 4 checks that real video data was saved.
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(8, in.read(head));
        }
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));

        // capture
        host.click(R.id.ibPlaybackCapture);
        host.waitUntil("capture saved", 10000, () -> live.getString(R.string.capture_saved).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteCloudEvents() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        String id = Devices.newId("BUSYCLOUD");
        Devices.register(host, id, "Shop");
        LiveActivity live = openPlayback(host, id, 1);
        EventListAdapter list = waitForList(host, live);
        // The BUSYCLOUD device triggers the overflow warning. Here it is closed without ticking
        // its box, only to clear the screen.
        host.waitUntil("overflow warning", 5000, () -> ShadowDialog.getLatestDialog() instanceof CustomCheckBoxDialog);
        host.clickInDialog(R.id.btnLeft);
        assertEquals(60, list.getItemCount());

        // select all takes 45, the most one delete takes; a 46th is refused
        host.click(R.id.ibPlaybackDelete);
        host.click(R.id.layEventListCheckBoxAll);
        TextView selected = live.findViewById(R.id.tvEventListSelectCount);
        // The label shows the selected count over the limit of 45, even though the list holds 60
        // rows.
        assertEquals("Select(45/45)", selected.getText().toString());
        RecyclerView rows = live.findViewById(R.id.rvPlaybackEventList);
        // Scrolling to the top makes sure row 0 has a view holder, which row() needs.
        rows.scrollToPosition(0);
        host.run(200);
        // The later assertions show that select all took rows 15 to 59, so row 0 is unselected;
        // ticking it would make a 46th, and the tap is refused with a toast.
        row(live, 0).findViewById(R.id.cbEventList).performClick();
        host.run(100);
        assertEquals(String.format(live.getString(R.string.playback_event_delete_max), 45), ShadowToast.getTextOfLatestToast());
        assertEquals("Select(45/45)", selected.getText().toString());
        // Saves the indexes of the 15 unselected rows. After the delete, the list must hold
        // exactly these, in the same order.
        List<Long> kept = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            kept.add(list.getTimeLine(i).getIndex());
        }

        // confirm: DelEVideoList, the list reloads without them
        host.click(R.id.btnPlaybackDeleteMode);
        assertEquals(live.getString(R.string.playback_event_delete_desc),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txContent)).getText().toString());
        host.clickInDialog(R.id.btnLeft);
        // 60 rows minus the 45 deleted leaves 15.
        host.waitUntil("reloaded list", 20000, () -> list.getItemCount() == 15);
        for (int i = 0; i < 15; i++) {
            assertEquals(kept.get(i), Long.valueOf(list.getTimeLine(i).getIndex()));
        }
    }

    /** After the cameras of a recorder are reordered, each camera's calendar and timeline still come from it. */
    @Test
    public void reorderedCameraKeepsItsRecordings() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        String id = Devices.newId("NVR");
        Devices.register(host, id, "Office");
        // Waits for the recorder's fourth camera row to show online before entering edit mode.
        host.waitUntil("camera row", 20000, () -> eventEntry(host, id, 4) != null);

        // edit mode, open the recorder, drag its first camera below the fourth, save
        DeviceListActivity devices = (DeviceListActivity) host.current();
        host.click(R.id.ibtn1);
        RecyclerView rv = devices.findViewById(R.id.rvDeviceList);
        // Expanding the recorder, which is at adapter position 0, puts its camera rows at
        // positions 1 and after.
        rv.getChildAt(0).findViewById(R.id.ibExpand).performClick();
        host.run(200);
        ((DeviceListRecyclerViewAdapter) rv.getAdapter()).onItemMove(1, 4);
        host.click(R.id.ibtn1);
        // ibtn1 is no longer selected once edit mode has ended after the save.
        host.waitUntil("order saved", 10000, () -> !devices.findViewById(R.id.ibtn1).isSelected());

        LiveActivity live = openPlayback(host, id, 1);
        EventListAdapter list = waitForList(host, live);
        // Camera 1 must still show today's clips from the same 18-clip, 4-hour schedule the CAM
        // test uses.
        assertEquals(count(clipDays(Instant.now(), 18, Duration.ofHours(4)), LocalDate.now()), list.getItemCount());
        host.click(R.id.layPlaybabckEventDate);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gvCalendarView);
        host.waitUntil("record days", 10000, () -> recordDays(grid).contains(LocalDate.now().getDayOfMonth()));
    }

    /** On the device list: taps the playback entry of the camera's row. */
    static LiveActivity openPlayback(AppHost host, String deviceId, int channel) {
        // The entry is looked up again after the wait, because the device list can rebind its rows
        // between polls.
        host.waitUntil("camera row", 20000, () -> eventEntry(host, deviceId, channel) != null);
        eventEntry(host, deviceId, channel).performClick();
        return host.waitFor(LiveActivity.class, 10000);
    }

    /**
     * Scans only the rows currently laid out and returns null when none matches. A match needs an
     * ivEvent view whose SharedDataInfo tag has getItem1 equal to the device id, getIntItem3 equal
     * to the channel, and getObjItem1 equal to StateChannel.ON.
     */
    private static View eventEntry(AppHost host, String deviceId, int channel) {
        RecyclerView rv = host.current().findViewById(R.id.rvDeviceList);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View entry = rv.getChildAt(i).findViewById(R.id.ivEvent);
            if (entry != null && entry.getTag() instanceof SharedDataInfo) {
                SharedDataInfo row = (SharedDataInfo) entry.getTag();
                if (deviceId.equals(row.getItem1()) && row.getIntItem3() == channel && row.getObjItem1() == StateChannel.ON) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** Waits until the day's list has loaded (its progress gone and rows shown). */
    private static EventListAdapter waitForList(AppHost host, LiveActivity live) {
        RecyclerView rv = live.findViewById(R.id.rvPlaybackEventList);
        host.waitUntil("event list", 30000, () -> rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0);
        // A short extra run lets the first rows finish binding before callers read them.
        host.run(300);
        return (EventListAdapter) rv.getAdapter();
    }

    private static View row(LiveActivity live, int position) {
        RecyclerView rv = live.findViewById(R.id.rvPlaybackEventList);
        // The position must have a view holder: an off-screen position gives null, and then a
        // NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layEventList);
    }

    private static String rowText(LiveActivity live, int position) {
        return ((TextView) row(live, position).findViewById(R.id.tvEventListTime)).getText().toString();
    }

    /** The row drawn as playing, or -1. */
    private static int playingRow(LiveActivity live) {
        RecyclerView rv = live.findViewById(R.id.rvPlaybackEventList);
        // A row counts as playing when its background is a ColorDrawable in colorSelectedList. The
        // result is an adapter position, so it matches the position arguments callers pass.
        int playing = live.getResources().getColor(R.color.colorSelectedList);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i).findViewById(R.id.layEventList);
            if (row.getBackground() instanceof android.graphics.drawable.ColorDrawable
                    && ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor() == playing) {
                return rv.getChildAdapterPosition(rv.getChildAt(i));
            }
        }
        return -1;
    }

    private static int background(LiveActivity live, int id) {
        // Returns the resource id the button's background drawable was created from, as recorded
        // by Robolectric's shadow.
        return shadowOf(live.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void waitForButton(AppHost host, LiveActivity live, int drawable) {
        // The wait's label carries the drawable's resource name, so a timeout says which button
        // state was awaited.
        host.waitUntil("play button " + live.getResources().getResourceEntryName(drawable), 15000,
                () -> background(live, R.id.btnPlaybackControllPlay) == drawable);
    }

    /** The row is drawn as playing, its progress is gone and the button offers pause. */
    private static void waitPlaying(AppHost host, LiveActivity live, int position) {
        // All three conditions must hold at the same poll.
        host.waitUntil("row " + position + " playing", 15000, () -> playingRow(live) == position
                && live.findViewById(R.id.layPlaybackProgress).getVisibility() != View.VISIBLE
                && background(live, R.id.btnPlaybackControllPlay) == R.drawable.btn_pause_shadow_xl);
    }

    private static TreeSet<Integer> recordDays(GridView grid) {
        TreeSet<Integer> days = new TreeSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CalendarItem item = (CalendarItem) grid.getAdapter().getItem(i);
            // A day counts only when it is both enabled in the grid and marked as recorded. The
            // set keeps day numbers in ascending order.
            if (item.isEnable && item.isRecord) {
                days.add(item.day);
            }
        }
        return days;
    }

    private static void clickDay(GridView grid, int day) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CalendarItem item = (CalendarItem) grid.getAdapter().getItem(i);
            if (item.isEnable && item.day == day) {
                // The cell view is built afresh by the adapter, because the GridView may have no
                // laid-out children to click.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        // Thrown when no enabled cell in the shown month has that day number.
        throw new AssertionError("no day " + day);
    }

    /** The days of the stand-in camera's clips: the k-th starts 10 min + step * (k - 1) before it was made. */
    private static List<LocalDate> clipDays(Instant created, int count, Duration step) {
        List<LocalDate> days = new ArrayList<>();
        // Truncates to the minute, then steps back 10 minutes. For example, creation at 09:37:42
        // gives a base of 09:27, and k = 2 gives 05:27.
        Instant base = created.truncatedTo(ChronoUnit.MINUTES).minus(Duration.ofMinutes(10));
        for (int k = 1; k <= count; k++) {
            // Converts using the system default zone, the same zone LocalDate.now() uses, so day
            // comparisons agree.
            days.add(base.minus(step.multipliedBy(k - 1)).atZone(ZoneId.systemDefault()).toLocalDate());
        }
        return days;
    }

    private static int count(List<LocalDate> days, LocalDate day) {
        int n = 0;
        for (LocalDate d : days) {
            if (d.equals(day)) {
                n++;
            }
        }
        return n;
    }

    /** The user allowed storage before (the first capture asks once). */
    private static void allowStorage() {
        // Grants the permission on Robolectric's shadow of the application, before the screen asks
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** MP4 files in the app's folder with something in them. */
    private static int savedVideos() {
        int n = 0;
        // listFiles returns null when the folder does not exist, and that case counts as 0.
        File[] files = new File(AppUtil.getRootFolder()).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith(".mp4") && f.length() > 0) {
                n++;
            }
        }
        return n;
    }

    private static int notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts every notification posted so far, not only new ones; callers compare the result
        // with an earlier count.
        return shadowOf(nm).getAllNotifications().size();
    }
}
