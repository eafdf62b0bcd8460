/*
 * Filters timeline data by event type. EVENT_TYPE_ALL returns a shallow copy of the whole list,
 * and any other type returns a new list of the matching entries in their original order. The
 * result is always a new list, so callers may change it.
 */
package com.priveria.wisenetlife.android.activity.playback.timeline;

import com.priveria.wisenetlife.timeline.EventType;
import com.priveria.wisenetlife.timeline.TimeLineData;

import java.util.ArrayList;

public class TimeLineUtil {

    public static ArrayList<TimeLineData> makeTimeLineEventFilter(ArrayList<TimeLineData> arrayList, EventType eventType) {

        ArrayList<TimeLineData> data = new ArrayList<>();

        if(eventType.equals(EventType.EVENT_TYPE_ALL)){
            data = (ArrayList<TimeLineData>) arrayList.clone();
        }else{

            for(TimeLineData timeLineData : arrayList){
                EventType timeLineEventType = timeLineData.getEventType();
                if(eventType.equals(timeLineEventType)){
                    data.add(timeLineData);
                }
            }
        }

        return data;
    }

}
