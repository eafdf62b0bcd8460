/*
 * Base layout for the playback screen that keeps the timeline widget, the event list and their
 * controls as protected fields. The constructors only clear the touch flag, and nothing here
 * assigns the views, adapter, timeline or changePlaybackMode. Those must be set before use,
 * because most methods dereference them without null checks. The methods keep the timeline and the
 * event-list adapter in step. An event type change feeds timeLineDatas to both, and position moves
 * either scroll the list or put the timeline indicator on an event's start time. Delete mode
 * toggles the select-all bar together with the adapter's own mode.
 */
package com.priveria.wisenetlife.android.activity.playback;

import android.content.Context;
import android.content.res.Configuration;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.wisenetlife.android.activity.playback.timeline.EventListAdapter;
import com.priveria.wisenetlife.android.activity.playback.timeline.EventPopupFragment;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.calendar.CalendarFragment;
import com.priveria.wisenetlife.timeline.EventType;
import com.priveria.wisenetlife.timeline.InteractiveTimeLine;
import com.priveria.wisenetlife.timeline.TimeLineData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PlaybackUILayout extends RelativeLayout {

    protected PlaybackUIController.OnPlaybackEventListener onPlaybackEventListener;
    protected CalendarFragment calendarFragment;
    protected EventPopupFragment eventPopupFragment;

    protected PlaybackUIController.ChangePlaybackMode changePlaybackMode;

    protected RecyclerView rvPlaybackEventList;
    protected EventListAdapter eventListAdapter;

    protected int currentPlaybackPosition = -1;
    /**
     * True selects device mode, in which selectDeviceType picks EVENT_TYPE_ALL; false picks
     * EVENT_TYPE_MOTION. setEventType also passes this flag to the adapter.
     */
    protected boolean isDeviceMode = true;
    protected boolean isDeleteMode = false;

    protected InteractiveTimeLine itPlaybackTimeline ;

    protected CheckBox cbEventListAll;

    protected TextView tvTypeSelectOn;
    protected TextView tvTypeSelectOff;

    protected RelativeLayout layPlayback;
    protected Switch btnPlaybackDeviceType;
    protected RelativeLayout layPlaybackEventList;
    protected RelativeLayout layPlaybackListControl;
    protected LinearLayout layPlaybackEventListSelectAll;
    protected LinearLayout layPlaybackEventDate;

    protected TextView tvPlaybackEventDate;
    protected TextView tvEventListSelectCount;
    protected TextView tvPlaybackEventListEmpty;
    protected RelativeLayout pbPlaybackEventList;
    protected ImageView ivTypeSelectFocus;
    protected ConstraintLayout layTypeSelect;
    protected LinearLayout layEventListCheckBoxAll;

    /**
     * Shared source for both the timeline and the event list; setEventType hands the same list to
     * each.
     */
    protected ArrayList<TimeLineData> timeLineDatas;

    protected ImageButton ibPlaybackEventType;
    protected ImageButton ibPlaybackRefresh;

    protected int currentYear;
    protected int currentMonth;
    protected int currentDay;
    /**
     * Updated only by setTimelinePositionMove, to the event the timeline was last moved to.
     */
    protected TimeLineData lastTimelineData;
    protected boolean isTimelineTouch;
    protected int lastTimelinePosition;

    protected CameraInfo cameraInfo = null;
    protected CustomDialog deviceTypeSelect;

    /**
     * Taken once from the singleton when this layout is constructed.
     */
    protected final DeviceManager deviceAgent = DeviceManager.getInstance();

    public PlaybackUILayout(Context context) {
        super(context);
        isTimelineTouch = false;

    }

    public PlaybackUILayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTimelineTouch = false;

    }

    public PlaybackUILayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isTimelineTouch = false;

    }


    public void setConfigurationChanged(int orientation) {
        // Portrait shows the event list and landscape hides it; any other orientation value leaves
        // its visibility unchanged.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            layPlaybackEventList.setVisibility(View.VISIBLE);
        } else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layPlaybackEventList.setVisibility(View.GONE);
        }
    }

    /**
     * 이벤트 타입 변경
     */
    protected void setEventType(EventType eventType) {
        // The whole sequence sits in one try, so a failure part way, such as a null timeLineDatas,
        // is only printed and leaves the later steps undone.
        try {
            ibPlaybackEventType.setBackgroundResource(eventType.timelineSelector);
            eventListAdapter.setPlayingPosition(-1);
            itPlaybackTimeline.setTimeLine(timeLineDatas, eventType);
            eventListAdapter.setTimeLine(timeLineDatas, eventType, isDeviceMode);

            // Delete is offered only when at least one event is loaded.
            changePlaybackMode.setDeleteEnable(timeLineDatas.size() > 0);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rvPlaybackEventList.getLayoutParams();
            // Height is reset to wrap content so the list grows or shrinks with the new number of
            // rows.
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rvPlaybackEventList.setLayoutParams(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 이벤트 리스트 포지션 변경 및 이동
     */
    protected void setEventListPositionMove(int position) {
        LOG.d("position : ", position);
        LinearLayoutManager layoutManager = (LinearLayoutManager)rvPlaybackEventList.getLayoutManager();
        // Offset 0 puts the target row flush with the list's top edge.
        layoutManager.scrollToPositionWithOffset(position, 0);

        rvPlaybackEventList.setLayoutManager(layoutManager);
    }

    /**
     * 타임라인 포지셔 변경 및 이동
     */
    protected void setTimelinePositionMove(int position) {
        LOG.d("position : ", position);
        // A null from the adapter leaves both the indicator and lastTimelineData unchanged;
        // otherwise the indicator moves with isPlay false.
        TimeLineData timeLineData = eventListAdapter.getTimeLine(position);
        if(timeLineData != null) {
            setTimelineIndicator(timeLineData.getStartCalendar(), false);
            lastTimelineData = timeLineData;
        }
    }

    /**
     * 타임라인 위치 정보 변경
     */
    protected void setTimelineIndicator() {

        Calendar.getInstance();
        // Builds a calendar set to the current moment and moves the indicator there with isPlay
        // true.
        Calendar cal = new GregorianCalendar();
        java.util.Date today = Calendar.getInstance().getTime();
        cal.setTime(today);
        setTimelineIndicator(cal, true);
    }

    /**
     * 타임라인 위치 정보 변경
     */
    protected void setTimelineIndicator(Calendar startCalendar, boolean isPlay) {
        // A null calendar is ignored; otherwise forceFinish always runs before setProgress.
        if ( startCalendar != null ) {
            itPlaybackTimeline.forceFinish();
            itPlaybackTimeline.setProgress(startCalendar, isPlay);
        }
    }

    /**
     * 이벤트 삭제 설정값
     */
    protected void setDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
        // The select-all bar is visible only while delete mode is on, and the adapter gets the
        // same flag.
        layPlaybackEventListSelectAll.setVisibility((isDeleteMode) ? View.VISIBLE : View.GONE);

        eventListAdapter.setDeleteMode(isDeleteMode);
    }

    /**
     * 이벤트 삭제 시작
     */
    protected void startDelete() {
        eventListAdapter.startDelete();
    }

    /**
     * 이벤트 삭제 설정/해제
     */
    protected int setDeleteAll(boolean isCheck) {
        // Returns the adapter's value unchanged.
        return eventListAdapter.setDeleteAll(isCheck);
    }

    /**
     * 장치/채널 타입 변경
     */
    protected void selectDeviceType(boolean selectDevice) {
        isDeviceMode = selectDevice;
        // Only the event-type button and the device switch are updated here; the timeline and list
        // are not reloaded until setEventType runs.
        EventType eventType = isDeviceMode ? EventType.EVENT_TYPE_ALL : EventType.EVENT_TYPE_MOTION;

        ibPlaybackEventType.setBackgroundResource(eventType.timelineSelector);
        ibPlaybackEventType.setClickable(true);
        ibPlaybackEventType.setFocusable(true);

        btnPlaybackDeviceType.setChecked(isDeviceMode);
    }

    /**
     * UI 설정값 변경
     */
    protected void setUIBlock(boolean isStart) {
        // True shows pbPlaybackEventList and false hides it; nothing else changes.
        if(isStart) {
            pbPlaybackEventList.setVisibility(View.VISIBLE);
        } else {
            pbPlaybackEventList.setVisibility(View.GONE);
        }
    }
}
