package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One time entry of a timer list; flag marks it ticked.
 */
public class TimerList {

    private String time;
    private boolean flag;

    public String getTime() {
        return time;
    }

    public boolean getFlag() {
        return flag;
    }
}
