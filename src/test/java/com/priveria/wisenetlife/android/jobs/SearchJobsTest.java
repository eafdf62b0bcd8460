/*
 * Robolectric tests for the search and timelapse screens, which open from the device list's two
 * title buttons. withCloudCamera registers a device named Garden and waits until both buttons are
 * enabled. toSearchSet, toResults and toTimelapse then walk the set-up screens through the
 * calendar and list popups. waitForDialog finds each popup through ShadowDialog.getLatestDialog,
 * so every step waits for the newest showing dialog of the expected class before touching it. The
 * timelapse tests compare System.currentTimeMillis with time run through host.run, so they depend
 * on elapsed real time.
 */
package com.priveria.wisenetlife.android.jobs;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.activity.simplisearch.PlaybackState;
import com.priveria.wisenetlife.android.activity.simplisearch.SearchPlayerActivity;
import com.priveria.wisenetlife.android.activity.simplisearch.SearchPlayerView;
import com.priveria.wisenetlife.android.activity.simplisearch.SimpliSearchListActivity;
import com.priveria.wisenetlife.android.activity.simplisearch.SimpliSearchSetActivity;
import com.priveria.wisenetlife.android.activity.timelapse.TimeLapseSetActivity;
import com.priveria.wisenetlife.android.activity.timelapse.TimelapseDownListDialog;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.CustomListSelectDialog;
import com.priveria.wisenetlife.android.common.calendar.CalendarFragment;
import com.priveria.wisenetlife.android.common.calendar.CalendarItem;
import com.priveria.wisenetlife.android.host.Account;
import com.priveria.wisenetlife.android.host.AppHost;
import com.priveria.wisenetlife.android.host.Devices;
import com.priveria.libs.hbird.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SimpliSearch and timelapse, from the device list's title buttons (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Test
    public void searchSetUpStartsSearchOverChosenDays() {
        AppHost host = new AppHost(null);
        SimpliSearchSetActivity set = toSearchSet(host, Devices.newId("NVRCLOUD"));
        TextView device = set.findViewById(R.id.txSelectedDevice);
        TextView camera = set.findViewById(R.id.txSelectedChannel);
        assertEquals("Garden", device.getText().toString());
        assertEquals("cam01", camera.getText().toString());
        // only channel 1 has the service: cam02 cannot be picked
        host.click(R.id.layChannelSelect);
        // Row 1 of the camera list is cam02. The label staying cam01 shows that the pick did not
        // take.
        pickInList(host, 1);
        assertEquals("cam01", camera.getText().toString());
        Button search = set.findViewById(R.id.btnLeft);

        host.type(R.id.etSearchText, "cat 1");
        EditText text = set.findViewById(R.id.etSearchText);
        // After typing "cat 1" the field is empty, so that input is not kept. The hint shows
        // instead, and Search stays disabled while there are no words.
        assertEquals("", text.getText().toString());
        assertTrue(text.getHint().length() > 0);
        assertFalse(search.isEnabled());

        host.type(R.id.etSearchText, "person car");
        host.click(R.id.layStartDateSelect);
        // pickDay(true) takes the earliest recorded, enabled day in the popup, and pickDay(false)
        // takes the latest.
        CalendarItem first = pickDay(host, true);
        host.click(R.id.layFinishDateSelect);
        CalendarItem last = pickDay(host, false);
        TextView period = set.findViewById(R.id.txSelectedPeriod);
        // Each date is month-day-year with zero padding, built from the picked cells. For example,
        // March 7 2024 to March 9 2024 reads "03-07-2024 ~ 03-09-2024".
        assertEquals(String.format("%02d-%02d-%04d ~ %02d-%02d-%04d", first.month, first.day, first.year, last.month, last.day, last.year),
                period.getText().toString());
        // Search is enabled only once there are words and both dates are set.
        assertTrue(search.isEnabled());

        host.click(R.id.btnLeft);
        SimpliSearchListActivity list = host.waitFor(SimpliSearchListActivity.class, 10000);
        RecyclerView grid = list.findViewById(R.id.rvSearchList);
        host.waitUntil("results", 15000, () -> grid.getAdapter().getItemCount() > 0);
        // 18 clips, 14 showing a person or a car
        assertEquals(14, grid.getAdapter().getItemCount());
    }

    @Test
    public void resultsPageThumbnailsAndDelete() {
        AppHost host = new AppHost(null);
        SimpliSearchListActivity list = toResults(host, Devices.newId("CLOUDHOURLY"), "person car");
        RecyclerView grid = list.findViewById(R.id.rvSearchList);
        TextView page = list.findViewById(R.id.tvPageNum);
        // The first page holds 45 results, and the page label says there are two pages.
        assertEquals(45, grid.getAdapter().getItemCount());
        assertEquals("1 / 2", page.getText().toString());

        View cell = cell(host, grid, 0);
        ImageView thumbnail = cell.findViewById(R.id.ivThumbnail);
        // The thumbnail loads after the cell binds, and a BitmapDrawable shows that it has
        // arrived.
        host.waitUntil("thumbnail", 10000, () -> thumbnail.getDrawable() instanceof BitmapDrawable);
        assertEquals("person car", ((TextView) cell.findViewById(R.id.tvSearchText)).getText().toString());
        assertTrue(((TextView) cell.findViewById(R.id.tvSearchConfidence)).getText().toString().matches("\\d+ %"));
        // Confidence must be digits followed by " %". Video time must be two pairs of digits
        // joined by a dash, then a space and HH:MM:SS-style digits.
        assertTrue(((TextView) cell.findViewById(R.id.tvVideoTime)).getText().toString().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        host.click(R.id.ibRightPage);
        // contentEquals compares the label's CharSequence without converting it to a String.
        host.waitUntil("page 2", 10000, () -> "2 / 2".contentEquals(page.getText()) && grid.getAdapter().getItemCount() > 0);
        // How many results page 2 holds is read at runtime rather than fixed.
        int onPage2 = grid.getAdapter().getItemCount();

        // delete mode: one tap, then select all of page 2; 45 results are left, one page
        host.click(R.id.ibTitleRight1);
        // In delete mode, a tap on a cell selects it instead of opening the player.
        cell(host, grid, 0).performClick();
        TextView count = list.findViewById(R.id.tvCheckCount);
        assertEquals(String.format("1 / %d selected", onPage2), count.getText().toString());
        // Select all covers only the current page, so the count becomes onPage2 of onPage2.
        host.click(R.id.laySelectAll);
        assertEquals(String.format("%d / %d selected", onPage2, onPage2), count.getText().toString());
        host.click(R.id.btnDeleteOK);
        host.clickInDialog(R.id.btnLeft);
        // Deleting every result on page 2 leaves page 1's 45 results as the only page. The right
        // arrow is then disabled and the delete title hidden.
        host.waitUntil("back on page 1", 10000, () -> "1 / 1".contentEquals(page.getText()) && grid.getAdapter().getItemCount() == 45);
        assertFalse(list.findViewById(R.id.ibRightPage).isEnabled());
        assertEquals(View.GONE, list.findViewById(R.id.titleDelete).getVisibility());
    }

    @Test
    public void playerPlaysSeeksStepsDownloadsAndDeletes() {
        AppHost host = new AppHost(null);
        SimpliSearchListActivity list = toResults(host, Devices.newId("CLOUD"), "person car");
        RecyclerView grid = list.findViewById(R.id.rvSearchList);
        // Saves the result count so the list reload after deleting from the player can be checked
        // for exactly one fewer.
        int before = grid.getAdapter().getItemCount();
        cell(host, grid, 0).performClick();
        SearchPlayerActivity player = host.waitFor(SearchPlayerActivity.class, 10000);
        SearchPlayerView view = player.findViewById(R.id.tvSearchPlayer);
        host.waitUntil("playing", 10000, () -> view.getPlaybackState() == PlaybackState.PLAY);
        // Prev is disabled while the first result plays.
        assertFalse(player.findViewById(R.id.btnPrev).isEnabled());

        host.click(R.id.btnPlay);
        assertEquals(PlaybackState.PAUSE, view.getPlaybackState());
        host.click(R.id.btnPlay);
        assertEquals(PlaybackState.PLAY, view.getPlaybackState());

        // dragging the bar to its end plays the clip out; Play then replays it
        SeekBar bar = player.findViewById(R.id.sbProgress);
        // Synthetic touches press the bar at its middle, drag to its last pixel and release there,
        // which seeks to the end.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() - 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1);
        host.waitUntil("played out", 5000, () -> view.getPlaybackState() == PlaybackState.COMPLETION);
        host.click(R.id.btnPlay);
        // A replay starts from the beginning, so progress must be below half of the bar.
        host.waitUntil("replaying", 5000, () -> view.getPlaybackState() == PlaybackState.PLAY && bar.getProgress() < bar.getMax() / 2);

        host.click(R.id.btnNext);
        host.waitUntil("next playing", 10000, () -> view.getPlaybackState() == PlaybackState.PLAY);
        assertTrue(player.findViewById(R.id.btnPrev).isEnabled());

        File root = new File(AppUtil.getRootFolder());
        // Counts every entry in the root folder before recording, so any new file counts as the
        // saved MP4.
        int files = count(root);
        // the first tap asks for storage; the user allows and taps again
        host.click(R.id.ibRecording);
        host.click(R.id.ibRecording);
        host.waitUntil("MP4 saved", 10000, () -> count(root) > files);

        host.click(R.id.ibCapture);
        host.waitUntil("capture saved", 10000, () -> player.getString(R.string.capture_saved).equals(ShadowToast.getTextOfLatestToast()));

        host.click(R.id.ibDelete);
        host.clickInDialog(R.id.btnLeft);
        host.waitFor(SimpliSearchListActivity.class, 10000);
        // Deleting from the player returns to the list, which must then hold one result fewer.
        host.waitUntil("list reloaded", 10000, () -> grid.getAdapter().getItemCount() == before - 1);
    }

    @Test
    public void timelapseSetUpCreatesAndShowsItsErrors() {
        AppHost host = new AppHost(null);
        TimeLapseSetActivity set = toTimelapse(host, Devices.newId("CLOUD"));
        assertEquals("Garden", ((TextView) set.findViewById(R.id.txSelectedDevice)).getText().toString());
        // "6" is the default time choice.
        assertEquals("6", ((TextView) set.findViewById(R.id.txSelectedTime)).getText().toString());

        // the last hour holds one clip: too short
        host.click(R.id.layTimeSelect);
        // Row 0 of the time list sets the time to "1".
        pickInList(host, 0);
        assertEquals("1", ((TextView) set.findViewById(R.id.txSelectedTime)).getText().toString());
        host.click(R.id.btnLeft);
        assertError(host, R.string.error_timelapse_less_video);

        host.click(R.id.btnSelectDate);
        AdapterView<?> days = set.findViewById(R.id.gvCalendarView);
        // The calendar marks recorded days after it opens, so the test waits until there is at
        // least one.
        host.waitUntil("recorded days", 10000, () -> recordDay(days, false) >= 0);
        // yesterday holds a whole day of clips; today may hold one only, just after midnight
        int day = recordDay(days, false);
        // Walks back from the last recorded day to the nearest earlier cell that is recorded and
        // enabled. If the last day is index 20, this finds 19 when that day is recorded, and
        // leaves day at 20 when no earlier day qualifies.
        for (int i = day - 1; i >= 0; i--) {
            CalendarItem item = (CalendarItem) days.getAdapter().getItem(i);
            if (item.isRecord && item.isEnable) {
                day = i;
                break;
            }
        }
        // A null view is enough for the calendar's item click here.
        days.performItemClick(null, day, day);
        host.click(R.id.btnLeft);
        TimelapseDownListDialog downloads = waitForDialog(host, TimelapseDownListDialog.class);
        ListView rows = downloads.findViewById(R.id.lvDownload);
        // Starting the job lists exactly one download row.
        assertEquals(1, rows.getAdapter().getCount());
        host.clickInDialog(R.id.btnOK);

        // a job takes 10 s
        host.click(R.id.btnSelectTime);
        host.click(R.id.btnLeft);
        assertError(host, R.string.error_timelapse_inprogress);
    }

    @Test
    public void timelapseDownloadsRefreshAndSave() {
        AppHost host = new AppHost(null);
        toTimelapse(host, Devices.newId("CLOUD"));
        host.click(R.id.btnLeft);
        // Taken right after Start, so the waits below can be measured from the job's start.
        long created = System.currentTimeMillis();
        waitForDialog(host, TimelapseDownListDialog.class);
        host.clickInDialog(R.id.btnOK);

        // opened while the job runs; its own timer ticks 10 s later, after the job is done (10 s)
        host.run(Math.max(0, created + 7000 - System.currentTimeMillis()));
        host.click(R.id.ibTitleRight1);
        TimelapseDownListDialog downloads = waitForDialog(host, TimelapseDownListDialog.class);
        long opened = System.currentTimeMillis();
        ListView rows = downloads.findViewById(R.id.lvDownload);
        // getView with a null convertView builds a fresh row from the adapter's current data, not
        // the row on screen.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("cam01", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        // While the job is unfinished, the row shows the disabled icon and hides the download
        // status button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ibDownDisable).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ibDownStatus).getVisibility());

        // Runs until 10.5 seconds after the start, just past the job's 10 seconds.
        host.run(Math.max(0, created + 10500 - System.currentTimeMillis()));
        host.clickInDialog(R.id.ibRefresh);
        host.waitUntil("job done", 3000,
                () -> rows.getAdapter().getView(0, null, rows).findViewById(R.id.ibDownStatus).getVisibility() == View.VISIBLE);
        // The refresh must land before the dialog's own timer, which fires 10 seconds after
        // opening, so it is the refresh button that showed the finished job.
        assertTrue("before the timer's tick", System.currentTimeMillis() < opened + 10000);

        File root = new File(AppUtil.getRootFolder());
        int files = count(root);
        // the first tap asks for storage; the user allows and taps again
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ibDownStatus).performClick();
        host.run(100);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ibDownStatus).performClick();
        host.waitUntil("MP4 saved", 10000, () -> count(root) > files);
    }

    // ------------------------------------------------------------------ steps

    private static DeviceListActivity withCloudCamera(AppHost host, String deviceId) {
        Account.toDeviceList(host);
        DeviceListActivity list = Devices.register(host, deviceId, "Garden");
        // Waits until both title buttons, which open search and timelapse, are enabled for the
        // newly registered device.
        host.waitUntil("cloud camera listed", 15000, () -> list.findViewById(R.id.ibTitleRight1).isEnabled()
                && list.findViewById(R.id.ibTitleRight2).isEnabled());
        return list;
    }

    private static SimpliSearchSetActivity toSearchSet(AppHost host, String deviceId) {
        withCloudCamera(host, deviceId);
        host.click(R.id.ibTitleRight1);
        return host.waitFor(SimpliSearchSetActivity.class, 10000);
    }

    /** Searches the words from the first to the last recorded day; ends on the first page of results. */
    private static SimpliSearchListActivity toResults(AppHost host, String deviceId, String words) {
        toSearchSet(host, deviceId);
        host.type(R.id.etSearchText, words);
        host.click(R.id.layStartDateSelect);
        pickDay(host, true);
        host.click(R.id.layFinishDateSelect);
        pickDay(host, false);
        host.click(R.id.btnLeft);
        SimpliSearchListActivity list = host.waitFor(SimpliSearchListActivity.class, 10000);
        RecyclerView grid = list.findViewById(R.id.rvSearchList);
        host.waitUntil("results", 15000, () -> grid.getAdapter().getItemCount() > 0);
        return list;
    }

    private static TimeLapseSetActivity toTimelapse(AppHost host, String deviceId) {
        withCloudCamera(host, deviceId);
        host.click(R.id.ibTitleRight2);
        TimeLapseSetActivity set = host.waitFor(TimeLapseSetActivity.class, 10000);
        // The Start button enables once the screen has chosen a device.
        host.waitUntil("device chosen", 10000, () -> set.findViewById(R.id.btnLeft).isEnabled());
        return set;
    }

    /** In the calendar popup: taps the first (or last) recorded day that may be chosen. */
    private static CalendarItem pickDay(AppHost host, boolean first) {
        CalendarFragment calendar = waitForDialog(host, CalendarFragment.class);
        AdapterView<?> days = calendar.findViewById(R.id.gvCalendarView);
        // Polls until the popup has marked a recorded day, then reads the same index again.
        host.waitUntil("recorded days", 10000, () -> recordDay(days, first) >= 0);
        int i = recordDay(days, first);
        CalendarItem item = (CalendarItem) days.getAdapter().getItem(i);
        days.performItemClick(null, i, i);
        // A short run lets the pick close the popup and update the set-up screen.
        host.run(100);
        return item;
    }

    private static int recordDay(AdapterView<?> days, boolean first) {
        // Returns -1 until the grid and its adapter exist, so callers can poll it inside
        // waitUntil.
        if (days == null || days.getAdapter() == null) {
            return -1;
        }
        int found = -1;
        // Keeps the last matching index unless first is set, in which case it stops at the first
        // match; -1 means no recorded, enabled day.
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            CalendarItem item = (CalendarItem) days.getAdapter().getItem(i);
            if (item.isRecord && item.isEnable) {
                found = i;
                if (first) {
                    break;
                }
            }
        }
        return found;
    }

    /** In the list popup: taps the row and presses OK. */
    private static void pickInList(AppHost host, int row) {
        CustomListSelectDialog dialog = waitForDialog(host, CustomListSelectDialog.class);
        ListView rows = dialog.findViewById(R.id.lvDevice);
        // Selects the row with a null view, then confirms with the popup's left button.
        rows.performItemClick(null, row, row);
        host.clickInDialog(R.id.btnLeft);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T waitForDialog(AppHost host, Class<T> cls) {
        // Both checks are needed: the latest dialog may be of the right class but already
        // dismissed.
        host.waitUntil(cls.getSimpleName(), 10000, () -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    private static void assertError(AppHost host, int message) {
        CustomDialog dialog = waitForDialog(host, CustomDialog.class);
        assertEquals(host.current().getString(message), ((TextView) dialog.findViewById(R.id.txContent)).getText().toString());
        // Dismissing the error dialog means a later wait for a CustomDialog matches only a newly
        // shown one.
        dialog.dismiss();
    }

    private static View cell(AppHost host, RecyclerView grid, int position) {
        // View holders exist only after the grid lays out, so the test waits for the one at this
        // position.
        host.waitUntil("cell " + position, 5000, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View view, int action, float x) {
        // The event uses zero down and event times and the vertical middle of the view; only the
        // action and x change between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    private static int count(File folder) {
        String[] names = folder.list();
        // list returns null for a missing folder, and that case counts as 0 entries.
        return names == null ? 0 : names.length;
    }
}
