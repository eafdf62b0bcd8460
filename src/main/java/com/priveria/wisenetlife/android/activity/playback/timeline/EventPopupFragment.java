/*
 * Shows a dimmed, centred dialog without a title that lets the user pick the event filter. The
 * "all" row reports EVENT_TYPE_ALL, and a grid from EventPopupAdapter lists the EventType list
 * given to the constructor. Each choice goes to the constructor's listener, and the dialog does
 * not dismiss itself. Only the three-argument listener constructor fills the listener and the type
 * list that onCreate hands to the adapter; with the other constructors both stay null.
 */
package com.priveria.wisenetlife.android.activity.playback.timeline;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.timeline.EventType;

import java.util.ArrayList;

public class EventPopupFragment extends Dialog {

    private LinearLayout layPlaybackEventTypePupup;
    private RecyclerView rvPlaybackSelectEventType;
    private LinearLayout layPlaybackSelectEventTypeAll;
    private ImageButton ivPlaybackSelectAll;
    private EventPopupAdapter.onEventPopupClickListener onEventPopupClickListener;
    private EventPopupAdapter eventPopupAdapter;
    private ArrayList<EventType> eventTypes;


    public EventPopupFragment(@NonNull Context context) {
        super(context);
    }

    public EventPopupFragment(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public EventPopupFragment(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parameters ask for a centred, wrap-content application window.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;
        // Assigning flags replaces FLAG_WATCH_OUTSIDE_TOUCH from the constructor, leaving only the
        // 80% dim behind the dialog.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);


        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_event_popup);
        layPlaybackEventTypePupup = findViewById(R.id.layPlaybackEventTypePupup);
        rvPlaybackSelectEventType = findViewById(R.id.rvPlaybackSelectEventType);
        layPlaybackSelectEventTypeAll = findViewById(R.id.layPlaybackSelectEventTypeAll);
        layPlaybackSelectEventTypeAll.setOnClickListener(onClick);
        ivPlaybackSelectAll = findViewById(R.id.ivPlaybackSelectAll);
        ivPlaybackSelectAll.setImageResource(EventType.EVENT_TYPE_ALL.popupSelector);



        eventPopupAdapter = new EventPopupAdapter(getContext());
        eventPopupAdapter.setEventTypes(eventTypes);
        eventPopupAdapter.setOnEventPopupClickListener(onEventPopupClickListener);

        // Portrait starts with three columns, matching setConfigurationChanged.
        rvPlaybackSelectEventType.setLayoutManager(new GridLayoutManager(getContext(),3));
        rvPlaybackSelectEventType.setAdapter(eventPopupAdapter);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onEventPopupClickListener.onSelectEvent(EventType.EVENT_TYPE_ALL);
        }
    };

    public EventPopupFragment(Context context, EventPopupAdapter.onEventPopupClickListener onEventPopupClickListener, ArrayList<EventType> eventTypes){
        super(context);
        this.onEventPopupClickListener = onEventPopupClickListener;
        // A shallow copy, so the caller's later edits to its list do not reach the popup.
        this.eventTypes = (ArrayList<EventType>) eventTypes.clone();
    }

    public ArrayList<EventType> getEventType(){
        return eventTypes;
    }

    /**
     * Rebuilds the list, in enum order, from every type that has a popup icon. It uses the
     * adapter, so onCreate must have run first.
     */
    private void setEventPopupAdapter(){

        ArrayList<EventType> eventPopupItemArrayList = new ArrayList<>();
        for (EventType eventType : EventType.values()) {
            if (eventType.popupSelector != -1) {
                eventPopupItemArrayList.add(eventType);
            }
        }
        eventTypes = eventPopupItemArrayList;
        eventPopupAdapter.setEventTypes(eventTypes);
    }

    /**
     * The null check skips the call before onCreate has found the views. Portrait uses three
     * columns and landscape four. Any other orientation leaves the grid unchanged. The adapter is
     * attached again so the grid is laid out afresh.
     */
    public void setConfigurationChanged(int orientation){
        if(rvPlaybackSelectEventType == null) return;
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            rvPlaybackSelectEventType.setLayoutManager(new GridLayoutManager(getContext(),3));
            rvPlaybackSelectEventType.setAdapter(eventPopupAdapter);
        }else if( orientation == Configuration.ORIENTATION_LANDSCAPE ){
            rvPlaybackSelectEventType.setLayoutManager(new GridLayoutManager(getContext(),4));
            rvPlaybackSelectEventType.setAdapter(eventPopupAdapter);
        }

    }
}
