/*
 * Shows one page of text-search results for a device camera channel as a grid of thumbnails, and
 * lets the user check up to 45 items on the page for deletion. The query comes from Intent extras
 * read in onCreate. sendMoreData asks DeviceManager for a page, and the listener posts the result
 * to MainHandler, so handleMessage runs on the thread that created the activity. handleMessage
 * copies searchList into sharedSearchList, the list the adapter shows, then refreshes the page
 * label and arrow buttons. A confirmed delete reloads the page, and screen rotation rebuilds the
 * grid with 3 or 5 columns while keeping delete mode and its checks.
 */
package com.priveria.wisenetlife.android.activity.simplisearch;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.OnDeviceManagerListener;
import com.priveria.libs.hbird.device.model.SimpliSearchInfo;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.activity.SpacesItemDecoration;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.CustomEndlessScrollListener;
import com.priveria.wisenetlife.android.common.SharedDataInfo;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SimpliSearchListActivity extends RootActivity {
	/**
	 * Raw items of the page last received; entry i here matches entry i of sharedSearchList, which
	 * onItemPlay relies on.
	 */
	private ArrayList<SimpliSearchInfo> searchList = new ArrayList<>();
	/**
	 * The same instance is handed to every new adapter and only cleared or filled in place, so the
	 * adapter always sees its current contents.
	 */
	public ArrayList<SharedDataInfo> sharedSearchList;
	private SearchListRecyclerViewAdapter searchListAdapter;
	private RecyclerView rvSearchList;
	private CustomEndlessScrollListener cScrollListener;
	private SpacesItemDecoration itemDecoration;

	private CustomDialog cDialog;
	private View titleBarButton;
	private View titleDelete;

	private CheckBox cbChecked;
	private TextView tvCheckCount;
	private TextView tvNothingResult;

	private ImageButton ibLeftPage;
	private ImageButton ibRightPage;
	private TextView tvPageNum;

	/**
	 * Thumbnail cache whose capacity and entry sizes are both counted in bytes.
	 */
	private LruCache<String, Bitmap> mMemoryCache;

	private String deviceId;
	private int channelNum;
	private String searchText;
	private String startTime;
	private String finishTime;

	/**
	 * 1-based page number sent with each search request.
	 */
	private int curPage = 1;
	private int totalPage = 1;
	private int totalCount = 0;
	/**
	 * Serves both as the page size in setPageNum and as the cap on how many items select-all
	 * checks.
	 */
	private final int MAX_DELETE_COUNT = 45;

	private final DeviceManager deviceAgent = DeviceManager.getInstance();

	private final int ATARTACTIVITY_PLAYER = 2;
	private final int MSG_MORE_DATA   	  	= 11111;
	private final int MSG_DELETE_DATA	  	= 22222;
	private final int MSG_ERROR		      	= 99999;

	/**
	 * Holds the activity weakly so a pending message does not keep a destroyed activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	private static class MainHandler extends Handler {
		private final WeakReference<SimpliSearchListActivity> mActivity;

		public MainHandler(SimpliSearchListActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SimpliSearchListActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
	private final MainHandler resHandler = new MainHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simplisearchlist);

		Intent intent = getIntent();
		deviceId = intent.getStringExtra("DEVICE_ID");
		channelNum = intent.getIntExtra("CAMERA_NUM", 1);
		searchText = intent.getStringExtra("SEARCH_TEXT");
		startTime = intent.getStringExtra("START_TIME_TEXT");
		finishTime = intent.getStringExtra("FINISH_TIME_TEXT");

		titleBarButton = findViewById(R.id.titleBarButton);
		titleDelete = findViewById(R.id.titleDelete);

		cbChecked = (CheckBox)findViewById(R.id.cbChecked);
		// The checkbox only shows state; taps on the laySelectAll row toggle it in
		// mOnClickListener.
		cbChecked.setFocusable(false);
		cbChecked.setClickable(false);
		tvCheckCount = (TextView)findViewById(R.id.tvCheckCount);

		findViewById(R.id.ibTitleRight1).setOnClickListener(mOnClickListener);
		findViewById(R.id.btnDeleteOK).setOnClickListener(mOnClickListener);
		findViewById(R.id.btnDeleteCancel).setOnClickListener(mOnClickListener);
		findViewById(R.id.laySelectAll).setOnClickListener(mOnClickListener);

		ibLeftPage = (ImageButton)findViewById(R.id.ibLeftPage);
		ibLeftPage.setOnClickListener(mOnClickListener);
		ibRightPage = (ImageButton)findViewById(R.id.ibRightPage);
		ibRightPage.setOnClickListener(mOnClickListener);
		tvPageNum = (TextView)findViewById(R.id.tvPageNum);

		rvSearchList = (RecyclerView) findViewById(R.id.rvSearchList);
		tvNothingResult = (TextView)findViewById(R.id.tvNothingResult);

		final int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// getMemoryClass is in megabytes, so this is a quarter of it in bytes; a memory class of
		// 128 gives 33554432 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
		{
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		// Must run here because onResume calls sendMoreData, which needs sharedSearchList and
		// searchListAdapter to exist.
		resetSearchListLayout(getCameraColumCount());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current page each time the activity returns to the foreground, including
		// coming back from the player.
		sendMoreData(curPage);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Delete state and checks are read before resetSearchListLayout replaces the adapter,
		// which would discard them.
		boolean bDeleteMode = searchListAdapter.isDeleteMode();
		ArrayList<Integer> checkedList = null;
		if( bDeleteMode ) {
			checkedList  = searchListAdapter.getCheckedList();
		}

		resetSearchListLayout(getCameraColumCount());
		// Refills sharedSearchList from the already loaded searchList so the new adapter shows the
		// same page without a new request.
		setDeviceList(0);
		if( bDeleteMode && sharedSearchList.size() > 0) {
			searchListAdapter.setDeleteMode(true, sharedSearchList.size());
			if(checkedList != null) {
				searchListAdapter.setCheckedList(checkedList);
			}
		}
	}

	private int getCameraColumCount() {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return 3;
		} else {
			return 5;
		}
	}

	private void resetSearchListLayout(int colum) {

		rvSearchList.removeAllViewsInLayout();

		if(sharedSearchList == null) {
			sharedSearchList = new ArrayList<>();
		}

		searchListAdapter = new SearchListRecyclerViewAdapter(this, sharedSearchList, mMemoryCache, callback);
		rvSearchList.setAdapter(searchListAdapter);

		final int mSpanCount = colum;
		GridLayoutManager mLayoutManager = new GridLayoutManager(this, mSpanCount);
		rvSearchList.setLayoutManager(mLayoutManager);
		rvSearchList.setHasFixedSize(true);
		// Removing the old decoration first keeps spacing from being added again on every rebuild.
		if(itemDecoration != null) {
			rvSearchList.removeItemDecoration(itemDecoration);
		}
		// With COMPLEX_UNIT_PX the value comes back unchanged, so the spacing is 2 pixels.
		itemDecoration = new SpacesItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics()));
		rvSearchList.addItemDecoration(itemDecoration);
	}

	/**
	 * A startIndex of 0 replaces the shown list; any other value appends searchList entries from
	 * that index onward.
	 */
	private void setDeviceList(int startIndex) {

		if(sharedSearchList != null) {
			if(startIndex == 0) {
				sharedSearchList.clear();
			}
			if(searchList.size() > 0) {

				rvSearchList.setVisibility(View.VISIBLE);
				tvNothingResult.setVisibility(View.GONE);
				for(int i=startIndex; i<searchList.size(); i++) {
					SimpliSearchInfo item = searchList.get(i);
					SharedDataInfo sharedData = new SharedDataInfo();
					// intItem1 keeps the position in searchList, and longItem1 keeps evideoId, the
					// id later sent for deletion.
					sharedData.setIntItem1(i);
					sharedData.setIntItem2(item.confidence);
					sharedData.setItem1(deviceId);
					sharedData.setItem2(searchText);
					sharedData.setItem3(getSearchVideoTimeString(item.videoTime));
					sharedData.setItem4(item.imageId);
					sharedData.setItem5(item.thumbnail);
					sharedData.setLongItem1(item.evideoId);
					sharedSearchList.add(sharedData);
				}
				searchListAdapter.notifyDataSetChanged();
			} else {
				rvSearchList.setVisibility(View.GONE);
				tvNothingResult.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reformats the server time, dropping the year and the 'T' separator; text that does not match
	 * the input pattern yields an empty string.
	 */
	public String getSearchVideoTimeString(String sQueryTime) {
		String sDateResult = null;
		try {
			SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date d = dateFormat1.parse(sQueryTime);
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd"+" "+"HH:mm:ss");
			sDateResult = dateFormat2.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
			sDateResult = "";
		}
		return sDateResult;
	}

	private void setTextViewCheckedCount(int count) {
		// The cap is the page size up to 45: a page of 12 items gives 12, a page of 60 gives 45.
		// The checkbox is ticked only when the count reaches it.
		int curMaxCount = (sharedSearchList.size() < MAX_DELETE_COUNT) ? sharedSearchList.size() : MAX_DELETE_COUNT;
		cbChecked.setChecked(count==curMaxCount);
		tvCheckCount.setText(String.format(getString(R.string.playback_event_delete_select_all), count, curMaxCount));
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
				case R.id.ibTitleRight1:
					// Entering delete mode starts with nothing checked and disables both page
					// arrows.
					setTextViewCheckedCount(0);
					titleBarButton.setVisibility(View.GONE);
					titleDelete.setVisibility(View.VISIBLE);


					searchListAdapter.setDeleteMode(true, sharedSearchList.size());
					searchListAdapter.notifyDataSetChanged();
					setPageNum(false);
					break;
				case R.id.btnDeleteOK:
					// Holds positions in sharedSearchList, not item ids.
					final ArrayList<Integer> list = searchListAdapter.getCheckedList();
					// With nothing checked, OK just leaves delete mode the same way Cancel does.
					if(list.size() > 0) {
						View.OnClickListener okListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cDialog.dismiss();

								// Turns the checked positions into evideoId values before the list
								// can change.
								long[] deleteIdList = new long[list.size()];
								for(int i=0; i<list.size(); i++) {
									int index = list.get(i);
									SharedDataInfo item = sharedSearchList.get(index);
									deleteIdList[i] = item.getLongItem1();
								}
								deleteData(deleteIdList);
							}
						};
						View.OnClickListener cancelListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cDialog.dismiss();
							}
						};

						cDialog = new CustomDialog(SimpliSearchListActivity.this, Integer.valueOf(R.string.playback_event_delete_desc), okListener, cancelListener);
						cDialog.show();
					} else {
						titleBarButton.setVisibility(View.VISIBLE);
						titleDelete.setVisibility(View.GONE);
						searchListAdapter.setDeleteMode(false);
						searchListAdapter.notifyDataSetChanged();
						setPageNum(true);
					}
					break;
				case R.id.btnDeleteCancel:
					titleBarButton.setVisibility(View.VISIBLE);
					titleDelete.setVisibility(View.GONE);
					searchListAdapter.setDeleteMode(false);
					searchListAdapter.notifyDataSetChanged();
					setPageNum(true);
					break;
				case R.id.laySelectAll:
					// Toggles against the checkbox's current state: if ticked, everything is
					// unchecked; otherwise up to the cap is checked.
					int curMaxCount = (sharedSearchList.size() < MAX_DELETE_COUNT) ? sharedSearchList.size() : MAX_DELETE_COUNT;
					boolean bChecked = cbChecked.isChecked();
					if( bChecked ) {
						setTextViewCheckedCount(0);
					} else {
						setTextViewCheckedCount(curMaxCount);
					}

					searchListAdapter.setAllCheckedListCount(!bChecked, curMaxCount);
					searchListAdapter.notifyDataSetChanged();

					cbChecked.setChecked(!bChecked);
					break;
				// The arrows are enabled only while setPageNum finds a page on that side, which
				// keeps curPage between 1 and totalPage.
				case R.id.ibLeftPage :
					curPage--;
					setPageNum(true);
					sendMoreData(curPage);
					break;
				case R.id.ibRightPage :
					curPage++;
					setPageNum(true);
					sendMoreData(curPage);
					break;
			}
		}
	};

	private void setPageNum(boolean EnabledButton) {
		// For example, a totalCount of 100 gives 3 pages, 45 gives 1; no result still shows page 1.
		totalPage = Math.max(1, (totalCount + MAX_DELETE_COUNT - 1) / MAX_DELETE_COUNT);
		tvPageNum.setText(String.format(getString(R.string.simplisearch_page_num),curPage,totalPage));
		if(EnabledButton) {
			// The left arrow is dimmed and disabled on page 1, the right one on the last page.
			if( curPage-1 <= 0) {
				ibLeftPage.setAlpha(0.4f);
				ibLeftPage.setEnabled(false);
			} else {
				ibLeftPage.setAlpha(1.0f);
				ibLeftPage.setEnabled(true);
			}

			if( curPage+1 > totalPage ) {
				ibRightPage.setAlpha(0.4f);
				ibRightPage.setEnabled(false);
			} else {
				ibRightPage.setAlpha(1.0f);
				ibRightPage.setEnabled(true);
			}
		} else {
			// In delete mode both arrows stay off so the checked positions always refer to the
			// page on screen.
			ibLeftPage.setAlpha(0.4f);
			ibLeftPage.setEnabled(false);
			ibRightPage.setAlpha(0.4f);
			ibRightPage.setEnabled(false);
		}
	}

	/**
	 * The parameter shadows the field of the same name. Both lists are cleared before the request
	 * so the grid empties while loading.
	 */
	private void sendMoreData(int curPage) {
		searchList.clear();
		sharedSearchList.clear();
		searchListAdapter.notifyDataSetChanged();

		startProgress();
		deviceAgent.getTextSearch(deviceId, channelNum, searchText, startTime, finishTime, curPage, new OnDeviceManagerListener() {
			@Override
			public void onDeviceManagerListener(DeviceManager.DeviceManagerType deviceManagerType, boolean success, Object o) {
				// The response is an Object array: element 0 is the total result count on success
				// or an error code on failure, and element 1 is the item list.
				final Object[] objInfo = (Object[])o;
				Message msg = new Message();
				if( success ) {
					msg.what = MSG_MORE_DATA;
					msg.obj  = objInfo[1];
					msg.arg1 = (int)objInfo[0];
				} else {
					msg.what = MSG_ERROR;
					msg.arg1 = (int)objInfo[0];
				}
				// The listener may run on another thread, so UI work is left to handleMessage
				// through resHandler.
				resHandler.sendMessage(msg);
				stopProgress();
			}
		});
	}

	// 리스트에서 모든 아이템이 체크로 인해서 삭제가 되엇을 경우 currentpage-가 된 상태로 재호출 해야됨.
	private void deleteData(final long[] deleteList) {
		startProgress();
		deviceAgent.delEventVideoList(deviceId, deleteList, new OnDeviceManagerListener() {
			@Override
			public void onDeviceManagerListener(DeviceManager.DeviceManagerType deviceManagerType, boolean success, Object o) {
				Message msg = new Message();
				if( success ) {
					msg.what = MSG_DELETE_DATA;
					// Carries how many items were deleted, compared later with the page size to
					// detect an emptied page.
					msg.arg1 = deleteList.length;
				} else {
					msg.what = MSG_ERROR;
					msg.arg1 = (int)o;
				}
				resHandler.sendMessage(msg);
				stopProgress();
			}
		});
	}

	public void handleMessage(Message msg) {
		// arg1 is the total across all pages and drives totalPage in setPageNum.
		if (msg.what == MSG_MORE_DATA) {
			totalCount = msg.arg1;
			ArrayList<SimpliSearchInfo> tmpList = (ArrayList<SimpliSearchInfo>)msg.obj;
			searchList.clear();
			searchList.addAll(tmpList);
			setDeviceList(0);
			searchListAdapter.notifyDataSetChanged();
			// If delete mode is still active, the arrows stay disabled.
			setPageNum(!searchListAdapter.isDeleteMode());
		} else if (msg.what == MSG_DELETE_DATA) {
			titleBarButton.setVisibility(View.VISIBLE);
			titleDelete.setVisibility(View.GONE);
			searchListAdapter.setDeleteMode(false);
			// 삭제 후에 데이터가 없을 경우에는 이전 페이지로 이동
			if( msg.arg1 == sharedSearchList.size() ) {
				if( curPage == totalPage && curPage > 1 ) {
					curPage--;
				}
			}
			setPageNum(true);
			// Reloads curPage. If the delete emptied the last page, curPage has just been moved back
			// one.
			sendMoreData(curPage);
		} else if (msg.what == MSG_ERROR) {
			showCustomDialogErrorMsg(msg.arg1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == ATARTACTIVITY_PLAYER) {
			if(resultCode == RESULT_OK) {
				sendMoreData(curPage);
			}
		}
	}

	SearchListRecyclerViewAdapter.ItemClickCallback callback = new SearchListRecyclerViewAdapter.ItemClickCallback() {
		@Override
		public void onItemPlay(int index) {
			// The adapter's index can be used on searchList because setDeviceList keeps both lists
			// in the same order.
			SimpliSearchInfo item = searchList.get(index);
			Intent intent = new Intent(SimpliSearchListActivity.this, SearchPlayerActivity.class);
			intent.putExtra("SEARCH_INDEX", index);
			// The whole page is passed with the chosen index so the player can step through the
			// other results.
			intent.putParcelableArrayListExtra("SEARCH_LIST", searchList);
			startActivity(intent);
		}

		@Override
		public void onItemCheck(ArrayList<Integer> list) {
			// Keeps the "n of max" label and the select-all checkbox in step with the adapter's
			// checks.
			setTextViewCheckedCount(list.size());
		}
	};
}
