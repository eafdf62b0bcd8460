/*
 * Adapts a flat list in which each device header row (type 1) is followed by its camera channel
 * rows (type 2). The row type is read from each SharedDataInfo's getIntItem1, and getIntItem2
 * gives the device index. The list or grid mode picks the channel layout, and edit mode shows the
 * delete, drag and expand controls. In edit mode the channels of collapsed devices are hidden,
 * using the expanded array indexed by device. Every control reports clicks to one shared listener,
 * tagged with the row's data. Drag handles ask OnStartDragListener to begin a drag, and the touch
 * helper calls onItemMove, which swaps entries in deviceList. getOrderList then reads the
 * resulting order back as DeviceOrder objects.
 */
package com.priveria.wisenetlife.android.activity.devicelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.libs.hbird.device.StateChannel;
import com.priveria.libs.hbird.device.StateDevice;
import com.priveria.libs.hbird.device.model.DeviceOrder;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.SpacesItemDecoration;
import com.priveria.wisenetlife.android.common.SharedDataInfo;
import com.priveria.wisenetlife.android.db.DBManager;
import com.priveria.wisenetlife.android.widget.dragnsorthelper.ItemTouchHelperAdapter;
import com.priveria.wisenetlife.android.widget.dragnsorthelper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    public static final int ITEMTYPE_DEVICE = 1;
    public static final int ITEMTYPE_CHANNEL = 2;
    public static final int ViewMode_List = 1;
    public static final int ViewMode_Grid = 2;
    /**
     * Read both when binding rows and by the device drag handle's touch listener, which starts
     * drags only while this is true.
     */
    protected boolean mEditMode;
    public ItemTouchHelper mItemTouchHelper;
    SpacesItemDecoration spacesItemDecoration;
    private Context mContext;
    private int curViewMode = ViewMode_List;
    private ArrayList<SharedDataInfo> deviceList = new ArrayList<SharedDataInfo>();
    private View.OnClickListener mReciveOnClickListener;
    /**
     * One flag per device, indexed by a row's getIntItem2. The array is stored as passed to
     * setEditMode, so the caller sees changes made by setExpandedAll. Edit-mode binding indexes
     * it, so setEditMode must supply it first.
     */
    private boolean[] expanded;
    private int deviceCount = 0;
    private final OnStartDragListener mDragStartListener;
    /**
     * Used by onItemMove so that the chain of swaps for one move runs as a single block.
     */
    private Object objectLock = new Object();
    private DBManager dbManager;

    /**
     * The list is stored, not copied, so moves and removals made here also reorder the caller's
     * list.
     */
    public DeviceListRecyclerViewAdapter(Context context, @NonNull ArrayList<SharedDataInfo> deviceList, @NonNull int deviceCount, @NonNull View.OnClickListener onClickListener, @NonNull OnStartDragListener dragLlistener) {
        this.mContext = context;
        dbManager = DBManager.getInstance(mContext);
        this.deviceList = deviceList;
        this.deviceCount = deviceCount;
        this.mReciveOnClickListener = onClickListener;
        mDragStartListener = dragLlistener;
    }

    /**
     * Returns true only when the array exists, is non-empty and holds no true entry. A null or
     * empty array gives false, which keeps the device drag handle disabled in edit mode.
     */
    public boolean getCollapseAll() {
        boolean isAllCollapse = false;
        if (expanded != null && expanded.length > 0) {
            isAllCollapse = true;
            for (int count = 0; count < expanded.length; count++) {
                if (expanded[count])
                    isAllCollapse = false;
            }
        }
        return isAllCollapse;
    }

    /**
     * Does not notify the adapter, so the caller must trigger a rebind for the change to show.
     */
    public void setExpandedAll(boolean isExpand) {
        for (int count = 0; count < expanded.length; count++) {
            expanded[count] = isExpand;
        }
    }

    /**
     * Replaces the expand flags and rebinds every row, because both edit controls and channel
     * visibility depend on these values.
     */
    public void setEditMode(boolean editMode, boolean[] isExpand) {
        this.mEditMode = editMode;
        this.expanded = isExpand;
        notifyDataSetChanged();
    }

    public void setCurViewMode(int curViewMode) {
        this.curViewMode = curViewMode;
        notifyDataSetChanged();
    }

    /**
     * Builds one DeviceOrder per device in list order. On a device row, getIntItem3 sets the array
     * length. On a channel row, getIntItem3 is a 1-based slot that receives the channel's position
     * under its device. Example: a device with 3 channels whose rows carry 2, 3, 1 yields cameraID
     * [3, 1, 2].
     */
    public ArrayList<DeviceOrder> getOrderList() {
        ArrayList<DeviceOrder> ret = new ArrayList<DeviceOrder>();
        String deviceID = "";
        int[] cameraID = null;
        int chNo = 1;

        for (int i = 0; i < deviceList.size(); i++) {
            SharedDataInfo data = deviceList.get(i);
            if (data.getIntItem1() == 1) {
                // The previous device's entry is saved when the next header arrives, except at the
                // first row, where there is nothing to save yet.
                if (i != 0)
                    ret.add(new DeviceOrder(deviceID, cameraID));
                deviceID = "";
                cameraID = new int[data.getIntItem3()];

                deviceID = data.getItem1();
                // Channel positions count again from 1 under each device.
                chNo = 1;
            } else if (data.getIntItem1() == 2) {
                cameraID[data.getIntItem3() - 1] = chNo;
                chNo++;
            }
        }

        // The last device is saved after the loop. An empty list gives a single entry with an
        // empty ID and a null array.
        ret.add(new DeviceOrder(deviceID, cameraID));

        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type value doubles as the view type, so it matches ITEMTYPE_DEVICE or
        // ITEMTYPE_CHANNEL in onCreateViewHolder.
        return deviceList.get(position).getIntItem1();
    }

    @Override
    public int getItemCount() {
        return this.deviceList.size();
    }

    public Object getItem(int position) {
        return this.deviceList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = null;

        if (viewType == ITEMTYPE_DEVICE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_list, parent, false);
            return new DeviceViewHolder(v);
        } else if (viewType == ITEMTYPE_CHANNEL) {
            // Channel rows inflate a list or grid layout, chosen by curViewMode when the holder is
            // created.
            if (curViewMode == ViewMode_List)
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_camera_list, parent, false);
            else if (curViewMode == ViewMode_Grid)
                v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_camera_grid, parent, false);

            return new CameraViewHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        SharedDataInfo data = (SharedDataInfo) getItem(position);

        if (holder instanceof DeviceViewHolder) {
            DeviceViewHolder deviceOld = (DeviceViewHolder) holder;
            // An offline device gets its name prefixed with the offline string, and its multi-live
            // button is disabled.
            if (data.getObjItem1() == StateDevice.OFF) {
                deviceOld.tvDeviceName.setText(mContext.getString(R.string.offline) + " " + data.getItem2());
                deviceOld.ibMultiLive.setEnabled(false);
            } else {
                deviceOld.tvDeviceName.setText(data.getItem2());
                deviceOld.ibMultiLive.setEnabled(true);
            }
            // Each tag carries the row's data so the shared click listener can tell which row was
            // clicked. The expand button is tagged with the device index instead.
            deviceOld.deviceNameView.setTag(data);
            deviceOld.deviceNameView.setOnClickListener(mReciveOnClickListener);

            deviceOld.ibMultiLive.setTag(data);
            deviceOld.ibMultiLive.setOnClickListener(mReciveOnClickListener);

            deviceOld.ibSetupMove.setTag(data);
            deviceOld.ibSetupMove.setOnClickListener(mReciveOnClickListener);

            deviceOld.ibDeleteDevice.setTag(data);
            deviceOld.ibDeleteDevice.setOnClickListener(mReciveOnClickListener);

            deviceOld.ibExpand.setTag(data.getIntItem2());
            deviceOld.ibExpand.setOnClickListener(mReciveOnClickListener);

            if (mEditMode) {
                deviceOld.ibDeleteDevice.setVisibility(View.VISIBLE);
                deviceOld.ibSetupMove.setSelected(true);
                // Devices can be reordered only when every device is collapsed. For example,
                // expanded = [false, true] disables the handle.
                deviceOld.ibSetupMove.setEnabled(getCollapseAll());
                deviceOld.ibExpand.setVisibility(View.VISIBLE);
                // An index outside the array leaves the expand button's selected state unchanged.
                if (data.getIntItem2() < expanded.length) {
                    if (expanded[data.getIntItem2()])
                        deviceOld.ibExpand.setSelected(true);
                    else
                        deviceOld.ibExpand.setSelected(false);
                }
                deviceOld.ibMultiLive.setVisibility(View.GONE);
            } else {
                deviceOld.ibDeleteDevice.setVisibility(View.GONE);
                deviceOld.ibSetupMove.setSelected(false);
                // Outside edit mode, an offline device's setup button is disabled and dimmed to
                // 20% opacity.
                if (data.getObjItem1() == StateDevice.OFF) {
                    deviceOld.ibSetupMove.setEnabled(false);
                    deviceOld.ibSetupMove.setAlpha(0.2f);
                } else {
                    deviceOld.ibSetupMove.setEnabled(true);
                    deviceOld.ibSetupMove.setAlpha(1f);
                }
                deviceOld.ibExpand.setVisibility(View.GONE);
                deviceOld.ibMultiLive.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof CameraViewHolder) {
            CameraViewHolder channelViewHolder = (CameraViewHolder) holder;

            // Grid layouts show no camera name.
            if (curViewMode == ViewMode_List)
                channelViewHolder.tvCameraName.setText(data.getItem2());

            if (data.isBoolItem1())
                channelViewHolder.ivCloudCamera.setVisibility(View.VISIBLE);
            else
                channelViewHolder.ivCloudCamera.setVisibility(View.GONE);

            // Only StateChannel.ON shows the thumbnail; any other state shows the off overlay in
            // its place.
            if (data.getObjItem1() == StateChannel.ON) {
                channelViewHolder.ivCameraThumbnail.setVisibility(View.VISIBLE);
                channelViewHolder.layCameraOff.setVisibility(View.INVISIBLE);
            } else {
                channelViewHolder.ivCameraThumbnail.setVisibility(View.INVISIBLE);
                channelViewHolder.layCameraOff.setVisibility(View.VISIBLE);
            }

            // getObjItem2 holds the raw encoded thumbnail bytes, which are decoded again on every
            // bind.
            byte[] cameraThumbnail = (byte[]) data.getObjItem2();

            if (cameraThumbnail != null && cameraThumbnail.length > 0) {
                Bitmap thumbnailBitmap = BitmapFactory.decodeByteArray(cameraThumbnail, 0, cameraThumbnail.length);
                channelViewHolder.ivCameraThumbnail.setImageBitmap(thumbnailBitmap);
                channelViewHolder.ivCameraThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                channelViewHolder.ivCameraThumbnail.setPadding(0, 0, 0, 0);
            } else {
                // With no thumbnail bytes, the placeholder image depends on the view mode and is
                // centred instead of stretched.
                if (curViewMode == ViewMode_List)
                    channelViewHolder.ivCameraThumbnail.setImageResource(R.drawable.bi_mono_md);
                else if (curViewMode == ViewMode_Grid)
                    channelViewHolder.ivCameraThumbnail.setImageResource(R.drawable.bi_w_md);

                channelViewHolder.ivCameraThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            if (mEditMode)
                channelViewHolder.ibMove.setVisibility(View.VISIBLE);
            else
                channelViewHolder.ibMove.setVisibility(View.GONE);

            channelViewHolder.ivEvent.setTag(data);
            channelViewHolder.ivEvent.setOnClickListener(mReciveOnClickListener);

            channelViewHolder.mView.setTag(data);
            channelViewHolder.mView.setOnClickListener(mReciveOnClickListener);

            // A collapsed channel is hidden and given zero width and height, so it takes no space.
            // Both branches set the size again because holders are recycled between expanded and
            // collapsed rows.
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) channelViewHolder.mView.getLayoutParams();

            if (mEditMode) {
                if (expanded[data.getIntItem2()]) {
                    channelViewHolder.mView.setVisibility(View.VISIBLE);
                    param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                    param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                } else {
                    channelViewHolder.mView.setVisibility(View.GONE);
                    param.width = 0;
                    param.height = 0;
                }
                channelViewHolder.mView.setLayoutParams(param);
            } else {
                channelViewHolder.mView.setVisibility(View.VISIBLE);
                param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                channelViewHolder.mView.setLayoutParams(param);
            }
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // The removal is reported by position, so the holder at that position animates out.
        deviceList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        synchronized (objectLock) {
            SharedDataInfo fromItem = (SharedDataInfo) getItem(fromPosition);
            SharedDataInfo toItem = (SharedDataInfo) getItem(toPosition);

            // A device row moves by adjacent swaps. For example, moving from 1 to 4 swaps (1,2),
            // (2,3) and (3,4), leaving the row at 4 and shifting the rows between up by one. Only
            // the header row moves; its channel rows stay where they were.
            if (fromItem.getIntItem1() == ITEMTYPE_DEVICE) {
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++)
                        Collections.swap(deviceList, i, i + 1);
                } else {
                    for (int i = fromPosition; i > toPosition; i--)
                        Collections.swap(deviceList, i, i - 1);
                }
                notifyItemMoved(fromPosition, toPosition);
            } else if (fromItem.getIntItem1() == ITEMTYPE_CHANNEL) {
                // channels only move among channels of the same device
                if (!(toItem.getIntItem1() == ITEMTYPE_DEVICE) && fromItem.getIntItem2() == toItem.getIntItem2()) {
                    // A target on a device header, or on another device's channel, leaves the list
                    // unchanged.
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++)
                            Collections.swap(deviceList, i, i + 1);
                    } else {
                        for (int i = fromPosition; i > toPosition; i--)
                            Collections.swap(deviceList, i, i - 1);
                    }
                    notifyItemMoved(fromPosition, toPosition);
                }
            }

            // True is returned whether or not anything moved.
            return true;
        }
    }

    /**
     * Holds a channel row's views. Its move handle starts a drag when touched, and it is visible
     * only in edit mode.
     */
    private class CameraViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final TextView tvCameraName;
        private final ImageView ivCameraThumbnail;
        private final LinearLayout layCameraOff;
        private final ImageView ivCloudCamera;
        private final ImageView ivEvent;
        private final ImageButton ibMove;

        private CameraViewHolder(View view) {
            super(view);
            this.mView = view;
            tvCameraName = (TextView) view.findViewById(R.id.tvCameraName);
            ivCameraThumbnail = (ImageView) view.findViewById(R.id.ivCameraThumbnail);
            layCameraOff = (LinearLayout) view.findViewById(R.id.layCameraOff);
            ivCloudCamera = (ImageView) view.findViewById(R.id.ivCloudCamera);
            ivEvent = (ImageView) view.findViewById(R.id.ivEvent);
            ibMove = (ImageButton) view.findViewById(R.id.ibMove);
            // A press on the handle starts a drag at once. Returning true consumes every touch, so
            // the handle gets no click handling of its own.
            ibMove.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(CameraViewHolder.this);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Holds a device header row's views. Its setup/move button doubles as the drag handle in edit
     * mode.
     */
    private class DeviceViewHolder extends RecyclerView.ViewHolder implements OnStartDragListener {

        public final View mView;
        public final View deviceNameView;
        public final ImageButton ibDeleteDevice;
        public final TextView tvDeviceName;
        public final ImageButton ibSetupMove;
        public final ImageButton ibExpand;
        public final ImageButton ibMultiLive;
        public ItemTouchHelper mItemTouchHelper;

        private DeviceViewHolder(View view) {
            super(view);
            mView = view;

            deviceNameView = view.findViewById(R.id.deviceNameView);
            ibDeleteDevice = (ImageButton) view.findViewById(R.id.ibDeleteDevice);
            tvDeviceName = (TextView) view.findViewById(R.id.tvDeviceName);
            ibExpand = (ImageButton) view.findViewById(R.id.ibExpand);
            ibSetupMove = (ImageButton) view.findViewById(R.id.ibSetupMove);
            ibSetupMove.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Drags start only in edit mode. Returning false lets the button still handle
                    // the touch as a normal click.
                    if (mEditMode) {
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            mDragStartListener.onStartDrag(DeviceViewHolder.this);
                        }
                    }
                    return false;
                }
            });
            ibMultiLive = (ImageButton) view.findViewById(R.id.ibMultiLive);
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            // Starts the drag through this holder's own mItemTouchHelper field, which is a
            // separate field from the adapter's.
            mItemTouchHelper.startDrag(viewHolder);
        }
    }
}
