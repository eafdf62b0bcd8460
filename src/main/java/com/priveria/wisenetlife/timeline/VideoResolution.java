package com.priveria.wisenetlife.timeline;

/**
 * Width and height of a recorded video in pixels; 0 while unknown.
 */
public class VideoResolution {

    public int width = 0;
    public int height = 0;
}
