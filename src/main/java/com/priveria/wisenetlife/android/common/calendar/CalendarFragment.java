/*
 * Shows a CustomCalendar inside a dimmed, untitled dialog and passes each tapped day cell on to an
 * OnCalendarItemClickListener. The constructors only store their arguments; the calendar view
 * itself is built in onCreate from those stored values, after the window is set up. The
 * seven-argument constructor chooses device or cloud data and leaves the base date and limit at
 * -1, which CustomCalendar reads as no date restriction. The ten-argument one always uses cloud
 * data and adds a base date and a day limit.
 */
package com.priveria.wisenetlife.android.common.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.wisenetlife.android.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class CalendarFragment extends Dialog {
    private CustomCalendar cCalendar;
    private static final int SET_CALENDAR_LIST = 1;

    private CalendarAdapter calendarAdapter;
    private GregorianCalendar calendarDate;
    private ArrayList<CalendarItem> calendarItems;
    private GridView gvCalendarView;
    private TextView tvCalendarMonth;
    private ImageButton ibBeforeCalendar;
    private ImageButton ibAfterCalendar;
    private ConstraintLayout pgCalendar;
    private Context mContext;
    private int MAX_CALENDAR_INDEX = 42;
    private int dateCountOfLastMonth;

    final DeviceManager deviceAgent = DeviceManager.getInstance();

    private OnCalendarItemClickListener listener;

    public CalendarFragment(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public CalendarFragment(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    private CameraInfo cameraInfo;
    private boolean isDeviceMode;

    private int currentYear;
    private int currentMonth;
    private int currentDay;

    private int baseYear;
    private int baseMonth;
    private int baseDay;

    private int limitCount;

    /**
     * Month values are 1-based here, as CustomCalendar subtracts one before handing them to
     * GregorianCalendar.
     */
    public CalendarFragment(Context context, OnCalendarItemClickListener listener, CameraInfo cameraInfo, int currentYear, int currentMonth, int currentDay, int baseYear, int baseMonth, int baseDay, int limitCount) {
        super(context);
        mContext = context;
        this.listener = listener;
        this.cameraInfo = cameraInfo;
        this.isDeviceMode = false;

        this.currentYear = currentYear;
        this.currentMonth = currentMonth;
        this.currentDay = currentDay;

        this.baseYear = baseYear;
        this.baseMonth = baseMonth;
        this.baseDay = baseDay;
        this.limitCount = limitCount;
    }

    public CalendarFragment(Context context, OnCalendarItemClickListener listener, CameraInfo cameraInfo, boolean isDeviceMode, int currentYear, int currentMonth, int currentDay) {
        super(context);
        mContext = context;
        this.listener = listener;
        this.cameraInfo = cameraInfo;
        this.isDeviceMode = isDeviceMode;

        this.currentYear = currentYear;
        this.currentMonth = currentMonth;
        this.currentDay = currentDay;

        // A base of -1 makes CustomCalendar leave its base calendar null, and a limit of -1, not
        // above zero, skips the range check, so every day of the shown month stays enabled.
        this.baseYear = -1;
        this.baseMonth = -1;
        this.baseDay = -1;

        this.limitCount = -1;
    }

    protected CalendarFragment(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        // Assigning flags replaces the FLAG_WATCH_OUTSIDE_TOUCH given to the constructor above,
        // leaving only the dim flag for dimAmount 0.8 to act on.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        // Window features must be requested before setContentView, so these two calls have to stay
        // in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_calendar);

        ConstraintLayout cl = findViewById(R.id.layCalendarFragment);

        // The calendar starts loading its first month's record data while it is being constructed,
        // reading cameraInfo.deviceId and channelNum, so cameraInfo has to be set by then.
        cCalendar = new CustomCalendar(mContext, itemCallback, cameraInfo, isDeviceMode, currentYear, currentMonth, currentDay, baseYear, baseMonth, baseDay, limitCount);
        cl.addView(cCalendar);

    }

    /**
     * A field initializer runs before any constructor body, so this callback exists when onCreate
     * passes it on; it calls listener, which only the two constructors taking a listener assign.
     */
    CustomCalendar.OnCalendarItemLCallback itemCallback = new CustomCalendar.OnCalendarItemLCallback() {
        @Override
        public void onItemClick(CalendarItem item) {
            listener.onItemClick(item);
        }
    };

    public interface OnCalendarItemClickListener {
        void onItemClick(CalendarItem item);
    }
}
