package com.lanverix.commonlib.base;

/**
 * EventBus message. eventType says what happened; data carries an optional payload.
 */
public class EvEvent {

    public int eventType;

    public Object data;
}
