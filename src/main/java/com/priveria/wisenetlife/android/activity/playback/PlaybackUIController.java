/*
 * Builds the playback panel: a timeline, a list of recorded events and a header with date,
 * event-type, refresh and device/cloud selectors, then loads one day's events and keeps the list
 * and timeline pointing at the same event. A load begins by sending SHOW_PROGRESS to the handler,
 * which clears both views and blocks input. It then fetches from the device in one request, or
 * from the cloud page by page through GET_CLOUD_TIMELINE_DATA messages, collecting entries into
 * timeLineDatas. It ends with HIDE_PROGRESS, which applies the default event filter and unblocks
 * the panel. The shared indices currentPlaybackPosition and lastTimelinePosition (-1 when unset)
 * drive prev/next/replay. Playback requests go out through OnPlaybackEventListener, and visibility
 * and controller-button state go out through ChangePlaybackMode.
 */
package com.priveria.wisenetlife.android.activity.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.OnDeviceManagerListener;
import com.priveria.libs.hbird.device.StateChannel;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.device.model.VideoInfo;
import com.priveria.libs.hbird.net.mqtt.sunapi.model.TimelineModel;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.libs.hbird.util.ToastUtil;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.playback.timeline.EventListAdapter;
import com.priveria.wisenetlife.android.activity.playback.timeline.EventPopupAdapter;
import com.priveria.wisenetlife.android.activity.playback.timeline.EventPopupFragment;
import com.priveria.wisenetlife.android.common.CustomCheckBoxDialog;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.SavePreferences;
import com.priveria.wisenetlife.android.common.TimeUtil;
import com.priveria.wisenetlife.android.common.calendar.CalendarFragment;
import com.priveria.wisenetlife.android.common.calendar.CalendarItem;
import com.priveria.wisenetlife.timeline.EventType;
import com.priveria.wisenetlife.timeline.InteractiveTimeLine;
import com.priveria.wisenetlife.timeline.TimeLineData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

/**
 * The constructor needs a CameraInfo, because init() reads its cloud flag and state to choose the
 * starting mode and to decide whether the type selector is enabled.
 */
public class PlaybackUIController extends PlaybackUILayout {
    private static final String FRAGMENT_TAG_CALENDAR = "calendar";
    private static final String FRAGMENT_TAG_EVENT_TYPE = "event_type";
    /**
     * Message codes for the handler below: SHOW_PROGRESS clears the views and blocks input,
     * HIDE_PROGRESS finishes a load, GET_CLOUD_TIMELINE_DATA carries a String[2] of {start,
     * end-or-page-key}, GET_EVENT_LIST_FAIL opens a retry dialog, and EVENT_LIST_OVERFLOW opens
     * the large-list warning.
     */
    public static final int HIDE_PROGRESS = 100;
    public static final int SHOW_PROGRESS = 101;
    public static final int PROGRESSING = 102;
    public static final int GET_CLOUD_TIMELINE_DATA = 103;
    public static final int GET_EVENT_LIST_FAIL = 104;
    public static final int EVENT_LIST_OVERFLOW = 105;

    private CustomDialog errorDialog;
    private CustomCheckBoxDialog eventDialog;
    /**
     * Month (1-based) and day of the most recently requested list, written by
     * setPlaybackEventList(year, month, day) so that showEventOverflowDialog can tell whether the
     * loaded list is today's.
     */
    private int eventlistCurrentMonth = 0;
    private int eventlistCurrentDay = 0;

    private Context mContext;

    /**
     * Callbacks to the host that owns the player: start an entry (optionally from a given time),
     * delete selected entries by index, and show or hide the loading indicator around each fetch.
     */
    public interface OnPlaybackEventListener {
        void startPlayback(TimeLineData timeLineData);

        void startPlayback(TimeLineData timeLineData, GregorianCalendar gregorianCalendar);

        void startEventListDelete(long[] deleteEventIndex);

        void setDeleteMode(boolean isDeleteMode);

        void startProgress();

        void stopProgress();
    }

    /**
     * Callbacks that change the host's UI state; setPlaybackController(isPrev, isPlay, isNext)
     * enables the transport buttons, and setClearCurrentTimelineData is the path used by refresh,
     * date pick and type pick.
     */
    public interface ChangePlaybackMode {
        void setChangePlaybackMode(boolean isReplay, boolean isHeadVisible);

        void setchangeType(boolean isDeviceType);

        void progressing();

        void setDeleteEnable(boolean isEnable);

        void setStopPlayback();

        void setShowUI();

        void setHoldShowUI();

        void setReleaseShowUI();

        void setPlaybackController(boolean isPrev, boolean isPlay, boolean isNext);

        void setClearCurrentTimelineData(boolean isDeleteCurrentTimeline);
    }

    /**
     * The listeners and camera are assigned before init() because init() wires views whose
     * handlers call changePlaybackMode and reads cameraInfo immediately.
     */
    public PlaybackUIController(Context context, OnPlaybackEventListener onPlaybackEventListener, ChangePlaybackMode changePlaybackMode, CameraInfo cameraInfo) {
        super(context);
        mContext = context;
        this.onPlaybackEventListener = onPlaybackEventListener;
        this.changePlaybackMode = changePlaybackMode;
        this.cameraInfo = cameraInfo;
        init();
    }

    /**
     * 뷰 초기화 및 셋팅
     */
    public View init() {
        // The layout is inflated with no parent and then added to this view, so the later
        // this.findViewById calls can also reach views inside it.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_playback_ui, null);
        this.addView(v);

        /***** Layout 관련 변수 초기화 *****/
        layPlayback = (RelativeLayout) v.findViewById(R.id.layPlayback);
        layPlaybackListControl = (RelativeLayout) v.findViewById(R.id.layPlaybackListControl);
        layTypeSelect = (ConstraintLayout) findViewById(R.id.layTypeSelect);
        layTypeSelect.setOnClickListener(onClick);
        // Switching between device and cloud sources is only possible for a cloud camera whose
        // channel state is ON; otherwise the selector stays disabled.
        layTypeSelect.setEnabled((cameraInfo.isCloudCamera && cameraInfo.state == StateChannel.ON));
        LOG.d("playback device type selector ", !cameraInfo.isCloudCamera, cameraInfo.state == StateChannel.OFF);

        btnPlaybackDeviceType = (Switch) findViewById(R.id.btnPlaybackDeviceType);
        tvTypeSelectOn = (TextView) v.findViewById(R.id.tvTypeSelectOn);
        tvTypeSelectOff = (TextView) v.findViewById(R.id.tvTypeSelectOff);
        tvPlaybackEventDate = (TextView) v.findViewById(R.id.tvPlaybackEventDate);
        layPlaybackEventDate = (LinearLayout) v.findViewById(R.id.layPlaybabckEventDate);
        layPlaybackEventDate.setOnClickListener(onClick);
        ibPlaybackEventType = (ImageButton) v.findViewById(R.id.ibPlaybackEventType);
        ibPlaybackEventType.setOnClickListener(onClick);
        ibPlaybackRefresh = (ImageButton) v.findViewById(R.id.ibPlaybackRefresh);
        ibPlaybackRefresh.setOnClickListener(onClick);
        itPlaybackTimeline = (InteractiveTimeLine) v.findViewById(R.id.itPlaybackTimeline);
        layPlaybackEventList = (RelativeLayout) v.findViewById(R.id.layPlaybackEventList);
        rvPlaybackEventList = (RecyclerView) v.findViewById(R.id.rvPlaybackEventList);
        rvPlaybackEventList.addOnScrollListener(onScrollListener);
        rvPlaybackEventList.setOnTouchListener(onEventListTouch);
        pbPlaybackEventList = (RelativeLayout) v.findViewById(R.id.pbPlaybackEventList);
        pbPlaybackEventList.setOnClickListener(onClick);
        tvPlaybackEventListEmpty = (TextView) v.findViewById(R.id.tvPlaybackEventEmpty);

        /***** Playback(Timeline, EventList) Layout 세부 셋팅 *****/
        isDeviceMode = !cameraInfo.isCloudCamera;
        initTimeline();
        // initEventList installs a plain LinearLayoutManager, and initEventListAll then replaces
        // it with CustomLinearLayoutManager; this order leaves the custom manager active, which
        // the select-all scroll relies on.
        initEventList();
        initEventListAll();
        selectDeviceType(isDeviceMode);

        // The date starts at today; Calendar.MONTH is zero-based, so 1 is added to keep months
        // 1–12 throughout this class and in the date label.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        return v;
    }

    /**
     * Timeline 설정
     */
    private void initTimeline() {
        itPlaybackTimeline.setEnabled(true);
        itPlaybackTimeline.setLocatorListener(mLocatorListener);
        itPlaybackTimeline.setOnTouchListener(onEventListTouch);
    }

    /**
     * Event List 설정
     */
    private void initEventList() {
        timeLineDatas = new ArrayList<TimeLineData>();
        eventListAdapter = new EventListAdapter(getContext());
        eventListAdapter.setOnEventListListener(onEventListListener);
        rvPlaybackEventList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvPlaybackEventList.setAdapter(eventListAdapter);
        // The refresh is posted so that it runs after the RecyclerView has been attached and laid
        // out.
        rvPlaybackEventList.post(new Runnable() {
            @Override
            public void run() {
                eventListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initEventListAll() {
        final CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvPlaybackEventList.setLayoutManager(customLinearLayoutManager);
        layPlaybackEventListSelectAll = (LinearLayout) findViewById(R.id.layPlaybackEventListSelectAll);
        layEventListCheckBoxAll = (LinearLayout) findViewById(R.id.layEventListCheckBoxAll);
        layEventListCheckBoxAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is toggled by hand here, and setDeleteAll returns the item position the
                // list should reveal after selecting or clearing everything.
                cbEventListAll.setChecked(!cbEventListAll.isChecked());
                final int targetItem = setDeleteAll(cbEventListAll.isChecked());
                final int currentItemPosition = customLinearLayoutManager.findFirstVisibleItemPosition();
                // Long jumps are shortened before smooth scrolling: with the first visible item at
                // 50 and a target of 5, the diff is 45, so the list jumps to 15 and then glides 10
                // rows; a diff within ±10 skips the jump.
                final int positionDiff = currentItemPosition - targetItem;
                // Jump close to the target first so the smooth scroll stays short
                int scrollPosition = currentItemPosition;
                if (positionDiff > 10) {
                    scrollPosition = targetItem + 10;
                } else if (positionDiff < -10) {
                    scrollPosition = targetItem - 10;
                }
                if (scrollPosition != currentItemPosition) {
                    rvPlaybackEventList.scrollToPosition(scrollPosition);
                }
                // The smooth scroll is posted so that it starts after the layout pass triggered by
                // scrollToPosition, and not from the old position.
                post(new Runnable() {
                    @Override
                    public void run() {
                        rvPlaybackEventList.smoothScrollToPosition(targetItem);
                    }
                });

            }
        });
        cbEventListAll = (CheckBox) findViewById(R.id.cbEventListAll);
        cbEventListAll.setOnCheckedChangeListener(onCheckedChangeListener);
        tvEventListSelectCount = (TextView) findViewById(R.id.tvEventListSelectCount);
        layPlaybackEventListSelectAll.setVisibility(GONE);
    }

    /**
     * Steps to the entry at the next lower index; in the device list, which is sorted newest
     * first, a lower index is a later recording. If nothing has played yet, it starts from the
     * entry the timeline last located; if neither index is set, it does nothing.
     */
    public void nextPlayback() {
        if (currentPlaybackPosition != -1) {
            startPlayback(currentPlaybackPosition - 1, null);
        } else {
            if (lastTimelinePosition != -1) {
                startPlayback(lastTimelinePosition - 1, null);
            }
        }
    }

    /**
     * Mirrors nextPlayback by stepping one index higher, and uses the same fallback to the
     * timeline-located entry.
     */
    public void prevPlayback() {
        if (currentPlaybackPosition != -1) {
            startPlayback(currentPlaybackPosition + 1, null);
        } else {
            if (lastTimelinePosition != -1) {
                startPlayback(lastTimelinePosition + 1, null);
            }
        }
    }

    /**
     * Restarts the current entry from its start; with nothing played yet the index is -1, which
     * startPlayback rejects with a toast.
     */
    public void replayPlayback() {
        startPlayback(currentPlaybackPosition, null);
    }

    /**
     * Plays the entry the timeline last located, or the first list entry (index 0) when the
     * timeline has not landed on any event yet.
     */
    public void topEventPlayback() {
        itPlaybackTimeline.getCurrentTime();
        if (lastTimelinePosition == -1) {
            lastTimelinePosition = 0;
        }
        startPlayback(lastTimelinePosition, null);
    }

    /**
     * Starts the located entry at the timeline's current time when that time falls inside it, and
     * otherwise at the entry's start. For an entry from 10:00 to 10:05, a locator at 10:02 plays
     * from 10:02, while 10:07 plays from 10:00; the end time itself counts as outside.
     */
    public void deviceEventPlayback() {
        GregorianCalendar gregorianCalendar = itPlaybackTimeline.getCurrentTime();
        if (lastTimelinePosition == -1) {
            lastTimelinePosition = 0;
        }
        TimeLineData timeLineData = eventListAdapter.getTimeLine(lastTimelinePosition);
        LOG.d("startplayback lastposition : " + lastTimelinePosition, ", calendar : " + timeLineData.getStartCalendar());
        if(timeLineData.getStartCalendar().getTimeInMillis() <= gregorianCalendar.getTimeInMillis() && gregorianCalendar.getTimeInMillis() < timeLineData.getEndCalendar().getTimeInMillis()) {
            startPlayback(lastTimelinePosition, gregorianCalendar);
        } else {
            startPlayback(lastTimelinePosition, timeLineData.getStartCalendar());
        }
    }

    /**
     * Single entry point for playing a list index: out-of-range indices only toast, below 0 as
     * "next" and past the end as "prev". On success both shared indices take the position, the row
     * is highlighted, and the button flags are computed. For example, with 3 entries and position
     * 0, prev is enabled (0+1 != 3) and next is disabled (position is 0). The timeline indicator
     * moves to the requested time, or to the entry start when none is given.
     */
    private void startPlayback(int position, GregorianCalendar gregorianCalendar) {
        if (position < 0) {
            ToastUtil.showToast(getContext(), "Not exist Next Playback Event");
        } else if (position >= eventListAdapter.getItemCount()) {
            ToastUtil.showToast(getContext(), "Not exist Prev Playback Event");
        } else {
            currentPlaybackPosition = position;
            lastTimelinePosition = currentPlaybackPosition;
            eventListAdapter.setPlayingPosition(position);
            changePlaybackMode.setPlaybackController(position + 1 != eventListAdapter.getItemCount(), true, position != 0);
            onPlaybackEventListener.startPlayback(eventListAdapter.getTimeLine(position), gregorianCalendar);
            setTimelineIndicator(gregorianCalendar == null ? eventListAdapter.getTimeLine(position).getStartCalendar() : gregorianCalendar, true);
        }
    }

    /**
     * The popup is offered only the event types the adapter reports as enabled, and the panel is
     * held visible until onSelectEvent releases it.
     */
    private void showEventTypeSelectPopup() {
        eventPopupFragment = new EventPopupFragment(mContext, onEventPopupClickListener, eventListAdapter.getEnableEventType());
        eventPopupFragment.show();
        changePlaybackMode.setHoldShowUI();
    }

    /**
     * The calendar opens on the date currently shown and is told which source is active, so it can
     * mark the days that have recordings.
     */
    private void showCalendarPopup() {
        calendarFragment = new CalendarFragment(mContext, onCalendarItemClickListener, cameraInfo, isDeviceMode, currentYear, currentMonth, currentDay);
        calendarFragment.setOwnerActivity((Activity) getContext());
        calendarFragment.show();
        changePlaybackMode.setHoldShowUI();
    }

    /**
     * Only cloud cameras can switch sources. The dialog text names the mode currently in use, and
     * any earlier dialog is dismissed first so that one never stacks on top of another.
     */
    private void showDeviceTypeSelectPopup() {
        if (cameraInfo.isCloudCamera) {
            int deviceTypeResource = isDeviceMode ? R.string.playback_type_popup_device : R.string.playback_type_popup_cloud;
            if (deviceTypeSelect != null) {
                deviceTypeSelect.dismiss();
            }
            deviceTypeSelect = new CustomDialog(getContext(), deviceTypeResource, onDeviceSelectorOk, onDeviceSelectorCancel);
            deviceTypeSelect.show();
        }
    }

    /***** View 선언부 *****/
    // OnClick리스너
    View.OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // While the list is in delete mode, every header control is ignored so that the
            // selection cannot be lost by a reload.
            if (isDeleteMode) {
                return;
            }
            switch (v.getId()) {
                case R.id.layPlaybabckEventDate:
                case R.id.tvPlaybackEventDate:
                    // 달력선택 팝업으로 이동
                    showCalendarPopup();
                    break;
                case R.id.ibPlaybackEventType:
                    // 이벤트 selector 선택
                    if (isDeviceMode) {
                        showEventTypeSelectPopup();
                    }
                    break;
                case R.id.ibPlaybackRefresh:
                    // 새로고침
                    changePlaybackMode.setClearCurrentTimelineData(true);
                    break;
                case R.id.layTypeSelect:
                    showDeviceTypeSelectPopup();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Keeps the timeline following the list while it scrolls: position is the first visible row
     * seen by the previous callback (-1 before the first one), and isScrolled is the latest scroll
     * state.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        private int position = -1;
        private int isScrolled = RecyclerView.SCROLL_STATE_IDLE;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any change in scroll state, including coming to rest, stops playback and removes the
            // playing highlight.
            changePlaybackMode.setShowUI();
            changePlaybackMode.setStopPlayback();

            this.isScrolled = newState;
            eventListAdapter.setIsScrolled(newState);
            eventListAdapter.setPlayingPosition(-1);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The first callback of a scroll only records a position; the timeline moves only when
            // the first visible row actually changes, which avoids reacting to every pixel of
            // movement.
            if(isScrolled != RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager != null) {
                    int previousPosition = position;
                    position = linearLayoutManager.findFirstVisibleItemPosition();
                    if (previousPosition != -1 && position != -1 && previousPosition != position) {
                        LOG.d("position EventList Scroll : ", position);
                        setTimelinePositionMove(position);
                    }
                }
            }
        }
    };


    EventListAdapter.OnEventListListener onEventListListener = new EventListAdapter.OnEventListListener() {

        @Override
        public void onItemClick(TimeLineData timeLineData, int position) {
            startPlayback(position, null);
        }

        @Override
        public void setDeleteMode(boolean isDeleteMode) {
        }

        @Override
        public void startDelete(long[] deleteEventIndex) {
            onPlaybackEventListener.startEventListDelete(deleteEventIndex);
        }

        @Override
        public void onDeleteCheckedChange(int checkedCount, int totalCount) {
            // The select-all box follows the count, for example "Select(3/5)" unchecks it and
            // "Select(5/5)" checks it; 0 of 0 also counts as all selected. The empty
            // onCheckedChangeListener means these setChecked calls trigger nothing further.
            tvEventListSelectCount.setText(String.format("Select(%d/%d)", checkedCount, totalCount));
            if (checkedCount >= totalCount) {
                cbEventListAll.setChecked(true);
            } else {
                cbEventListAll.setChecked(false);
            }
        }
    };

    // Timeline Locator 이벤트리스너
    InteractiveTimeLine.LocatorListener mLocatorListener = new InteractiveTimeLine.LocatorListener() {
        @Override
        public void onLocate(final GregorianCalendar stickCalendar, final boolean isEventMove) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Finds the list entry whose span contains the locator time; -1 means the
                    // locator is between recordings.
                    int position = eventListAdapter.getPositionInEventList(stickCalendar);
                    LOG.d("position Timeline Scroll : ", position, lastTimelinePosition);
                    if (position != -1) {
                        LOG.d("position Timeline Scroll fix Last : ", position, lastTimelinePosition, isEventMove);
                        lastTimelinePosition = position;
                        // The list is scrolled only for moves the timeline flags as event moves,
                        // so list-driven timeline moves do not scroll the list back.
                        if (isEventMove) {
                            setEventListPositionMove(position);
                        }
                        // Play is enabled only while the locator is on an entry. Between
                        // recordings, prev/next still work from the last located entry, and with
                        // none located all three buttons are disabled.
                        changePlaybackMode.setPlaybackController(lastTimelinePosition + 1 != eventListAdapter.getItemCount(), true, lastTimelinePosition != 0);
                    } else {
                        if (position == -1 && lastTimelinePosition != -1) {
                            changePlaybackMode.setPlaybackController(lastTimelinePosition + 1 != eventListAdapter.getItemCount(), false, lastTimelinePosition != 0);
                        } else if (position == -1 && lastTimelinePosition == -1) {
                            changePlaybackMode.setPlaybackController(false, false, false);
                        }
                    }
                }
            });
        }
    };

    /**
     * Closes the popup, applies the chosen filter to the loaded entries, releases the held UI and
     * asks the host to clear with false, which is the flag refresh and date selection do not use.
     */
    EventPopupAdapter.onEventPopupClickListener onEventPopupClickListener = new EventPopupAdapter.onEventPopupClickListener() {
        @Override
        public void onSelectEvent(EventType eventType) {
            if (eventPopupFragment != null) {
                eventPopupFragment.dismiss();
                eventPopupFragment = null;
            }
            setEventType(eventType);
            changePlaybackMode.setReleaseShowUI();
            changePlaybackMode.setClearCurrentTimelineData(false);
        }
    };


    /**
     * 달력 Item선택 이벤트리스너
     */
    CalendarFragment.OnCalendarItemClickListener onCalendarItemClickListener = new CalendarFragment.OnCalendarItemClickListener() {

        @Override
        public void onItemClick(CalendarItem calendarItem) {
            // Only days marked as having recordings are accepted; the chosen date is stored before
            // the host is asked to clear, so a following setPlaybackEventList() loads that day.
            if (calendarItem.isRecord) {
                currentYear = calendarItem.year;
                currentMonth = calendarItem.month;
                currentDay = calendarItem.day;
                calendarFragment.dismiss();
                calendarFragment = null;
                changePlaybackMode.setReleaseShowUI();
                changePlaybackMode.setClearCurrentTimelineData(true);
            } else {
                ToastUtil.showToast(getContext(), "is Not Record");
            }
        }

    };

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    View.OnClickListener onDeviceSelectorOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirming flips the data source, resets the date to today in 1-based months, drops
            // the playing highlight and reports the new mode to the host.
            deviceTypeSelect.dismiss();
            isDeviceMode = !isDeviceMode;
            selectDeviceType(isDeviceMode);
            currentYear = Calendar.getInstance().get(Calendar.YEAR);
            currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            eventListAdapter.setPlayingPosition(-1);
            changePlaybackMode.setchangeType(isDeviceMode);
        }
    };

    View.OnClickListener onDeviceSelectorCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deviceTypeSelect.dismiss();
        }
    };

    /**
     * Touching the list or the timeline stops playback and shows the controls; it returns false so
     * that the view still receives the touch for scrolling or dragging the locator.
     */
    View.OnTouchListener onEventListTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            changePlaybackMode.setShowUI();
            changePlaybackMode.setStopPlayback();
            eventListAdapter.setPlayingPosition(-1);
            return false;
        }
    };

    /**
     * Activity 초기화
     */
    public void setInitialize() {
        if (calendarFragment != null) {
            calendarFragment.dismiss();
        }
        if (deviceTypeSelect != null) {
            deviceTypeSelect.dismiss();
        }
        if (timeLineDatas != null) {
            timeLineDatas.clear();
        }
        setPlaybackDeleteMode(false);
    }

    /**
     * 초기화
     */
    public void setPlaybackEventList(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        setPlaybackEventList();
    }

    public void setPlaybackEventList() {
        setPlaybackEventList(currentYear, currentMonth, currentDay);
    }

    /**
     * Loads an explicit time range in the active mode. Unlike the date overload, it keeps the
     * shared indices, the date label and the stored list untouched.
     */
    public void setPlaybackEventList(String startTime, String endTime) {
        handler.sendEmptyMessage(SHOW_PROGRESS);
        if (isDeviceMode) {
            setDevicePlaybackEventList(startTime, endTime);
        } else {
            setCloudPlaybackEventList(startTime, endTime);
        }
    }

    /**
     * Reloads one day: the label shows month and day as "MM.dd", so month 3 and day 7 give
     * "03.07". Both indices are reset to -1 and the list is emptied before fetching.
     */
    public void setPlaybackEventList(int currentYear, int currentMonth, int currentDay) {
        handler.sendEmptyMessage(SHOW_PROGRESS);
        String date = String.format("%02d.%02d", (currentMonth % 100), currentDay);
        tvPlaybackEventDate.setText(date);

        currentPlaybackPosition = -1;
        lastTimelinePosition = -1;
        timeLineDatas.clear();
        eventlistCurrentMonth = currentMonth;
        eventlistCurrentDay = currentDay;

        // The device fetch starts at once. The cloud fetch is queued behind the SHOW_PROGRESS
        // message, so the views are cleared before its first page is requested.
        if (isDeviceMode) {
            setDevicePlaybackEventList(TimeUtil.makeDeviceStartTime(currentYear, currentMonth, currentDay), TimeUtil.makeDeviceEndTime(currentYear, currentMonth, currentDay));
        } else {
            String[] dates = new String[]{TimeUtil.makeCloudStartTime(currentYear, currentMonth, currentDay), TimeUtil.makeCloudEndTime(currentYear, currentMonth, currentDay)};
            Message msg = new Message();
            msg.what = GET_CLOUD_TIMELINE_DATA;
            msg.obj = dates;
            handler.sendMessage(msg);
        }
    }

    /**
     * Device channels are requested zero-based (channelNum - 1), and the channel in each result is
     * turned back to one-based (+1) on each TimeLineData.
     */
    public void setDevicePlaybackEventList(String startTime, String endTime) {

        deviceAgent.getEventVideoListFromDevice(cameraInfo.deviceId, cameraInfo.channelNum-1, startTime, endTime, new OnDeviceManagerListener() {
            @Override
            public void onDeviceManagerListener(DeviceManager.DeviceManagerType type, boolean succeeded, Object result) {
                try {
                    if (succeeded) {
                        ArrayList<TimeLineData> timeLineData = new ArrayList<TimeLineData>();
                        timeLineDatas.clear();

                        // An answer without data, or with no search result groups, leaves the list
                        // empty, and HIDE_PROGRESS then shows the empty notice. Entries that fail
                        // time parsing are skipped with a toast.
                        if (((TimelineModel) result).message.responseData != null && ((TimelineModel) result).message.responseData.timeLineSearchResults.length > 0) {
                            TimelineModel.Message.ResponseData.TimeLineSearchResults.Results[] results = ((TimelineModel) result).message.responseData.timeLineSearchResults[0].results;
                            int channel = ((TimelineModel) result).message.responseData.timeLineSearchResults[0].channel;
                            for (TimelineModel.Message.ResponseData.TimeLineSearchResults.Results timelineResult : results) {
                                TimeLineData e = new TimeLineData(Long.valueOf(timelineResult.result), cameraInfo.deviceId, timelineResult.type, channel + 1, "", timelineResult.startTime, timelineResult.endTime, "");
                                if (e.getTimeFormatError()) {
                                    ToastUtil.showToast(getContext(), "Time Format Error!");
                                    continue;
                                }
                                timeLineData.add(e);
                            }

                            // The list is sorted twice: first in natural order, then by start time
                            // with the newest first. Collections.sort is stable, so entries with
                            // equal start times keep their natural order.
                            Collections.sort(timeLineData);
                            // Newest event first
                            Collections.sort(timeLineData, new Comparator<TimeLineData>() {
                                @Override
                                public int compare(TimeLineData o1, TimeLineData o2) {
                                    // o2 minus o1 puts later starts first: 10:05 sorts before
                                    // 10:00 because the difference for (10:00, 10:05) is positive.
                                    return (int) (o2.getStartCalendar().getTimeInMillis() - o1.getStartCalendar().getTimeInMillis());
                                }
                            });
                            timeLineDatas = (ArrayList<TimeLineData>) timeLineData.clone();
                        }
                    } else {
                        // On failure the retry dialog is queued before HIDE_PROGRESS, so it opens
                        // once the panel has been unblocked.
                        handler.sendEmptyMessage(GET_EVENT_LIST_FAIL);
                    }
                    handler.sendEmptyMessage(HIDE_PROGRESS);
                } catch (Exception e) {
                    timeLineDatas.clear();
                    e.printStackTrace();
                    handler.sendEmptyMessage(HIDE_PROGRESS);
                }
            }
        });
    }

    /**
     * Entering or leaving delete mode always starts with nothing selected and a count of
     * "Select(0/N)", where N is the adapter's deletable total.
     */
    public void setPlaybackDeleteMode(boolean isDeleteMode) {
        setDeleteMode(isDeleteMode);
        cbEventListAll.setChecked(false);
        tvEventListSelectCount.setText(String.format("Select(%d/%d)", 0, eventListAdapter.getDeleteAllTotalCount()));
    }

    public void startPlaybackDelete() {
        startDelete();
    }

    /**
     * Orders GregorianCalendar values oldest first by millisecond difference; objects of any other
     * type cause a ClassCastException.
     */
    final static Comparator deviceEventList = new Comparator() {
        @Override
        public int compare(Object o, Object t1) {
            GregorianCalendar gregorianCalendar1Start = (GregorianCalendar) o;
            GregorianCalendar gregorianCalendar2Start = (GregorianCalendar) t1;
            return (int) (gregorianCalendar1Start.getTimeInMillis() - gregorianCalendar2Start.getTimeInMillis());
        }
    };

    /**
     * Fetches one cloud page and appends it to the list. The list is not cleared here, because
     * pages accumulate until the range has been read. Deletion is disabled while cloud events are
     * shown.
     */
    public void setCloudPlaybackEventList(final String startTime, String endTime) {
        changePlaybackMode.setDeleteEnable(false);
        deviceAgent.getEventVideoList(cameraInfo.deviceId, cameraInfo.channelNum, startTime, endTime, "false", new OnDeviceManagerListener() {
            @Override
            public void onDeviceManagerListener(DeviceManager.DeviceManagerType type, boolean succeeded, Object succeededData) {
                if (succeeded) {
                    // The result is an Object[] holding the page's VideoInfo list at [0] and the
                    // next page key at [1].
                    Object[] results = (Object[]) succeededData;
                    ArrayList<VideoInfo> videoInfoArrayList = (ArrayList<VideoInfo>) results[0];
                    String nextKey = (String) results[1];
                    // This local list shadows the field of the same name, which is why the append
                    // below names the field through PlaybackUIController.this.
                    ArrayList<TimeLineData> timeLineDatas = new ArrayList<TimeLineData>();
                    for (VideoInfo videoInfo : videoInfoArrayList) {
                        TimeLineData e = new TimeLineData(Long.valueOf(videoInfo.index), videoInfo.deviceid, videoInfo.eventType.getType(), videoInfo.channelNum, videoInfo.fileName, videoInfo.time, videoInfo.duration, videoInfo.thumbnailUrl);
                        if (e.getTimeFormatError()) {
                            ToastUtil.showToast(getContext(), "Time Format Error!");
                            continue;
                        }
                        timeLineDatas.add(e);
                    }
                    PlaybackUIController.this.timeLineDatas.addAll(timeLineDatas);

                    // A returned key means more pages remain; keep fetching from it
                    if (nextKey == null || "".equals(nextKey)) {
                        handler.sendEmptyMessage(HIDE_PROGRESS);
                    } else {
                        String[] dates = new String[]{startTime, nextKey};
                        Message msg = new Message();
                        msg.what = GET_CLOUD_TIMELINE_DATA;
                        msg.obj = dates;
                        handler.sendMessage(msg);
                    }
                } else {
                    timeLineDatas.clear();
                    handler.sendEmptyMessage(HIDE_PROGRESS);
                }
            }
        });
    }

    /**
     * The handler is created on the thread that builds this view, so messages sent from the fetch
     * callbacks update the views on that thread in the order they were sent.
     */
    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HIDE_PROGRESS:
                    // Finishing a load applies the default filter: every event type for the
                    // device, motion only for the cloud.
                    setEventType(isDeviceMode ? EventType.EVENT_TYPE_ALL : EventType.EVENT_TYPE_MOTION);
                    setTimelineIndicator();
                    cbEventListAll.setChecked(false);
                    tvEventListSelectCount.setText(String.format("Select(%d/%d)", 0, eventListAdapter.getDeleteAllTotalCount()));
                    if (timeLineDatas == null || timeLineDatas.size() == 0) {
                        tvPlaybackEventListEmpty.setVisibility(VISIBLE);
                    } else {
                        if (!isDeviceMode) {
                            // Only cloud lists of more than 100 entries raise the overflow
                            // warning; device lists never do.
                            if (timeLineDatas.size() > 100) {
                                handler.sendEmptyMessage(EVENT_LIST_OVERFLOW);
                            }
                        }
                    }
                    changePlaybackMode.setReleaseShowUI();
                    onPlaybackEventListener.stopProgress();
                    setUIBlock(false);
                    break;
                case SHOW_PROGRESS:
                    // Starting a load hides the empty notice, clears the timeline and the adapter,
                    // holds the controls visible and blocks input until HIDE_PROGRESS.
                    tvPlaybackEventListEmpty.setVisibility(GONE);
                    itPlaybackTimeline.clearTimelineData();
                    eventListAdapter.clearTimeLine();
                    changePlaybackMode.setHoldShowUI();
                    onPlaybackEventListener.startProgress();
                    setUIBlock(true);
                    break;
                case GET_CLOUD_TIMELINE_DATA:
                    String[] dates = (String[]) msg.obj;
                    setCloudPlaybackEventList(dates[0], dates[1]);
                    break;
                case GET_EVENT_LIST_FAIL:
                    try {
                        // A previous error dialog is cancelled so that repeated failures show only
                        // one. Retry reloads the stored date and can raise this dialog again if
                        // that load also fails.
                        if (errorDialog != null) {
                            errorDialog.cancel();
                        }
                        errorDialog = new CustomDialog(mContext, R.string.playback_event_list_fail, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setPlaybackEventList();
                                errorDialog.dismiss();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                errorDialog.dismiss();
                            }
                        });
                        errorDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case EVENT_LIST_OVERFLOW:
                    showEventOverflowDialog();
                    break;
            }
        }
    };

    /**
     * Height of the list controls plus the timeline, used as the panel's size in landscape.
     */
    public int getLandHeightSize() {
        return layPlaybackListControl.getHeight() + itPlaybackTimeline.getHeight();
    }

    /**
     * Warns about a large list only when it is today's list, comparing month and day. The stored
     * value and today are both yyyyMMdd integers, so a later day always compares greater. Ticking
     * the box stores today, which silences the warning until the next day.
     */
    public void showEventOverflowDialog() {
        if (eventDialog != null) {
            eventDialog.dismiss();
        }
        Calendar calendar = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
        if(eventlistCurrentMonth == calendar.get(Calendar.MONTH) + 1 && eventlistCurrentDay == calendar.get(Calendar.DAY_OF_MONTH)) {
            int cloudEventWarning = SavePreferences.getCloudEventWarning();
            final int currentDate = Integer.valueOf(today);
            if (cloudEventWarning < currentDate) {
                try {
                    eventDialog = new CustomCheckBoxDialog(mContext, R.string.playback_event_list_overflow, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (eventDialog.getChecked()) {
                                SavePreferences.setCloudEventWarning(currentDate);
                            }
                            eventDialog.dismiss();
                        }
                    }, true);
                    eventDialog.show();
                    eventDialog.setCheckBoxText(R.string.playback_event_list_overflow_again);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isConnected() {
        return true;
    }

    /**
     * A LinearLayoutManager whose smooth scrolls run at 15 ms per inch, faster than
     * LinearSmoothScroller's default of 25.
     */
    class CustomLinearLayoutManager extends LinearLayoutManager {

        private static final float MILLISECONDS_PER_INCH = 15f;

        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
            // The default scroll started by super is replaced at once by startSmoothScroll below,
            // because starting a new smooth scroller stops the one already running.
            super.smoothScrollToPosition(recyclerView, state, position);
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // The scroll direction is taken from this layout manager, so orientation and
                    // reversed layout are respected.
                    return CustomLinearLayoutManager.this
                            .computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    LOG.e(displayMetrics.densityDpi, getTargetPosition());
                    // Converts to milliseconds per pixel: at densityDpi 480 this is 15/480 =
                    // 0.03125 ms, so a 1000-pixel scroll takes about 31 ms.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
