/*
 * Builds a timelapse video request from a chosen device, channel and time range. onCreate collects
 * paid device ids and asks DeviceManager which of them support timelapse; the listener's result
 * reaches handleMessage through MainHandler, which selects the first supported device and calls
 * setTimeMode. Taps then move the screen between the SET_* modes, each updating the shared
 * deviceIndex, channelIndex, timeIndex, isTimeMode and selYear/selMonth/selDay state. btnLeft
 * turns that state into start and end time strings and calls createTimelapseVideo. On success the
 * handler fetches the timelapse list for the paid devices and shows it in TimelapseDownListDialog.
 */
package com.priveria.wisenetlife.android.activity.timelapse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.OnDeviceManagerListener;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.device.model.TimelapseInfo;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.CustomGuideDialog;
import com.priveria.wisenetlife.android.common.CustomListSelectDialog;
import com.priveria.wisenetlife.android.common.ErrorInfo;
import com.priveria.wisenetlife.android.common.SharedDataInfo;
import com.priveria.wisenetlife.android.common.TimeUtil;
import com.priveria.wisenetlife.android.common.calendar.CalendarItem;
import com.priveria.wisenetlife.android.common.calendar.CustomCalendar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class TimeLapseSetActivity extends RootActivity {

    /**
     * Modes for setTimeMode: SET_NONE clears every selection, SET_DEVICE and SET_CHANNEL apply a
     * new device or channel in hour mode, and SET_TIME_TIME and SET_TIME_DATE switch between the
     * hour list and the calendar.
     */
    private final int SET_NONE	= 0;
    private final int SET_DEVICE= 1;
    private final int SET_CHANNEL= 2;
    private final int SET_TIME_TIME= 3;
    private final int SET_TIME_DATE= 4;

    private RelativeLayout layTimeSelect;
    private ConstraintLayout layCustomCalendar;
    private TextView txSelectedDevice;
    private RelativeLayout layChannelSelect;
    private TextView txChannel;
    private ImageView ivSelectedChannel;
    private TextView txSelectedChannel;
    private TextView txSelectGuide;
    private TextView txSelectedTime;
    private Button btnSelectTime;
    private Button btnSelectDate;
    private Button btnLeft;

    private CustomCalendar cCalendar;
    private int selYear;
    private int selMonth;
    private int selDay;

    /**
     * Index into deviceList, with -1 meaning no device is chosen; the channel, time and date taps
     * are guarded on it.
     */
    private int deviceIndex = -1;
    private int channelIndex = -1;
    /**
     * Index into timeList; 2 selects "6". SET_DEVICE and SET_CHANNEL reset it to 2, and SET_NONE
     * sets it to -1 so the hour dialog shows no checked row.
     */
    private int timeIndex = 2;
    /**
     * Hour counts offered in the range dialog. The chosen entry is copied into txSelectedTime, and
     * btnLeft parses that text back as the number of hours to go back.
     */
    private String[] timeList = new String[] {"1", "3", "6", "9", "12", "24"};
    /**
     * True when the range is the last N hours, false when it is a calendar day; btnLeft and
     * setTimeMode branch on it.
     */
    private boolean isTimeMode = true;

    /**
     * One field shared by the device, channel and hour dialogs; each confirm listener reads
     * getCheckedIndex from whichever dialog was built last.
     */
    private CustomListSelectDialog customDialog = null;
    private TimelapseDownListDialog tDialog = null;

    private DeviceManager deviceManager = DeviceManager.getInstance();
    /**
     * Device indexes everywhere in this activity refer to this list, in channel-sequence order.
     */
    private ArrayList<DeviceInfo> deviceList = DeviceManager.getInstance().getDeviceListChannelSequence();
    /**
     * Ids of paid devices, used both for the timelapse-support query and for fetching the
     * timelapse list.
     */
    private ArrayList<String> paidDeviceList;
    /**
     * Ids that support timelapse; null until the query answers, and set back to null if the query
     * fails.
     */
    private ArrayList<String> timelapseDeviceList;

    //핸들러 메시지
    private final static int MSG_SET_INIT = 1000;
    private final static int MSG_GET_DOWNLOAD = MSG_SET_INIT +1;

    /**
     * Message handler that reaches this activity only through a weak reference (see MainHandler).
     */
    private final MainHandler resHandler = new MainHandler(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timelapse_set);

        findViewById(R.id.ibTitleRight1).setOnClickListener(mOnClickListener);
        findViewById(R.id.ibTitleRight2).setOnClickListener(mOnClickListener);

        layTimeSelect = findViewById(R.id.layTimeSelect);
        layCustomCalendar = findViewById(R.id.layCustomCalendar);

        findViewById(R.id.layDeviceSelect).setOnClickListener(mOnClickListener);
        txSelectedDevice = findViewById(R.id.txSelectedDevice);

        layChannelSelect = findViewById(R.id.layChannelSelect);
        layChannelSelect.setOnClickListener(mOnClickListener);
        txChannel = findViewById(R.id.txChannel);
        ivSelectedChannel = findViewById(R.id.ivSelectedChannel);
        txSelectedChannel = findViewById(R.id.txSelectedChannel);

        txSelectGuide = findViewById(R.id.txSelectGuide);

        txSelectedTime = findViewById(R.id.txSelectedTime);

        btnSelectTime = findViewById(R.id.btnSelectTime);
        btnSelectTime.setOnClickListener(mOnClickListener);

        btnSelectDate = findViewById(R.id.btnSelectDate);
        btnSelectDate.setOnClickListener(mOnClickListener);

        findViewById(R.id.layTimeSelect).setOnClickListener(mOnClickListener);

        btnLeft = findViewById(R.id.btnLeft);
        // Stays disabled until setTimeMode or a calendar tap decides that the current selection is
        // complete.
        btnLeft.setEnabled(false);
        btnLeft.setOnClickListener(mOnClickListener);
        findViewById(R.id.btnRight).setOnClickListener(mOnClickListener);

        // -1 marks that no calendar date is picked; the btnLeft checks require year >= 0, month >
        // 0 and day > 0.
        selYear = -1;
        selMonth = -1;
        selDay = -1;

        deviceIndex = -1;
        setTimeMode(SET_NONE);

        // Only paid devices are sent to the support query; unpaid ones can never be marked enabled
        // in the device dialog.
        paidDeviceList = new ArrayList<>();
        for(DeviceInfo dInfo : deviceList) {
            if(dInfo.isPaidDevice) {
                paidDeviceList.add(dInfo.id);
            }
        }

        // 유료기기 리스트
        if(paidDeviceList.size() > 0) {
            // With no paid devices no request is made, so MSG_SET_INIT is never posted and the
            // screen stays in SET_NONE.
            startProgress();
            deviceManager.getTimelapseEnableDeviceList(paidDeviceList, mOnDeviceManagerListener);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Creates a new calendar for the given camera, pre-marked with the current
     * selYear/selMonth/selDay, and adds it to the calendar container; callers clear the container
     * first.
     */
    private void initCalendar(CameraInfo cInfo) {
        cCalendar = new CustomCalendar(TimeLapseSetActivity.this, calendarCallback, cInfo, false, selYear, selMonth, selDay, 10);
        layCustomCalendar.addView(cCalendar);
    }

    /**
     * Applies a mode to the views and the selection state. SET_NONE greys out the channel row and
     * clears texts; the other modes show either the hour row or the calendar and then enable
     * btnLeft only when a usable range exists.
     */
    private void setTimeMode(int mode) {
        if(mode == SET_NONE ) {
            layChannelSelect.setEnabled(false);
            txChannel.setTextColor(getResources().getColor(R.color.black_a_30));
            ivSelectedChannel.setAlpha(0.3f);
            txSelectedChannel.setTextColor(getResources().getColor(R.color.black_a_30));

            txSelectedDevice.setText(R.string.empty_text);
            txSelectedChannel.setText(R.string.empty_text);

            layTimeSelect.setVisibility(View.GONE);
            layCustomCalendar.setVisibility(View.GONE);

            txSelectGuide.setVisibility(View.INVISIBLE);
            btnSelectTime.setSelected(false);
            btnSelectDate.setSelected(false);

            // The calendar view is removed and its reference dropped, so a later date tap must
            // build a new one through initCalendar.
            layCustomCalendar.removeAllViewsInLayout();
            cCalendar = null;

            timeIndex = -1;
            txSelectedTime.setText(R.string.empty_text);

        } else {
            if(mode == SET_DEVICE) {
                layChannelSelect.setEnabled(true);
                txChannel.setTextColor(getResources().getColor(R.color.TextBlack));
                ivSelectedChannel.setAlpha(1.f);
                txSelectedChannel.setTextColor(getResources().getColor(R.color.black_a_60));

                //기기번호가 바뀌면 채널정보는 업그레이드된 채널로 세팅해준다.
                channelIndex = 0;
                for(int chLoop = 0; chLoop < deviceList.get(deviceIndex).cameraList.size(); chLoop++) {
                    if(deviceList.get(deviceIndex).cameraList.get(chLoop).isCloudCamera) {
                        channelIndex = chLoop;
                        break;
                    }
                }

                layTimeSelect.setVisibility(View.VISIBLE);
                layCustomCalendar.setVisibility(View.GONE);
                txSelectGuide.setVisibility(View.VISIBLE);
                btnSelectTime.setSelected(true);
                btnSelectDate.setSelected(false);

                layCustomCalendar.removeAllViewsInLayout();
                cCalendar = null;

                // A new device always restarts in hour mode with the "6" entry.
                timeIndex = 2;

                isTimeMode = true;

                txSelectedDevice.setText(deviceList.get(deviceIndex).nickName);
                txSelectedChannel.setText(deviceList.get(deviceIndex).cameraList.get(channelIndex).nickName);

                txSelectedTime.setText(timeList[timeIndex]);
                txSelectGuide.setText(R.string.timelapse_select_guide_time);

            } else if(mode == SET_CHANNEL) {

                layTimeSelect.setVisibility(View.VISIBLE);
                layCustomCalendar.setVisibility(View.GONE);
                txSelectGuide.setVisibility(View.VISIBLE);
                btnSelectTime.setSelected(true);
                btnSelectDate.setSelected(false);

                txSelectGuide.setText(R.string.timelapse_select_guide_time);

                layCustomCalendar.removeAllViewsInLayout();
                cCalendar = null;

                timeIndex = 2;

                isTimeMode = true;

                // Unlike SET_DEVICE, only the channel text changes; the device text stays as it
                // is.
                txSelectedChannel.setText(deviceList.get(deviceIndex).cameraList.get(channelIndex).nickName);
                txSelectedTime.setText(timeList[timeIndex]);

            } else if(mode == SET_TIME_TIME) {
                layTimeSelect.setVisibility(View.VISIBLE);
                layCustomCalendar.setVisibility(View.GONE);
                txSelectGuide.setVisibility(View.VISIBLE);

                // Hour mode keeps the current timeIndex and any picked date; only the calendar
                // view is removed, while cCalendar keeps its reference.
                isTimeMode = true;

                btnSelectTime.setSelected(true);
                btnSelectDate.setSelected(false);

                txSelectGuide.setText(R.string.timelapse_select_guide_time);

                layCustomCalendar.removeAllViewsInLayout();

            } else if(mode == SET_TIME_DATE) {
                // Only makes the calendar container visible; the calendar itself is added by the
                // caller through initCalendar after this call.
                layTimeSelect.setVisibility(View.GONE);
                layCustomCalendar.setVisibility(View.VISIBLE);
                txSelectGuide.setVisibility(View.VISIBLE);
                isTimeMode = false;

                btnSelectTime.setSelected(false);
                btnSelectDate.setSelected(true);

                txSelectGuide.setText(R.string.timelapse_select_guide_date);
            }
            // Hour mode always allows creation; date mode needs a full date. For example, with
            // selYear -1 after tapping the hour row, switching to date mode leaves btnLeft
            // disabled until a day is tapped.
            if(isTimeMode || (!isTimeMode && selYear >= 0 && selMonth > 0 && selDay > 0 )) {
                btnLeft.setEnabled(true);
            } else {
                btnLeft.setEnabled(false);
            }
        }
    }

    /**
     * Shows progress and requests the timelapse list for every paid device id; the result arrives
     * as GET_TIMELAPSE_LIST in the listener. If the call throws, the app forces a logout.
     */
    private void getTimelapseDownloadList() {
        try {
            startProgress();
            deviceManager.getTimelapseList(paidDeviceList, mOnDeviceManagerListener);
        } catch (Exception ee) {
            ee.printStackTrace();
            getApplicationWisenet().doForceLogout(FORCELOGOUT);
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 리스너, 핸들러
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if(viewId == R.id.ibTitleRight1) {                          //다운로드 리스트
                getTimelapseDownloadList();
            } else if(viewId == R.id.ibTitleRight2) {                   //가이드
                String guideContent = getString(R.string.timelapse_guide_text);
                new CustomGuideDialog(TimeLapseSetActivity.this, R.string.timelapse_title, guideContent, true).show();
            }
            else if(viewId == R.id.layDeviceSelect) {
                // Applies a device only when the checked row differs from the current one;
                // channelIndex is cleared so SET_DEVICE can pick the cloud channel again.
                final View.OnClickListener btnOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(deviceIndex != customDialog.getCheckedIndex()) {
                            deviceIndex = customDialog.getCheckedIndex();
                            channelIndex = -1;
                            setTimeMode(SET_DEVICE);
                        }
                        customDialog.dismiss();
                    }
                };
                ArrayList<SharedDataInfo> dataList = new ArrayList<>();
                for(int dLoop = 0; dLoop < deviceList.size(); dLoop++) {
                    DeviceInfo dInfo = deviceList.get(dLoop);
                    SharedDataInfo sInfo = new SharedDataInfo();

                    //1. nickname
                    sInfo.setItem1(dInfo.nickName);

                    //2. 타임랩스 사용 가능 여부 (true)
                    boolean isEnable = false;
                    // A row is enabled only for a paid device whose id is in the supported list; a
                    // null or empty list leaves every row disabled.
                    if(dInfo.isPaidDevice && timelapseDeviceList != null && timelapseDeviceList.size() > 0)
                        for(String enableId : timelapseDeviceList) {
                            if(dInfo.id.equals(enableId)) {
                                isEnable = true;
                                break;
                            }
                        }
                    sInfo.setBoolItem1(isEnable);

                    //3. 선택기기 값 체크
                    if(deviceIndex == dLoop)
                        sInfo.setBoolItem2(true);
                    else
                        sInfo.setBoolItem2(false);

                    dataList.add(sInfo);
                }
                customDialog = new CustomListSelectDialog(TimeLapseSetActivity.this, R.string.select_device, dataList, btnOnClickListener);
                customDialog.show();
            }
            else if(viewId == R.id.layChannelSelect) {
                // No device chosen means no channel list to show.
                if(deviceList.size() <= 0 || deviceIndex == -1)
                    return;
                final View.OnClickListener btnOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Re-checking the current channel only closes the dialog; a different one
                        // resets the hour selection through SET_CHANNEL.
                        if(channelIndex != customDialog.getCheckedIndex()) {
                            channelIndex = customDialog.getCheckedIndex();
                            setTimeMode(SET_CHANNEL);
                        }
                        customDialog.dismiss();
                    }
                };
                ArrayList<CameraInfo> cList = deviceList.get(deviceIndex).cameraList;
                ArrayList<SharedDataInfo> dataList = new ArrayList<>();
                for(int cLoop = 0; cLoop < cList.size(); cLoop++) {
                    CameraInfo cInfo = cList.get(cLoop);
                    SharedDataInfo sInfo = new SharedDataInfo();

                    //1. 채널 닉네임
                    sInfo.setItem1(cInfo.nickName);

                    //2. "CH"
                    sInfo.setItem2( String.format("CH %02d", cInfo. channelNum) );

                    //3. 클라우드 사용자 여부
                    sInfo.setBoolItem1(cInfo.isCloudCamera);
                    //4. 선택채널 값 체크
                    if(channelIndex == cLoop)
                        sInfo.setBoolItem2(true);
                    else
                        sInfo.setBoolItem2(false);
                    dataList.add(sInfo);
                }
                customDialog = new CustomListSelectDialog(TimeLapseSetActivity.this, R.string.select_channel, dataList, btnOnClickListener);
                customDialog.show();
            }
            else if(viewId == R.id.btnSelectTime) {         //기준시간
                // Mode buttons do nothing until both a device and a channel are set.
                if(deviceIndex != -1 && channelIndex != -1) {
                    setTimeMode(SET_TIME_TIME);
                }
            }
            else if(viewId == R.id.btnSelectDate) {         //기준일자
                if(deviceIndex != -1 && channelIndex != -1) {
                    // The old calendar is removed first. setTimeMode(SET_TIME_DATE) only shows the
                    // container, so initCalendar must run after it to put a calendar for the
                    // current camera inside.
                    layCustomCalendar.removeAllViewsInLayout();
                    setTimeMode(SET_TIME_DATE);
                    initCalendar(deviceList.get(deviceIndex).cameraList.get(channelIndex));
                }
            }
            else if(viewId == R.id.layTimeSelect) {         //시간기준
                // Tapping the hour row drops any picked date, even when no device is chosen and
                // the method returns just after.
                selYear = -1;
                selMonth = -1;
                selDay = -1;

                if(deviceList.size() <=0 || deviceIndex == -1)
                    return;
                final View.OnClickListener btnOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the shown text changes; btnLeft reads the hour count from
                        // txSelectedTime rather than from timeIndex.
                        if(timeIndex != customDialog.getCheckedIndex()) {
                            timeIndex = customDialog.getCheckedIndex();
                            txSelectedTime.setText(timeList[timeIndex]);
                        }
                        customDialog.dismiss();
                    }
                };
                ArrayList<SharedDataInfo> dataList = new ArrayList<>();
                for(int cLoop = 0; cLoop < timeList.length; cLoop++) {
                    SharedDataInfo sInfo = new SharedDataInfo();

                    //1. 시간 값
                    sInfo.setItem1(timeList[cLoop]);
                    //2. 항상 선택 가능
                    sInfo.setBoolItem1(true);
                    //3. 선택시간 값 체크
                    if(timeIndex == cLoop)
                        sInfo.setBoolItem2(true);
                    else
                        sInfo.setBoolItem2(false);
                    dataList.add(sInfo);
                }
                customDialog = new CustomListSelectDialog(TimeLapseSetActivity.this, R.string.timelapse_recent_time_range, dataList, btnOnClickListener);
                customDialog.show();
            }
            else if(viewId == R.id.btnLeft) {
                String startTime;
                String endTime;
                // Hour mode, or date mode without a full date, uses a window ending now. With "6"
                // selected at 14:30:00, endTime is 14:30:00 and startTime is 08:30:00 of the same
                // day, or of the previous day if the six hours cross midnight. MONTH is zero-based
                // in Calendar, hence the +1.
                if(isTimeMode || !isTimeMode && (selYear < 0 || selMonth <= 0 || selDay <= 0) ) {        // 시간일때
                    Calendar now = Calendar.getInstance();
                    endTime = TimeUtil.makeTimeString(now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DAY_OF_MONTH),
                            now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
                    now.add(Calendar.HOUR, Integer.parseInt(txSelectedTime.getText().toString()) * -1 );
                    startTime = TimeUtil.makeTimeString(now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DAY_OF_MONTH),
                            now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
                } else {            //날짜일때
                    // Date mode takes the day's start and end strings from TimeUtil's cloud
                    // helpers.
                    startTime = TimeUtil.makeCloudStartTime(selYear, selMonth, selDay);
                    endTime = TimeUtil.makeCloudEndTime(selYear, selMonth, selDay);
                }

                // The request is sent only when both strings are non-empty; otherwise the tap does
                // nothing and no progress is shown.
                if(startTime != null && !"".equals(startTime)
                        && endTime != null && !"".equals(endTime) ) {
                    startProgress();
                    // The channel number sent is the camera's channelNum, not the list index
                    // channelIndex.
                    deviceManager.createTimelapseVideo(deviceList.get(deviceIndex).id, deviceList.get(deviceIndex).cameraList.get(channelIndex).channelNum,
                            startTime, endTime, mOnDeviceManagerListener);
                }
            }
            else if(viewId == R.id.btnRight) {
                // 종료
                finish();
            }
        }
    };

    //디바이스매니저 리스너, 핸들러
    OnDeviceManagerListener mOnDeviceManagerListener = new OnDeviceManagerListener() {
        @Override
        public void onDeviceManagerListener(DeviceManager.DeviceManagerType type, boolean resultCode, Object data) {
            // Successful results are handled by type; failures carry an Integer error code in
            // data.
            if(resultCode) {
                if(type == DeviceManager.DeviceManagerType.GET_TIMELAPSE_ENABLE_LIST) {
                    // Stores the supported ids and defers device selection to handleMessage
                    // through the handler.
                    timelapseDeviceList = (ArrayList<String>) data;

                    Message msg = new Message();
                    msg.what = MSG_SET_INIT;
                    resHandler.sendMessage(msg);
                } else if(type == DeviceManager.DeviceManagerType.CREATE_TIMELAPSE) {
                    // Creation success does not update the screen directly; MSG_GET_DOWNLOAD stops
                    // the current progress and then fetches the list, which starts progress again.
                    Message msg = new Message();
                    msg.what = MSG_GET_DOWNLOAD;
                    resHandler.sendMessage(msg);
                } else if(type == DeviceManager.DeviceManagerType.GET_TIMELAPSE_LIST) {
                    ArrayList<TimelapseInfo> tList = (ArrayList<TimelapseInfo>) data;
                    // The progress indicator is closed only after the list dialog is shown.
                    tDialog = new TimelapseDownListDialog(TimeLapseSetActivity.this, paidDeviceList, tList);
                    tDialog.show();
                    stopProgress();
                }
            } else {
                // On failure, data is cast to Integer and mapped to an ErrorInfo type before
                // progress is stopped.
                ErrorInfo.ErrorType errorType = ErrorInfo.getErrorType((Integer) data);
                stopProgress();         //프로그래스 종료
                // A not-found answer for the list is treated as an empty list, and an empty
                // download dialog is shown instead of an error.
                if(type == DeviceManager.DeviceManagerType.GET_TIMELAPSE_LIST && errorType == ErrorInfo.ErrorType.HttpTimelapseNotFoundError) {
                    //데이타가 없는경우
                    ArrayList<TimelapseInfo> tList = new ArrayList<>();
                    tDialog = new TimelapseDownListDialog(TimeLapseSetActivity.this, paidDeviceList, tList);
                    tDialog.show();
                } else {
                    showCustomDialogErrorMsg(errorType);
                    if(type == DeviceManager.DeviceManagerType.GET_TIMELAPSE_ENABLE_LIST) {
                        // A failed support query still posts MSG_SET_INIT, so the screen falls
                        // back to SET_NONE when no device is already chosen, and every device row
                        // shows as disabled.
                        timelapseDeviceList = null;            //타임랩스 기기정보 null 처리

                        Message msg = new Message();
                        msg.what = MSG_SET_INIT;
                        resHandler.sendMessage(msg);
                    }
                }

            }
        }
    };

    CustomCalendar.OnCalendarItemLCallback calendarCallback = new CustomCalendar.OnCalendarItemLCallback() {
        @Override
        public void onItemClick(CalendarItem cItem) {
            // A tapped day becomes the selected date, is marked on the calendar and enables
            // btnLeft at once.
            selYear = cItem.year;
            selMonth = cItem.month;
            selDay = cItem.day;
            cCalendar.setSelectDate(selYear, selMonth, selDay);
            btnLeft.setEnabled(true);
        }
    };

    /**
     * Runs the work posted by the listener; it is reached only through MainHandler.
     */
    public void handleMessage(android.os.Message msg) {
        switch(msg.what) {
            case MSG_SET_INIT:
                // Picks the first device in deviceList order whose id is in the supported list.
                // With deviceList [A, B, C] and supported [C, B], it sets deviceIndex to 1 (B).
                // The inner break only ends the id scan, and the outer check stops at the first
                // match.
                if(timelapseDeviceList != null && timelapseDeviceList.size() > 0)
                    for(int dLoop = 0; dLoop < deviceList.size(); dLoop++) {
                        DeviceInfo dInfo = deviceList.get(dLoop);
                        for(String timelapseDId : timelapseDeviceList) {
                            if(dInfo.id.equals(timelapseDId)) {
                                deviceIndex = dLoop;
                                break;
                            }
                        }
                        if(deviceIndex >= 0)
                            break;
                    }
                // A found device starts in SET_DEVICE with its cloud channel and "6" hours;
                // otherwise everything is cleared.
                stopProgress();
                if(deviceIndex >= 0)
                    setTimeMode(SET_DEVICE);
                else
                    setTimeMode(SET_NONE);
                break;
            case MSG_GET_DOWNLOAD:
                // Progress from the create call is stopped before getTimelapseDownloadList starts
                // its own.
                stopProgress();
                getTimelapseDownloadList();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any selection or download dialog still open is dismissed along with the activity.
        if(customDialog != null) customDialog.dismiss();
        if(tDialog != null) tDialog.dismiss();
    }

    /**
     * A static nested class holds no implicit reference to the activity. The WeakReference lets a
     * queued message arrive after the activity is collected; such a message is then dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<TimeLapseSetActivity> mActivity;

        public MainHandler(TimeLapseSetActivity _activity) {
            mActivity = new WeakReference<>(_activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            TimeLapseSetActivity activity = mActivity.get();
            if(activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
