/*
 * Shows the user's cloud subscription plans and opens the channel picker for a tapped plan. Each
 * onResume starts over with a new adapter and asks SubscriptionManager for the plan list; the
 * reply is posted through MainHandler so setList runs on the main thread. setList turns each plan
 * into one row of text fields, including device and camera nicknames, storage figures and a date
 * range, and passes the plan's service channels to DeviceManager. A failed request shows an error
 * dialog whose button closes the screen.
 */
package com.priveria.wisenetlife.android.activity.menu.myplan;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.subs.OnSubsciptionListener;
import com.priveria.libs.hbird.subs.SubscriptionManager;
import com.priveria.libs.hbird.subs.model.SubscriptionInfo;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.activity.SpacesItemDecoration;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.ErrorInfo;
import com.priveria.wisenetlife.android.common.SharedDataInfo;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MyPlanActivity extends RootActivity {

	/**
	 * Message code telling the handler that subscriptionInfos has just been replaced and rows can
	 * be built.
	 */
	private static final int GET_SUBS = 1;

	private RecyclerView rvMyPlanContent;
	private TextView tvMyPlanContent;
	private SpacesItemDecoration spacesItemDecoration;

	private PlanListRecyclerViewAdapter adapter;
	private ArrayList<SharedDataInfo> sharedList;

	final SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
	private ArrayList<SubscriptionInfo> subscriptionInfos;

	private final MainHandler resHandler = new MainHandler(this);

	private CustomDialog cDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myplan);

		// 상단 백버튼 이벤트
		findViewById(R.id.ibTitleBack).setOnClickListener(onClick);

		// Converts 1 dp into pixels for the current screen density, used as spacing between items.
		spacesItemDecoration = new SpacesItemDecoration((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
						getResources().getDisplayMetrics()));

		rvMyPlanContent = (RecyclerView) findViewById(R.id.rvMyPlanContent);
		rvMyPlanContent.addItemDecoration(spacesItemDecoration);

		// One span and a span size of 1 for every position lay out the grid as a single-column
		// list.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});
		rvMyPlanContent.setLayoutManager(gridLayoutManager);

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.xml_border_underline_recycler));
		rvMyPlanContent.addItemDecoration(dividerItemDecoration);

		tvMyPlanContent = (TextView) findViewById(R.id.tvMyPlanContent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume, so changes saved in the channel picker appear when the user
		// comes back.
		getMyPlanList();
	}

	/**
	 * Needs subscriptionInfos from a successful request; an empty list shows the no-plans layout
	 * instead.
	 */
	private void setList() {
		sharedList.clear();

		if (subscriptionInfos.size() > 0) {
			findViewById(R.id.layPlanContents).setVisibility(View.VISIBLE);
			findViewById(R.id.layPlanNoContents).setVisibility(View.INVISIBLE);

			for (int index = 0; index < subscriptionInfos.size(); index++) {
				SharedDataInfo sharedDataInfo = new SharedDataInfo();
				SubscriptionInfo subscriptionInfo = subscriptionInfos.get(index);
				DeviceInfo deviceInfo = null;
				// Plans without a device id get no device lookup and show " - " for the device and
				// cameras.
				if (subscriptionInfo.deviceId != null && !"".equals(subscriptionInfo.deviceId)) {
					deviceInfo = DeviceManager.getInstance().getDeviceInfoChannelSequence(subscriptionInfo.deviceId);
				}
				sharedDataInfo.setItem1(subscriptionInfo.planName);
				sharedDataInfo.setBoolItem1(subscriptionInfo.isSimpliSearch); // 서비스 로고 표시 유무 설정
				if(deviceInfo != null) {
					sharedDataInfo.setItem2(deviceInfo.nickName);
					sharedDataInfo.setBoolItem2(true); // 서비스 아웃포커스 처리 또는 로고 표시 여부 결정
				} else {
					sharedDataInfo.setItem2(" - "); // 서비스 Unregistered 설정
					sharedDataInfo.setBoolItem2(false);
				}
				// Plans for one camera fill only item3 and leave item4 null; larger plans fill
				// both camera slots.
				if(subscriptionInfo.subdeviceSize <= 1) {
					if (deviceInfo != null && subscriptionInfo.serviceChannel.size() >= 1) {
						// Service channels are 1-based, so channel 1 reads cameraList index 0.
						sharedDataInfo.setItem3(deviceInfo.cameraList.get(subscriptionInfo.serviceChannel.get(0) - 1).nickName);
					} else {
						sharedDataInfo.setItem3(" - "); // 서비스 Unregistered 설정
					}
					sharedDataInfo.setItem4(null);
				} else {
					// 서비스 카메라 1
					if (deviceInfo != null && subscriptionInfo.serviceChannel.size() >= 1) {
						sharedDataInfo.setItem3(deviceInfo.cameraList.get(subscriptionInfo.serviceChannel.get(0) - 1).nickName);
					} else {
						sharedDataInfo.setItem3(" - ");
					}
					// 서비스 카메라 2
					if (deviceInfo != null && subscriptionInfo.serviceChannel.size() >= 2) {
						sharedDataInfo.setItem4(deviceInfo.cameraList.get(subscriptionInfo.serviceChannel.get(1) - 1).nickName);
					} else {
						sharedDataInfo.setItem4(" - ");
					}
				}

				// Long division by 1024 twice drops the remainder: a limit of 10485760 gives "10".
				sharedDataInfo.setItem5(String.format(getString(R.string.myplan_gb), String.valueOf(subscriptionInfo.storageSizeLimit / 1024L / 1024L))); // 제한 설정
				// Float division keeps fractions: 1572864 used gives 1.5 before the string format
				// is applied.
				sharedDataInfo.setItem6(String.format(getString(R.string.myplan_usage), subscriptionInfo.storageSizeUsed / 1024f / 1024f)); // 사용량 설정
				sharedDataInfo.setItem7(String.format(getString(R.string.myplan_days), subscriptionInfo.historyPeriod)); // 저장 기간 설정

				// 시작 날짜 설정
				StringBuilder sb = new StringBuilder();
				sb.append(getString(R.string.from))
						.append(" ")
						.append(getUseFormatDate(subscriptionInfo.creationDate))
						.append(", ");
				// 만료 예정 날짜 설정
				if(subscriptionInfo.planType == 1) {
					// Plan type 1 labels the end date as an expiry, any other type as a renewal.
					sb.append(getString(R.string.expiring_in)).append(" ");
				} else {
					sb.append(getString(R.string.renewal)).append(" ");
				}
				sb.append(getUseFormatDate(subscriptionInfo.expirationDate));

				sharedDataInfo.setItem8(sb.toString());
				// The plan's id is carried in the row so a tap can pass it on.
				sharedDataInfo.setItem9(subscriptionInfo.subscriptionId);

				sharedList.add(sharedDataInfo);

				if(subscriptionInfo.serviceChannel.size() > 0) {
					// Passes this plan's channels to DeviceManager for the plan's device, only
					// when the plan lists at least one.
					DeviceManager.getInstance().setCloudChannel(subscriptionInfo.deviceId, subscriptionInfo.serviceChannel);
				}
			}

			adapter.notifyDataSetChanged();
		} else {
			findViewById(R.id.layPlanContents).setVisibility(View.INVISIBLE);
			findViewById(R.id.layPlanNoContents).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reformats a "yyyy-MM-dd'T'HH:mm:ss" timestamp as "MM-dd-yyyy" in the default time zone; text
	 * that fails to parse returns an empty string.
	 */
	private String getUseFormatDate(String formatTime) {
		String formattedDate = "";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(simpleDateFormat.parse(formatTime));
			simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
			formattedDate = simpleDateFormat.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattedDate;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A fresh list and adapter are set before the request, so stale rows vanish while loading.
	 */
	private void getMyPlanList() {
		if(sharedList != null) {
			sharedList.clear();
			sharedList = null;
		}
		sharedList = new ArrayList<>();
		rvMyPlanContent.removeAllViewsInLayout();
		adapter = new PlanListRecyclerViewAdapter(this, sharedList, mOnClickListener);
		rvMyPlanContent.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		startProgress();
		subscriptionManager.getSubscriptionList(new OnSubsciptionListener() {
			@Override
			public void onSubscriptionListener(boolean isSuccess, Object object) {
				if(isSuccess) {
					// Stored here off the handler, then setList is triggered through the
					// main-thread handler.
					subscriptionInfos = (ArrayList<SubscriptionInfo>)object;
					resHandler.sendEmptyMessage(GET_SUBS);
				}
				else {
					// On failure the object is the error code, mapped by ErrorInfo to the message
					// resource for the dialog.
					ErrorInfo.ErrorType errorType = ErrorInfo.getErrorType((Integer)object);
					View.OnClickListener dialogListener;
					dialogListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cDialog.dismiss();
							finish();
						}
					};

					cDialog = new CustomDialog(MyPlanActivity.this, Integer.valueOf(errorType.getErrMessage()), dialogListener);
					cDialog.show();
				}
				// Runs after both branches, so the progress indicator is hidden whatever the
				// outcome.
				stopProgress();
			}
		});
	}

	/**
	 * Weak reference so a delayed reply does not keep a closed activity in memory.
	 */
	private static class MainHandler extends Handler {

		private final WeakReference<MyPlanActivity> mActivity;

		public MainHandler(MyPlanActivity activity) {
			mActivity = new WeakReference<MyPlanActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyPlanActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	public void handleMessage(Message msg) {
		if(msg.what == GET_SUBS) {
			setList();
		}
	}

	// 상단 백버튼 이벤트
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ibTitleBack) {
				finish();
			}
		}
	};

	/**
	 * Reads the tapped view's tag as the plan id and opens the channel picker with it under
	 * MYPLAN_ID.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyPlanActivity.this, CloudChannelListActivity.class);
			intent.putExtra("MYPLAN_ID", (String) v.getTag());
			startActivity(intent);
		}
	};

}
