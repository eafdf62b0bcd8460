/*
 * Lets the user choose which camera channels of one cloud subscription are covered, and saves that
 * choice. onCreate loads the subscription named by the MYPLAN_ID extra and its device, then fills
 * a list with one row per camera. CustomAdapter keeps the checked state, in checkbox mode up to
 * subdeviceSize channels or in radio mode exactly one. The title button first clears every channel
 * of the subscription, then sends one set request per checked channel. Each reply goes through
 * MainHandler to handleMessage, which waits for all replies before closing the screen or showing
 * the last error.
 */
package com.priveria.wisenetlife.android.activity.menu.myplan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.subs.OnSubsciptionListener;
import com.priveria.libs.hbird.subs.SubscriptionManager;
import com.priveria.libs.hbird.subs.model.SubscriptionInfo;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.SharedDataInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CloudChannelListActivity extends RootActivity {

    /**
     * Message code for a single set-channel reply; arg1 is the reply's index in the checked list,
     * arg2 the error code and obj the success flag.
     */
    private static final int MSG_SET_CHANNEL = 1000;

    private ListView lvChannelList;
    private CustomDialog cDialog;
    private ArrayList<SharedDataInfo> mContent;
    private CustomAdapter cAdapter;

    private SubscriptionInfo subscriptionInfo = null;
    private DeviceInfo deviceInfo = null;

    private Button btnTitleRight;
    private SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();

    /**
     * True only when the plan covers two cameras; it switches the adapter between multi-select
     * checkboxes and single-select radio behaviour.
     */
    private boolean checkboxMode = false;

    /**
     * Both arrays are sized to the checked list each time the button is pressed, and handleMessage
     * indexes them by each request's position in that list.
     */
    private boolean[] isReceivedResult;
    private boolean[] isSuccessResult;

    /**
     * Reset to 0 before each save; any failed reply overwrites it, so with several failures only
     * the last code arriving is shown.
     */
    private int errorcode;

    private final MainHandler resHandler = new MainHandler(this);

    /**
     * Holds the activity weakly so queued replies do not keep a closed screen alive; a message
     * arriving after the activity is collected is dropped.
     */
    private static class MainHandler extends Handler {

        private final WeakReference<CloudChannelListActivity> mActivity;

        public MainHandler(CloudChannelListActivity activity) {
            mActivity = new WeakReference<CloudChannelListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CloudChannelListActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the main thread, once per set-channel reply, marking that slot as received and its
     * outcome.
     */
    public void handleMessage(Message msg) {
        if(msg.what == MSG_SET_CHANNEL) {
            isReceivedResult[msg.arg1] = true;
            isSuccessResult[msg.arg1] = (Boolean) msg.obj;
            if(!isSuccessResult[msg.arg1]) {
                errorcode = msg.arg2;
            }
            // The batch counts as finished only when every slot is received; one false slot keeps
            // isFinish false.
            boolean isFinish = true;
            for(boolean result: isReceivedResult) {
                if(!result) isFinish = result;
            }
            if(isFinish) {
                stopProgress();

                // Any failure in the batch leaves the screen open with an error dialog; otherwise
                // the screen closes.
                if(errorcode != 0) {
                    showCustomDialogErrorMsg(errorcode);
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_channellist);

        Intent intent = getIntent();
        // An absent or empty id, or an id the manager cannot resolve, closes the screen at once,
        // before any view or adapter is set up.
        String subscriptionId = intent.getStringExtra("MYPLAN_ID");
        if (subscriptionId != null && !"".equals(subscriptionId)) {
            subscriptionInfo = subscriptionManager.getSubsctiption(subscriptionId);
        }
        if (subscriptionInfo == null) {
            finish();
            return;
        }

        checkboxMode = subscriptionInfo.subdeviceSize == 2;

        deviceInfo = DeviceManager.getInstance().getDeviceInfoChannelSequence(subscriptionInfo.deviceId);
        lvChannelList = (ListView) findViewById(R.id.lvChannelList);

        btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
        btnTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous batch's error so an earlier failure cannot block finishing
                // this time.
                errorcode = 0;
                startProgress();
                // All channels are removed first and the checked ones added back one by one, so
                // the saved set equals exactly what is checked.
                subscriptionManager.delSubscriptionAllChannel(subscriptionInfo.subscriptionId, subscriptionInfo.deviceId, new OnSubsciptionListener() {
                    @Override
                    public void onSubscriptionListener(boolean isSuccess, Object object) {
                        if(isSuccess) {
                            ArrayList<Integer> checkedList = cAdapter.getCheckedList();
                            // With nothing checked the clear alone is the result; the screen
                            // closes without sending set requests.
                            if (checkedList.isEmpty()) {
                                stopProgress();
                                finish();
                                return;
                            }
                            isReceivedResult = new boolean[checkedList.size()];
                            isSuccessResult = new boolean[checkedList.size()];

                            for (int index = 0; index < checkedList.size(); index++) {
                                // Copies the loop index into a final local so each callback
                                // reports its own slot.
                                final int setCount = index;
                                int channel = checkedList.get(index);
                                subscriptionManager.setSubscriptionChannel(subscriptionInfo.subscriptionId, subscriptionInfo.deviceId, channel, new OnSubsciptionListener() {
                                    @Override
                                    public void onSubscriptionListener(boolean isSuccess, Object object) {
                                        Message msg = new Message();
                                        msg.what = MSG_SET_CHANNEL;
                                        msg.arg1 = setCount;
                                        // On failure the listener's object is taken as the integer
                                        // error code.
                                        msg.arg2 = isSuccess ? 0 : (int) object;
                                        msg.obj = isSuccess;
                                        // Replies may come from another thread, so they are posted
                                        // to the handler, which updates the arrays and the UI on
                                        // the main thread.
                                        resHandler.sendMessage(msg);
                                    }
                                });
                            }
                        }
                        else {
                            stopProgress();
                            showCustomDialogErrorMsg((int)object);
                        }
                    }
                });



            }
        });

        lvChannelList = (ListView) findViewById(R.id.lvChannelList);
        mContent = new ArrayList<SharedDataInfo>();
        cAdapter = new CustomAdapter(this, mContent,
                deviceInfo.cameraList.size(), subscriptionInfo.serviceChannel, subscriptionInfo.subdeviceSize);
        lvChannelList.setAdapter(cAdapter);

        if(subscriptionInfo.subdeviceSize == 1)
            lvChannelList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        else
            lvChannelList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // Taps go through the adapter's selection rules and then enable the save button only while
        // at least one channel is checked.
        lvChannelList.setOnItemClickListener(mOnItemClickListener);
        setList();
    }

    /**
     * Rebuilds rows from the device's camera list in its order, so row position matches the
     * adapter's checkList index.
     */
    private void setList() {
        mContent.clear();
        if (deviceInfo.cameraList.size() > 0) {
            for (CameraInfo cameraInfo : deviceInfo.cameraList) {
                SharedDataInfo sharedDataInfo = new SharedDataInfo();
                // Zero-pads the channel number to two digits, so channel 3 shows as "CH 03".
                sharedDataInfo.setItem1(String.format("CH %02d", cameraInfo.channelNum));
                sharedDataInfo.setItem2(cameraInfo.nickName);
                mContent.add(sharedDataInfo);
            }
        }

        cAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            cAdapter.setCheckChange(position);

            if(cAdapter.getCheckedList().size() <= 0) {
                btnTitleRight.setEnabled(false);
            } else {
                btnTitleRight.setEnabled(true);
            }
        }
    };

    /**
     * Keeps checkList in step with the rows and turns row positions into 1-based channel numbers
     * for the save request.
     */
    class CustomAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<SharedDataInfo> mContent;

        private boolean[] checkList;
        /**
         * Most channels that may be checked at once in checkbox mode; equals subdeviceSize.
         */
        private int limitCount;

        public CustomAdapter(Context context,
                             ArrayList<SharedDataInfo> object, int channelCount, ArrayList<Integer> serviceChannel, int subdeviceSize) {
            this.mContext = context;
            this.mContent = object;
            this.limitCount = subdeviceSize;

            // One flag per camera; index i stands for channel i+1.
            this.checkList = new boolean[channelCount];

            setCheckedAll(false);

            // Service channels are 1-based: channel 2 sets checkList[1]; values 0 or below are
            // skipped.
            for(int channel: serviceChannel) {
                if(channel <= 0) continue;
                channel --;
                checkList[channel] = true;
            }
        }

        public int getCount() {
            return mContent.size();
        }

        public Object getItem(int position) {
            return mContent.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Returns 1-based channel numbers in ascending order; with flags {true,false,true} the
         * result is [1,3].
         */
        public ArrayList<Integer> getCheckedList() {
            ArrayList<Integer> result = new ArrayList<Integer>();

            for(int index = 0; index < checkList.length; index++) {
                if(checkList[index]) {
                    result.add(index + 1);
                }
            }

            return result;
        }

        private void setCheckedAll(boolean isChecked) {
            for(int index = 0; index < checkList.length; index++) {
                checkList[index] = isChecked;
            }
        }

        /**
         * Applies the selection rule for one tapped row, then redraws the list.
         */
        private void setCheckChange(int position) {
            boolean isChecked = checkList[position];
            if (checkboxMode) {
                // 체크박스 모드
                if (!isChecked && getCheckedList().size() >= limitCount) {
                    // Checking one more channel would pass limitCount, so the tap is refused with
                    // a toast; unchecking is always allowed.
                    showToast(String.format(getString(R.string.playback_event_delete_max), limitCount));

                } else {
                    // Below the limit, or when unchecking, the tap simply toggles the row.
                    checkList[position] = !checkList[position];
                }
            } else {
                // 라디오 버튼 모드
                if (!isChecked) {
                    // 현재 미클릭상태면
                    setCheckedAll(false);
                    // In radio mode a tap on an unchecked row moves the single selection there;
                    // tapping the already checked row leaves it checked.
                    checkList[position] = true;
                }
            }

            notifyDataSetChanged();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            SharedDataInfo sharedDataInfo = mContent.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(
                        R.layout.view_item_cloudchannel_row, null);

                holder.tvRowText1 = (TextView) convertView
                        .findViewById(R.id.tvRowText1);
                holder.tvRowText2 = (TextView) convertView
                        .findViewById(R.id.tvRowText2);
                holder.ibCheck = (ImageButton) convertView
                        .findViewById(R.id.ibCheck);

                if(checkboxMode) {
                    holder.ibCheck.setBackgroundResource(R.drawable.selector_icn_cloud_channel_checkbox_select);
                } else {
                    holder.ibCheck.setBackgroundResource(R.drawable.selector_icn_cloud_channel_radio_select);
                }

                // The icon only shows state, so it is made non-interactive and row taps reach the
                // list's item click listener.
                holder.ibCheck.setEnabled(false);
                holder.ibCheck.setClickable(false);
                holder.ibCheck.setFocusable(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (sharedDataInfo != null) {
                holder.tvRowText1.setText(sharedDataInfo.getItem1());
                holder.tvRowText2.setText(sharedDataInfo.getItem2());
                // Selected state drives the checkbox or radio selector drawable chosen when the
                // row was inflated.
                holder.ibCheck.setSelected(checkList[position]);
            }

            return convertView;
        }

    }

    static class ViewHolder {
        public TextView tvRowText1;
        public TextView tvRowText2;
        public ImageButton ibCheck;
    }

}
