package com.priveria.wisenetlife.timeline;

/**
 * Utility for InteractiveTimeLine
 */

public class InteractiveTimeLineTool {

}
