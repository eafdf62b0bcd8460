/*
 * A nickname editor for one device and its camera channels. It fills one EditText for the device
 * and one inflated row per camera from the channel-ordered DeviceInfo. Leaving by the back arrow
 * or system back asks whether to save when any name differs, while the title-right button saves
 * directly. A save sends every name in one setNickname request. On success the names are written
 * into the DeviceInfo returned by getDeviceInfoChannelSequence and the screen closes; on failure a
 * dialog is shown and the screen stays open.
 */
package com.priveria.wisenetlife.android.activity.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.OnDeviceManagerListener;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.device.model.CameraNickname;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.device.model.DeviceNickname;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.CustomTextWatcher;

import java.util.ArrayList;

public class SetupNameListActivity extends RootActivity {

	private LinearLayout	layList;
	private ArrayList<EditText>	etCameraName;
	private EditText		etDeviceName;

	private DeviceManager	deviceManager = DeviceManager.getInstance();
	private DeviceInfo		deviceInfo;
	private String			deviceId;

	/**
	 * Accepts one or more characters, each of which is one of @ # ^ ( ) _ - [ ], a Unicode letter,
	 * a space or a digit. For example "Cam_1 (door)" matches and "a.b" does not.
	 */
	private String pattern = "^[@#^()_\\-\\[\\]\\p{L} 0-9]+$";
	private CustomDialog cDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_namelist);

		Intent intent = getIntent();
		deviceId = intent.getStringExtra("DEVICE_ID");
		if (deviceId != null && !"".equals(deviceId)) {
			// deviceInfo stays null when the extra is missing or empty.
			deviceInfo = deviceManager.getDeviceInfoChannelSequence(deviceId);
		}

		findViewById(R.id.btnTitleRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkNameChanged()) {
					saveNicknames();
				} else {
					finish();
				}
			}
		});

		findViewById(R.id.ibTitleBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkNameChanged()) {
					View.OnClickListener l1 = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cDialog.dismiss();
							saveNicknames();
						}
					};

					View.OnClickListener l2 = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cDialog.dismiss();
							finish();
						}
					};

					cDialog = new CustomDialog(SetupNameListActivity.this, R.string.device_setup_change_nickname, l1, l2);
					cDialog.show();
				} else {
					finish();
				}
			}
		});

		layList = findViewById(R.id.layList);
		etDeviceName = findViewById(R.id.etDeviceName);

		etDeviceName.addTextChangedListener(new CustomTextWatcher(etDeviceName, pattern, false, CustomTextWatcher.EXCEPTION_NAME_FILTER, cbTextChgange));
	}

	CustomTextWatcher.TextChangeCallback cbTextChgange = new CustomTextWatcher.TextChangeCallback() {
		@Override
		public void TextChanged() {}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// The list is built only on the first resume, so edits survive the activity being paused
		// and resumed.
		if (etCameraName == null) {
			resetList();
		}
	}

	@Override
	public void onBackPressed() {
		if(checkNameChanged()) {
			View.OnClickListener l1 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cDialog.dismiss();
					saveNicknames();
				}
			};

			View.OnClickListener l2 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cDialog.dismiss();
					finish();
				}
			};

			cDialog = new CustomDialog(SetupNameListActivity.this, R.string.device_setup_change_nickname, l1, l2);
			cDialog.show();
		} else {
			finish();
		}
	}

	/**
	 * Drops the old EditText references and row views, then rebuilds both from deviceInfo.
	 */
	private void resetList() {
		if(etCameraName != null) {
			etCameraName.clear();
			etCameraName = null;
		}
		etCameraName = new ArrayList<>();
		layList.removeAllViewsInLayout();
		setList();
	}

	private void setList() {
		etDeviceName.setText(deviceInfo.nickName);
		etDeviceName.setSelection(etDeviceName.length());
		// Rows follow cameraList order, so etCameraName index i matches cameraList.get(i).
		// checkNameChanged and saveNicknames both rely on that.
		for (CameraInfo channel : deviceInfo.cameraList) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.view_item_devicelist_row, null);
			final TextView tvNo = view.findViewById(R.id.tvTitle);
			// The channel number is zero-padded to two digits, so channel 3 shows as "CH 03".
			tvNo.setText(String.format("CH %02d", channel.channelNum));
			final EditText etName = view.findViewById(R.id.etContent);
			etName.setText(channel.nickName);
			etName.addTextChangedListener(new CustomTextWatcher(etName, pattern, false, CustomTextWatcher.EXCEPTION_NAME_FILTER, cbTextChgange));
			etCameraName.add(etName);
			layList.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The device name is checked first, then each camera name by position; the first difference
	 * returns true.
	 */
	private boolean checkNameChanged() {
		if(!deviceInfo.nickName.equals(etDeviceName.getText().toString())) {
			return true;
		}
		for(int i = 0 ; i < etCameraName.size(); i++) {
			final String name = etCameraName.get(i).getText().toString();
			if(!deviceInfo.cameraList.get(i).nickName.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private void saveNicknames() {
		startProgress();

		final CameraNickname[] cNicknameArray = new CameraNickname[etCameraName.size()];
		for(int i = 0 ; i < etCameraName.size(); i++) {
			// Subdevice ids come from the list position, not channelNum: the third row is sent as
			// "3".
			cNicknameArray[i] = new CameraNickname("" + (i + 1), (etCameraName.get(i)).getText().toString());
		}

		DeviceNickname deviceNickname = new DeviceNickname(deviceId, etDeviceName.getText().toString(),cNicknameArray);
		deviceManager.setNickname(deviceNickname, new OnDeviceManagerListener() {
			@Override
			public void onDeviceManagerListener(DeviceManager.DeviceManagerType deviceType, boolean result, Object obj) {
				stopProgress();
				if (result) {
					final DeviceInfo deviceInfo = deviceManager.getDeviceInfoChannelSequence(deviceId);
					deviceInfo.nickName = etDeviceName.getText().toString();

					// Camera names are copied back by position only when the camera count still
					// equals the number of names sent.
					if (deviceInfo.cameraList.size() == cNicknameArray.length) {
						for (int i = 0; i < deviceInfo.cameraList.size(); i++) {
							CameraInfo camera = deviceInfo.cameraList.get(i);
							camera.nickName = cNicknameArray[i].subdeviceNickname;
						}
					}

					finish();
				} else {
					// The screen stays open after a failure so the edits can be retried.
					showCustomDialog(R.string.device_setup_change_nickname_fail);
				}
			}
		});
	}
}
