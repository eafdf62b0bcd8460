/*
 * Draws a six-week month grid and marks the days that have recordings, fetched from a device or
 * from the cloud. Each constructor calls init, which inflates the layout, wires the buttons and
 * grid, sets calendarDate to the selected date or to now, and calls setCalendarItem. That method
 * rebuilds the 42 cells for calendarDate's month and starts the record request; the request's
 * listener sets isRecord on the cells and posts SET_CALENDAR_LIST, and handleMessage then hides
 * the progress view and redraws. The month buttons shift calendarDate and repeat that cycle, while
 * grid taps go to the OnCalendarItemLCallback.
 */
package com.priveria.wisenetlife.android.common.calendar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.OnDeviceManagerListener;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.net.http.model.GetDayRecordListModel;
import com.priveria.libs.hbird.net.mqtt.sunapi.model.CalendarModel;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.common.TimeUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CustomCalendar extends ConstraintLayout {
    private Context mContext;
    /**
     * Taken once in init, with a 1-based month, to flag today's cell on each rebuild.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;

    private TextView tvCalendarMonth;
    private TextView tvCalendarMonthBig;
    private ImageButton ibBeforeCalendar;
    private ImageButton ibAfterCalendar;

    private GridView gvCalendarView;
    private CalendarAdapter calendarAdapter;
    private ArrayList<CalendarItem> calendarItems;

    private ConstraintLayout pgCalendar;

    final private int MAX_CALENDAR_ITEM = 42; // 6주 * 7일
    private CameraInfo cameraInfo;
    final DeviceManager deviceAgent = DeviceManager.getInstance();
    private boolean isDeviceMode;
    /**
     * Holds the displayed month; setCalendarItem moves it while building cells but leaves it in
     * that month again before requesting data.
     */
    private GregorianCalendar calendarDate;
    /**
     * Null unless all three base values passed in were valid; together with limitCount it limits
     * which days stay enabled.
     */
    private GregorianCalendar baseCalendar;
    /**
     * Selected date with a 1-based month, matched against every cell on each rebuild and by
     * setSelectDate.
     */
    private int selectYear;
    private int selectMonth;
    private int selectDay;
    private int limitCount;

    private OnCalendarItemLCallback cb;

    private DecimalFormat dFormat = new DecimalFormat("00");

    private static final int SET_CALENDAR_LIST = 1;
    /**
     * Created on the constructing thread's Looper, so the record callbacks hand their redraw back
     * to that thread.
     */
    private final MainHandler handler = new MainHandler(this);

    private static class MainHandler extends Handler {

        /**
         * Held weakly so a pending message does not keep a discarded view alive; a message
         * arriving after it is collected is dropped.
         */
        private final WeakReference<CustomCalendar> mView;

        public MainHandler(CustomCalendar view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomCalendar currentView = mView.get();
            if (currentView != null) {
                currentView.handleMessage(msg);
            }
        }
    }

    public CustomCalendar(Context context, OnCalendarItemLCallback cbListener, CameraInfo cInfo, boolean deviceMode, int year, int month, int day) {
        super(context);
        mContext = context;
        cb = cbListener;
        cameraInfo = cInfo;
        isDeviceMode = deviceMode;
        selectYear = year;
        selectMonth = month;
        selectDay = day;
        baseCalendar = null;
        limitCount = -1;
        init(-1);
    }

    /**
     * Any init value other than -1 shows the big month label instead of the small one.
     */
    public CustomCalendar(Context context, OnCalendarItemLCallback cbListener, CameraInfo cInfo, boolean deviceMode, int year, int month, int day, int init) {
        super(context);
        mContext = context;
        cb = cbListener;
        cameraInfo = cInfo;
        isDeviceMode = deviceMode;
        selectYear = year;
        selectMonth = month;
        selectDay = day;
        baseCalendar = null;
        limitCount = -1;
        init(init);
    }

    public CustomCalendar(Context context, OnCalendarItemLCallback cbListener, CameraInfo cInfo, boolean deviceMode, int year, int month, int day, int baseYear, int baseMonth, int baseDay, int limit) {
        super(context);
        mContext = context;
        cb = cbListener;
        cameraInfo = cInfo;
        isDeviceMode = deviceMode;
        selectYear = year;
        selectMonth = month;
        selectDay = day;

        // A negative year or month, or a day of 0 or less, leaves baseCalendar null, which
        // switches off the limit check in setCalendarItem; baseMonth is 1-based, hence the -1.
        if (baseYear < 0 || baseMonth < 0 || baseDay <= 0) {
            baseCalendar = null;
        } else {
            baseCalendar = new GregorianCalendar();
            baseCalendar.set(baseYear, baseMonth - 1, baseDay);
        }

        limitCount = limit;
        init(-1);
    }

    private void init(int initValue) {
        ConstraintLayout viewCalendar = (ConstraintLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_custom_calendar, null);
        addView(viewCalendar);

        ibBeforeCalendar = findViewById(R.id.ibBeforeCalendar);
        ibBeforeCalendar.setOnClickListener(onClick);

        tvCalendarMonth = findViewById(R.id.tvCalendarMonth);
        tvCalendarMonthBig = findViewById(R.id.tvCalendarMonthBig);

        // setCalendarItem overwrites this before init returns, using calendarDate's month.
        tvCalendarMonth.setText(dFormat.format(Calendar.getInstance().get(Calendar.MONTH) + 1) + "." + Calendar.getInstance().get(Calendar.YEAR));

        if (initValue != -1) {
            tvCalendarMonth.setVisibility(GONE);
            tvCalendarMonthBig.setVisibility(VISIBLE);
        } else {
            tvCalendarMonth.setVisibility(VISIBLE);
            tvCalendarMonthBig.setVisibility(GONE);
        }

        ibAfterCalendar = findViewById(R.id.ibAfterCalendar);
        ibAfterCalendar.setOnClickListener(onClick);

        gvCalendarView = findViewById(R.id.gvCalendarView);
        gvCalendarView.setOnItemClickListener(mOnItemClickListener);

        pgCalendar = findViewById(R.id.pgCalendar);
        pgCalendar.setVisibility(View.GONE);

        calendarDate = new GregorianCalendar();

        // Same rule as the base date: an invalid selected date falls back to the current time,
        // otherwise the 1-based month becomes Calendar's 0-based one.
        if (selectYear < 0 || selectMonth < 0 || selectDay <= 0) {
            calendarDate.setTime(Calendar.getInstance().getTime());
        } else {
            calendarDate.set(selectYear, selectMonth - 1, selectDay);
        }

        todayYear = Calendar.getInstance().get(Calendar.YEAR);
        todayMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        todayDay = Calendar.getInstance().get(Calendar.DATE);

        calendarItems = new ArrayList<>();
        calendarAdapter = new CalendarAdapter(getContext());
        gvCalendarView.setAdapter(calendarAdapter);

        setCalendarItem();
    }

    /**
     * Fills 42 cells: leading days of the previous month, every day of this month, then next
     * month's days up to 42. Example: a 30-day month whose 1st is a Wednesday (DAY_OF_WEEK 4),
     * after a 31-day month, gets 3 leading cells numbered 29 to 31, then 30 current cells, then 9
     * cells numbered 1 to 9. Only current-month cells can be enabled, today or selected.
     */
    public void setCalendarItem() {
        int dateOfFirst;
        int dateOfWeek;
        int dateCountOfLastMonth;
        int dateCountOfThisMonth;
        int index;

        // The original day is kept so it can be put back after day 1 is used to read the weekday
        // and the month's length.
        dateOfFirst = calendarDate.get(Calendar.DAY_OF_MONTH);
        calendarItems.clear();

        tvCalendarMonth.setText(dFormat.format(calendarDate.get(Calendar.MONTH) + 1) + "." + calendarDate.get(Calendar.YEAR));
        tvCalendarMonthBig.setText(dFormat.format(calendarDate.get(Calendar.MONTH) + 1) + "." + calendarDate.get(Calendar.YEAR));

        calendarDate.set(Calendar.DAY_OF_MONTH, 1);

        dateOfWeek = calendarDate.get(Calendar.DAY_OF_WEEK);
        dateCountOfThisMonth = calendarDate.getActualMaximum(Calendar.DATE);

        calendarDate.set(Calendar.DAY_OF_MONTH, dateOfFirst);
        calendarDate.add(Calendar.MONTH, -1);
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so one less is the count of cells
        // before the 1st in a Sunday-first row; a 1st on a Sunday gives 0, which becomes 7 so a
        // whole previous-month row is shown.
        dateOfWeek--;

        if (dateOfWeek <= 0) {
            dateOfWeek = 7;
        }

        // Day number just before the first leading cell, so the leading days end exactly on the
        // previous month's last day.
        dateCountOfLastMonth = calendarDate.getActualMaximum(Calendar.DATE) - dateOfWeek;

        for (index = 0; index < dateOfWeek; index++) {
            CalendarItem item = new CalendarItem();

            item.year = calendarDate.get(Calendar.YEAR);
            item.month = calendarDate.get(Calendar.MONTH) + 1;
            item.day = dateCountOfLastMonth + 1 + index;
            item.isEnable = false;
            item.isRecord = false;
            item.isToday = false;
            item.isSelected = false;

            calendarItems.add(item);
        }

        calendarDate.add(Calendar.MONTH, 1);

        for (index = 0; index < dateCountOfThisMonth; index++) {
            // Setting each day in turn lets the limit check below compare that day's time in
            // milliseconds.
            calendarDate.set(Calendar.DAY_OF_MONTH, index + 1);

            CalendarItem item = new CalendarItem();

            item.year = calendarDate.get(Calendar.YEAR);
            item.month = calendarDate.get(Calendar.MONTH) + 1;
            item.day = index + 1;
            item.isEnable = true;
            item.isRecord = false;

            if (item.year == todayYear && item.month == todayMonth && item.day == todayDay) {
                item.isToday = true;
            } else {
                item.isToday = false;
            }

            if (item.year == selectYear && item.month == selectMonth && item.day == selectDay) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }

            if (baseCalendar == null || limitCount <= 0) {
                // nothing to do
            } else {
                // A day stays enabled only if it is later than baseCalendar by fewer than
                // limitCount whole days; the division truncates, so a part of a day counts as
                // zero.
                if ((calendarDate.getTimeInMillis() > baseCalendar.getTimeInMillis()) && (((calendarDate.getTimeInMillis() - baseCalendar.getTimeInMillis()) / (24 * 60 * 60 * 1000)) < limitCount)) {
                    item.isEnable = true;
                } else {
                    item.isEnable = false;
                }
            }

            calendarItems.add(item);
        }

        // calendarDate sits on this month's last day here, and adding a month clamps the day to
        // the next month's length, so 31 becomes 30 when the next month has 30 days.
        calendarDate.add(Calendar.MONTH, 1);

        index = 0;

        // These trailing cells leave isSelected at its false default.
        while (calendarItems.size() < MAX_CALENDAR_ITEM) {
            CalendarItem item = new CalendarItem();

            item.year = calendarDate.get(Calendar.YEAR);
            item.month = calendarDate.get(Calendar.MONTH) + 1;
            index++;
            item.day = index;
            item.isEnable = false;
            item.isRecord = false;
            item.isToday = false;

            calendarItems.add(item);
        }

        // Steps back to the displayed month so setApplyEvent and the month buttons start from it.
        calendarDate.add(Calendar.MONTH, -1);

        calendarAdapter.setCalendarItems(calendarItems);

        setApplyEvent(calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH) + 1);
    }

    /**
     * Only the flags change here; nothing is rebuilt or fetched. The stored values keep the
     * selection on later rebuilds, and any cell with that date is flagged, including cells from
     * neighbouring months.
     */
    public void setSelectDate(int year, int month, int day) {
        // TODO select포지션만 갱신하고 싶은데?
        selectYear = year;
        selectMonth = month;
        selectDay = day;
        for (CalendarItem item : calendarItems) {
            if (item.year == year && item.month == month && item.day == day) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
        }

        calendarAdapter.notifyDataSetChanged();
    }

    /**
     * The progress view stays up until handleMessage hides it after the request answers.
     */
    private void setApplyEvent(int year, int month) {
        // 달력 데이터 요청
        pgCalendar.setVisibility(View.VISIBLE);

        if (isDeviceMode) {
            getDeviceCalendarData(year, month);
        } else {
            getCloudCalendarData(year, month);
        }
    }

    private void getDeviceCalendarData(final int year, final int month) {
        LOG.e("year : " + year, "month : " + month);

        // The device call takes channelNum - 1 and a year, dash, two-digit month string, while the
        // cloud call passes channelNum unchanged.
        deviceAgent.getDayRecordListFromDevice(cameraInfo.deviceId, cameraInfo.channelNum - 1, String.format("%d-%02d", year, month).toString(), new OnDeviceManagerListener() {
            @Override
            public void onDeviceManagerListener(DeviceManager.DeviceManagerType responseType, boolean result, Object object) {
                if (result) {
                    CalendarModel calendarModel = (CalendarModel) object;

                    // 날짜별 녹화 여부 문자열 ('1'이면 녹화 있음)
                    char[] result2 = calendarModel.message.responseData.calenderSearchResults[0].result.toCharArray();

                    // Character day - 1 of the result string is '1' when that day has recordings;
                    // only enabled cells of the requested month are updated, so leading and
                    // trailing cells keep isRecord false.
                    for (CalendarItem item : calendarItems) {
                        if (item.isEnable && item.year == year && item.month == month) {
                            item.isRecord = result2[item.day - 1] == '1';
                        }
                    }
                }

                // Sent whether or not the request succeeded, so the progress view is hidden either
                // way.
                handler.sendEmptyMessage(SET_CALENDAR_LIST);
            }
        });
    }

    private void getCloudCalendarData(int year, int month) {
        final String from = TimeUtil.makeCloudStartTime(year, month, 1);
        // calendarDate is back in the displayed month here, so its maximum day is that month's
        // last day.
        final String to = TimeUtil.makeCloudEndTime(year, month, calendarDate.getActualMaximum(Calendar.DAY_OF_MONTH));

        deviceAgent.getDayRecordList(cameraInfo.deviceId, cameraInfo.channelNum, from, to, new OnDeviceManagerListener() {
            @Override
            public void onDeviceManagerListener(DeviceManager.DeviceManagerType responseType, boolean result, Object object) {
                if (result) {
                    GetDayRecordListModel model = (GetDayRecordListModel) object;

                    for (GetDayRecordListModel.Data.DataData item : model.data.data) {
                        // evideoTime is read as a number whose last two digits are the day and the
                        // two before them the month; a value ending in 0315 gives day 15 and month
                        // 3.
                        int day = Integer.valueOf(item.evideoTime) % 100;
                        int month = (Integer.valueOf(item.evideoTime) / 100) % 100;

                        // Matches on month and day only, so every cell with that month and day is
                        // flagged.
                        for (CalendarItem it : calendarItems) {
                            if (it.month == month && it.day == day) {
                                it.isRecord = true;
                            }
                        }
                    }
                }

                handler.sendEmptyMessage(SET_CALENDAR_LIST);
            }
        });
    }

    // 이전/다음 달 버튼 클릭 시 이동
    OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each step rebuilds the grid and starts a new record request for the new month.
            switch (view.getId()) {
                case R.id.ibBeforeCalendar:
                    calendarDate.add(Calendar.MONTH, -1);
                    setCalendarItem();
                    break;
                case R.id.ibAfterCalendar:
                    calendarDate.add(Calendar.MONTH, 1);
                    setCalendarItem();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        // gridView에 있는 아이템이 클릭됐을 때 콜백받을 함수

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // The item is passed on whatever its flags, including disabled cells from neighbouring
            // months.
            cb.onItemClick(calendarItems.get(i));
        }
    };


    /**
     * Runs on the handler's thread; passing the same list again makes the adapter redraw with the
     * isRecord values the request listener set.
     */
    public void handleMessage(Message msg) {
        if (msg.what == SET_CALENDAR_LIST) {
            // 데이터 요청이 끝났으므로 Progress를 닫고
            pgCalendar.setVisibility(View.GONE);

            // 어댑터에 데이터를 전달한다
            calendarAdapter.setCalendarItems(calendarItems);
        }
    }

    public interface OnCalendarItemLCallback {
        void onItemClick(CalendarItem item);
    }

}
