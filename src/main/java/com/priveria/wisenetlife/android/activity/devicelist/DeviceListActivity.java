/*
 * Shows the user's devices and their cameras in one RecyclerView. The rows are a flat list: each
 * device header row is followed by its camera rows. Taps route to live view, multi-live, playback,
 * setup, search, time-lapse and registration screens. Device data comes from the DeviceManager
 * singleton: a GET_LIST result rebuilds the rows, and a CHANGE_STATE result patches device and
 * channel states in place. Edit mode collapses the rows to headers, parking camera rows in
 * tempSharedDeviceList, so devices can be dragged; saving sends the new order before updating
 * cached camera indexes. A launch from a push message with channel events opens the matching live
 * screen once the device is known.
 */
package com.priveria.wisenetlife.android.activity.devicelist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.libs.hbird.BaseApplication;
import com.priveria.libs.hbird.auth.OnUserAgentListener;
import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.auth.UserAgent.UserAgentType;
import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.DeviceManager.DeviceManagerType;
import com.priveria.libs.hbird.device.DeviceStateResponse;
import com.priveria.libs.hbird.device.OnDeviceManagerListener;
import com.priveria.libs.hbird.device.StateChannel;
import com.priveria.libs.hbird.device.StateDevice;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.device.model.DeviceOrder;
import com.priveria.libs.hbird.net.http.HttpManager;
import com.priveria.libs.hbird.net.http.HttpRequest;
import com.priveria.libs.hbird.net.http.HttpResult;
import com.priveria.libs.hbird.net.http.OnHttpReciever;
import com.priveria.libs.hbird.net.http.model.BoardNewCheckModel;
import com.priveria.libs.hbird.net.http.model.BoardNewCheckReq;
import com.priveria.libs.hbird.net.mqtt.MqttManager;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.WisenetLifeApplication;
import com.priveria.wisenetlife.android.activity.LiveActivity;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.activity.SpacesItemDecoration;
import com.priveria.wisenetlife.android.activity.devicelist.regist.CameraRegistActivity;
import com.priveria.wisenetlife.android.activity.live.MultiLiveActivity;
import com.priveria.wisenetlife.android.activity.menu.HelpActivity;
import com.priveria.wisenetlife.android.activity.menu.InfoActivity;
import com.priveria.wisenetlife.android.activity.menu.NoticeActivity;
import com.priveria.wisenetlife.android.activity.menu.UserInfoActivity;
import com.priveria.wisenetlife.android.activity.menu.myplan.MyPlanActivity;
import com.priveria.wisenetlife.android.activity.setup.SetupActivity;
import com.priveria.wisenetlife.android.activity.simplisearch.SimpliSearchSetActivity;
import com.priveria.wisenetlife.android.activity.timelapse.TimeLapseSetActivity;
import com.priveria.wisenetlife.android.common.CustomCheckBoxDialog;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.CustomEditTextDialog;
import com.priveria.wisenetlife.android.common.ReceivePushMessage;
import com.priveria.wisenetlife.android.common.SavePreferences;
import com.priveria.wisenetlife.android.common.SharedDataInfo;
import com.priveria.wisenetlife.android.common.TitleBarMenu;
import com.priveria.wisenetlife.android.db.DBManager;
import com.priveria.wisenetlife.android.widget.dragnsorthelper.OnStartDragListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as the drag starter for the adapter's rows and as the listener for DeviceManager results;
 * every view change driven by those results is posted to the UI thread in onDeviceManagerListener.
 */
public class DeviceListActivity extends RootActivity implements OnStartDragListener, OnDeviceManagerListener {
	private ImageButton ibTitleMenu, ibTitleRight1, ibTitleRight2, ibAlarm, ibEditCamera, ibChangeListType, ibAddCamera;

	private TextView tvUserId;
	private View bottomBar;
	private LinearLayout layCameraListNoDevice, layCameraListRefresh;

	private CustomDialog cDialog;
	private TitleBarMenu titleBar;

	private SpacesItemDecoration spacesItemDecoration;
	private RecyclerView rvDeviceList;
	private DBManager dbManager;
	private ItemTouchHelper mItemTouchHelper;
	private DeviceListRecyclerViewAdapter deviceListAdapter;

	/**
	 * Rows passed to each new adapter; intItem1 gives the row kind (1 = device header, 2 = camera)
	 * and intItem2 the device's position in the DeviceManager list.
	 */
	private ArrayList<SharedDataInfo> sharedDeviceList = new ArrayList<SharedDataInfo>();
	/**
	 * Full snapshot, headers and cameras, taken when the rows collapse to headers only; camera
	 * rows are copied back from it, and it stays null until the first collapse.
	 */
	private ArrayList<SharedDataInfo> tempSharedDeviceList;

	private static final int REQUEST_RESULT_REGIST_DEVICE = 1;

	/**
	 * Shared singletons; deviceAgent's cached device list is the source for the rows, for sizing
	 * expanded and for the lookups done on taps.
	 */
	final UserAgent userAgent = UserAgent.getInstance();
	final DeviceManager deviceAgent = DeviceManager.getInstance();
	final MqttManager mqttManager = MqttManager.getInstance();

	/**
	 * False when the launch passes FCM_REFRESH_MODE=false, so no server fetch is made at start;
	 * onResume sets it true after its first pass.
	 */
	private boolean isRefresh = false;
	private boolean isEditMode = false;
	private boolean isListViewMode = false;
	/**
	 * True only while a push message with at least one channel event still waits to open its live
	 * screen; rpm is non-null whenever this is true.
	 */
	private boolean isPushMode = false;
	/**
	 * Play modes for goPlay: multi-live opens MultiLiveActivity, while single live and playback
	 * both open LiveActivity and differ only in the PLAY_MODE extra.
	 */
	private static final int MODE_LIVEMULTI = 1;
	private static final int MODE_LIVESINGLE = 2;
	private static final int MODE_PLAYBACK = 3;

	/**
	 * Message codes for resHandler; handleMessage maps REQUEST to starting the progress indicator
	 * and the other three to stopping it.
	 */
	private static final int MQTT_REQUEST_DEVICE_LOGIN = 100;
	private static final int MQTT_DEVICE_LOGIN_SUCCESS = 101;
	private static final int MQTT_DEVICE_LOGIN_FAIL = 102;
	private static final int MQTT_DEVICE_LOGIN_TIMEOUT = 103;

	/**
	 * One flag per device, indexed like the DeviceManager list and handed to the adapter;
	 * resetDeviceList sizes it, and setEditMode writes one slot per cached device, so it must be
	 * resized whenever the device count changes.
	 */
	private boolean[] expanded;

	// Custom dialog
	private CustomEditTextDialog customEditTextDialog;
	private Dialog deleteDialog;

	private ReceivePushMessage rpm;
	private final MainHandler resHandler = new MainHandler(this);

	/**
	 * Holds the activity only through a weak reference, so a queued message does not keep it
	 * alive; if the activity has been collected, the message is dropped.
	 */
	private static class MainHandler extends Handler {
		private final WeakReference<DeviceListActivity> mActivity;

		public MainHandler(DeviceListActivity activity) {
			mActivity = new WeakReference<DeviceListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DeviceListActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * Wires the views, registers for DeviceManager results and checks for new help and notice
	 * posts. The device list is set up only in that check's callback, whether the check succeeded
	 * or not.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbManager = DBManager.getInstance(this);
		setContentView(R.layout.activity_devicelist_base);
		
		Intent intent = getIntent();
		// A missing extra counts as true, so a plain launch fetches the list from the server.
		isRefresh = intent.getBooleanExtra("FCM_REFRESH_MODE", true);
		rpm = (ReceivePushMessage) intent.getSerializableExtra("REC_CLASS");
		// A push message without channel events is dropped here, so later code can treat a
		// non-null rpm as having at least one event.
		if (rpm != null) {
			if (rpm.channelEvent != null && rpm.channelEvent.size() > 0) {
				isPushMode = true;
			} else {
				isPushMode = false;
				rpm = null;
			}
		}

		// Saved choice between list (true) and grid layout; it decides the column count and the
		// adapter's view mode.
		isListViewMode = SavePreferences.getListMode();

		layCameraListNoDevice = (LinearLayout) findViewById(R.id.layCameraListNoDevice);
		layCameraListRefresh = (LinearLayout) findViewById(R.id.layCameraListRefresh);

		layCameraListNoDevice.setVisibility(View.GONE);
		layCameraListRefresh.setVisibility(View.GONE);

		findViewById(R.id.btnCameraListNoDevice).setOnClickListener(mTitleBottomOnClickListener);
		findViewById(R.id.ibCameraListRefresh).setOnClickListener(mTitleBottomOnClickListener);

		ibTitleMenu = (ImageButton) findViewById(R.id.ibTitleMenu);
		ibTitleMenu.setOnClickListener(mTitleBottomOnClickListener);
		ibTitleRight1 = (ImageButton) findViewById(R.id.ibTitleRight1);
		ibTitleRight1.setOnClickListener(mTitleBottomOnClickListener);
		ibTitleRight2 = (ImageButton) findViewById(R.id.ibTitleRight2);
		ibTitleRight2.setOnClickListener(mTitleBottomOnClickListener);
		
		tvUserId = (TextView) findViewById(R.id.tvUserId);
		
		titleBar = (TitleBarMenu) findViewById(R.id.titleBar);

		bottomBar = findViewById(R.id.bottomBar);
		ibEditCamera = (ImageButton) findViewById(R.id.ibtn1);
		ibChangeListType = (ImageButton) findViewById(R.id.ibtn3);
		ibAddCamera = (ImageButton) findViewById(R.id.ibtn5);
		ibEditCamera.setOnClickListener(mTitleBottomOnClickListener);
		ibChangeListType.setOnClickListener(mTitleBottomOnClickListener);
		ibAddCamera.setOnClickListener(mTitleBottomOnClickListener);

		ibAlarm = (ImageButton) findViewById(R.id.ibAlarm);
		ibAlarm.setSelected(SavePreferences.getPushNotification());

		tvUserId.setText(SavePreferences.getUserId());

		// Row spacing of 1 dp converted to pixels for this screen's density, e.g. 3 px at a
		// density of 3.0.
		spacesItemDecoration = new SpacesItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		rvDeviceList = (RecyclerView) findViewById(R.id.rvDeviceList);

		// Registers this activity for DeviceManager results; getDeviceList also passes it as the
		// listener for the list request.
		deviceAgent.registerObserver(this, this);

		// 새 도움말/공지 게시물이 있는지 확인한다.
		HttpManager.getInstance().request(HttpRequest.RequestInfo.BoardNewCheck, new BoardNewCheckReq(), new OnHttpReciever() {

			@Override
			public void onRequestResult(HttpResult result) {
				if (result.isSuccess) {
					BoardNewCheckModel model = (BoardNewCheckModel) result.parseResult;
					if (model != null) {
						boolean isNoticeNew = false;
						boolean isHelpNew = false;

						// A new help post lights both the menu button and the help item, a new
						// notice lights the menu button and the notice item, so the menu button
						// shows either kind.
						if ("Y".equalsIgnoreCase(model.help)) {
							isNoticeNew = true;
							isHelpNew = true;
						}
						if ("Y".equalsIgnoreCase(model.notice)) {
							isNoticeNew = true;
						}
						ibTitleMenu.setSelected(isNoticeNew);
						findViewById(R.id.btnHelp).setSelected(isHelpNew);	
						findViewById(R.id.btnNotice).setSelected("Y".equalsIgnoreCase(model.notice));	
					}
				}

				// Runs even when the board check fails. Without a refresh only a new adapter and
				// expansion flags are built from the cached list, and rows are filled by the next
				// setDeviceList call; otherwise the list is requested and its GET_LIST result
				// stops the progress indicator.
				if (!isRefresh) {
					resetDeviceList();
				} else {
					startProgress();
					getDeviceList();
				}
			}
		});
	}

	/**
	 * Rebuilds the rows from the DeviceManager cache on each return to this screen, so changes to
	 * that cache show up; setDeviceList does nothing until an adapter exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setDeviceList();
		// Only on the first resume of a no-refresh launch: a pending push opens its live screen at
		// once if its device is in the cached list. In the refresh path the push instead waits for
		// a CHANGE_STATE report.
		if (!isRefresh) {
			if (isPushMode && deviceAgent.getDeviceList().size() > 0) {
				DeviceInfo device = deviceAgent.getDeviceInfo(rpm.deviceId);
				if (device != null) {
					setPushSetup(device.id);
				}
			}
			isRefresh = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int clunmCnt = getCameraColumCount();
		updateCameraListLayout(clunmCnt);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer before doing anything else.
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			// Back in edit mode saves the order instead of leaving; camera rows are restored first
			// because the order read from the adapter carries each device's camera order in
			// cameraOrderList.
			if (isEditMode) {
				startProgress();
				setSharedDeviceListSwap(true);
				final ArrayList<DeviceOrder> orderList = deviceListAdapter.getOrderList();
				deviceAgent.setOrder(orderList, new OnDeviceManagerListener() {

					@Override
					public void onDeviceManagerListener(DeviceManagerType type, boolean isSuccess, Object rec) {
						if (isSuccess) {
							// Copies the saved camera order into the cached CameraInfo indexes:
							// for a device whose cameraOrderList is {2, 1}, camera 0 gets index 2
							// and camera 1 gets index 1. Each cameraOrderList must be at least as
							// long as that device's cameraList.
							for (DeviceOrder dOrder : orderList) {
								DeviceInfo device = deviceAgent.getDeviceInfoChannelSequence(dOrder.deviceId);
								for (int i = 0; i < device.cameraList.size(); i++) {
									device.cameraList.get(i).index = dOrder.cameraOrderList[i];
								}
							}
							setDeviceList();
							setEditMode(false);
							setTitleBottomVisible(true);
						} else {
							// On failure edit mode stays on; rec holds an Integer error code for
							// the toast.
							setSharedDeviceListSwap(true);
							showToastErrorMsg((Integer) rec);
						}
						stopProgress();
					}
				});

			} else {
				// Outside edit mode with the drawer closed, back goes to appFinishToast with EXIT.
				appFinishToast(EXIT);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful registration the auth token is refreshed and then the list reloaded;
		// progress stays on until the GET_LIST result or a token failure stops it.
		if (requestCode == REQUEST_RESULT_REGIST_DEVICE && resultCode == Activity.RESULT_OK) {
			// 디바이스 추가에 성공하였다면,
			final Random r = new Random(System.nanoTime());
			final String deviceMqttId = String.format(Locale.US, "AIO_ADD_DEVICE_%03d", r.nextInt(1000 - 1));

			// 디바이스 리스트를 가져온다.
			startProgress();
			setRefreshToken(SavePreferences.getUserId(), SavePreferences.getUserPassword());
		}
	}

	/**
	 * Portrait uses 4 columns for the grid or 1 for the list, landscape 6 or 2. Headers always
	 * fill a whole row, so the landscape list shows two cameras side by side.
	 */
	private int getCameraColumCount() {
		int clunmCnt = 0;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			clunmCnt = 4;
			if (isListViewMode) {
				clunmCnt = 1;
			}
		} else {
			clunmCnt = 6;
			if (isListViewMode) {
				clunmCnt = 2;
			}
		}
		return clunmCnt;
	}

	private void updateCameraListLayout(final int columnCount) {
		// Removing before adding keeps a single spacing decoration when this runs again after a
		// rotation or a mode switch.
		rvDeviceList.removeItemDecoration(spacesItemDecoration);
		rvDeviceList.addItemDecoration(spacesItemDecoration);
		GridLayoutManager mLayoutManager = new GridLayoutManager(this, columnCount);
		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				// Header rows (intItem1 == 1) span every column so each device starts a new line,
				// and camera rows take one cell. With 4 columns and a device of 6 cameras, the
				// header fills line one and the cameras fill a line of 4 and a line of 2. The
				// lookup reads whichever adapter the field holds at layout time.
				SharedDataInfo dInfo = (SharedDataInfo) deviceListAdapter.getItem(position);
				if (dInfo.getIntItem1() == 1) {
					return columnCount;
				} else {
					return 1;
				}
			}
		});
		rvDeviceList.setLayoutManager(mLayoutManager);
	}

	/**
	 * Handles taps inside rows. Each view's tag is its SharedDataInfo row, except ibExpand, whose
	 * tag is the device index into expanded. Outside edit mode taps open playback screens; in edit
	 * mode only expand and delete act.
	 */
	View.OnClickListener mContentOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ibMultiLive) {
				// 멀티 라이브 버튼을 눌렀을 경우
				if (!isEditMode) {
					SharedDataInfo sdi = (SharedDataInfo) v.getTag();
					// Any objItem1 state other than StateDevice.OFF opens multi-live.
					if (sdi.getObjItem1() != StateDevice.OFF) {
						goPlay(MODE_LIVEMULTI, sdi);
					}
				}
			} else if (v.getId() == R.id.ibSetupMove) {
				// 셋업 버튼
				SharedDataInfo sd = (SharedDataInfo) v.getTag();
				if (!isEditMode && sd.getObjItem1() != StateDevice.OFF) {
					Intent intent = new Intent(DeviceListActivity.this, SetupActivity.class);
					intent.putExtra("DEVICE_ID", ((SharedDataInfo) v.getTag()).getItem1());
					startActivity(intent);
				}
			} else if (v.getId() == R.id.ibExpand) {
				// 디바이스 화살표
				if (isEditMode) {
					// Toggles one device's flag. setSharedDeviceListSwap then adds back every
					// device's camera rows if any flag is now true, or collapses to headers if
					// none is.
					int index = (Integer) v.getTag();
					expanded[index] = !expanded[index];
					setSharedDeviceListSwap(false);
					deviceListAdapter.setEditMode(isEditMode, expanded);
				}
			} else if (v.getId() == R.id.ibDeleteDevice) {
				// 디바이스 삭제 버튼
				if (v.getTag() != null) {
					SharedDataInfo sdi = (SharedDataInfo) v.getTag();
					// Subscribed devices get only a caution dialog with no OK action passed;
					// others get a confirmation whose OK runs the order-save and delete chain. The
					// row's device must still be in the DeviceManager cache.
					if (isEditMode) {
						// 삭제 사용자 확인 창
						android.view.View.OnClickListener okListener = new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								deleteDialog.dismiss();
								startProgress();
								// The current order is saved before the device is deleted.
								// Progress is stopped only on failure; on success the token
								// refresh reloads the list and GET_LIST stops it.
								// Camera rows are restored before the order is read, then collapsed again.
								setSharedDeviceListSwap(true);
								ArrayList<DeviceOrder> orderList = deviceListAdapter.getOrderList();
								setSharedDeviceListSwap(false);
								deviceAgent.setOrder(orderList, new OnDeviceManagerListener() {

									@Override
									public void onDeviceManagerListener(DeviceManagerType type, boolean isSuccess, Object rec) {
										// Deletion starts only after the order is saved; each
										// failure path stops progress itself because no list
										// reload follows it.
										if (isSuccess) {
											// 디바이스 삭제를 시도하자
											deviceAgent.deleteDevice(sdi.getItem1(), new OnDeviceManagerListener() {

												@Override
												public void onDeviceManagerListener(DeviceManagerType type, boolean isSuccess, Object rec) {
													if (isSuccess) {
														// 삭제가 완료되면 MQTT Unbind를 해준다.
														((BaseApplication) getApplication()).unbindDeviceWithMqtt(sdi.getItem1());
														// A token refresh followed by a list fetch; the
														// GET_LIST result rebuilds the rows and stops the
														// progress indicator.
														setRefreshToken(SavePreferences.getUserId(), SavePreferences.getUserPassword());
														showToast(String.format(getString(R.string.device_delete_done), sdi.getItem2()));
													} else {
														showToast(R.string.device_delete_error);
														stopProgress();
													}
												}
											});
										} else {
											showToast(R.string.device_delete_error);
											stopProgress();
										}
									}
								});
							}
						};
						View.OnClickListener cancelListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								deleteDialog.dismiss();
							}
						};

						DeviceInfo api = deviceAgent.getDeviceInfo(sdi.getItem1());
						if (api.isDeviceSubscribed) {
							// 단순 알림창
							deleteDialog = new CustomDialog(DeviceListActivity.this, R.string.device_delete_caution);
						} else {
							String message = String.format(getString(R.string.device_delete_desc), sdi.getItem2());
							deleteDialog = new CustomCheckBoxDialog(DeviceListActivity.this, message, okListener, cancelListener, false);
						}
						deleteDialog.show();
					} else {
						// Outside edit mode this button opens multi-live for the device without
						// checking its state.
						goPlay(MODE_LIVEMULTI, sdi);
					}
				}
			} else if (v.getId() == R.id.deviceNameView) {
				// 디바이스 리스트 텍스트를 눌렀을 경우
				if (!isEditMode) {
					SharedDataInfo sdi = (SharedDataInfo) v.getTag();
					DeviceInfo dCInfo = deviceAgent.getDeviceInfo(sdi.getItem1());
					// Unlike the multi-live button, the name opens multi-live only when the cached
					// device state is exactly ON, read from DeviceManager rather than from the
					// row.
					if (dCInfo.state == com.priveria.libs.hbird.device.StateDevice.ON) {
						goPlay(MODE_LIVEMULTI, sdi);
					}
				}
			} else if (v.getId() == R.id.viewCamera) {
				// 싱글 라이브 버튼을 눌렀을 경우
				if (!isEditMode) {
					SharedDataInfo sdi = (SharedDataInfo) v.getTag();
					// Camera rows hold a StateChannel in objItem1; only ON opens single live, and
					// every other state is ignored.
					if ((StateChannel) sdi.getObjItem1() == StateChannel.OFF) {
						return;
					} else if ((StateChannel) sdi.getObjItem1() == StateChannel.ON) {
						goPlay(MODE_LIVESINGLE, sdi);
					}
				}
			} else if (v.getId() == R.id.ivEvent) {
				if (!isEditMode) {
					SharedDataInfo sdi = (SharedDataInfo) v.getTag();
					// Playback opens when the channel is ON or when boolItem1, filled from
					// isCloudCamera, is set, so a cloud camera opens playback even while its
					// channel is off.
					if (sdi.getObjItem1() == StateChannel.ON || sdi.isBoolItem1()) {
						goPlay(MODE_PLAYBACK, sdi);
					}
				}
			}
		}
	};

	/**
	 * Handles the title bar, the bottom bar and the empty-list and retry buttons; search and
	 * time-lapse are ignored in edit mode.
	 */
	View.OnClickListener mTitleBottomOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ibTitleMenu:
					DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
					if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
						drawerLayout.openDrawer(GravityCompat.START);
					}
					break;

				case R.id.ibTitleRight1:
					// Simple Search
					if (!isEditMode) {
						Intent it = new Intent(DeviceListActivity.this, SimpliSearchSetActivity.class);
						startActivity(it);
					}
					break;

				case R.id.ibTitleRight2:
					// TimeLapse
					if (!isEditMode) {
						Intent it = new Intent(DeviceListActivity.this, TimeLapseSetActivity.class);
						startActivity(it);
					}
					break;

				case R.id.ibtn1:
					// The edit button toggles. In edit mode it saves the order the same way Back
					// does; outside edit mode it collapses the rows to headers and hides the other
					// title and bottom buttons.
					if (isEditMode) {
						startProgress();
						setSharedDeviceListSwap(true);
						final ArrayList<DeviceOrder> orderList = deviceListAdapter.getOrderList();
						deviceAgent.setOrder(orderList, new OnDeviceManagerListener() {

							@Override
							public void onDeviceManagerListener(DeviceManagerType type, boolean isSuccess, Object rec) {
								if (isSuccess) {
									// Same index update as in onBackPressed. Here edit mode is
									// left before the rows are rebuilt, so setDeviceList fills the
									// adapter that setEditMode has just created.
									for (DeviceOrder dOrder : orderList) {
										DeviceInfo device = deviceAgent.getDeviceInfoChannelSequence(dOrder.deviceId);
										for (int i = 0; i < device.cameraList.size(); i++) {
											device.cameraList.get(i).index = dOrder.cameraOrderList[i];
										}
									}
									setEditMode(false);
									setDeviceList();
									setTitleBottomVisible(true);
								} else {
									setSharedDeviceListSwap(true);
									showToastErrorMsg((Integer) rec);
								}
								stopProgress();
							}
						});

					} else {
						setEditMode(true);
						setTitleBottomVisible(false);
					}
					break;

				case R.id.ibtn3:
					// Switch mode
					if (isListViewMode) {
						// Flips between list and grid. updateDeviceList builds a new adapter with
						// the matching view mode and column count, and the choice is saved for the
						// next launch.
						isListViewMode = false;
						ibChangeListType.setSelected(false);
					} else {
						isListViewMode = true;
						ibChangeListType.setSelected(true);
					}
					updateDeviceList();
					SavePreferences.setListMode(isListViewMode);
					break;

				// The empty-list button and the add button both start registration;
				// onActivityResult reloads the list when it returns RESULT_OK.
				case R.id.btnCameraListNoDevice:
				case R.id.ibtn5:
					startActivityForResult(new Intent(DeviceListActivity.this, CameraRegistActivity.class), REQUEST_RESULT_REGIST_DEVICE);
					break;

				// Retry from the failed-load panel; a successful GET_LIST result hides the panel
				// again.
				case R.id.ibCameraListRefresh:
					startProgress();
					getDeviceList();
					break;
			}
		}
	};

	/**
	 * Dispatches drawer and header clicks by view id; the user id opens UserInfoActivity and
	 * btnBack reuses onBackPressed, edit-mode saving included.
	 */
	public void onClickNavigationMenu(View v) {
		switch (v.getId()) {
			case R.id.btnInfo:
				startActivity(new Intent(this, InfoActivity.class));
				break;

			case R.id.btnHelp:
				startActivity(new Intent(this, HelpActivity.class));
				break;

			case R.id.btnNotice:
				startActivity(new Intent(this, NoticeActivity.class));
				break;

			case R.id.btnMyPlan:
				startActivity(new Intent(this, MyPlanActivity.class));
				break;

			case R.id.btnLogout:
				// Logout needs confirmation; OK dismisses the dialog before calling
				// startLoginActivity with LOGOUT.
				android.view.View.OnClickListener okListener = new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cDialog.dismiss();
						startLoginActivity(LOGOUT);
					}
				};
				View.OnClickListener cancelListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cDialog.dismiss();
					}
				};
				cDialog = new CustomDialog(DeviceListActivity.this, R.string.do_logout, okListener, cancelListener);
				cDialog.show();
				break;

			case R.id.ibAlarm:
				// Flips the stored push preference, then reads it back so the button state and
				// toast follow the stored value.
				SavePreferences.setPushNotification(!SavePreferences.getPushNotification());
				ibAlarm.setSelected(SavePreferences.getPushNotification());
				showToast(ibAlarm.isSelected() ? getResources().getString(R.string.menu_alarm_on).toString() : getResources().getString(R.string.menu_alarm_off).toString());
				break;

			case R.id.tvUserId:
				startActivity(new Intent(this, UserInfoActivity.class));
				break;

			case R.id.btnBack:
				onBackPressed();
				break;
		}
	}

	/**
	 * Sets every device flag to the opposite of the mode (collapsed in edit mode, expanded outside
	 * it), reshapes the rows, then rebuilds the adapter. When leaving edit mode the swap call does
	 * nothing because isEditMode is already false, so callers restore camera rows first or refill
	 * them with setDeviceList.
	 */
	private void setEditMode(boolean enable) {
		this.isEditMode = enable;
		ibEditCamera.setSelected(isEditMode);

		for (int i = 0; i < deviceAgent.getDeviceList().size(); i++) {
			expanded[i] = !enable;
		}

		setSharedDeviceListSwap(false);
		updateDeviceList();
	}

	/**
	 * Opens the live screen for a push. With one channel event, that channel (the map key) opens
	 * in single live; with several, the whole device opens in multi-live with LIVE_MULTI_MAX true.
	 * rpm is cleared so the push is acted on only once.
	 */
	private void setPushSetup(String deviceId) {
		isPushMode = false;
		SharedDataInfo sdi = new SharedDataInfo();
		sdi.setItem1(deviceId);
		if (rpm.channelEvent.size() == 1) {
			sdi.setIntItem3(rpm.channelEvent.keySet().iterator().next());
		}
		int playMode = MODE_LIVESINGLE;
		if (rpm.channelEvent.size() > 1) {
			playMode = MODE_LIVEMULTI;
		}

		rpm = null;
		LOG.e(sdi.getItem1(), sdi.getIntItem3());
		this.goPlay(playMode, sdi, true);
	}

	/**
	 * Queues a start message, then builds and starts the intent unless the app is in the
	 * background, and queues a stop message. DEVICE_ID is always set; CAMERA_NUM is added for
	 * single live and playback, and PLAY_MODE tells those two apart (true for live).
	 * LIVE_MULTI_MAX goes only with multi-live.
	 */
	public void goPlay(int mode, SharedDataInfo sdi, boolean isLiveMultiMax) {
		resHandler.sendEmptyMessage(MQTT_REQUEST_DEVICE_LOGIN);
		if (!((WisenetLifeApplication) getApplication()).isAppBackground()) {
			Intent it = null;
			if (mode == MODE_LIVEMULTI) {
				// 멀티 라이브인 경우 디바이스 아이디를 넘기자
				it = new Intent(DeviceListActivity.this, MultiLiveActivity.class);
				it.putExtra("DEVICE_ID", sdi.getItem1());
			} else {
				// 멀티 라이브가 아닌 경우 디바이스 아이디와 카메라 번호를 같이 넘겨주자.
				it = new Intent(DeviceListActivity.this, LiveActivity.class);
				it.putExtra("DEVICE_ID", sdi.getItem1());
				it.putExtra("CAMERA_NUM", sdi.getIntItem3());
			}
			if (mode == MODE_LIVESINGLE) {
				it.putExtra("PLAY_MODE", true);
			} else if (mode == MODE_PLAYBACK) {
				it.putExtra("PLAY_MODE", false);
			}
			if (mode == MODE_LIVEMULTI) {
				it.putExtra("LIVE_MULTI_MAX", isLiveMultiMax);
			}
			startActivity(it);
			resHandler.sendEmptyMessage(MQTT_DEVICE_LOGIN_SUCCESS);
		}
	}

	/**
	 * Taps from rows use LIVE_MULTI_MAX false; only push handling passes true.
	 */
	public void goPlay(int mode, SharedDataInfo sdi) {
		goPlay(mode, sdi, false);
	}

	/**
	 * The result arrives in onDeviceManagerListener as GET_LIST.
	 */
	private void getDeviceList() {
		deviceAgent.getList(this);
	}

	/**
	 * Starts from an empty row list, one expanded flag per cached device (all true) and a new
	 * adapter; setDeviceList must follow to add the rows.
	 */
	private void resetDeviceList() {
		if (sharedDeviceList != null) {
			sharedDeviceList.clear();
		}
		expanded = new boolean[deviceAgent.getDeviceList().size()];
		for (int i = 0; i < deviceAgent.getDeviceList().size(); i++) {
			expanded[i] = true;
		}
		updateDeviceList();
	}

	/**
	 * Replaces the adapter, attaches a new drag helper and a new grid manager on each call, so
	 * view mode, edit flags and column count are applied together; removeAllViewsInLayout drops
	 * the old adapter's child views first.
	 */
	private void updateDeviceList() {
		rvDeviceList.removeAllViewsInLayout();
		deviceListAdapter = new DeviceListRecyclerViewAdapter(this, sharedDeviceList, deviceAgent.getDeviceList().size(), mContentOnClickListener, this);
		if (isListViewMode) {
			// View mode 1 is the list layout, 2 the grid.
			deviceListAdapter.setCurViewMode(1);
		} else {
			deviceListAdapter.setCurViewMode(2);
		}

		deviceListAdapter.setEditMode(isEditMode, expanded);
		rvDeviceList.setAdapter(deviceListAdapter);

		ItemTouchHelper.Callback callback = new CustomSimpleItemTouchHelperCallback(deviceListAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(rvDeviceList);

		int columnCount = getCameraColumCount();
		updateCameraListLayout(columnCount);
		deviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * Flattens the cached devices into rows in DeviceManager order. Two devices with 2 and 3
	 * cameras give 7 rows: header 0, its 2 cameras, header 1, its 3 cameras. It also enables
	 * search and time-lapse when any device supports them and dims them to 20% otherwise. Does
	 * nothing until an adapter exists.
	 */
	private void setDeviceList() {
		if (deviceListAdapter != null && sharedDeviceList != null) {
			sharedDeviceList.clear();
			if (deviceAgent.getDeviceList().size() > 0) {
				ArrayList<DeviceInfo> model = deviceAgent.getDeviceList();
				for (int i = 0; i < model.size(); i++) {
					DeviceInfo deviceApi = model.get(i);
					SharedDataInfo sdi = new SharedDataInfo();
					sdi.setItem1(deviceApi.id);
					sdi.setItem2(deviceApi.nickName);
					sdi.setItem3("");
					// Header row: intItem3 is the camera count and objItem1 the StateDevice.
					sdi.setIntItem1(1);
					sdi.setIntItem2(i);
					sdi.setIntItem3(deviceApi.cameraList.size());
					sdi.setObjItem1(deviceApi.state);
					sdi.setObjItem2(null);
					sharedDeviceList.add(sdi);
					// 디바이스의 채널 리스트를 추가한다.
					for (int j = 0; j < deviceApi.cameraList.size(); j++) {
						CameraInfo cm = deviceApi.cameraList.get(j);
						sdi = new SharedDataInfo();
						sdi.setItem1(cm.deviceId);
						sdi.setItem2(cm.nickName);
						sdi.setItem3(cm.mqttId);
						// Camera row: item1 is the owning device id, which is matched against
						// headers when rows are restored. intItem3 is the channel number, objItem1
						// the StateChannel and objItem2 the thumbnail stored in DBManager.
						sdi.setIntItem1(2);
						sdi.setIntItem2(i);
						sdi.setIntItem3(cm.channelNum);
						sdi.setObjItem1(cm.state);
						sdi.setObjItem2(dbManager.getDeviceChannelThumbnail(cm.deviceId, cm.channelNum));
						sdi.setBoolItem1(cm.isCloudCamera);
						sharedDeviceList.add(sdi);
					}
				}

				boolean isAnyDeviceForSimpliSearch = false;
				boolean isAnyDeviceForTimeLapse = false;
				for (int i = 0; i < model.size(); i++) {
					DeviceInfo deviceInfo = model.get(i);
					if (deviceInfo.isSimpliSearchDevice) {
						isAnyDeviceForSimpliSearch = true;
					}
					if (deviceInfo.isPaidDevice) {
						isAnyDeviceForTimeLapse = true;
					}
				}

				if (isAnyDeviceForSimpliSearch) {
					ibTitleRight1.setAlpha(1f);
					ibTitleRight1.setEnabled(true);
				} else {
					ibTitleRight1.setAlpha(0.2f);
					ibTitleRight1.setEnabled(false);
				}
				if (isAnyDeviceForTimeLapse) {
					ibTitleRight2.setAlpha(1f);
					ibTitleRight2.setEnabled(true);
				} else {
					ibTitleRight2.setAlpha(0.2f);
					ibTitleRight2.setEnabled(false);
				}
			} else {
				ibTitleRight1.setAlpha(0.2f);
				ibTitleRight1.setEnabled(false);
				ibTitleRight2.setAlpha(0.2f);
				ibTitleRight2.setEnabled(false);
			}

			deviceListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Edit mode hides the menu, search, time-lapse and add buttons; the edit button stays so the
	 * user can save.
	 */
	private void setTitleBottomVisible(boolean visible) {
		if (visible) {
			ibTitleMenu.setVisibility(View.VISIBLE);
			ibTitleRight1.setVisibility(View.VISIBLE);
			ibTitleRight2.setVisibility(View.VISIBLE);
			ibAddCamera.setVisibility(View.VISIBLE);
		} else {
			ibTitleMenu.setVisibility(View.GONE);
			ibTitleRight1.setVisibility(View.GONE);
			ibTitleRight2.setVisibility(View.GONE);
			ibAddCamera.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves camera rows in and out of the row list, in edit mode or when reset is true. Collapse
	 * (no flag true) saves the whole list to tempSharedDeviceList and keeps copies of header rows
	 * only. Restore (some flag true, or reset) inserts copies of every snapshot camera row after
	 * its header, matched by device id. Restoring needs an earlier collapse, because
	 * tempSharedDeviceList is set only there.
	 */
	private void setSharedDeviceListSwap(boolean reset) {
		if (isEditMode || reset) {
			boolean isAnyOpened = false;
			for (boolean opened : expanded) {
				if (opened) {
					isAnyOpened = true;
					break;
				}
			}
			// The size check is the only guard: when the list already matches the snapshot, a
			// further restore inserts nothing.
			if ((isAnyOpened || reset) && sharedDeviceList.size() != tempSharedDeviceList.size()) {
				// 자식 객체를 추가해준다.
				ArrayList<SharedDataInfo> sdiArray = (ArrayList<SharedDataInfo>) sharedDeviceList.clone();

				// Walks the cloned header list from the end, so inserting after row i never shifts
				// headers still to visit. With headers [D0, D1] and 2 and 3 cameras: D1's three go
				// in at 2, then D0's two at 1, giving D0, c, c, D1, c, c, c.
				for (int i = sdiArray.size() - 1; i >= 0; i--) {
					SharedDataInfo parentSdi = sdiArray.get(i);
					ArrayList<SharedDataInfo> tempArray = new ArrayList<SharedDataInfo>();
					for (int j = 0; j < tempSharedDeviceList.size(); j++) {
						SharedDataInfo childSdi = tempSharedDeviceList.get(j);
						if (childSdi.getIntItem1() == 2 && parentSdi.getItem1().equals(childSdi.getItem1())) {
							SharedDataInfo forAdd = new SharedDataInfo();
							forAdd.setItem1(childSdi.getItem1());
							forAdd.setItem2(childSdi.getItem2());
							forAdd.setItem3(childSdi.getItem3());
							forAdd.setIntItem1(childSdi.getIntItem1());
							forAdd.setIntItem2(childSdi.getIntItem2());
							forAdd.setIntItem3(childSdi.getIntItem3());
							forAdd.setObjItem1(childSdi.getObjItem1());
							forAdd.setObjItem2(childSdi.getObjItem2());
							forAdd.setBoolItem1(childSdi.isBoolItem1());
							tempArray.add(forAdd);
						}
					}
					sharedDeviceList.addAll(i + 1, tempArray);
				}
			} else if (!isAnyOpened) {
				// The snapshot is whatever the list holds at this moment, so it contains camera
				// rows only if they were present when this ran.
				tempSharedDeviceList = (ArrayList<SharedDataInfo>) sharedDeviceList.clone();
				// 모든 자식 객체를 제거해준다.
				sharedDeviceList.clear();
				for (int i = 0; i < tempSharedDeviceList.size(); i++) {
					SharedDataInfo tempSdi = tempSharedDeviceList.get(i);
					// Header copies leave out boolItem1, which camera rows use for the cloud flag.
					if (tempSdi.getIntItem1() == 1) {
						SharedDataInfo tempForAdd = new SharedDataInfo();
						tempForAdd.setItem1(tempSdi.getItem1());
						tempForAdd.setItem2(tempSdi.getItem2());
						tempForAdd.setItem3(tempSdi.getItem3());
						tempForAdd.setIntItem1(tempSdi.getIntItem1());
						tempForAdd.setIntItem2(tempSdi.getIntItem2());
						tempForAdd.setIntItem3(tempSdi.getIntItem3());
						tempForAdd.setObjItem1(tempSdi.getObjItem1());
						tempForAdd.setObjItem2(tempSdi.getObjItem2());
						sharedDeviceList.add(tempForAdd);
					}
				}
			}
		}
	}

	/**
	 * Called from the adapter's drag handle; uses the helper attached by the latest
	 * updateDeviceList.
	 */
	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		mItemTouchHelper.startDrag(viewHolder);
	}

	/**
	 * Every DeviceManager result is applied inside runOnUiThread because each branch touches views
	 * or the adapter.
	 */
	@Override
	public void onDeviceManagerListener(DeviceManagerType type, boolean isSuccess, Object rec) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (type) {
					case GET_LIST:
						// Device/ GetList
						if (isSuccess) {
							// resetDeviceList sizes expanded for the new device count and creates
							// the adapter before setDeviceList fills the rows, since setDeviceList
							// needs an adapter.
							resetDeviceList();
							// 디바이스 리스트를 만들고
							setDeviceList();
							// 디바이스 아이디가 없거나 추가된 데이터가 없는 상태에서는 편집모드 하단을 보이지 않게 함
							if (deviceAgent.getDeviceList().size() > 0) {
								// 모든 디바이스를 MQTT에 Bind 시킨다.
								((BaseApplication) getApplication()).bindDeviceWithMqtt();
								bottomBar.setVisibility(View.VISIBLE);
								layCameraListNoDevice.setVisibility(View.GONE);
								// Reapplies the current mode to the new rows; in edit mode this
								// collapses them to headers again.
								setEditMode(isEditMode);
							} else {
								// With no devices, edit mode is switched off and the empty panel
								// with its add button is shown.
								isEditMode = false;
								setEditMode(isEditMode);
								bottomBar.setVisibility(View.GONE);
								layCameraListNoDevice.setVisibility(View.VISIBLE);
							}
							layCameraListRefresh.setVisibility(View.GONE);
						} else {
							// A load failure shows the retry panel; edit mode is cleared without
							// rebuilding the list.
							isEditMode = false;
							bottomBar.setVisibility(View.GONE);
							layCameraListNoDevice.setVisibility(View.GONE);
							layCameraListRefresh.setVisibility(View.VISIBLE);
						}
						setTitleBottomVisible(true);
						stopProgress();
						break;
					// Same completion as the local setOrder callbacks, for a SET_ORDER result
					// delivered here.
					case SET_ORDER:
						if (isSuccess) {
							setDeviceList();
							setEditMode(false);
							setTitleBottomVisible(true);
						} else {
							showToastErrorMsg((Integer) rec);
						}
						stopProgress();
						break;

					case CHANGE_STATE:
						LOG.e("CHANGE_STATE", "requeestConnection");
						// Updates both the cached DeviceInfo and the matching rows, so the adapter
						// redraws without a rebuild; the reported device must be in the cache.
						DeviceStateResponse dsr = (DeviceStateResponse) rec;
						DeviceInfo deviceInfo = deviceAgent.getDeviceInfo(dsr.getDeviceId());

						deviceInfo.state = dsr.getDeviceState();
						// If getChannelState throws, the loop stops there, cameras not yet reached
						// keep their old state, and the error is only printed.
						try {
							for (CameraInfo ci : deviceInfo.cameraList) {
								ci.state = dsr.getChannelState(ci.channelNum);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						try {
							for (SharedDataInfo sdi : sharedDeviceList) {
								if (sdi.getItem1().equals(dsr.getDeviceId())) {
									// Headers take the device state; camera rows look up the state
									// of their channel number held in intItem3.
									if (sdi.getIntItem1() == 1) {
										sdi.setObjItem1(dsr.getDeviceState());
									} else {
										sdi.setObjItem1(dsr.getChannelState(sdi.getIntItem3()));
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						refreshDeviceList();
						
						// A pending push for this device is consumed by the first state report for
						// it; the live screen opens only if that report says ON.
						if (isPushMode) {
							if (rpm.deviceId.equals(dsr.getDeviceId())) {
								isPushMode = false;
								if (deviceInfo.state == StateDevice.ON) {
									setPushSetup(deviceInfo.id);
								}
							}
						}
						break;

					default:
						break;
				}
			}
		});
	}

	/**
	 * Redraws from the current rows without rebuilding the adapter.
	 */
	private void refreshDeviceList() {
		if (deviceListAdapter != null) {
			deviceListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Refreshes the auth token, then reloads the list; on failure progress is stopped here because
	 * no GET_LIST result will follow.
	 */
	private void setRefreshToken(String userId, String userPassword) {
		userAgent.refreshToken(new OnUserAgentListener() {

			@Override
			public void onUserAgentListener(UserAgentType type, boolean isSuccess, Object rec) {
				if (isSuccess) {
					getDeviceList();
				} else {
					// 새로고침에 실패한 경우라면 여기서 종료 시켜준다.
					showToastErrorMsg((Integer) rec);
					stopProgress();
				}
			}
		});
	}

	/**
	 * Progress control for resHandler messages; the login fail and timeout codes also show an
	 * error dialog.
	 */
	public void handleMessage(Message msg) {
		LOG.d("UIHandler what : " + msg.what);
		switch (msg.what) {
			case MQTT_REQUEST_DEVICE_LOGIN:
				startProgress();
				break;

			case MQTT_DEVICE_LOGIN_SUCCESS:
				stopProgress();
				break;

			case MQTT_DEVICE_LOGIN_FAIL:
				stopProgress();
				showCustomDialog(R.string.invalid_id_and_password);
				break;

			case MQTT_DEVICE_LOGIN_TIMEOUT:
				stopProgress();
				showCustomDialog(R.string.error_network);
				break;
		}
	}
}
