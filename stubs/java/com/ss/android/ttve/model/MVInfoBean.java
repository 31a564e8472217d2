package com.ss.android.ttve.model;

/**
 * Stand-in for the video editor SDK's MV description: the size and frame rate of a prepared MV.
 */
public class MVInfoBean {
    public int width;
    public int height;
    public int fps;
}
