/*
 * Screen that collects a search phrase, a device, one of its cameras and a day range, then opens
 * SimpliSearchListActivity with them as intent extras. The choices live in index and date fields,
 * where -1 means unset. Every change goes through setSelectDate, which rewrites those fields and
 * enables or greys the channel, start-date and finish-date rows, so the user has to fill them in
 * that order. After each dialog, calendar or text change, checkInputData enables the search button
 * only once text, device, channel and start date are all present. The search button turns the
 * fields into start and end time strings and passes them to sendResult.
 */
package com.priveria.wisenetlife.android.activity.simplisearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.CustomGuideDialog;
import com.priveria.wisenetlife.android.common.CustomListSelectDialog;
import com.priveria.wisenetlife.android.common.CustomTextWatcher;
import com.priveria.wisenetlife.android.common.SharedDataInfo;
import com.priveria.wisenetlife.android.common.TimeUtil;
import com.priveria.wisenetlife.android.common.calendar.CalendarFragment;
import com.priveria.wisenetlife.android.common.calendar.CalendarItem;

import java.util.ArrayList;
import java.util.Calendar;

public class SimpliSearchSetActivity extends RootActivity {
    private CalendarFragment calendarFragment;
    private ImageView ivSelectedChannel, ivStartDate, ivFinishDate;
    private TextView txSelectedDevice, txSelectedChannel, txSelectedPeriod,
            txSelectedStartDate, txSelectedFinishDate, txToText,txChannel,txDate;
    private RelativeLayout layChannelSelect, layStartDateSelect, layFinishDateSelect;
    private Button btnLeft;
    private EditText etSearchText;

    /**
     * Index into deviceList of the chosen device, -1 when none; channelIndex indexes that device's
     * cameraList in the same way.
     */
    private int deviceIndex = -1;
    private int channelIndex = -1;
    /**
     * Read once from DeviceManager when the activity is constructed. All indices and dialog rows
     * refer to this list's order, and the shown code never reassigns it.
     */
    private ArrayList<DeviceInfo> deviceList = DeviceManager.getInstance().getDeviceListChannelSequence();

    /**
     * Chosen start and finish days, -1 when unset. Months are 1-based, since setSelectDate
     * subtracts 1 before handing them to Calendar.
     */
    private int startYear = -1;
    private int startMonth = -1;
    private int startDay = -1;
    private int finishYear = -1;
    private int finishMonth = -1;
    private int finishDay = -1;
    /**
     * Holds the list dialog (device or channel) that is showing, so its confirm listener can read
     * getCheckedIndex and dismiss it.
     */
    private CustomListSelectDialog customDialog;

    /**
     * Modes for setSelectDate. calendarMode keeps the date mode from the moment the calendar opens
     * until a day is tapped.
     */
    private final int SET_NONE = 0x0;
    private final int SET_DEVICE = 0x01;
    private final int SET_CHANNEL = 0x02;
    private final int SET_DATE_START = 0x03;
    private final int SET_DATE_FINISH = 0x04;
    private int calendarMode = SET_NONE;
    /**
     * Regex of one or more ASCII letters or spaces, handed to the text watcher on etSearchText.
     */
    private String pattern = "^[a-zA-Z ]+$";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_simplisearch_set);
        findViewById(R.id.ibTitleRight1).setOnClickListener(mOnClickListener);

        //이미지 검색 정보 입력 뷰
        etSearchText = findViewById(R.id.etSearchText);
        // cbTextChgange re-runs checkInputData on each edit, so clearing the text disables the
        // search button again.
        etSearchText.addTextChangedListener(new CustomTextWatcher(etSearchText, pattern, false, cbTextChgange));
        // Private IME option string asking the keyboard to start in English input mode, to match
        // the letters-only pattern.
        etSearchText.setPrivateImeOptions("defaultInputmode=english;");
        findViewById(R.id.layDeviceSelect).setOnClickListener(mOnClickListener);
        txSelectedDevice = findViewById(R.id.txSelectedDevice);

        layChannelSelect = findViewById(R.id.layChannelSelect);
        layChannelSelect.setOnClickListener(mOnClickListener);
        txChannel = findViewById(R.id.txChannel);
        ivSelectedChannel = findViewById(R.id.ivSelectedChannel);
        txSelectedChannel = findViewById(R.id.txSelectedChannel);

        txDate = findViewById(R.id.txDate);
        txSelectedPeriod = findViewById(R.id.txSelectedPeriod);
        layStartDateSelect = findViewById(R.id.layStartDateSelect);
        layStartDateSelect.setOnClickListener(mOnClickListener);
        ivStartDate = findViewById(R.id.ivStartDate);
        txSelectedStartDate = findViewById(R.id.txSelectedStartDate);

        layFinishDateSelect = findViewById(R.id.layFinishDateSelect);
        layFinishDateSelect.setOnClickListener(mOnClickListener);
        ivFinishDate = findViewById(R.id.ivFinishDate);
        txSelectedFinishDate = findViewById(R.id.txSelectedFinishDate);
        txToText = findViewById(R.id.txToText);

        btnLeft = findViewById(R.id.btnLeft);
        // Stays disabled until checkInputData finds every required input present.
        btnLeft.setEnabled(false);
        btnLeft.setOnClickListener(mOnClickListener);
        findViewById(R.id.btnRight).setOnClickListener(mOnClickListener);

        // Preselects the first device flagged isSimpliSearchDevice; deviceIndex stays -1 if no
        // device is flagged.
        for(int i = 0; i<deviceList.size(); i++){
            if(deviceList.get(i).isSimpliSearchDevice) {
                deviceIndex = i;
                break;
            }
        }

        // With a device, SET_DEVICE also picks a channel and unlocks the date row. Without one,
        // SET_NONE greys out the channel and date rows.
        if(deviceIndex >= 0) {
            setSelectDate(SET_DEVICE, null);
        }
        else {
            setSelectDate(SET_NONE, null);
        }
    }

    /**
     * One click handler for every clickable view, dispatched on view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ibTitleRight1){
                String guideMessage = getString(R.string.simplesearch_guide_text);
                CustomGuideDialog guideDialog = new CustomGuideDialog(SimpliSearchSetActivity.this, R.string.simplisearch_title, guideMessage, true);
                guideDialog.show();
            }
            else if(id == R.id.layDeviceSelect){
                View.OnClickListener dialogListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a different device resets channel and dates. Confirming the same
                        // device keeps the current choices.
                        if(deviceIndex != customDialog.getCheckedIndex()){
                            deviceIndex = customDialog.getCheckedIndex();
                            // SET_DEVICE overwrites this -1 with 0 or the first camera flagged
                            // isSimpliSearchCamera.
                            channelIndex = -1;
                            setSelectDate(SET_DEVICE, null);
                        }
                        customDialog.dismiss();
                        checkInputData();
                    }
                };

                ArrayList<SharedDataInfo> list = new ArrayList<>();
                for(int i = 0; i<deviceList.size(); i++) {
                    DeviceInfo device = deviceList.get(i);
                    SharedDataInfo info = new SharedDataInfo();
                    info.setItem1(device.nickName);
                    // BoolItem1 carries the device's search flag and BoolItem2 marks the currently
                    // chosen row, so the dialog opens with the current choice checked.
                    info.setBoolItem1(device.isSimpliSearchDevice);
                    if(deviceIndex == i)
                        info.setBoolItem2(true);
                    else
                        info.setBoolItem2(false);
                    list.add(info);
                }
                customDialog = new CustomListSelectDialog(SimpliSearchSetActivity.this, R.string.select_device, list, dialogListener);
                customDialog.show();
            }
            else if(id == R.id.layChannelSelect){
                // Ignored until a device is chosen, because the rows come from that device's
                // cameraList.
                if(deviceList.size() > 0 && deviceIndex != -1){
                    View.OnClickListener dialogListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new channel clears both dates through SET_CHANNEL, since the
                            // calendar is built per camera.
                            if(channelIndex != customDialog.getCheckedIndex()){
                                channelIndex = customDialog.getCheckedIndex();
                                setSelectDate(SET_CHANNEL, null);
                            }
                            customDialog.dismiss();
                            checkInputData();
                        }
                    };

                    ArrayList<CameraInfo> channelList = deviceList.get(deviceIndex).cameraList;
                    ArrayList<SharedDataInfo> list = new ArrayList<>();
                    for(int i = 0; i<channelList.size(); i++) {
                        CameraInfo channel = channelList.get(i);
                        SharedDataInfo info = new SharedDataInfo();
                        info.setItem1(channel.nickName);
                        // Channel label is zero-padded to two digits, e.g. channelNum 3 gives "CH
                        // 03".
                        info.setItem2(String.format("CH %02d", channel.channelNum));
                        info.setBoolItem1(channel.isCloudCamera);
                        if(channelIndex == i)
                            info.setBoolItem2(true);
                        else
                            info.setBoolItem2(false);
                        list.add(info);
                    }
                    customDialog = new CustomListSelectDialog(SimpliSearchSetActivity.this, R.string.select_channel, list, dialogListener);
                    customDialog.show();
                }
            }
            else if(id == R.id.layStartDateSelect){
                // calendarMode must be set before showCalendarPopup. The popup reads it to pick
                // the shown date and lower bound, and its tap callback passes it on to
                // setSelectDate.
                if(deviceIndex != -1 && channelIndex != -1){
                    calendarMode = SET_DATE_START;
                    showCalendarPopup(deviceList.get(deviceIndex).cameraList.get(channelIndex));
                }
            }
            else if(id == R.id.layFinishDateSelect){
                if(deviceIndex != -1 && channelIndex != -1){
                    calendarMode = SET_DATE_FINISH;
                    showCalendarPopup(deviceList.get(deviceIndex).cameraList.get(channelIndex));
                }
            }
            else if(id == R.id.btnLeft) {
                // The button is enabled only while the field is non-empty, so this list holds that
                // single phrase.
                ArrayList<String> inputText = new ArrayList<>();
                if(!"".equals(etSearchText.getText().toString()))
                    inputText.add(etSearchText.getText().toString());
                String deviceId = deviceList.get(deviceIndex).id;
                int channelNum = deviceList.get(deviceIndex).cameraList.get(channelIndex).channelNum;
                String startTime = TimeUtil.makeCloudStartTime(startYear, startMonth, startDay);

                // Compare whole dates as yyyymmdd; an unset finish date (-1) falls back to the start date
                String endTime;
                // An unset finish gives -1*10000 - 1*100 - 1 = -10101, which is below any set
                // start. Because month*100+day never reaches 10000, the sums order real dates
                // correctly.
                if (finishYear * 10000 + finishMonth * 100 + finishDay < startYear * 10000 + startMonth * 100 + startDay)
                    endTime = TimeUtil.makeCloudEndTime(startYear, startMonth, startDay);
                else
                    endTime = TimeUtil.makeCloudEndTime(finishYear, finishMonth, finishDay);
                // The type argument 1 is passed but not read by sendResult.
                sendResult(deviceId, channelNum, inputText, startTime, endTime, 1);
            }
            else if(id == R.id.btnRight){
                finish();
            }
        }
    };

    /**
     * Invoked by CustomTextWatcher on text changes; it only re-evaluates the search button.
     */
    CustomTextWatcher.TextChangeCallback cbTextChgange = new CustomTextWatcher.TextChangeCallback() {
        @Override
        public void TextChanged() {
            checkInputData();
        }
    };

    /**
     * Opens the day picker for the given camera. The selected date and the earliest enabled date
     * depend on calendarMode.
     */
    private void showCalendarPopup(CameraInfo camera){
        CalendarFragment.OnCalendarItemClickListener callback = new CalendarFragment.OnCalendarItemClickListener() {

            @Override
            public void onItemClick(CalendarItem item) {
                // Taps on days lacking isRecord or isEnable are ignored and the popup stays open.
                // A valid tap stores the day, closes the popup and rechecks the button.
                if(item.isRecord && item.isEnable){
                    setSelectDate(calendarMode, item);
                    calendarFragment.dismiss();
                    calendarFragment = null;
                    checkInputData();
                }
            }
        };

        // Selected date, and the earliest selectable date (-1 means no limit)
        int[] itemDate = null;
        int[] enableDate = null;

        // A start date has no lower bound. A finish date cannot precede the chosen start, so the
        // start is passed as the earliest enabled day.
        if(calendarMode == SET_DATE_START){
            itemDate = new int[]{startYear, startMonth, startDay};
            enableDate = new int[] {-1, -1, -1};

        }
        else if(calendarMode == SET_DATE_FINISH){
            itemDate = new int[]{finishYear, finishMonth, finishDay};
            enableDate = new int[] {startYear, startMonth, startDay};
        }

        // Unset fields are passed through as -1.
        calendarFragment = new CalendarFragment(this, callback, camera,  itemDate[0], itemDate[1], itemDate[2], enableDate[0], enableDate[1], enableDate[2], 7);
        calendarFragment.setOwnerActivity(this);
        calendarFragment.show();
    }

    /**
     * Start-date presence is judged from its label, which only SET_DATE_START fills. SET_DEVICE,
     * SET_CHANNEL and SET_NONE reset it to empty_text.
     */
    private void checkInputData(){
        boolean isEnable = (!"".equals(etSearchText.getText().toString()) &&
                deviceIndex >= 0 && channelIndex >=0
                && !"".equals(txSelectedStartDate.getText().toString())
                && !getString(R.string.empty_text).equals(txSelectedStartDate.getText().toString()));

        btnLeft.setEnabled(isEnable);
    }

    /**
     * Applies a selection step. mode picks which fields reset and which rows are enabled.
     * resultItem carries the tapped day for the two date modes and is null otherwise.
     */
    private void setSelectDate(int mode, CalendarItem resultItem){
        switch (mode){
            // New device: clear both dates, choose a default channel, enable the channel and
            // start-date rows, and keep the finish row greyed until a start date exists.
            case SET_DEVICE:
                startYear = -1;
                startMonth = -1;
                startDay = -1;
                finishYear = -1;
                finishMonth = -1;
                finishDay = -1;
                // Defaults to the first camera, then prefers the first one flagged
                // isSimpliSearchCamera.
                channelIndex = 0;

                for(int i = 0; i< deviceList.get(deviceIndex).cameraList.size(); i++) {
                    if(deviceList.get(deviceIndex).cameraList.get(i).isSimpliSearchCamera) {
                        channelIndex = i;
                        break;
                    }
                }

                layChannelSelect.setEnabled(true);
                txChannel.setTextColor(getResources().getColor(R.color.TextBlack));
                ivSelectedChannel.setAlpha(1f);
                txSelectedChannel.setTextColor(getResources().getColor(R.color.black_a_60));

                txDate.setTextColor(getResources().getColor(R.color.TextBlack));
                txSelectedPeriod.setTextColor(getResources().getColor(R.color.black_a_60));
                layStartDateSelect.setEnabled(true);
                ivStartDate.setAlpha(1f);
                txSelectedStartDate.setTextColor(getResources().getColor(R.color.black_a_60));

                // Alpha 0.3 with the black_a_30 colour is the disabled look; alpha 1 with
                // black_a_60 is the enabled look.
                layFinishDateSelect.setEnabled(false);
                ivFinishDate.setAlpha(0.3f);
                txSelectedFinishDate.setTextColor(getResources().getColor(R.color.black_a_30));
                txToText.setTextColor(getResources().getColor(R.color.black_a_30));

                txSelectedChannel.setText(R.string.empty_text);
                txSelectedPeriod.setText(R.string.timelapse_select_date);
                txSelectedStartDate.setText(R.string.empty_text);
                txSelectedFinishDate.setText(R.string.empty_text);

                txSelectedDevice.setText(deviceList.get(deviceIndex).nickName);
                txSelectedChannel.setText(deviceList.get(deviceIndex).cameraList.get(channelIndex).nickName);
                break;

            // New channel: keep the device, clear both dates, and re-lock the finish row.
            case SET_CHANNEL:
                startYear = -1;
                startMonth = -1;
                startDay = -1;
                finishYear = -1;
                finishMonth = -1;
                finishDay = -1;
                txDate.setTextColor(getResources().getColor(R.color.TextBlack));
                txSelectedPeriod.setTextColor(getResources().getColor(R.color.black_a_60));
                layStartDateSelect.setEnabled(true);
                ivStartDate.setAlpha(1f);
                txSelectedStartDate.setTextColor(getResources().getColor(R.color.black_a_60));

                layFinishDateSelect.setEnabled(false);
                ivFinishDate.setAlpha(0.3f);
                txSelectedFinishDate.setTextColor(getResources().getColor(R.color.black_a_30));
                txToText.setTextColor(getResources().getColor(R.color.black_a_30));

                txSelectedPeriod.setText(R.string.timelapse_select_date);
                txSelectedStartDate.setText(R.string.empty_text);
                txSelectedFinishDate.setText(R.string.empty_text);
                txSelectedChannel.setText(deviceList.get(deviceIndex).cameraList.get(channelIndex).nickName);
                break;

            // A start date unlocks the finish row. An existing finish date survives only if it
            // lies 0 to 6 days after the new start.
            case SET_DATE_START:
                if(resultItem != null){
                    startYear = resultItem.year;
                    startMonth = resultItem.month;
                    startDay = resultItem.day;

                    layFinishDateSelect.setEnabled(true);
                    ivFinishDate.setAlpha(1f);
                    txSelectedFinishDate.setTextColor(getResources().getColor(R.color.black_a_60));
                    txToText.setTextColor(getResources().getColor(R.color.black_a_60));

                    txSelectedStartDate.setText(String.format("%02d-%02d", startMonth, startDay));

                    // Finish unset: the period label shows just the start as MM-DD-YYYY.
                    if(finishYear < 0 || finishMonth < 0 || finishDay <= 0){
                        finishYear = -1;
                        finishMonth = -1;
                        finishDay = -1;
                        txSelectedFinishDate.setText(R.string.empty_text);
                        txSelectedPeriod.setText(String.format("%s", String.format("%02d-%02d-%04d", startMonth, startDay, startYear), ""));
                    }
                    else{
                        // finish is cloned from start so both share the same time of day, leaving
                        // only whole-day differences; month - 1 converts to Calendar's 0-based
                        // months.
                        Calendar start = Calendar.getInstance();
                        Calendar finish = (Calendar) start.clone();
                        start.set(startYear, startMonth - 1, startDay);
                        finish.set(finishYear, finishMonth - 1, finishDay);
                        long diff = finish.getTime().getTime() - start.getTime().getTime();
                        // Milliseconds divided by 86,400,000 gives days. For example, a start on
                        // day 10 and a finish on day 16 of the same month gives 6 and is kept,
                        // while day 17 gives 7 and is cleared.
                        int days = (int) (diff / (24 * 60 * 60 * 1000));
                        // Keep the finish date only if it lies within 6 days after the start date
                        if(days > 6 || days < 0){
                            finishYear = -1;
                            finishMonth = -1;
                            finishDay = -1;
                            txSelectedFinishDate.setText(R.string.empty_text);
                            txSelectedPeriod.setText(String.format("%s", String.format("%02d-%02d-%04d", startMonth, startDay, startYear)));
                            break;
                        }
                        else{
                            String textStart = String.format("%02d-%02d-%04d", startMonth, startDay, startYear);
                            String textFinish = String.format("%02d-%02d-%04d", finishMonth, finishDay, finishYear);
                            txSelectedPeriod.setText(String.format("%s ~ %s", textStart, textFinish));
                        }

                    }
                }
                break;

            // Finish day from the calendar, whose earliest enabled day was the start date. No
            // range check is made here; the label becomes "start ~ finish".
            case SET_DATE_FINISH:
                if(resultItem != null){
                    finishYear = resultItem.year;
                    finishMonth = resultItem.month;
                    finishDay = resultItem.day;

                    txSelectedFinishDate.setText(String.format("%02d-%02d", finishMonth, finishDay));

                    String textStart = String.format("%02d-%02d-%04d", startMonth, startDay, startYear);
                    String textFinish = String.format("%02d-%02d-%04d", finishMonth, finishDay, finishYear);
                    txSelectedPeriod.setText(String.format("%s ~ %s",textStart, textFinish));
                }
                break;

            // SET_NONE and any unknown mode: clear all dates and grey out the channel and date
            // rows, leaving only device selection usable.
            default:
                startYear = -1;
                startMonth = -1;
                startDay = -1;
                finishYear = -1;
                finishMonth = -1;
                finishDay = -1;

                layChannelSelect.setEnabled(false);
                txChannel.setTextColor(getResources().getColor(R.color.black_a_30));
                ivSelectedChannel.setAlpha(0.3f);
                txSelectedChannel.setTextColor(getResources().getColor(R.color.black_a_30));

                txDate.setTextColor(getResources().getColor(R.color.black_a_30));
                txSelectedPeriod.setTextColor(getResources().getColor(R.color.black_a_30));
                layStartDateSelect.setEnabled(false);
                ivStartDate.setAlpha(0.3f);
                txSelectedStartDate.setTextColor(getResources().getColor(R.color.black_a_30));

                layFinishDateSelect.setEnabled(false);
                ivFinishDate.setAlpha(0.3f);
                txSelectedFinishDate.setTextColor(getResources().getColor(R.color.black_a_30));
                txToText.setTextColor(getResources().getColor(R.color.black_a_30));

                txSelectedDevice.setText(R.string.empty_text);
                txSelectedChannel.setText(R.string.empty_text);
                txSelectedPeriod.setText(R.string.timelapse_select_date);
                txSelectedStartDate.setText(R.string.empty_text);
                txSelectedFinishDate.setText(R.string.empty_text);
                break;
        }
    }

    /**
     * Calls startProgress, joins the non-empty phrases into one comma-separated string, and
     * launches SimpliSearchListActivity with the device, camera number, text and time strings as
     * extras.
     */
    public void sendResult(String deviceId, int cameraNum, ArrayList<String> inputText, String startTime, String endTime, int type){
        startProgress();

        // Each non-empty entry is appended with a trailing comma, which the substring then drops,
        // e.g. ["red car"] becomes "red car," and then "red car".
        String searchText = "";
        for(String s : inputText)
        {
            if(s == null || "".equals(s))
                continue;

            searchText += s + ",";
        }
        searchText = searchText.substring(0, searchText.length() - 1);

        Intent intent = new Intent(this, SimpliSearchListActivity.class);
        intent.putExtra("DEVICE_ID", deviceId);
        intent.putExtra("CAMERA_NUM", cameraNum);
        intent.putExtra("SEARCH_TEXT", searchText);
        intent.putExtra("START_TIME_TEXT", startTime);
        intent.putExtra("FINISH_TIME_TEXT", endTime);
        startActivity(intent);
    }
}
