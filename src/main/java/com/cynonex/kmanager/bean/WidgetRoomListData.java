package com.cynonex.kmanager.bean;

import java.util.ArrayList;

public class WidgetRoomListData {

    /**
     * A primitive float, so it reads 0 when never set. state_list stays null until set.
     */
    private float occupy_rate;
    private ArrayList<WidgetRoomListItem> state_list;

    public float getOccupy_rate() {
        return occupy_rate;
    }

    public void setOccupy_rate(float occupy_rate) {
        this.occupy_rate = occupy_rate;
    }

    public ArrayList<WidgetRoomListItem> getState_list() {
        return state_list;
    }

    public void setState_list(ArrayList<WidgetRoomListItem> state_list) {
        this.state_list = state_list;
    }
}
