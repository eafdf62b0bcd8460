/*
 * Binds a list of CalendarItem cells to a grid, inflating one day layout per cell and reusing
 * views through a ViewHolder kept in each view's tag. setCalendarItems swaps in the list and
 * redraws, and getView turns each item's flags into its look: isRecord picks the background,
 * isSelected sets its selected state, isEnable picks the text colour and isToday the marker behind
 * the day.
 */
package com.priveria.wisenetlife.android.common.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

import java.util.ArrayList;

public class CalendarAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;

    /**
     * Starts empty, so getCount is 0 until setCalendarItems is called.
     */
    ArrayList<CalendarItem> calendarItems = new ArrayList<>();

    class ViewHolder {
        public View viewBackground;
        public TextView textView;
        public View viewToday;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up after another
     * notifyDataSetChanged.
     */
    public void setCalendarItems(ArrayList<CalendarItem> calendarItems) {
        this.calendarItems = calendarItems;

        notifyDataSetChanged();
    }

    CalendarAdapter(Context c) {
        context = c;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return calendarItems.size();
    }

    @Override
    public Object getItem(int position) {
        return calendarItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled view already carries its ViewHolder in its tag, so the id lookups run only
        // when a new view is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_calendar_day, null);

            holder = new ViewHolder();
            holder.viewBackground = convertView.findViewById(R.id.viewCalendarItemBg);
            holder.textView = convertView.findViewById(R.id.tvCalendarItemDay);
            holder.viewToday = convertView.findViewById(R.id.viewCalenderItemToday);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 녹화 내용 있으면 색
        int resId = calendarItems.get(position).isRecord ? R.drawable.selector_btn_select_calendar : R.color.colorWhite;
        // resId는 배경 이미지이다. 설정할때는 setBackgroundResouce를 해야함
        holder.viewBackground.setSelected(calendarItems.get(position).isSelected);
        // The selected state is set on the same view that gets the selector drawable, so the
        // drawable can show it; the plain white colour used for days without recordings has no
        // selected look.
        holder.viewBackground.setBackgroundResource(resId);
        holder.textView.setText("" + calendarItems.get(position).day);

        resId = calendarItems.get(position).isEnable ? R.color.colorCharcoalGray : R.color.colorCharcoalGrayDensity20;
        holder.textView.setTextColor(ContextCompat.getColor(context, resId));

        // Every attribute here is set on each call in both branches, so a recycled view keeps
        // nothing from the day it showed before.
        resId = calendarItems.get(position).isToday ? R.drawable.shape_oval_calendar_today : R.color.colorWhite;
        holder.viewToday.setBackgroundResource(resId);

        return convertView;
    }

    private Canvas drawCircle(int color, int width, int height) {
        Canvas c = new Canvas();
        Paint paint = new Paint();

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        int radius = 0 + ((width > height) ? height : width);

        c.drawCircle(0, 0, radius, paint);

        return c;
    }

}
