/*
 * Feeds a RecyclerView with timeline events filtered to one event type, showing each row's time
 * and icon, highlighting the row being played, and running a delete mode in which rows can be
 * checked. setTimeLine replaces the list through TimeLineUtil's filter and resets the selection.
 * Two structures hold the selection and must move together: deleteSelect flags rows by position,
 * and selectArray holds the checked events' own indexes. The checkbox listener and setDeleteAll
 * both respect the SELECT_MAX cap. Row clicks, check counts and delete requests go out through
 * OnEventListListener, which must be set before rows are clicked or delete mode is switched off.
 */
package com.priveria.wisenetlife.android.activity.playback.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.model.VideoInfo;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.timeline.EventType;
import com.priveria.wisenetlife.timeline.TimeLineData;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventListItem> {

    /**
     * SERVER_MAX caps how many events one delete may carry. SELECT_MAX drops to the list size when
     * the list is shorter: 12 events give 12, and 60 events give 45.
     */
    private final int SERVER_MAX = 45;
    private int SELECT_MAX = SERVER_MAX;

    Context context;
    LayoutInflater inflater;

    ArrayList<TimeLineData> eventListItems = new ArrayList<>();

    private LruCache<Long, Bitmap> imageCache;

    private OnEventListListener listener;

    private boolean isDeviceMode = false;

    private boolean isDeleteMode = false;

    /**
     * Holds one flag per row position, sized to the current list. It is rebuilt whenever the list
     * is replaced, because onBindViewHolder reads it by position.
     */
    private boolean[] deleteSelect;

    private CustomDialog deleteThread;

    private int scrollState = 0;

    private int playingPosition = -1;

    private Bitmap tempBitmap;
    private Bitmap emptyBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

    /**
     * Holds TimeLineData indexes rather than row positions, in the order the rows were checked.
     * deleteEventList sends exactly these.
     */
    private ArrayList<Long> selectArray = new ArrayList<>();

    final DeviceManager deviceManager = DeviceManager.getInstance();

    EventType eventType;

    public EventListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The budget is one eighth of the maximum heap, counted in kilobytes to match sizeOf
        // below. For example, a 256 MB heap gives 262144 / 8 = 32768 KB.
        int cacheSize = (int) ( Runtime.getRuntime().maxMemory() / 1024 ) / 8;
        imageCache = new LruCache<Long, Bitmap>(cacheSize) {
            protected int sizeOf(Long key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bi_w_md);
    }

    public void clearTimeLine(){
        if(eventListItems != null) {
            eventListItems.clear();
        }
        notifyDataSetChanged();
    }

    public void setTimeLine(ArrayList<TimeLineData> timeLineDataArrayList, EventType eventType, boolean isDeviceMode){
        this.eventListItems = TimeLineUtil.makeTimeLineEventFilter(timeLineDataArrayList, eventType);
        this.eventType = eventType;

        this.isDeviceMode = isDeviceMode;
        selectArray.clear();
        selectArray = new ArrayList<>();
        // Selection state is reset together with the list so that every position in the new list
        // has a flag.
        deleteSelect = new boolean[eventListItems.size()];
        // Example: with 30 filtered events, SELECT_MAX becomes 30, so "all" can mean every row.
        SELECT_MAX = ( eventListItems.size() <= SERVER_MAX ) ? eventListItems.size() : SERVER_MAX;
        notifyDataSetChanged();
    }

    public void setIsScrolled(int scrollState){
        this.scrollState = scrollState;
    }

    /**
     * Turning delete mode on clears any earlier selection. Turning it off tells the listener,
     * redraws the rows to hide the checkboxes and closes a pending confirmation dialog.
     */
    public void setDeleteMode(boolean isDeleteMode) {
        LOG.d("EventListAdapter Delete Mode : " + isDeleteMode);
        this.isDeleteMode = isDeleteMode;
        if(this.isDeleteMode){
            selectArray.clear();
            selectArray = new ArrayList<>();
            deleteSelect = new boolean[eventListItems.size()];
            notifyDataSetChanged();
        }else{
            this.isDeleteMode = false;
            listener.setDeleteMode(false);
            notifyDataSetChanged();
            if(deleteDialog != null)
                deleteDialog.dismiss();
        }
    }

    /**
     * When checking, the loop walks from the last row towards the first and checks unselected rows
     * until the cap is reached. It returns the lowest position it newly checked. For example, with
     * 50 empty rows and a cap of 45 it checks rows 49 down to 5 and returns 5. When unchecking, it
     * clears everything and returns the last position.
     */
    public int setDeleteAll(boolean isChecked){
        int pos = 0;
        if(isChecked){
            for(int i=deleteSelect.length-1;i>=0;i--){
                if(selectArray.size() < SELECT_MAX){
                    if(!deleteSelect[i]) {
                        deleteSelect[i] = true;
                        pos = i;
                        selectArray.add(eventListItems.get(i).getIndex());
                    }
                }
                if(selectArray.size() >= SELECT_MAX) break;
            }
        }else {
            deleteSelect = new boolean[eventListItems.size()];
            selectArray.clear();
            selectArray = new ArrayList<>();
            pos = eventListItems.size() - 1;
        }
        LOG.d("Delete All " + isChecked, pos);
        listener.onDeleteCheckedChange(selectArray.size(), getDeleteAllTotalCount());
        notifyDataSetChanged();
        return pos;
    }

    /**
     * Returns the cap rather than the list length, so the "x of y" count never exceeds 45.
     */
    public int getDeleteAllTotalCount(){
        return SELECT_MAX;
    }

    private CustomDialog deleteDialog;
    private CustomDialog maxcountDialog;
    /**
     * Keeps the dialog in a field so that setDeleteMode(false) can dismiss it. Confirming leads to
     * deleteEventList.
     */
    public void startDelete(){
        deleteDialog = new CustomDialog(context, R.string.playback_event_delete_desc, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                deleteEventList();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Copies the selected event indexes into a primitive array in selection order. The listener
     * performs the deletion, and the selection is left as it is.
     */
    public void deleteEventList(){
        long[] delList = new long[selectArray.size()];
        int i = 0;
        for(Long index : selectArray){
            delList[i++] = index;
        }
        listener.startDelete(delList);
    }

    public interface OnEventListListener{
        void onItemClick(TimeLineData timeLineData, int position);
        void startDelete(long[] delList);
        void setDeleteMode(boolean show);
        void onDeleteCheckedChange(int checkedCount, int totalCount);
    }

    public interface OnItemClickListener{
        void OnItemClick(TimeLineData timeLineData, int position);
    }

    public void setOnEventListListener(OnEventListListener listener){
        this.listener = listener;
    }

    /**
     * Redraws only when the position really changes. The starting value of -1 matches no row, so
     * nothing is highlighted.
     */
    public void setPlayingPosition(int position){
        LOG.d("Eventlist Playing Position : " + position);
        if(playingPosition != position){
            playingPosition = position;
            notifyDataSetChanged();
        }
    }

    public ArrayList<TimeLineData> getTimeLine(){
        return eventListItems;
    }

    /**
     * Returns null only for an empty list. An index out of range still throws.
     */
    public TimeLineData getTimeLine(int pos){
        if(eventListItems.size() == 0) return null;
        return eventListItems.get(pos);
    }

    public TimeLineData getTimeLine(GregorianCalendar calendar){
        int position = getPositionInEventList(calendar);
        if(position != -1 && position >= 0) return eventListItems.get(position);
        else return null;
    }

    /**
     * Returns every type whose index is above 1, except ALL, whether or not it occurs in the list.
     * It also sets enable on each type found among the events. The enum constants are shared, so
     * these flags stay set beyond this call; they are only ever set here, never cleared.
     */
    public ArrayList<EventType> getEnableEventType(){
        ArrayList<EventType> eventTypes = new ArrayList<>();
        for(EventType eventType : EventType.values()){

            if(eventType.equals(EventType.EVENT_TYPE_ALL))
                continue;

            if(eventType.index > 1){

                eventTypes.add(eventType);

                for(TimeLineData timeLineData : eventListItems){
                    if(eventType.equals(timeLineData.getEventType())){
                        eventType.enable = true;
                        break;
                    }
                }
            }
        }

        return eventTypes;
    }

    /**
     * Returns the first row whose half-open span [start, end) contains the time. For a row from
     * 10:00:00 to 10:00:30, the time 10:00:30 does not match. It reads eventType, so setTimeLine
     * must have run first.
     */
    public int getPositionInEventList(GregorianCalendar calendar) {
        if(eventListItems == null || calendar == null)
            return -1;

        int len = eventListItems.size();
        TimeLineData timeLineData = null;
        long time = calendar.getTimeInMillis();

        for (int i = 0; i < len; i++) {
            timeLineData = eventListItems.get(i);

            if(eventType.equals(EventType.EVENT_TYPE_ALL) || eventType.equals(timeLineData.getEventType())){
                long start = timeLineData.getStartCalendar().getTimeInMillis();
                long end = timeLineData.getEndCalendar().getTimeInMillis();

                //first event found
                if (start <= time && time < end) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Scans backward and matches only an exact start millisecond, so it returns the last row that
     * starts at that instant.
     */
    public int getCloudPositionInEventList(GregorianCalendar calendar) {
        if(eventListItems == null || calendar == null)
            return -1;

        int len = eventListItems.size();
        TimeLineData timeLineData = null;
        long time = calendar.getTimeInMillis();

        for (int i = len-1; i >=0; i--) {
            timeLineData = eventListItems.get(i);

            if(eventType.equals(EventType.EVENT_TYPE_ALL) || eventType.equals(timeLineData.getEventType())){
                if(timeLineData.getStartCalendar().getTimeInMillis() == time)
                    return i;
            }
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        return eventListItems.size();
    }

    @Override
    public EventListItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_item_event_list, parent, false);
        return new EventListItem(view);
    }

    @Override
    public void onBindViewHolder(EventListItem holder, int position) {
        TimeLineData timeLineData = eventListItems.get(position);

        GregorianCalendar startCal = timeLineData.getStartCalendar();
        GregorianCalendar endCal = timeLineData.getEndCalendar();

        // Device-mode rows show the full range, such as "09:05:03 ~ 09:05:40". Other rows show
        // only "09:05:03".
        String time = String.format("%02d:%02d:%02d ~ %02d:%02d:%02d",
                startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), startCal.get(Calendar.SECOND),
                endCal.get(Calendar.HOUR_OF_DAY), endCal.get(Calendar.MINUTE), endCal.get(Calendar.SECOND));
        String shortTime = String.format("%02d:%02d:%02d",
                startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), startCal.get(Calendar.SECOND));
        if(eventListItems.get(position).isDeviceMode()){
            shortTime = time;
        }

        holder.layEventListCheckBox.setVisibility(isDeleteMode ? View.VISIBLE : View.GONE);
        // The tag is set before setChecked. setChecked fires onCheck for this row, and onCheck
        // finds that the flag already equals the new state, so it does nothing and no count is
        // doubled.
        holder.cbEventList.setTag(position);
        holder.cbEventList.setChecked(deleteSelect[position]);

        if(timeLineData.isDeviceMode()){
            // The icon comes from the event type only for device-mode rows. All other rows get the
            // motion selector.
            holder.ivEventListImg.setImageResource(timeLineData.getEventType().timelineSelector);
            holder.ivEventListImg.setTag(timeLineData.getIndex());
        }else{
            holder.ivEventListImg.setImageResource(R.drawable.selector_icn_motion);
            holder.ivEventListImg.setTag(timeLineData.getIndex());
        }

        holder.layEventList.setTag(position);
        holder.tvEventListType.setText(timeLineData.getEventType().name);
        holder.tvEventListTime.setText(shortTime);
        // Only the row at playingPosition gets the selected colour; every other row is reset to
        // transparent, so recycled views don't keep an old highlight.
        holder.layEventList.setBackgroundColor(context.getResources().getColor(playingPosition == position ?  R.color.colorSelectedList : R.color.transparency));
    }

    /**
     * A click on the row opens the event. The checkbox area carries its CheckBox as its tag, so a
     * click anywhere in it toggles the box.
     */
    class EventListItem extends RecyclerView.ViewHolder{

        ConstraintLayout layEventList;
        ImageView ivEventListImg;
        TextView tvEventListType;
        TextView tvEventListTime;
        LinearLayout layEventListCheckBox;
        CheckBox cbEventList;

        int position;
        ImageLoadAsync async;

        public EventListItem(View itemView) {
            super(itemView);
            layEventList = itemView.findViewById(R.id.layEventList);
            layEventList.setOnClickListener(onClick);
            layEventListCheckBox = itemView.findViewById(R.id.layEventListCheckBox);
            layEventListCheckBox.setOnClickListener(onClick);
            cbEventList = itemView.findViewById(R.id.cbEventList);
            cbEventList.setOnCheckedChangeListener(onCheck);
            layEventListCheckBox.setTag(cbEventList);
            ivEventListImg = itemView.findViewById(R.id.ivEventList);
            tvEventListType = itemView.findViewById(R.id.tvEventListType);
            tvEventListTime = itemView.findViewById(R.id.tvEventListTime);
        }
    }

    View.OnClickListener onClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.layEventList){
                // The position comes from the tag set in onBindViewHolder, not from the holder.
                int position = (int)view.getTag();
                listener.onItemClick(eventListItems.get(position), position);
            }else if(view.getId() == R.id.layEventListCheckBox){
                ((CheckBox)view.getTag()).performClick();
            }
        }
    };

    /**
     * Changes that match the stored flag are ignored, which absorbs the calls made while rows are
     * rebound. At the cap, a new check is undone and a toast is shown. That undo re-enters this
     * listener with false, but the flag is already false, so it does nothing.
     */
    CompoundButton.OnCheckedChangeListener onCheck = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            int position = (int) view.getTag();
            if(position >= 0){
                if(deleteSelect[position] != isChecked){
                    if(isChecked){
                        if(selectArray.size() >= SELECT_MAX){
                            Toast.makeText(context, String.format(context.getString(R.string.playback_event_delete_max), SELECT_MAX), Toast.LENGTH_LONG).show();
                            view.setChecked(false);
                        }else {
                            deleteSelect[position] = true;
                            selectArray.add(eventListItems.get(position).getIndex());
                            LOG.d(selectArray);
                        }
                    }else{
                        deleteSelect[position] = false;
                        // The event is removed by its index value, using Long equality, so the
                        // order of selectArray does not matter.
                        int i = selectArray.indexOf(eventListItems.get(position).getIndex());
                        if(i != -1) {
                            selectArray.remove(i);
                        }
                    }
                    listener.onDeleteCheckedChange(selectArray.size(), getDeleteAllTotalCount());
                }
            }
        }
    };



    /**
     * Downloads the thumbnail from the URL of the VideoInfo passed to execute and decodes it off
     * the main thread. The bitmap is cached under the event index. The main thread then sets it on
     * the image view. A failed download returns null, which leaves the view unchanged.
     */
    class ImageLoadAsync extends AsyncTask<VideoInfo, Void, Bitmap> {

        TimeLineData data;
        ImageView view;
        VideoInfo videoInfo;
        String thumbnailUrl;

        public ImageLoadAsync(TimeLineData data, ImageView view){
            this.data = data;
            this.view = view;
        }
        @Override
        protected Bitmap doInBackground(VideoInfo... params) {
            videoInfo = params[0];
            Bitmap bitmap = null;
            try (InputStream input = new URL(videoInfo.thumbnailUrl).openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
                imageCache.put(data.getIndex(), bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if(result != null) {
                view.setImageBitmap(result);
                imageCache.put(data.getIndex(), result);
                LOG.d("+++++++++++++++++++++++ Event List end Async and save image : " + data.getIndex());
            }
        }
    }
}
