/*
 * Shows a grid of event-type buttons for a filter popup. A cell is dimmed and disabled when its
 * type's enable flag is false, and clicking an enabled cell passes its EventType, stored as the
 * row tag, to the registered listener. setEventTypes keeps a shallow copy, so later changes to the
 * caller's list don't alter the rows. The EventType constants themselves are still shared.
 */
package com.priveria.wisenetlife.android.activity.playback.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.timeline.EventType;

import java.util.ArrayList;

public class EventPopupAdapter extends RecyclerView.Adapter<EventPopupAdapter.EventPopupItem> {

    private onEventPopupClickListener onEventPopupClickListener;
    private LayoutInflater inflater;

    private ArrayList<EventType> eventTypes;



    EventPopupAdapter(Context context){
        inflater = LayoutInflater.from(context);
    }

    public void setEventTypes(ArrayList<EventType> eventTypes){
        this.eventTypes = (ArrayList<EventType>) eventTypes.clone();
        notifyDataSetChanged();
    }

    public void setOnEventPopupClickListener(onEventPopupClickListener onEventPopupClickListener){
        this.onEventPopupClickListener = onEventPopupClickListener;
    }

    public interface onEventPopupClickListener{
        void onSelectEvent(EventType eventType);
    }

    @Override
    public long getItemId(int position) {
        // The enum ordinal gives each type a fixed id no matter where it sits in the list.
        return eventTypes.get(position).ordinal();
    }

    @Override
    public int getItemCount() {
        return eventTypes.size();
    }

    @Override
    public EventPopupItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_item_event_popup, parent, false);
        return new EventPopupItem(view);
    }

    @Override
    public void onBindViewHolder(EventPopupItem holder, int position) {
        EventType eventType = eventTypes.get(position);
        // A popupSelector of -1 means the type has no icon of its own, so the "all" icon is shown
        // instead.
        if(eventType.popupSelector != -1) {
            holder.imageButton.setImageResource(eventType.popupSelector);
        }else{
            //This event type is not selectable by user
            holder.imageButton.setImageResource(R.drawable.selector_icn_all);
        }
        if(!eventType.enable){
            holder.imageButton.setAlpha(0.2f);
        }else{
            holder.imageButton.setAlpha(1f);
        }
        // A disabled parent view does not perform clicks, so types with no events cannot be
        // chosen.
        holder.parent.setEnabled(eventType.enable);
        holder.parent.setOnClickListener(onClick);
        holder.parent.setTag(eventType);
        holder.imageButton.setBackgroundResource(R.color.none);
        holder.imageButton.setEnabled(eventType.enable);
        // The button and the text are made non-clickable so that touches reach the parent, which
        // carries the listener and the tag.
        holder.imageButton.setClickable(false);
        holder.textView.setText(eventType.name);
        holder.textView.setClickable(false);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onEventPopupClickListener.onSelectEvent((EventType)view.getTag());
        }
    };


    class EventPopupItem extends RecyclerView.ViewHolder{
        ImageButton imageButton;
        TextView textView;
        View parent;

        public EventPopupItem(View itemView) {
            super(itemView);
            parent = itemView;
            imageButton = itemView.findViewById(R.id.ibEventPopupItem);
            textView = itemView.findViewById(R.id.tvEventPopupItem);
        }
    }
}
