/*
 * Lists the timeline event kinds. Each carries an index, a display name, popup and timeline
 * drawable selector ids, a color resource id and an enabled flag. InteractiveTimeLineCalcTimeRect
 * resolves color_2 with ContextCompat.getColor to get the color of that type's bars.
 */
package com.priveria.wisenetlife.timeline;

public enum EventType {

    EVENT_TYPE_ALL(0, "Normal", R.drawable.selector_icn_circle_event, R.drawable.selector_icn_all, R.color.orange, true),
    EVENT_TYPE_CONTINUOUS(1, "Normal", R.drawable.selector_icn_circle_event, R.drawable.selector_icn_continuous, R.color.orange, false),
    EVENT_TYPE_MOTION(2, "Motion", R.drawable.selector_icn_circle_motion, R.drawable.selector_icn_motion, R.color.blue_blue, false),

    ;

    public String name;
    public int color_2;
    public int index;
    public int popupSelector;
    public int timelineSelector;
    public boolean enable;

    EventType(int index, String name, int popupSelector, int timelineSelector, int color_2, boolean enable) {

        this.index = index;
        this.name = name;
        this.popupSelector = popupSelector;
        this.timelineSelector = timelineSelector;
        this.color_2 = color_2;
        this.enable = enable;
    }


    @Override
    public String toString() {
        // Returns the display name, so EVENT_TYPE_ALL and EVENT_TYPE_CONTINUOUS both print
        // "Normal".
        return this.name;
    }
}
