/*
 * Filters a timeline list down to the entries of one event type; EVENT_TYPE_ALL returns a copy of
 * the whole list.
 */
package com.priveria.wisenetlife.timeline;

import java.util.ArrayList;
import java.util.Iterator;

public class TimeLineUtil {
    public static ArrayList<TimeLineData> makeTimeLineEventFilter(ArrayList<TimeLineData> AllEventList, EventType eventFilterType) {
        ArrayList<TimeLineData> EventList = new ArrayList();
        if(eventFilterType.equals(EventType.EVENT_TYPE_ALL)){
            // Shallow clone: the returned list is new, but its elements are the same TimeLineData
            // objects.
            EventList = (ArrayList<TimeLineData>)AllEventList.clone();
        }else{
            Iterator iterator = AllEventList.iterator();

            while(iterator.hasNext()) {
                TimeLineData timeLineData = (TimeLineData)iterator.next();
                // Requires an exact type match, so entries typed EVENT_TYPE_ALL are dropped when
                // filtering for motion or continuous.
                if(eventFilterType.equals(timeLineData.getEventType())) {
                    EventList.add(timeLineData);
                }
            }
        }

        return EventList;
    }
}
