package com.cynonex.kmanager.bean;

/**
 * A room state and the number of rooms in it.
 */
public class WidgetRoomListItem {

    private String name;
    private int value;

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
