/*
 * Shows a full-screen dimmed dialog that lists timelapse videos for the given devices and lets the
 * user download them. The list passed to the constructor is shown at once by setListInfo. After
 * that it is reloaded from DeviceManager in two ways: the refresh button reloads it with a
 * progress indicator, and a Timer reloads it silently every PIRIOD milliseconds. Each reload
 * replaces timelapseList and rebuilds sharedDataList in place; CustomAdapter reads that same list,
 * so a notifyDataSetChanged call is enough. One click listener serves the refresh, OK and row
 * download buttons, and each download button carries its SharedDataInfo as a tag.
 */
package com.priveria.wisenetlife.android.activity.timelapse;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.libs.hbird.BaseInfo;
import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.OnDeviceManagerListener;
import com.priveria.libs.hbird.device.model.TimelapseInfo;
import com.priveria.libs.hbird.io.DownloadManager;
import com.priveria.libs.hbird.io.DownloadType;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.ErrorInfo;
import com.priveria.wisenetlife.android.common.SharedDataInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimelapseDownListDialog extends Dialog {

	private TimeLapseSetActivity activity;
	private DeviceManager deviceManager = DeviceManager.getInstance();

	private TextView tvNoVideo;
	private ListView lvDownload;
	private CustomAdapter cAdapter;
	/**
	 * Row models built from timelapseList. The adapter holds this same list object, so it must be
	 * cleared and refilled, never reassigned.
	 */
	private ArrayList<SharedDataInfo> sharedDataList;
	/**
	 * Latest timelapse entries. It starts as the constructor argument and is replaced by each
	 * successful reload.
	 */
	private ArrayList<TimelapseInfo> timelapseList;

	private ImageButton ibRefresh;
	private Button btnOK;
	private ArrayList<String> deviceList;

	public TimelapseDownListDialog(TimeLapseSetActivity activity, ArrayList<String> deviceList, ArrayList<TimelapseInfo> timelapseList) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = activity;
		this.deviceList = deviceList;
		this.timelapseList = timelapseList;
	}

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Both the delay before the first automatic reload and the gap between later ones, in
	 * milliseconds (10 seconds).
	 */
	private final int PIRIOD = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		// Assigning flags replaces the outside-touch flag given to the constructor and leaves only
		// the dim flag. With dimAmount 0.8 the screen behind the dialog is darkened strongly.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.8f;
		getWindow().setAttributes(layoutParams);

		// 뒤로가기로만 다이얼로그 종료 (바깥 contents 터치로는 종료되지 않음)
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		// Window features must be requested before setContentView, so this call comes before the
		// layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timelapse_downlist_dialog);

		ibRefresh = (ImageButton) findViewById(R.id.ibRefresh);
		ibRefresh.setOnClickListener(mOnClickListener);
		findViewById(R.id.btnOK).setOnClickListener(mOnClickListener);

		tvNoVideo = (TextView) findViewById(R.id.tvNoVideo);
		lvDownload = (ListView) findViewById(R.id.lvDownload);

		// The list is created empty and handed to the adapter; setListInfo then fills it from the
		// constructor's timelapseList, so the first render needs no network call.
		sharedDataList = new ArrayList<>();

		cAdapter = new CustomAdapter(activity, sharedDataList);
		lvDownload.setAdapter(cAdapter);
		lvDownload.setChoiceMode(ListView.CHOICE_MODE_NONE);

		setListInfo();
		startTimer();
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// Cancelling both the task and the Timer ends the background schedule, so no reload
		// touches the dialog's views after it closes.
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	private void startTimer() {
		// 76 of 255 is about 30% opacity, the idle look of the refresh icon. The animation
		// listener raises it to full while the icon spins and lowers it again at the end.
		ibRefresh.getDrawable().setAlpha(76);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask.run executes on the Timer's own thread, so the reload and the
				// animation are posted to the UI thread, where views may be changed.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Passing false skips the progress indicator, so automatic reloads
								// do not block the screen.
								getTimelapseList(false);

								Animation startRotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_once);
								startRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										ibRefresh.getDrawable().setAlpha(255);
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										ibRefresh.getDrawable().setAlpha(76);
									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}
								});
								ibRefresh.startAnimation(startRotateAnimation);
							} catch (Exception e) {
								e.printStackTrace();
								// Any exception while starting the reload or the animation leads
								// to a forced logout.
								activity.getApplicationWisenet().doForceLogout(RootActivity.FORCELOGOUT);
							}
						}
					});
				}
			}
		};

		timer = new Timer();
		// The first run comes after PIRIOD and later runs follow every PIRIOD, for example at 10
		// s, 20 s and 30 s after the dialog opens.
		timer.schedule(timerTask, PIRIOD, PIRIOD);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ibRefresh:
					getTimelapseList();
					break;
				case R.id.btnOK:
					dismiss();
					break;
				case R.id.ibDownStatus:
					// The download starts only when write access to external storage is granted;
					// otherwise this click does nothing further here.
					final boolean isGranted = activity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (isGranted) {
						activity.startProgress();
						SharedDataInfo info = (SharedDataInfo) v.getTag();
						// Item4, Item5 and Item6 hold the device id, the channel number as text
						// and the timelapse id, all set in setListInfo.
						deviceManager.getStorageTokenTimelapse(info.getItem4() , info.getItem5(), info.getItem6(), new OnDeviceManagerListener() {
							@Override
							public void onDeviceManagerListener(DeviceManager.DeviceManagerType type, boolean result, Object object) {
								if (result) {
									// On success the result is a string array whose first element
									// is the download URL and whose second is the token; both go
									// to DownloadManager for an MP4 download. On failure the
									// object is an integer error code.
									String[] responseArray = (String[]) object;
									String getURL = responseArray[0];
									String token = responseArray[1] + "";
									new DownloadManager(activity, BaseInfo.ICON_NOTI, DownloadType.MP4).execute(getURL, token);
								} else {
									activity.showCustomDialogErrorMsg((int) object);
								}
								// This runs on both success and failure, so the progress started
								// above always ends.
								activity.stopProgress();
							}
						});
					}
					break;
			}
		}
	};

	/**
	 * 타임랩스 리스트 얻어오기 <br/>
	 */
	private void getTimelapseList() {
		// This is the manual reload used by the refresh button, so it shows the progress
		// indicator.
		getTimelapseList(true);
	}

	/**
	 * Requests timelapses for every device in deviceList. isProgress decides whether startProgress
	 * and stopProgress bracket the request.
	 */
	private void getTimelapseList(final boolean isProgress) {
		try {
			if (isProgress) {
				activity.startProgress();
			}
			deviceManager.getTimelapseList(deviceList, new OnDeviceManagerListener() {
				@Override
				public void onDeviceManagerListener(DeviceManager.DeviceManagerType type, boolean result, Object object) {
					if (result) {
						timelapseList = (ArrayList<TimelapseInfo>) object;
						setListInfo();
					} else {
						ErrorInfo.ErrorType errorType = ErrorInfo.getErrorType((Integer) object);
						// A not-found error is treated as an empty result: the list is cleared and
						// the no-video text is shown instead of an error dialog.
						if (errorType == ErrorInfo.ErrorType.HttpTimelapseNotFoundError) {
							timelapseList = new ArrayList<>();
							setListInfo();
						} else {
							activity.showCustomDialogErrorMsg(errorType);
						}
					}
					if (isProgress) {
						activity.stopProgress();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			activity.getApplicationWisenet().doForceLogout(RootActivity.FORCELOGOUT);
		}
	}

	/**
	 * Rebuilds the rows from timelapseList, shows tvNoVideo only when that list is empty, and then
	 * notifies the adapter.
	 */
	private void setListInfo() {
		if (timelapseList.size() > 0) {
			tvNoVideo.setVisibility(View.GONE);
			sharedDataList.clear();
			for (int i = 0; i < timelapseList.size(); i++) {
				TimelapseInfo timelapseInfo = timelapseList.get(i);

				SharedDataInfo sharedDataInfo = new SharedDataInfo();
				// channelNum counts from 1 but cameraList starts at 0, so channel 1 reads the
				// nickname at index 0.
				String name = deviceManager.getDeviceInfoChannelSequence(timelapseInfo.deviceId).cameraList.get(timelapseInfo.channelNum-1).nickName;
				sharedDataInfo.setItem1(name);
				sharedDataInfo.setItem2(getUseFormatDate(timelapseInfo.sinceTime));
				sharedDataInfo.setItem3("~ " + getUseFormatDate(timelapseInfo.untilTime));
				// jobStatus decides in getView whether the row shows the download button or the
				// spinner.
				sharedDataInfo.setIntItem1(timelapseInfo.jobStatus);

				// These three values are read back from the row tag by the download request in the
				// click listener.
				sharedDataInfo.setItem4(timelapseInfo.deviceId);
				sharedDataInfo.setItem5(timelapseInfo.channelNum + "");
				sharedDataInfo.setItem6(timelapseInfo.timelapseId);
				sharedDataList.add(sharedDataInfo);
			}
		} else {
			tvNoVideo.setVisibility(View.VISIBLE);
			sharedDataList.clear();
		}
		cAdapter.notifyDataSetChanged();
	}

	/**
	 * Converts a timestamp in the form yyyy-MM-dd'T'HH:mm:ss to MM-dd-yyyy HH:mm. This moves the
	 * year to the end and drops the seconds; if parsing fails it returns an empty string.
	 */
	private String getUseFormatDate(String date) {
		SimpleDateFormat timelapseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat useFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");

		Calendar calendar = Calendar.getInstance();
		String useTime = "";
		try {
			calendar.setTime(timelapseFormat.parse(date));
			useTime = useFormat.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return useTime;
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView tvName;
		public TextView tvSinceTime;
		public TextView tvUntilTime;
		public ImageButton ibDownStatus;
		public ImageView ibDownDisable;
	}

	class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		ArrayList<SharedDataInfo> mContent;

		public CustomAdapter(Context context, ArrayList<SharedDataInfo> content) {
			mContext = context;
			mContent = content;
		}

		@Override
		public int getCount() {
			return mContent.size();
		}

		@Override
		public Object getItem(int position) {
			return mContent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SharedDataInfo info = mContent.get(position);

			ViewHolder viewHolder;
			// A null convertView means no recycled row is available, so a new row is inflated and
			// its holder is built.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.timelapse_item_dialog_row, null);

				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.tvSinceTime = (TextView) convertView.findViewById(R.id.tvSinceTime);
				viewHolder.tvUntilTime = (TextView) convertView.findViewById(R.id.tvUntilTime);
				viewHolder.ibDownStatus = (ImageButton) convertView.findViewById(R.id.ibDownStatus);
				viewHolder.ibDownDisable = (ImageView) convertView.findViewById(R.id.ibDownDisable);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (info != null) {
				viewHolder.tvName.setText(info.getItem1());
				viewHolder.tvSinceTime.setText(info.getItem2());
				viewHolder.tvUntilTime.setText(info.getItem3());

				// The listener and tag are set again on every bind, because a recycled row may
				// still carry a previous item.
				viewHolder.ibDownStatus.setOnClickListener(mOnClickListener);
				viewHolder.ibDownStatus.setTag(info);
				// Status values 0 and 1 show the spinning image instead of the download button;
				// any other value shows the button.
				if (info.getIntItem1() != 0 && info.getIntItem1() != 1) {
					viewHolder.ibDownStatus.setVisibility(View.VISIBLE);
					// Clearing the animation matters when a recycled row previously showed the
					// spinner.
					viewHolder.ibDownDisable.clearAnimation();
					viewHolder.ibDownDisable.setVisibility(View.GONE);
				} else {
					viewHolder.ibDownStatus.setVisibility(View.GONE);
					viewHolder.ibDownDisable.setVisibility(View.VISIBLE);
					Animation marqueeAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate);
					viewHolder.ibDownDisable.setAnimation(marqueeAnimation);
				}
			}
			return convertView;
		}
	}
}
